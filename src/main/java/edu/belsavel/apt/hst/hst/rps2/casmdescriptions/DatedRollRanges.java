/*
 * Holds the roll ranges that apply on one day of the year. It is built either from values already
 * at hand or from a Lisp list whose first element is the day string and whose remaining elements
 * are the roll ranges. For example, ("day" r1 r2) gives a YearDay and two RollRange entries.
 * toString writes that same list form back out.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispString;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DatedRollRanges
{
    private RollRange   fRanges[] = null;
    private YearDay    fYearDay = null;

    /**
     * Constructor
     * 
     * @param iRanges An array of RollRange
     * @param iYearDay Date of the year
     */
    public DatedRollRanges(RollRange iRanges[], YearDay iYearDay)
    {
        fRanges  = iRanges;
        fYearDay = iYearDay;
    }

    /**
     * Constructor
     * 
     * @param iDatedRollRangeLispList DatedRollRange LispList
     * @throws CasmDescriptionException 
     */
    public DatedRollRanges(LispList iDatedRollRangeLispList) throws CasmDescriptionException
    {
        Iterator    lDatedRollRangeElements = iDatedRollRangeLispList.iterator();
        if(!lDatedRollRangeElements.hasNext())
        {
            // An empty list is rejected with the same two-element message used when the day is
            // present but no ranges follow.
            throw(new CasmDescriptionException("Roll range must have at least two elements!"));
        }
        Object  lDayOfYearElement = lDatedRollRangeElements.next();
        try
        {
            // The cast sits inside the try, so a first element that is not a LispString is
            // reported as an unparseable day, just like a bad date string.
            fYearDay = new YearDay(((LispString)lDayOfYearElement).stringVal());
        }
        catch(Exception lException)
        {
            throw(new CasmDescriptionException("Could not parse day!:  " + lDayOfYearElement.toString()));
        }

        if(!lDatedRollRangeElements.hasNext())
        {
            throw(new CasmDescriptionException("Roll range must have at least two elements!"));
        }
        else
        {
            List    lRollRanges = new Vector();
            // Every element after the day must be a list or a symbol. The first element of any
            // other type stops parsing with an exception.
            while(lDatedRollRangeElements.hasNext())
            {
                Object  lRollRangeElement = lDatedRollRangeElements.next();
                if(lRollRangeElement instanceof LispList)
                {
                    lRollRanges.add(new RollRange((LispList)lRollRangeElement));
                }
                else if(lRollRangeElement instanceof LispSymbol)
                {
                    lRollRanges.add(new RollRange((LispSymbol)lRollRangeElement));
                }
                else
                {
                    throw(new CasmDescriptionException("Roll ranges must be LispLists or a LispSymbol!"));
                }
            }
            fRanges = new RollRange[lRollRanges.size()];
            for(int i = 0; i < lRollRanges.size(); i ++)
            {
                fRanges[i] = (RollRange)lRollRanges.get(i);
            }
        }
    }

    /**
     * Returns a new array each time, so a caller that changes it does not change this object; the
     * RollRange elements themselves are shared.
     */
    public final RollRange[] getRollRanges()
    {
        RollRange[] lExportedRanges = new RollRange[fRanges.length];
        for(int i = 0; i < fRanges.length; i ++)
        {
            lExportedRanges[i] = fRanges[i];
        }
        return(lExportedRanges);
    }

    public final YearDay getYearDay()
    {
        return(fYearDay);
    }

    public String toString()
    {
        // Reads fRanges[0] directly, so this expects at least one range. The Lisp constructor
        // guarantees that, but the array constructor does not check it.
        String  lString = "(\"" + fYearDay + "\" " + fRanges[0];
        for(int i = 1; i < fRanges.length; i ++)
        {
            lString += " " + fRanges[i];
        }
        lString += ")";
        return(lString);
    }
}
