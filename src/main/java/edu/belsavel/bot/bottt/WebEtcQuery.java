package edu.belsavel.bot.bottt;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class WebEtcQuery
{
  // EtcRequest is the ETC query data structure which is converted into a query string and sent to the ETC
  private final List<EtcQueryArgument> fEtcRequest = new ArrayList<EtcQueryArgument>();

  public final EtcQueryArgument ETC_TYPE = new EtcQueryArgument.PermanentEtcQueryArgument("type", "bot");
  public final EtcQueryArgument ETC_MAGNITUDE;
  public final EtcQueryArgument ETC_CONFIG;
  public final EtcQueryArgument ETC_SPEC_ELEM;
  public final EtcQueryArgument ETC_WAVELENGTH;
  public final EtcQueryArgument ETC_APERTURE;

  // Stellar type and catalog are appended separately at the end of the query string
  public EtcCatalog.EtcMagnitude ETC_STELLAR_TYPE = null;
  public EtcCatalog ETC_CATALOG;

  private final Set<EtcQueryArgument> QUERY_ELEMENT_ARGUMENTS;
  private final Set<EtcQueryArgument> QUERY_ELEMENT_NO_APERTURE;

  /**
   * The order of these adds fixes the argument order in the query string: magnitude, config,
   * filter0, centralWavelength, aperture, then anything added later, such as obswave. The element
   * sets keep wavelength, config, aperture, magnitude order.
   */
  private void init() {
    fEtcRequest.add(ETC_MAGNITUDE);
    fEtcRequest.add(ETC_CONFIG);
    fEtcRequest.add(ETC_SPEC_ELEM);
    fEtcRequest.add(ETC_WAVELENGTH);
    fEtcRequest.add(ETC_APERTURE);
    
    QUERY_ELEMENT_ARGUMENTS.add(ETC_WAVELENGTH);
    QUERY_ELEMENT_ARGUMENTS.add(ETC_CONFIG);
    QUERY_ELEMENT_ARGUMENTS.add(ETC_APERTURE);
    QUERY_ELEMENT_ARGUMENTS.add(ETC_MAGNITUDE);
    QUERY_ELEMENT_NO_APERTURE.addAll(QUERY_ELEMENT_ARGUMENTS);
    QUERY_ELEMENT_NO_APERTURE.remove(ETC_APERTURE);
  } 

  public WebEtcQuery() {
    ETC_MAGNITUDE = new EtcQueryArgument("magnitude");
    ETC_MAGNITUDE.setElementAttributeName("VMagnitude");
    ETC_CONFIG = new EtcQueryArgument("config");
    ETC_SPEC_ELEM = new EtcQueryArgument("filter0");
    ETC_WAVELENGTH = new EtcQueryArgument("centralWavelength");
    ETC_WAVELENGTH.setElementAttributeName("CentralWavelength");
    ETC_APERTURE = new EtcQueryArgument("aperture");
    QUERY_ELEMENT_ARGUMENTS = new LinkedHashSet<EtcQueryArgument>();
    QUERY_ELEMENT_NO_APERTURE = new LinkedHashSet<EtcQueryArgument>();
    init();
  }

  // Copy constructor
  public WebEtcQuery(WebEtcQuery iQuery) {
    // Only the five fixed arguments are copied, because init rebuilds the request from them. Extra
    // arguments added through add(), such as obswave, are not carried over. Element attribute
    // names are set again here.
    ETC_MAGNITUDE = new EtcQueryArgument(iQuery.ETC_MAGNITUDE);
    ETC_MAGNITUDE.setElementAttributeName("VMagnitude");
    ETC_CONFIG = new EtcQueryArgument(iQuery.ETC_CONFIG);
    ETC_SPEC_ELEM = new EtcQueryArgument(iQuery.ETC_SPEC_ELEM);
    ETC_WAVELENGTH = new EtcQueryArgument(iQuery.ETC_WAVELENGTH);
    ETC_WAVELENGTH.setElementAttributeName("CentralWavelength");
    ETC_APERTURE = new EtcQueryArgument(iQuery.ETC_APERTURE);
    // Stellar type and catalog are shared with the source query, not copied.
    ETC_STELLAR_TYPE = iQuery.ETC_STELLAR_TYPE;
    ETC_CATALOG = iQuery.ETC_CATALOG;
    fParser = iQuery.fParser;
    
    QUERY_ELEMENT_ARGUMENTS = new LinkedHashSet<EtcQueryArgument>();
    QUERY_ELEMENT_NO_APERTURE = new LinkedHashSet<EtcQueryArgument>();
    init();
  }
  
  // -------------------------  Query Strings & Responses  ---------------------- //

  /**
   * Encapsulates all of the arguments that are unique to the instrument and type of query
   * (DefaultParser, Peak pixel, Echelle, etc).
   */
  public static class QueryParametersParser
  {
    /**
     * Constructor
     * @param iParameters ETC parameters for this query.  By convention, the first two
     * of these must be the primary and secondary result names, which are used
     * by making response.
     */
    public QueryParametersParser(String[] iParameters)
    {
      fParams = iParameters;
    }

    public String[] getParameters() { return fParams; }

    protected QueryResponse parseResponse(Element iDocument, WebEtcQuery iQuery)
    {
      // fParams needs at least two entries: index 0 is read as the local rate and index 1 as the
      // global rate.
      return makeResponse(iQuery, iDocument, fParams[0], fParams[1], 0.0, 0.0);
    }
    
    /**
     * By default, query is unmodified before being submitted.
     */
    protected void modifyQueryBeforeSubmit(WebEtcQuery iQuery) { }
    
    /**
     * By default, query is unmodified (and returned response is not adjusted in form) when
     * being tabled.
     */
    protected void modifyQueryBeforeTabling(WebEtcQuery iQuery) { }

    // Reads the element's text as a double
    private double elementToDouble(Element iElement)
    throws Exception
    {
      if (iElement == null) 
      {
        throw new Exception("Response did not include a required element.");
      }

      String lResponseString = iElement.getText();
      if (isEmptyString(lResponseString)) {
        throw new Exception("Response included empty response:" + iElement);
      }
      
      try {
        // An undefined rate counts as zero.
        if ("undefined".equals(lResponseString)) {
          return 0;
        }
        return Double.parseDouble(lResponseString);
      } catch (NumberFormatException e) {
        throw new Exception("Response included count rate that wasn't a double: " + lResponseString);
      }      
    }

      private static boolean isEmptyString(String iResponse) {
          return iResponse == null || iResponse.equals("");
      }

    /**
     * We track both a local rate and a global rate.
     * @param iLocalAdjust a constant amount subtracted from the local value
     * @param iGlobalAdjust a constant amount subtracted from the global value
     * @return response
     */
    protected QueryResponse makeResponse(WebEtcQuery iQuery, Element iRootElement,
        String iLocalName,
        String iGlobalName,
        double iLocalAdjust,
        double iGlobalAdjust)
    {
      try {
        double local = elementToDouble( getNonNullChild(iRootElement, iLocalName) );
        double global = elementToDouble( getNonNullChild(iRootElement, iGlobalName) );
        
        // The adjustments are applied to local and global independently.
        double lLocalCorrected = iLocalAdjust == 0.0 ? local : local - iLocalAdjust;
        // A zero adjustment leaves the value untouched. For example, local 5.0 with iLocalAdjust
        // 2.0 gives 3.0.
        double lGlobalCorrected = iGlobalAdjust == 0.0 ? global : global - iGlobalAdjust;

        return makeResponse(lLocalCorrected, lGlobalCorrected, iQuery);
      } catch ( Exception e ) {
          // Any missing child or unreadable value becomes an invalid response carrying the
          // message, rather than an exception.
          return QueryResponse.makeInvalidEtcResponse(iQuery, e.getMessage());
      }      
    }

    private static Element getNonNullChild(Element iRootElement, String iChildName) throws Exception
    {
      Element lResult = iRootElement.getChild(iChildName);
      if (lResult == null) { 
        throw new Exception(iRootElement + " had no child named " + iChildName);
        }
      return lResult;
    }
    
    /**
     * Builds a valid response, zeroing a negative global rate.
     * @return a valid response
     */
    protected QueryResponse makeResponse(double local, double global, WebEtcQuery iQuery) {
      // Only the global rate is clamped; a negative local rate passes through. A global of -0.032
      // logs "zeroed global -3.20e-02".
      if (global < 0) {
        Logger.println(String.format("\n(zeroed global %1$.2e for %2$s", global, iQuery.getQueryString()));
        global = 0.0;
      }
      return QueryResponse.makeValidEtcResponse(iQuery, local, global);
    }
    
    protected String getObsWave(WebEtcQuery iWebEtcQuery, String iCenWave) {
      // Translate to special wavelengths in terms of obswave
      String lConfig = iWebEtcQuery.ETC_CONFIG.getValue();
      // ETC_CONFIG must be set; a null value throws here.
      if (lConfig.startsWith("ACS")) {
        String lFilter = iWebEtcQuery.ETC_SPEC_ELEM.getValue();
        // ACS prism filters get a fixed obswave in place of the central wavelength. Otherwise the
        // central wavelength passes through, and a null from an unset wavelength leaves obswave
        // out.
        if(lFilter.equals("PR130L")) return "1625";        
        if(lFilter.equals("PR110L")) return "1580";
      }
      return iCenWave;
    }

    private static final String OBS_WAVE = "obswave";
    protected final EtcQueryArgument OBSWAVE_QUERY_ARG = new EtcQueryArgument(OBS_WAVE);
    
    public final void setObsWave(WebEtcQuery iWebEtcQuery) {
      String lObsWave = getObsWave(iWebEtcQuery, iWebEtcQuery.ETC_WAVELENGTH.isSet() ? iWebEtcQuery.ETC_WAVELENGTH.getValue() : null);
      
      // Always remove
      iWebEtcQuery.fEtcRequest.removeIf(iEtcQueryArgument -> OBS_WAVE.equals(iEtcQueryArgument.getName()));
            
      // Add back only if it's non-null (i.e. set)
      if (lObsWave != null) {
        // Each query gets its own copy of this parser's argument.
        EtcQueryArgument lObsWaveArg = new EtcQueryArgument(OBSWAVE_QUERY_ARG);
        lObsWaveArg.setValue(lObsWave);
        iWebEtcQuery.add(lObsWaveArg);
      }
    }
    
    private final String[] fParams;
  }

  static final String[] DefaultConstants = new String[] { "BrightestPixelRate", "ImageRate" };

  /**
   * This is the default response parser, which keys in on BrightestPixelRate and ImageRate
   */
  public static QueryParametersParser DEFAULT_PARSER = new QueryParametersParser(DefaultConstants);
      
  // ------------------------  Query String Generation  ------------------------- //
  /**
   * Builds the query string using the current parser.
   * 
   * @return the query string
   */
  public String getQueryString()
  {
    return getQueryString(fParser);
  }

  private String getQueryString(QueryParametersParser iParser)
  {
    // ETC_STELLAR_TYPE must also be set, since it is dereferenced below.
    Preconditions.checkNotNull(ETC_CATALOG);

    // First print the request
    StringBuffer lQuery = new StringBuffer();
    appendQueryArgument(lQuery, "", ETC_TYPE);
    for (EtcQueryArgument lProp : fEtcRequest) {
      appendQueryArgument(lQuery, "&", lProp);
    }

    // Then the parser-specific parameters, of whom the first two are
    // the ones we're going to look at later.  This way everything is
    // self-describing.
    if (iParser != null) {
      // With DEFAULT_PARSER this appends
      // "&requestCount=2&request0=BrightestPixelRate&request1=ImageRate".
      lQuery.append("&requestCount=");
      lQuery.append(iParser.getParameters().length);

      for (int i = 0; i < iParser.getParameters().length; ++i) {
        lQuery.append("&request");
        lQuery.append(i);
        lQuery.append('=');
        lQuery.append(iParser.getParameters()[i]);
      }

    } else {
      lQuery.append("&parser=???");
    }

    // Finally the stellar type and catalog
    lQuery.append(ETC_STELLAR_TYPE.getQueryString());
    lQuery.append(ETC_CATALOG.getEtcQueryText());

    return lQuery.toString();
  }

  private void appendQueryArgument(StringBuffer lQuery, String separator, EtcQueryArgument lProp)
  {
    // Unset arguments are dropped together with their separator.
    if (!lProp.isSet())
      return;
    lQuery.append(separator);
    lQuery.append(lProp.getQueryString());
  }

  // ------------------------------------------------------------------------- //
  private QueryParametersParser fParser = null;

  /**
   * Submits the query to the ETC and parses the response.
   * @param iParser the parser to parse the response
   * @return the response 
   */
  public QueryResponse submit(QueryParametersParser iParser)
  {
    final QueryParametersParser lOldParser = fParser;
    // The parser is swapped in for the whole submit so that getQueryString and toString reflect
    // it, including the log line in makeResponse. The previous parser is restored at the end, but
    // not if a parser callback throws.
    fParser = iParser;

    QueryResponse lResponse = null;
    
    // Parsers may adjust the query before it is submitted.
    Element lUnparsedResponse = null;
    // Obswave is set before modifyQueryBeforeSubmit so that a parser override can still change or
    // remove it.
    iParser.setObsWave(this);
    iParser.modifyQueryBeforeSubmit(this);
    try {
      // The false flag means responses always come from the local bit tables, never from the web.
      lUnparsedResponse = WebEtcInterface.getEtcResponse(getQueryString(iParser), false).getRootElement();
    } catch(IllegalStateException | NullPointerException e) {
      lResponse = QueryResponse.makeInvalidEtcResponse(this, e.getMessage());
    }
    
    // Parsers may adjust the query once more after it is complete.
    iParser.modifyQueryBeforeTabling(this);
    
    // First check that we have something sensible
    String lInvalid = checkDocument(lUnparsedResponse);
    // An earlier lookup failure takes precedence over the checkDocument message.
    if (lResponse == null) {// Haven't already failed
      if (lInvalid != null) {
        lResponse = QueryResponse.makeInvalidEtcResponse(this, lInvalid);
      }

      // Then catch the rest of the errors during parsing
      else {
        lResponse = iParser.parseResponse(lUnparsedResponse, this);
      }
    }
    fParser = lOldParser;

    return lResponse;
  }
  
  /**
   * Checks that we have a valid response, and if not describes the problem
   * encountered.
   * @param iRootElement document to check
   * @return a description of the problem if the document is not valid, otherwise null.
   */
  static String checkDocument(Element iRootElement)
  {
    // Validate that the element is non-null with a detailed description of
    // the failure.
    if (iRootElement == null) {
      return "Tried to create an ETC response but didn't supply a Document.";
    }

    // The root name is compared ignoring case.
    if (!iRootElement.getName().equalsIgnoreCase("Response")) {
      return "Could not find RootElement in response.";
    }

    Element validElement = iRootElement.getChild("validRequest");

    if (validElement == null) {
      return "Couldn't find element named \"validRequest\"";
    }

    // If the request is invalid for some reason, return an invalid response
    // with the message.
    if (validElement.getText().equals("false")) {
      Element messageElement = iRootElement.getChild("message");
      return messageElement == null || messageElement.getText().equals("") ? "Invalid for unknown reason."
      : messageElement.getText();
    }
    
    return null;
  }

  /**
   * Returns the query string.
   * @return the toString()
   */
  @Override
  public String toString()
  {
    return getQueryString();
  }

// ----------------------------- UTILITY METHODS ----------------------------- //

  public void add(EtcQueryArgument o) {
    fEtcRequest.add(o);
  }

  public Collection<Attribute> getResponseTableAttributes() {
    Collection<Attribute> lAttributes = new LinkedList<>();
    
    lAttributes.add(new Attribute("spectralElement", ETC_SPEC_ELEM.getValue().toLowerCase()));
    // WFC3/UVIS entries carry no aperture attribute. Values are lower-cased, and both spectral
    // element and config must be set.
    if (!ETC_CONFIG.getValue().equals("WFC3/UVIS")) {
      lAttributes.add(new Attribute("aperture", ETC_APERTURE.getValue().toLowerCase()));
    }
    
    return lAttributes;
  }

  public Collection<Element> getReferenceParameters() {
    Collection<Element> lParams = new LinkedList<Element>();
    
    Element lExposureTime = new Element("ExposureTime");
    // Every reference uses a fixed exposure time of 1, which is added after all other parameters.
    lExposureTime.setAttribute("value", "1");

    lParams.add(ETC_MAGNITUDE.asElement());
    if (ETC_WAVELENGTH.isSet()) {
      lParams.add(ETC_WAVELENGTH.asElement());
    }

    // STIS MAMA configurations also get a science mode.
    String lConfig = ETC_CONFIG.getValue();
    if (lConfig.startsWith("STIS") && lConfig.endsWith("MAMA")) {

      String e = ETC_SPEC_ELEM.getValue();
      Element lScienceMode = new Element("Mode");
      String mode;
      // The "E" test comes first, so any element starting with E is treated as echelle.
      if (e.startsWith("E"))
        mode = "echelle";
      else if (e.startsWith("MIRROR"))
        mode = "imaging";
      else
        mode = "spectroscopy";

      lScienceMode.setAttribute("value", mode);
      lParams.add(lScienceMode);
    }

    // Exposure time goes last
    lParams.add(lExposureTime);
    return lParams;    
  }

  public Collection<EtcQueryArgument> getQueryElementArguments() {
    if (ETC_CONFIG.getValue().equals("WFC3/UVIS")) {
      // The internal sets are returned, so callers see and can change them directly.
      return QUERY_ELEMENT_NO_APERTURE;
    }
    return QUERY_ELEMENT_ARGUMENTS;
  }

}
