package com.syreto.bridgescore.model;

/**
 * Enumeration of the in-game teams.
 */
public enum Team {
    NS, EW;


    /**
    * Gets a team for a given player according to Bridge rules.
    * North and south play in the {@link #NS}, east and west play in the {@link #EW}.
    * @param player The player whose team to get.
    * @return The team of the given player.
    */
    public static Team getTeam(Player player) {
        Team team;
        switch (player) {
            case NORTH:
            case SOUTH:
                team = NS;
                break;
            // Any player other than NORTH or SOUTH maps to EW; a null player throws
            // NullPointerException at the switch.
            default:
                team = EW;
                break;
        }
        return team;
    }


    /**
    * Gets the opposite team.
    * The NS team's opposite is the EW team; and vice versa.
    * @return The opposite team.
    */
    public Team opposite() {
        return (this == NS) ? EW : NS;
    }
}
