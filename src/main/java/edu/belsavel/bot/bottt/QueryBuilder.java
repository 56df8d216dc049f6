/*
 * Builds the instrument's ETC exposure table by enumerating every legal combination of OCM
 * attributes and submitting one ETC query per catalog, stellar type and parser at each complete
 * combination. propertyRecur walks the attributes of OCM_QUERY depth-first, taking legal values
 * from an HstExposureConstraintContext fed with the choices made so far, and writes each value
 * into the shared MY_QUERY state before recursing and clears it afterwards. At a complete
 * combination, queryOnSpectralTypes chooses parsers through selectParsers and hands valid
 * responses to BotTableManager. All state is static and mutated in place, so buildTable calls must
 * run one at a time.
 */
package edu.belsavel.bot.bottt;

import com.google.common.collect.Lists;

import edu.belsavel.bot.bottt.WebEtcQuery.QueryParametersParser;
import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.Instrument;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom2.Element;

import static edu.belsavel.bot.bottt.WebEtcQuery.DefaultConstants;

/**
 * Creates query objects for every unique instrument-configuration pair at each OCM target catalog. These
 * query are then used to both create and populate the reference parameter and BOT tables with exposure
 * times that will become the default values in BOT.
 */
public class QueryBuilder {

    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private QueryBuilder(){}

    /**
     * The single query that the recursion fills in attribute by attribute; leaf submissions are
     * made on new WebEtcQuery objects built from it.
     */
    private static final WebEtcQuery MY_QUERY = new WebEtcQuery();
    private static final OcmQuery OCM_QUERY = new OcmQuery(MY_QUERY);

    private static final String INSTRUMENT_ATTRIBUTE = Instrument.getAttributeName();
    /**
     * Whitelist that buildTable checks its argument against.
     */
    private static final String[] sInstruments = new String[]{"ACS","COS","WFC3","STIS"};

    /**
     * buildTable writes the table only when both this flag and iWriteTable are true.
     */
    static boolean DO_QUERY = true;

    /**
     * Builds each of the four tables in turn with logging, then prints the failed responses Logger
     * collected across all runs and exits; headless mode is set before any table work starts.
     */
    public static void main(String[] iArguments){
        System.setProperty("java.awt.headless", "true");
        for(String lInst : new String[]{"ACS","COS","WFC3","STIS"})
        {
            buildTable(lInst,true);
        }
        Logger.printCollection(Logger.getFailedResponses());
        System.exit(0);
    }
    /**
     * Same as the three-argument form with table writing enabled.
     */
    public static void buildTable(String iInstrument,boolean iWithLog){
        buildTable(iInstrument,iWithLog, true);
    }
    /**
     * Rejects unsupported names with IllegalArgumentException, so "NICMOS" throws before any
     * logging starts. Otherwise it seeds the self map with the instrument, builds a
     * SUPPORTED-availability context from it, recurs from attribute 0, logs and clears the bad
     * responses, and writes the table.
     */
    public static void buildTable(String iInstrument,boolean iWithLog, boolean iWriteTable){
        if(!Arrays.asList(sInstruments).contains(iInstrument))
        {
            throw new IllegalArgumentException(iInstrument + " is not a supported instrument. The following instruments are supported: " + Arrays.deepToString(sInstruments));
        }
        // A null argument opens no per-instrument log; try-with-resources closes the returned
        // stream even if the recursion throws.
        try(PrintStream lLog = Logger.setLogStream(iWithLog ? iInstrument : null)){
            logTableHeader();
            Logger.println("<<<<" + iInstrument + " Table Construction Started.>>>>");
            Logger.println(iInstrument, 0);
            HashMap<String, String> currentSelf = new HashMap<>();
            currentSelf.put(INSTRUMENT_ATTRIBUTE, iInstrument);

            HstExposureConstraintContext context = new HstExposureConstraintContext(HstConstraintManager.getInstance());
            context.setAvailability(Availability.SUPPORTED);
            context.setSelf(currentSelf);
            propertyRecur(0,currentSelf,context);
            currentSelf.put(INSTRUMENT_ATTRIBUTE, null);
            Logger.println("<<<<Table Construction Complete.>>>>");
            Logger.println("Failed Queries: " + (fBadRequests.isEmpty() ? "None" : ""));
            for(QueryResponse lBadResponse : fBadRequests)
            {
                Logger.println(lBadResponse);
            }
            // Clearing here keeps the next instrument's log from listing this instrument's
            // failures.
            fBadRequests.clear();
            if(DO_QUERY && iWriteTable) {BotTableManager.writeTable(iInstrument);}
        }
        Logger.setLogStream(null);
    }

