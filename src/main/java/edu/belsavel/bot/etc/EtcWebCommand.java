package edu.belsavel.bot.etc;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.UtilException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds one ETC request from a name/value map, sends it over HTTP and returns the response text.
 */
public class EtcWebCommand
	{
	protected HashMap requestMap 	= null;
	protected HashMap outrequestMap = new HashMap();
	protected String  sUrl		 	= null;
	protected boolean bHttpPost;
	protected String  sQueryString 	= null;
	protected String  sResponse 	= null;

	/**
	 * Reading stops at a line equal to this marker, compared ignoring case.
	 */
	protected final static String EOF = "**EOF**";  // EOF key from ETC XML response stream
	protected final static String Separator = "&";
	/**
	 * Sent both in the Content-Type header and as the separator lines of the multipart body, so
	 * both uses must stay the same.
	 */
	protected final static String Boundary  = "---------------------------7d42f4618019a";


	public EtcWebCommand(HashMap requestMapIn, String sUrlIn, boolean bMultipartIn) {
		requestMap  = requestMapIn;
		sUrl 	    = sUrlIn;
		bHttpPost   = bMultipartIn;
	}

	public boolean getHttpPost() { return bHttpPost; }
	public void setMultipart(boolean bHttpPostIn) { bHttpPost = bHttpPostIn; }

	public String getQueryString() { return sQueryString; }

	/**
	 * The query string is built only on the first submit. Later submits resend it even if
	 * requestMap has changed. On failure this returns the previous response, or null.
	 */
	public String submit() {
		try {
			// create new ETC query string based on ETC request
			if (sQueryString == null) { sQueryString = createQueryString(); }
			System.err.println("\n\nsQueryString = " + sQueryString + "\n");
			// submit the request to the specified URL
			InputStream is = serverSubmit(sQueryString);
			// read the inputStream and load the response to internal sResponse
			sResponse = readResponse(is);
			return sResponse;
		}
		catch (Exception ex) {
			System.out.println("[EtcWebCommand.post] *** ETC Request Failed *** ");
			ex.printStackTrace();
		}
		return sResponse;
	}

	//----------------------------------------------------------------------------
	// Utils
	//----------------------------------------------------------------------------

	// - create the query string based on the ETC input values and build the
	//   Http format string for the defined ETC form
	//-----------------------------------------------------------------------
	protected String createQueryString() throws UtilException, UnsupportedEncodingException
		{
		// set the Http Query Params list based on this request values
		createOutParams();

		// for HTTP POST, build a multipart mime type message string
		if (getHttpPost()) {

			StringBuffer buffer = new StringBuffer();

			// Iterate through each map entry output each name=value pair of data.
			Iterator keys = outrequestMap.keySet().iterator();
			// The body opens with a boundary line, and each field is followed by another one.
			// Values are not URL-encoded in this mode.
			buffer.append("--" + Boundary + "\n");
			while (keys.hasNext()) {
			String sKey = (String)keys.next();
			String sValue = (String)outrequestMap.get(sKey);
			buffer.append("Content-Disposition: form-data; name=\"" + sKey + "\"\n");
			buffer.append("\n");
			buffer.append( sValue + "\n");
			buffer.append("--" + Boundary + (keys.hasNext() ? "\n" : "--\n"));
			}

			return buffer.toString();
		}

		// otherwise, create a url-encoded name=value pair list
		StringBuffer outString = new StringBuffer();

		// Iterate through each map entry output each name=value pair of data.
		Iterator	keys = outrequestMap.keySet().iterator();
		// The separator goes only between pairs, e.g. "a=1&b=2". Pair order follows HashMap
		// iteration, not the caller's map.
		while (keys.hasNext()) {
			String sKey = (String)keys.next();
			String sValue = (String)outrequestMap.get(sKey);
			outString.append(sKey + "=" + sValue);
			if (keys.hasNext()) {
				outString.append(Separator);
			}
		}

		return outString.toString();
	}


	//-----
	// - submit the etc HttpURLConnection to the specified etc server
	// - return the inputStream for the response message
	//-----
	protected InputStream serverSubmit(String sRequestIn) throws IOException 	{

		MessageLogger.getInstance().writeDebug(this, "\nserverPost() : sUrl = " + sUrl + "?" + sRequestIn + "\n");

		// Send the request parameters to the server
		URL Url = new URL(sUrl);

		HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
		// Writing the body makes HttpURLConnection send a POST in both modes.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);

		if (getHttpPost()) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + Boundary);
			conn.setRequestProperty("Content-Length", Integer.toString(sRequestIn.getBytes().length));
		}
		else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		// Closing the writer flushes the body before the response is read. The writer uses the
		// platform default charset.
		PrintWriter lWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()), true);
		lWriter.print(sRequestIn);
		lWriter.close();

		// create the input stream to evaluate the response.
		return conn.getInputStream();
	}


	// - build the outgoing requestMap from the ETC input requestMap
	// - encode the ETC input values to an Http query string
	//---------------------------------------------------------------------------
	protected void createOutParams() 						throws UtilException {

		// Cleared first so that a rebuild carries no keys from an earlier request.
		outrequestMap.clear();

		Set  keySet =  requestMap.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			String sKey   = (String)iter.next();
			String sValue = (String)requestMap.get(sKey);
			try {
				// Keys and values are trimmed. A null value throws here and is skipped after
				// logging, so it never reaches the request.
				String sEncodedValue = getHttpPost() ? sValue : URLEncoder.encode(sValue, "UTF-8");
				outrequestMap.put(sKey.trim(), sEncodedValue.trim());
			} catch (Exception ex) {
				System.out.println("Error encoding sValue (to UTF-8) = " + sValue);
				ex.printStackTrace();
			}
		}
	}

	// read and format the XML data stream from the ETC results
	//--------------------------------------------------
	protected String readResponse(InputStream isIn) {
		// On a read error, whatever was read so far is returned. Each kept line ends with "\n".
		StringBuffer sBuffer = new StringBuffer("");

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(isIn))) {
			String line = null;
			while( (line = reader.readLine()) != null) {
				// The marker line itself is not kept and becomes a single newline.
				if (line.equalsIgnoreCase(EOF)) {
					sBuffer.append("\n");
					break;
				}
				sBuffer.append(line + "\n");
			}
		}
		catch (Exception ex)  {
			System.out.println("ETCWebCommand.readReponse failed\n");
			ex.printStackTrace();
		}
		return sBuffer.toString();
	}

}
