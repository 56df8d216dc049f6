/*
 * Static helpers that turn a VOTable into a property-name-to-column-index map and read typed
 * values out of its rows. mapPropertyIndeces resolves each field of the first table in the first
 * resource through a column map, trying its name, then its id, then its UCD. The value getters
 * look up an index in that map and return null, NaN or a null object when the property is
 * unmapped, the row is too short or the text does not parse. Uncertainty carries the three numbers
 * of an error ellipse.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.HashMap;
import java.util.Map;

public class VoTableMapper implements TargetProperties {

  // Utility class used to store one set of uncertainty parms...
  public static class Uncertainty {
    /**
     * Each field starts at -99 and keeps it unless getUncertaintyFromTable parses a value into it.
     */
    public double fUncMajor = -99.;
    public double fUncMinor = -99.;
    public double fUncAngle = -99.;
  }

  public static int getPropertyIndex(String iPropertyName, Map<?, Integer> iPropertyIndeces) {
    // -1 means the property was not mapped to any column.
    int lIndex = -1;
    Integer lIndexInteger = iPropertyIndeces.get(iPropertyName);
    if (lIndexInteger != null) {
      lIndex = lIndexInteger;
    }
    return lIndex;
  }

  public static HashMap<String, Integer> mapPropertyIndeces(SavotVOTable iVoTable, Map<String, String> iColumnMap) {
    // Only the first resource and its first table are read; any others are ignored.
    SavotResource lResource = iVoTable.getResources().getItemAt(0);
    SavotTable lTable = lResource.getTables().getItemAt(0);
    FieldSet lFields = lTable.getFields();
    int lNumColumns = lFields.getItemCount();
    String lProperty = null;
    HashMap<String, Integer> lPropIndeces = new HashMap<String, Integer>();
    for (int i=0; i < lNumColumns; i++) {
      lProperty = getPropertyForColumn(lFields.getItemAt(i), iColumnMap);
      if (lProperty != null) {
        // When two columns map to the same property, the later column's index overwrites the
        // earlier one.
        lPropIndeces.put(lProperty, i);
      }
    }
    return lPropIndeces;
  }

  public static String getPropertyForColumn(SavotField iField, Map<String, String> iColumnMap) {
    String lProperty = null;
    String lFieldName = iField.getName();
    String lFieldId = iField.getId();
    String lFieldUcd = iField.getUcd();
    // A field with no name is skipped entirely, even if it has an id or UCD.
    if (lFieldName != null) {
      lProperty = iColumnMap.get(lFieldName.toLowerCase());
      if ((lProperty == null) && (lFieldId != null)) {
        lProperty = iColumnMap.get(lFieldId.toLowerCase());
      }
      if ((lProperty == null) && (lFieldUcd != null)) {
        lProperty = iColumnMap.get(lFieldUcd.toLowerCase());
      }
    }
    return lProperty;
  }

  public static String getPropertyValue(TDSet iTableRow, String iPropertyName, Map<?, Integer> iPropertyIndeces) {
    String lValue = null;
    int lIndex = getPropertyIndex(iPropertyName, iPropertyIndeces);
    if (lIndex != -1) {
      // A row shorter than the mapped index gives null and logs the miss instead of failing.
      if (iTableRow.getItemCount() > lIndex) {
        lValue = iTableRow.getContent(lIndex);
      } else  {
        System.out.println("Property \"" + iPropertyName + "\" index " + lIndex + " couldn't be found in " + iTableRow);
      }
    }

    return lValue;
  }

  public static Coords getCoordinatesFromTable(TDSet iTableRow, Map iPropertyIndeces) {
    Coords lCoords = null;

    // Get the ra/dec...
    String lRaString = getPropertyValue(iTableRow, "PosRa", iPropertyIndeces);
    String lDecString = getPropertyValue(iTableRow, "PosDec", iPropertyIndeces);
    if ((lRaString != null) && (lDecString != null)) {
      try {
        // A parse failure or a rejected angle leaves the result null.
        lCoords = new Coords(Angle.degrees(Double.parseDouble(lRaString)), Angle.degrees(Double.parseDouble(lDecString)));
      } catch (Exception iExcep) { /* Couldn't create Coords properly */ }
    }

    return lCoords;
  }

  public static Uncertainty getUncertaintyFromTable(TDSet iTableRow, Map iPropertyIndeces) {
    Uncertainty lUncertainty = null;

    String lUncMajorString = getPropertyValue(iTableRow, "UncMaj", iPropertyIndeces);
    String lUncMinorString = getPropertyValue(iTableRow, "UncMin", iPropertyIndeces);
    String lUncAngleString = getPropertyValue(iTableRow, "UncAngle", iPropertyIndeces);
    // Major axis and angle are required; a missing minor axis alone does not prevent a result.
    if ((lUncMajorString != null) && (lUncAngleString != null)) {
      try {
        // The object exists before parsing starts, so a parse failure still returns it, with any
        // field not yet parsed left at -99.
        lUncertainty = new Uncertainty();
        lUncertainty.fUncMajor = Double.parseDouble(lUncMajorString);
        lUncertainty.fUncAngle = Double.parseDouble(lUncAngleString);
        // For uncertainty... if there's no minor value, set it to be
        // the same as the major...
        if (lUncMinorString != null) {
          lUncertainty.fUncMinor = Double.parseDouble(lUncMinorString);
        } else {
          lUncertainty.fUncMinor = lUncertainty.fUncMajor;
        }
      } catch (Exception iExcep) { /* Couldn't create Uncertainty properly */ }
    }

    return lUncertainty;
  }

  public static double getDoublePropertyValue(TDSet iTableRow, String iPropertyName, Map<?, Integer> iPropertyIndeces) {
    // NaN is what callers get for an unmapped, missing or unparsable value.
    double lDoubleValue = Double.NaN;
    String lStringValue = getPropertyValue(iTableRow, iPropertyName, iPropertyIndeces);
    if (lStringValue != null) {
      try {
        lDoubleValue = Double.parseDouble(lStringValue);
      } catch (NumberFormatException iExcep) { /* Couldn't parse string */ }
    }

    return lDoubleValue;
  }

  // Prints whether a NaN and a plain value are detected as NaN
  public static void main(String[] args) {
	double d1 = Double.NaN;
	if (Double.isNaN(d1)) {
      System.err.println("yes");
	} else {
      System.err.println("no");
    }
	
	// A plain value makes the second check print "no", after "yes" from the first.
	d1 = 5.5;
	
	if (Double.isNaN(d1)) {
      System.err.println("yes");
	} else {
      System.err.println("no");
    }
  }

}
