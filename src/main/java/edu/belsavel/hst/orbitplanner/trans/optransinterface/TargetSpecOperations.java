/*
 * Declares a getter and setter pair for each target specification property, with the property name
 * alone as the method name. Most numeric properties travel as Object, with inline comments marking
 * the value as a double, so callers must cast. Corner lists are passed as untyped objects that the
 * inline comments describe as convex hulls of points.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Provides operations for the 'targetSpec' attribute.
 */

public interface TargetSpecOperations
{
  String name();
  void name(String objectName);

  String type();
  void type(String astroType);

  /**
   * The J2000 position and its uncertainties use the same Object-for-double convention as the
   * other numeric properties.
   */
  Object j2000ra();
  void j2000ra(/* double */ Object j2000ra);

  Object j2000dec();
  void j2000dec(/* double */ Object j2000dec);

  Object raUncertainty();
  void raUncertainty(/* double */ Object raUncert);

  Object decUncertainty();
  void decUncertainty(/* double */ Object decUncertainty);

  /**
   * Computed coordinates have their own accessors, separate from the J2000 ones above.
   */
  Object computedDec();  
  void computedDec(/* double */ Object computedDec);

  Object computedRa();  
  void computedRa(/* double */ Object computedRa);

  Object j2000ProperMotionDec();
  void j2000ProperMotionDec(/* double */ Object properMotionDec);

  Object j2000ProperMotionRa();
  void j2000ProperMotionRa(/* double */ Object properMotionRa);
  
  Object properMotionDec();
  void properMotionDec(/* double */ Object properMotionDec);

  Object properMotionRa();
  void properMotionRa(/* double */ Object properMotionRa);

  Object epoch();
  void epoch(/* double */ Object epoch);

  Object equinox();
  void equinox(/* double */ Object equinox);

  Object parallax();
  void parallax(/* double */ Object parallax);

  Object radialVelocity();
  void radialVelocity(/* double */ Object radialVelocity);

  Object redshift();
  void redshift(/* double */ Object redshift);

  /**
   * Three hull properties follow: corner positions, offsets to corners and J2000 corner positions,
   * each set as a single untyped object.
   */
  Object positionsOfCorners();
  void positionsOfCorners(/* Convex hull - list of Points */ java.lang.Object hull);

  Object offsetsToCorners();
  void offsetsToCorners(/* Convex hull - list of Points */ java.lang.Object hull);
  
  Object j2000PositionsOfCorners();
  void j2000PositionsOfCorners(/* Convex hull - list of Points */ java.lang.Object hull);

  Object acqUncert();
  void acqUncert(/* double */ Object acqUncert);

  Object acqUncUnits();
  void acqUncUnits(/* double */ Object acqUncUnits);

  Object ephUncert();
  void ephUncert(/* double */ Object ephUncert);

  Object ephUncUnits();
  void ephUncUnits(/* double */ Object ephUncUnits);
  
  String ephemerisCenter();
  void ephemerisCenter(/* String */ String ephemerisCenter);

  String positionType();
  void positionType(/* String */ String positionType);

  String areaType();
  void areaType(/* String */ String areaType);

  /**
   * The radius is typed as a String, unlike the numeric properties that are passed as Object.
   */
  String radius();
  void radius(/* String */ String radius);

  String level1();
  void level1(/* String */ String level1);

  String level2();
  void level2(/* String */ String level2);

  String level3();
  void level3(/* String */ String level3);
  
  /**
   * The level1 to level3 properties above hold strings, while these three carry option lists as
   * untyped Objects.
   */
  Object level1Options();
  void level1Options(/* Object */ Object optionList);

  Object level2Options();
  void level2Options(/* Object */ Object optionList);

  Object level3Options();
  void level3Options(/* Object */ Object optionList);
  
  String number();
  void number(/* String */ String number);

  String coordinateSource();
  void coordinateSource(/* String */ String coordinateSource);

  String referenceFrame();
  void referenceFrame(/* String */ String referenceFrame);

  String parentTarget();
  void parentTarget(/* String */ String parentTarget);

  String comments();
  void comments(/* String */ String comments);

  String descrip();
  void descrip(/* String */ String descrip);
  
  String window();
  void window(/* String */ String window);
}
