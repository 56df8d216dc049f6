/*
 * Adapts the inherited Guidestar2Client search to the MultiMagCatalogClient interface. It builds
 * the cone-search URL from a position and radius, and getCatalogEntries runs the inherited
 * searchNearPosition and casts its result to MultiMagTarget[]. parseTargetList passes the reply
 * stream to the abstract parseMultiMagTargetList, so a subclass only has to turn that stream into
 * targets. createMultiMagTargetArray gives subclasses a way to return an array whose runtime type
 * satisfies that cast. The static validity checks screen magnitude values during parsing.
 */
package edu.belsavel.apt.gsc2catalogclients;

import edu.belsavel.apt.multimagcatalogclients.MultiMagCatalogClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.database.AstroDatabaseException;
import gov.nasa.gsfc.sea.database.Guidestar2Client;
import gov.nasa.gsfc.sea.science.AstroObjectType;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.MessageLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import jsky.science.ScienceObjectNodeModel;
import jsky.util.FormatUtilities;

public abstract class MultiMagGuidestar2Client extends Guidestar2Client implements MultiMagCatalogClient {

   @Override
   protected URL createNearPositionUrl(Coords position, double radius, int outputMax) throws MalformedURLException {
      // RA and Dec are written with colon separators and the radius is formatted to two decimals
      // before being added as r2.
      String url = "http://" + getServerName() + getScriptLocation() + "?ra=" + Coords.raToString(Coords.COLON_SEPARATOR_STYLE, position.ra()) + "&dec=" + Coords.decToString(Coords.COLON_SEPARATOR_STYLE, position.dec()) + "&r2=" + FormatUtilities.formatDouble(radius, 2);
      MessageLogger.getInstance().writeDebug(this, "URL=" + url.toString());
      // The URL is CGI-encoded after it is logged, so the debug message shows the unencoded form.
      return new URL(encodeCgiString(url));
   }

   public MultiMagGuidestar2Client(){
   }

   @Override
   public MultiMagTarget[] getCatalogEntries(Coords iCoordinates, double iRadius) throws Exception {

      MultiMagTarget[] results = null;

      // The cast throws ClassCastException unless the returned array's runtime type is
      // MultiMagTarget[] or a subtype, not merely an Object[] holding targets.
      results = (MultiMagTarget[])searchNearPosition(iCoordinates.ra().inDegrees(), iCoordinates.dec().inDegrees(), iRadius);

      return results;

   }

   /**
    * Rejects NaN and a fixed set of exact values; the tests use exact equality, so 99.0 fails
    * while 98.99 passes.
    */
   public static boolean isValidMagnitude(double iMagnitude) {

      boolean lValid = false;

      lValid = true;

      lValid = lValid && (! Double.isNaN(iMagnitude));
      lValid = lValid && (iMagnitude != -99.9);
      lValid = lValid && (iMagnitude != 99.9);
      lValid = lValid && (iMagnitude != 99.0);
      lValid = lValid && (iMagnitude != 99.99);
      lValid = lValid && (iMagnitude != -999.0);
      lValid = lValid && (iMagnitude != 999.0);

      return lValid;

   }

   public static boolean isValidMagnitude(double iMagnitude, double iSigma) {

      boolean lValid = false;

      lValid = isValidMagnitude(iMagnitude);
      lValid = lValid && isValidMagnitude(iSigma);
      // The magnitude must be more than three times its sigma: magnitude 15.2 with sigma 0.3
      // passes (15.2 > 0.9), but 0.5 with sigma 0.2 fails (0.5 > 0.6 is false).
      lValid = lValid && (iMagnitude > 3.0*iSigma);

      return lValid;
   }

   public static boolean isValidMagnitudeString(String iMagnitudeString) {

      boolean lValid = false;

      try {
         // A null string throws NullPointerException and non-numeric text throws
         // NumberFormatException; the catch turns both into false, and "99" parses to 99.0 and is
         // rejected.
         double lMagnitude = Double.parseDouble(iMagnitudeString);
         lValid = MultiMagGuidestar2Client.isValidMagnitude(lMagnitude);
      } catch (Throwable lThrowable) {
         lValid = false;
      }

      return lValid;

   }

   @Override
   protected Target[] parseTargetList(BufferedReader inStream, double ra_j2000, double dec_j2000, String rastring, String decstring, double raoffset, double decoffset) throws IOException, AstroDatabaseException {
      // The position and offset arguments are ignored; only the reply stream reaches the subclass
      // parser.
      return parseMultiMagTargetList(inStream);
   }

   public abstract MultiMagTarget[] parseMultiMagTargetList(BufferedReader inStream) throws IOException, AstroDatabaseException;

   public final AstroObjectType getObjectType(String iType) {
      return determineObjectType(iType);
   }

   public final ScienceObjectNodeModel getDataSource() {
      return GSC2_DATA_SOURCE;
   }

   /**
    * Copies each element with a cast, producing a true MultiMagTarget[] that getCatalogEntries can
    * cast; null elements are kept, an empty input gives an empty array, and any element of another
    * type throws ClassCastException.
    */
   protected MultiMagTarget[] createMultiMagTargetArray(Object[] iArray) {

      int           i        = 0;
      MultiMagTarget[] lObjects = new MultiMagTarget[iArray.length];

      for (i = 0; i < iArray.length; i++) {

         lObjects[i] = (MultiMagTarget)(iArray[i]);

      }
      
      return lObjects;

   }
}
