/*
 * Maps 2MASS catalog columns onto the program's property names and fills a target's model from one
 * VOTable row. initializeColumnMap builds a lowercase-keyed column map plus the list of query
 * column names; the property names on its right side are the same keys setMagnitudes later passes
 * to VoTableMapper. setMagnitudes reads J, H and K magnitudes with their errors, validates each
 * pair, and builds both a display string and a magnitude map. It then gives the model a fixed data
 * source, a NaN size and a normalizer on the J value.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.TDSet;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.NormalizeByMagnitude;

import java.util.HashMap;
import java.util.Map;

public class TwoMassVoTableClient extends Gsc2VoTableClient {

  // Data Source 
  protected static final DataSource IRSA2MASS_DATA_SOURCE = new DataSource("2MASS", "J2000");

  public TwoMassVoTableClient() {
    super();
    // Assigned after super() so this catalog name is the value left in place once base
    // construction is done.
    fQueryCatalog = "2MASS";
  }

  @Override
  public String[] initializeColumnMap() {
    String[][] lMap
      = {{"designation", "TargetName"},
         {"ra", "PosRa"},
         {"dec", "PosDec"},
         {"err_maj", "UncMaj"},
         {"err_min", "UncMin"},
         {"err_ang", "UncAngle"},
         {"j_m", "JMag"},
         {"h_m", "HMag"},
         {"k_m", "KMag"},
         {"j_msigcom", "JMagErr"},
         {"h_msigcom", "HMagErr"},
         {"k_msigcom", "KMagErr"},
         {"cc_flg", "cc_flg"}
        };
      System.err.println("Map size = " + lMap.length);
      fColumnMap = new HashMap<String, String>(lMap.length);
      fQueryColumns = new String[lMap.length];
      for (int i=0; i < lMap.length; i++) {
        // Keys are lowercased because getPropertyForColumn lowercases the field name, id and UCD
        // before lookup; a mixed-case key would never match.
        fColumnMap.put(lMap[i][0].toLowerCase(), lMap[i][1]);
        // Query columns keep their catalog spelling and the table's order.
        fQueryColumns[i] = lMap[i][0];
      }
    return fQueryColumns;
  }
  
  @Override
  public void setMagnitudes(MultiMagTarget iTarget, TDSet iTableRow, Map<?, Integer> iPropertyIndeces) {
    AstroModel lModel = iTarget.getModel();

    HashMap<String, Double> lMagMap = new HashMap<String, Double>();

    // A column that is absent, past the end of the row or unparsable comes back as NaN, which
    // isValidMag then rejects.
    double lJMag = VoTableMapper.getDoublePropertyValue(iTableRow, "JMag", iPropertyIndeces);
    double lJMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "JMagErr", iPropertyIndeces);
    double lHMag = VoTableMapper.getDoublePropertyValue(iTableRow, "HMag", iPropertyIndeces);
    double lHMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "HMagErr", iPropertyIndeces);
    double lKMag = VoTableMapper.getDoublePropertyValue(iTableRow, "KMag", iPropertyIndeces);
    double lKMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "KMagErr", iPropertyIndeces);

    String lMagString = "";
    // Force-save is on for all three bands, so the map always holds all six keys. With J = 12.3 ±
    // 0.02 and H = -99, the string gets only the J entry, while HMag and HMagErr are stored as
    // NaN.
    lMagString = putMagnitude(lMagString, lMagMap, lJMag, lJMagErr, Double.NaN, "JMag", "JMagErr", "(J)", true);
    lMagString = putMagnitude(lMagString, lMagMap, lHMag, lHMagErr, Double.NaN, "HMag", "HMagErr", "(H)", true);
    lMagString = putMagnitude(lMagString, lMagMap, lKMag, lKMagErr, Double.NaN, "KMag", "KMagErr", "(K)", true);

    lModel.setMagnitudeString(lMagString);
    
	iTarget.setSourceCatalogClient(this);

    iTarget.setMagnitudes(lMagMap);
    lModel.setSize(Double.NaN);

    lModel.setType(determineObjectType("4"));

    lModel.setNormalizer(new NormalizeByMagnitude("Johnson/J", lJMag));

    lModel.setDataSource(IRSA2MASS_DATA_SOURCE);

    lModel.setMoreDataAvailable(false);
  }

  @Override
  protected String putMagnitude(String iMagString, HashMap<String, Double> iMagMap, double iMag, double iMagErr, double iMagCode,
      String iMagTag, String iMagErrTag, String iMagLabel, boolean iForceSave) {
    // iMagCode plays no part in this version of the method.
    if (isValidMag(iMag, iMagErr)) {
      // If the magnitude and the magnitude error are valid, dump
      // them in to the string and Map...
      synchronized (sMagFormatter) {
        iMagString = addSeparatedString(iMagString, sMagFormatter.format(iMag) + "+/-" + sMagFormatter.format(iMagErr) + iMagLabel);
      }
      iMagMap.put(iMagTag, iMag);
      iMagMap.put(iMagErrTag, iMagErr);
    } else if (iForceSave) {
      iMagMap.put(iMagTag, Double.NaN);
      iMagMap.put(iMagErrTag, Double.NaN);
    }
    return iMagString;
  }

  /**
   * A magnitude counts as missing when it is NaN or when either value equals -99 or -999.
   */
  protected boolean isValidMag(double iMag, double iMagError) {
    // Only the magnitude is checked for NaN; a NaN error passes as long as the magnitude is valid.
    boolean lIsValid = (!Double.isNaN(iMag) && (iMag != -99.0) && (iMag != -999.0)
        && (iMagError != -99.0) && (iMagError != -999.0));
    return (lIsValid);
  }

}
