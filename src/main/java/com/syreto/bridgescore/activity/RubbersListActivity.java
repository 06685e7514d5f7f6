/*
 * Lists the stored rubbers and lets the user open, edit or delete one, or go to the add-rubber,
 * help, score table and donation screens. onCreate reads the rubbers once from the shared
 * database, gives them to the list adapter and registers with the shared mediator, so
 * onDataChanged can ask that adapter to redraw until onDestroy unregisters. Deletion runs in three
 * steps: the context menu stores the chosen id in deleteRubberId, onCreateDialog copies it into
 * the confirmation dialog's bundle, and onConfirm reads it back from that bundle to delete the
 * rubber.
 */
package com.syreto.bridgescore.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.adapter.RubbersListAdapter;
import com.syreto.bridgescore.database.Database;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.dialog.ConfirmationDialog;
import com.syreto.bridgescore.dialog.OnConfirmListener;
import com.syreto.bridgescore.formatter.FormatterLocal;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.mediator.OnDataChangeListener;
import com.syreto.bridgescore.model.Rubber;

import java.util.List;

/**
 * Activity which shows list of rubbers
 */
public final class RubbersListActivity extends ListActivity
		implements AdapterView.OnItemClickListener, OnDataChangeListener, OnConfirmListener {

	/** Enum of keys used to store data associated with dialogs. */
	private static enum BundleKey {
		/** Key of id value used in deletion. */
		DELETE_ID
	}
	/** Enum of all dialog used in this activity. */
	private static enum DialogType {
		/** Dialog asking for users confirmation of rubber deletion.*/
		DELETE_RUBBER
	}

	/** Mediator to handle interactions between views. */
	private Mediator mediator;
	/** The database of rubbers. */
	private Database database;
	/** List of rubbers to be displayed. */
	private List<Rubber> rubbers;
	/** Opener used to pass user to help when help link is clicked. */
	private HelpActivity.HelpOpener helpOpener;

	/** Holds id of rubber chosen for deletion. */
	private long deleteRubberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rubbers_list_activity);

		// The database instance is obtained with this same mediator, which this activity registers
		// with at the end of onCreate.
		mediator = MediatorImpl.getInstance();
		database = DatabaseSQLite.getInstance(this, mediator);

		// Read only once here and handed to the adapter; later refreshes in onDataChanged reuse
		// this adapter instead of reading the database again.
		rubbers = database.getRubbers();
		setListAdapter(new RubbersListAdapter(this, rubbers, new FormatterLocal(this)));
		getListView().setOnItemClickListener(this);
		// A long press on a row opens the menu built in onCreateContextMenu, and the chosen item
		// is handled in onContextItemSelected.
		registerForContextMenu(getListView());

		helpOpener = new HelpActivity.HelpOpener(this, getString(R.string.help_rubbers_list));
		findViewById(R.id.help_link).setOnClickListener(helpOpener);

		// Registered last, after the list adapter is set, because onDataChanged reaches for that
		// adapter.
		mediator.registerOnDataChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the shared mediator from calling onDataChanged on this destroyed
		// activity.
		mediator.unregisterOnDataChangeListener(this);
	}

	/**
	 * Opens screen with details of selected rubber.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id given to the listener is the row id the adapter reports for the clicked position,
		// and it is passed on as the rubber to show.
		Intent intent = new Intent(this, RubberActivity.class);
		intent.putExtra(RubberActivity.INTENT_RUBBER_ID, id);
		startActivity(intent);
	}

	/**
	 * Creates "Add rubber", "Help", "Score table" and "Donate" options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_add_rubber, menu);
		inflater.inflate(R.menu.option_help, menu);
		inflater.inflate(R.menu.option_score_table, menu);
		inflater.inflate(R.menu.option_donate, menu);
		return true;
	}

	/**
	 * Handles click to "Add rubber", "Help", "Score table" and "Donate" options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		// Item ids not handled here go to the superclass, and its result is returned instead of
		// true.
		switch (item.getItemId()) {
		case R.id.add_rubber:
			Intent intent = new Intent(this, RubberEditActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			helpOpener.openHelp();
			break;
		case R.id.score_table:
			HelpActivity.openScoreTable(this);
			break;
		case R.id.donate:
			// Reuses the intent variable declared in the add_rubber case, which stays in scope
			// across the whole switch.
			intent = new Intent(this, DonateActivity.class);
			startActivity(intent);
			break;
		default:
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_rubbers_list, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info belongs to the list view registered in onCreate, so the position indexes
		// that list's items.
		int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		Rubber rubber = (Rubber)getListView().getItemAtPosition(position);
		boolean ok = true;
		switch (item.getItemId()) {
		case R.id.rubber_edit:
			Intent intent = new Intent(this, RubberEditActivity.class);
			intent.putExtra(RubberEditActivity.INTENT_RUBBER_ID, rubber.getId());
			startActivity(intent);
			break;
		case R.id.rubber_delete:
			// Kept in a field because the dialog is built later in onCreateDialog, which receives
			// only the dialog id.
			deleteRubberId = rubber.getId();
			// The enum ordinal serves as the dialog id, so DELETE_RUBBER is 0; onCreateDialog and
			// onConfirm map it back through values().
			showDialog(DialogType.DELETE_RUBBER.ordinal());
			break;
		default:
			ok = super.onContextItemSelected(item);
		}
		return ok;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		DialogType dialogType = null;
		try {
			// Ids outside the enum's range, negative ones included, are not this activity's
			// dialogs and yield no dialog.
			dialogType = DialogType.values()[id];
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		ConfirmationDialog dialog = null;
		switch (dialogType) {
		case DELETE_RUBBER:
			String title = getString(R.string.confirm_delete_rubber_title);
			String message = getString(R.string.confirm_delete_rubber_message);
			Bundle additional = new Bundle();
			// The id is copied into the dialog's bundle so that onConfirm acts on the value
			// captured when this dialog was built.
			additional.putLong(BundleKey.DELETE_ID.name(), deleteRubberId);
			dialog = new ConfirmationDialog(this, id, title, message, additional, this);
			break;
		}
		return dialog;
	}

	/** Updates rubber list. */
	@Override
	public void onDataChanged() {
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onConfirm(ConfirmationDialog dialog, int which, Bundle additional) {
		DialogType dialogType = null;
		try {
			// Uses the same ordinal mapping as onCreateDialog; an unknown id is ignored.
			dialogType = DialogType.values()[dialog.getId()];
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		switch (dialogType) {
		case DELETE_RUBBER:
			// Only the positive button deletes; any other button just closes the dialog.
			if (which == Dialog.BUTTON_POSITIVE) {
				long id = additional.getLong(BundleKey.DELETE_ID.name());
				Rubber rubber = database.getRubber(id);
				database.deleteRubber(rubber);
			}
			// Removing the dialog, rather than only dismissing it, makes the next showDialog call
			// rebuild it through onCreateDialog with the newly chosen id instead of reusing this
			// one.
			removeDialog(dialog.getId());
			break;
		}
	}

}
