/*
 * Holds the result of one ETC request. The constructor copies the stellar type, detector and first
 * filter from the request map, then parses the XML reply for the brightest-pixel rate and the
 * image rate. The two to*String methods format a Response element with one of those rates, and
 * getFilterString describes the configuration.
 */
package edu.belsavel.bot.etc;

import edu.belsavel.bot.brightobjects.BrightObjectUtilities;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;

public class EtcWebResponse {

    public String sStellarType 		= "";
    public String sDetector    		= "";
    public String sFilter0     		= "";
    public String sFilter1     		= "";
    public String sResponse;

    public String sBrightestPixel 	= "";
    public String sSourceCount 		= "";

    // request is the original HashMap used for the ETC request HashMap used to create the web command and response
    // - parse response for specific param values
    //---------------------------------------------------------
    public EtcWebResponse(String sResponseIn, HashMap<String, String> requestMapIn) throws Exception {
        // Underscores are removed, so "G_2V" becomes "G2V"; a missing stellarType key makes this
        // line throw.
        sStellarType = requestMapIn.get("stellarType").replaceAll("_", "");
        String[] configArray = requestMapIn.get("config").split("/");
        // A config of "acs/wfc" gives detector "wfc"; any split with other than exactly two parts
        // leaves it empty.
        sDetector = (configArray.length == 2) ? configArray[1] : "";
        sFilter0 = requestMapIn.get("filter0");
        // The second filter is never read from the request and stays empty.
        sFilter1 = "";

        sResponse = sResponseIn;
        parseResponse(sResponseIn);
    }



    //-----------
    // toString
    //-----------
    public String toLocalString() {
        // Local form reports the brightest-pixel rate; toGlobalString reports the image rate
        // instead.
        return "<Response spectralType" + "=\"" + sStellarType + "\" value=" + "\"" + sBrightestPixel + "\"/>";
    }
    public String toGlobalString() {
        return "<Response spectralType" + "=\"" + sStellarType + "\" value=" + "\"" + sSourceCount + "\"/>";
    }

    public String getFilterString() {
        return sDetector + ": filter[1] = " + sFilter0 + " filter[2]= " + sFilter1;
    }

    // extract the brightest pixel rate from the XML response
    //----------------------------------------------------------------------------------------------------------
    protected void parseResponse(String sResponseIn) throws Exception {
        // The bytes use the platform default charset.
        ByteArrayInputStream is = new ByteArrayInputStream(sResponseIn.getBytes());
        Document doc = BrightObjectUtilities.loadJdomFromXml(is);
        if (doc != null) {
            Element rootElement = doc.getRootElement();
            if (rootElement != null) {
                // The root name is matched case-insensitively; any other root leaves both rates
                // empty.
                if (rootElement.getName().equalsIgnoreCase("Response")) {
                    Element rateElement = rootElement.getChild("BrightestPixelRate");
                    // BrightestPixelRate must be present, or getText on null throws; ImageRate is
                    // optional and stays empty when absent.
                    sBrightestPixel = rateElement.getText();
                    Element countElement = rootElement.getChild("ImageRate");
                    if (countElement != null) {
                        sSourceCount = countElement.getText();
                    }
                }
            }
        }
    }



}
