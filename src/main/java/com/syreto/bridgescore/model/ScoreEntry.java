package com.syreto.bridgescore.model;

/**
 * A score entry represents a single part of the total score of a team.
 * It is generally a sum of several values, for example the score for
 * a won trick.
 */
public abstract class ScoreEntry {

    /** Deal for which this score entry was made. */
    private final Deal deal;


    /**
    * Creates a score entry from the given {@link Deal}.
    * @param deal The <code>Deal</code> for which this score entry was made.
    */
    protected ScoreEntry(Deal deal) {
        // May be null for entries not tied to one deal, such as the rubber bonus and the total.
        this.deal = deal;
    }


    /**
    * Gets the {@link Deal} for which this score entry was made.
    * @return Deal for which this score entry was made.
    */
    public Deal getDeal() {
        return this.deal;
    }


    /**
    * Calculates the value of this score entry.
    * @return The calculated value of the score entry.
    */
    public abstract int getValue();
}
