/*
 * Screen for creating or editing one deal of a rubber through seven radio groups. Static maps
 * translate checked button ids into model values and back. onCreate finds the groups, loads the
 * rubber and optional deal from the intent extras, checks the deal's buttons and snapshots the
 * selection as a State. Save and cancel compare a fresh State with that snapshot. Saving first
 * requires declarer, value, suit and tricks, then may stop on a bonus confirmation dialog whose
 * positive answer reruns save(false). After the database write, toasts report how the rubber's
 * finished flag changed.
 */
package com.syreto.bridgescore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.database.Database;
import com.syreto.bridgescore.database.DatabaseSQLite;
import com.syreto.bridgescore.dialog.ConfirmationDialog;
import com.syreto.bridgescore.dialog.OnConfirmListener;
import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.mediator.MediatorImpl;
import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;
import com.syreto.bridgescore.model.Rubber;
import com.syreto.bridgescore.model.Suit;

public final class DealEditActivity extends Activity {
	
	/**
	 * Each map links a radio button id to the model value it stands for. Lookups by key read the
	 * form, and reverse lookups by value (checkRadio) select buttons for an existing deal.
	 */
	private static final SparseArray<Player> radioPlayerMap = new SparseArray<Player>();
	/**
	 * SparseIntArray.get returns 0 for a missing key, which is also a valid tricks count. save
	 * reads value and tricks only after checkCorrectness has ensured both groups have a selection.
	 */
	private static final SparseIntArray radioValueMap = new SparseIntArray();
	private static final SparseArray<Suit> radioSuitMap = new SparseArray<Suit>();
	private static final SparseIntArray radioTricksMap = new SparseIntArray();
	private static final SparseArray<Doubled> radioDoubledMap = new SparseArray<Doubled>();
	private static final SparseArray<Player> radioBonusPlayerMap = new SparseArray<Player>();
	private static final SparseArray<Bonus.Type> radioBonusTypeMap = new SparseArray<Bonus.Type>();
	
	public static final String INTENT_RUBBER_ID = IntentKey.RUBBER_ID.name();
	public static final String INTENT_DEAL_ID = IntentKey.DEAL_ID.name();
	
	private Database database;
	
	private Rubber rubber;
	private Deal deal;
	
	private RadioGroup declarerGroup;
	private RadioGroup valueGroup;
	private RadioGroup suitGroup;
	private RadioGroup tricksGroup;
	private RadioGroup doubledGroup;
	private RadioGroup bonusTypeGroup;
	private RadioGroup bonusPlayerGroup;
	
	private State loadState;
	
	private HelpActivity.HelpOpener helpOpener;
	
	private final Controller controller = new Controller();
	
