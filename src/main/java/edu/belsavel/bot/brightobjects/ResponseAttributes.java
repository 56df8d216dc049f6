package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom2.Element;

	/**
	  * An unordered collection of response parameters that can be used to identify
	  * a table of response values.
	  */
	//
	// Begin class ResponseAttributes.
	//
	public class ResponseAttributes
	{
		/** The counts value of the units attribute. */
		public static final String COUNTS_VALUE =
		"counts".intern();

		/** The electrons value of the units attribute. */
		public static final String ELECTRONS_VALUE =
		"electrons".intern();

		/**
		  * The name of the response type attribute.
		  */
		public static final String RESPONSE_TYPE_ATTRIBUTE_NAME =
		"responseType".intern();

		/** The name of the units attribute. */
		public static final String UNITS_ATTRIBUTE_NAME =
		"units".intern();

		/**
		  * The parameters specific to a particular response table.  This map's key is
		  * the attribute name; the value, the attribute value.
		  *
		  * Key type: String (the attribute name).
		  *
		  * Value type: String (the attribute value).
		  */
		private final Map<String, String> fParameters =
		new HashMap<String, String>();

		/**
		  *  An integrated units type of attribute.
		  *  Has the "integrated" value.
		  */
		public static final String INTEGRATED_UNITS_TYPE =
		"integrated".intern();

		/**
		  *  A rate units type of attribute.
		  *  Has the "rate" value.
		  */
		public static final String RATE_UNITS_TYPE =
		"rate".intern();

		/**
		  * Constructs a <code>ResponseAttributes</code> object from the attributes of
		  * the JDOM element.
		  *
		  * @param iResponseTableXmlInitializer the JDOM element defining the attributes
		  * @throws Exception if the constructor fails.
		  */
		public ResponseAttributes(Element iResponseTableXmlInitializer)
		throws Exception
		{
			// Every attribute of the element becomes a parameter, and a later put replaces an
			// earlier one for the same name. The element's own tag name is not checked or kept.
			fParameters.putAll(BrightObjectUtilities.getElementAttributes(iResponseTableXmlInitializer));
		}

		// Returns a description of the attributes.
		@Override
		public String toString()
		{
			// Entry order follows HashMap iteration, so two equal objects can print differently.
			return(fParameters.toString());
		}

		/**
		 * Starts with no attributes. It equals any other instance that also has none.
		 */
		public ResponseAttributes()
		{
		}

		// Returns true if both this object and iOtherObject have the same set of parameters with
		// the same values.
		@Override
		public boolean equals(Object iOtherObject)
		{
			// A null argument throws NullPointerException instead of returning false.
			boolean lEquals = true;

			// The exact class is compared, so an instance of a subclass is never equal to this
			// class.
			if (iOtherObject.getClass() != ResponseAttributes.class)
				lEquals = false;
			else
			{
				Map lOtherAttributes = ((ResponseAttributes)iOtherObject).getAttributesInternal();
				Map lThisAttributes = getAttributesInternal();

				// If they don't have the same number of attributes, they're not equal.
				if (lOtherAttributes.size() != lThisAttributes.size())
					lEquals = false;
				else
				{
					// Loop over this object's attributes.
					Iterator lThisAttributesKeys = lThisAttributes.keySet().iterator();

					// This object's attributes should be in iOtherObject, and should be equal.
					while (lThisAttributesKeys.hasNext())
					{
						// The sizes are equal and every key here is in the other map with an equal
						// value, so the two maps hold the same keys and values.
						Object lKey = lThisAttributesKeys.next();

						// Not in iOtherObject or available, but different?
						if (!lOtherAttributes.containsKey(lKey) ||
							!lOtherAttributes.get(lKey).equals(lThisAttributes.get(lKey)))
						{
							lEquals = false;
							break;
						}
					}
				}
			}

			return(lEquals);
		}

		/**
		  * Returns the set of attributes.  This returned map is a copy of the internal structure.
		  */
		public final Map<String, String> getAllAttributes()
		{
			// The map is a new copy, so callers cannot change this object through it. The strings
			// themselves are shared.
			return(new HashMap<String, String>(getAttributesInternal()));
		}

		// Returns the internal map of attributes.
		private final Map<String, String> getAttributesInternal()
		{
			return(fParameters);
		}

		/**
		  * Returns the value of the parameter whose name is <code>iParameterName</code>.
		  * @return the value or null if the parameter does not exist
		  */
		public final String getParameter(String iParameterName)
		{
			return(getParameterInternal(iParameterName));
		}

		// Returns the value of the parameter whose name is <code>iParameterName</code>.  Returns
		// null if no associated value exists.  This is the low-level call.  Outside callers get
		// a copy of the internal structure through the "getAllAttributes" method.
		private final String getParameterInternal(String iParameterName)
		{
			// Returns null when no attribute has this name.
			return(fParameters.get(iParameterName));
		}

		/**
		  * Returns the response type, or null if it is not available.
		  */
		public final String getResponseType()
		{
			return(getParameterInternal(RESPONSE_TYPE_ATTRIBUTE_NAME));
		}

		// Returns a hash code.
		@Override
		public int hashCode()
		{
			// The sum of key and value hashes does not depend on iteration order, so equal objects
			// always get equal hash codes. For example, {"a"="b"} gives 97 + 98 = 195.
			int lHashCode = 0;
			Iterator lAttributeKeys = getAttributesInternal().keySet().iterator();

			while (lAttributeKeys.hasNext())
			{
				Object lKey = lAttributeKeys.next();
				lHashCode += lKey.hashCode() + getAttributesInternal().get(lKey).hashCode();
			}

			return(lHashCode);
		}
	}
	//
	// End class ResponseAttributes.
	//
