package com.syreto.bridgescore.model;

/**
 * A map with just two keys: {@link Team#NS} and {@link Team#EW}.
 * @param <V> Type of the values stored in this map.
 */
class TeamMap<V> {

    /** The NS value in this map. */
    private V ns;

    /** The EW value in this map. */
    private V ew;


    /**
    * Creates an instance of a team map with initial values for both teams.
    * @param initial Initial value for both teams in this map.
    */
    public TeamMap(V initial) {
        // Both teams share one reference, which suits Integer and Boolean but would share a
        // mutable value.
        ns = initial;
        ew = initial;
    }


    /**
    * Creates an instance of a given map with values initialized
    * to <code>null</code> for both teams.
    */
    public TeamMap() {
	// get returns null until set is called; Score sets both teams right after construction.
	this(null);
    }


    /**
    * Gets the associated value for a given team.
    * @param team The team for which to get the value.
    * @return The value associated with the given team.
    */
    public V get(Team team) {
	V ret;
	switch (team) {
	    case NS:
		ret = ns;
		break;
	    // With only two constants, default means EW; a null team throws NullPointerException.
	    default:  // EW
		ret = ew;
		break;
	}
	return ret;
    }


    /**
    * Associates a given value with a given team in this map.
    * @param team The team for which to set the value.
    * @param value The value to associate.
    */
    public void set(Team team, V value) {
	switch (team) {
	    case NS:
		ns = value;
		break;
	    default:  // EW
		ew = value;
		break;
	}
    }
}
