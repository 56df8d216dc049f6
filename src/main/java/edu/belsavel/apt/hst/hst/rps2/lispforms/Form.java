package edu.belsavel.apt.hst.hst.rps2.lispforms;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispString;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The base class for all classes representing forms in a demartialized
 * OPUS/Phase 2 data (.cv-desc) file. A Form has a name and a hash of
 * parameters. A Form parameter hash is keyed on the parameter name and has a
 * Form parameter (i.e. the parameter value) for an entry. To be more clear: All
 * a Form is is a set of parameter names that are associated with parameter
 * values.
 */
public class Form {
  public static final String NIL_STRING = "nil".intern();
  public static final String T_STRING = "t".intern();

  /** Name of Form (e.g. Target). */
  private String fName = null;

  /** Parameters for Form as a name (String) to value (Object) hash. */
  private Map fParameters = null;

  /** Constructor to make Form a copy of another Form. */
  public Form(Form iAnotherForm) {
    // Takes a copy of the other Form's parameter map, so the two Forms do not share a map, though
    // they do share the value objects.
    fName = iAnotherForm.getName();
    fParameters = iAnotherForm.getParameters();
  }

  /**
   * Parse the Form LispList and place the name and parameters into the lists.
   */
  public Form(LispList iFormLispList) throws Rps2LispFormException {
    Iterator lFormElements = iFormLispList.iterator();

    // There must be at least one element for there to be
    // a form - the name of the form.
    if (!lFormElements.hasNext()) {
      throw new Rps2LispFormException("Forms must have at least one element:" + iFormLispList);
    }
    // A form with a name and no parameters is valid and gets an empty map.
    try {
      // Extract form name.
      LispSymbol lNameElement = (LispSymbol) lFormElements.next();
      fName = lNameElement.toString();
    } catch (ClassCastException lException) {
      throw new Rps2LispFormException("First element must be a lisp symbol: " + iFormLispList);
    }

    // Now add parameters to the parameters map - if any are found.
    fParameters = new HashMap();
    while (lFormElements.hasNext()) {

      // Extract out a parameter name.
      LispSymbol lParameterNameElement = null;
      try {
        lParameterNameElement = (LispSymbol) lFormElements.next();
      } catch (ClassCastException lException) {
        throw new Rps2LispFormException("Parameter names must be symbols: " + iFormLispList);
      }
      String lParameterName = lParameterNameElement.toString();

      // Names are stored without the leading ":", so ":checksum" is found later as "checksum".
      if (!lParameterName.startsWith(":")) {
        throw new Rps2LispFormException("Parameter names must start with \":\": " + iFormLispList);
      } else {

        // Cut the ":" prefix off the parameter name.
        lParameterName = lParameterName.substring(1);

        // Check for a value for the parameter.
        if (!lFormElements.hasNext()) {
          throw new Rps2LispFormException("All parameters must have a value: " + iFormLispList);
        } else {

          // Don't allow duplicate parameters.
          if (contains(lParameterName)) {
            throw new Rps2LispFormException("Duplicate parameters are not allowed: " + iFormLispList);
          } else {

            // OK - add the parameter value and its name to the parameters
            // map. Symbols are stored as their toString() text, lisp strings
            // as their string value; anything else is stored as is.
            Object lParameterValueElement = lFormElements.next();
            Object lParameterValue = null;
            // The numeric getters accept only String values. A value can therefore be read as a
            // number only if it arrived as a symbol or a lisp string. Symbols such as nil and t
            // become the plain strings "nil" and "t".
            if (lParameterValueElement instanceof LispSymbol) {
              lParameterValue = lParameterValueElement.toString();
            } else if (lParameterValueElement instanceof LispString) {
              lParameterValue = ((LispString) lParameterValueElement).stringVal();
            } else {
              lParameterValue = lParameterValueElement;
            }
            fParameters.put(lParameterName, lParameterValue);
          }
        }
      }
    }
  }

  /**
   * Constructor allowing for the name and map of parameters (name = String,
   * value = Object) to be set individually. No validation or processing is
   * performed on the parameters other than converting the keys to strings.
   */
  public Form(String iName, Map iParameters) {
    fName = iName;
    fParameters = new HashMap();
    // Keys are converted with toString(), so a null key throws here. If two keys give the same
    // text, the one iterated last wins.
    Iterator iter = iParameters.keySet().iterator();

    while (iter.hasNext()) {
      Object lKey = iter.next();
      Object lValue = iParameters.get(lKey);
      String lStringKey = lKey.toString();

      fParameters.put(lStringKey, lValue);
    }
  }

  /**
   * Verify that the Form has the indicated name (compared case-insensitively);
   * throw exception if it doesn't.
   */
  public final void checkFormName(String iName) throws Rps2LispFormException {
    // Needs a non-null name; the Map constructor can leave it null.
    if (!getName().equalsIgnoreCase(iName)) {
      throw new Rps2LispFormException("Form name must be \"" + iName + "\", not " + getName() + "!");
    }
  }

  /**
   * Verify that the Form has the named parameter; throw exception if it
   * doesn't.
   */
  public final void checkFormParameter(String iParameter) throws Rps2LispFormException {
    if (!contains(iParameter)) {
      throw new Rps2LispFormException("Form does not contain " + iParameter + ": " + this + ".");
    }
  }

