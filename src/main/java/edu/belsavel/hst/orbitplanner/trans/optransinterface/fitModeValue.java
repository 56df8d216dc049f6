/*
 * Enum-like class with three fixed instances, each storing itself in a static array at its int
 * value so that from_int can map 0 to 2 back to that instance.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

import edu.belsavel.cobra.CobraException;

public class fitModeValue{
  private int value;
  private static int size=3;
  /**
   * Must be declared before the constants, because each constructor writes into it while the class
   * initialises.
   */
  private static fitModeValue[] array__=new fitModeValue[size];

  public static final int _PI=0;
  public static final fitModeValue PI=new fitModeValue(_PI);

  public static final int _PC=1;
  public static final fitModeValue PC=new fitModeValue(_PC);

  public static final int _XXXYYY=2;
  public static final fitModeValue XXXYYY=new fitModeValue(_XXXYYY);
  public int value(){ return value;}
  public static fitModeValue from_int(int val){
    // from_int(2) returns XXXYYY, while from_int(3) or from_int(-1) throws.
    if(val>=0 && val<size){
      return array__[val];
    }
    else{
      String msg="Bad fitModeValue value";
      throw new CobraException(msg);
    }
  }

  protected fitModeValue(int v)
  {
    value=v;
    array__[value]=this;
  }

}
