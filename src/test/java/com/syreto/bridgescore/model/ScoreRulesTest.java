/*
 * Checks the rubber bridge score rules on an in-memory Rubber, with no database. Each play call
 * builds a Deal and adds it to the same rubber, so the order of calls matters. Vulnerability, game
 * wins and the end of the rubber all come from the deals played before. over lists a team's
 * entries above the line in play order. The tests cover undertricks, made contracts with slams and
 * overtricks, honours held by either side, and values that are rejected.
 */
package com.syreto.bridgescore.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rubber bridge rules of Score, on rubbers played deal by deal. */
public class ScoreRulesTest {
	private final Rubber rubber = new Rubber("Club night", new Date());

	private Deal play(Player declarer, int value, Suit suit, int tricks, Doubled doubled, Bonus bonus) {
		Deal deal = new Deal(rubber, declarer, value, suit, tricks, doubled, bonus);
		rubber.addDeal(deal);
		return deal;
	}

	private Deal play(Player declarer, int value, Suit suit, int tricks, Doubled doubled) {
		return play(declarer, value, suit, tricks, doubled, new Bonus(Bonus.Type.NO_BONUS, null));
	}

	private List<Integer> over(Team team) {
		List<Integer> values = new ArrayList<>();
		for (ScoreEntryOver entry : rubber.getScore().getTeamScore(team).getOver()) {
			values.add(entry.getValue());
		}
		return values;
	}

	@Test
	public void undertricksFollowVulnerabilityAndDoubling() {
		// EW 3C two down, not vulnerable: 100 to NS. Then 4S makes game (120 under), so EW is
		// vulnerable. Three down is 300; 2H doubled one down is 200; four down doubled is 1100; 5D
		// redoubled two down is 1000. NS's own doubled and redoubled failures, not vulnerable,
		// give EW 800, 600 and 200.
		play(Player.EAST, 3, Suit.CLUB, 7, Doubled.NORMAL);
		play(Player.EAST, 4, Suit.SPADE, 10, Doubled.NORMAL);
		play(Player.EAST, 3, Suit.CLUB, 6, Doubled.NORMAL);
		play(Player.WEST, 2, Suit.HEART, 7, Doubled.DOUBLED);
		play(Player.WEST, 2, Suit.HEART, 4, Doubled.DOUBLED);
		play(Player.EAST, 5, Suit.DIAMOND, 9, Doubled.REDOUBLED);
		play(Player.NORTH, 2, Suit.HEART, 4, Doubled.DOUBLED);
		play(Player.SOUTH, 1, Suit.CLUB, 5, Doubled.REDOUBLED);
		play(Player.SOUTH, 1, Suit.CLUB, 6, Doubled.REDOUBLED);
		assertEquals(List.of(100, 300, 200, 1100, 1000), over(Team.NS));
		assertEquals(List.of(800, 600, 200), over(Team.EW));
		assertEquals(120, rubber.getScore().getTeamScore(Team.EW).getUnder(0).get(0).getValue());
		assertFalse(rubber.getScore().isFinished());
	}

	@Test
	public void madeContractsEarnOvertricksSlamsAndTheRubber() {
		// 6S redoubled making 13 tricks, not vulnerable: 720 under the line. Above it go 200 for
		// the overtrick, 100 for making redoubled and 500 for the slam, 800 in all. Now
		// vulnerable, 7NT doubled gives 440 under the line and 50 + 1500 = 1550 above. Winning two
		// games to none adds 700.
		play(Player.NORTH, 6, Suit.SPADE, 13, Doubled.REDOUBLED);
		play(Player.SOUTH, 7, Suit.NO_TRUMP, 13, Doubled.DOUBLED);
		// Played after the rubber is won, so the score leaves it out.
		Deal late = play(Player.EAST, 1, Suit.CLUB, 7, Doubled.NORMAL);

		Score score = rubber.getScore();
		assertTrue(score.isFinished());
		assertFalse(late.isUsedInScore());
		assertEquals(List.of(800, 1550, 700), over(Team.NS));
		Map<ScoreEntryOver.Type, Integer> slam = new HashMap<>();
		slam.put(ScoreEntryOver.Type.OVERTRICKS, 200);
		slam.put(ScoreEntryOver.Type.REDOUBLED, 100);
		slam.put(ScoreEntryOver.Type.SLAM, 500);
		assertEquals(slam, score.getTeamScore(Team.NS).getOver().get(0).getComponents());
		assertEquals(720, score.getTeamScore(Team.NS).getUnder(0).get(0).getValue());
		assertEquals(440, score.getTeamScore(Team.NS).getUnder(1).get(0).getValue());
		assertEquals(0, score.getTeamScore(Team.EW).getTotal().getValue());
	}

	@Test
	public void honoursGoToTheirHolderAndAGameWipesPartScores() {
		// Honours go to the holder's side, whoever declares. East's four honours give EW 100.
		// West's four aces in no trump give EW 150. North's five honours give NS 150, besides NS's
		// 50 for defeating 3NT.
		play(Player.NORTH, 2, Suit.SPADE, 8, Doubled.NORMAL, new Bonus(Bonus.Type.FOUR_HONOURS, Player.EAST));
		play(Player.EAST, 3, Suit.NO_TRUMP, 8, Doubled.NORMAL, new Bonus(Bonus.Type.FOUR_ACES, Player.WEST));
		play(Player.WEST, 4, Suit.HEART, 10, Doubled.NORMAL, new Bonus(Bonus.Type.FIVE_HONOURS, Player.NORTH));
		play(Player.NORTH, 2, Suit.SPADE, 8, Doubled.NORMAL);
		play(Player.SOUTH, 1, Suit.CLUB, 7, Doubled.NORMAL);

		Score score = rubber.getScore();
		assertEquals(List.of(100, 150), over(Team.EW));
		assertEquals(List.of(50, 150), over(Team.NS));
		assertTrue(score.isGameWon(0, Team.EW));
		// NS's 60 before EW's game no longer counts: 60 and 20 after it make no game.
		assertEquals(2, score.getTeamScore(Team.NS).getUnder(1).size());
		assertFalse(score.isGameFinished(1));
	}

	@Test
	public void dealsRejectImpossibleValues() {
		try {
			// The constructor throws before addDeal runs, so the rubber gains no deal from these
			// calls.
			play(Player.NORTH, 8, Suit.CLUB, 7, Doubled.NORMAL);
			fail();
		} catch (Deal.IllegalValueException e) {
			assertEquals("Contract value must be between 1 and 7 (8 given).", e.getMessage());
		}
		try {
			play(Player.NORTH, 1, Suit.CLUB, 14, Doubled.NORMAL);
			fail();
		} catch (Deal.IllegalTricksException e) {
			assertEquals("Tricks must be between 0 and 13 (14 given).", e.getMessage());
		}
		try {
			// A holder is required for an honours bonus, and the check happens while building the
			// Bonus, before any Deal exists.
			new Bonus(Bonus.Type.FOUR_HONOURS, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(rubber.getDeals().isEmpty());
		}
	}
}
