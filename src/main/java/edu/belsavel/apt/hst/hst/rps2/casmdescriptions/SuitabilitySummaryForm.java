/*
 * Reads a suitability-summary LISP form into four day counts and derives a visibility verdict and
 * a message from them. The constructor checks the form name and the four count parameters, reads
 * each count as an int, classifies the counts and stores everything in a
 * DefaultSuitabilitySummary. Every getter and toString then forwards to that held summary, which
 * subclasses may swap through the protected setter.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

public class SuitabilitySummaryForm extends Form implements SuitabilitySummary
    {
    
    // Constants
    public static final String DAYS_HIGH_PARAMETER_NAME = "days-high".intern();
    public static final String DAYS_HIGH_MED_PARAMETER_NAME = "days-high-med".intern();
    public static final String DAYS_LOW_MED_PARAMETER_NAME = "days-low-med".intern();
    public static final String DAYS_LOW_PARAMETER_NAME = "days-low".intern();
    public static final String FORM_NAME = "suitability-summary".intern();
    
    
    // Instance variables
    private SuitabilitySummary fSuitabilitySummary = null;
    
    
    // Constructors
    /**
     *  Constructs a new <code>SuitabilitySummaryForm</code> that is based on the supplied LISP form.
     *
     *  @param      iSourceForm
     *                  A non-<code>null</code> LISP form that contains an APT suitability summary.
     *  @exception  CasmDescriptionException
     *                  If the APT suitability summary contained by the form could not be parsed
     *                  properly.
     */
    protected SuitabilitySummaryForm(Form iSourceForm)
        throws CasmDescriptionException
        {
        super(iSourceForm);
        
        // Check the parameters to verify that everything is OK.
        internalCheckFormParameters();
        
        // Get the description from the form's parameters.
        int lDaysHigh = 0;
        int lDaysHighMed = 0;
        int lDaysLowMed = 0;
        int lDaysLow = 0;
        String lMessage = "";
        String lVisibility = "";
        
        // Any exception from reading a count is rethrown with the form name in the message, for
        // example "Couldn't parse suitability-summary: " followed by the original message.
        try
            {
            lDaysHigh = getIntParameter(DAYS_HIGH_PARAMETER_NAME);
            lDaysHighMed = getIntParameter(DAYS_HIGH_MED_PARAMETER_NAME);
            lDaysLowMed = getIntParameter(DAYS_LOW_MED_PARAMETER_NAME);
            lDaysLow = getIntParameter(DAYS_LOW_PARAMETER_NAME);
            }
        catch (Exception lException)
            {
            throw new CasmDescriptionException("Couldn't parse " + FORM_NAME + ": "
                    + lException.getMessage());
            }
        
        lMessage = "";
        // The tests run from the worst case down. With no high, high-medium or low-medium days the
        // verdict is NO; otherwise it is LOW when there are no high or high-medium days; otherwise
        // it is HARD when there are fewer than 6 high days. All-zero counts would also pass the
        // later tests, so this order matters, and days-low is never consulted. For example, counts
        // 0, 0, 3 give LOW and counts 2, 5, 0 give HARD.
        if (lDaysHigh + lDaysHighMed + lDaysLowMed == 0)
            {
            lMessage = "No visibility available";
            lVisibility = "NO";
            }
        else if (lDaysHigh + lDaysHighMed == 0)
            {
            lMessage = "Only low visibility days available";
            lVisibility = "LOW";
            }
        else if (lDaysHigh < 6)
            {
            lMessage = "Less than 6 days of high visibility available";
            lVisibility = "HARD";
            }

        // When there are 6 or more high days no branch matches, so the message and visibility stay
        // empty strings. For example, counts 10, 0, 0, 0 give "" for both.
        fSuitabilitySummary = new DefaultSuitabilitySummary(lDaysHigh, lDaysHighMed, lDaysLowMed,
                lDaysLow, lMessage, lVisibility);
        }
    
    
    protected void checkFormParameters() throws CasmDescriptionException
        {
        internalCheckFormParameters();
        }
    
    
    // SuitabilitySummary Interface Methods
    
    /**
     *  @inheritDoc
     */
    @Override
    public int getDaysHigh()
        {
        return fSuitabilitySummary.getDaysHigh();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public int getDaysHighMed()
        {
        return fSuitabilitySummary.getDaysHighMed();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public int getDaysLowMed()
        {
        return fSuitabilitySummary.getDaysLowMed();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public int getDaysLow()
        {
        return fSuitabilitySummary.getDaysLow();
        }

    /**
    *  @inheritDoc
    */
    @Override
    public String getMessages()
        {
        return fSuitabilitySummary.getMessages();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public String getVisibility()
        {
        return fSuitabilitySummary.getVisibility();
        }
    
    
    // Support Methods
    
    /**
     *  Checks if the parameters of the form are legal.
     *
     *  @exception CasmDescriptionException
     *                  Thrown if there is any abnormal parameter condition.
     */
    private void internalCheckFormParameters() throws CasmDescriptionException
        {
        // Checks that the form is named suitability-summary and passes each of the four count
        // parameters to checkFormParameter. A Form exception is rewrapped with its message kept.
        try
            {
            checkFormName(FORM_NAME);

            checkFormParameter(DAYS_HIGH_PARAMETER_NAME);
            checkFormParameter(DAYS_HIGH_MED_PARAMETER_NAME);
            checkFormParameter(DAYS_LOW_MED_PARAMETER_NAME);
            checkFormParameter(DAYS_LOW_PARAMETER_NAME);
            }
        catch (Rps2LispFormException lException)
            {
            throw new CasmDescriptionException(lException.getMessage());
            }
        }
    
    @Override
    public String toString()
        {
        return fSuitabilitySummary.toString();
        }
    
    /**
     * Lets subclasses read or replace the held summary. Every getter then reports from whatever
     * object was last set.
     */
    protected final SuitabilitySummary getSuitabilitySummary()
        { return fSuitabilitySummary; }
    
    protected final void setSuitabilitySummary(SuitabilitySummary iSuitabilitySummary)
        { fSuitabilitySummary = iSuitabilitySummary; }
    
    }
