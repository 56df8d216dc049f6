package edu.belsavel.bot.bottt;

import java.util.Map;
import java.util.TreeMap;

/**
 * This singleton pseudo-class manages the various {@link BotTable} instances.
 *
 */
public final class BotTableManager {
    
    /**
     * Static members only; never instantiated.
     */
    private BotTableManager(){};   // private
    
    // PREVIOUS COMPLETE TABLES ARE THE ONES CHECKED IN.  THEIR NAMES SHOULD BE AS FOLLOWS: [INSTRUMENT]_InstrumentLookupTable.xml
    static final Map<String,BotTable> fPreviousCompleteTables = new TreeMap<String,BotTable>();  // previous iterations of full tables
    
    // TABLES BY INSTRUMENT ARE THE ONES WE'RE WORKING ON THAT HAVE NO COUNTRATES.
    static final Map<String,BotTable> fTablesByInstrument = new TreeMap<String,BotTable>();     // working versions with no countrates
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   Checking for query and getting localization
    //
    //////////////////////////////////////////////////////////////////////////////////////
    
    public static boolean containsQuery(WebEtcQuery iQuery) { 
        // The instrument is the part of the ETC config before the first "/". Example:
        // "STIS/NUV-MAMA" gives "STIS".
        String iInstrument = iQuery.ETC_CONFIG.getValue().split("/")[0];
    	// Unlike getCurrentResponseTable, this only looks up and never creates tables, so an
    	// unseen instrument or detector just gives false.
    	BotTable lWriter = fTablesByInstrument.get(iInstrument.startsWith("NIC") ? "NICMOS" : iInstrument);
        if (lWriter == null) return false;
        BotTable.DetectorTableElement lDetectorElement = lWriter.getCurrentDetectorTable(iQuery);
        if (lDetectorElement == null) return false;
        return     (lDetectorElement.getResponseTable("local", iQuery) != null) || (lDetectorElement.getResponseTable("global", iQuery) != null);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   Getting responses and putting responses
    //
    //////////////////////////////////////////////////////////////////////////////////////
    
    private static BotTable.EtcResponseTableElement getCurrentResponseTable(String iResponseType, WebEtcQuery iQuery) {
        // Creates the instrument table, detector table and response table as needed, so reads and
        // writes here always have a table to act on.
        return ensureGrowingTable(iQuery.ETC_CONFIG.getValue().split("/")[0]).ensureDetectorTable(iQuery).ensureResponseTable(iResponseType, iQuery);        
    }

    public static final void putEtcResponse(QueryResponse iPutThis){
        // Invalid responses are dropped. Each valid one writes both its local and global rate,
        // keyed by stellar type name.
        if (iPutThis.isValid()){
            WebEtcQuery iThisQuery = iPutThis.getQuery();
            getCurrentResponseTable("local", iThisQuery).addResponse(iThisQuery.ETC_STELLAR_TYPE.name(),iPutThis.getLocalRate().toString(), iThisQuery);
            getCurrentResponseTable("global", iThisQuery).addResponse(iThisQuery.ETC_STELLAR_TYPE.name(),iPutThis.getGlobalRate().toString(), iThisQuery);
        }
    }
    
    public static String getReferenceParameter(String iReferenceParamName, String iResponseType, WebEtcQuery iQuery) {
        return getCurrentResponseTable(iResponseType, iQuery).getParameters().getParameterValue(iReferenceParamName);
    }
    
    public static void putReferenceParameter(String iReferenceParamName, String iValue, String iResponseType, WebEtcQuery iQuery) {
        getCurrentResponseTable(iResponseType, iQuery).getParameters().setParameterValue(iReferenceParamName, iValue);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   Getting/preparing NO-COUNTRATE and WITH COUNTRATE tables written file        
    //
    //////////////////////////////////////////////////////////////////////////////////////
   
    /**
     * A factory method that checks if a {@link BotTable} with no count rates exists for the given
     * instrument.  If it exists, it returns it, and if not, we create one.
     * @param iInstrument    The instrument for which we'd like a {@link BotTable} with no count rates.
     * @return               A {@link BotTable} with no count rates for the given instrument.
     */
     static final BotTable ensureGrowingTable(String iInstrument) {
        // Every instrument name starting with "NIC" shares the single NICMOS table.
        String lInst = iInstrument.startsWith("NIC") ? "NICMOS" : iInstrument;
        return getTable(lInst, fTablesByInstrument, lInst+"_InstrumentLookupTable_nocounts.xml", BotTable.class);
    }
    
    private static final BotTable getTable(String iInstrument, Map<String, BotTable>iMap, String iFileName, Class<?>iResourceLoader) {
        // Each instrument's table is loaded from its file once. Later calls return the cached
        // instance from iMap, keyed by the mapped instrument name.
        if (iMap.get(iInstrument) == null){
            BotTable lPrevTable = new BotTable(iFileName, iInstrument, iResourceLoader);
            iMap.put(iInstrument, lPrevTable);
        }
        return iMap.get(iInstrument);
    }
    
    /**
     * A factory method that checks if a {@link BotTable} with count rates exists for the given
     * instrument.  If it exists, it returns it, and if not, we load one from the datafiles directory and return that.
     * @param iInstrument    The instrument for which we'd like a {@link BotTable} with count rates.
     * @return               A {@link BotTable} with count rates for the given instrument.
     */
     static final BotTable getPreviousCompleteTable(String iInstrument) {
         String lInst = iInstrument.startsWith("NIC") ? "NICMOS" : iInstrument;
         // Previous complete tables are read from this relative path; working tables use the bare
         // file name.
         return getTable(lInst, fPreviousCompleteTables, "./../../../../datafiles/"+lInst+"_InstrumentLookupTable.xml",BotTable.class);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //       Write queries to files
    //
    //////////////////////////////////////////////////////////////////////////////////////

    
    public static final void writeTable(String iInst){
        Logger.println("<<<WRITING TABLE>>>");
        // The working table is written under the file name used for a complete table.
        Logger.writeDocument(fTablesByInstrument.get(iInst).getDocument(), iInst+"_InstrumentLookupTable.xml");
        Logger.println("<<<DONE WRITING TABLE>>>");
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //               Main
    //
    //////////////////////////////////////////////////////////////////////////////////////
 
    public static void main (String[] args) {
        for (String lArg : args){
            QueryBuilder.buildTable(lArg, true);
            // The comparison runs after the build so it sees the newly grown table.
            BotTableDiffer.compareGrownWithPrevious(lArg);
            Logger.writeDocument(ensureGrowingTable(lArg).getDocument(), lArg+"_Generated.xml");
        }        
    }
}
