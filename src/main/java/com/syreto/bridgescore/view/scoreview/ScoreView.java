/*
 * Draws a bridge score sheet for a Score: NS on the left and EW on the right. Each column has a
 * heading, an over section, three under sections and a total, split by horizontal lines and a
 * central divider. onMeasure fills sectionHeight and realHeight, which onDraw reuses, so layout
 * must come before drawing. Each draw records entry rectangles in pixelMapper, and touches are
 * mapped back through it to highlight the entry under the finger and report taps. Worms are drawn
 * under the sheet and get touch events first.
 */
package com.syreto.bridgescore.view.scoreview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.model.Score;
import com.syreto.bridgescore.model.ScoreEntry;
import com.syreto.bridgescore.model.ScoreEntryOver;
import com.syreto.bridgescore.model.ScoreEntryTotal;
import com.syreto.bridgescore.model.ScoreEntryUnder;
import com.syreto.bridgescore.model.Team;
import com.syreto.bridgescore.model.TeamScore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ScoreView extends View {
	
	/**
	 * Width of one team column: half the measured width less both horizontal margins, set in
	 * onMeasure.
	 */
	private float columnWidth;
	private ImageView cross;
	private int crossWidth;
	protected float lineThickness;
	protected float lineTotalThickness;
	protected float entryHeight;
	protected float entryMargin;
	protected float marginHorizontal;
	protected float marginVertical;

	private Score score = null;
	private final Paint linePaint = new Paint();
	private final Paint lineTotalPaint = new Paint();
	/**
	 * Rows per section: index 0 is the over section, 1 to 3 are the under sections of the three
	 * games; filled by calculateHeight.
	 */
	private final int[] sectionHeight = new int[4];
	/**
	 * Prepared handwriting views keyed by highlight flag, then by text, so each text is built and
	 * laid out once per state and reused by later draws.
	 */
	private final Map<Boolean, Map<String, HandwriteView>> viewsCache
			= new TreeMap<Boolean, Map<String, HandwriteView>>();
	private final PixelMapper pixelMapper = new PixelMapper();
	/**
	 * Canvas translation at the start of onDraw; addToMapper subtracts it so rectangles are in
	 * this view's own coordinates, matching touch positions.
	 */
	private final float[] offset = new float[2];
	private float realHeight;
	private ScoreEntry highlightEntry = null;
	private EntryTouchListener listener = null;
	private WormsDrawer wormsDrawer = null;
	private GestureDetector gestureDetector;
	
	private enum BundleKey {
		SUPER,
		WORMS,
		HIGHLIGHT
	}
	
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (listener != null) {
				ScoreEntry entry = pixelMapper.getEntry(event.getX(), event.getY());
				if (entry != null) {
					listener.onTouch(ScoreView.this, entry);
				}
			}
			return true;
		}

		// onDown must return true or the detector drops the gesture and never reports
		// onSingleTapUp.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	};
	
	public ScoreView(Context context) {
		super(context);
		initialize();
	}
	
	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public ScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize() {
		viewsCache.put(true, new HashMap<String, HandwriteView>());
		viewsCache.put(false, new HashMap<String, HandwriteView>());
		Resources resources = getContext().getResources();
		lineThickness = resources.getDimension(R.dimen.score_view_line_thickness);
		lineTotalThickness = resources.getDimension(R.dimen.score_view_line_total_thickness);
		entryHeight = resources.getDimension(R.dimen.score_view_entry_height);
		entryMargin = resources.getDimension(R.dimen.score_view_entry_margin);
		marginHorizontal = resources.getDimension(R.dimen.score_view_margin_horizontal);
		marginVertical = resources.getDimension(R.dimen.score_view_margin_vertical);
		linePaint.setColor(resources.getColor(R.color.score_view_line));
		linePaint.setStrokeWidth(lineThickness);
		linePaint.setStrokeCap(Paint.Cap.BUTT);
		lineTotalPaint.set(linePaint);
		lineTotalPaint.setStrokeWidth(lineTotalThickness);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		Drawable crossDrawable = getResources().getDrawable(R.drawable.cross);
		cross = new ImageView(getContext());
		cross.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
		cross.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cross.setImageDrawable(crossDrawable);
        // The cross is measured and laid out once, at most marginHorizontal wide and exactly one
        // entry tall, so it fits in the side margin and can be drawn straight onto the canvas
        // later.
        int wms = MeasureSpec.makeMeasureSpec((int)marginHorizontal, MeasureSpec.AT_MOST);
        int hms = MeasureSpec.makeMeasureSpec((int)entryHeight, MeasureSpec.EXACTLY);
        cross.measure(wms, hms);
        cross.layout(0, 0, (int)marginHorizontal, (int)entryHeight);
        Rect bounds = cross.getDrawable().getBounds();
        crossWidth = bounds.right - bounds.left;
	}

	public void setScore(Score score) {
		this.score = score;
		// Row counts depend on the score, so a new score needs a fresh measure, not just a redraw.
		requestLayout();
	}
	
	private void highlightEntry(ScoreEntry entry) {
		highlightEntry = entry;
		invalidate();
	}
	
	public void setEntryTouchListener(EntryTouchListener listener) {
		this.listener = listener;
	}
	
	private int calculateHeight() {
		int height = 0;
		if (score == null) {
			return height;
		}
		
		realHeight = marginVertical * 2;
		realHeight += (entryMargin * 2) + entryHeight;

		// Over part
		int leftOverSize = score.getTeamScore(Team.NS).getOver().size();
		int rightOverSize = score.getTeamScore(Team.EW).getOver().size();
		// The over section always keeps at least one row, even with no entries.
		sectionHeight[0] = Math.max(leftOverSize, rightOverSize);
		if (sectionHeight[0] == 0) {
			++sectionHeight[0];
		}
		realHeight += (entryHeight + entryMargin) * sectionHeight[0];
		realHeight += entryMargin;
		
		// Under part
		for (int i = 0; i < 3; ++i) {
			int leftSize = score.getTeamScore(Team.NS).getUnder(i).size();
			int rightSize = score.getTeamScore(Team.EW).getUnder(i).size();
			sectionHeight[i+1] = Math.max(leftSize, rightSize);
			// A game is in play when it is unfinished and the previous game, if any, is finished;
			// while the match runs, that game gets one extra empty row. For a new score, game 1
			// gets 1 row and games 2 and 3 get 0.
			boolean gameInPlay = (!score.isGameFinished(i)) &&
					((i == 0) || score.isGameFinished(i - 1));
			if ((!score.isFinished()) && gameInPlay) {
				// There is a free box next to the last row
				++sectionHeight[i+1];
			}
			realHeight += (entryHeight + entryMargin) * sectionHeight[i+1];
			// Empty sections add no trailing margin, matching drawing, which stops at the first
			// empty under section.
			if (sectionHeight[i+1] > 0) {
				realHeight += entryMargin;
			}
		}
		
		// Total part
		realHeight += entryHeight + (entryMargin * 2);
		height = (int)realHeight;
		// Inside a ScrollView the view is stretched to at least the scroller's current height.
		if (getParent() instanceof ScrollView) {
			height = Math.max(height, ((View)getParent()).getHeight());
		}
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			// TODO try to avoid special values
			width = 320;
		}
		// With width 320 and marginHorizontal 16, each column is (320 - 32) / 2 = 144.
		columnWidth = (width - (2 * marginHorizontal)) / 2;
		setMeasuredDimension(width, calculateHeight());
	}
	
	private HandwriteView getPreparedEntry(String text, boolean highlight) {
		HandwriteView result = viewsCache.get(highlight).get(text);
		if (result == null) {
			if (highlight) {
				result = new HighlightedHandwriteView(getContext(), text);
			} else {
				result = new HandwriteView(getContext(), text);
			}
			// HandwriteView.onMeasure ignores the width spec, so the width limit does not change
			// the result; only the height sets the glyph scale.
			int wms = MeasureSpec.makeMeasureSpec((int)columnWidth, MeasureSpec.AT_MOST);
			int hms = MeasureSpec.makeMeasureSpec((int)entryHeight, MeasureSpec.EXACTLY);
			result.measure(wms, hms);
			result.layout(0, 0, (int)((getWidth() / 2f) - marginHorizontal), (int)entryHeight);
			viewsCache.get(highlight).put(text, result);
		}
		return result;
	}
	
	private void drawEntry(Canvas canvas, String text, boolean highlight) {
		HandwriteView textView = getPreparedEntry(text, highlight);
		canvas.save();
		// Centres the text horizontally in the column; the row's top stays at the current canvas
		// origin.
		canvas.translate((columnWidth - textView.getMeasuredWidth()) / 2, 0);
		textView.draw(canvas);
		canvas.restore();
	}
	
	private void drawHorizontalLines(Canvas canvas) {
		// The first line sits under the heading, and each pass moves past one section and its
		// margin. The loop stops at the first empty under section, so the thick total line lands
		// on the boundary after the last non-empty section.
		float yPos =  entryHeight + (entryMargin * 2);
		for (int i = 0; i < 4; ++i) {
			canvas.drawLine(marginHorizontal, yPos, getWidth() - marginHorizontal, yPos, linePaint);

			if (sectionHeight[i] == 0) {
				break;
			}
			yPos += (entryHeight + entryMargin) * sectionHeight[i];
			yPos += entryMargin;
		}
		canvas.drawLine(marginHorizontal, yPos, getWidth() - marginHorizontal, yPos, lineTotalPaint);
	}
	
	private void addToMapper(Canvas canvas, ScoreEntry entry) {
		// The current canvas translation gives where the row starts. The rectangle spans the
		// column and grows by half an entry margin above and below, so the touch areas of
		// neighbouring rows meet.
		float pos[] = {0, 0};
		canvas.getMatrix().mapPoints(pos);
		float left = pos[0] - offset[0];
		float top = pos[1] - offset[1] - (entryMargin / 2);
		float right = pos[0] - offset[0] + columnWidth;
		float bottom = pos[1] - offset[1] + entryHeight + (entryMargin / 2);
		pixelMapper.addEntry(left, top, right, bottom, entry);
	}
	
	private void drawOneColumn(Canvas canvas, Team team, boolean isLeft) {
		TeamScore teamScore = score.getTeamScore(team);
		canvas.save();
		canvas.translate(0, entryMargin);
		drawEntry(canvas, team == Team.NS ? "NS" : "EW", false);
		canvas.translate(0, entryHeight + entryMargin);

		// Start of over part
		canvas.translate(0, entryMargin);
		// Over entries are drawn bottom up, starting at the section's last row and stepping up one
		// row per entry. After n entries, moving down n + 1 rows lands exactly below the section
		// for any n.
		canvas.translate(0, (sectionHeight[0] - 1) * (entryHeight + entryMargin));
		for (ScoreEntryOver over : teamScore.getOver()) {
			addToMapper(canvas, over);
			drawEntry(canvas, Integer.toString(over.getValue()), highlightEntry == over);
			canvas.translate(0, -(entryHeight + entryMargin));
		}
		canvas.translate(0, (teamScore.getOver().size() + 1) * (entryHeight + entryMargin));
		// end of over part
		
		// Start of under part
		for (int j = 0; j < 3 && sectionHeight[j+1] != 0; ++j) {
			canvas.translate(0, entryMargin);
			// save and restore isolate this game's rows; the translation after them then advances
			// by the full section height, including any free row.
			canvas.save();
			for (ScoreEntryUnder under : teamScore.getUnder(j)) {
				addToMapper(canvas, under);
				drawEntry(canvas, Integer.toString(under.getValue()), highlightEntry == under);
				canvas.translate(0, entryHeight + entryMargin);
			}
			if (score.isGameWon(j, team)) {
				float moveHor;
				// The cross view is marginHorizontal wide with its drawable centred. The left
				// offset puts the drawable's right edge on the column's left edge, and the right
				// offset puts its left edge on the column's right edge.
				if (isLeft) {
					moveHor =  -(cross.getWidth() + crossWidth) / 2;
				} else {
					moveHor = columnWidth - (cross.getWidth() - crossWidth) / 2;
				}
				canvas.translate(moveHor, -(entryHeight + entryMargin));
				cross.draw(canvas);
			}
			canvas.restore();
			canvas.translate(0, sectionHeight[j+1] * (entryHeight + entryMargin));
		}
		// end of under part
		
		// Start of total part
		canvas.translate(0, entryMargin);
		ScoreEntryTotal total = teamScore.getTotal();
		addToMapper(canvas, total);
		drawEntry(canvas, Integer.toString(total.getValue()), highlightEntry == total);
		// end of total part
		canvas.restore();
	}
	
	protected void drawWorm(Canvas canvas) {
		// A drawer restored from saved state is kept and rebound; a new one is created only when
		// none exists.
		if (wormsDrawer == null) {
			wormsDrawer = new WormsDrawer(this);
		} else {
			// Bind an existing drawer to this view.
			wormsDrawer.setScoreView(this);
		}
		for (WormsDrawer.Worm worm : wormsDrawer) {
			canvas.save();
			canvas.translate(worm.getX(), worm.getY());
			canvas.translate(-worm.getView().getWidth() / 2, -worm.getView().getHeight() / 2);
			worm.getView().draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (score == null) {
			return;
		}
		// Capturing the canvas origin and clearing the mapper on each draw keeps touch rectangles
		// in step with what is on screen.
		offset[0] = offset[1] = 0;
		canvas.getMatrix().mapPoints(offset);
		pixelMapper.clear();
		drawWorm(canvas);
		canvas.save();
		canvas.translate(0, marginVertical);
		canvas.save();
		canvas.translate(marginHorizontal, 0);
		drawOneColumn(canvas, Team.NS, true);
		// Starting from marginHorizontal, this shift puts the EW column at half the width.
		canvas.translate((getWidth() / 2) - marginHorizontal, 0);
		drawOneColumn(canvas, Team.EW, false);
		canvas.restore();
		drawHorizontalLines(canvas);
		canvas.restore();
		canvas.drawLine(getWidth() / 2, marginVertical, getWidth() / 2, realHeight - marginVertical, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The highlight follows the finger while it is down and is cleared on release or cancel.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			highlightEntry(null);
		} else {
			ScoreEntry entry = pixelMapper.getEntry(event.getX(), event.getY());
			highlightEntry(entry);
		}
		// Only events the worms do not consume reach the gesture detector, which reports taps.
		if (wormsDrawer != null) {
			if (wormsDrawer.onTouchEvent(event)) {
				return true;
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleKey.SUPER.name(), super.onSaveInstanceState());
		bundle.putParcelable(BundleKey.WORMS.name(), wormsDrawer);
		// The entry is stored by hash code; 0 marks no highlight, and getHighlight skips restoring
		// when it reads 0.
		bundle.putLong(BundleKey.HIGHLIGHT.name(), highlightEntry == null ? 0 : highlightEntry.hashCode());
		return bundle;
	}

	private void getHighlight(long highlightHash, Iterable<? extends ScoreEntry> entries) {
		for (ScoreEntry entry : entries) {
			if (entry.hashCode() == highlightHash) {
				highlightEntry = entry;
			}
		}
	}
	
	private void getHighlight(long highlightHash) {
		if (highlightHash == 0) {
			return;
		}
		// Searches the over entries, the three under sections and the total of every team, so
		// score must be set before state is restored.
		for (Team team : Team.values()) {
			TeamScore teamScore = score.getTeamScore(team);
			getHighlight(highlightHash, teamScore.getOver());
			for (int i = 0; i < 3; ++i) {
				getHighlight(highlightHash, teamScore.getUnder(i));
			}
			getHighlight(highlightHash, Arrays.asList(teamScore.getTotal()));
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle)state;
		super.onRestoreInstanceState(bundle.getParcelable(BundleKey.SUPER.name()));
		// May be null when no drawer was saved; drawWorm then creates one.
		wormsDrawer = (WormsDrawer) bundle.getParcelable(BundleKey.WORMS.name());
		getHighlight(bundle.getLong(BundleKey.HIGHLIGHT.name()));
	}
}
