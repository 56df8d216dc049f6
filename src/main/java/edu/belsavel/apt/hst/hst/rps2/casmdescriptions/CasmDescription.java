package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * The contents of a CASM visit description (.cv-desc) file.
 */
public interface CasmDescription
{
    RollRangeDescription getRollRanges();

    DescriptionParameters getDescriptionParameters();

    /**
     * @return the schedulability descriptions, in constraint order
     */
    SchedulabilityDescription[] getSchedulabilityDescriptions();

    /**
     * @return the suitability summary, or null if the file has none
     */
    SuitabilitySummary getSuitabilitySummary();
}
