/*
 * Schedulability description that also carries the roll ranges it applies to. It adds the roll
 * range array to the base fields and appends the roll ranges to the base toString text under the
 * roll range keyword.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

public class DefaultOrientRelatedSchedulabilityDescription extends DefaultSchedulabilityDescription implements OrientRelatedSchedulabilityDescription
{
    private RollRange fRanges[] = null;

    public DefaultOrientRelatedSchedulabilityDescription(String     iComments[],
                                                       String           iConstraint,
                                                       YN               iConstraintCalculated,
                                                       DisplayValue     iDisplayValue,
                                                       String           iPrintName,
                                                       Pcf              iSuitability,
                                                       RollRange        iRanges[])
    {
        super(iComments, iConstraint, iConstraintCalculated, iDisplayValue, iPrintName, iSuitability);
        // Keeps the caller's array itself, not a copy, so later changes the caller makes to that
        // array show up here; only the getter copies.
        fRanges = iRanges;
    }

    public final RollRange[] getRollRange()
    {
        RollRange[] lExportRollRange = new RollRange[fRanges.length];
        for(int i = 0; i < fRanges.length; i ++)
        {
            lExportRollRange[i] = fRanges[i];
        }
        return(lExportRollRange);
    }

    public String toString()
    {
        String  lString = super.toString();
        lString += System.getProperty("line.separator") +
                   "\t :" + OrientRelatedSchedulabilityDescriptionForm.ROLL_RANGE_FORM_PARAMETER_NAME;
        // With no ranges only the keyword is written. With two ranges r0 and r1 the line ends "
        // r0, r1": a space before the first range and ", " before each later one.
        if(fRanges.length > 0)
        {
            lString += " " + fRanges[0];
        }
        for(int i = 1; i < fRanges.length; i ++)
        {
            lString += ", " + fRanges[i];
        }
        return(lString);
    }
}
