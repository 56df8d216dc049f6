/*
 * Immutable holder for the description parameters: proposal number, visit and planning start and
 * end values. toString writes them back in the form's keyword layout, using the parameter names
 * from DescriptionParametersForm.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

public class DefaultDescriptionParameters implements DescriptionParameters
{
    private double  fPlanningEnd = 0.0;
    private double  fPlanningStart = 0.0;
    private int     fProposal = 0;
    private String  fVisit = null;

    /**
     * Constructor
     * 
     * @param iProposal Proposal ID
     * @param iVisit Visit ID
     * @param iPlanningStart Start time of schedulzation
     * @param iPlanningEnd End time of schedulzation
     */
    public DefaultDescriptionParameters(int iProposal,
                                        String iVisit,
                                        double iPlanningStart,
                                        double iPlanningEnd)
    {
        fProposal = iProposal;
        fVisit = iVisit;
        fPlanningStart = iPlanningStart;
        fPlanningEnd = iPlanningEnd;
    }

    public double getPlanningEnd()
    {
        return(fPlanningEnd);
    }

    public double getPlanningStart()
    {
        return(fPlanningStart);
    }

    public int getProposal()
    {
        return(fProposal);
    }

    public String getVisit()
    {
        return(fVisit);
    }

    public String toString()
    {
        // Gives the form name followed by one tab-indented ":name value" line per field. For
        // example, proposal 12345 appears as a line with the proposal keyword followed by 12345. A
        // null visit prints as "null".
        return(   DescriptionParametersForm.FORM_NAME
               + System.getProperty("line.separator")
               + "\t :" + DescriptionParametersForm.PROPOSAL_FORM_PARAMETER_NAME + " " + fProposal
               + System.getProperty("line.separator")
               + "\t :" + DescriptionParametersForm.VISIT_FORM_PARAMETER_NAME + " " + fVisit
               + System.getProperty("line.separator")
               + "\t :" + DescriptionParametersForm.PLANNING_START_FORM_PARAMETER_NAME + " " + fPlanningStart
               + System.getProperty("line.separator")
               + "\t :" + DescriptionParametersForm.PLANNING_END_FORM_PARAMETER_NAME + " " + fPlanningEnd
              );
    }
}
