/*
 * Declares accessors for a visit's number, priority and special requirements, mostly boolean flags
 * plus some numeric values passed as Object or Double.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Provides operations for the 'visitSpec' attribute.
 */


public interface VisitSpecOperations
{
  String visitNumber();
  void visitNumber(String visitNumber);
  
  String visitPriority();
  void visitPriority(String visitPriority);

  String srPCSMode();
  void srPCSMode(String sCSMode);

  boolean srDropToGyro();
  void srDropToGyro(boolean srDropToGyro);
  
  boolean srDropToGyroNoReacq();
  void srDropToGyroNoReacq(boolean srDropToGyroNoReacq);

  boolean srSameOrient();
  void srSameOrient(boolean srSameOrient);

  boolean srOrientFrom();
  void srOrientFrom(boolean srOrientFrom);

  /**
   * Sets both orient ranges together in one call, and no getter for them is declared.
   */
  void setOrientRanges(double [] srOrientFromRange1, double [] srOrientFromRange2);

  boolean srCVZ();
  void srCVZ(boolean srCVZ);

  /* double */ Object srVisibilityPercentage();
  void srVisibilityPercentage(/* double */ Object srVisibilityPercentage);

  /* double */ Object srVisibilityInterval();
  void srVisibilityInterval(/* double */ Object srVisibilityInterval);

  /**
   * Write-only, because no getter for this flag is declared.
   */
  void srGyroBiasUpdate(boolean srGyroBiasUpdate);

  boolean srNoTrack();
  void srNoTrack(boolean srNoTrack);

  /* double */ Double srBEA();
  /**
   * The getter returns Double, but this setter accepts any Object.
   */
  void srBEA(/* double */ Object srBEA);

  String srGyroMode();
  void srGyroMode(String srGyroMode);

  boolean srNoSingleStarGuiding();
  void srNoSingleStarGuiding(boolean srNoSingleStarGuiding);

  /* double */ Double coronSlew();
  void coronSlew(/* double */ Object coronSlew);

  boolean inMosaic();
  void inMosaic(boolean inMosaic);

  /**
   * Pattern numbers and pattern indexes arrive as two separate arrays in a single call.
   */
  void setPrimeReadouts(int [] primeReadoutPatternNum, int [] primeReadoutPatternIndex);
}
