package edu.belsavel.bot.bottt;

import com.google.common.collect.ImmutableMap;

import edu.belsavel.bot.brightobjects.HstBrightObjectLookupTable;

import groovy.util.Node;
import groovy.util.NodeList;
import groovy.util.XmlParser;
import groovy.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom2.Document;

public class WebEtcInterface
  {
        
    /**
     * 
     * @param iQuery the query to search for
     * @param queryWeb if true query the web, if false look only at a local copy
     * @return the response from the ETC
     */
    public static Document getEtcResponse(String iQuery, boolean queryWeb) {
      // With queries disabled the queryWeb flag is ignored and every query gets the same dummy
      // document. The real query is still logged.
      if (!QueryBuilder.DO_QUERY) {
        // Short circuit thru this if we don't really want to query
        // We need to log the query even though we aren't actually
        // doing it, because we want to do fake runs with the real query list.
        Logger.logQueryAndResponse(iQuery, DUMMY_SERVER_RESPONSE_STRING);
        return DUMMY_SERVER_RESPONSE;
      }

      if (queryWeb) {
        return getEtcResponseFromWeb(iQuery);
      }
      else {
        return getEtcResponseFromBitTable(iQuery);
      }
    }
    
    private static Document getEtcResponseFromBitTable(String iQuery) {
      if (queryMap == null) {
        initializeQueryMap();
      }
      
      DocumentAndString result = queryMap.get(iQuery);
      if (result == null) {
        // WebEtcQuery.submit catches this NullPointerException and turns it into an invalid
        // response.
        throw new NullPointerException("Had no response for query=" + iQuery);
      }
      
      Logger.logQueryAndResponse(iQuery, result.fString);
      return result.fDoc;
    }

    private static void initializeQueryMap() {
      ImmutableMap.Builder<String, DocumentAndString> builder = ImmutableMap.builder();
      
      // Each query key may appear in only one of these files, because ImmutableMap.Builder.build
      // throws on a key repeated across files.
      builder.putAll(resourceToQueryMap("/datafiles/acs.bit"));
      builder.putAll(resourceToQueryMap("/datafiles/cos.bit"));
      builder.putAll(resourceToQueryMap("/datafiles/stis.bit"));
      builder.putAll(resourceToQueryMap("/datafiles/wfc3.bit"));
      
      queryMap = builder.build();
    }

    private static Map<String, DocumentAndString> resourceToQueryMap(String iResourcePath) {
      Node xml;
      try {
        xml = new XmlParser().parse(HstBrightObjectLookupTable.class.getResourceAsStream(iResourcePath));
      } catch (Exception e) {
        e.printStackTrace();
        throw new IllegalStateException("Couldn't load " + iResourcePath, e);
      }
      
      Map<String, DocumentAndString> responseMap = new HashMap<>();
      for (Iterator it = xml.iterator(); it.hasNext(); ) {
        Node response = (Node) it.next();
        // Only child nodes whose name begins with "Response" become entries; all other nodes are
        // skipped.
        if (response.toString().startsWith("Response")) {
          NodeList queryNodes = (NodeList) response.get("query");          
          Node queryNode = (Node) queryNodes.get(0);
          // Entries are keyed by the text of the first query child, so a Response without one
          // throws here. A query repeated within one file keeps the last entry.
          responseMap.put(queryNode.text(), new DocumentAndString(XmlUtil.serialize(response)));
        }
      }

      return responseMap;
    }

    /**
     * Submits the query to the web ETC and parses the response.
     * @throws IllegalStateException if the submission fails
     */
    private static Document getEtcResponseFromWeb(String iQuery)
    throws IllegalStateException
    {
      // Hit the server and get the raw response.
      String lResponse;
      try {
        lResponse = serverSubmit( iQuery );
      } catch(IllegalStateException e) {
        // The failure message is logged as the response before the exception is rethrown.
        Logger.logQueryAndResponse(iQuery, e.getMessage());
        throw e;
      }
      
      // Verify and parse the response
      Logger.logQueryAndResponse(iQuery, lResponse);
      return new DocumentAndString(lResponse).fDoc;
    }

    //  Queries the ETC server with the current etc Request string
    private static String serverSubmit( String query ) {
      if (QueryBuilder.DO_QUERY) {
        try {
          URL Url = new URL(WEB_ETC_URL);
          HttpURLConnection conn = (HttpURLConnection)Url.openConnection();
          conn.setDoOutput(true);
          conn.setDoInput(true);
          conn.setUseCaches(false); 
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

          PrintWriter lWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()), true);
          lWriter.print(query );
          // Closing the writer flushes the form body, which must happen before the input stream is
          // requested.
          lWriter.close();
          
          return readResponse( conn.getInputStream() );
        } catch( Exception e ) {
          // Only the message is kept, not the original exception.
          throw new IllegalStateException( "serverSubmit failed: " + e.getMessage() );
        }
      } else {
        return DUMMY_SERVER_RESPONSE_STRING;
      }
    }

    // Reads the ETC server's response.
    private static String readResponse( InputStream isIn ) {
      if( isIn == null ) {
        throw new IllegalStateException( "Got a null inputStream in readResponse" );
      }

      StringBuffer sBuffer = new StringBuffer();
      try ( BufferedReader reader = new BufferedReader( new InputStreamReader(isIn) ) ) {
        String line = null;
        while( ( line = reader.readLine() ) != null ) {
          // A line reading **EOF**, in any case, ends the response even if more data follows.
          // Every kept line ends with "\n".
          if( line.equalsIgnoreCase( "**EOF**" ) ) {
            sBuffer.append( "\n" );
            break;
          }
          sBuffer.append( line + "\n" );
        }
      } catch( Exception e ) {
        throw new IllegalStateException( "readResponse failed: " + e.getMessage() );
      }
      return sBuffer.toString();
    }

    // ---------------------------------------------------------------------//
  
    // Bit-table responses keyed by their query string, loaded on first use.
    static Map<String, DocumentAndString> queryMap = null;
    
    // Response used when queries are disabled
    private static final String DUMMY_SERVER_RESPONSE_STRING = "<Response><BrightestPixelRate>1</BrightestPixelRate><validRequest>true</validRequest><ImageRate>1</ImageRate><query>Dummy Response Used when Queries are disabled.</query></Response>";
    /**
     * This is parsed once when the class loads, so a parse failure here fails class
     * initialization.
     */
    private static final Document DUMMY_SERVER_RESPONSE = new DocumentAndString(DUMMY_SERVER_RESPONSE_STRING).fDoc;
    
    // Holds an XML object and a string representation of the same
    // XML.  Makes the string available for logging, while allowing the
    // object to be parsed only once.
    private static class DocumentAndString {
      private final String fString;
      private final Document fDoc;
      
      public DocumentAndString(String iString) {
          // The string is parsed before it is stored, so an empty or malformed string throws and
          // no instance is created.
          fDoc = convertStringToDocument(iString);
          fString = iString;
          
      }
      
      private Document convertStringToDocument(String iXmlString) {

          if (iXmlString == null || "".equals(iXmlString)) {
              throw new IllegalStateException("submitCurrentEtcRequest failed. Empty response.");
          }

          // Convert the string response into an InputStream.
          ByteArrayInputStream lResponseStream = new ByteArrayInputStream(iXmlString.getBytes());

          try {
              // Parse the InputStream as XML and get the response Element.
              return BotTable.loadJdomFromXml(lResponseStream);
          } catch (Exception e) {
              throw new IllegalStateException("submitCurrentEtcRequest failed: [Response: " + iXmlString + "] Error: " + e.getMessage());
          }
      }

    }
    
    public static void main(String[] args) {
      // This loads every bit table, so running it checks that all resources parse and that no
      // query appears in two files.
      initializeQueryMap();
    }
    
        // ---------------------------------------------------------------------//
    
    private static final String WEB_ETC_URL =  "http://etc-server.example/aptServer/servlet/ServiceServlet";
  }
