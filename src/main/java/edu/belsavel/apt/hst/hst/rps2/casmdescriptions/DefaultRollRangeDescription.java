/*
 * Immutable record of a roll range description: its type, start and end days, display value and
 * the list of day-specific roll ranges. The array of DatedRollRanges is copied both when it comes
 * in and when it goes out, and toString writes everything back in the form's keyword layout.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

public class DefaultRollRangeDescription implements RollRangeDescription
{
    private DisplayValue    fDisplay = null;
    private YearDay         fEndDay = null;
    private DatedRollRanges fRollRanges[] = null;
    private YearDay         fStartDay = null;
    private RollRangeType   fType = null;

    /**
     * iEndTime and iStartTime are stored as fEndDay and fStartDay; the arguments come in the order
     * display, end, ranges, start, type. iRollRanges must not be null, because its length is read.
     */
    public DefaultRollRangeDescription(DisplayValue iDisplay,
                                       YearDay iEndTime,
                                       DatedRollRanges iRollRanges[],
                                       YearDay iStartTime,
                                       RollRangeType iType)
    {
        fDisplay = iDisplay;
        fEndDay = iEndTime;
        fStartDay = iStartTime;
        fType = iType;

        fRollRanges = new DatedRollRanges[iRollRanges.length];
        for(int i = 0; i < fRollRanges.length; i ++)
        {
            fRollRanges[i] = iRollRanges[i];
        }
    }

    public DisplayValue getDisplay()
    {
        return(fDisplay);
    }

    public YearDay getEndTime()
    {
        return(fEndDay);
    }

    /**
     * Returns a new array each time; the DatedRollRanges objects inside it are shared, not copied.
     */
    public DatedRollRanges[] getRollRanges()
    {
        DatedRollRanges[]   lExportRollRanges = new DatedRollRanges[fRollRanges.length];
        for(int i = 0; i < fRollRanges.length; i ++)
        {
            lExportRollRanges[i] = fRollRanges[i];
        }
        return(lExportRollRanges);
    }

    public YearDay getStartTime()
    {
        return(fStartDay);
    }

    public RollRangeType getType()
    {
        return(fType);
    }

    public String toString()
    {
        // The roll ranges keyword gets a line of its own. Each dated range is then written on its
        // own line, indented two tabs, before the display line that ends the text.
        String  lString = RollRangeDescriptionForm.FORM_NAME +
                          System.getProperty("line.separator") +
                          "\t :" + RollRangeDescriptionForm.TYPE_FORM_PARAMETER_NAME + " " + fType +
                          System.getProperty("line.separator") +
                          "\t :" + RollRangeDescriptionForm.START_TIME_FORM_PARAMETER_NAME + " " + fStartDay +
                          System.getProperty("line.separator") +
                          "\t :" + RollRangeDescriptionForm.END_TIME_FORM_PARAMETER_NAME + " " + fEndDay +
                          System.getProperty("line.separator") +
                          "\t :" + RollRangeDescriptionForm.ROLL_RANGES_FORM_PARAMETER_NAME +
                          System.getProperty("line.separator");
        for(int i = 0; i < fRollRanges.length; i ++)
        {
            lString += "\t\t" + fRollRanges[i] + System.getProperty("line.separator");
        }
        lString += "\t :" + RollRangeDescriptionForm.DISPLAY_FORM_PARAMETER_NAME + " " + fDisplay;

        return(lString);
    }
}
