package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * Orient-related description whose constraint must equal the absolute orient constraint.
 */
public class DefaultAbsoluteOrientSchedulabilityDescription extends DefaultOrientRelatedSchedulabilityDescription implements AbsoluteOrientSchedulabilityDescription
{
    /**
     * Constructor for absolute orient schedulability description
     * 
     * 
     * @param iComments Comments
     * @param iConstraint Constraint
     * @param iConstraintCalculated Yes or No parameter
     * @param iDisplayValue Display value
     * @param iPrintName Print name
     * @param iSuitability Suitability
     * @param iRanges Array of roll ranges
     * @throws CasmDescriptionException 
     */
    public DefaultAbsoluteOrientSchedulabilityDescription(String    iComments[],
                                                       String           iConstraint,
                                                       YN               iConstraintCalculated,
                                                       DisplayValue     iDisplayValue,
                                                       String           iPrintName,
                                                       Pcf              iSuitability,
                                                       RollRange        iRanges[]) throws CasmDescriptionException
    {
        super(iComments, iConstraint, iConstraintCalculated, iDisplayValue, iPrintName, iSuitability, iRanges);
        
        // Checked after super stores the constraint. The comparison ignores case; any other
        // constraint throws, so no instance with a wrong constraint exists.
        if(!this.getConstraint().equalsIgnoreCase(AbsoluteOrientSchedulabilityDescription.CONSTRAINT))
        {
            throw(new CasmDescriptionException("Constraint must be " +
                                               AbsoluteOrientSchedulabilityDescription.CONSTRAINT));
        }
    }
}