    /**
     * Logs a legend for the indented log: depth 0 is the instrument, depth i+1 is OCM attribute i,
     * and depth size+1 is the spectral type line, so with three attributes the spectral types
     * print at depth 4.
     */
    private static void logTableHeader(){
        Logger.println("Execution Date: " + new Date(System.currentTimeMillis()) + ".");
        Logger.println();
        Logger.println("The depth of a statement correlates to the following OCM attribute: ");
        Logger.println("Instrument");
        for(int i = 0; i < OCM_QUERY.size(); i++){
            Logger.println(OCM_QUERY.get(i).getOcmName(),i+1);
        }
        Logger.println("Spectral Type (one dot for each type.)",OCM_QUERY.size()+1);
        Logger.println();
    }

    private static final Collection<QueryResponse> fValidRequests = new Vector<>();
    private static final Collection<QueryResponse> fBadRequests = new Vector<>();

    /**
     * Depth-first enumeration: iAttrib indexes OCM_QUERY, and iCurrentSelf is one map shared by
     * every level, mutated before each deeper call and restored after it.
     */
    private static void propertyRecur(int iAttrib, HashMap<String, String> iCurrentSelf, HstExposureConstraintContext iContext){

        boolean lShortcutRecursion = false;
        if(lShortcutRecursion){Logger.println("Shortcut recursion.",iAttrib+1); return;}

        // All attributes have a value here, so MY_QUERY describes one complete configuration.
        if (iAttrib == OCM_QUERY.size()) {//base case:
            // A query already in the table is not resubmitted to the ETC.
            if(BotTableManager.containsQuery(MY_QUERY)){Logger.println("Query already in table.",iAttrib+1);}
            else {
                Logger.print("Spectral Types",iAttrib+1);
                for(EtcCatalog lCatalog : EtcCatalog.values())
                {
                    if(lCatalog.supportsQuery(MY_QUERY))
                    {
                        // The catalog must be on MY_QUERY before queryOnSpectralTypes runs,
                        // because the copies it submits are built from MY_QUERY.
                        MY_QUERY.ETC_CATALOG = lCatalog;
                        queryOnSpectralTypes(lCatalog);
                    }
                }
                Logger.println();
            }
        }
        else {//recur case:
            OcmAttribute currentProperty = OCM_QUERY.get(iAttrib);
            // Legal values come from the context, which was last given the self map holding the
            // shallower choices, so they narrow as the recursion deepens.
            List<String> lLegalValues = Lists.newArrayList(iContext.getInferenceResults(currentProperty.getOcmName()).getLegalValues());

            // The ordering may depend on the configuration's ETC name; an empty string is passed
            // while the configuration is not yet set.
            Comparator<? super String> lComparator = currentProperty.getLegalValueOrdering(
                    OCM_QUERY.CONFIG.getEtcName().isSet() ? OCM_QUERY.CONFIG.getEtcName().getValue() : "");
            lLegalValues.sort(lComparator);

            // With no legal values, an Aperture level abandons the whole branch, while any other
            // attribute is skipped and the recursion moves on with this attribute unset.
            if(lLegalValues.isEmpty()){
                Logger.print("No Legal Values for " + currentProperty.getOcmName(),iAttrib+1);
                if(currentProperty.getOcmName().equals("Aperture"))
                {Logger.println(" so no query preformed"); return;}
                else Logger.println();
                propertyRecur(iAttrib+1,iCurrentSelf,iContext);
                return;
            }

            for (String lValue : lLegalValues) {
                // Values not supported by BOT are logged and skipped without recursing.
                if(currentProperty.isBotSupportedValue(lValue)){
                    Logger.println(lValue,iAttrib+1);
                    // The value goes into the map, the context and the attribute before recursing;
                    // the attribute is cleared and the map entry removed afterwards, so the next
                    // sibling value starts from the state this level was entered with.
                    iCurrentSelf.put(currentProperty.getOcmName(), lValue);
                    iContext.setSelf(iCurrentSelf);
                    currentProperty.setAttribute(lValue);
                    propertyRecur(iAttrib+1,iCurrentSelf,iContext);
                    currentProperty.clearAttribute();
                    iCurrentSelf.remove(currentProperty.getOcmName());
                }
                else{
                    Logger.println("Not querying with \"" + currentProperty + "=" + lValue + "\"",iAttrib+1);
                }
            }
        }
    }

