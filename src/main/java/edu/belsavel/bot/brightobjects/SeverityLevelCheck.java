package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom2.Attribute;
import org.jdom2.Element;

	  //
	  // Begin class SeverityLevelCheck.
	  //
	  public class SeverityLevelCheck
	  {
		 // Name of the "exception" attribute.
		 public static final String EXCEPTION_ATTRIBUTE_NAME =
		 "exception";

		 // Name of the "name" attribute.  This is an identifier for the check.
		 public static final String NAME_ATTRIBUTE_NAME =
		 "name";

		 // Name of the "responseType" attribute.
		 public static final String RESPONSE_TYPE_ATTRIBUTE_NAME =
		 "responseType";

		 // Name of a severity level check tag name.
		 public static final String SEVERITY_LEVEL_CHECK_TAG_NAME =
		 "SeverityLevelCheck";

		 // Name of the "unitType" attribute (rate or integrated).
		 public static final String UNIT_TYPE_ATTRIBUTE_NAME =
		 "unitType";

		 // Name of the "units" attribute (electrons or counts).
		 public static final String UNITS_ATTRIBUTE_NAME =
		 "units";

		 // Name of the "v-r-redLimit" attribute.
		 public static final String V_MINUS_R_RED_LIMIT_ATTRIBUTE_NAME =
		 "v-r-redLimit";

		 // Name of the "value" attribute, the limit value of the check.
		 public static final String VALUE_ATTRIBUTE_NAME =
		 "value";

		 // Name of the "warn" attribute.
		 public static final String WARN_ATTRIBUTE_NAME =
		 SeverityLevel.WARN_ATTRIBUTE_NAME.intern();

		 // The parameters specific to a particular severity level check.  This map's key is
		 // the attribute name; the value, the attribute value.
		 //
		 // Key type:  String (the attribute name)
		 // Value type:  String (the attribute value)
		 private final Map fParameters =
		 new HashMap();

		 /**
			* Populates this object from the XML initializer.
			* @param iXmlInitializer the element
			* @throws Exception if an exception occurs.
			*/
		 public SeverityLevelCheck(Element iXmlInitializer)
			throws Exception
		 {
			// Name of the severity level.
			if (iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME) == null)
			   throw new Exception(NAME_ATTRIBUTE_NAME + " attribute must be supplied.");

			// Severity level.
			if (iXmlInitializer.getAttributeValue(VALUE_ATTRIBUTE_NAME) == null)
			   throw new Exception(VALUE_ATTRIBUTE_NAME + " attribute must be supplied.");

			// Units attribute.
			if (iXmlInitializer.getAttributeValue(UNITS_ATTRIBUTE_NAME) == null)
			   throw new Exception(UNITS_ATTRIBUTE_NAME + " attribute must be supplied.");

			// Unit type (rate or integrated)
			if (iXmlInitializer.getAttributeValue(UNIT_TYPE_ATTRIBUTE_NAME) == null)
			   throw new Exception(UNIT_TYPE_ATTRIBUTE_NAME + " attribute must be supplied.");

			// Response type.
			if (iXmlInitializer.getAttributeValue(RESPONSE_TYPE_ATTRIBUTE_NAME) == null)
			   throw new Exception(RESPONSE_TYPE_ATTRIBUTE_NAME + " attribute must be supplied.");

			// Capture the parameters of this object.
			fParameters.putAll(BrightObjectUtilities.getElementAttributes(iXmlInitializer));
		 }

		 /**
			* Returns a JDOM representation of this object.
			*
			* @param iRootElementName
			*        The root element's tag name.  If null or empty String, defaults to
			*        "SeverityLevelCheck".
			*/
		 public Element toJdom(String iRootElementName)
		 {
			// If element root name is specified, use it.  Otherwise, use
			// the default.
			String lRootElementName = iRootElementName;
			// Both null and an empty name fall back to SEVERITY_LEVEL_CHECK_TAG_NAME.
			if ((lRootElementName == null) || (lRootElementName.length() == 0))
			   lRootElementName = SEVERITY_LEVEL_CHECK_TAG_NAME;

			Element lElement = new Element(lRootElementName);

			// Add the configuration.
			Iterator lKeys = fParameters.keySet().iterator();
			// Writes every stored attribute, not just the five required ones. The attribute order
			// follows HashMap iteration and is unspecified.
			while (lKeys.hasNext())
			{
			   String lKey = (String)lKeys.next();
			   String lValue = getParameter(lKey);
			   lElement.getAttributes().add(new Attribute(lKey, lValue));
			}

			return(lElement);
		 }

		 // Returns true if iCompareObject is the same class and contains the same parameters
		 // with the same values.
		 @Override
		 public boolean equals(Object iCompareObject)
		 {
			// null or an argument of another class is never equal.
			if ((iCompareObject == null) || (iCompareObject.getClass() != this.getClass()))
			   return(false);
			return(compareTo(iCompareObject) == 0);
		 }

		 // Returns a hash code representation.
		 @Override
		 public int hashCode()
		 {
			// compareTo returns 0 only when the parameter maps are identical, so this map-based
			// hash agrees with equals.
			return(fParameters.hashCode());
		 }

		 // Compares this to iCompareObject.  Only objects of the same class are
		 // comparable.
		 public int compareTo(Object iCompareObject)
		 {
			// The exact class is required; a subclass instance is rejected too.
			if (iCompareObject.getClass() != this.getClass())
			   throw new ClassCastException();

			SeverityLevelCheck lCompareCheck = (SeverityLevelCheck)iCompareObject;

			// Result of comparision.
			int lComparison = 0;

			// Set of the key names in the HashMap that can be used to identify this object.
			Set lThisKeys = getParameters().keySet();
			// getParameters returns copies, so nothing here changes either object.
			Set lCompareKeys = lCompareCheck.getParameters().keySet();

			// If this has fewer parameters than iCompareObject, manage that comparison...
			if (lThisKeys.size() < lCompareKeys.size())
			{
			   // Iterate over this object's parameters.
			   Iterator lThisIter = lThisKeys.iterator();

			   // Only this object's keys are walked. If all of them match, the result is forced to
			   // -1, so the check with fewer parameters sorts first: {a=1} comes before {a=1,
			   // b=2}.
			   while (lThisIter.hasNext())
			   {
				  String lKey = (String)lThisIter.next();

				  // Values.
				  String lThisValue = getParameter(lKey);
				  // Returns null when the other check lacks this key.
				  String lCompareValue = lCompareCheck.getParameter(lKey);

				  // If neither have a parameter, don't worry about comparing them.
				  if ((lThisValue != null) || (lCompareValue != null))
				  {
					 // This one doesn't have it, but iCompareObject does, so this one is less
					 // than iCompareObject.
					 if (lThisValue == null)
					 {
						lComparison = -1;
						break;
					 }
					 // This one has it, but iCompareObject doesn't, so this one is greater than
					 // iCompareObject.
					 else if (lCompareValue == null)
					 {
						lComparison = 1;
						break;
					 }

					// Else, compare their values.
					else
					{
						// String comparison is by character code, not by number: "10" compares
						// less than "9".
						lComparison = lThisValue.compareTo(lCompareValue);
					}
				  }

				// Look for a case of comparison (i.e., != 0).
				if (lComparison != 0)
				   break;
			   }

			   // If all these keys were the same for both, then the one that has fewer
			   // ones must be less than iCompareObject.
			   if (lComparison == 0)
				  lComparison = -1;
			}
			// If iCompareObject has fewer parameters, handle it.
			else if (lThisKeys.size() > lCompareKeys.size())
			{
			   // Iterate over iCompareObject's parameters.
			   Iterator lCompareIter = lCompareKeys.iterator();

			   // Only the other object's keys are walked. A key this object lacks gives -1 even
			   // though this object has more parameters. If all of them match, the result is
			   // forced to 1.
			   while (lCompareIter.hasNext())
			   {
				  String lKey = (String)lCompareIter.next();

				  // Values.
				  String lThisValue = getParameter(lKey);
				  String lCompareValue = lCompareCheck.getParameter(lKey);

				  // If neither have a parameter, don't worry about comparing them.
				  if ((lThisValue != null) || (lCompareValue != null))
				  {
					 // This one doesn't have it, but iCompareObject does, so this one is less
					 // than iCompareObject.
					 if (lThisValue == null)
					 {
						lComparison = -1;
						break;
					 }
					 // This one has it, but iCompareObject doesn't, so this one is greater than
					 // iCompareObject.
					 else if (lCompareValue == null)
					 {
						lComparison = 1;
						break;
					 }

					// Else, compare their values.
					else
					{
						lComparison = lThisValue.compareTo(lCompareValue);
					}
				  }

				// Look for a case of comparison (i.e., != 0).
				if (lComparison != 0)
				   break;
			   }

			   // If all these keys were the same for both, then this one must be greater than
			   // iCompareObject.
			   if (lComparison == 0)
				  lComparison = 1;
			}
			else
			{
			   // Iterate over the keys of both objects, in sorted order.
			   Set lAllKeys = new TreeSet(lThisKeys);
			   lAllKeys.addAll(lCompareKeys);
			   Iterator lThisIter = lAllKeys.iterator();

			   // With equal sizes, 0 results only when every key here has an equal value in the
			   // other, which means both maps are identical.
			   while (lThisIter.hasNext())
			   {
				  String lKey = (String)lThisIter.next();

				  // Values.
				  String lThisValue = getParameter(lKey);
				  String lCompareValue = lCompareCheck.getParameter(lKey);

				  // If neither have a parameter, don't worry about comparing them.
				  if ((lThisValue != null) || (lCompareValue != null))
				  {
					 // This one doesn't have it, but iCompareObject does, so this one is less
					 // than iCompareObject.
					 if (lThisValue == null)
					 {
						lComparison = -1;
						break;
					 }
					 // This one has it, but iCompareObject doesn't, so this one is greater than
					 // iCompareObject.
					 else if (lCompareValue == null)
					 {
						lComparison = 1;
						break;
					 }

					// Else, compare their values.
					else
					{
						lComparison = lThisValue.compareTo(lCompareValue);
					}
				  }

				// Look for a case of comparison (i.e., != 0).
				if (lComparison != 0)
				   break;
			   }
			}

			// The first differing key decides the result; with equal sizes, keys are taken in
			// sorted order.
			return(lComparison);
		 }

		 // Returns the severity level check's name.
		 public final String getName()
		 {
			// The constructor requires the name attribute on the element.
			return((String)fParameters.get(NAME_ATTRIBUTE_NAME));
		 }

		 /**
			* Returns the parameters associated with this severity level check.
			* @return a copy of the parameters associated with this
			*         severity level check as a <code>Map</code> with
			*         attribute names as keys.
			*/
		 public final Map getParameters()
		 {
			// Each call returns a new copy, so changing it does not alter this check.
			return(new HashMap(fParameters));
		 }

		 // Returns the value of the parameter, iParameterName.
		 public final String getParameter(String iParameterName)
		 {
			return((String)fParameters.get(iParameterName));
		 }

		 // Returns the response type.
		 public final String getResponseType()
		 {
			return((String)fParameters.get(RESPONSE_TYPE_ATTRIBUTE_NAME));
		 }

		 // Returns the units.
		 public final String getUnits()
		 {
			return((String)fParameters.get(UNITS_ATTRIBUTE_NAME));
		 }

		 // Return the unit type.
		 public final String getUnitType()
		 {
			return((String)fParameters.get(UNIT_TYPE_ATTRIBUTE_NAME));
		 }

		 /**
			* Returns the severity level check value.
			*/
		 public final String getValue()
		 {
			// Returned as the raw attribute string; it is not parsed here.
			return((String)fParameters.get(VALUE_ATTRIBUTE_NAME));
		 }
	  }
	  //
	  // End class SeverityLevelCheck.
	  //
