/*
 * Robolectric tests of the rubbers list: its empty state and help link, adding rubbers through the
 * edit screen, ordering by creation date, cancelling a new rubber and the row context menu. Each
 * test starts from App.restart. App.storedRubbers, or a restart followed by App.start, reloads
 * from the database to show that the list's contents were saved.
 */
package com.syreto.bridgescore;

import static com.syreto.bridgescore.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.bridgescore.activity.HelpActivity;
import com.syreto.bridgescore.activity.RubberEditActivity;
import com.syreto.bridgescore.activity.RubbersListActivity;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.model.Rubber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RubbersListTest {
	@Before
	public void setUp() throws Exception {
		App.restart();
	}

	@Test
	public void startShowsEmptyListAndItsHelp() {
		RubbersListActivity list = App.start();
		View empty = list.getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(list.getString(R.string.no_rubbers), ((TextView) empty).getText().toString());
		App.click(list, R.id.help_link);
		// The help link starts HelpActivity directly, with the page name in the INTENT_HELP_FILE
		// extra.
		Intent help = shadowOf(list).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help_rubbers_list.html", help.getStringExtra(HelpActivity.INTENT_HELP_FILE));
	}

	@Test
	public void addsRubbersNewestFirstAndKeepsThem() throws Exception {
		RubbersListActivity list = App.start();
		App.addRubber(list, "Club night");
		App.menu(list, R.id.add_rubber);
		RubberEditActivity edit = App.next(list, RubberEditActivity.class);
		EditText name = edit.findViewById(R.id.rubber_edit_name);
		View ok = edit.findViewById(R.id.rubber_edit_ok);
		// Here the new-rubber form is expected to start with the name just used.
		assertEquals("Club night", name.getText().toString());
		name.setText("   ");
		// Empty or spaces-only names keep OK disabled.
		assertFalse(ok.isEnabled());
		name.setText("");
		assertFalse(ok.isEnabled());
		name.setText(" Friday ");
		assertTrue(ok.isEnabled());
		// " Friday " is saved as "Friday", so surrounding spaces are trimmed.
		App.click(edit, R.id.rubber_edit_ok);
		assertTrue(edit.isFinishing());

		ListView rows = list.getListView();
		// The newest rubber is listed first.
		assertEquals(2, rows.getCount());
		assertEquals("Friday", text(rows.getChildAt(0), R.id.rubber_name));
		assertEquals("Club night", text(rows.getChildAt(1), R.id.rubber_name));
		// Each row shows the rubber's date.
		assertFalse(text(rows.getChildAt(0), R.id.rubber_date).isEmpty());

		List<Rubber> stored = App.storedRubbers();
		assertEquals("Friday", stored.get(0).getName());
		assertEquals("Club night", stored.get(1).getName());
	}

	@Test
	public void listsNewestFirstAfterARestartAcrossMonthsAndYears() throws Exception {
		// Five creation dates crossing a month and a year, two of them on the same day.
		String[] days = {"9 Dec 2026", "17 Dec 2026", "17 Dec 2026", "28 Dec 2026", "3 Jan 2027"};
		// Newest date first; of the two same-day rubbers, the one created second comes first.
		String[] newestFirst = {"3 Jan 2027", "28 Dec 2026", "17 Dec 2026 #2", "17 Dec 2026 #1", "9 Dec 2026"};
		RubbersListActivity list = App.start();
		for (int i = 0; i < days.length; i++) {
			// Names tell the same-day pair apart: i=1 gets " #1" and i=2 gets " #2".
			String name = days[i] + (i == 1 ? " #1" : i == 2 ? " #2" : "");
			// The database is called directly so each rubber gets a chosen date rather than the
			// current one.
			DatabaseSQLite.getInstance(list, MediatorImpl.getInstance())
					.createRubber(name, new Date(days[i] + " 12:00:00 GMT"));
		}
		// Run 0 checks the list as started; after a restart, run 1 checks it as read back from the
		// database.
		for (int run = 0; run < 2; run++) {
			ListView rows = list.getListView();
			for (int i = 0; i < newestFirst.length; i++) {
				// getView builds each row from the adapter, so all five are checked whatever the
				// ListView has laid out.
				assertEquals(newestFirst[i], text(rows.getAdapter().getView(i, null, rows), R.id.rubber_name));
			}
			App.restart();
			list = App.start();
		}
	}

	@Test
	public void newRubberStartsFromTheDefaultName() {
		RubbersListActivity list = App.start();
		App.menu(list, R.id.add_rubber);
		RubberEditActivity edit = App.next(list, RubberEditActivity.class);
		assertEquals(list.getString(R.string.rubber_name_default),
				((EditText) edit.findViewById(R.id.rubber_edit_name)).getText().toString());
		App.click(edit, R.id.rubber_edit_cancel);
		assertTrue(edit.isFinishing());
		// Cancelling creates no rubber.
		assertEquals(0, list.getListView().getCount());
	}

	@Test
	public void contextMenuEditsAndDeletes() {
		RubbersListActivity list = App.start();
		App.addRubber(list, "Club night");
		App.addRubber(list, "Friday");
		ListView rows = list.getListView();

		// Row 1 is Club night, since the newer Friday is listed first.
		App.contextMenu(rows, 1, R.id.rubber_edit);
		RubberEditActivity edit = App.next(list, RubberEditActivity.class);
		EditText name = edit.findViewById(R.id.rubber_edit_name);
		assertEquals("Club night", name.getText().toString());
		name.setText("Tuesday");
		App.click(edit, R.id.rubber_edit_ok);
		assertEquals("Tuesday", text(rows.getChildAt(1), R.id.rubber_name));

		App.contextMenu(rows, 0, R.id.rubber_delete);
		// The negative answer keeps both rows; the positive one deletes row 0, leaving Tuesday.
		App.answer(Dialog.BUTTON_NEGATIVE);
		assertEquals(2, rows.getCount());
		App.contextMenu(rows, 0, R.id.rubber_delete);
		App.answer(Dialog.BUTTON_POSITIVE);
		assertEquals(1, rows.getCount());
		assertEquals("Tuesday", text(rows.getChildAt(0), R.id.rubber_name));
	}
}
