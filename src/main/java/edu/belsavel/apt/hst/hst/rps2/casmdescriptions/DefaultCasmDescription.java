/*
 * Plain holder for a parsed CASM description: the roll range description, the description
 * parameters, the schedulability descriptions and an optional suitability summary. The
 * schedulability array is copied both when it comes in and when it goes out, so neither the caller
 * nor this object can change the other's array. The element objects are still shared.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

public class DefaultCasmDescription implements CasmDescription
{
    private RollRangeDescription    fRollRanges = null;
    private DescriptionParameters   fDescriptionParameters = null;
    private SchedulabilityDescription   fSchedulabilityDescriptions[] = null;
    private SuitabilitySummary          fSuitabilitySummary = null;

    /**
     * This constructor leaves fSuitabilitySummary null; the four-argument constructor chains here
     * and then sets it.
     */
    public DefaultCasmDescription(RollRangeDescription iRollRanges,
                                  DescriptionParameters iDescriptionParameters,
                                  SchedulabilityDescription iSchedulabilityDescription[])
    {
        fRollRanges = iRollRanges;
        fDescriptionParameters = iDescriptionParameters;

        // iSchedulabilityDescription must not be null, because its length is read here.
        fSchedulabilityDescriptions = new SchedulabilityDescription[iSchedulabilityDescription.length];
        for(int i = 0; i < fSchedulabilityDescriptions.length; i ++)
        {
            fSchedulabilityDescriptions[i] = iSchedulabilityDescription[i];
        }
    }

    public DefaultCasmDescription(RollRangeDescription iRollRanges,
                                  DescriptionParameters iDescriptionParameters,
                                  SchedulabilityDescription iSchedulabilityDescription[],
                                  SuitabilitySummary        iSuitabilitySummary)
    {
        this(iRollRanges, iDescriptionParameters, iSchedulabilityDescription);
        fSuitabilitySummary = iSuitabilitySummary;
    }

    public RollRangeDescription getRollRanges()
    {
        return(fRollRanges);
    }

    public DescriptionParameters getDescriptionParameters()
    {
        return(fDescriptionParameters);
    }

    public SchedulabilityDescription[] getSchedulabilityDescriptions()
    {
        SchedulabilityDescription   lExportSchedulabilityDescriptions[] = new SchedulabilityDescription[fSchedulabilityDescriptions.length];
        for(int i = 0; i < lExportSchedulabilityDescriptions.length; i ++)
        {
            lExportSchedulabilityDescriptions[i] = fSchedulabilityDescriptions[i];
        }
        return(lExportSchedulabilityDescriptions);
    }

    public SuitabilitySummary getSuitabilitySummary()
    {
        return(fSuitabilitySummary);
    }

    public String toString()
    {
        // The suitability summary is left out of this text. The roll range text ends with a line
        // separator and each schedulability description starts with one, so a blank line comes
        // before the first description.
        String  lString = fDescriptionParameters.toString() +
                          System.getProperty("line.separator") +
                          fRollRanges.toString() +
                          System.getProperty("line.separator");
        for(int i = 0; i < fSchedulabilityDescriptions.length; i ++)
        {
            lString += System.getProperty("line.separator") + fSchedulabilityDescriptions[i];
        }
        return(lString);
    }
}
