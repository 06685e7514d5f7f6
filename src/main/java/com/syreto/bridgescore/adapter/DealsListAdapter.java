/*
 * Binds a list of Deal objects to rows of the deal_item layout for an Android list widget. The
 * adapter keeps the caller's list by reference, so its count, items and ids follow that list.
 * getView reuses a recycled row when one is supplied, then fills in the declarer, the contract
 * level with a suit icon or no-trump suffix, the doubling, the trick result against the contract
 * and any bonus, with the text produced by the shared Formatter.
 */
package com.syreto.bridgescore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.formatter.Formatter;
import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Suit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsListAdapter extends BaseAdapter {
    /**
     * Maps each trump suit to its icon; NO_TRUMP has no entry because getView hides the icon for
     * it instead of looking one up.
     */
    private static final Map<Suit, Integer> suitDrawableMap = new HashMap<Suit, Integer>();

    static {
        suitDrawableMap.put(Suit.CLUB, R.drawable.suit_club);
        suitDrawableMap.put(Suit.DIAMOND, R.drawable.suit_diamond);
        suitDrawableMap.put(Suit.HEART, R.drawable.suit_heart);
        suitDrawableMap.put(Suit.SPADE, R.drawable.suit_spade);
    }

    private final Context context;
    private final List<Deal> dealsList;
    private final LayoutInflater inflater;
    private final Formatter formatter;

    public DealsListAdapter(final Context context, final List<Deal> dealsList, final Formatter formatter) {
        this.context = context;
        this.dealsList = dealsList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formatter = formatter;
    }

    @Override
    public int getCount() {
        return dealsList.size();
    }

    @Override
    public Deal getItem(final int i) {
        return dealsList.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // Row ids come from the Deal's own id, not its position in the list.
        return getItem(i).getId();
    }

    @Override
    public View getView(final int i, final View oldView, final ViewGroup viewGroup) {
        final View view;
        // A null oldView means no recycled row is available, so a fresh one is inflated; otherwise
        // every widget of the old row is overwritten below.
        if (oldView == null) {
            view = inflater.inflate(R.layout.deal_item, null);
        } else {
            view = oldView;
        }

        final Deal deal = getItem(i);

        // The background marks whether the deal counts toward the score, and both branches set it
        // because a recycled row may still carry the other background.
        if (deal.isUsedInScore()) {
            view.setBackgroundResource(R.drawable.list_item_background);
        } else {
            view.setBackgroundResource(R.drawable.deal_item_unused_background);
        }

        final String playerName = formatter.formatPlayer(deal.getPlayer());
        final TextView declarerView = (TextView)view.findViewById(R.id.deal_declarer);
        declarerView.setText(playerName);

        String valueString = Integer.toString(deal.getValue());
        final ImageView suitView = (ImageView)view.findViewById(R.id.deal_suit);
        if (deal.getSuit() == Suit.NO_TRUMP) {
            // dokladame suffix k urovni
            valueString += context.getString(R.string.no_trump);
            suitView.setVisibility(View.GONE);
        } else {
            // Visibility is set here as well, so that a recycled row which hid the icon for a
            // no-trump deal shows it again.
            suitView.setVisibility(View.VISIBLE);
            suitView.setImageResource(suitDrawableMap.get(deal.getSuit()));
        }
        final TextView valueView = (TextView)view.findViewById(R.id.deal_value);
        valueView.setText(valueString);

        final String doubledString = formatter.formatDoubled(deal.getDoubled());
        final TextView doubledView = (TextView)view.findViewById(R.id.deal_doubled);
        doubledView.setText(doubledString);

        // This is the signed difference between tricks taken and tricks needed, where tricks
        // needed is the level plus six: level 4 with 11 tricks gives 1 overtrick, and with 9
        // tricks it gives -1.
        final int result = (deal.getTricks() - (deal.getValue() + 6));

        final TextView resultView = (TextView)view.findViewById(R.id.deal_result);
        resultView.setText(formatter.formatResult(result));
        final int resultColorId;
        // Zero counts as made, since exactly the needed tricks were taken.
        if (result >= 0) {
            resultColorId = R.color.deal_item_result_made;
        } else {
            resultColorId = R.color.deal_item_result_undertricks;
        }
        resultView.setTextColor(context.getResources().getColor(resultColorId));

        final TextView bonusView = (TextView)view.findViewById(R.id.deal_bonus);
        // The bonus is shown in parentheses only when there is one, and it is hidden otherwise so
        // that a recycled row does not keep showing old bonus text.
        if (deal.getBonus().type == Bonus.Type.NO_BONUS) {
            bonusView.setVisibility(View.GONE);
        } else {
            bonusView.setVisibility(View.VISIBLE);
            final String bonusString = "(" + formatter.formatBonus(deal.getBonus()) + ")";
            bonusView.setText(bonusString);
        }

        return view;
    }
}
