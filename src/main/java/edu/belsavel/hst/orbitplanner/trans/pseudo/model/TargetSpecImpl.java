/*
 * Implements TargetSpec with no state: every query returns null, as a String or an Object, and
 * every setter discards its argument, so nothing written can be read back. TransImpl builds one
 * instance in its constructor and hands it out from ensureTargetSpec for every key, so all targets
 * resolve to this same object; since it holds nothing, sharing it carries no data between targets.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;

/**
 * Has no fields; the only thing a caller ever sees is the fixed null answers below.
 */
public class TargetSpecImpl implements TargetSpec
{

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#name()
     */
    public String name()
    {
        // name returns null whatever name(String) was given, so code comparing target names must
        // check for null first.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#name(java.lang.String)
     */
    public void name(String newName)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#type()
     */
    public String type()
    {
        // type returns null; type(String) keeps nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#type(java.lang.String)
     */
    public void type(String newType)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ra()
     */
    public Object j2000ra()
    {
        // j2000ra returns null as an Object; casting null to a numeric wrapper succeeds, but
        // unboxing it throws NullPointerException.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ra(java.lang.Object)
     */
    public void j2000ra(Object newJ2000ra)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000dec()
     */
    public Object j2000dec()
    {
        // j2000dec returns null, so no position pair is available with j2000ra.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000dec(java.lang.Object)
     */
    public void j2000dec(Object newJ2000dec)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#raUncertainty()
     */
    public Object raUncertainty()
    {
        // raUncertainty returns null regardless of raUncertainty(Object).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#raUncertainty(java.lang.Object)
     */
    public void raUncertainty(Object newRaUncertainty)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#decUncertainty()
     */
    public Object decUncertainty()
    {
        // decUncertainty returns null, matching raUncertainty.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#decUncertainty(java.lang.Object)
     */
    public void decUncertainty(Object newDecUncertainty)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#computedDec()
     */
    public Object computedDec()
    {
        // computedDec returns null; nothing here computes it, and computedDec(Object) stores
        // nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#computedDec(java.lang.Object)
     */
    public void computedDec(Object newComputedDec)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#computedRa()
     */
    public Object computedRa()
    {
        // computedRa returns null, as computedDec does.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#computedRa(java.lang.Object)
     */
    public void computedRa(Object newComputedRa)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ProperMotionDec()
     */
    public Object j2000ProperMotionDec()
    {
        // j2000ProperMotionDec returns null whatever its setter received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ProperMotionDec(java.lang.Object)
     */
    public void j2000ProperMotionDec(Object newJ2000ProperMotionDec)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ProperMotionRa()
     */
    public Object j2000ProperMotionRa()
    {
        // j2000ProperMotionRa returns null, like its Dec counterpart.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000ProperMotionRa(java.lang.Object)
     */
    public void j2000ProperMotionRa(Object newJ2000ProperMotionRa)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#properMotionDec()
     */
    public Object properMotionDec()
    {
        // properMotionDec returns null; properMotionDec(Object) is ignored.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#properMotionDec(java.lang.Object)
     */
    public void properMotionDec(Object newProperMotionDec)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#properMotionRa()
     */
    public Object properMotionRa()
    {
        // properMotionRa returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#properMotionRa(java.lang.Object)
     */
    public void properMotionRa(Object newProperMotionRa)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#epoch()
     */
    public Object epoch()
    {
        // epoch returns null as an Object, whatever epoch(Object) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#epoch(java.lang.Object)
     */
    public void epoch(Object newEpoch)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#equinox()
     */
    public Object equinox()
    {
        // equinox returns null regardless of equinox(Object).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#equinox(java.lang.Object)
     */
    public void equinox(Object newEquinox)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#parallax()
     */
    public Object parallax()
    {
        // parallax returns null; a value set with parallax(Object) is dropped.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#parallax(java.lang.Object)
     */
    public void parallax(Object newParallax)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#radialVelocity()
     */
    public Object radialVelocity()
    {
        // radialVelocity returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#radialVelocity(java.lang.Object)
     */
    public void radialVelocity(Object newRadialVelocity)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#redshift()
     */
    public Object redshift()
    {
        // redshift returns null, like radialVelocity.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#redshift(java.lang.Object)
     */
    public void redshift(Object newRedshift)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#positionsOfCorners()
     */
    public Object positionsOfCorners()
    {
        // positionsOfCorners returns null as an Object rather than an empty collection, so callers
        // must test for null before iterating.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#positionsOfCorners(java.lang.Object)
     */
    public void positionsOfCorners(Object newPositionsOfCorners)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#offsetsToCorners()
     */
    public Object offsetsToCorners()
    {
        // offsetsToCorners returns null, the same as positionsOfCorners.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#offsetsToCorners(java.lang.Object)
     */
    public void offsetsToCorners(Object newOffsetsToCorners)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000PositionsOfCorners()
     */
    public Object j2000PositionsOfCorners()
    {
        // j2000PositionsOfCorners returns null whatever its setter received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#j2000PositionsOfCorners(java.lang.Object)
     */
    public void j2000PositionsOfCorners(Object newJ2000PositionsOfCorners)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#acqUncert()
     */
    public Object acqUncert()
    {
        // acqUncert returns null, and acqUncUnits below is null too, so value and units are both
        // absent.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#acqUncert(java.lang.Object)
     */
    public void acqUncert(Object newAcqUncert)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#acqUncUnits()
     */
    public Object acqUncUnits()
    {
        // acqUncUnits returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#acqUncUnits(java.lang.Object)
     */
    public void acqUncUnits(Object newAcqUncUnits)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephUncert()
     */
    public Object ephUncert()
    {
        // ephUncert returns null, and ephUncUnits is null as well.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephUncert(java.lang.Object)
     */
    public void ephUncert(Object newEphUncert)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephUncUnits()
     */
    public Object ephUncUnits()
    {
        // ephUncUnits returns null regardless of ephUncUnits(Object).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephUncUnits(java.lang.Object)
     */
    public void ephUncUnits(Object newEphUncUnits)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephemerisCenter()
     */
    public String ephemerisCenter()
    {
        // ephemerisCenter returns null regardless of ephemerisCenter(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#ephemerisCenter(java.lang.String)
     */
    public void ephemerisCenter(String newEphemerisCenter)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#positionType()
     */
    public String positionType()
    {
        // positionType returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#positionType(java.lang.String)
     */
    public void positionType(String newPositionType)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#areaType()
     */
    public String areaType()
    {
        // areaType returns null whatever areaType(String) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#areaType(java.lang.String)
     */
    public void areaType(String newAreaType)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#radius()
     */
    public String radius()
    {
        // radius is typed String and returns null, so Double.parseDouble on it would throw
        // NullPointerException without a check.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#radius(java.lang.String)
     */
    public void radius(String newRadius)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level1()
     */
    public String level1()
    {
        // level1 returns null; with level2 and level3 also null, none of the three levels is ever
        // set.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level1(java.lang.String)
     */
    public void level1(String newLevel1)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level2()
     */
    public String level2()
    {
        // level2 returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level2(java.lang.String)
     */
    public void level2(String newLevel2)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level3()
     */
    public String level3()
    {
        // level3 returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level3(java.lang.String)
     */
    public void level3(String newLevel3)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level1Options()
     */
    public Object level1Options()
    {
        // level1Options returns null as an Object.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level1Options(java.lang.Object)
     */
    public void level1Options(Object newLevel1Options)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level2Options()
     */
    public Object level2Options()
    {
        // level2Options returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level2Options(java.lang.Object)
     */
    public void level2Options(Object newLevel2Options)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level3Options()
     */
    public Object level3Options()
    {
        // level3Options returns null, like the other option levels.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#level3Options(java.lang.Object)
     */
    public void level3Options(Object newLevel3Options)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#number()
     */
    public String number()
    {
        // number is a String and returns null, so Integer.parseInt on it would throw
        // NumberFormatException.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#number(java.lang.String)
     */
    public void number(String newNumber)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#coordinateSource()
     */
    public String coordinateSource()
    {
        // coordinateSource returns null regardless of coordinateSource(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#coordinateSource(java.lang.String)
     */
    public void coordinateSource(String newCoordinateSource)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#referenceFrame()
     */
    public String referenceFrame()
    {
        // referenceFrame returns null regardless of referenceFrame(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#referenceFrame(java.lang.String)
     */
    public void referenceFrame(String newReferenceFrame)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#parentTarget()
     */
    public String parentTarget()
    {
        // parentTarget returns null, so no target links to another through this object.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#parentTarget(java.lang.String)
     */
    public void parentTarget(String newParentTarget)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#comments()
     */
    public String comments()
    {
        // comments returns null; text passed to comments(String) is not kept.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#comments(java.lang.String)
     */
    public void comments(String newComments)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#descrip()
     */
    public String descrip()
    {
        // descrip returns null whatever descrip(String) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#descrip(java.lang.String)
     */
    public void descrip(String newDescrip)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#window()
     */
    public String window()
    {
        // window returns null as a String; window(String) stores nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec#window(java.lang.String)
     */
    public void window(String newWindow)
    {

    }

}
