/*
 * Turns a parsed LISP form named schedulability-description into a SchedulabilityDescription, and
 * orders groups of such descriptions for display. The factory makeSchedulabilityDescription reads
 * the constraint parameter first and picks the guide-star form, the absolute-orient form or this
 * class. The chosen constructor then checks the form name and the required parameters, converts
 * each parameter into a typed value and hands them all to a DefaultSchedulabilityDescription.
 * Every interface getter, and toString, forwards to that held description, which subclasses may
 * replace through the protected setter. The static sort method ranks descriptions by the
 * CONSTRAINT_ORDER table.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;
import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

public class SchedulabilityDescriptionForm extends Form implements SchedulabilityDescription
{
    
    
    // Constants
    public static final String COMMENTS_FORM_PARAMETER_NAME = "comments".intern();
    public static final String CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME = "constraint-calculated".intern();
    public static final String CONSTRAINT_FORM_PARAMETER_NAME = "constraint".intern();
    
    /**
     * Maps a constraint name to a two-digit rank that sort puts in front of the name. The zero
     * padding makes string order match numeric order, so "09before" sorts ahead of "10after-abs".
     * The rank "00" is left free for constraints that are not in this table.
     */
    private static final Map<String, String> CONSTRAINT_ORDER = new HashMap<>();
    static
        {
        CONSTRAINT_ORDER.put("sun-exclusion", "01");
        CONSTRAINT_ORDER.put("moon-exclusion", "02");
        CONSTRAINT_ORDER.put("target-visibility", "03");
        CONSTRAINT_ORDER.put("guide-star", "04");
        CONSTRAINT_ORDER.put("moss", "05");
        CONSTRAINT_ORDER.put("cvz", "06");
        CONSTRAINT_ORDER.put("dark", "07");
        CONSTRAINT_ORDER.put("at", "08");
        CONSTRAINT_ORDER.put("before", "09");
        CONSTRAINT_ORDER.put("after-abs", "10");
        CONSTRAINT_ORDER.put("phase", "11");
        CONSTRAINT_ORDER.put("absolute-orient", "12");
        CONSTRAINT_ORDER.put("sky-grid-absolute-orient", "13");
        CONSTRAINT_ORDER.put("orient-from-nominal", "14");
        CONSTRAINT_ORDER.put("low-sky-visibility", "15");
        CONSTRAINT_ORDER.put("low-sky-window", "16");
        CONSTRAINT_ORDER.put("low-sky", "17");
        CONSTRAINT_ORDER.put("absolute-roll-restriction", "18");
        CONSTRAINT_ORDER.put("fhst-orb-viewing", "19");
        CONSTRAINT_ORDER.put("orb-viewing", "20");
        CONSTRAINT_ORDER.put("sky-grid-orb-viewing", "21");
        CONSTRAINT_ORDER.put("rel-time-links", "22");
        CONSTRAINT_ORDER.put("orient-from", "23");
        CONSTRAINT_ORDER.put("same-orient", "24");
        CONSTRAINT_ORDER.put("save-offset", "25");
        CONSTRAINT_ORDER.put("use-offset", "26");
        CONSTRAINT_ORDER.put("ephemeris-correction", "27");
        CONSTRAINT_ORDER.put("rel-suitability", "28");
        CONSTRAINT_ORDER.put("abs-suitability", "29");
        CONSTRAINT_ORDER.put("suitability", "30");
        }
    
    /**
     * Maps a constraint name to the label shown for it. The four visibility-related constraints
     * share one HTML link label built by getConstraintUrl, and both absolute-orient variants share
     * "Absolute Orient".
     */
    private static final Map<String, String> CONSTRAINT_PRINT_NAMES = new HashMap<>();
    static
        {
        CONSTRAINT_PRINT_NAMES.put("cvz", "CVZ");
        CONSTRAINT_PRINT_NAMES.put("dark", "Shadow");
        CONSTRAINT_PRINT_NAMES.put("at", "Between");
        CONSTRAINT_PRINT_NAMES.put("before", "Before");
        CONSTRAINT_PRINT_NAMES.put("after-abs", "After");
        CONSTRAINT_PRINT_NAMES.put("phase", "Phase");
        CONSTRAINT_PRINT_NAMES.put("absolute-orient", "Absolute Orient");
        CONSTRAINT_PRINT_NAMES.put("sky-grid-absolute-orient", "Absolute Orient");
        CONSTRAINT_PRINT_NAMES.put("orient-from-nominal", "Orient From Nominal");
        CONSTRAINT_PRINT_NAMES.put("sun-exclusion", "Sun");
        CONSTRAINT_PRINT_NAMES.put("moon-exclusion", "Moon");
        CONSTRAINT_PRINT_NAMES.put("target-visibility", getConstraintUrl("Target Visibility", "Target-Visibility.html"));
        CONSTRAINT_PRINT_NAMES.put("absolute-roll-restriction", "Combined Roll Restriction");
        CONSTRAINT_PRINT_NAMES.put("fhst-orb-viewing", getConstraintUrl("Target Visibility", "Target-Visibility.html"));
        CONSTRAINT_PRINT_NAMES.put("orb-viewing", getConstraintUrl("Target Visibility", "Target-Visibility.html"));
        CONSTRAINT_PRINT_NAMES.put("sky-grid-orb-viewing", getConstraintUrl("Target Visibility", "Target-Visibility.html"));
        CONSTRAINT_PRINT_NAMES.put("guide-star", "Guide Stars");
        CONSTRAINT_PRINT_NAMES.put("moss", "Moving Target");
        CONSTRAINT_PRINT_NAMES.put("rel-time-links", "Timing Link");
        CONSTRAINT_PRINT_NAMES.put("orient-from", "Orient From");
        CONSTRAINT_PRINT_NAMES.put("same-orient", "Same Orient");
        CONSTRAINT_PRINT_NAMES.put("rel-suitability", "Relative Windows");
        CONSTRAINT_PRINT_NAMES.put("abs-suitability", "Absolute Windows");
        CONSTRAINT_PRINT_NAMES.put("suitability", "Total Scheduling Windows");
        CONSTRAINT_PRINT_NAMES.put("low-sky-visibility", "Low Sky Visibility");
        CONSTRAINT_PRINT_NAMES.put("low-sky-window", "Low Sky Zodiacal Light");
        CONSTRAINT_PRINT_NAMES.put("low-sky", "Low Sky");
        CONSTRAINT_PRINT_NAMES.put("save-offset", "Save Offset");
        CONSTRAINT_PRINT_NAMES.put("use-offset", "Use Offset");
        CONSTRAINT_PRINT_NAMES.put("ephemeris-correction", "Ephem Correct");
        }
    
    public static final String DISPLAY_FORM_PARAMETER_NAME = "display".intern();
    /**
     * The name that checkFormName requires, so the constructor rejects a form carrying any other
     * name.
     */
    public static final String FORM_NAME = "schedulability-description".intern();
    public static final String PRINT_NAME_FORM_PARAMETER_NAME = "print-name".intern();
    public static final String SUITABILITY_FORM_PARAMETER_NAME = "suitability".intern();
    
    
    // Instance State
    private SchedulabilityDescription fSchedulabilityDescription = null;
    
    
    // Constructors
    
    /**
     *  Constructs a new <code>SchedulabilityDescriptionForm</code> that is based on the supplied LISP form.
     *
     *  @param      iSourceForm
     *                  A non-<code>null</code> LISP form that contains an APT schedulability description.
     *  @exception  CasmDescriptionException
     *                  If the APT schedulability description contained by the form could not be parsed
     *                  properly.
     */
    protected SchedulabilityDescriptionForm(Form iSourceForm)
        throws CasmDescriptionException
        {
        // The superclass is built from the source form first, because the check and every
        // parameter read below use the inherited Form methods on this object. The check that
        // follows is the private one, which a subclass cannot override, so only this class's
        // required parameters are enforced at this point.
        super(iSourceForm);
        
        // Check the parameters to verify that everything is OK.
        internalCheckFormParameters();
        
        // Get the description from the form's parameters.
        String lConstraint = null;
        // These locals hold the parsed values until all have been read. If any required read
        // fails, the catch below throws before a description is created, so the held description
        // is never built from a partial set of values.
        Pcf lSuitability = null;
        YN lConstraintCalculated = null;
        String lPrintName = null;
        String lType = null;
        DisplayValue lDisplay = null;
        
        String[] lComments = null;
        
        // Any exception from the parameter reads, from the Pcf constructor or from the tag test
        // below is caught by the handler after this block. The handler rethrows it as a
        // CasmDescriptionException that keeps the original message.
        try
            {
            lConstraint = getStringParameter(CONSTRAINT_FORM_PARAMETER_NAME);
            
            LispList lSuitabilityList = getLispListParameter(SUITABILITY_FORM_PARAMETER_NAME);
            lSuitability = new Pcf(lSuitabilityList);
            
            String lConstraintCalculatedString = getStringParameter(CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME);
            // Matching ignores case, so "y" and "Y" both give YN.Y. Any other value, such as
            // "yes", reaches the throw and ends construction.
            if (lConstraintCalculatedString.equalsIgnoreCase(YN.Y_TAG))
                {
                lConstraintCalculated = YN.Y;
                }
            else if (lConstraintCalculatedString.equalsIgnoreCase(YN.N_TAG))
                {
                lConstraintCalculated = YN.N;
                }
            else
                {
                // A plain Exception is enough here because the handler below wraps it. The caller
                // then sees "Couldn't parse schedulability description: constraint-calculated is
                // not Y or N!".
                throw new Exception(CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME + " is not " + YN.Y_TAG + " or " + YN.N_TAG + "!");
                }
            
            lPrintName = getStringParameter(PRINT_NAME_FORM_PARAMETER_NAME);
            
            // Comments arrive as a LISP list, and its items are collected in order. An empty list
            // yields a zero-length array rather than null.
            List<String> lCommentsList = new Vector<String>();
            Iterator lCommentsLispList = getLispListParameter(COMMENTS_FORM_PARAMETER_NAME).iterator();
            while (lCommentsLispList.hasNext())
                {
                Object lCommentObject = lCommentsLispList.next();
                String lComment = null;
                // String atoms are unwrapped with stringVal. Any other item falls back to
                // toString, so non-string items are kept in their printed form instead of being
                // rejected.
                if (lCommentObject instanceof LispString)
                    {
                    lComment = ((LispString) lCommentObject).stringVal();
                    }
                else
                    {
                    lComment = lCommentObject.toString();
                    }
                lCommentsList.add(lComment);
                }
            lComments = new String[lCommentsList.size()];
            for (int i = 0; i < lCommentsList.size(); ++i)
                {
                lComments[i] = lCommentsList.get(i);
                }
            }
        catch (Exception lException)
            {
            throw new CasmDescriptionException("Couldn't parse schedulability description: "
                    + lException.getMessage());
            }
        
        // The display parameter is optional.
        String lDisplayString = null;
        // Display is read in a separate try because it is optional. A display parameter that is
        // missing or cannot be read only leaves lDisplay null, whereas a failure on a required
        // parameter above ends construction. It is also absent from internalCheckFormParameters.
        try
            {
            lDisplayString = getStringParameter(DISPLAY_FORM_PARAMETER_NAME);
            }
        catch (Exception lException)
            {
            lDisplayString = null;
            }
        if (lDisplayString != null)
            {
            // This call is not inside a try, so any exception it raises leaves the constructor
            // without the parse-message wrapping.
            lDisplay = DisplayValue.getValue(lDisplayString);
            }
        
        // The held description is created only after every required parameter has parsed. All the
        // interface getters below forward to it.
        fSchedulabilityDescription = new DefaultSchedulabilityDescription(lComments, lConstraint, lConstraintCalculated,
                lDisplay, lPrintName, lSuitability);
        }
    
    
    /**
     * Runs the same validation the constructor ran, giving subclasses and callers a way to
     * re-check the form's name and required parameters.
     */
    protected void checkFormParameters() throws CasmDescriptionException
        {
        internalCheckFormParameters();
        }
    
    
    // SchedulabilityDescription Interface Methods
    
    /**
     *  @inheritDoc
     */
    @Override
    public final String[] getComments()
        {
        // Like the other getters below, this forwards to the held description. Its result
        // therefore depends on whatever object the constructor or setSchedulabilityDescription
        // last installed.
        return fSchedulabilityDescription.getComments();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final String getConstraint()
        {
        return fSchedulabilityDescription.getConstraint();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final YN getConstraintCalculated()
        {
        return fSchedulabilityDescription.getConstraintCalculated();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final DisplayValue getDisplay()
        {
        return fSchedulabilityDescription.getDisplay();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final String getPrintName()
        {
        return fSchedulabilityDescription.getPrintName();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final String getPrintString()
        {
        return fSchedulabilityDescription.getPrintString();
        }
    
    /**
     *  @inheritDoc
     */
    @Override
    public final Pcf getSuitability()
        {
        return fSchedulabilityDescription.getSuitability();
        }
    
    
    // Support Methods
    
    /**
     *  Returns an HTML link to the constraint's help documentation.
     *
     *  @param      iConstraintText
     *                  A non-<code>null</code> description of the constraint, used as the link text.
     *  @param      iConstraintURL
     *                  A non-<code>null</code> page name of the documentation for the specified constraint.
     *  @return     A non-<code>null</code> HTML link to the help documentation for the specified constraint.
     */
    private static String getConstraintUrl(String iConstraintText, String iConstraintURL)
        {
        // Builds an anchor whose href is a fixed help-documentation base followed by the page
        // name, with the constraint text as its visible label. For example, ("Target Visibility",
        // "Target-Visibility.html") gives a link labelled Target Visibility.
        return "<a href=\"https://apt-help.example/apt/external/help/documentation/" + iConstraintURL + "\">" + iConstraintText + "</a>";
        }
    
    /**
     *  Checks if the parameters of the form are legal.
     *
     *  @exception CasmDescriptionException
     *                  Thrown if there is any abnormal parameter condition.
     */
    private void internalCheckFormParameters() throws CasmDescriptionException
        {
        // Checks that the form is named schedulability-description and passes each of the five
        // required parameters to checkFormParameter. Display is not listed, which matches the way
        // the constructor reads it as optional. A Form exception is rewrapped with the same
        // message.
        try
            {
            checkFormName(FORM_NAME);
            checkFormParameter(CONSTRAINT_FORM_PARAMETER_NAME);
            checkFormParameter(SUITABILITY_FORM_PARAMETER_NAME);
            checkFormParameter(CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME);
            checkFormParameter(PRINT_NAME_FORM_PARAMETER_NAME);
            checkFormParameter(COMMENTS_FORM_PARAMETER_NAME);
            }
        catch (Rps2LispFormException lException)
            {
            throw new CasmDescriptionException(lException.getMessage());
            }
        }
    
    /**
     *  Returns an APT <code>SchedulabilityDescription</code> that is based on the supplied LISP form.
     *
     *  @param      iSourceForm
     *                  A <code>Form</code> that contains an APT <code>SchedulabilityDescription</code>.
     *  @return     A non-<code>null</code> APT <code>SchedulabilityDescription</code>.
     *  @exception  CasmDescriptionException
     *                  Thrown if the LISP form could not be parsed correctly into an APT
     *                  <code>SchedulabilityDescription</code>.
     */
    public static final SchedulabilityDescriptionForm makeSchedulabilityDescription(Form iSourceForm)
        throws CasmDescriptionException
        {
        SchedulabilityDescriptionForm lNewSchedulabilityDescription = null;
        
        // Presence is tested first, so a form without a constraint fails with this specific
        // message before any read is attempted.
        if (!iSourceForm.contains(CONSTRAINT_FORM_PARAMETER_NAME))
            {
            throw new CasmDescriptionException("Schedulability Description form does not contain "
                    + CONSTRAINT_FORM_PARAMETER_NAME + ".");
            }
        
        String lConstraint = null;
        try
            {
            lConstraint = iSourceForm.getStringParameter(CONSTRAINT_FORM_PARAMETER_NAME);
            }
        catch (Rps2LispFormException lException)
            {
            throw new CasmDescriptionException("Could not get constraint: "
                    + lException.getMessage());
            }
        
        // The concrete class is picked by comparing the constraint, ignoring case, with each
        // specialised class's CONSTRAINT value. Both specialised forms are assigned to a
        // SchedulabilityDescriptionForm variable, so they are subclasses of this one. Every other
        // constraint, including those listed in CONSTRAINT_ORDER, gets this base class, and the
        // chosen constructor validates the whole form.
        if (lConstraint.equalsIgnoreCase(GuideStarSchedulabilityDescription.CONSTRAINT))
            {
            lNewSchedulabilityDescription = new GuideStarSchedulabilityDescriptionForm(iSourceForm);
            }
        else if (lConstraint.equalsIgnoreCase(AbsoluteOrientSchedulabilityDescription.CONSTRAINT))
            {
            lNewSchedulabilityDescription = new AbsoluteOrientSchedulabilityDescriptionForm(iSourceForm);
            }
        else
            {
            lNewSchedulabilityDescription = new SchedulabilityDescriptionForm(iSourceForm);
            }
        
        return lNewSchedulabilityDescription;
        }
    
    /**
     *  Returns a sorted array of <code>SchedulabilityDescriptions</code> that is based on the
     *  <code>SchedulabilityDescriptions</code> that are in the unordered array. The sort is based on the
     *  following fixed orders.
     *  <ol>
     *  <li>All explicitly recognized constraints are sorted into an sub-order as show below. A constraint
     *      and its order are contained in the <code>CONSTRAINT_ORDER</code> constant</li>
     *  <li>Unrecognized constraints are placed first in sub-order.</li>
     */
    public static final SchedulabilityDescription[] sort(SchedulabilityDescription[] iUnorderedDescriptions)
        {
        // Define the ordered descriptions.
        SchedulabilityDescription[] lOrderedDescriptions = new SchedulabilityDescription[iUnorderedDescriptions.length];
        
        // Load a map with keys based on orders of the constraints and a sorted tree of the same keys.
        Map<String, SchedulabilityDescription> lDescriptionsMap = new HashMap<String, SchedulabilityDescription>();
        // Each description is stored under a key made of its two-digit rank plus its constraint
        // name, and this TreeSet keeps those keys in natural String order, which becomes the
        // output order. For example, inputs with constraints suitability, cvz and custom get the
        // keys "30suitability", "06cvz" and "00custom", so they come out as custom, cvz,
        // suitability.
        TreeSet<String> lOrderedKeys = new TreeSet<String>();
        for (int i = 0; i < iUnorderedDescriptions.length; ++i)
            {
            SchedulabilityDescription lDescription = iUnorderedDescriptions[i];
            
            String lDescriptionName = lDescription.getConstraint();
            // A constraint missing from CONSTRAINT_ORDER gets rank "00". Such constraints
            // therefore come before every recognized one and sort alphabetically by name among
            // themselves.
            Object lDescriptionOrder = CONSTRAINT_ORDER.get(lDescriptionName);
            if (lDescriptionOrder == null)
                {
                lDescriptionOrder = "00";
                }
            String lKey = lDescriptionOrder + lDescriptionName;
            // Two descriptions with the same constraint would share a key, and the second would
            // overwrite the first in the map. Appending "1" until the key is unused keeps both:
            // two moss entries get "05moss" and "05moss1", and since a prefix sorts first, the
            // earlier input stays ahead.
            while (lOrderedKeys.contains(lKey))
                {
                lKey = lKey + "1";
                }
            lOrderedKeys.add(lKey);
            lDescriptionsMap.put(lKey, lDescription);
            }
        
        // Create and order the array.
        Iterator lIterator = lOrderedKeys.iterator();
        // Each input receives its own distinct key, so the set holds exactly as many keys as the
        // array has slots and next() never runs out. An empty input returns an empty array.
        for (int i = 0; i < lOrderedDescriptions.length; ++i)
            {
            Object lKey = lIterator.next();
            lOrderedDescriptions[i] = lDescriptionsMap.get(lKey);
            }
        
        return lOrderedDescriptions;
        }
    
    @Override
    public String toString()
        {
        return fSchedulabilityDescription.toString();
        }
    
    /**
     * Lets subclasses read or replace the held description after this constructor has built it.
     * Replacing it changes what every getter and toString report.
     */
    protected final SchedulabilityDescription getSchedulabilityDescription()
        { return fSchedulabilityDescription; }
    
    protected final void setSchedulabilityDescription(SchedulabilityDescription iSchedulabilityDescription)
        { fSchedulabilityDescription = iSchedulabilityDescription; }
    
    }
