/*
 * Builds user-facing text for deals from string resources and the device's date and time formats,
 * both read once in the constructor. Each enum formatter maps a value to a resource id. It leaves
 * the id at 0 when no case matches, and for 0 it returns null instead of looking up a string.
 * formatBonus reuses formatPlayer to put the bonus holder in front of the bonus name.
 */
package com.syreto.bridgescore.formatter;

import android.content.Context;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;

import java.text.DateFormat;
import java.util.Date;

public class FormatterLocal implements Formatter {

    private final Context context;
    /**
     * Both formats follow the user's locale and 12/24-hour setting as they were when this object
     * was built. Later changes to those settings are not picked up.
     */
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    
    public FormatterLocal(Context context) {
        super();
        this.context = context;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public String formatDate(Date date) {
        // Date comes first, then a single space, then the time.
        return new StringBuilder(this.dateFormat.format(date)).append(" ").append(this.timeFormat.format(date)).toString();
    }

    public String formatDoubled(Doubled doubled) {
        int id = 0;
        switch (doubled) {
            case NORMAL:
                id = R.string.deal_item_normal;
                break;
            case DOUBLED:
                id = R.string.deal_item_doubled;
                break;
            case REDOUBLED:
                id = R.string.deal_item_redoubled;
                break;
        }
        // Null only when doubled matches none of the three cases.
        return (id == 0 ? null : context.getString(id));
    }
    
    public String formatPlayer(Player player) {
        int id = 0;
        switch (player) {
            case NORTH:
                id = R.string.deal_item_player_n;
                break;
            case SOUTH:
                id = R.string.deal_item_player_s;
                break;
            case EAST:
                id = R.string.deal_item_player_e;
                break;
            case WEST:
                id = R.string.deal_item_player_w;
                break;
        }
        return (id == 0 ? null : context.getString(id));
    }

    /**
     * Zero gives the "made" string. Positive values get an explicit plus, so 2 gives "+2", while
     * -1 gives "-1" because negative numbers already carry their sign.
     */
    public String formatResult(int result) {
        return result == 0 ? 
                context.getString(R.string.deal_item_result_made) :
                (result > 0 ? 
                        "+" + Integer.toString(result) :
                        Integer.toString(result)
                );
    }

    public String formatBonus(Bonus bonus) {
        int id = 0;
        switch (bonus.type) {
            // NO_BONUS leaves the id at 0, so the method returns null. formatPlayer is then never
            // called with the null player that Bonus requires for this type.
            case NO_BONUS:
                break;
            case FOUR_HONOURS:
                id = R.string.deal_item_bonus_4h;
                break;
            case FIVE_HONOURS:
                id = R.string.deal_item_bonus_5h;
                break;
            case FOUR_ACES:
                id = R.string.deal_item_bonus_4a;
                break;
        }
        // Joins the player text, the separator resource and the bonus name, in that order.
        return (id == 0 ? null : 
                new StringBuilder(formatPlayer(bonus.player)).append(context.getString(R.string.deal_item_bonus_separator)).append(context.getString(id)).toString());
    }

}
