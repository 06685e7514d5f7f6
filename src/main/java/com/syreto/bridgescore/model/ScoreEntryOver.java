package com.syreto.bridgescore.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A score entry category for over score entries.
 * Holds extra information including details of calculated bonuses for achieving
 * some contract. For example, for slam it stores information whether
 * the slam was doubled, etc.
 */
public class ScoreEntryOver extends ScoreEntry {

    /** Types of bonuses build on top of the over entry. */
    public static enum Type {
        OVERTRICKS,          // Over score from tricks above contract level.
        UNDERTRICKS,         // Under tricks score.
        SLAM,                // Slam bonus.
        GRAND_SLAM,          // Grand slam bonus.
        DOUBLED,             // Doubled bonus.
        REDOUBLED,           // Redoubled bonus.
        BONUS_SUIT_4,        // 4 trump honours score.
        BONUS_SUIT_5,        // 5 trump honours score.
        BONUS_NT_4,          // 4 aces in NT score.
        RUBBER,              // Rubber bonus.
    };

    /** Individual component scores of this over score entry. */
    private final Map<Type, Integer> components = new HashMap<>();


    /**
    * Constructs an instance of <code>ScoreEntryOver</code> for a given {@link Deal}.
    * @param deal Deal for which this score entry was made.
    */
    protected ScoreEntryOver(Deal deal) {
        super(deal);
    }


    @Override
    public int getValue() {
        int result = 0;
        // Summed on every call; the value is not cached.
        for (Integer component : this.components.values()) {
            result += component;
        }
        return result;
    }


    /**
    * Adds a new component score for a {@link Type bonus type}.
    * @param type Type of the component score.
    * @param value Value of the component score.
    */
    public void addComponent(Type type, int value) {
        // Because values of zero or less are never stored, a repeated type throws only if its
        // first value was positive.
        if (this.components.containsKey(type)) {
            throw new IllegalArgumentException("Component " + type + " has already been added.");
        }
        // Values of zero or less are dropped, so getComponents lists only bonuses actually earned.
        if (value > 0) {
            this.components.put(type, value);
        }
    }


    /**
    * Gets an immutable map of component scores and their {@link Type}s.
    * @return An immutable map of component scores and their {@link Type}s.
    */
    public Map<Type, Integer> getComponents() {
        // A read-only view, so components added later still show through it.
        return Collections.unmodifiableMap(this.components);
    }
}
