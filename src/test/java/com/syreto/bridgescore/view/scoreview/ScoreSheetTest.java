/*
 * Drives the rubber screen through the App test helpers and checks the score sheet view: what it
 * draws, which details each tapped entry opens, and what drawing survives a save and restore. The
 * helpers take the sheet from tab 0 and draw it into a bitmap. They read each entry's drawn area
 * from the view's private pixel mapper, send spaced-out taps, count pixels of one color and read
 * the details table. playRubber enters seven deals through the deal screen, and the checks compare
 * pixels and areas against the Score held by RubberActivity.
 */
package com.syreto.bridgescore.view.scoreview;

import static com.syreto.bridgescore.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import com.syreto.bridgescore.App;
import com.syreto.bridgescore.R;
import com.syreto.bridgescore.activity.DealsListActivity;
import com.syreto.bridgescore.activity.RubberActivity;
import com.syreto.bridgescore.activity.ScoreEntryActivity;
import com.syreto.bridgescore.model.Score;
import com.syreto.bridgescore.model.ScoreEntry;
import com.syreto.bridgescore.model.Team;
import com.syreto.bridgescore.model.TeamScore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreSheetTest {
	@Before
	public void setUp() throws Exception {
		App.restart();
	}

	static ScoreView sheet(RubberActivity rubber) {
		return App.tab(rubber, 0).findViewById(R.id.score_view);
	}

	static Bitmap draw(ScoreView view) {
		// Uses the laid-out size, so it must run after layout; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Where the sheet drew the entry, as the view maps taps to entries. */
	static RectF area(ScoreView view, ScoreEntry entry) throws Exception {
		// Looked up by name, so renaming the field in ScoreView makes this throw
		// NoSuchFieldException.
		Field field = ScoreView.class.getDeclaredField("pixelMapper");
		field.setAccessible(true);
		return ((PixelMapper) field.get(view)).getArea(entry);
	}

	/** A tap a moment after the one before, so that two taps make no double tap. */
	static void tap(View view, float x, float y) {
		// Moving the looper clock first also makes each tap's times later than those of the tap
		// before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}

	/** Taps the entry on the sheet and returns the details screen it opens. */
	static ScoreEntryActivity open(RubberActivity rubber, ScoreView view, ScoreEntry entry) throws Exception {
		RectF area = area(view, entry);
		tap(view, area.centerX(), area.centerY());
		return App.next(App.tab(rubber, 0), ScoreEntryActivity.class);
	}

	/**
	 * Counts exact ARGB matches in columns left (inclusive) to right (exclusive) over the full
	 * height; blended edge pixels of another shade don't count.
	 */
	static int count(Bitmap bitmap, int left, int right, int color) {
		int found = 0;
		for (int x = left; x < right; x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					found++;
				}
			}
		}
		return found;
	}

	/** Name and value of each row of the details table. */
	static Map<String, String> rows(ScoreEntryActivity details) {
		TableLayout table = details.findViewById(R.id.details_table);
		Map<String, String> rows = new HashMap<>();
		// Rows are keyed by name, so if two rows shared a name only the last value would remain.
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.put(text(table.getChildAt(i), R.id.details_row_name), text(table.getChildAt(i), R.id.details_row_value));
		}
		return rows;
	}

	/** Plays a whole rubber: NS game, EW part score, NS two down doubled, EW game with honours, NS game. */
	static RubberActivity playRubber() {
		// NS wins game one (4S, 120) and EW game two (60 + 120). In game three NS's 20 + 100 wins
		// the rubber two games to one. So the seventh deal comes after the end and goes unused.
		RubberActivity rubber = App.newRubber("Club night");
		App.addDeal(rubber, R.id.deal_edit_declarer_north, R.id.deal_edit_value4, R.id.deal_edit_suit_spade,
				R.id.deal_edit_tricks10);
		App.addDeal(rubber, R.id.deal_edit_declarer_east, R.id.deal_edit_value2, R.id.deal_edit_suit_heart,
				R.id.deal_edit_tricks8);
		App.addDeal(rubber, R.id.deal_edit_declarer_south, R.id.deal_edit_value3, R.id.deal_edit_suit_no_trump,
				R.id.deal_edit_tricks7, R.id.deal_edit_doubled_doubled);
		App.addDeal(rubber, R.id.deal_edit_declarer_west, R.id.deal_edit_value4, R.id.deal_edit_suit_heart,
				R.id.deal_edit_tricks11, R.id.deal_edit_bonus_type_suit_4, R.id.deal_edit_bonus_player_east);
		App.addDeal(rubber, R.id.deal_edit_declarer_north, R.id.deal_edit_value1, R.id.deal_edit_suit_club,
				R.id.deal_edit_tricks7);
		App.addDeal(rubber, R.id.deal_edit_declarer_north, R.id.deal_edit_value3, R.id.deal_edit_suit_no_trump,
				R.id.deal_edit_tricks9);
		App.addDeal(rubber, R.id.deal_edit_declarer_east, R.id.deal_edit_value1, R.id.deal_edit_suit_club,
				R.id.deal_edit_tricks7);
		return rubber;
	}

	@Test
	public void sheetDrawsTheRubberByTheRules() throws Exception {
		RubberActivity rubber = App.newRubber("Club night");
		ScoreView view = sheet(rubber);
		// Exact colors the sheet draws with; count compares whole pixel values, so any change of
		// shade makes these checks miss.
		int cross = 0xFFD32F2F;
		int handwrittenN = 0xFF2D0C7F;
		Bitmap empty = draw(view);
		assertTrue(count(empty, 0, empty.getWidth(), handwrittenN) > 0);
		assertEquals(0, count(empty, 0, empty.getWidth(), cross));
		App.idle();

		// A new rubber means a new activity, so the sheet is fetched again.
		rubber = playRubber();
		view = sheet(rubber);
		Score score = RubberActivity.getRubber().getScore();
		assertTrue(score.isFinished());
		// NS: 120 + 20 + 100 + 500 for the rubber = 740. EW: 60 + 500 undertricks + 120 + 130
		// above = 810.
		assertEquals(740, score.getTeamScore(Team.NS).getTotal().getValue());
		assertEquals(810, score.getTeamScore(Team.EW).getTotal().getValue());
		Bitmap sheet = draw(view);
		// The empty sheet had no pixels of cross; the played rubber draws some in both the left
		// and right halves.
		assertTrue(count(sheet, 0, sheet.getWidth() / 2, cross) > 0);
		assertTrue(count(sheet, sheet.getWidth() / 2, sheet.getWidth(), cross) > 0);
		// The NS total is drawn below the EW over entries, in the left column.
		RectF total = area(view, score.getTeamScore(Team.NS).getTotal());
		assertTrue(total.right <= view.getWidth() / 2f);
		// Under(2) is the third game, where NS scored 20 and 100; the total lies fully below its
		// first entry.
		assertTrue(total.top > area(view, score.getTeamScore(Team.NS).getUnder(2).get(0)).bottom);

		// getChildAt indexes only rows that are laid out, so this assumes all seven deals are on
		// screen. Row 5 (a used deal) gets the normal background and row 6 (after the end) the
		// unused one.
		ListView deals = ((DealsListActivity) App.tab(rubber, 1)).getListView();
		assertEquals(R.drawable.list_item_background,
				shadowOf(deals.getChildAt(5).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.deal_item_unused_background,
				shadowOf(deals.getChildAt(6).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappedEntriesShowTheirDetails() throws Exception {
		RubberActivity rubber = playRubber();
		ScoreView view = sheet(rubber);
		Bitmap plain = draw(view);
		TeamScore ew = RubberActivity.getRubber().getScore().getTeamScore(Team.EW);
		TeamScore ns = RubberActivity.getRubber().getScore().getTeamScore(Team.NS);

		// A press that a parent takes over ends in a cancel, which clears the highlight as a release does.
		RectF pressed = area(view, ns.getTotal());
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pressed.centerX(), pressed.centerY(), 0));
		// sameAs compares every pixel, so the highlight drawn on press makes the drawings differ.
		assertFalse(draw(view).sameAs(plain));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, pressed.centerX(), pressed.centerY(), 0));
		assertTrue(draw(view).sameAs(plain));

		// NS's first entry under the line is deal one: 4S with exactly 10 tricks, 4 × 30 = 120,
		// with no overtricks and a single row.
		ScoreEntryActivity details = open(rubber, view, ns.getUnder(0).get(0));
		assertEquals("4", text(details, R.id.deal_value));
		assertEquals(View.VISIBLE, details.findViewById(R.id.deal_suit).getVisibility());
		assertEquals("N", text(details, R.id.declarer));
		assertEquals("made", text(details, R.id.result));
		assertEquals(Collections.singletonMap("Tricks bid and made", "120"), rows(details));
		// The close button finishes the details screen; each later open starts a new one.
		App.click(details, R.id.close);
		assertTrue(details.isFinishing());

		// EW's first entry above the line is deal three: 3NT doubled, NS vulnerable, two down, 200
		// + 300 = 500.
		details = open(rubber, view, ew.getOver().get(0));
		assertEquals("3NT", text(details, R.id.deal_value));
		assertEquals("X", text(details, R.id.deal_doubled));
		assertEquals("S", text(details, R.id.declarer));
		assertEquals("-2", text(details, R.id.result));
		assertEquals(Collections.singletonMap("Undertricks", "500"), rows(details));

		// Deal four: one overtrick at 30 plus East's four trump honours at 100. This entry has two
		// parts, and the table also lists their Total of 130.
		details = open(rubber, view, ew.getOver().get(1));
		Map<String, String> expected = new HashMap<>();
		expected.put("Overtricks", "30");
		expected.put("4 trump honours", "100");
		expected.put("Total", "130");
		assertEquals(expected, rows(details));
		assertEquals("+1", text(details, R.id.result));

		details = open(rubber, view, ns.getTotal());
		// A total belongs to no deal, so the deal section is gone and the table holds the total
		// alone.
		assertEquals(View.GONE, details.findViewById(R.id.deal_details).getVisibility());
		assertEquals(Collections.singletonMap("Total", "740"), rows(details));
	}

	/**
	 * Six taps that alternate between points 5 pixels inside the right and left edges are followed
	 * by one tap near the bottom middle. That tap must draw at its point. The drawing must then
	 * survive a state save that is parcelled and restored into a new view.
	 */
	@Test
	public void edgeTapsThenATapDrawAWormThatIsKept() throws Exception {
		RubberActivity rubber = App.newRubber("Club night");
		ScoreView view = sheet(rubber);
		draw(view);
		int right = view.getWidth() - 5;
		for (int x : new int[] {right, 5, right, 5, right, 5}) {
			tap(view, x, 20);
		}
		int x = view.getWidth() / 2 - 60;
		int y = view.getHeight() - 30;
		// Pixel value 0 is fully transparent: nothing is drawn there before the last tap.
		assertEquals(0, draw(view).getPixel(x, y));
		tap(view, x, y);
		assertTrue(draw(view).getPixel(x, y) != 0);

		// The saved state goes through a real Parcel round trip, as across process death, so it
		// must write and read itself and not only stay in memory.
		SparseArray<Parcelable> state = new SparseArray<>();
		view.saveHierarchyState(state);
		Bundle saved = new Bundle();
		saved.putSparseParcelableArray("views", state);
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// The saved state classes belong to the app, so the unparcelled bundle needs the app's
		// class loader to rebuild them.
		restored.setClassLoader(ScoreView.class.getClassLoader());

		// A fresh view with the same id stands in for a recreated one; hierarchy state is matched
		// by view id, so without setId nothing would be restored.
		ScoreView again = new ScoreView(view.getContext());
		again.setId(R.id.score_view);
		again.setScore(RubberActivity.getRubber().getScore());
		// Measured and laid out at the old size so the bitmap has the same dimensions and x, y is
		// the same spot on the sheet.
		again.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		again.layout(0, 0, view.getWidth(), view.getHeight());
		again.restoreHierarchyState(restored.getSparseParcelableArray("views"));
		assertTrue(draw(again).getPixel(x, y) != 0);
	}
}
