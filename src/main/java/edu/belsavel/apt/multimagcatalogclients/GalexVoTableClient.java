/*
 * Turns rows of a GALEX VOTable into MultiMagTarget data, reusing the query and parsing of
 * Gsc2VoTableClient and overriding only the catalog-specific parts. initializeColumnMap pairs each
 * catalog column with a TargetProperties key. It must run before rows are mapped, because
 * setMagnitudes looks values up by those keys through iPropertyIndeces. setMagnitudes passes each
 * far- and near-ultraviolet flux and magnitude through putMagnitude, which drops GALEX sentinel
 * values via isValidMag. It then fills the target's magnitude map, display string, survey, type
 * and normalizer.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.TDSet;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.NormalizeByMagnitude;

import java.util.HashMap;
import java.util.Map;

public class GalexVoTableClient extends Gsc2VoTableClient
{
   /**
    * Shared by every target this client builds; setMagnitudes attaches it as the model's data
    * source.
    */
   protected static final DataSource GALEX_DATA_SOURCE = new DataSource("GALEX", "J2000");
   
   public GalexVoTableClient()
   {
      fQueryCatalog = "GALEX";
   }

   @Override
   protected String getSuffix()
   {
      return "&VERB=1";
   }
   
   @Override
   // Maps catalog column names to TargetProperties keys
   public String[] initializeColumnMap()
   {
      final String[][] lMap = {
            { "iauname", TARGET_NAME },
            { "ra", POS_RA },
            { "dec", POS_DEC },
            { "fuv_flux", FUV_FLUX },
            { "fuv_fluxerr", FUV_FLUX_ERR },
            { "nuv_flux", NUV_FLUX },
            { "nuv_fluxerr", NUV_FLUX_ERR },
            { "fuv_mag", FUV_MAG },
            { "fuv_magerr", FUV_MAG_ERR },
            { "nuv_mag", NUV_MAG },
            { "nuv_magerr", NUV_MAG_ERR }, 
            { "survey", GALEX_SURVEY }
      };
      
      // Map keys are stored lower-cased, while fQueryColumns keeps the original spelling in the
      // same order as lMap.
      fColumnMap = new HashMap<String, String>(lMap.length);
      fQueryColumns = new String[lMap.length];
      
      for(int i = 0; i < lMap.length; i++)
      {
         fColumnMap.put(lMap[i][0].toLowerCase(), lMap[i][1]);
         fQueryColumns[i] = lMap[i][0];
      }
      
      return fQueryColumns;
   }

   @Override
   public void setMagnitudes(MultiMagTarget iTarget, TDSet iTableRow, Map<?, Integer> iPropertyIndeces)
   {
      AstroModel lModel = iTarget.getModel();
      HashMap<String, Double> lMagMap = new HashMap<String, Double>();

      // Each value is fetched by its TargetProperties key, so these lookups depend on
      // initializeColumnMap having mapped the matching columns.
      double lFuvFlux = VoTableMapper.getDoublePropertyValue(iTableRow, FUV_FLUX, iPropertyIndeces);
      double lFuvFluxErr = VoTableMapper.getDoublePropertyValue(iTableRow, FUV_FLUX_ERR, iPropertyIndeces);
      double lNuvFlux = VoTableMapper.getDoublePropertyValue(iTableRow, NUV_FLUX, iPropertyIndeces);
      double lNuvFluxErr = VoTableMapper.getDoublePropertyValue(iTableRow, NUV_FLUX_ERR, iPropertyIndeces);

      double lFuvMag = VoTableMapper.getDoublePropertyValue(iTableRow, FUV_MAG, iPropertyIndeces);
      double lFuvMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, FUV_MAG_ERR, iPropertyIndeces);
      double lNuvMag = VoTableMapper.getDoublePropertyValue(iTableRow, NUV_MAG, iPropertyIndeces);
      double lNuvMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, NUV_MAG_ERR, iPropertyIndeces);
      String lSurvey= VoTableMapper.getPropertyValue(iTableRow, GALEX_SURVEY, iPropertyIndeces);
      String lMagString = "";

      // All four calls force a save, so the map always ends up holding all eight keys, with
      // rejected pairs stored as NaN; fluxes go through the same sentinel test as magnitudes.
      lMagString = putMagnitude(lMagString, lMagMap, lFuvFlux, lFuvFluxErr, Double.NaN, FUV_FLUX, FUV_FLUX_ERR,
         "(Fuv)", true);

      lMagString = putMagnitude(lMagString, lMagMap, lNuvFlux, lNuvFluxErr, Double.NaN, NUV_FLUX, NUV_FLUX_ERR,
         "(Nuv)", true);

      lMagString = putMagnitude(lMagString, lMagMap, lFuvMag, lFuvMagErr, Double.NaN, FUV_MAG, FUV_MAG_ERR, "(FuvMag)",
         true);

      lMagString = putMagnitude(lMagString, lMagMap, lNuvMag, lNuvMagErr, Double.NaN, NUV_MAG, NUV_MAG_ERR, "(NuvMag)",
         true);
      
      lModel.setMagnitudeString(lMagString);
      iTarget.setSourceCatalogClient(this);

      iTarget.setMagnitudes(lMagMap);
      iTarget.setSurvey(lSurvey);
      
         
      String lTypeString = VoTableMapper.getPropertyValue(iTableRow, TYPE, iPropertyIndeces);
      if(lTypeString != null && lTypeString.length() > 0)
         lModel.setType(determineObjectType(lTypeString));

      // Size is always NaN. isValidMag below receives an error of 0.0, which matches neither
      // sentinel, so only the FUV magnitude itself is tested: -999.0 yields NaN, while 18.2 is
      // kept.
      lModel.setSize(Double.NaN);
      // Normalizer and model magnitude take the FUV magnitude under the band label "V", as NaN
      // when the catalog value is a sentinel.
      double lModelMag = isValidMag(lFuvMag, 0.0) ? lFuvMag : Double.NaN;
      lModel.setNormalizer(new NormalizeByMagnitude("V", lModelMag));
      lModel.setMagnitude(lModelMag);
      lModel.setDataSource(GALEX_DATA_SOURCE);
   }


   @Override
   protected String putMagnitude(String iMagString, HashMap<String, Double> iMagMap, double iMag, double iMagErr,
      double iMagCode, String iMagTag, String iMagErrTag, String iMagLabel, boolean iForceSave)
   {
      // A pair is accepted only when the value is not NaN and neither value nor error equals -99.0
      // or -999.0; an accepted pair is appended to the display string as value+/-error followed by
      // the label.
      if(isValidMag(iMag, iMagErr))
      {
         // sMagFormatter is a shared static, so formatting runs under its lock to keep concurrent
         // callers apart.
         synchronized (sMagFormatter) {
            iMagString = addSeparatedString(iMagString, sMagFormatter.format(iMag) + "+/-" + sMagFormatter.format(iMagErr) + iMagLabel);
         }
         iMagMap.put(iMagTag, iMag);
         iMagMap.put(iMagErrTag, iMagErr);
      }
      else if(iForceSave)
      {
         // Storing NaN keeps the key present, so MultiMagTarget.getMagnitude on it returns NaN
         // instead of unboxing null.
         iMagMap.put(iMagTag, Double.NaN);
         iMagMap.put(iMagErrTag, Double.NaN);
      }
      return iMagString;
   }

   /**
    * Exact comparison against -99.0 and -999.0 only, and a NaN magnitude counts as missing. Other
    * values such as -99.5 count as valid.
    */
   protected boolean isValidMag(double iMag, double iMagError)
   {
      return !Double.isNaN(iMag) && iMag != GALEX_INVALID_MAGNITUDE_1 && iMag != GALEX_INVALID_MAGNITUDE_2 && iMagError != GALEX_INVALID_MAGNITUDE_1 && iMagError != GALEX_INVALID_MAGNITUDE_2;
   }
}
