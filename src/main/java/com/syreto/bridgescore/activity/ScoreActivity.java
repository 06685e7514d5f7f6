package com.syreto.bridgescore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.mediator.OnDataChangeListener;
import com.syreto.bridgescore.model.Rubber;
import com.syreto.bridgescore.model.ScoreEntry;
import com.syreto.bridgescore.view.scoreview.EntryTouchListener;
import com.syreto.bridgescore.view.scoreview.ScoreView;

/**
 * Activity containing score view.
 */
public final class ScoreActivity extends Activity
		implements OnDataChangeListener, EntryTouchListener {

	/** The rubber of which score is shown. */
	private Rubber rubber;
	/** Mediator to handle interactions between views. */
	private Mediator mediator;
	/** The view displaying score. */
	private ScoreView scoreView;

	/** The Entry which was selected by user. */
	private static ScoreEntry selectedEntry = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the rubber held statically by RubberActivity, so this screen must be opened from
		// there.
		rubber = RubberActivity.getRubber();
		setContentView(R.layout.score_activity);
		scoreView = (ScoreView)findViewById(R.id.score_view);
		scoreView.setEntryTouchListener(this);
		scoreView.setScore(rubber.getScore());
		mediator = MediatorImpl.getInstance();
		mediator.registerOnDataChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the mediator's reference to this activity.
		mediator.unregisterOnDataChangeListener(this);
	}

	/**
	 * Updates score view.
	 */
	@Override
	public void onDataChanged() {
		// Re-reads the score from the rubber on each change instead of keeping a copy.
		scoreView.setScore(rubber.getScore());
	}


	@Override
	public void onTouch(ScoreView view, ScoreEntry entry) {
		// Set before starting the details screen, which reads it through getSelectedEntry in its
		// onCreate.
		selectedEntry = entry;
		Intent intent = new Intent(this, ScoreEntryActivity.class);
		startActivity(intent);
	}

	/**
	 * @return The entry which was selected by user.
	 */
	public static ScoreEntry getSelectedEntry() {
		return selectedEntry;
	}

}
