/*
 * Callback a ScoreView invokes with the score entry that was tapped.
 */
package com.syreto.bridgescore.view.scoreview;

import com.syreto.bridgescore.model.ScoreEntry;

public interface EntryTouchListener {
	
	void onTouch(ScoreView source, ScoreEntry entry);
}