	static {
	
		radioPlayerMap.put(R.id.deal_edit_declarer_north, Player.NORTH);
		radioPlayerMap.put(R.id.deal_edit_declarer_south, Player.SOUTH);
		radioPlayerMap.put(R.id.deal_edit_declarer_east, Player.EAST);
		radioPlayerMap.put(R.id.deal_edit_declarer_west, Player.WEST);
		
		radioValueMap.put(R.id.deal_edit_value1, 1);
		radioValueMap.put(R.id.deal_edit_value2, 2);
		radioValueMap.put(R.id.deal_edit_value3, 3);
		radioValueMap.put(R.id.deal_edit_value4, 4);
		radioValueMap.put(R.id.deal_edit_value5, 5);
		radioValueMap.put(R.id.deal_edit_value6, 6);
		radioValueMap.put(R.id.deal_edit_value7, 7);
		
		radioSuitMap.put(R.id.deal_edit_suit_club, Suit.CLUB);
		radioSuitMap.put(R.id.deal_edit_suit_diamond, Suit.DIAMOND);
		radioSuitMap.put(R.id.deal_edit_suit_heart, Suit.HEART);
		radioSuitMap.put(R.id.deal_edit_suit_spade, Suit.SPADE);
		radioSuitMap.put(R.id.deal_edit_suit_no_trump, Suit.NO_TRUMP);
		
		radioTricksMap.put(R.id.deal_edit_tricks0, 0);
		radioTricksMap.put(R.id.deal_edit_tricks1, 1);
		radioTricksMap.put(R.id.deal_edit_tricks2, 2);
		radioTricksMap.put(R.id.deal_edit_tricks3, 3);
		radioTricksMap.put(R.id.deal_edit_tricks4, 4);
		radioTricksMap.put(R.id.deal_edit_tricks5, 5);
		radioTricksMap.put(R.id.deal_edit_tricks6, 6);
		radioTricksMap.put(R.id.deal_edit_tricks7, 7);
		radioTricksMap.put(R.id.deal_edit_tricks8, 8);
		radioTricksMap.put(R.id.deal_edit_tricks9, 9);
		radioTricksMap.put(R.id.deal_edit_tricks10, 10);
		radioTricksMap.put(R.id.deal_edit_tricks11, 11);
		radioTricksMap.put(R.id.deal_edit_tricks12, 12);
		radioTricksMap.put(R.id.deal_edit_tricks13, 13);
		
		// The NO_ID key makes an empty doubled group read as NORMAL. Checking NORMAL back selects
		// NO_ID, and RadioGroup.check(-1) clears the group.
		radioDoubledMap.put(RadioGroup.NO_ID, Doubled.NORMAL);
		radioDoubledMap.put(R.id.deal_edit_doubled_doubled, Doubled.DOUBLED);
		radioDoubledMap.put(R.id.deal_edit_doubled_redoubled, Doubled.REDOUBLED);
		
		// A null value under NO_ID makes an empty player group mean no bonus player. A deal whose
		// bonus player is null maps back to a cleared group.
		radioBonusPlayerMap.put(RadioGroup.NO_ID, null);
		radioBonusPlayerMap.put(R.id.deal_edit_bonus_player_north, Player.NORTH);
		radioBonusPlayerMap.put(R.id.deal_edit_bonus_player_south, Player.SOUTH);
		radioBonusPlayerMap.put(R.id.deal_edit_bonus_player_east, Player.EAST);
		radioBonusPlayerMap.put(R.id.deal_edit_bonus_player_west, Player.WEST);
		
		radioBonusTypeMap.put(RadioGroup.NO_ID, Bonus.Type.NO_BONUS);
		radioBonusTypeMap.put(R.id.deal_edit_bonus_type_no_trump_4, Bonus.Type.FOUR_ACES);
		radioBonusTypeMap.put(R.id.deal_edit_bonus_type_suit_4, Bonus.Type.FOUR_HONOURS);
		radioBonusTypeMap.put(R.id.deal_edit_bonus_type_suit_5, Bonus.Type.FIVE_HONOURS);
		
	}
	
