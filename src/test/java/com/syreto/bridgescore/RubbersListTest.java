package com.syreto.bridgescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.bridgescore.activity.RubberEditActivity;
import com.syreto.bridgescore.activity.RubbersListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RubbersListTest {
	@Before
	public void setUp() throws Exception {
		App.restart();
	}

	@Test
	public void contextMenuEditsAndDeletes() {
		RubbersListActivity list = App.start();
		App.menu(list, R.id.add_rubber);
		RubberEditActivity edit = App.next(list, RubberEditActivity.class);
		App.click(edit, R.id.rubber_edit_ok);
		ListView rows = list.getListView();
		App.idle();
		App.contextMenu(rows, 0, R.id.rubber_edit);
		edit = App.next(list, RubberEditActivity.class);
		EditText name = edit.findViewById(R.id.rubber_edit_name);
		assertEquals("Rubber", name.getText().toString());
		name.setText("Club night");
		App.click(edit, R.id.rubber_edit_ok);
		App.idle();
		assertEquals("Club night", ((TextView) rows.getChildAt(0).findViewById(R.id.rubber_name)).getText().toString());
		App.contextMenu(rows, 0, R.id.rubber_delete);
		App.answer(Dialog.BUTTON_POSITIVE);
		assertEquals(0, rows.getCount());
	}
}
