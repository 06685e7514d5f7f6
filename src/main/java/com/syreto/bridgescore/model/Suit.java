package com.syreto.bridgescore.model;

/**
 * Enumeration of possible suits.
 */
public enum Suit {
    /**
     * NO_TRUMP gets the 40-point first trick and is the only suit for the four-aces bonus.
     */
    CLUB, DIAMOND, HEART, SPADE, NO_TRUMP
}
