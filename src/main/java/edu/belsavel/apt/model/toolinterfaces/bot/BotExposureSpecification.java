package edu.belsavel.apt.model.toolinterfaces.bot;

import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.utilities.moss.MossPosition;

import java.util.List;

/**
 * An exposure as the Bright Object Tool sees it.
 */
public interface BotExposureSpecification {

    /** The exposure's direct children of the class (its copies for BotExposureCopy). */
    <T> List<T> getChildren(Class<T> iClass);

    String getNumber();

    String getVisitNumber();

    String getConfig();

    String getOpmode();

    String getAperture();

    String getSpectralElement();

    String getSpectralElement2();

    String getWavelength();

    BotTarget getBotTarget();

    HstTime getExposureTime();

    /** The time of one MULTIACCUM readout sequence, or null. */
    HstTime getMultiAccumExposureTime();

    int getNumberOfSplits();

    /** The value of the optional parameter of that name, or null. */
    Object getOptionalParameterByName(String iName);

    boolean isSpatialScan();

    /** True when the exposure is the primary of coordinated parallels. */
    boolean isPrimaryParallel();

    List<? extends BotExposureSpecification> getParallelExposures();

    /** The positions of a moving target over the exposure's time, or an empty list. */
    List<MossPosition> getEphemeris();

    MossPosition getCurrentPosition();

    void setCurrentPosition(MossPosition iPosition);

    void setProccessedUsingBot(boolean iProcessed);

    boolean wasProcessedUsingBot();
}
