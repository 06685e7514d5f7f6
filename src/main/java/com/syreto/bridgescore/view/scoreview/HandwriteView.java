/*
 * Shows a string as a horizontal row of handwritten glyph images, one ImageView per character.
 * Images are looked up through getDrawablesMap, so a subclass can supply another glyph set.
 * setText validates the text and rebuilds the row. onMeasure scales every glyph to the height the
 * parent offers, keeping its aspect ratio.
 */
package com.syreto.bridgescore.view.scoreview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syreto.bridgescore.R;

import java.util.HashMap;
import java.util.Map;

class HandwriteView extends LinearLayout {

	/**
	 * Only N, S, E, W and the ten digits have glyphs; setText rejects any other character.
	 */
	private static final Map<Character, Integer> drawables;
	static {
		drawables = new HashMap<Character, Integer>();
		drawables.put('N', R.drawable.handwrite_n_cap);
		drawables.put('S', R.drawable.handwrite_s_cap);
		drawables.put('E', R.drawable.handwrite_e_cap);
		drawables.put('W', R.drawable.handwrite_w_cap);
		drawables.put('0', R.drawable.handwrite_0);
		drawables.put('1', R.drawable.handwrite_1);
		drawables.put('2', R.drawable.handwrite_2);
		drawables.put('3', R.drawable.handwrite_3);
		drawables.put('4', R.drawable.handwrite_4);
		drawables.put('5', R.drawable.handwrite_5);
		drawables.put('6', R.drawable.handwrite_6);
		drawables.put('7', R.drawable.handwrite_7);
		drawables.put('8', R.drawable.handwrite_8);
		drawables.put('9', R.drawable.handwrite_9);
	}
	
	protected Map<Character, Integer> getDrawablesMap() {
		return drawables;
	}
	
	public HandwriteView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
	}
	
	/**
	 * Unlike the one-argument constructor, this sets no layout params or orientation and relies on
	 * LinearLayout's default horizontal orientation.
	 */
	public HandwriteView(Context context, String text) {
		super(context);
		setText(text);
	}

	protected void addImage(int drawableId) {
		ImageView image = new ImageView(getContext());
		image.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	    image.setImageResource(drawableId);
	    addView(image);
	}
	
	public void setText(String text) {
		// All characters are checked before removeAllViews, so a rejected string leaves the
		// current images in place; an empty string just clears the row.
		for (char c : text.toCharArray()) {
			if (!getDrawablesMap().keySet().contains(c)) {
				throw new IllegalArgumentException(
						"Text contains unsupported character: " + c + ".");
			}
		}
		removeAllViews();
		for (char character : text.toCharArray()) {
			addImage(getDrawablesMap().get(Character.valueOf(character)));
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		// Each glyph is measured twice: unconstrained for its natural size, then exactly at that
		// size scaled to the given height. A 24x32 glyph with a height spec of 48 gets scale 1.5
		// and becomes 36x48. The row's width is the sum of the widths and its height is the
		// tallest glyph; the width spec is ignored.
		for (int i = 0; i < getChildCount(); ++i) {
			ImageView view = (ImageView) getChildAt(i);
			int wms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(wms, hms);
			double scale = MeasureSpec.getSize(heightMeasureSpec) / (double)view.getMeasuredHeight();
			int scaledWidth = (int)(view.getMeasuredWidth() * scale);
			int scaledHeight = (int)(view.getMeasuredHeight() * scale);
			wms = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
			hms = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
			view.measure(wms, hms);
			width += view.getMeasuredWidth();
			height = Math.max(height, scaledHeight);
		}
		setMeasuredDimension(width, height);
	}
}
