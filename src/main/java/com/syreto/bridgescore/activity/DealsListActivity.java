package com.syreto.bridgescore.activity;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.adapter.DealsListAdapter;
import com.syreto.bridgescore.database.Database;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.dialog.ConfirmationDialog;
import com.syreto.bridgescore.dialog.OnConfirmListener;
import com.syreto.bridgescore.formatter.FormatterLocal;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.mediator.OnDataChangeListener;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Rubber;

/**
 * Activity used as the deals list tab of the rubber
 */
public final class DealsListActivity extends ListActivity implements AdapterView.OnItemClickListener, OnDataChangeListener,
		OnConfirmListener {
	/**
	 * Enumeration of dialog types
	 */
	private enum DialogType {
		/**
		 * Confirm deletion dialog
		 */
		DELETE_DEAL
	}
	/**
	 * Enumeration of keys for storing values in the bundles
	 */
	private enum BundleKey {
		/**
		 * Id of the deal to delete
		 */
		DELETE_ID;
	}
	
	/**
	 * Database
	 */
	private Database database;
	
	/**
	 * Mediator
	 */
	private Mediator mediator;

	/**
	 * Rubber for which the deals are listed
	 */
	private Rubber rubber;
	
	/**
	 * Opener of the help for this activity
	 */
	private HelpActivity.HelpOpener helpOpener;
	
	/**
	 * Deal id to delete, used when deleting deal
	 */
	private long deleteDealId;

	/**
	 * Indicates whether activity is in onSaveInstanceState
	 */
	private boolean inSaveInstanceState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The rubber is the static one set by RubberActivity. It must be fetched before this tab
		// is created, which RubberActivity does by adding tabs only after a successful fetch.
		rubber = RubberActivity.getRubber();
		
		setContentView(R.layout.deals_list_activity);

		// The adapter wraps the rubber's own deal list. onDataChanged only calls
		// notifyDataSetChanged, so the list must be changed in place and never replaced.
		setListAdapter(new DealsListAdapter(this, rubber.getDeals(), new FormatterLocal(this)));
		getListView().setOnItemClickListener(this);

		registerForContextMenu(getListView());
		
		helpOpener = new HelpActivity.HelpOpener(this,getString(R.string.help_rubber));
		findViewById(R.id.help_link).setOnClickListener(helpOpener);

		mediator = MediatorImpl.getInstance();
		database = DatabaseSQLite.getInstance(this, mediator);
		
		// The mediator is a shared instance, so this registration is paired with unregistering in
		// onDestroy.
		mediator.registerOnDataChangeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mediator.unregisterOnDataChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		edit((Deal) getListAdapter().getItem(position));
	}
	
	/**
	 * Opens activity for editing a deal
	 * @param deal Deal to be edited
	 */
	private void edit(Deal deal) {
		Intent intent = new Intent(this, DealEditActivity.class);
		intent.putExtra(DealEditActivity.INTENT_RUBBER_ID, deal.getRubber().getId());
		intent.putExtra(DealEditActivity.INTENT_DEAL_ID , deal.getId());
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		getMenuInflater().inflate(R.menu.context_deals_list, menu);
		int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		Deal deal = (Deal) getListView().getItemAtPosition(selectedPosition);
		// The last deal cannot move down and the first cannot move up, so with a single deal both
		// items are disabled.
		menu.findItem(R.id.move_down).setEnabled(rubber.getDeals().indexOf(deal) != rubber.getDeals().size()-1);
		menu.findItem(R.id.move_up).setEnabled(rubber.getDeals().indexOf(deal) != 0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int selectedPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		Deal deal = (Deal) getListView().getItemAtPosition(selectedPosition);
		switch (item.getItemId()) {
		case R.id.deal_edit:
			edit(deal);
			handled = true;
			break;
		case R.id.deal_delete:
			// showDialog takes only an int id, so the deal id waits in this field until
			// onCreateDialog copies it into the dialog's arguments.
			deleteDealId = deal.getId();
			showDialog(DialogType.DELETE_DEAL.ordinal());
			handled = true;
			break;
		case R.id.move_up:
			// An offset of -1 moves the deal one place up the list; move down uses +1.
			moveDeal(deal, -1);
			handled = true;
			break;
		case R.id.move_down:
			moveDeal(deal, 1);
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Moves given deal by given offset and shows toast if the finished status
	 * changed.
	 */
	private void moveDeal(Deal deal, int offset) {
		// The score is read before and after the database call. The toast relies on that call
		// updating this same rubber's deals in place.
		boolean oldFinished = rubber.getScore().isFinished();
		database.moveDeal(deal, offset);
		boolean newFinished = rubber.getScore().isFinished();
		// A toast is shown only when the finished state flips; a move that keeps the state shows
		// nothing.
		if ((oldFinished == true) && (newFinished == false)) {
			Toast.makeText(this, R.string.rubber_move_unfinished, Toast.LENGTH_LONG).show();
		} else if ((oldFinished == false) && (newFinished == true)) {
			Toast.makeText(this, R.string.rubber_move_finished, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DialogType type;
		try {
			// Dialog ids are DialogType ordinals. A negative id throws
			// ArrayIndexOutOfBoundsException, a subclass of the caught exception, so any id
			// outside the enum yields no dialog.
			type = DialogType.values()[id];
		} catch (IndexOutOfBoundsException e) {
			//for support of our own dialogs only
			return dialog;
		}
		switch (type) {
		case DELETE_DEAL:
			String title = getString(R.string.confirm_delete_deal_title);
			String message = getString(R.string.confirm_delete_deal_message);
			Bundle args = new Bundle();
			args.putLong(BundleKey.DELETE_ID.name(), deleteDealId);
			dialog = new ConfirmationDialog(this, id, title, message, args, this);
			break;
		}
		return dialog;
	}

	@Override
	public void onDataChanged() {
		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onConfirm(ConfirmationDialog dialog, int button, Bundle values) {
		DialogType type;
		try {
			type = DialogType.values()[dialog.getId()];
		} catch (IndexOutOfBoundsException e) {
			//for support of our own dialogs only
			return;
		}
		switch (type) {
		case DELETE_DEAL:
			// Only the positive button deletes. The id is read back from the arguments stored in
			// onCreateDialog.
			if (button == Dialog.BUTTON_POSITIVE) {
				long deleteId = values.getLong(BundleKey.DELETE_ID.name());
				Deal deal = rubber.getDeal(deleteId);
				boolean oldFinished = rubber.getScore().isFinished();
				database.deleteDeal(deal);
				boolean newFinished = rubber.getScore().isFinished();
				// Deleting reports only the finished to unfinished change.
				if ((oldFinished == true) && (newFinished == false)) {
					Toast.makeText(this, R.string.rubber_delete_unfinished, Toast.LENGTH_LONG).show();
				}
			}
			// The dialog is removed whatever button was pressed. Without this, showDialog would
			// reuse the cached dialog and its old arguments, and a later delete would target the
			// previous deal.
			removeDialog(dialog.getId());
			break;
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		if ((Build.VERSION.SDK_INT < 11) && (getParent() != null) && (inSaveInstanceState == false)) {
			//Special code for tab view on Android <3.0.
			//The instrumentation call comes back into this method, so the flag
			//keeps it from recursing.
			
			//so set this flag to know that we already are in this
			inSaveInstanceState = true;
			
			try {
				//create an instrumentation
				Instrumentation instr = new Instrumentation();
				
				//and use it to save instance state
				instr.callActivityOnSaveInstanceState(this, outState);
			} catch (Exception ex) {
				//just in case something goes wrong, use default way
				super.onSaveInstanceState(outState);
			} finally {
				//after the instance state is saved remember to reset this flag
				inSaveInstanceState = false;
			}
		} else {
			super.onSaveInstanceState(outState);
		}
	}

}
