/*
 * Turns a parsed "roll-range-description" form into a roll range description. The constructor
 * first checks the form name and the presence of all five parameters, then reads type, start and
 * end times, roll ranges and display, converting each with its own parser, and passes the results
 * to a DefaultRollRangeDescription. Every getter and toString delegate to that built description,
 * so the form's parameters are read only during construction. Parse failures surface as
 * CasmDescriptionException carrying the underlying message.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;
import edu.belsavel.utilities.lisp.LispList;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RollRangeDescriptionForm extends Form
    implements RollRangeDescription
{
    /**
     * These keys are used both by the presence check and by the parameter reads, so renaming one
     * changes what both expect in the form.
     */
    public static final String DISPLAY_FORM_PARAMETER_NAME =
            "display".intern();
    public static final String END_TIME_FORM_PARAMETER_NAME =
            "end-time".intern();
    public static final String FORM_NAME =
            "roll-range-description".intern();
    public static final String ROLL_RANGES_FORM_PARAMETER_NAME =
            "roll-ranges".intern();
    public static final String START_TIME_FORM_PARAMETER_NAME =
            "start-time".intern();
    public static final String TYPE_FORM_PARAMETER_NAME =
            "type".intern();

    /**
     * Assigned only as the constructor's last step, after every parameter has parsed.
     */
    private RollRangeDescription fRollRangeDescription = null;

    /**
     * Constructor.
     *
     * @exception CasmDescriptionException - Thrown if the keywords for
     *     this table independent set of descriptions,
     *     roll-range-description, are not found.
     */
    public RollRangeDescriptionForm(final Form iSourceForm) throws CasmDescriptionException
    {
        super(iSourceForm);

        // Verify the necessary parameters are present.
        this.internalCheckFormParameters();

        // Declared outside the try so values filled inside it can be passed on after it.
        RollRangeType lType = null;
        YearDay lStartDay = null;
        YearDay lEndDay = null;
        DisplayValue lDisplay = null;
        DatedRollRanges[] lRollRanges = null;

        try
        {
            String lTypeTag =
                    this.getStringParameter(RollRangeDescriptionForm.TYPE_FORM_PARAMETER_NAME);
            // The tag is matched ignoring case against :TARGET, :2-GYRO and :2-GYRO-LOW-VIS; any
            // other tag throws, which the catch below rewraps.
            lType = RollRangeType.getType(lTypeTag);

            String lStartTime =
                    this.getStringParameter(RollRangeDescriptionForm.START_TIME_FORM_PARAMETER_NAME);
            lStartDay = new YearDay(lStartTime);

            String lEndTime =
                    this.getStringParameter(RollRangeDescriptionForm.END_TIME_FORM_PARAMETER_NAME);
            lEndDay = new YearDay(lEndTime);

            lRollRanges = this.getRollRangesParameter();

            String lDisplayTag =
                    this.getStringParameter(RollRangeDescriptionForm.DISPLAY_FORM_PARAMETER_NAME);
            lDisplay = DisplayValue.getValue(lDisplayTag);
        }
        catch (Exception lException)
        {
            // Every failure from the reads, including a CasmDescriptionException already thrown by
            // a helper, is rewrapped with this prefix; only the message is kept, not the cause.
            throw new CasmDescriptionException(
                    "Couldn't parse roll ranges form: " + lException.getMessage());
        }

        // Argument order is display, end, ranges, start, type, which differs from the order the
        // values were read above.
        fRollRangeDescription =
                new DefaultRollRangeDescription(
                        lDisplay , lEndDay, lRollRanges, lStartDay, lType);
    }

    /**
     * Runs the same presence checks the constructor performs.
     */
    protected void checkFormParameters() throws CasmDescriptionException
    {
        internalCheckFormParameters();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription#getDisplay()
     */
    @Override
    public final DisplayValue getDisplay()
    {
        return fRollRangeDescription.getDisplay();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription#getEndTime()
     */
    @Override
    public final YearDay getEndTime()
    {
        return fRollRangeDescription.getEndTime();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription#getRollRanges()
     */
    @Override
    public final DatedRollRanges[] getRollRanges()
    {
        return fRollRangeDescription.getRollRanges();
    }

    /**
     * Pulls the roll-range parameter from a form.
     */
    private DatedRollRanges[] getRollRangesParameter() throws CasmDescriptionException
    {
        LispList lRollRangesLispList = null;

        try
        {
            // A lookup failure here is converted so callers see only CasmDescriptionException.
            lRollRangesLispList =
                    this.getLispListParameter(
                            RollRangeDescriptionForm.ROLL_RANGES_FORM_PARAMETER_NAME);
        }
        catch (Rps2LispFormException lException)
        {
            throw new CasmDescriptionException(
                    "Could get roll ranges: " + lException.getMessage());
        }
        // Entries keep the order of the source list; an empty roll-ranges list yields a
        // zero-length array.
        List lRollRangesList = new Vector();

        Iterator iter = lRollRangesLispList.iterator();
        while (iter.hasNext())
        {
            Object lRollRangeElement = iter.next();

            // Each entry must itself be a list; a bare symbol or number aborts the whole parse,
            // and building a DatedRollRanges from the sublist may throw as well.
            if (lRollRangeElement instanceof LispList)
            {
                LispList lRollRangeLispList = (LispList)lRollRangeElement;
                lRollRangesList.add(new DatedRollRanges(lRollRangeLispList));
            }
            else
            {
                throw new CasmDescriptionException(
                        "Roll range element is not a LispList!");
            }
        }

        // Convert the list to an array.
        DatedRollRanges[] lRollRanges =
                new DatedRollRanges[lRollRangesList.size()];
        for (int i = 0; i < lRollRangesList.size(); i++)
        {
            // The cast cannot fail because only DatedRollRanges objects are added to the list.
            lRollRanges[i] = (DatedRollRanges)lRollRangesList.get(i);
        }
        return lRollRanges;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription#getStartTime()
     */
    @Override
    public final YearDay getStartTime()
    {
        return fRollRangeDescription.getStartTime();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription#getType()
     */
    @Override
    public final RollRangeType getType()
    {
        return fRollRangeDescription.getType();
    }

    /**
     * Helper routine that insures that all of the necessary form parameters are in
     * place within an initialized FormDescriptor.
     */
    private void internalCheckFormParameters() throws CasmDescriptionException
    {
        try
        {
            // The form name is checked first, then each parameter in turn; the first failing check
            // throws and the rest are skipped.
            this.checkFormName(RollRangeDescriptionForm.FORM_NAME);
            this.checkFormParameter(RollRangeDescriptionForm.TYPE_FORM_PARAMETER_NAME);
            this.checkFormParameter(
                    RollRangeDescriptionForm.START_TIME_FORM_PARAMETER_NAME);
            this.checkFormParameter(RollRangeDescriptionForm.END_TIME_FORM_PARAMETER_NAME);
            this.checkFormParameter(
                    RollRangeDescriptionForm.ROLL_RANGES_FORM_PARAMETER_NAME);
            this.checkFormParameter(RollRangeDescriptionForm.DISPLAY_FORM_PARAMETER_NAME);
        }
        catch (Rps2LispFormException lException)
        {
            // Only the message is carried over, so the original exception type is lost.
            throw new CasmDescriptionException(lException.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Text comes entirely from the wrapped DefaultRollRangeDescription.
        return fRollRangeDescription.toString();
    }
}
