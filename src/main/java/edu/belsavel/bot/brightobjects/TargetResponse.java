package edu.belsavel.bot.brightobjects;

/**
 * A target detector data container.
 *
 */
public class TargetResponse
        {
    private final BrightObjectTarget fTarget;

    private final ExposureDescription fExposure;

    private final DetectorCompoundResponse fResponse;

    /**
     *
     * @param iTarget
     * @param iExposure
     * @param iResponse
     */
    public TargetResponse(BrightObjectTarget iTarget, ExposureDescription iExposure, DetectorCompoundResponse iResponse)
    {
        // The references are stored as given, with no null checks.
        fTarget = iTarget;
        fExposure = iExposure;
        fResponse = iResponse;
    }

    /**
     *
     * @return the target
     */
    public BrightObjectTarget getTarget()
    {
        return this.fTarget;
    }

    /**
     *
     * @return the exposure description
     */
    public ExposureDescription getExposure()
    {
        return this.fExposure;
    }

    /**
     *
     * @return the target's response for the specified exposure description
     */
    public DetectorCompoundResponse getResponse()
    {
        return this.fResponse;
    }


    }
