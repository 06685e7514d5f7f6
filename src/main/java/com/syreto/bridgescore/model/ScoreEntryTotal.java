package com.syreto.bridgescore.model;

/**
 * A special entry representing the total score.
 */
public class ScoreEntryTotal extends ScoreEntry {

    /** Total score value. */
    private final int value;


    /**
    * Constructs an instance of score total entry.
    * @param value Total score value.
    */
    protected ScoreEntryTotal(int value) {
        // The total spans all deals, so it has no single deal.
        super(null);
        this.value = value;
    }


    @Override
    public int getValue() {
        return value;
    }
}
