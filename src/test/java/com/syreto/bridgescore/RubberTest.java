/*
 * Robolectric tests for a rubber's screen: its tabs, and adding, editing, moving and deleting
 * deals through the deal form and context menus. They also cover the prompts the form shows for
 * missing or half-given fields and the toasts shown when the rubber ends or stops being finished.
 * Each test starts from App.restart and one new rubber made by App.newRubber. deals() switches to
 * the deals tab on every call, and storedDeals restarts the singletons and reads back from the
 * database, so changes are proven saved and not only shown.
 */
package com.syreto.bridgescore;

import static com.syreto.bridgescore.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syreto.bridgescore.activity.DealEditActivity;
import com.syreto.bridgescore.activity.DealsListActivity;
import com.syreto.bridgescore.activity.RubberActivity;
import com.syreto.bridgescore.activity.RubberEditActivity;
import com.syreto.bridgescore.activity.ScoreActivity;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RubberTest {
	/**
	 * Buttons pressed in order on the deal form: declarer north, level 4, spades, 10 tricks, which
	 * makes the contract exactly, a game.
	 */
	private static final int[] NORTH_4_SPADES_MADE = {R.id.deal_edit_declarer_north, R.id.deal_edit_value4,
			R.id.deal_edit_suit_spade, R.id.deal_edit_tricks10};
	/**
	 * Two spades by north with 8 tricks, made exactly, a part score.
	 */
	private static final int[] NORTH_2_SPADES_MADE = {R.id.deal_edit_declarer_north, R.id.deal_edit_value2,
			R.id.deal_edit_suit_spade, R.id.deal_edit_tricks8};

	@Before
	public void setUp() throws Exception {
		App.restart();
	}

	private static ListView deals(RubberActivity rubber) {
		// Tab 1 is the deals tab, and switching to it returns the list of the DealsListActivity
		// now shown.
		return ((DealsListActivity) App.tab(rubber, 1)).getListView();
	}

	private static String latestDialogMessage() {
		// The deal form shows its prompts as AlertDialogs, so the latest dialog holds the message
		// under test.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** The deals of the rubber as a new process reads them from the database. */
	private static List<Deal> storedDeals() throws Exception {
		// Index 0 is the only rubber, since each test creates just one.
		return App.storedRubbers().get(0).getDeals();
	}

	@Test
	public void opensWithTitleAndBothTabs() {
		RubberActivity rubber = App.newRubber("Club night");
		assertEquals("Club night", rubber.getTitle().toString());
		assertEquals(2, rubber.getTabWidget().getTabCount());
		assertTrue(App.tab(rubber, 0) instanceof ScoreActivity);
		ListView deals = deals(rubber);
		// With no deals yet the list shows its empty view.
		assertEquals(View.VISIBLE, deals.getEmptyView().getVisibility());

		App.menu(rubber, R.id.edit_rubber);
		RubberEditActivity edit = App.next(rubber, RubberEditActivity.class);
		((EditText) edit.findViewById(R.id.rubber_edit_name)).setText("Friday");
		App.click(edit, R.id.rubber_edit_ok);
		// The open rubber's title follows the edited name without reopening the rubber.
		assertEquals("Friday", rubber.getTitle().toString());
	}

	@Test
	public void addsDealsAndListsThem() {
		RubberActivity rubber = App.newRubber("Club night");
		ListView deals = deals(rubber);
		App.addDeal(rubber, NORTH_2_SPADES_MADE);
		// East bids 3NT doubled but takes only 7 of the 9 tricks needed, so the row shows -2 and
		// X.
		App.addDeal(rubber, R.id.deal_edit_declarer_east, R.id.deal_edit_value3, R.id.deal_edit_suit_no_trump,
				R.id.deal_edit_tricks7, R.id.deal_edit_doubled_doubled);
		// South bids 4 hearts and takes 11 of the 10 needed, one overtrick, with a four-honours
		// bonus held by north.
		App.addDeal(rubber, R.id.deal_edit_declarer_south, R.id.deal_edit_value4, R.id.deal_edit_suit_heart,
				R.id.deal_edit_tricks11, R.id.deal_edit_bonus_type_suit_4, R.id.deal_edit_bonus_player_north);

		assertEquals(3, deals.getCount());
		View first = deals.getChildAt(0);
		assertEquals("N", text(first, R.id.deal_declarer));
		assertEquals("2", text(first, R.id.deal_value));
		assertEquals(View.VISIBLE, first.findViewById(R.id.deal_suit).getVisibility());
		assertEquals("made", text(first, R.id.deal_result));
		assertEquals(View.GONE, first.findViewById(R.id.deal_bonus).getVisibility());
		View second = deals.getChildAt(1);
		assertEquals("3NT", text(second, R.id.deal_value));
		// A no-trump contract shows "3NT" in the value text and hides the suit view.
		assertEquals(View.GONE, second.findViewById(R.id.deal_suit).getVisibility());
		assertEquals("X", text(second, R.id.deal_doubled));
		assertEquals("-2", text(second, R.id.deal_result));
		assertEquals(rubber.getResources().getColor(R.color.deal_item_result_undertricks),
				((TextView) second.findViewById(R.id.deal_result)).getCurrentTextColor());
		View third = deals.getChildAt(2);
		assertEquals("+1", text(third, R.id.deal_result));
		assertEquals("(N: 4 honours)", text(third, R.id.deal_bonus));
	}

	@Test
	public void saveAsksForWhatIsMissing() {
		RubberActivity rubber = App.newRubber("Club night");
		App.menu(rubber, R.id.add_deal);
		DealEditActivity form = App.next(rubber, DealEditActivity.class);
		// Each step fills the field whose absence the matching message reports, so save asks for
		// declarer, value, suit and tricks in that order.
		int[] steps = {R.id.deal_edit_declarer_west, R.id.deal_edit_value1, R.id.deal_edit_suit_club, R.id.deal_edit_tricks7};
		int[] messages = {R.string.deal_edit_provide_declarer_message, R.string.deal_edit_provide_value_message,
				R.string.deal_edit_provide_suit_message, R.string.deal_edit_provide_tricks_message};
		// Each round saves with one field still missing, checks its message, dismisses it with the
		// form still open, then fills that field.
		for (int i = 0; i < steps.length; i++) {
			App.click(form, R.id.deal_edit_save);
			assertEquals(form.getString(messages[i]), latestDialogMessage());
			App.answer(Dialog.BUTTON_POSITIVE);
			assertFalse(form.isFinishing());
			App.click(form, steps[i]);
		}
		App.click(form, R.id.deal_edit_save);
		// With all four fields set, save succeeds and the form finishes.
		assertTrue(form.isFinishing());
		assertEquals(1, deals(rubber).getCount());
	}

	@Test
	public void bonusFollowsTheSuitAndAsksWhenHalfGiven() {
		RubberActivity rubber = App.newRubber("Club night");
		App.menu(rubber, R.id.add_deal);
		DealEditActivity form = App.next(rubber, DealEditActivity.class);
		// The bonus section stays hidden until a suit is chosen.
		assertEquals(View.GONE, form.findViewById(R.id.deal_edit_bonuses_all).getVisibility());
		App.click(form, R.id.deal_edit_suit_no_trump);
		assertEquals(View.VISIBLE, form.findViewById(R.id.deal_edit_bonuses_all).getVisibility());
		// No trump shows its own bonus option and hides the suit ones; choosing hearts swaps them.
		assertEquals(View.VISIBLE, form.findViewById(R.id.deal_edit_bonus_type_no_trump_4).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.deal_edit_bonus_type_suit_4).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.deal_edit_bonus_type_suit_5).getVisibility());
		App.click(form, R.id.deal_edit_suit_heart);
		assertEquals(View.GONE, form.findViewById(R.id.deal_edit_bonus_type_no_trump_4).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.deal_edit_bonus_type_suit_5).getVisibility());

		for (int id : new int[] {R.id.deal_edit_declarer_south, R.id.deal_edit_value4, R.id.deal_edit_tricks10,
				R.id.deal_edit_bonus_type_suit_5}) {
			App.click(form, id);
		}
		App.click(form, R.id.deal_edit_save);
		// A bonus type without a player asks for confirmation, and the negative answer keeps the
		// form open.
		assertEquals(form.getString(R.string.confirm_deal_edit_bonus_no_player_message), latestDialogMessage());
		App.answer(Dialog.BUTTON_NEGATIVE);
		assertFalse(form.isFinishing());
		((RadioGroup) form.findViewById(R.id.deal_edit_bonus_type)).clearCheck();
		App.click(form, R.id.deal_edit_bonus_player_east);
		App.click(form, R.id.deal_edit_save);
		assertEquals(form.getString(R.string.confirm_deal_edit_bonus_no_type_message), latestDialogMessage());
		// Confirming saves the deal without its bonus, so the listed row hides the bonus view.
		App.answer(Dialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(View.GONE, deals(rubber).getChildAt(0).findViewById(R.id.deal_bonus).getVisibility());
	}

	@Test
	public void toastsTellWhenTheRubberEnds() {
		RubberActivity rubber = App.newRubber("Club night");
		// Two games by north end the rubber; a deal added after that gets the rubber_was_finished
		// toast.
		App.addDeal(rubber, NORTH_4_SPADES_MADE);
		App.addDeal(rubber, NORTH_4_SPADES_MADE);
		assertEquals(rubber.getString(R.string.rubber_finished), ShadowToast.getTextOfLatestToast());
		App.addDeal(rubber, R.id.deal_edit_declarer_east, R.id.deal_edit_value1, R.id.deal_edit_suit_club,
				R.id.deal_edit_tricks7);
		assertEquals(rubber.getString(R.string.rubber_was_finished), ShadowToast.getTextOfLatestToast());

		ListView deals = deals(rubber);
		// Deleting the first game leaves the rubber open again, which its own toast reports, and
		// two deals remain.
		App.contextMenu(deals, 0, R.id.deal_delete);
		App.answer(Dialog.BUTTON_POSITIVE);
		assertEquals(rubber.getString(R.string.rubber_delete_unfinished), ShadowToast.getTextOfLatestToast());
		assertEquals(2, deals.getCount());
	}

	@Test
	public void editsADealAndAsksBeforeDroppingChanges() {
		RubberActivity rubber = App.newRubber("Club night");
		App.addDeal(rubber, R.id.deal_edit_declarer_west, R.id.deal_edit_value3, R.id.deal_edit_suit_diamond,
				R.id.deal_edit_tricks12, R.id.deal_edit_doubled_redoubled, R.id.deal_edit_bonus_type_suit_4,
				R.id.deal_edit_bonus_player_east);
		ListView deals = deals(rubber);
		deals.performItemClick(deals.getChildAt(0), 0, deals.getItemIdAtPosition(0));
		// The row tap starts the form from the deals tab activity, so the intent is read from that
		// tab.
		DealEditActivity form = App.next(App.tab(rubber, 1), DealEditActivity.class);
		// Each radio group is expected to show the saved deal's choice.
		assertEquals(R.id.deal_edit_declarer_west, ((RadioGroup) form.findViewById(R.id.deal_edit_declarer)).getCheckedRadioButtonId());
		assertEquals(R.id.deal_edit_value3, ((RadioGroup) form.findViewById(R.id.deal_edit_value)).getCheckedRadioButtonId());
		assertEquals(R.id.deal_edit_suit_diamond, ((RadioGroup) form.findViewById(R.id.deal_edit_suit)).getCheckedRadioButtonId());
		assertEquals(R.id.deal_edit_tricks12, ((RadioGroup) form.findViewById(R.id.deal_edit_tricks)).getCheckedRadioButtonId());
		assertEquals(R.id.deal_edit_doubled_redoubled, ((RadioGroup) form.findViewById(R.id.deal_edit_doubled)).getCheckedRadioButtonId());
		assertEquals(R.id.deal_edit_bonus_player_east, ((RadioGroup) form.findViewById(R.id.deal_edit_bonus_player)).getCheckedRadioButtonId());
		App.click(form, R.id.deal_edit_cancel);
		assertTrue(form.isFinishing());

		App.contextMenu(deals, 0, R.id.deal_edit);
		form = App.next(App.tab(rubber, 1), DealEditActivity.class);
		App.click(form, R.id.deal_edit_tricks5);
		assertEquals(R.id.deal_edit_tricks5, ((RadioGroup) form.findViewById(R.id.deal_edit_tricks)).getCheckedRadioButtonId());
		// Tricks 5 replaces 12 in its group, which keeps only one button checked.
		assertFalse(((RadioButton) form.findViewById(R.id.deal_edit_tricks12)).isChecked());
		// Back after a change asks before dropping it; the negative answer keeps the form, so the
		// change can still be saved.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.idle();
		assertEquals(form.getString(R.string.confirm_deal_edit_exit_message), latestDialogMessage());
		App.answer(Dialog.BUTTON_NEGATIVE);
		assertFalse(form.isFinishing());
		App.click(form, R.id.deal_edit_save);
		assertTrue(form.isFinishing());
		// Three diamonds needs 9 tricks, and 5 taken is 4 short, so the row shows -4.
		assertEquals("-4", text(deals.getChildAt(0), R.id.deal_result));
	}

	@Test
	public void movesDealsWithinTheEnds() throws Exception {
		RubberActivity rubber = App.newRubber("Club night");
		App.addDeal(rubber, NORTH_4_SPADES_MADE);
		App.addDeal(rubber, NORTH_2_SPADES_MADE);
		App.addDeal(rubber, R.id.deal_edit_declarer_south, R.id.deal_edit_value2, R.id.deal_edit_suit_heart,
				R.id.deal_edit_tricks8);
		ListView deals = deals(rubber);
		AlertDialog menu = App.contextMenu(deals, 0);
		// The first row cannot move up and the last cannot move down.
		assertFalse(App.contextItem(menu, R.id.move_up).isEnabled());
		assertTrue(App.contextItem(menu, R.id.move_down).isEnabled());
		menu.dismiss();
		menu = App.contextMenu(deals, 2);
		assertTrue(App.contextItem(menu, R.id.move_up).isEnabled());
		assertFalse(App.contextItem(menu, R.id.move_down).isEnabled());
		menu.dismiss();

		// The game then two part scores finish the rubber; a part score first leaves it open.
		App.contextMenu(deals, 0, R.id.move_down);
		// Moving the game below the part score gives 2 then 4 spades, one game only, so a toast
		// reports the rubber unfinished.
		assertEquals(rubber.getString(R.string.rubber_move_unfinished), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(deals.getChildAt(0), R.id.deal_value));
		// Moving the game back to the top restores the order that finishes the rubber.
		App.contextMenu(deals, 1, R.id.move_up);
		assertEquals(rubber.getString(R.string.rubber_move_finished), ShadowToast.getTextOfLatestToast());
		// Only the order is checked here: south's two hearts now sits second.
		App.contextMenu(deals, 2, R.id.move_up);
		assertEquals("S", text(deals.getChildAt(1), R.id.deal_declarer));

		// After a restart the database must hold the moved order: 4 spades, south, then north.
		List<Deal> stored = storedDeals();
		assertEquals(4, stored.get(0).getValue());
		assertEquals(Player.SOUTH, stored.get(1).getPlayer());
		assertEquals(Player.NORTH, stored.get(2).getPlayer());
	}

	@Test
	public void orderMovedToTheTopAndBackSurvivesARestart() throws Exception {
		RubberActivity rubber = App.newRubber("Club night");
		App.addDeal(rubber, NORTH_2_SPADES_MADE);
		App.addDeal(rubber, R.id.deal_edit_declarer_east, R.id.deal_edit_value1, R.id.deal_edit_suit_club,
				R.id.deal_edit_tricks7);
		ListView deals = deals(rubber);
		// The first move puts east's deal on top, and the second brings north's back above it.
		App.contextMenu(deals, 1, R.id.move_up);
		App.contextMenu(deals, 1, R.id.move_up);
		assertEquals("N", text(deals.getChildAt(0), R.id.deal_declarer));

		// The order read back after a restart matches the list.
		List<Deal> stored = storedDeals();
		assertEquals(Player.NORTH, stored.get(0).getPlayer());
		assertEquals(Player.EAST, stored.get(1).getPlayer());
	}
}
