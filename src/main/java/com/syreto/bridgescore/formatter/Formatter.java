/*
 * Turns dates and scoring model values into display strings. FormatterLocal implements it with app
 * string resources and the device's date and time settings.
 */
package com.syreto.bridgescore.formatter;

import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;

import java.util.Date;

public interface Formatter {
    public String formatDate(Date date);
    public String formatDoubled(Doubled doubled);
    public String formatPlayer(Player player);
    public String formatResult(int result);
    public String formatBonus(Bonus bonus);
}
