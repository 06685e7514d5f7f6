/*
 * Checks that deleting a rubber also removes its deals from a fresh database built per test. After
 * the delete the deal's id is null. Updating the rubber or moving the deal later raises
 * SQLiteException and writes nothing.
 */
package com.syreto.bridgescore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.syreto.bridgescore.App;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;
import com.syreto.bridgescore.model.Rubber;
import com.syreto.bridgescore.model.Suit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSQLiteTest {
	private DatabaseSQLite database;

	@Before
	public void setUp() throws Exception {
		App.restart();
		database = DatabaseSQLite.getInstance(RuntimeEnvironment.getApplication(), MediatorImpl.getInstance());
	}

	@Test
	public void deletedRubberTakesItsDealsAndCannotBeChangedAgain() {
		Rubber rubber = database.createRubber("Club night", new Date());
		Deal deal = database.createDeal(rubber, Player.WEST, 3, Suit.NO_TRUMP, 9, Doubled.NORMAL,
				new Bonus(Bonus.Type.FOUR_ACES, Player.EAST));
		database.deleteRubber(rubber);
		// Queries the deal table with no filter, so any row left after the delete would make the
		// count non-zero.
		try (Cursor deals = database.database.query(DatabaseSQLite.DEAL_TABLE, null, null, null, null, null, null)) {
			assertEquals(0, deals.getCount());
		}
		assertNull(deal.getId());
		try {
			database.updateRubber(rubber, "Friday", null);
			fail();
		} catch (SQLiteException e) {
			// The failed update must not bring the rubber back, so the list of rubbers stays
			// empty.
			assertEquals(0, database.getRubbers().size());
		}
		try {
			// Moving a deal with a null id fails at once with this message.
			database.moveDeal(deal, 1);
			fail();
		} catch (SQLiteException e) {
			assertEquals("Deal is not saved into database.", e.getMessage());
		}
	}
}