	/**
	 * A single listener object serves the save and cancel buttons, the suit group and the
	 * confirmation dialogs, and routes each event back into the activity's methods.
	 */
	private final class Controller
		implements View.OnClickListener, OnConfirmListener, RadioGroup.OnCheckedChangeListener {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.deal_edit_save:
				buttonSave();
				break;
			case R.id.deal_edit_cancel:
				buttonCancel();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(group.getId()) {
			case R.id.deal_edit_suit:
				
				Suit suit = radioSuitMap.get(checkedId);
				
				if(suit == null) {
					findViewById(R.id.deal_edit_bonuses_all).setVisibility(View.GONE);
					break;
				}
				
				if(suit == Suit.NO_TRUMP) {
					findViewById(R.id.deal_edit_bonuses_all).setVisibility(View.VISIBLE);
					findViewById(R.id.deal_edit_bonus_type_suit_4).setVisibility(View.GONE);
					findViewById(R.id.deal_edit_bonus_type_suit_5).setVisibility(View.GONE);
					findViewById(R.id.deal_edit_bonus_type_no_trump_4).setVisibility(View.VISIBLE);
					break;
				}
				
				findViewById(R.id.deal_edit_bonuses_all).setVisibility(View.VISIBLE);
				findViewById(R.id.deal_edit_bonus_type_suit_4).setVisibility(View.VISIBLE);
				findViewById(R.id.deal_edit_bonus_type_suit_5).setVisibility(View.VISIBLE);
				findViewById(R.id.deal_edit_bonus_type_no_trump_4).setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onConfirm(ConfirmationDialog dialog, int which, Bundle additional) {
			DialogType type;
			try {
				// Dialog ids are DialogType ordinals, as passed to showDialog. An id outside the
				// enum's range is ignored rather than thrown.
				type = DialogType.values()[dialog.getId()];
			}
			catch(IndexOutOfBoundsException e) {
				return;
			}
			switch(type) {
			case CONFIRM_EXIT:
				if(which == DialogInterface.BUTTON_POSITIVE) {
					finish();
				}
				// The exit dialog is removed after any answer, so onCreateDialog builds it again
				// the next time it is shown.
				removeDialog(dialog.getId());
				break;
			case BONUS_NO_PLAYER:
			case BONUS_NO_TYPE:
				if(which == DialogInterface.BUTTON_POSITIVE) {
					// Passing false makes save drop the half-filled bonus instead of asking again.
					save(false);
				}
				break;
			default:
				break;
			}
		}
	
	}
	
	/**
	 * Snapshot of the checked id of each of the seven groups. It reads the activity's group
	 * fields, so it can only be built after initializeRadioGroups. Equality compares all seven ids
	 * and tells whether the form has changed.
	 */
	private class State {
		
		public final int declarerRadio;
		public final int valueRadio;
		public final int suitRadio;
		public final int tricksRadio;
		public final int doubledRadio;
		public final int bonusTypeRadio;
		public final int bonusPlayerRadio;
		
		public State() {
			declarerRadio = declarerGroup.getCheckedRadioButtonId();
			valueRadio = valueGroup.getCheckedRadioButtonId();
			suitRadio = suitGroup.getCheckedRadioButtonId();
			tricksRadio = tricksGroup.getCheckedRadioButtonId();
			doubledRadio = doubledGroup.getCheckedRadioButtonId();
			bonusTypeRadio = bonusTypeGroup.getCheckedRadioButtonId();
			bonusPlayerRadio = bonusPlayerGroup.getCheckedRadioButtonId();
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + DealEditActivity.this.hashCode();
			result = prime * result + bonusPlayerRadio;
			result = prime * result + bonusTypeRadio;
			result = prime * result + declarerRadio;
			result = prime * result + doubledRadio;
			result = prime * result + suitRadio;
			result = prime * result + tricksRadio;
			result = prime * result + valueRadio;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(!(obj instanceof State))
				return false;
			State other = (State) obj;
			if(bonusPlayerRadio != other.bonusPlayerRadio)
				return false;
			if(bonusTypeRadio != other.bonusTypeRadio)
				return false;
			if(declarerRadio != other.declarerRadio)
				return false;
			if(doubledRadio != other.doubledRadio)
				return false;
			if(suitRadio != other.suitRadio)
				return false;
			if(tricksRadio != other.tricksRadio)
				return false;
			if(valueRadio != other.valueRadio)
				return false;
			return true;
		}
		
	}
			
	/**
	 * Ordinals double as dialog ids in showDialog, onCreateDialog and onConfirm.
	 */
	private enum DialogType {
		CONFIRM_EXIT, PROVIDE_DECLARER, PROVIDE_VALUE, PROVIDE_SUIT, PROVIDE_TRICKS,
		BONUS_NO_TYPE, BONUS_NO_PLAYER,
	}
	
	private enum IntentKey {
		RUBBER_ID, DEAL_ID,
	}
	
	private void fetchRubber() {
		
		// A missing extra yields -1, which is passed to getRubber unchanged.
		long rubberId = getIntent().getLongExtra(INTENT_RUBBER_ID, -1);
		
		rubber = database.getRubber(rubberId);

		setTitle(rubber.getName());
						
	}
	
	private void fetchDeal() {
		
		long dealId = getIntent().getLongExtra(INTENT_DEAL_ID, -1);
		
		// An id of -1 means a new deal. deal stays null, and save then creates a deal instead of
		// updating one.
		deal = (dealId == -1) ? null : rubber.getDeal(dealId);

	}
	
	private static void checkRadio(SparseIntArray map, RadioGroup group, int value) {
		// Reverse lookup: find the index of the value, then the key at that index. For example, a
		// deal value of 3 finds the entry whose value is 3, and its key deal_edit_value3 is
		// checked. A tricks count of 0 selects deal_edit_tricks0.
		group.check(map.keyAt(map.indexOfValue(value)));
	}
	
	private static <T> void checkRadio(SparseArray<T> map, RadioGroup group, T value) {
		group.check(map.keyAt(map.indexOfValue(value)));
	}
	
	private void initializeView() {
	
		// For a new deal the groups keep whatever the layout preselects.
		if(deal != null) {
			
		checkRadio(radioPlayerMap, declarerGroup, deal.getPlayer());
		checkRadio(radioValueMap, valueGroup, deal.getValue());
		checkRadio(radioSuitMap, suitGroup, deal.getSuit());
		checkRadio(radioTricksMap, tricksGroup, deal.getTricks());
		checkRadio(radioDoubledMap, doubledGroup, deal.getDoubled());
		// Bonus type and player are restored separately, each through its own map.
		checkRadio(radioBonusTypeMap, bonusTypeGroup, deal.getBonus().type);
		checkRadio(radioBonusPlayerMap, bonusPlayerGroup, deal.getBonus().player);
			
		}
		
	}
	
	private void initializeRadioGroups() {
		
		declarerGroup = (RadioGroup) findViewById(R.id.deal_edit_declarer);
		valueGroup = (RadioGroup) findViewById(R.id.deal_edit_value);
		suitGroup = (RadioGroup) findViewById(R.id.deal_edit_suit);
		tricksGroup = (RadioGroup) findViewById(R.id.deal_edit_tricks);
		doubledGroup = (RadioGroup) findViewById(R.id.deal_edit_doubled);
		bonusTypeGroup = (RadioGroup) findViewById(R.id.deal_edit_bonus_type);
		bonusPlayerGroup = (RadioGroup) findViewById(R.id.deal_edit_bonus_player);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_edit_activity);
		
		Mediator mediator = MediatorImpl.getInstance();
		database = DatabaseSQLite.getInstance(this, mediator);
		
		initializeRadioGroups();
		
		// The suit listener is attached before initializeView so checking an existing deal's suit
		// also sets the bonus options' visibility.
		suitGroup.setOnCheckedChangeListener(controller);
				
		fetchRubber();
		fetchDeal();
		
		initializeView();
		
		View button = findViewById(R.id.deal_edit_save);
		if(button != null) {
			button.setOnClickListener(controller);
		}
		button = findViewById(R.id.deal_edit_cancel);
		if(button != null) {
			button.setOnClickListener(controller);
		}
		
		// The snapshot is taken after initializeView, so it holds the loaded deal's selection, and
		// an equal State later means the user changed nothing.
		loadState = new State();
		helpOpener = new HelpActivity.HelpOpener(this, getString(R.string.help_deal_edit));
		
		// Warns on entry when the rubber is already finished. One message is for adding a deal and
		// another for editing one.
		boolean isFinishedBefore = rubber.getScore().isFinished();
		
		if(isFinishedBefore && deal == null) {
			Toast.makeText(this, R.string.rubber_finished_before, Toast.LENGTH_LONG).show();
		}
		else if(isFinishedBefore && deal != null) {
			Toast.makeText(this, R.string.rubber_finished_may_change, Toast.LENGTH_LONG).show();			
		}
		
	}
	
