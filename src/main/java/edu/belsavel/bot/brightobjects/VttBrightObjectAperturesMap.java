/*
 * Translates in both directions between bright-object apertures, keyed by Instrument, Detector and
 * Aperture, and VTT apertures, keyed by Group and Name, using a two-way XML mapping file. getMap
 * loads each file once and caches the instance by file name. The lookup methods build a key map,
 * take the first matching element from getMapping, and the attribute methods then read the text of
 * a named descendant element. Each lookup returns null when nothing matches.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.DefaultTwoWayXmlMap;

import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VttBrightObjectAperturesMap extends DefaultTwoWayXmlMap
	{

	/**
	 * File name to loaded map; entries are never removed, so a file is parsed at most once per
	 * run.
	 */
	private static final Map fMaps = new HashMap();

	private VttBrightObjectAperturesMap (InputStream iFile) 	throws 	IllegalArgumentException,
																IOException,
																ParserConfigurationException,
																SAXException
		{	
		super(iFile);
		};

	private VttBrightObjectAperturesMap (String iFileName) 		throws 	IllegalArgumentException,
																IOException,
																ParserConfigurationException,
																SAXException
		{
		super(iFileName);
		};
	
	public static VttBrightObjectAperturesMap getMap(String iFileName)	throws 	IllegalArgumentException,
																			IOException,
																			ParserConfigurationException,
																			SAXException 
		{
		// Only the first request for a name reads the file; later calls return the cached
		// instance.
		if (fMaps.get(iFileName) == null)
			{
			InputStream iFile = Utilities.findFile(iFileName,3);
			fMaps.put(iFileName,new VttBrightObjectAperturesMap(iFile));
			}
		return (VttBrightObjectAperturesMap)fMaps.get(iFileName);	
		}

	
	
	/**
	 * The three arguments become the key searched under the "BrightObjectApertures" side of the
	 * mapping; when several VTT apertures match, only the first is returned.
	 */
	public Element getDefaultVttAperture(	String iBrightObjectInstrument,
											String iBrightObjectDetector,
											String iBrightObjectAperture)
		{
		Element lVttAperture = null;
		HashMap lBrightObjectApertureKey = new HashMap();
		lBrightObjectApertureKey.put("Instrument", iBrightObjectInstrument);
		lBrightObjectApertureKey.put("Detector", iBrightObjectDetector);
		lBrightObjectApertureKey.put("Aperture", iBrightObjectAperture);
		List lMatchingVttApertures = getMapping(lBrightObjectApertureKey, "BrightObjectApertures"); 
		if (lMatchingVttApertures.size() > 0)
			{
			lVttAperture = (Element)lMatchingVttApertures.get(0);
			}
		return lVttAperture;
		};
	

	/**
	 * Delegates to getDefaultVttAperture, then reads the text under the first-matched VTT
	 * aperture's descendants tagged with the given name.
	 */
	public String getVttApertureAttribute(	String iBrightObjectInstrument,
											String iBrightObjectDetector,
											String iBrightObjectAperture,
											String iVttApertureAttributeName)
		{
		String lVttApertureAttributeValue = null;
		Element lVttAperture = getDefaultVttAperture(	iBrightObjectInstrument,
														iBrightObjectDetector,
														iBrightObjectAperture);
		if (lVttAperture != null)
			{
			NodeList lApertureItems = lVttAperture.getElementsByTagName(iVttApertureAttributeName);
			for (int i=0 ; i<lApertureItems.getLength() ; i++)
				{
				Node lApertureItem = lApertureItems.item(i);
				// Type 1 is a DOM element node and type 3 below is a text node, so comments and
				// attributes are skipped.
				if (lApertureItem.getNodeType() == 1)
					{
					for (int j=0 ; j<lApertureItem.getChildNodes().getLength() ; j++)
						{
						Node lChild = lApertureItem.getChildNodes().item(j);
						if (lChild.getNodeType() == 3)
							{
							// Each text node overwrites the previous one, so the last text piece
							// of the last matching element wins; if the text is split by a comment
							// into "12" and "3", the result is "3".
							lVttApertureAttributeValue = lChild.getNodeValue();
							}
						}
					}
				}
			}
		return lVttApertureAttributeValue;
		};
		
		
		/**
		 * The aperture's type is used as the VTT Name key.
		 */
		public Element getDefaultBrightObjectAperture(ApertureIF iVttAperture)
			{
			return  getDefaultBrightObjectAperture(iVttAperture.getGroup(),iVttAperture.getType());
			};
			
			
		/**
		 * Reverse lookup: Group and Name are matched under the "VTTApertures" side, and the first
		 * bright-object aperture found is returned.
		 */
		public Element getDefaultBrightObjectAperture(String iVttGroup,
													  String iVttName)
			{
			Element lBrightObjectAperture = null;
			HashMap lVttApertureKey = new HashMap();
			lVttApertureKey.put("Group", iVttGroup);
			lVttApertureKey.put("Name", iVttName);
			List lMatchingBrightObjectApertures = getMapping(lVttApertureKey, "VTTApertures");
			if (lMatchingBrightObjectApertures.size() > 0)
				{
				lBrightObjectAperture = (Element)lMatchingBrightObjectApertures.get(0);
				}
			return lBrightObjectAperture;
			};
			
		/**
		 * Same text extraction as getVttApertureAttribute, applied to the bright-object aperture
		 * found by the reverse lookup.
		 */
		public String getBrightObjectApertureAttribute(	String iVttGroup,
														String iVttName,
														String iBrightObjectApertureAttributeName)
			{
			String lBrightObjectApertureAttributeValue = null;
			Element lBrightObjectAperture = getDefaultBrightObjectAperture(iVttGroup,
																		   iVttName);
			if (lBrightObjectAperture != null)
				{
				NodeList lApertureItems = lBrightObjectAperture.getElementsByTagName(iBrightObjectApertureAttributeName);
				for (int i=0 ; i<lApertureItems.getLength() ; i++)
					{
					Node lApertureItem = lApertureItems.item(i);
					if (lApertureItem.getNodeType() == 1)
						{
						for (int j=0 ; j<lApertureItem.getChildNodes().getLength() ; j++)
							{
							Node lChild = lApertureItem.getChildNodes().item(j);
							if (lChild.getNodeType() == 3)
								{
								lBrightObjectApertureAttributeValue = lChild.getNodeValue();
								}
							}
						}
					}
				}
			return lBrightObjectApertureAttributeValue;
			};

			
		public String getBrightObjectApertureAttribute(	ApertureIF iVttAperture,
														String iBrightObjectApertureAttributeName)
			{
			return getBrightObjectApertureAttribute(iVttAperture.getGroup(),
													iVttAperture.getType(),
													iBrightObjectApertureAttributeName);
			};
	};
