package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

	/**
	  * Defines the reference response values by spectral type.
	  */
	public class Responses
	{
		/**
		  * The name of the response tag.
		  */
		public static final String RESPONSE_TAG_NAME = "Response".intern();

		/**
		  * The spectral type attribute name.
		  */
		public static final String SPECTRAL_TYPE_ATTRIBUTE_NAME = "spectralType".intern();

		/**
		  * The value attribute name.
		  */
		public static final String VALUE_ATTRIBUTE_NAME = "value".intern();

		/**
		  * Reference response values by spectral type.
		  */
		//
		// Key type:  String (the spectral type)
		// Value type:  Double
		private Map fResponses =
		new HashMap();

		/**
		  * Creates a set of instrument Response reference parameters.  The
		  * input array contains a collection of JDOM elements that consists of a
		  * spectral type and its corresponding value.
		  *
		  * @param iResponsesXmlInitializers the array of response elements.
		  * @throws Exception if the constructor fails.
		  */
		public Responses(Element[] iResponsesXmlInitializers)
		throws Exception
		{
			// Append the information for each associated Response entry.
			for (int i = 0; i < iResponsesXmlInitializers.length; i++)
			{
				// Ensure the correct tag is present.
				if (iResponsesXmlInitializers[i].getName().intern() != RESPONSE_TAG_NAME)
					throw new Exception("Element tag name, \"" +
					iResponsesXmlInitializers[i].getName() + "\", must be \"" +
					RESPONSE_TAG_NAME + "\".");

				// Get the spectral type attribute value.
				String lSpectralType =
				iResponsesXmlInitializers[i].getAttributeValue(SPECTRAL_TYPE_ATTRIBUTE_NAME);
				// An empty attribute is rejected the same way as a missing one.
				if ((lSpectralType == null) || (lSpectralType.length() == 0))
				{
					throw new Exception(SPECTRAL_TYPE_ATTRIBUTE_NAME +
					" must be specified.");
				}

				// Get the response value attribute value.
				String lValue =
				iResponsesXmlInitializers[i].getAttributeValue(VALUE_ATTRIBUTE_NAME);
				// Only presence is checked here. Parsing happens when the value is stored.
				if ((lValue == null) || (lValue.length() == 0))
					throw new Exception("Response value not specified.");

				// Double.valueOf throws NumberFormatException for a non-numeric value. A spectral
				// type that appears twice keeps the later value.
				fResponses.put(lSpectralType.intern(), Double.valueOf(lValue));
			}
		}

		/**
		  * Returns the response value associated with spectral type
		  * <code>iSpectralType</code>.
		  * @return the response value
		  * @throws NullPointerException if no response value exists.
		  */
		public final double getResponse(String iSpectralType)
		{
			// HashMap lookup uses equals, so the caller's string does not need to be interned.
			// There is no default value: an unknown type always throws.
			if (fResponses.get(iSpectralType) == null)
				throw new NullPointerException("No Response for " + iSpectralType);

			// The null check above guarantees the cast and unboxing succeed.
			return(((Double)fResponses.get(iSpectralType)).doubleValue());
		}
	}