	/**
	 * Checks the required groups in a fixed order and shows a dialog only for the first empty one.
	 * Doubled and the bonus groups are optional because their maps give NO_ID a meaning.
	 */
	private boolean checkCorrectness() {
		
		boolean result = false;
		
		State state = new State();
		
		if(state.declarerRadio == RadioGroup.NO_ID) {
			showDialog(DialogType.PROVIDE_DECLARER.ordinal());
		}
		else if(state.valueRadio == RadioGroup.NO_ID) {
			showDialog(DialogType.PROVIDE_VALUE.ordinal());
		}
		else if(state.suitRadio == RadioGroup.NO_ID) {
			showDialog(DialogType.PROVIDE_SUIT.ordinal());
		}
		else if(state.tricksRadio == RadioGroup.NO_ID) {
			showDialog(DialogType.PROVIDE_TRICKS.ordinal());
		}
		else {
			result = true;
		}
		
		return result;
		
	}
	
	private void save(boolean firstRun) {
		
		State currState = new State();
		
		// An unchanged form closes without writing to the database.
		if(currState.equals(loadState)) {
			finish();
			return;
		}
		
		Suit suit = radioSuitMap.get(currState.suitRadio);
		Bonus.Type bonusType = radioBonusTypeMap.get(currState.bonusTypeRadio);
		Player bonusPlayer = radioBonusPlayerMap.get(currState.bonusPlayerRadio);
		
		// A bonus type that does not fit the suit becomes NO_BONUS. For example, spades with a
		// hidden but still checked four-aces button saves no bonus, and so do honours with no
		// trump.
		switch(bonusType) {
		case FOUR_HONOURS:
		case FIVE_HONOURS:
			if(suit == Suit.NO_TRUMP) {
				bonusType = Bonus.Type.NO_BONUS;
			}
			break;
		case FOUR_ACES:
			if(suit != Suit.NO_TRUMP) {
				bonusType = Bonus.Type.NO_BONUS;
			}
		default:
			break;
		}

		// A type without a player asks the user on the first run. On the confirmed second run the
		// type is dropped.
		if(bonusPlayer == null && bonusType != Bonus.Type.NO_BONUS) {
			if(firstRun) {
				showDialog(DialogType.BONUS_NO_PLAYER.ordinal());
				return;
			}
			else {
				bonusType = Bonus.Type.NO_BONUS;
			}			
		}
		
		// The same rule applies the other way round: a player without a type is confirmed first,
		// then cleared.
		if(bonusPlayer != null && bonusType == Bonus.Type.NO_BONUS) {
			if(firstRun) {
				showDialog(DialogType.BONUS_NO_TYPE.ordinal());
				return;
			}
			else {
				bonusPlayer = null;
			}			
		}
		
		Player player = radioPlayerMap.get(currState.declarerRadio);
		// Safe to read with get because checkCorrectness has already required a selection in the
		// value and tricks groups.
		int value = radioValueMap.get(currState.valueRadio);
		int tricks = radioTricksMap.get(currState.tricksRadio);
		Doubled doubled = radioDoubledMap.get(currState.doubledRadio);
				
		Bonus bonus = new Bonus(bonusType, bonusPlayer);
		
		// The finished flag is read before and after the write to choose which toast to show.
		boolean isFinishedBefore = rubber.getScore().isFinished();
		
		Deal savedDeal;
		// A new deal is created and returned by the database. An existing deal is updated in place
		// and reused for the checks below.
		if(deal == null) {
			savedDeal = database.createDeal(rubber, player, value, suit, tricks, doubled, bonus);
		}
		else {
			database.updateDeal(deal, player, value, suit, tricks, doubled, bonus);
			savedDeal = deal;
		}
		
		boolean isFinishedAfter = rubber.getScore().isFinished();
		
		if(!isFinishedBefore && isFinishedAfter && deal == null) {
			Toast.makeText(this, R.string.rubber_finished, Toast.LENGTH_LONG).show();
		}
		else if(!isFinishedBefore && isFinishedAfter && deal != null) {
			Toast.makeText(this, R.string.rubber_edit_finished, Toast.LENGTH_LONG).show();
		}
		else if(isFinishedBefore && isFinishedAfter && !savedDeal.isUsedInScore()) {
			Toast.makeText(this, R.string.rubber_was_finished, Toast.LENGTH_LONG).show();
		}
		else if(isFinishedBefore && !isFinishedAfter) {
			Toast.makeText(this, R.string.rubber_unfinished, Toast.LENGTH_LONG).show();
		}
		
		finish();
		
	}
	
