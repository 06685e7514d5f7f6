package com.syreto.bridgescore.model;

/**
 * A basic score entry for tricks that count for the under part of the score.
 * Holds the basic tricks score.
 */
public class ScoreEntryUnder extends ScoreEntry {

    /** Score value. */
    private final int value;


    /**
    * Constructs an instance of <code>ScoreEntryUnder</code> for a given {@link Deal}.
    * @param deal Deal for which this score entry was made.
    * @param value Score value.
    */
    protected ScoreEntryUnder(Deal deal, int value) {
        super(deal);
        // Stored as given; TeamScore.addUnder rejects values not greater than zero.
        this.value = value;
    }


    /**
    * Gets the total score for this entry.
    */
    @Override
    public int getValue() {
        return value;
    }
}
