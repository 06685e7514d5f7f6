/*
 * A rubber stored as a database row, with a name, a date, an ordered list of deals and a Score
 * built on demand. Any change to the deal list, and any setter called on one of its deals, sets
 * the cached score to null. getScore then builds a new Score from this rubber on its next call.
 * Name and date changes keep the cached score.
 */
package com.syreto.bridgescore.model;

import com.syreto.bridgescore.database.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Rubber extends Row {
    private String name;
    private Date date;
    /**
     * Order matters: moveDeal reorders the list, and the score is rebuilt after each change.
     */
    private List<Deal> deals = new ArrayList<Deal>();
    private Score score = null;
    
    public Rubber(Long id, String name, Date date) {
        super(id);
        setName(name);
        setDate(date);
        invalidateScore();
    }

    public Rubber(String name, Date date) {
        this(null, name, date);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    public Score getScore() {
        if (score == null) {
            score = new Score(this);
        }
        return score;
    }
    
    public void addDeal(Deal deal) {
        deals.add(deal);
        invalidateScore();
    }
    
    public void removeDeal(Deal deal) {
        deals.remove(deal);
        invalidateScore();
    }
    
    public void removeAllDeals() {
        deals.clear();
        invalidateScore();
    }

    public List<Deal> getDeals() {
        // Read-only view, so changes must go through addDeal, removeDeal or moveDeal, which also
        // invalidate the score.
        return Collections.unmodifiableList(deals);
    }
    
    public Deal getDeal(long id) {
        for (Deal deal : deals) {
            if (deal.getId() == id) {
                return deal;
            }
        }
        // Null when no deal in this rubber has the given id.
        return null;
    }
    
    /**
     * A negative step moves the deal earlier, and the target is clamped to the list. With five
     * deals, moving the deal at index 3 by +4 gives 7, which is clamped to 4, the last slot. A
     * step of -9 is clamped to 0.
     */
    public void moveDeal(Deal deal, int step) {
        int position = deals.indexOf(deal);
        int newPosition = position + step;
        newPosition = Math.min(newPosition, deals.size() - 1);
        newPosition = Math.max(newPosition, 0);
        // After removal the list is one shorter, and the clamped index is at most that new size,
        // so the add that follows stays in range.
        deals.remove(deal);
        deals.add(newPosition, deal);
        invalidateScore();
    }

    protected void invalidateScore() {
        score = null;
    }
}
