package edu.belsavel.bot.brightobjects;

import com.google.common.collect.Ordering;

import org.jdom2.Attribute;
import org.jdom2.Element;

	  //
	  // Begin class SeverityLevel.
	  //
	  /**
		* Defines the possible states for a given set of checks on a given observational config.
		*/
	  public final class SeverityLevel
		 implements Comparable<SeverityLevel>
	  {
		 /**
			* The value of the "warn" attribute indicating that the user checking this
			* aspect does not need a warning dialog box.  Has the "no" value.
			*/
		 public static final String NO_WARNING =
		 "no".intern();

		 /**
			* The severity level for an exceeded limit.
			*/
		 public static final SeverityLevel SEVERITY_LEVEL_EXCEEDED =
		 new SeverityLevel("Exceeded".intern());

		 /**
			* The severity level for a configuration within limits.
			*/
		 public static final SeverityLevel SEVERITY_LEVEL_OKAY =
		 new SeverityLevel("Okay".intern());

		 /**
			* The severity level when the outcome cannot be determined.
			*/
		 public static final SeverityLevel SEVERITY_LEVEL_UNKNOWN =
		 new SeverityLevel("Unknown".intern());

		 /**
			* The name of the severity level attribute on an element if
			* warning should appear.
			*/
		 public static final String WARN_ATTRIBUTE_NAME =
		 "warn".intern();

		 /**
			* The value of the "warn" attribute indicating that the user checking this
			* aspect needs a warning dialog box.  Has the "yes" value.
			*/
		 public static final String YES_WARNING =
		 "yes".intern();

		 // The severity level's name.
		 private String fName = null;

		 /**
			* Constructs a <code>SeverityLevel</code> object.
			*
			* @param iName the name associated with the severity level
			*/
		 private SeverityLevel(String iName)
		 {
			// The constructor is private, so only the three constants exist. Identity comparison
			// and Ordering.explicit both depend on that.
			fName = iName;
		 }

		 /** The ordering of the severity levels. */
		 public static final Ordering<SeverityLevel> ENUM_ORDER =
		 Ordering.explicit(SEVERITY_LEVEL_EXCEEDED,
								 SEVERITY_LEVEL_UNKNOWN,
								 SEVERITY_LEVEL_OKAY);

		 /**
			* Compares severity levels by their position in <code>ENUM_ORDER</code>.
			*/
		 @Override
		 public int compareTo(SeverityLevel iComparableObject)
		 {
			// ENUM_ORDER must stay declared after the three levels, or explicit() would see nulls
			// during static initialization. The order is EXCEEDED < UNKNOWN < OKAY, so an
			// ascending sort puts the most severe level first.
			return(ENUM_ORDER.compare(this, iComparableObject));
		 }

		 /** Returns the name of the severity level. */
		 @Override
		 public final String toString()
		 {
			return(fName);
		 }

		 /**
			* Returns a JDOM representation of this object.
			*
			* @param iRootElementName
			*        The root element's tag name.  If null or empty String, defaults to
			*        "SeverityLevel".
			*/
		 public Element toJdom(String iRootElementName)
		 {
			// If element root name is specified, use it.  Otherwise, use
			// the default.
			String lRootElementName = iRootElementName;
			// Both null and an empty name fall back to the default tag.
			if ((lRootElementName == null) || (lRootElementName.length() == 0))
			   lRootElementName = "SeverityLevel";

			Element lElement = new Element(lRootElementName);
			// Only the name is written. getSeverityLevel reads the same "name" attribute back, so
			// the pair round-trips.
			lElement.getAttributes().add(new Attribute("name", fName));
			return(lElement);
		 }

		 /**
			* Returns the SeverityLevel encoded in iXmlInitializer.
			*/
		 public static final SeverityLevel getSeverityLevel(Element iXmlInitializer)
		 {
			SeverityLevel lSeverityLevel = null;
			// A missing name attribute leaves this null, and the equals call below then throws
			// NullPointerException.
			String lLevelName = iXmlInitializer.getAttributeValue("name");

			if (lLevelName.equals(SEVERITY_LEVEL_EXCEEDED.toString()))
			   lSeverityLevel = SEVERITY_LEVEL_EXCEEDED;
			else if (lLevelName.equals(SEVERITY_LEVEL_OKAY.toString()))
			   lSeverityLevel = SEVERITY_LEVEL_OKAY;
			else if (lLevelName.equals(SEVERITY_LEVEL_UNKNOWN.toString()))
			   lSeverityLevel = SEVERITY_LEVEL_UNKNOWN;

			// Matching is case-sensitive. Any unrecognized name returns null.
			return(lSeverityLevel);
		 }
	  }
	  //
	  // End class SeverityLevel.
	  //
