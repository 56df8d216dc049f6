/*
 * Implements ExposureSpec with no state. Every query answers a fixed default: null for String and
 * Object values, false for flags, 0 for the count, and an empty array for lists and tables. Every
 * setter, including the List overloads and setOptionalParameter, discards its argument. Because
 * nothing is stored, a value written through one method is never seen through its paired query.
 * TransImpl.ensureExposureSpec builds a new instance on each call, so callers share nothing
 * through it either.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;

import java.util.List;

/**
 * Has no fields, so instances are interchangeable and any number may be created or dropped without
 * affecting one another.
 */
public class ExposureSpecImpl implements ExposureSpec
{

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#originalExp()
     */
    public String originalExp()
    {
        // Answers null whatever was passed to originalExp(String), since that setter keeps
        // nothing; callers reading it must accept null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#originalExp(java.lang.String)
     */
    public void originalExp(String newOriginalExp)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#visitNumber()
     */
    public String visitNumber()
    {
        // visitNumber is null on every call, independent of any visitNumber(String) call before
        // it.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#visitNumber(java.lang.String)
     */
    public void visitNumber(String newVisitNumber)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#timePerExposure()
     */
    public Object timePerExposure()
    {
        // timePerExposure is typed Object and always comes back null, so a caller that casts it to
        // a wrapper and unboxes it gets a NullPointerException unless it checks first.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#timePerExposure(java.lang.Object)
     */
    public void timePerExposure(Object newTimePerExposure)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#config()
     */
    public String config()
    {
        // config returns null; a value set through config(String) is dropped and cannot be read
        // back.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#config(java.lang.String)
     */
    public void config(String newConfig)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#opmode()
     */
    public String opmode()
    {
        // opmode returns null regardless of earlier opmode(String) calls.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#opmode(java.lang.String)
     */
    public void opmode(String newOpmode)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#apertures()
     */
    public String[] apertures()
    {
        // Builds a new zero-length array on each call, so a loop over it runs zero times, and
        // nothing a caller does to it reaches later calls.
        return new String[0];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#apertures(java.lang.String[])
     */
    public void apertures(String[] newApertures)
    {

    }

    /**
     * Overload taking a List instead of an array; like the array setter it stores nothing, so
     * apertures() still answers an empty array afterwards.
     */
    public void apertures(List<String> newApertures)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#spectralElements()
     */
    public String[] spectralElements()
    {
        // spectralElements answers a fresh empty array rather than null, so a length check works
        // without a null test.
        return new String[0];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#spectralElements(java.lang.String[])
     */
    public void spectralElements(String[] newSpectralElements)
    {

    }

    /**
     * List form of the spectralElements setter; the list is neither read nor kept, so passing null
     * or an empty list changes nothing.
     */
    public void spectralElements(List<String> newSpectralElements)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minwave()
     */
    public Object minwave()
    {
        // minwave returns null; the Object given to minwave(Object) is ignored.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minwave(java.lang.Object)
     */
    public void minwave(Object newMinwave)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#numbOfExp()
     */
    public int numbOfExp()
    {
        // The exposure count is 0 on every call, so a loop bounded by numbOfExp() runs no times,
        // whatever numbOfExp(int) was given.
        return 0;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#numbOfExp(int)
     */
    public void numbOfExp(int newNumbOfExp)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#cfstatus()
     */
    public String cfstatus()
    {
        // cfstatus returns null no matter what cfstatus(String) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#cfstatus(java.lang.String)
     */
    public void cfstatus(String newCfstatus)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#comments()
     */
    public String comments()
    {
        // comments returns null; text passed to comments(String) is not kept.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#comments(java.lang.String)
     */
    public void comments(String newComments)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#posTargX()
     */
    public Object posTargX()
    {
        // posTargX is null, and posTargY below is null too, so no offset pair can be read from
        // this object.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#posTargX(java.lang.Object)
     */
    public void posTargX(Object newPosTargX)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#posTargY()
     */
    public Object posTargY()
    {
        // posTargY returns null, matching posTargX.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#posTargY(java.lang.Object)
     */
    public void posTargY(Object newPosTargY)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#PCSMode()
     */
    public String PCSMode()
    {
        // PCSMode returns null regardless of PCSMode(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#PCSMode(java.lang.String)
     */
    public void PCSMode(String newPCSMode)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#SAAContour()
     */
    public String SAAContour()
    {
        // SAAContour returns null; its setter discards the value.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#SAAContour(java.lang.String)
     */
    public void SAAContour(String newSAAContour)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#intAcq()
     */
    public String intAcq()
    {
        // intAcq returns null on every call, including after intAcq(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#intAcq(java.lang.String)
     */
    public void intAcq(String newIntAcq)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#reqUplink()
     */
    public boolean reqUplink()
    {
        // reqUplink is false on every call; reqUplink(true) has no effect on it.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#reqUplink(boolean)
     */
    public void reqUplink(boolean newReqUplink)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#RTAnalysis()
     */
    public boolean RTAnalysis()
    {
        // RTAnalysis answers false even after RTAnalysis(true).
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#RTAnalysis(boolean)
     */
    public void RTAnalysis(boolean newRTAnalysis)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#format()
     */
    public String format()
    {
        // format returns null; format(String) keeps nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#format(java.lang.String)
     */
    public void format(String newFormat)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#GSPair()
     */
    public String GSPair()
    {
        // GSPair returns null independent of GSPair(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#GSPair(java.lang.String)
     */
    public void GSPair(String newGSPair)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#useOffset()
     */
    public String useOffset()
    {
        // useOffset returns null, as does saveOffset below; neither setter stores its value.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#useOffset(java.lang.String)
     */
    public void useOffset(String newUseOffset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#saveOffset()
     */
    public String saveOffset()
    {
        // saveOffset returns null whatever saveOffset(String) was passed.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#saveOffset(java.lang.String)
     */
    public void saveOffset(String newSaveOffset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#shadow()
     */
    public boolean shadow()
    {
        // shadow is false whatever shadow(boolean) was given.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#shadow(boolean)
     */
    public void shadow(boolean newShadow)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#lowSky()
     */
    public boolean lowSky()
    {
        // lowSky is false on every call; lowSky(true) is ignored.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#lowSky(boolean)
     */
    public void lowSky(boolean newLowSky)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#requiresEphemerisCorrection()
     */
    public String requiresEphemerisCorrection()
    {
        // requiresEphemerisCorrection is String-typed and always null, so a caller comparing it
        // with equals must call equals on the other operand or check for null first.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#requiresEphemerisCorrection(java.lang.String)
     */
    public void requiresEphemerisCorrection(String newRequiresEphemerisCorrection)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#orientNominal()
     */
    public String orientNominal()
    {
        // orientNominal returns null regardless of orientNominal(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#orientNominal(java.lang.String)
     */
    public void orientNominal(String newOrientNominal)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#period()
     */
    public Object period()
    {
        // period returns null; like zeroPhase, phaseFrom and phaseTo below, it is Object-typed and
        // never holds a value.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#period(java.lang.Object)
     */
    public void period(Object newPeriod)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#zeroPhase()
     */
    public Object zeroPhase()
    {
        // zeroPhase returns null whatever zeroPhase(Object) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#zeroPhase(java.lang.Object)
     */
    public void zeroPhase(Object newZeroPhase)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#phaseFrom()
     */
    public Object phaseFrom()
    {
        // phaseFrom returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#phaseFrom(java.lang.Object)
     */
    public void phaseFrom(Object newPhaseFrom)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#phaseTo()
     */
    public Object phaseTo()
    {
        // phaseTo returns null, so together with phaseFrom no phase range can be read from this
        // object.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#phaseTo(java.lang.Object)
     */
    public void phaseTo(Object newPhaseTo)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#GSAcqScenario()
     */
    public String GSAcqScenario()
    {
        // GSAcqScenario returns null whatever GSAcqScenario(String) was passed.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#GSAcqScenario(java.lang.String)
     */
    public void GSAcqScenario(String newGSAcqScenario)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newAlignment()
     */
    public boolean newAlignment()
    {
        // newAlignment answers false on every call.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newAlignment(boolean)
     */
    public void newAlignment(boolean newNewAlignment)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newObset()
     */
    public boolean newObset()
    {
        // newObset answers false; newObset(true) is dropped.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newObset(boolean)
     */
    public void newObset(boolean newNewObset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newObsetFullAcq()
     */
    public boolean newObsetFullAcq()
    {
        // newObsetFullAcq answers false, as newObset and newAlignment do.
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#newObsetFullAcq(boolean)
     */
    public void newObsetFullAcq(boolean newNewObsetFullAcq)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#obsetID()
     */
    public String obsetID()
    {
        // obsetID returns null regardless of obsetID(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#obsetID(java.lang.String)
     */
    public void obsetID(String newObsetID)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#endOrbit()
     */
    public String endOrbit()
    {
        // endOrbit returns null; the setter ignores its argument.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#endOrbit(java.lang.String)
     */
    public void endOrbit(String newEndOrbit)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#pointingTol()
     */
    public Object pointingTol()
    {
        // pointingTol returns null as an Object; unboxing it to a number would throw
        // NullPointerException.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#pointingTol(java.lang.Object)
     */
    public void pointingTol(Object newPointingTol)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#specComm()
     */
    public Object specComm()
    {
        // specComm returns null whatever specComm(Object) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#specComm(java.lang.Object)
     */
    public void specComm(Object newSpecComm)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#parallel()
     */
    public String parallel()
    {
        // parallel returns null, even after parallel(String) has been called with a value.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#parallel(java.lang.String)
     */
    public void parallel(String newParallel)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qelogsheet()
     */
    public String[][] qelogsheet()
    {
        // Returns a new table with zero rows on each call; a loop over its rows does nothing, and
        // the result is never null.
        return new String[0][];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qelogsheet(java.lang.String[][])
     */
    public void qelogsheet(String[][] newQelogsheet)
    {

    }

    /**
     * Takes a flat List<String> where the array setter takes rows of String arrays; both discard
     * their input, so qelogsheet() stays empty.
     */
    public void qelogsheet(List<String> newQelogsheet)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qesiparm()
     */
    public String[][] qesiparm()
    {
        // qesiparm returns a new zero-row table, never null.
        return new String[0][];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qesiparm(java.lang.String[][])
     */
    public void qesiparm(String[][] newQesiparm)
    {

    }

    /**
     * List form of the qesiparm setter; it ignores the list, null included.
     */
    public void qesiparm(List<String> newQesiparm)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qasiStates()
     */
    public String[][] qasiStates()
    {
        // qasiStates answers a new table of zero rows on each call.
        return new String[0][];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#qasiStates(java.lang.String[][])
     */
    public void qasiStates(String[][] newQasiStates)
    {

    }

    /**
     * List form of the qasiStates setter; nothing is stored, so qasiStates() stays empty.
     */
    public void qasiStates(List<String> newQasiStates)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minDuration()
     */
    public Object minDuration()
    {
        // minDuration returns null, and maxDuration below does too, so no duration range can be
        // read back.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minDuration(java.lang.Object)
     */
    public void minDuration(Object newMinDuration)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#maxDuration()
     */
    public Object maxDuration()
    {
        // maxDuration returns null whatever maxDuration(Object) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#maxDuration(java.lang.Object)
     */
    public void maxDuration(Object newMaxDuration)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minDurationRatio()
     */
    public Object minDurationRatio()
    {
        // minDurationRatio returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#minDurationRatio(java.lang.Object)
     */
    public void minDurationRatio(Object newMinDurationRatio)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#maxDurationRatio()
     */
    public Object maxDurationRatio()
    {
        // maxDurationRatio returns null, like minDurationRatio.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#maxDurationRatio(java.lang.Object)
     */
    public void maxDurationRatio(Object newMaxDurationRatio)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#expand()
     */
    public boolean expand()
    {
        // expand is false on every call, even after expand(true).
        return false;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#expand(boolean)
     */
    public void expand(boolean newExpand)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanRate()
     */
    public Object scanRate()
    {
        // scanRate returns null; the scan values below (orient, direction, length offset, width,
        // width offset and line count) are likewise null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanRate(java.lang.Object)
     */
    public void scanRate(Object newScanRate)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanOrient()
     */
    public Object scanOrient()
    {
        // scanOrient returns null regardless of scanOrient(Object).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanOrient(java.lang.Object)
     */
    public void scanOrient(Object newScanOrient)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanDirection()
     */
    public String scanDirection()
    {
        // scanDirection returns null as a String, whatever scanDirection(String) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanDirection(java.lang.String)
     */
    public void scanDirection(String newScanDirection)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanLengthOffset()
     */
    public Object scanLengthOffset()
    {
        // scanLengthOffset returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanLengthOffset(java.lang.Object)
     */
    public void scanLengthOffset(Object newScanLengthOffset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanWidth()
     */
    public Object scanWidth()
    {
        // scanWidth returns null; scanWidth(Object) keeps nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanWidth(java.lang.Object)
     */
    public void scanWidth(Object newScanWidth)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanWidthOffset()
     */
    public Object scanWidthOffset()
    {
        // scanWidthOffset returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanWidthOffset(java.lang.Object)
     */
    public void scanWidthOffset(Object newScanWidthOffset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanNumberLines()
     */
    public Object scanNumberLines()
    {
        // scanNumberLines is Object-typed and null, so a caller cannot unbox it to a line count
        // without a null check.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#scanNumberLines(java.lang.Object)
     */
    public void scanNumberLines(Object newScanNumberLines)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec#setOptionalParameter(java.lang.String, java.lang.Object)
     */
    public void setOptionalParameter(String iName, Object iValue)
    {

    }

}
