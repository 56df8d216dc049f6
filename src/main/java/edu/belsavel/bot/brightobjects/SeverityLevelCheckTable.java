package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.ParameterMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom2.Element;

	  //
	  // Begin class SeverityLevelCheckTable.
	  //
	  public class SeverityLevelCheckTable
	  {
		 // The name of the severity level checks table element.
		 public static final String SEVERITY_LEVEL_CHECKS_TAG_NAME =
		 "SeverityLevelChecks".intern();

		 // The table of severity level checks.
		 private final ParameterMap fTable =
		 new ParameterMap();

		 // Constructor.
		 public SeverityLevelCheckTable(Element iXmlInitializer)
			throws Exception
		 {
			// Ensure the correct tag is present.
			if (iXmlInitializer.getName().intern() != SEVERITY_LEVEL_CHECKS_TAG_NAME)
			{
			   // Identity comparison is valid because the constant and the element name are both
			   // interned.
			   throw new Exception("Element tag name, \"" +
			   iXmlInitializer.getName() + "\", must be \"" +
			   SEVERITY_LEVEL_CHECKS_TAG_NAME + "\".");
			}

			// Get the list of child elements, the "SeverityLevelCheck" entries.
			List lChildSeverityLevels = iXmlInitializer.getChildren();
			// Any child that is not a SeverityLevelCheck aborts the whole table.
			for (int i = 0; i < lChildSeverityLevels.size(); i++)
			{
			   // Confirm the name...
			   Element lChild = (Element)lChildSeverityLevels.get(i);

			   // The tag constant is a string literal, and Java interns literals, so != is a valid
			   // test here.
			   if (lChild.getName().intern() != SeverityLevelCheck.SEVERITY_LEVEL_CHECK_TAG_NAME)
			   {
				  throw new Exception(SeverityLevelCheck.SEVERITY_LEVEL_CHECK_TAG_NAME + " tag " +
				  "name expected instead of " + lChild.getName() + ".");
			   }

			   // Build a check to obtain its parameters.
			   SeverityLevelCheck check = new SeverityLevelCheck(lChild);
			   // The key is built from a copy, so removing entries leaves the check's own
			   // parameters unchanged.
			   HashMap SeverityLevelCheckMap = new HashMap(check.getParameters());

			   // Remove the non-identifying keys...
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.VALUE_ATTRIBUTE_NAME);
			   // Once these keys are removed, checks that differ only in name, value, units, unit
			   // type, v-r-redLimit, exception or warn share one key and therefore one set.
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.NAME_ATTRIBUTE_NAME);
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.UNITS_ATTRIBUTE_NAME);
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.UNIT_TYPE_ATTRIBUTE_NAME);
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.V_MINUS_R_RED_LIMIT_ATTRIBUTE_NAME);
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.EXCEPTION_ATTRIBUTE_NAME);
			   SeverityLevelCheckMap.remove(SeverityLevelCheck.WARN_ATTRIBUTE_NAME);

			   // See if a set already exists for these identifying parameters...
			   Set SeverityLevelCheckSet = (Set)fTable.getExactMatch(SeverityLevelCheckMap);
			   // Only an exact key match reuses an existing set; otherwise a new set is created.
			   if (SeverityLevelCheckSet == null)
			   {
				  SeverityLevelCheckSet = new HashSet();
				  fTable.put(SeverityLevelCheckMap, SeverityLevelCheckSet);
			   }
			   // This stores a second check built from the same element. The HashSet keeps only
			   // one of several checks whose attributes are identical.
			   SeverityLevelCheckSet.add(new SeverityLevelCheck(lChild));
			}
		 }

		 // Returns all severity level checks matching the given identifying parameters.
		 public final SeverityLevelCheck[] getSeverityLevelChecks(HashMap iParameters)
		 {
			// Get the appropriate result set.
			Map lSeverityLevelCheckSets = fTable.get(iParameters);

			// Make a single set.
			List vSeverityLevelChecks = new Vector();

			// Merge the checks of every matched set.
			Iterator iter = lSeverityLevelCheckSets.values().iterator();
			// The merged checks go into a List, so a check found in more than one matched set
			// appears more than once.
			while (iter.hasNext())
			   vSeverityLevelChecks.addAll((Set)iter.next());

			// The result order follows the set iteration order and is unspecified.
			return((SeverityLevelCheck[])vSeverityLevelChecks.toArray(new SeverityLevelCheck[0]));
		 }
	  }
	  //
	  // End class SeverityLevelCheckTable.
	  //
