package com.syreto.bridgescore.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full score for one of the two teams accross three games. One team,
 * so the over score is saved just once together for all of the games.
 * The under score is saved per game.
 * <p>
 * From the rules: "Over Score is scored immediately after completing the hand and represents
 * bonuses, doubling and re-doubling trials [sic] and bonuses for Undertricks."
 * <p>
 * Under score represents the "trick" [sic] scored, going towards the 'game'.
 */
public class TeamScore {

    /** Number of used games in one score. */
    private static final int GAMES_COUNT = 3;

    /** The over score entries. */
    private final List<ScoreEntryOver> over = new ArrayList<>();

    /** Under score entries for each of the three games. */
    private final List<List<ScoreEntryUnder>> games = new ArrayList<>(GAMES_COUNT);

    /** Final score for this team. */
    private ScoreEntryTotal total = null;


    /**
    * Creates a score instance for one team.
    */
    protected TeamScore() {
	// Initialize the games to a size that will not be extended later.
	for (int i = 0; i < GAMES_COUNT; i++) {
	    // One list per game index 0..2, matching the game counter in Score.generateScore.
	    games.add(i, new ArrayList<ScoreEntryUnder>());
	}
    }


    /**
    * Checks the game to be within the correct interval.
    * @param game The game to be checked.
    * @throws IllegalArgumentException The game is not correct.
    */
    private void checkGame(int game) {
	if (game < 0 || game >= GAMES_COUNT) {
	    throw new IllegalArgumentException(
		    "Game must be between 0 and " + (GAMES_COUNT - 1) + ", " + game + " given.");
	}
    }


    /**
    * Gets the over score entries as an immutable list.
    * @return An {@link Collections#unmodifiableList(List) immutable} list of over score entries.
    */
    public List<ScoreEntryOver> getOver() {
	// A read-only view, so later additions show through it.
	return Collections.unmodifiableList(over);
    }


    /**
    * Gets the under score entries as an immutable list.
    * @param game The game to get the score for.
    * @return An {@link Collections#unmodifiableList(List) immutable} list
    * of under score entries for the given game.
    * @throws IllegalArgumentException Invalid game number
    * (must be 0, 1 or 2).
    */
    public List<ScoreEntryUnder> getUnder(int game) {
	checkGame(game);
	return Collections.unmodifiableList(games.get(game));
    }


    /**
    * Gets the total score.
    * @return Total score of this team.
    */
    public ScoreEntryTotal getTotal() {
	// Computed once and cached; entries added after the first call are not reflected in the total.
	if (total == null) {
	    int result = 0;
	    for (ScoreEntryOver entry : this.over) {
		result += entry.getValue();
	    }
	    for (int i = 0; i < GAMES_COUNT; i++) {
		for (ScoreEntryUnder entry : games.get(i)) {
		    result += entry.getValue();
		}
	    }
	    total = new ScoreEntryTotal(result);
	}
	return this.total;
    }


    /**
    * Checks correct parameters of a score entry.
    * Specifically, checks that the value is greater than 0.
    * @param entry The entry to check.
    * @throws IllegalArgumentException The <code>entry</code> is not correct.
    */
    protected static void checkEntry(ScoreEntry entry) {
	// Zero and negative values are both rejected, so callers must filter out empty over entries.
	if (entry.getValue() <= 0) {
	    throw new IllegalArgumentException("Score entry value must be greater than zero.");
	}
    }


    /**
    * Adds a score entry to the over score.
    * @param entry The score entry to be added.
    * @throws IllegalArgumentException The entry value is not greater than zero.
    */
    protected void addOver(ScoreEntryOver entry) {
	checkEntry(entry);
	this.over.add(entry);
    }


    /**
    * Adds a score entry to the game's under score.
    * @param game The number of the game for which the entry is to be added.
    * @param entry The score entry to be added.
    * @throws IllegalArgumentException The entry value is not greater than zero
    * or the referenced game is not between 0 and 2.
    */
    protected void addUnder(int game, ScoreEntryUnder entry) {
	checkEntry(entry);
	// The entry is checked before the index, so a bad entry is reported even when the game is
	// also out of range.
	checkGame(game);
	games.get(game).add(entry);
    }

}
