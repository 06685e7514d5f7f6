package com.syreto.bridgescore.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.database.Database;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.mediator.OnDataChangeListener;
import com.syreto.bridgescore.model.Rubber;

/**
 * Activity used as the main activity while viewing/editing the rubber
 * containing two tabs - one for viewing the score and the second for listing
 * all the deals.
 */
public final class RubberActivity extends TabActivity implements OnDataChangeListener {
	/**
	 * Enumeration of keys for storing values in the intents
	 */
	private enum IntentKey {
		/**
		 * The id of the rubber to be shown
		 */
		RUBBER_ID;
	}

	/**
	 * Enumeration of tabs in this activity
	 */
	private enum TabKey {
		/**
		 * Score tab
		 */
		SCORE,
		/**
		 * Deals list tab
		 */
		DEALS;
	}

	/**
	 * The key used when passing the id of the rubber to be edited as an intent
	 * value
	 */
	public static final String INTENT_RUBBER_ID = IntentKey.RUBBER_ID.name();

	/**
	 * Rubber, static and kept around for simplicity, so that sub-activities don't
	 * need to get it from the database
	 */
	private static Rubber rubber = null;

	/**
	 * Database
	 */
	private Database database;
	
	/**
	 * Mediator
	 */
	private Mediator mediator;

	/**
	 * Opener of the help for this activity
	 */
	private HelpActivity.HelpOpener helpOpener;

	/**
	 * @return Rubber for which the activity was called
	 */
	public static Rubber getRubber() {
		// The field is static, so it keeps the most recently fetched rubber across instances. The
		// tab activities read it when they are created.
		return rubber;
	}

	/**
	 * Fetches rubber to which the activity relates, finishes the activity
	 * if the rubber was not found.
	 * @return True if rubber was successfully found, false otherwise
	 */
	private boolean fetchRubber() {
		// -1 is used when the extra is absent. A null result finishes the activity, and no tabs or
		// help opener are created.
		rubber = database.getRubber(getIntent().getLongExtra(INTENT_RUBBER_ID, -1L));
		if (rubber == null) {
			finish();
			return false;
		} else {
			// This call dereferences the rubber, so it must come after the rubber is assigned
			// above.
			onDataChanged();
			helpOpener = new HelpActivity.HelpOpener(this,getString(R.string.help_rubber));
			return true;
		}
	}

	/**
	 * Initializes the tabs. Can be called only if rubber was sucessfully fetched.
	 * @see #rubber
	 */
	private void initializeTabs() {
		Resources resources = getResources();

		// Tab tags are the enum names. The score tab is added first, so it is the one shown
		// initially.
		TabHost.TabSpec scoreSpec = getTabHost().newTabSpec(TabKey.SCORE.name());
		scoreSpec.setIndicator(getString(R.string.deal_score), resources.getDrawable(R.drawable.ic_tab_score));
		scoreSpec.setContent(new Intent(this, ScoreActivity.class));
		getTabHost().addTab(scoreSpec);

		TabHost.TabSpec dealListSpec = getTabHost().newTabSpec(TabKey.DEALS.name());
		dealListSpec.setIndicator(getString(R.string.deal_deals), resources.getDrawable(R.drawable.ic_tab_deals));
		dealListSpec.setContent(new Intent(this, DealsListActivity.class));
		getTabHost().addTab(dealListSpec);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mediator = MediatorImpl.getInstance();
		
		// Registration happens before the fetch and is undone in onDestroy, which also runs when
		// the fetch finished the activity.
		mediator.registerOnDataChangeListener(this);
		
		database = DatabaseSQLite.getInstance(this, mediator);
		// Tabs are created only after the rubber is set, because both tab activities read it
		// through getRubber.
		if (fetchRubber() == true) {
			initializeTabs();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mediator.unregisterOnDataChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Items are appended in inflation order unless the menu resources set an order of their
		// own.
		inflater.inflate(R.menu.option_add_deal, menu);
		inflater.inflate(R.menu.option_edit_rubber, menu);
		inflater.inflate(R.menu.option_help, menu);
		inflater.inflate(R.menu.option_score_table, menu);
		inflater.inflate(R.menu.option_donate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.add_deal:
			Intent intent = new Intent(this, DealEditActivity.class);
			intent.putExtra(INTENT_RUBBER_ID, rubber.getId());
			startActivity(intent);
			handled = true;
			break;
		case R.id.edit_rubber:
			Intent editIntent = new Intent(this, RubberEditActivity.class);
			editIntent.putExtra(RubberEditActivity.INTENT_RUBBER_ID, rubber.getId());
			startActivity(editIntent);
			handled = true;
			break;
		case R.id.help:
			helpOpener.openHelp();
			handled = true;
			break;
		case R.id.score_table:
			HelpActivity.openScoreTable(this);
			handled = true;
			break;
		case R.id.donate:
			startActivity(new Intent(this, DonateActivity.class));
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onDataChanged() {
		setTitle(rubber.getName());
	}
	
}
