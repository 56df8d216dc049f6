package edu.belsavel.bot.brightobjects;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jdom2.Element;

	/**
	  * The set of parameters that must be supplied for a check.
	  */
	//
	// Begin class RequiredParameters.
	//
	public class RequiredParameters
	{
		// The name of an XML element tag.
		public static final String REQUIRED_PARAMETERS_TAG_NAME =
		"RequiredParameters".intern();

		// The set of required parameters.
		// Value type:  String
		private final Set fParameters =
		new HashSet();

		// Constructor.  The parameter names are the names of the element's children.
		public RequiredParameters(Element iXmlInitializer)
			throws Exception
		{
			// Ensure the correct tag is present.
			if (iXmlInitializer.getName().intern() != REQUIRED_PARAMETERS_TAG_NAME)
			{
				// Identity comparison works only because both names are interned; the constant is
				// interned where it is declared, and the element name is interned just above.
				throw new Exception("Element tag name, \"" +
				iXmlInitializer.getName() + "\", must be \"" +
				REQUIRED_PARAMETERS_TAG_NAME + "\".");
			}

			// Retrieve the required parameter names.
			fParameters.addAll(BrightObjectUtilities.getElementChildrenNames(iXmlInitializer));
		}

		// Constructor.
		public RequiredParameters(String[] iRequiredParameters)
		{
			// Set required parameter names.
			for (int i = 0; i < iRequiredParameters.length; i++)
				fParameters.add(iRequiredParameters[i]);
		}

		// Combines the given <code>RequiredParameters</code> objects.  Either argument may be
		// null; if both are null, the result has no parameters.
		public static final RequiredParameters combine(RequiredParameters iFirstParameters,
														RequiredParameters iSecondParameters)
		{
			// Union of two required parameter sets.
			Set lCombinedParameters = null;

			// The result is a set union, so a name present in both inputs appears once.
			if ((iFirstParameters != null) && (iSecondParameters != null))
			{
				// Make a String Set from the first parameters.
				String[] lParameters = iFirstParameters.getParameters();
				// Copying into a HashSet also collapses duplicates inside a single input.
				lCombinedParameters = new HashSet(Arrays.asList(lParameters));

				// Add the second parameters.
				lParameters = iSecondParameters.getParameters();
				lCombinedParameters.addAll(Arrays.asList(lParameters));
			}
			else if (iFirstParameters != null)
			{
				// Make a String Set from the first parameters.
				String[] lParameters = iFirstParameters.getParameters();
				lCombinedParameters = new HashSet(Arrays.asList(lParameters));
			}
			else if (iSecondParameters != null)
			{
				// Make a String Set from the second parameters.
				String[] lParameters = iSecondParameters.getParameters();
				lCombinedParameters = new HashSet(Arrays.asList(lParameters));
			}
			else
				lCombinedParameters = new HashSet();

			// Create and return "combined" required parameters.
			return(new RequiredParameters((String[])lCombinedParameters.toArray(new String[0])));
		}

		// Returns required parameters.
		public String[] getParameters()
		{
			// The array order follows HashSet iteration, so it is unspecified. An empty set gives
			// an empty array, never null.
			return((String[])fParameters.toArray(new String[0]));
		}
	}
	//
	// End class RequiredParameters.
	//
