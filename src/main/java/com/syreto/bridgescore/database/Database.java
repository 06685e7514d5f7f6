/*
 * Declares the storage operations for rubbers and their deals: listing all rubbers and fetching
 * one by id, creating, updating and deleting a rubber, and creating, updating, deleting and
 * repositioning deals within a rubber, plus closing the store.
 */
package com.syreto.bridgescore.database;

import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;
import com.syreto.bridgescore.model.Rubber;
import com.syreto.bridgescore.model.Suit;

import java.util.Date;
import java.util.List;

public interface Database {

    List<Rubber> getRubbers();

    Rubber getRubber(long id);

    void deleteRubber(final Rubber rubber);

    void updateRubber(final Rubber rubber, final String name, final Date date);

    Rubber createRubber(final String name, final Date date);

    Deal createDeal(final Rubber rubber, final Player player, final int value, final Suit suit, final int tricks, final Doubled doubled, final Bonus bonus);

    /**
     * Unlike createDeal, this method takes the level and the tricks as boxed Integer values.
     */
    void updateDeal(final Deal deal, final Player player, final Integer value, final Suit suit, final Integer tricks, final Doubled doubled, final Bonus bonus);

    void deleteDeal(Deal deal);

    void moveDeal(final Deal deal, final int newPosition);

    void close();
}
