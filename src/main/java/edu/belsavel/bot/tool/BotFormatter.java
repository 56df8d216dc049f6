/*
 * Turns numbers into text with DecimalFormat: formatReal rounds to a fixed or ranged number of
 * decimals, formatRealOrInteger also drops an exact trailing zero fraction, and formatInteger
 * zero-pads whole numbers.
 */
package edu.belsavel.bot.tool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BotFormatter
{
    public static String formatRealOrInteger(double iValue)
    {
        // For example, 3.0 formats as "3.0" and becomes "3", while 2.5 stays "2.5".
        return formatRealOrInteger(iValue, 20, 1);
    }

    public static String formatRealOrInteger(double iValue, int iMaxPlaces, int iMinPlaces)
    {
        String sFormattedValue = "";
        String sTime = formatReal(iValue, iMaxPlaces, iMinPlaces);

        // Only an exact ".0" suffix (with the locale's separator) is stripped, so a larger iMinPlaces leaves "3.00" as it is.
        char cSeparator = new DecimalFormatSymbols().getDecimalSeparator();
        if (sTime.endsWith(cSeparator + "0"))
        {
            int length = sTime.length();
            if (length > 2)
            {
                sFormattedValue = sTime.substring(0, length-2);
            }
        }
        else
        {
            sFormattedValue = sTime;
        }
        return sFormattedValue;
    }

    public static String formatReal(double iValue, int iPlaces)
    {
        return formatReal(iValue, iPlaces, -1);
    }

    /**
     * The pattern is "0." followed by iPlaces '#' signs. The minimum fraction digits are
     * iMinPlaces when it is positive, otherwise iPlaces, which fixes the decimal count: 3.14159
     * with 2 gives "3.14", and 2 gives "2.00". A negative iPlaces gives "".
     */
    public static String formatReal(double iValue, int iPlaces, int iMinPlaces)
    {
        String sFormattedValue = "";
        String sFormat = "0.";
        if (iPlaces >= 0)
        {
            for (int i = 0; i < iPlaces; i++)
            {
                sFormat += "#";
            }
            DecimalFormat formatter = new DecimalFormat(sFormat);
            formatter.setDecimalSeparatorAlwaysShown(false);
            if (iMinPlaces > 0)
            {
                formatter.setMinimumFractionDigits(iMinPlaces);
            }
            else
            {
                formatter.setMinimumFractionDigits(iPlaces);
            }
            sFormattedValue = formatter.format(iValue);
        }
        return sFormattedValue;
    }

    /**
     * The pattern is iPlaces zeros, which sets a minimum digit count and no maximum: 7 with 3
     * gives "007", 1234 gives "1234", and a non-positive iPlaces gives "".
     */
    public static String formatInteger(int iValue, int iPlaces)
    {
        String sFormattedValue = "";
        String sFormat = "";
        if (iPlaces > 0)
        {
            for (int i = 0; i < iPlaces; i++)
            {
                sFormat += "0";
            }
            DecimalFormat formatter = new DecimalFormat(sFormat);
            formatter.setMaximumFractionDigits(0);
            sFormattedValue = formatter.format(iValue);
        }
        return sFormattedValue;
    }
}
