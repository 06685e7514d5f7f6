/*
 * Immutable pair of a bonus type and the player who holds it. The constructor checks that the
 * player is null exactly when the type is NO_BONUS.
 */
package com.syreto.bridgescore.model;

public class Bonus {
    public static enum Type {
        NO_BONUS, FOUR_HONOURS, FIVE_HONOURS, FOUR_ACES
    }
    
    public final Type type;
    public final Player player;
    
    public Bonus(Type type, Player player) {
        // Rejects a player given with NO_BONUS, and a missing player given with any real bonus
        // type.
        if ((player == null && type != Type.NO_BONUS) || (player != null && type == Type.NO_BONUS)) {
            throw new IllegalArgumentException("Player must be null if and only if there is no bonus.");
        }
        this.type = type;
        this.player = player;
    }
}
