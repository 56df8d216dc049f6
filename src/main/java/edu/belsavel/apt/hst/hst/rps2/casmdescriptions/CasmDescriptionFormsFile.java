/*
 * Reads a Lisp forms file and turns it into one CasmDescription. The superclass parses the file
 * into raw forms. The constructor then picks forms out by name, ignoring case: description
 * parameters, roll range descriptions, schedulability descriptions and a suitability summary. It
 * checks how many of each there are, sorts the schedulability descriptions and stores everything
 * in a DefaultCasmDescription. Every getter forwards to that stored object.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.FormsFile;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Vector;

public class CasmDescriptionFormsFile extends FormsFile implements CasmDescription
{
    /**
     * Set only at the end of the constructor. Any exception thrown earlier aborts construction, so
     * a finished instance always has this field set.
     */
    private CasmDescription    fCasmDescription = null;
    
    /**
     * Constructor
     * 
     * @param iCvDescFile Casm description file
     * @throws FileNotFoundException 
     * @throws Rps2LispFormException 
     * @throws CasmDescriptionException 
     */
    public CasmDescriptionFormsFile(File iCvDescFile) throws FileNotFoundException, Rps2LispFormException, CasmDescriptionException
    {
        super(iCvDescFile);
        Form[]                              lDataForms = getRawDataForms();
        List<SchedulabilityDescriptionForm> lSchedulabilityDescriptionsList = new Vector<SchedulabilityDescriptionForm>();
        DescriptionParameters               lDescriptionParameters = null;
        RollRangeDescription                lRollRanges = null;
        SuitabilitySummary                  lSuitabilitySummary = null;

        // Forms whose names match none of the four form names are skipped without error.
        for(int i = 0; i < lDataForms.length; i ++)
        {
            if(lDataForms[i].getName().equalsIgnoreCase(DescriptionParametersForm.FORM_NAME))
            {
                if(lDescriptionParameters != null)
                {
                    throw(new CasmDescriptionException("Only one description parameters form allowed!"));
                }
                lDescriptionParameters = new DescriptionParametersForm(lDataForms[i]);
            }
            else if(lDataForms[i].getName().equalsIgnoreCase(RollRangeDescriptionForm.FORM_NAME))
            {
                RollRangeDescription    lRollRangeDescription = new RollRangeDescriptionForm(lDataForms[i]);
                // Roll range forms of any type other than TARGET or TWOGYRO are parsed, so they
                // must still be valid, but they are then dropped. A second TARGET or TWOGYRO form
                // is an error.
                if(   (lRollRangeDescription.getType() == RollRangeType.TARGET)
                   || (lRollRangeDescription.getType() == RollRangeType.TWOGYRO)
                  )
                {
                    if(lRollRanges != null)
                    {
                        throw(new CasmDescriptionException("Only one roll range description is allowed!"));
                    }
                    lRollRanges = lRollRangeDescription;
                }
            }
            else if(lDataForms[i].getName().equalsIgnoreCase(SchedulabilityDescriptionForm.FORM_NAME))
            {
                // Schedulability descriptions are collected in file order here and sorted after
                // the loop.
                lSchedulabilityDescriptionsList.add(SchedulabilityDescriptionForm.makeSchedulabilityDescription(lDataForms[i]));
            }
            else if(lDataForms[i].getName().equalsIgnoreCase(SuitabilitySummaryForm.FORM_NAME))
            {
                // A suitability summary is optional. If several appear, the last one replaces the
                // earlier ones and no error is raised.
                lSuitabilitySummary = new SuitabilitySummaryForm(lDataForms[i]);
            }
        }
        // Description parameters and a TARGET or TWOGYRO roll range description are both required;
        // only the suitability summary may be absent.
        if(lDescriptionParameters == null)
        {
            throw(new CasmDescriptionException("Description parameters are missing!"));
        }
        if(lRollRanges == null)
        {
            throw(new CasmDescriptionException("Roll ranges are missing!"));
        }
        // Copies the list into an array because SchedulabilityDescriptionForm.sort takes an array.
        SchedulabilityDescription lUnsortedSchedulabilityDescriptions[] = new SchedulabilityDescription[lSchedulabilityDescriptionsList.size()];
        for(int i = 0; i < lSchedulabilityDescriptionsList.size(); i ++)
        {
            lUnsortedSchedulabilityDescriptions[i] = lSchedulabilityDescriptionsList.get(i);
        }
        SchedulabilityDescription lSchedulabilityDescriptions[] = SchedulabilityDescriptionForm.sort(lUnsortedSchedulabilityDescriptions);

        fCasmDescription = new DefaultCasmDescription(lRollRanges, lDescriptionParameters, lSchedulabilityDescriptions, lSuitabilitySummary);
    }

    public final RollRangeDescription getRollRanges()
    {
        return(fCasmDescription.getRollRanges());
    }

    public final DescriptionParameters getDescriptionParameters()
    {
        return(fCasmDescription.getDescriptionParameters());
    }

    public final SchedulabilityDescription[] getSchedulabilityDescriptions()
    {
        return(fCasmDescription.getSchedulabilityDescriptions());
    }

    public final SuitabilitySummary getSuitabilitySummary()
    {
        return(fCasmDescription.getSuitabilitySummary());
    }

    public String toString()
    {
        // Puts the file's RPS stamp on its own line before the text of the stored description.
        String  lString = getRpsStamp().toString() +
                          System.getProperty("line.separator") +
                          fCasmDescription.toString();

        return(lString);
    }
}
