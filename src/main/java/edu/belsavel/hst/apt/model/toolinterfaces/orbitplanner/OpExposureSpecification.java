package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

/**
 * An exposure specification as the orbit planner sees it.
 */
public interface OpExposureSpecification extends OpExposureRequirements
{
    OpInstrumentParameters getOpOptionalParameterContainer();

    OpExposureCopy getOpSubexposure(int iSplitNum, int iCopyNum, int iPrimaryPatternPos, int iSecondaryPatternPos);

    String getActualDurationsNotAllowedReason();

    String getNumber();

    OpTarget getOpTarget();

    String getConfig();

    String getOpmode();

    String getAperture();

    /** The spectral elements, comma-separated when more than one. */
    String getSpectralElement();

    /** Seconds per iteration. */
    Double getExposureTime();

    Integer getNumberOfIterations();
}
