/*
 * Builds a lookup table of critical values from a VCritTable XML element and answers queries
 * against it. Each VCrit child becomes one entry: all of its attributes except "value" form the
 * key, and the "value" string is stored. getVCritValue finds the candidates for a parameter map
 * and parses a number only when the match is unambiguous.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.ParameterMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;

public class VCritTable
	{
	
	public final static String VALUE_ATTRIBUTE_NAME = "value".intern();
	public final static String VCRIT_TABLE_TAG_NAME = "VCritTable".intern();
	public final static String VCRIT_TAG_NAME = "VCrit".intern();
	
	private final ParameterMap fVCritValues = new ParameterMap();

	public VCritTable(Element iXmlInitializer) throws Exception
		{
		// Both names are interned, so the == comparison matches equal strings.
		if ((iXmlInitializer.getName().intern() == VCRIT_TABLE_TAG_NAME))
			{
			List lVcrits = iXmlInitializer.getChildren();
			for (int i=0 ; i < lVcrits.size() ; i++)
				{
				Element lChild = (Element)lVcrits.get(i);
				if (lChild.getName().intern() == VCRIT_TAG_NAME)
					{
					Element lCurrentVcrit = lChild;
					HashMap lVcritKey = BrightObjectUtilities.getElementAttributes(lCurrentVcrit);
					// Dropping "value" keeps the key to the attributes a caller matches on, such
					// as a detector or filter.
					lVcritKey.remove(VALUE_ATTRIBUTE_NAME);
					String lValue = lCurrentVcrit.getAttributeValue(VALUE_ATTRIBUTE_NAME);
					if (lValue == null)
						{
						throw new Exception(VALUE_ATTRIBUTE_NAME + " attribute must be supplied.");
						}
					fVCritValues.put(lVcritKey, lValue);
					}
				else
					{
					// Any child that is not a VCrit aborts construction, so a table is either
					// fully loaded or not built.
					throw new Exception(VCRIT_TAG_NAME + " tag name expected instead of " + lChild.getName() + ".");
					};
				}
			}
		else
			{
			throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + VCRIT_TABLE_TAG_NAME + "\".");			
			}
		};
		 
	public double getVCritValue(HashMap iVCritParameters)
		{
		Collection lCandidateVCritValues = fVCritValues.get(iVCritParameters).values();
		double lVCritValue = Double.NaN;
		// Zero or several candidates both yield NaN, so callers must check with Double.isNaN.
		if (lCandidateVCritValues.size() == 1)
			{
			lVCritValue = Double.parseDouble((String)lCandidateVCritValues.iterator().next());
			}
		return lVCritValue;
		}
	}
