/*
 * Draws the same glyph row as HandwriteView from the highlighted drawable set, chosen by
 * overriding getDrawablesMap.
 */
package com.syreto.bridgescore.view.scoreview;

import android.content.Context;

import com.syreto.bridgescore.R;

import java.util.HashMap;
import java.util.Map;

class HighlightedHandwriteView extends HandwriteView {
	/**
	 * Has the same keys as the parent map, so both views accept exactly the same characters.
	 */
	private static final Map<Character, Integer> drawables;
	static {
		drawables = new HashMap<Character, Integer>();
		drawables.put('N', R.drawable.handwrite_highlighted_n_cap);
		drawables.put('S', R.drawable.handwrite_highlighted_s_cap);
		drawables.put('E', R.drawable.handwrite_highlighted_e_cap);
		drawables.put('W', R.drawable.handwrite_highlighted_w_cap);
		drawables.put('0', R.drawable.handwrite_highlighted_0);
		drawables.put('1', R.drawable.handwrite_highlighted_1);
		drawables.put('2', R.drawable.handwrite_highlighted_2);
		drawables.put('3', R.drawable.handwrite_highlighted_3);
		drawables.put('4', R.drawable.handwrite_highlighted_4);
		drawables.put('5', R.drawable.handwrite_highlighted_5);
		drawables.put('6', R.drawable.handwrite_highlighted_6);
		drawables.put('7', R.drawable.handwrite_highlighted_7);
		drawables.put('8', R.drawable.handwrite_highlighted_8);
		drawables.put('9', R.drawable.handwrite_highlighted_9);
	}
	
	/**
	 * The parent's text constructor calls setText, which reaches this override before this class's
	 * constructor body runs. That works because the map is static and filled when the class loads.
	 */
	@Override
	protected Map<Character, Integer> getDrawablesMap() {
		return drawables;
	}

	public HighlightedHandwriteView(Context context) {
		super(context);
	}
	
	public HighlightedHandwriteView(Context context, String text) {
		super(context, text);
	}
}