    /**
     * For each stellar type of the catalog, sets it on MY_QUERY and submits one query per selected
     * parser, so COS/FUV makes two submissions per type. Every response is recorded as valid or
     * bad, and only valid ones reach BotTableManager.
     */
    private static void queryOnSpectralTypes(EtcCatalog lCatalog) {
        boolean lShortcutRecursion = false;
        for(EtcCatalog.EtcMagnitude iType : lCatalog.getStellarTypes())
        {
            if(lShortcutRecursion){Logger.println("[Shortcut recursion]"); return;}
            Logger.print(iType.getLoggerString());
            MY_QUERY.ETC_STELLAR_TYPE = iType;
            for(QueryParametersParser lParser : selectParsers(MY_QUERY))
            {
                // Each submission uses its own WebEtcQuery built from MY_QUERY rather than
                // MY_QUERY itself, because parsers rewrite fields such as aperture and
                // configuration.
                WebEtcQuery lDefensiveCopy = new WebEtcQuery(MY_QUERY);
                QueryResponse lThisResponse = lDefensiveCopy.submit(lParser);
                (lThisResponse.isValid() ? fValidRequests : fBadRequests).add(lThisResponse);
                if(lThisResponse.isValid())
                {
                    BotTableManager.putEtcResponse(lThisResponse);
                }
            }
        }
        // The stellar type is cleared so the next combination does not inherit it.
        MY_QUERY.ETC_STELLAR_TYPE = null;
    }

    /**
     * The first matching rule wins, so order matters. A STIS configuration with an aperture ending
     * in D1, E1 or E2 gets the synthetic-aperture corrector even if it is a MAMA mirror
     * configuration. "COS/NUV" with spectral element "MIRRORA" gets the MAMA parser rather than
     * COS_NUV_PARSER, and anything unmatched gets the default parser.
     */
    private static Collection<QueryParametersParser> selectParsers(WebEtcQuery iQuery){
        List<QueryParametersParser> lParsers = new ArrayList<>(2);
        if(iQuery.ETC_CONFIG.getValue().startsWith("STIS") && (iQuery.ETC_APERTURE.getValue().endsWith("D1") || iQuery.ETC_APERTURE.getValue().endsWith("E1") || iQuery.ETC_APERTURE.getValue().endsWith("E2")))
        {
            lParsers.add(STIS_SYNTHETIC_APERTURE_CORRECTOR);
        }
        else if(iQuery.ETC_CONFIG.getValue().equals("COS/FUV")){
            lParsers.add(COS_FUV_A_PARSER);
            lParsers.add(COS_FUV_B_PARSER);
        }
        else if(iQuery.ETC_SPEC_ELEM.getValue().startsWith("MIRROR") && iQuery.ETC_CONFIG.getValue().startsWith("COS")){
            lParsers.add(MAMA_IMAGING_PARSER);
        }
        else if(iQuery.ETC_CONFIG.getValue().equals("COS/NUV")){
            lParsers.add(COS_NUV_PARSER);
        }
        else if(iQuery.ETC_CONFIG.getValue().startsWith("ACS/SBC")){
            lParsers.add(MAMA_IMAGING_PARSER);
        }
        else if(iQuery.ETC_CONFIG.getValue().startsWith("STIS") && iQuery.ETC_CONFIG.getValue().contains("MAMA") && iQuery.ETC_SPEC_ELEM.getValue().equals("MIRROR")){
            lParsers.add(MAMA_IMAGING_PARSER);
        }
        else if(iQuery.ETC_CONFIG.getValue().equals("WFC3/UVIS")){
            lParsers.add(WFC3_UVIS_PARSER);
        }
        else if(iQuery.ETC_CONFIG.getValue().equals("WFC3/IR")){
            lParsers.add(WFC3_IR_PARSER);
        }
        else{
            lParsers.add(WebEtcQuery.DEFAULT_PARSER);
        }
        return lParsers;
    }

