/*
 * Base for commands that query a remote synphot CGI service and turn its text replies into
 * results. Host, script path and timeout are static fields shared by every subclass. The first
 * constructor that finds no host loads them from a resource file. Subclasses supply the command
 * name, which getQueryCommand appends to host and script to build the URL. The parsing helpers
 * return either the parsed value or an exception object instead of throwing, so callers must check
 * the type of the result.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.expcalc.ExposureCalculatorPreferences;
import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.SpectrumEmpty;
import gov.nasa.gsfc.util.CgiCommand;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.Resources;
import gov.nasa.gsfc.util.resources.XMLResourcesReader;

import java.io.BufferedReader;
import java.io.StringReader;

import jsky.science.Redshift;
import jsky.science.Spectrum1DArray;
import jsky.science.Wavelength1DArray;
import jsky.science.WavelengthArrayParseException;

public abstract class CgiSynPhot extends CgiCommand {

  /**
   * Shared by all instances and subclasses; stays null until a resource file supplies a Host
   * value.
   */
  protected static String sHost= null;
  protected static String sScript= null;

  // timeout in seconds
  private static int sTimeout= 30;

  //available properties for this command
  private static final String HOST_PROPERTY= "Host";
  private static final String SCRIPT_PROPERTY= "Script";
  private static final String TIMEOUTSECONDS_PROPERTY= "TimeOutSeconds";

  //reference data required for synphot query
  public static final String REFDATA_CMPTBL= "mtab$*_tmc.fits";
  public static final String REFDATA_GRTBL= "mtab$*_tmg.fits";
  public static final double REFDATA_AREA= 45238.93416;
  private static final String WLKEY= "wavelengtharray\n";

  /**
   *  Return the name of the Synphot host command (e.g. "countrate")
   */
  public abstract String getSynPhotCommand();

  /**
   *  Implementations of this command are initialized from
   *  the default resources location (@see #initFromResources)
   *  if no host has been read yet.
   */
  public CgiSynPhot( CgiRequestor requestor, String key ) {
    super( requestor, key );
    // Only the host is checked, so if the resource file has no Host entry, every new command reads
    // the file again.
    if( sHost == null )
      initFromResources( "/datafiles/Synphot.dat" );
  }

  /**
   * @return the full query command created
   *			from the prepended host and script,
   *			and the subclass's synphot command.
   */
  public String getQueryCommand() {
    return "http://" + sHost + sScript + "/" + getSynPhotCommand();
  }

  /** @return the static HOST property.
   */
  public static String getHost() {
    return sHost;
  }

  public boolean dontCache() {
    return true;
  }

  /**
   *  Parses the wavelength array that follows the wavelength key
   *  in the response.
   */
  protected Object parseWavelengthArrayAndCounts( String responseString ) {
    int initialArrayLength = ExposureCalculatorPreferences.getInstance().getPlotPoints();
    SpectrumSynPhot dataset= new SpectrumSynPhot(initialArrayLength);
    return parseWavelengthArrayAndCounts( responseString, dataset );
  }

  protected Object parseWavelengthArrayAndCounts( String responseString, Spectrum1DArray dataset ) {
    // The key includes its newline, so parsing starts on the line after the marker.
    int wlStart= responseString.indexOf( WLKEY );
    if( wlStart < 0 )
      return new SynPhotValidityException(this,
                                          "Expected start of wavelength array not found",
                                          getKey());
    Object result= parseWavelengthArray( responseString.substring(wlStart + WLKEY.length()),dataset);
    return result;
  }

  protected Object parseWavelengthArray( String responseString ) {
    int initialArrayLength = ExposureCalculatorPreferences.getInstance().getPlotPoints();
    Wavelength1DArray dataset= new Wavelength1DArray(initialArrayLength);
    return parseWavelengthArray( responseString, dataset );
  }

  protected Object parseWavelengthArray( String responseString, Wavelength1DArray dataset ) {
    try {
      // A parse failure is returned, not thrown, and the dataset is then not trimmed.
      dataset.parse( new StringReader( responseString ) );
    } catch( WavelengthArrayParseException magnitudeException ) {
      return magnitudeException;
    }
    MessageLogger.getInstance().writeDebug(this, dataset.getNumPoints() + " data points before trim");
    dataset.trim();
    MessageLogger.getInstance().writeDebug(this, dataset.getNumPoints() + " data points after trim");
    return dataset;
  }

 protected Object parseCountrate(String responseString) {
     return parseCountrate(responseString, false);
 }

  protected Object parseCountrate( String responseString, boolean ignoreWarnings ) {
    BufferedReader lReader;
    lReader = new BufferedReader( new StringReader( responseString ) );
    // NaN is returned when no flux_tot line appears, which keeps a missing value apart from zero.
    Double pDouble = Double.NaN;
    String retLine = null;
    try {
      while(( retLine= lReader.readLine() ) != null ) {
        // Each line is split at its first '=', so "flux_tot = 12.5" gives name flux_tot and value
        // 12.5. A later flux_tot line overrides an earlier one.
        NameValue nvpair= new NameValue( retLine );
        if( nvpair.getName().equals( "flux_tot" ) ) {
          pDouble= Double.valueOf( nvpair.getValue() );
        }
        else
        if( retLine.indexOf( "ERROR" ) >= 0 ) {
          return new SynPhotValidityException(this,
                                              "Error parsing synphot response:\n\n" + retLine + "\n\n"
                                              + "Please either consult HST's synphot manual or\npass this error on to the SEA team",
                                              getKey());
        }
        else
        if( retLine.indexOf( "WARNING" ) >= 0 ) {
          MessageLogger.getInstance().writeWarning( this, "Synphot warning encountered: " + retLine );
        }

      } // while reading lines
    } catch( Exception e ) {
      // Read errors and unparsable flux_tot values are returned as the result rather than thrown.
      return e;
    }
    return pDouble;
  }

  /** transform the source's AstroModel spectral properties into syntax
   *      compatible with Synphot cgi's, and return that as the spectrum
   *      parameter.
   */
  protected String getAdjustedSpectrum(AstroModel aModel) {
    double redshift= Double.NaN;
    String spectrum= null;
    if (aModel.getSpectrum() instanceof SpectrumSynPhot)
      spectrum= ((SpectrumSynPhot)aModel.getSpectrum()).getSynPhotSpectrumParameter();
    if (spectrum == null)
      spectrum= "unit(1,flam)";
    if (aModel.getRedshift() != null)
      redshift= aModel.getRedshift().getValue(Redshift.Z);
    // A redshift of 0.5 turns unit(1,flam) into z(unit(1,flam),0.5). A zero or missing redshift
    // leaves the expression as it is.
    if (!Double.isNaN(redshift) && redshift != 0.0)
      spectrum= "z("+spectrum+","+redshift+")";

    return spectrum;
  }

  /** whether the model has a usable spectrum; falls back to a flat spectrum if it has none */
  protected boolean isSpectrumOK(AstroModel aModel) {
    if (aModel.getSpectrum() != null &&
        !(aModel.getSpectrum() instanceof SpectrumEmpty))
      return true;

    // This replaces the model's spectrum as a side effect, so false means even the flat fallback
    // gave no usable spectrum.
    aModel.setSpectrum("edu.belsavel.hst.SpectrumFlat");
    return aModel.getSpectrum() != null &&
      !(aModel.getSpectrum() instanceof SpectrumEmpty);
  }

  private void initFromResources( String initFile ) {
    XMLResourcesReader reader= new XMLResourcesReader();
    Resources inRes= reader.readResources( initFile );
    // A missing file is logged as an error, and host, script and timeout keep their current
    // values.
    if( inRes == null )
      MessageLogger.getInstance().writeError( this, "Unable to read resources from requested file: " + initFile );
    else {
      try {
        // Each property is read in its own try, so one failing entry does not stop the others. An
        // IllegalArgumentException is dropped without logging, and any other exception is logged
        // as a warning. In both cases the field keeps its previous value.
        sHost= inRes.getDataValueAsString( HOST_PROPERTY );
      } catch( IllegalArgumentException iae ) {
        //no action
      } catch( Exception e ) {
        MessageLogger.getInstance().writeWarning( this, e.toString() );
      }

      try {
        sScript= inRes.getDataValueAsString( SCRIPT_PROPERTY );
      } catch( IllegalArgumentException e ) {
        //no action
      } catch( Exception e ) {
        MessageLogger.getInstance().writeWarning( this, e.toString() );
      }

      try {
        sTimeout= inRes.getDataValueAsInteger(TIMEOUTSECONDS_PROPERTY);
      } catch( IllegalArgumentException e ) {
        //no action
      } catch( Exception e ) {
        MessageLogger.getInstance().writeWarning( this, e.toString() );
      }

    } // parse resources
  }

  /** return the timeout parameter in milliseconds */
  public long getTimeout() {
    // Multiplying by a long keeps large second counts from overflowing int; the default 30 gives
    // 30000.
    return sTimeout * 1000L;
  }

  /** objects of this class contain the information
      exchanged between us and the cgi server.
  */
  public class NameValue {
    private String fValue;
    private String fName;
    public String getValue() { return fValue; }
    public String getName() { return fName; }
    public NameValue( String inString ) {
      this( inString, '=');
    }
    public NameValue( String inString, char delim ) {
      int dloc = inString.indexOf(delim);
      // Only a delimiter after the first character splits the line. With no delimiter, or one at
      // index 0 as in "=abc", the whole untrimmed line becomes the name and the value is empty.
      if (dloc > 0 && dloc<inString.length()) {
        fName = inString.substring( 0, dloc ).trim();
        fValue= inString.substring( dloc + 1, inString.length() ).trim();
      } else {
        fName = inString;
        fValue = "";
      }
    }
  }
}
