/*
 * Shows a window with the details of the score entry last touched in ScoreActivity, which this
 * activity reads from that activity's static getter during onCreate. onCreate first fills or hides
 * the deal section through showDeal, then picks one of three row builders by the entry's runtime
 * class. Each builder inflates details_row layouts, sets their name and value texts and appends
 * them to the details table. The close button finishes the activity.
 */
package com.syreto.bridgescore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.formatter.Formatter;
import com.syreto.bridgescore.formatter.FormatterLocal;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.ScoreEntry;
import com.syreto.bridgescore.model.ScoreEntryOver;
import com.syreto.bridgescore.model.ScoreEntryTotal;
import com.syreto.bridgescore.model.ScoreEntryUnder;
import com.syreto.bridgescore.model.Suit;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity containing a window with details about an entry of score.
 */
public class ScoreEntryActivity extends Activity implements View.OnClickListener {

	/** Map of suits and corresponding resource images of suits. */
	private static final Map<Suit, Integer> suitDrawableMap = new HashMap<Suit, Integer>();
	static {
		// Only the four real suits are mapped; showDeal handles NO_TRUMP before any lookup and
		// shows text instead of an image.
		suitDrawableMap.put(Suit.CLUB, R.drawable.suit_club);
		suitDrawableMap.put(Suit.DIAMOND, R.drawable.suit_diamond);
		suitDrawableMap.put(Suit.HEART, R.drawable.suit_heart);
		suitDrawableMap.put(Suit.SPADE, R.drawable.suit_spade);
	}

	/** Entry details about which are shown. */
	private ScoreEntry entry;
	/** Layout inflater. */
	private LayoutInflater inflater;
	/** Formatter. */
	private Formatter formatter;
	/** Table in which rows with different elements of score are placed. */
	private TableLayout table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_entry_activity);

		findViewById(R.id.close).setOnClickListener(this);

		// ScoreActivity must have stored the entry before this activity starts, since showDeal
		// reads it straight away.
		entry = ScoreActivity.getSelectedEntry();
		inflater = getLayoutInflater();
		formatter = new FormatterLocal(this);

		table = (TableLayout)findViewById(R.id.details_table);
		// The deal section is filled first, then at most one branch below adds rows; an entry of
		// none of these classes leaves the table empty.
		showDeal();
		if (entry instanceof ScoreEntryOver) {
			showEntryOver();
		} else if (entry instanceof ScoreEntryUnder) {
			showEntryUnder();
		} else if (entry instanceof ScoreEntryTotal) {
			showEntryTotal();
		}
	}

	/**
	 * Shows details about "over" entry.
	 */
	@SuppressLint("InflateParams")
	private void showEntryOver() {
		ScoreEntryOver entryOver = (ScoreEntryOver)entry;
		// Adds one row per component, naming it by its type and showing its points; the rows
		// follow the map's iteration order.
		for (Map.Entry<ScoreEntryOver.Type, Integer> component : entryOver.getComponents().entrySet()) {
			TableRow row = (TableRow)inflater.inflate(R.layout.details_row, null);
			String name = null;
			switch (component.getKey()) {
			case OVERTRICKS:
				name = getString(R.string.details_over_overtricks);
				break;
			case UNDERTRICKS:
				name = getString(R.string.details_over_undertricks);
				break;
			case SLAM:
				name = getString(R.string.details_over_slam);
				break;
			case GRAND_SLAM:
				name = getString(R.string.details_over_grand_slam);
				break;
			case DOUBLED:
				name = getString(R.string.details_over_doubled);
				break;
			case REDOUBLED:
				name = getString(R.string.details_over_redoubled);
				break;
			case BONUS_SUIT_4:
				name = getString(R.string.details_over_bonus_4h);
				break;
			case BONUS_SUIT_5:
				name = getString(R.string.details_over_bonus_5h);
				break;
			case BONUS_NT_4:
				name = getString(R.string.details_over_bonus_4a);
				break;
			case RUBBER:
				name = getString(R.string.details_over_rubber);
				break;
			}
			((TextView)row.findViewById(R.id.details_row_name)).setText(name);
			((TextView)row.findViewById(R.id.details_row_value)).setText(Integer.toString(component.getValue()));
			table.addView(row);
		}
		// With two or more components, an extra unnamed row shows the entry's overall value, so
		// two components give three rows; a single component gets no extra row.
		if (entryOver.getComponents().size() > 1) {
			TableRow row = (TableRow)inflater.inflate(R.layout.details_row, null);
			String value = Integer.toString(entryOver.getValue());
			((TextView)row.findViewById(R.id.details_row_value)).setText(value);
			table.addView(row);
		}
	}

	/**
	 * Shows details about "under" entry.
	 */
	@SuppressLint("InflateParams")
	private void showEntryUnder() {
		ScoreEntryUnder entryUnder = (ScoreEntryUnder)entry;
		// An under entry always gets exactly one row, labelled with the fixed under text and
		// holding the entry's value.
		TableRow row = (TableRow)inflater.inflate(R.layout.details_row, null);
		((TextView)row.findViewById(R.id.details_row_name)).setText(R.string.details_under);
		String value = Integer.toString(entryUnder.getValue());
		((TextView)row.findViewById(R.id.details_row_value)).setText(value);
		table.addView(row);
	}

	/**
	 * Shows details about "total" entry.
	 */
	@SuppressLint("InflateParams")
	private void showEntryTotal() {
		ScoreEntryTotal entryTotal = (ScoreEntryTotal)entry;
		// Uses the same single-row layout as showEntryUnder, with the total label.
		TableRow row = (TableRow)inflater.inflate(R.layout.details_row, null);
		((TextView)row.findViewById(R.id.details_row_name)).setText(R.string.details_total);
		String value = Integer.toString(entryTotal.getValue());
		((TextView)row.findViewById(R.id.details_row_value)).setText(value);
		table.addView(row);
	}

	/**
	 * Shows information about the deal.
	 */
	private void showDeal() {
		// An entry without a deal hides the whole deal section, and only the table rows are shown.
		if (entry.getDeal() == null) {
			findViewById(R.id.deal_details).setVisibility(View.GONE);
			return;
		}
		Deal deal = entry.getDeal();
		String value = Integer.toString(deal.getValue());
		ImageView view = (ImageView)findViewById(R.id.deal_suit);
		// No trump has no suit image, so its name is appended to the level text and the image is
		// hidden; for example, level 3 shows as 3 followed by the no-trump string.
		if (deal.getSuit() == Suit.NO_TRUMP) {
			value += getString(R.string.no_trump);
			view.setVisibility(View.GONE);
		} else {
			view.setImageResource(suitDrawableMap.get(deal.getSuit()));
		}
		((TextView)(findViewById(R.id.deal_value))).setText(value);
		value = formatter.formatDoubled(deal.getDoubled());
		((TextView)(findViewById(R.id.deal_doubled))).setText(value);
		value = formatter.formatPlayer(deal.getPlayer());
		((TextView)(findViewById(R.id.declarer))).setText(value);
		// The result is tricks taken minus tricks needed, which is the level plus six: a 4
		// contract with 11 tricks gives 1, with 9 tricks gives -1, and with exactly 10 tricks
		// gives 0.
		value = formatter.formatResult(deal.getTricks() - (deal.getValue() + 6));
		((TextView)(findViewById(R.id.result))).setText(value);
	}

	/**
	 * Handles click to close button.
	 */
	@Override
	public void onClick(View view) {
		// Only the close button is handled; any other view routed here does nothing.
		switch (view.getId()) {
		case R.id.close:
			finish();
			break;
		}
	}

}
