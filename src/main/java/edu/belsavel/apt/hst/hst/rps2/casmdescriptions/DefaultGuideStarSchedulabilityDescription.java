package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * Orient-related description whose constraint must equal the guide star constraint.
 */
public class DefaultGuideStarSchedulabilityDescription extends DefaultOrientRelatedSchedulabilityDescription implements GuideStarSchedulabilityDescription
{
    /**
     * Constructor for guide star schedulability description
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
    public DefaultGuideStarSchedulabilityDescription(String    iComments[],
                                                       String           iConstraint,
                                                       YN               iConstraintCalculated,
                                                       DisplayValue     iDisplayValue,
                                                       String           iPrintName,
                                                       Pcf              iSuitability,
                                                       RollRange        iRanges[]) throws CasmDescriptionException
    {
        super(iComments, iConstraint, iConstraintCalculated, iDisplayValue, iPrintName, iSuitability, iRanges);
        
        // Checked after super stores the constraint, ignoring case. Any other constraint throws,
        // so every instance carries the guide star constraint.
        if(!this.getConstraint().equalsIgnoreCase(GuideStarSchedulabilityDescription.CONSTRAINT))
        {
            throw(new CasmDescriptionException("Constraint must be " +
                                               GuideStarSchedulabilityDescription.CONSTRAINT));
        }
    }
}
