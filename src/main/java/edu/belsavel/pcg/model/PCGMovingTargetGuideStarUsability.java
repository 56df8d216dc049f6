package edu.belsavel.pcg.model;

/**
 * Guide star usability for a moving target.
 */
public class PCGMovingTargetGuideStarUsability {

    private PCGDuration fUsableGuideStarDuration;

    public PCGDuration getUsableGuideStarDuration() {
        return fUsableGuideStarDuration;
    }
}