    /**
     * Returns the FieldBackgroundLevel reference value if the table already has one for this
     * query. Otherwise it submits the query with magnitude set to "50" through the default parser,
     * takes the global rate of the response, stores it and returns it. A null or invalid response
     * throws IllegalStateException.
     */
    static Double getUpdatedBackgroundRate(WebEtcQuery iQuery) throws IllegalStateException {
        String lExistingBackground = BotTableManager.getReferenceParameter("FieldBackgroundLevel","global",iQuery);
        if(lExistingBackground != null)
        {return Double.valueOf(lExistingBackground);}
        String lOriginalMag = iQuery.ETC_MAGNITUDE.getValue();
        iQuery.ETC_MAGNITUDE.setValue("50");
        QueryResponse lResponses = iQuery.submit(WebEtcQuery.DEFAULT_PARSER);
        // The original magnitude is put back before the response is checked, so a failed response
        // still leaves the query as it was.
        iQuery.ETC_MAGNITUDE.setValue(lOriginalMag);
        Double lNewBackground = ensureSingleAndValid(lResponses).getGlobalRate();
        BotTableManager.putReferenceParameter("FieldBackgroundLevel",lNewBackground.toString(),"global",iQuery);
        Logger.print("(Got FieldBackgroundLevel=" + lNewBackground + ")");
        return lNewBackground;
    }

    /**
     * Returns its argument unchanged or throws IllegalStateException; the parsers below catch that
     * exception and turn it into an invalid response.
     */
    static QueryResponse ensureSingleAndValid(QueryResponse lResponse){
        if(lResponse == null) {throw new IllegalStateException("Recieved " + lResponse + " on background query.");}
        if(!lResponse.isValid()) {throw new IllegalStateException("Recieved invalid response. Message: " + lResponse.getValidityMessage() + ".") ;}
        return lResponse;
    }
////////////////////////////////////////////// STIS Synthetic Aperture Parsing Code \/ ///////////////////////////////////////////////////////
    private static final QueryParametersParser STIS_SYNTHETIC_APERTURE_CORRECTOR =
            new QueryParametersParser(DefaultConstants){
                // Holds the aperture removed before submission until it is restored before
                // tabling; because one shared instance serves every query, each before-submit call
                // must be followed by its before-tabling call.
                String fStartValue = null;

                @Override
                public void modifyQueryBeforeSubmit(WebEtcQuery iQuery){
                    if(fStartValue != null){throw new IllegalStateException("Waiting to restore a query, can't start modifying another.");}
                    this.fStartValue = iQuery.ETC_APERTURE.getValue();
                    // Drops the last two characters, so an aperture "XYZD1" is submitted as "XYZ";
                    // selectParsers only picks this parser for apertures ending in D1, E1 or E2,
                    // so the length is at least two.
                    iQuery.ETC_APERTURE.setValue(fStartValue.substring(0,fStartValue.length()-2));
                }
                @Override
                public void modifyQueryBeforeTabling(WebEtcQuery iQuery){
                    if(fStartValue == null){throw new IllegalStateException("Can't restore query, needed to modify it first.");}
                    iQuery.ETC_APERTURE.setValue(fStartValue);
                    fStartValue = null;
                }
            };
///////////////////////////////////////////// COS FUV Segmented Parsing Code \/ ///////////////////////////////////////////////////////////
    private static final String[] COS_FUV_A_PARSER_CONSTANTS =
            new String[]{"SegmentedBrightPixel.A.value","SegmentedCountRate.A"};

    private static final String[] COS_FUV_B_PARSER_CONSTANTS =
            new String[]{"SegmentedBrightPixel.B.value","SegmentedCountRate.B"};


    /**
     * The segment parsers read segment-specific constants and relabel the tabled configuration, so
     * a COS/FUV query is tabled once as "COS/FUV[A]" and once as "COS/FUV[B]".
     */
    private static final QueryParametersParser COS_FUV_B_PARSER = new CosParser("COS/FUV[B]",COS_FUV_B_PARSER_CONSTANTS);
    private static final QueryParametersParser COS_FUV_A_PARSER = new CosParser("COS/FUV[A]",COS_FUV_A_PARSER_CONSTANTS);
    private static final QueryParametersParser COS_NUV_PARSER = new CosParser("COS/NUV",DefaultConstants);

    private static class CosParser extends QueryParametersParser{
        //Not all COS Observed wavelengths are supported in the OCM. This is a glorious hack to get around that. A new, unanticipated
        //corner case where a certain Cen Wave isn't supported should get added here. Caveat Designer.
        private static final Map<String,String> sCosCenWaveToObsWaveMap = Map.of(
                "800","920",
                "1055","1056",
                "1105","1120",
                "1222","1223",
                "1280","1281",
                "1300","1301",
                "1600","1601"
        );

