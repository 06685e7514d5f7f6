package com.syreto.bridgescore.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.database.Database;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;

import java.util.Date;

/**
 * Activity used for adding or editing a rubber.
 * Activity doesn't work with model since it doesn't have to.
 * Model access though database directly.
 */
public final class RubberEditActivity extends Activity implements View.OnClickListener, TextWatcher {
	/**
	 * Enumeration of keys for storing values in the intents
	 */
	private enum IntentKey {
		/**
		 * The id of the rubber to be edited
		 */
		RUBBER_ID;
	}
	
	/**
	 * The key used when passing the id of the rubber to be edited as an intent
	 * value
	 */
	public static final String INTENT_RUBBER_ID = IntentKey.RUBBER_ID.name();

	/**
	 * The id used when creating new rubber
	 */
	private static final long NO_RUBBER = -1;

	/**
	 * The name of the setting holding last created rubber
	 */
	private static final String LAST_RUBBER_NAME = "last_rubber_name";

	/**
	 * Database
	 */
	private Database database;

	/**
	 * Id of the rubber being created or edited
	 */
	private long rubberId;

	/**
	 * The rubber name editor
	 */
	private EditText rubberEdit;

	/**
	 * OK button
	 */
	private Button buttonOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rubber_edit_activity);

		Mediator mediator = MediatorImpl.getInstance();
		database = DatabaseSQLite.getInstance(this, mediator);

		buttonOK = (Button) findViewById(R.id.rubber_edit_ok);
		
		rubberId = getIntent().getLongExtra(INTENT_RUBBER_ID, NO_RUBBER);
		String name = "";
		if (rubberId == NO_RUBBER) {
			//the rubber is being created, initialize to last used name
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// When no name has been saved yet, the default name resource is used.
			name = settings.getString(LAST_RUBBER_NAME, getString(R.string.rubber_name_default));
		} else {
			//the rubber is being edited, initialize to its old name
			name = database.getRubber(rubberId).getName();
		}
		rubberEdit = (EditText) findViewById(R.id.rubber_edit_name);
		// The listener is added before the name is appended, so onTextChanged runs for the initial
		// text. A blank saved name leaves OK disabled from the start.
		rubberEdit.addTextChangedListener(this);
		rubberEdit.append(name);
		//select all only when starting new rubber
		if (rubberId == NO_RUBBER) {
			setTitle(R.string.add_rubber);
			// The text is selected after it is appended, so typing replaces the suggested name.
			rubberEdit.selectAll();
		} else {
			setTitle(R.string.edit_rubber);
		}

		buttonOK.setOnClickListener(this);
		findViewById(R.id.rubber_edit_cancel).setOnClickListener(this);
		// savedInstanceState is null only on first creation, so the keyboard is not forced open
		// again after a restart such as rotation.
		if (savedInstanceState == null) {
			//only for first run
			//show keyboard so that user types a new rubber name
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Names of only whitespace disable OK. This matches the trim applied when saving.
		buttonOK.setEnabled(!s.toString().trim().equals(""));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rubber_edit_ok:
			//save rubber
			String name = rubberEdit.getText().toString().trim();
			if (rubberId == NO_RUBBER) {
				database.createRubber(name, new Date(System.currentTimeMillis()));
			} else {
				database.updateRubber(database.getRubber(rubberId), name, null);
			}
			//and remember it as last created rubber
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// This also runs for edits, so an edited name becomes the default for the next new
			// rubber.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LAST_RUBBER_NAME, name);
			editor.commit();
		// The OK case has no break. After saving it falls through here, so both buttons finish the
		// activity.
		case R.id.rubber_edit_cancel:
			finish();
			break;
		}
	}

}