	/**
	 * Back, the cancel button and the cancel menu item all come here. They leave at once when
	 * nothing changed, and otherwise ask for confirmation.
	 */
	private void buttonCancel() {
		
		State currState = new State();
		if(currState.equals(loadState)) {
			finish();
		}
		else {
			showDialog(DialogType.CONFIRM_EXIT.ordinal());
		}
		
	}
	
	/**
	 * Builds a plain alert with only an OK button. It tells the user which required field is
	 * missing and needs no listener.
	 */
	private Dialog createDialogProvide(int resourceId) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.deal_edit_provide_title)
			.setMessage(resourceId)
			.setPositiveButton(R.string.ok, null);
		
		return builder.create();
		
	}
	
	/**
	 * Maps a DialogType ordinal to its dialog and returns null for unknown ids. The three
	 * confirmation dialogs report back to the controller's onConfirm with this same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		DialogType type;
		try {
			type = DialogType.values()[id];
		}
		catch(IndexOutOfBoundsException e) {
			return null;
		}
		
		Dialog dialog = null;
		
		switch(type) {
		case CONFIRM_EXIT:		
			{
				String title = getString(R.string.confirm_deal_edit_exit_title);
				String message = getString(R.string.confirm_deal_edit_exit_message);
				
				dialog = new ConfirmationDialog(this, id, title, message, controller);
			}			
			break;
		case PROVIDE_DECLARER:
			dialog = createDialogProvide(R.string.deal_edit_provide_declarer_message);
			break;
		case PROVIDE_VALUE:
			dialog = createDialogProvide(R.string.deal_edit_provide_value_message);
			break;
		case PROVIDE_SUIT:
			dialog = createDialogProvide(R.string.deal_edit_provide_suit_message);
			break;
		case PROVIDE_TRICKS:
			dialog = createDialogProvide(R.string.deal_edit_provide_tricks_message);
			break;
		case BONUS_NO_TYPE:
			{
				String title = getString(R.string.confirm_deal_edit_bonus_no_type_title);
				String message = getString(R.string.confirm_deal_edit_bonus_no_type_message);
				
				dialog = new ConfirmationDialog(this, id, title, message, controller);
			}
			break;
		case BONUS_NO_PLAYER:
			{
				String title = getString(R.string.confirm_deal_edit_bonus_no_player_title);
				String message = getString(R.string.confirm_deal_edit_bonus_no_player_message);
				
				dialog = new ConfirmationDialog(this, id, title, message, controller);
			}
			break;
		default:
			break;
		
		}
		
		return dialog;
		
	}
	
	/**
	 * Validation runs first; save(true) may then stop on a bonus confirmation dialog.
	 */
	private void buttonSave() {
		
		if(checkCorrectness()) {
			save(true);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			buttonCancel();
			ret = true;
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_save, menu);
		inflater.inflate(R.menu.option_cancel, menu);	
		inflater.inflate(R.menu.option_help, menu);
		inflater.inflate(R.menu.option_score_table, menu);
		inflater.inflate(R.menu.option_donate, menu);
		
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = true;
		
		switch(item.getItemId()) {
		case R.id.save:
			buttonSave();
			break;
		case R.id.cancel:
			buttonCancel();
			break;
		case R.id.help:
			helpOpener.openHelp();
			break;
		case R.id.score_table:
			HelpActivity.openScoreTable(this);
			break;
		case R.id.donate:
			startActivity(new Intent(this, DonateActivity.class));
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
		
	}
	
}