        /**
         * Configuration written into the query before tabling, replacing the configuration it was
         * submitted with.
         */
        private final String fConfig;

        public CosParser(String iConfig, String[] iConstants){
            super(iConstants);
            this.fConfig = iConfig;
        }

        /**
         * Looks the central wavelength up in the map, so "1055" becomes "1056"; a value absent
         * from the map, such as "1291", is returned unchanged.
         */
        @Override
        protected String getObsWave(WebEtcQuery iWebEtcQuery, String iCenWave) {
            String lHackedObsWave = sCosCenWaveToObsWaveMap.get(iCenWave);
            if(lHackedObsWave == null) {return iCenWave;}
            return lHackedObsWave;
        }

        @Override
        public void modifyQueryBeforeTabling(WebEtcQuery iQuery){
            iQuery.ETC_CONFIG.setValue(this.fConfig);
        }
    }

//////////////////////////////////////////////// MAMA Imaging Parsing Code \/ /////////////////////////////////////////////////////////////
    private static final QueryParametersParser MAMA_IMAGING_PARSER
            = new QueryParametersParser(DefaultConstants){
        // Builds the response from the first two parameter names plus 0.0 and the background rate;
        // a failed background lookup becomes an invalid response instead of an exception.
        @Override
        public QueryResponse parseResponse(Element iDoc, WebEtcQuery iQuery){
            try{
                Double lBackground = getUpdatedBackgroundRate(iQuery);
                return makeResponse(iQuery, iDoc, this.getParameters()[0],this.getParameters()[1],0.0,lBackground.doubleValue());
            }
            catch (IllegalStateException e){
                return QueryResponse.makeInvalidEtcResponse(iQuery, e.getMessage());
            }
        }
    };
////////////////////////////////////////////// WFC3 Imaging Parsing Code \/ ///////////////////////////////////////////////////////////////

    private static final QueryParametersParser WFC3_UVIS_PARSER = new QueryParametersParser(DefaultConstants){
        // Used for a second submission of the same query with aperture "UVIS2"; the result is
        // relabelled "UVIS" like the first.
        private final QueryParametersParser UVIS2_PARSER = new QueryParametersParser(DefaultConstants){
            @Override
            public void modifyQueryBeforeSubmit(WebEtcQuery iQuery) {
                iQuery.ETC_APERTURE.setValue("UVIS2");
            }
            @Override
            public void modifyQueryBeforeTabling(WebEtcQuery iQuery) {
                iQuery.ETC_APERTURE.setValue("UVIS");
            }
        };

        @Override
        public void modifyQueryBeforeSubmit(WebEtcQuery iQuery){
            iQuery.ETC_APERTURE.setValue("UVIS1");
        }
        @Override
        public void modifyQueryBeforeTabling(WebEtcQuery iQuery){
            iQuery.ETC_APERTURE.setValue("UVIS");
        }
        // Reads the UVIS1 local rate from this document, submits again through UVIS2_PARSER, and
        // passes the larger local rate with 0.0, so 120.0 and 95.5 give 120.0. A failure on either
        // submission makes the whole response invalid.
        @Override
        public QueryResponse parseResponse(Element iDoc, WebEtcQuery iQuery){
            try {
                double lUVIS1Local = ensureSingleAndValid(super.parseResponse(iDoc,iQuery))
                        .getLocalRate();
                double lUVIS2Local = ensureSingleAndValid(iQuery.submit(UVIS2_PARSER))
                        .getLocalRate();
                return makeResponse(Math.max(lUVIS1Local, lUVIS2Local), 0.0, iQuery);
            }
            catch (IllegalStateException e){
                return QueryResponse.makeInvalidEtcResponse(iQuery,e.getMessage());
            }
        }
    };

    /**
     * Keeps only the local rate from the default parsing and passes 0.0 in the second position.
     */
    private static final QueryParametersParser WFC3_IR_PARSER = new QueryParametersParser(DefaultConstants){
        @Override
        public QueryResponse parseResponse(Element iDoc, WebEtcQuery iQuery){
            try {
                double lLocal = ensureSingleAndValid(super.parseResponse(iDoc,iQuery))
                        .getLocalRate();
                return makeResponse(lLocal, 0.0, iQuery);
            }
            catch (IllegalStateException e){
                return QueryResponse.makeInvalidEtcResponse(iQuery,e.getMessage());
            }
        }
    };
}
