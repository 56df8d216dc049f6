/*
 * Turns a WebETC_Request XML element into an ordered map of request parameters, one entry per
 * child element, from tag name to text. The map keeps document order, and setSpectralType can
 * replace the stellarType entry afterwards. getRequestHashMap returns the map itself, so changes
 * made through it are seen here.
 */
package edu.belsavel.bot.etc;

import edu.belsavel.utilities.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.jdom2.Element;

public class WebEtcRequest
{
	public final static String WEB_ETC_REQUEST_TAG_NAME = "WebETC_Request";


	/**
	 * Insertion order follows the children; a repeated tag keeps its first position but takes the
	 * later text.
	 */
	private final LinkedHashMap<String, String> fHashMap = new LinkedHashMap<>();
	
	public WebEtcRequest(	Element iXmlInitializer ) throws Exception {
		
		// load values from the XMLInitializer request document
		//-----------------------------------------------------
		if (iXmlInitializer.getName().equalsIgnoreCase(WEB_ETC_REQUEST_TAG_NAME)) {
			List lChildElementsList = iXmlInitializer.getChildren();
			for (int i=0 ; i < lChildElementsList.size() ; i++) {
				Element lChild = (Element)lChildElementsList.get(i);
				// for key names and values, create using StringUtils.intern() for special compares
			    fHashMap.put( StringUtils.intern(lChild.getName()), StringUtils.intern(lChild.getText()));
			}
        }
		else {
			throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + WEB_ETC_REQUEST_TAG_NAME + "\".");
        }
	}


	public void setSpectralType(String sSpectralTypeIn) {
		// Only a three-character type such as "G2V" is stored; null or other lengths leave the
		// current stellarType unchanged.
		if ((sSpectralTypeIn!=null) && (sSpectralTypeIn.length() == 3)) {
			fHashMap.put("stellarType", sSpectralTypeIn.intern());
		}
	}

    public LinkedHashMap<String, String> getRequestHashMap() {
        return fHashMap;
    }


}