  /**
   * Return true if the form contains a non-null value for the named parameter,
   * as found by getParameterValue(String).
   */
  public final boolean contains(String iParameterName) {
    // Returns false both for an absent name and for a name mapped to null.
    Object lParameterValue = getParameterValue(iParameterName);

    return lParameterValue != null;
  }

  /**
   * Return the parameter double value through getParameterValue(String) for the
   * parameter with the indicated name.
   */
  public final double getDoubleParameter(String iParameterName) throws Rps2LispFormException {
    double lParameterDouble = 0.0;
    Object lParameterValue = getParameterValue(iParameterName);

    try {
      // Any failure becomes Rps2LispFormException: an absent parameter (the message shows "null"),
      // a non-String value, or text Double.parseDouble rejects.
      if (!(lParameterValue instanceof String lParameterString)) {
        throw new Exception();
      }
      lParameterDouble = Double.parseDouble(lParameterString);
    } catch (Throwable lError) {
      throw new Rps2LispFormException(iParameterName + " must be a double number: " + String.valueOf(lParameterValue));
    }
    return lParameterDouble;
  }

  /**
   * Return the parameter int value through getParameterValue(String) for
   * the parameter with the indicated name.
   */
  public final int getIntParameter(String iParameterName) throws Rps2LispFormException {
    int lParameterInt = 0;
    Object lParameterValue = getParameterValue(iParameterName);

    try {
      if (!(lParameterValue instanceof String lParameterString)) {
        throw new Exception();
      }
      // Values outside the int range fail, as do decimals; "12345" gives 12345 and "12.0" throws.
      lParameterInt = Integer.parseInt(lParameterString);
    } catch (Throwable lError) {
      throw new Rps2LispFormException(iParameterName + " must be an integer: " + String.valueOf(lParameterValue));
    }
    return lParameterInt;
  }

  /**
   * Return the parameter LispList value through getParameterValue(String)
   * for the parameter with the indicated name.
   */
  public final LispList getLispListParameter(String iParameterName) throws Rps2LispFormException {
    Object lParameterValue = getParameterValue(iParameterName);

    if (!(lParameterValue instanceof LispList)) {
      throw new Rps2LispFormException(iParameterName + " must be a LispList!");
    }

    return (LispList) lParameterValue;
  }

  /**
   * Return the parameter long value through getParameterValue(String) for
   * the parameter with the indicated name.
   */
  public final long getLongParameter(String iParameterName) throws Rps2LispFormException {
    long lParameterLong = 0;
    Object lParameterValue = getParameterValue(iParameterName);

    try {
      if (!(lParameterValue instanceof String lParameterString)) {
        throw new Exception();
      }
      // Accepts an optional sign, so "-1" parses, but "1.5" and values beyond the long range
      // throw.
      lParameterLong = Long.parseLong(lParameterString);
    } catch (Throwable lError) {
      throw new Rps2LispFormException(iParameterName + " must be an integer: " + String.valueOf(lParameterValue));
    }

    return lParameterLong;
  }

  /**
   * Get the Form name.
   */
  public final String getName() {
    return fName;
  }

  /*
   * Get a copy of the parameters map for the Form.
   */
  public final Map getParameters() {
    // This is a shallow copy: callers cannot change this Form's map, but the value objects are
    // shared.
    return new HashMap(fParameters);
  }

  /**
   * Get the parameter value for the parameter with the IDENTICAL indicated name
   * from a hash of parameters. If the IDENTICAL parameter is not found, then
   * look for it using a case-insensitive search.
   * 
   * @return Value of the parameter, or null if it is not found.
   * 
   * @param iParameterName
   *          Name (as a string) of the parameter.
   */
  public final Object getParameterValue(String iParameterName) {
    // Each getParameters() call copies the whole map, so every lookup, including contains(), costs
    // a copy.
    Object lParameterValue = getParameters().get(iParameterName);

    if (lParameterValue == null) {
      // The fallback runs only when the exact name is absent. If keys differ only by case, which
      // one is returned depends on HashMap order.
      Iterator lParametersNames = getParameters().keySet().iterator();

      while (lParametersNames.hasNext()) {
        // The cast holds because every constructor stores String keys.
        String lCurrentParameterName = (String) lParametersNames.next();

        if (lCurrentParameterName.equalsIgnoreCase(iParameterName)) {
          lParameterValue = getParameters().get(lCurrentParameterName);
          break;
        }
      }
    }

    return lParameterValue;
  }

  /**
   * Return the parameter String value through getParameterValue(String)
   * for the parameter with the indicated name.
   */
  public final String getStringParameter(String iParameterName) throws Rps2LispFormException {
    String lParameterString = null;
    Object lParameterValue = getParameterValue(iParameterName);

    try {
      if (!(lParameterValue instanceof String)) {
        throw new Exception();
      }
      lParameterString = (String) lParameterValue;
    } catch (Throwable lError) {
      throw new Rps2LispFormException(iParameterName + " must be a string: " + String.valueOf(lParameterValue));
    }

    return lParameterString;
  }

  /**
   * Uses the map's own format, with names shown without the ":" prefix.
   */
  public String toString() {
    return 
        fName + System.getProperty("line.separator") +
        "\t" + fParameters.toString();
  }
}
