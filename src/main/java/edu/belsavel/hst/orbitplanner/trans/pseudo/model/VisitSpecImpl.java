/*
 * Implements every VisitSpec accessor with a fixed result. Any values a caller writes are dropped,
 * and every read returns the same default however the object was set up. The class keeps no
 * fields, so instances are interchangeable.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;

/**
 * VisitSpec that holds no state: getters return false, 0 or null, and setters ignore their
 * arguments.
 */
public class VisitSpecImpl implements VisitSpec
{
    /**
     * A read never reflects an earlier write: after visitNumber("1"), visitNumber() still returns
     * null.
     */
    public String visitNumber()
    {
        return null;
    }

    public void visitNumber(String visitNumber)
    {
    }

    public String visitPriority()
    {
        return null;
    }

    public void visitPriority(String visitPriority)
    {
    }

    public String srPCSMode()
    {
        return null;
    }

    public void srPCSMode(String sCSMode)
    {
    }

    public boolean srDropToGyro()
    {
        return false;
    }

    public void srDropToGyro(boolean srDropToGyro)
    {
    }

    public boolean srDropToGyroNoReacq()
    {
        return false;
    }

    public void srDropToGyroNoReacq(boolean srDropToGyroNoReacq)
    {
    }

    public boolean srSameOrient()
    {
        return false;
    }

    public void srSameOrient(boolean srSameOrient)
    {
    }

    public boolean srOrientFrom()
    {
        return false;
    }

    public void srOrientFrom(boolean srOrientFrom)
    {
    }

    /**
     * Both arrays are ignored, and nothing inspects them for null or length.
     */
    public void setOrientRanges(double [] srOrientFromRange1, double [] srOrientFromRange2)
    {
    }

    public boolean srCVZ()
    {
        return false;
    }

    public void srCVZ(boolean srCVZ)
    {
    }

    public Object srVisibilityPercentage()
    {
        return null;
    }

    public void srVisibilityPercentage(Object srVisibilityPercentage)
    {
    }

    public Object srVisibilityInterval()
    {
        return null;
    }

    public void srVisibilityInterval(Object srVisibilityInterval)
    {
    }

    /**
     * This class declares no getter for the gyro bias update flag, only this setter.
     */
    public void srGyroBiasUpdate(boolean srGyroBiasUpdate)
    {
    }

    public boolean srNoTrack()
    {
        return false;
    }

    public void srNoTrack(boolean srNoTrack)
    {
    }

    /**
     * This returns a boxed Double that is null, so a caller that unboxes it into a double gets a
     * NullPointerException.
     */
    public Double srBEA()
    {
        return null;
    }

    public void srBEA(Object srBEA)
    {
    }

    public String srGyroMode()
    {
        return null;
    }

    public void srGyroMode(String srGyroMode)
    {
    }

    public boolean srNoSingleStarGuiding()
    {
        return false;
    }

    public void srNoSingleStarGuiding(boolean srNoSingleStarGuiding)
    {
    }

    /**
     * The same unboxing rule as srBEA applies to this Double.
     */
    public Double coronSlew()
    {
        return null;
    }

    public void coronSlew(Object coronSlew)
    {
    }

    public boolean inMosaic()
    {
        return false;
    }

    public void inMosaic(boolean inMosaic)
    {
    }

    /**
     * Both index arrays are accepted and dropped unread.
     */
    public void setPrimeReadouts(int [] primeReadoutPatternNum, int [] primeReadoutPatternIndex)
    {
    }
}
