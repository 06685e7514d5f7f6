/*
 * One bridge deal in a rubber, stored as a database row: who played, contract level and suit,
 * tricks, doubling and bonus. Each setter stores its value and then tells the owning rubber to
 * drop its cached score, so the next score request recomputes it with the change. Contract level
 * and tricks are range-checked, and the custom exceptions put the rejected number in their
 * message. The constructor goes through the setters, so it applies the same checks and needs a
 * non-null rubber.
 */
package com.syreto.bridgescore.model;

import com.syreto.bridgescore.database.Row;

public class Deal extends Row {
    public static class IllegalValueException extends IllegalArgumentException {
        private static final long serialVersionUID = -2796012680152289538L;
        
        /**
         * When null, getMessage falls back to the superclass message.
         */
        private Integer value = null;
        
        protected IllegalValueException(Integer value) {
            this.value  = value;
        }

        @Override
        public String getMessage() {
            return value == null ? 
                    super.getMessage() : 
                    "Contract value must be between 1 and 7 (" + value + " given).";
        }
    }
    
    public static class IllegalTricksException extends IllegalArgumentException {
        private static final long serialVersionUID = -4905180347117819961L;
        
        private Integer tricks = null;
        
        protected IllegalTricksException(Integer tricks) {
            this.tricks  = tricks;
        }

        @Override
        public String getMessage() {
            return tricks == null ? 
                    super.getMessage() : 
                    "Tricks must be between 0 and 13 (" + tricks + " given).";
        }
    }

    /**
     * Owner whose cached score every setter invalidates, so it must not be null.
     */
    private final Rubber rubber;
    private Player player;
    private int value;
    private Suit suit;
    private int tricks;
    private Doubled doubled;
    private Bonus bonus;

    public Deal(Long id, Rubber rubber, Player player, int value, Suit suit, int tricks,
            Doubled doubled, Bonus bonus) {
        super(id);
        this.rubber = rubber;
        // Setters run in this order, so an out-of-range value or trick count throws before the
        // later fields are set.
        setPlayer(player);
        setValue(value);
        setSuit(suit);
        setTricks(tricks);
        setDoubled(doubled);
        setBonus(bonus);
    }
    
    public Deal(Rubber rubber, Player player, int value, Suit suit, int tricks,
            Doubled doubled, Bonus bonus) {
        this(null, rubber, player, value, suit, tricks, doubled, bonus);
    }

    public Rubber getRubber() {
        return rubber;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
        rubber.invalidateScore();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Contract levels run from 1 to 7, so 0 or 8 throws IllegalValueException.
        if (value < 1 || value > 7) {
            throw new IllegalValueException(value);
        }
        this.value = value;
        // Invalidation runs only after the check passes, so a rejected value leaves both the field
        // and the cached score unchanged.
        rubber.invalidateScore();
    }

    public Suit getSuit() {
        return suit;
    }

    public void setSuit(Suit suit) {
        this.suit = suit;
        rubber.invalidateScore();
    }

    public int getTricks() {
        return tricks;
    }

    public void setTricks(int tricks) {
        // A deal has 13 tricks, so 0 to 13 is accepted and 14 or -1 throws IllegalTricksException.
        if (tricks < 0 || tricks > 13) {
            throw new IllegalTricksException(tricks);
        }
        this.tricks = tricks;
        rubber.invalidateScore();
    }

    public Doubled getDoubled() {
        return doubled;
    }

    public void setDoubled(Doubled doubled) {
        this.doubled = doubled;
        rubber.invalidateScore();
    }

    public Bonus getBonus() {
        return bonus;
    }

    public void setBonus(Bonus bonus) {
        this.bonus = bonus;
        rubber.invalidateScore();
    }

    public boolean isUsedInScore() {
        // getScore rebuilds the score first if a change has invalidated it.
        return rubber.getScore().isUsedInScore(this);
    }
}
