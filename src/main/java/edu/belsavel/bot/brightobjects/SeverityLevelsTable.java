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

/**
 * This class maintains a map of parameters that describe a range of search parameters and the
 * resulting severity level.
 *
 */
public class SeverityLevelsTable
        {
    //
    // Constants
    //
    public static final String SEVERITY_LEVELS_TAG_NAME = "SeverityLevels".intern();

    //
    // Data Members
    //
    /**
     * The table is a ParameterMap. A map key is a map of search parameters used for searching for
     * the set of severity levels matching those parameters. The map data for a key is a set of
     * severity level parameters that match the key's search parameters when passed to this class'
     * getSeverityLevels method.
     */
    private final ParameterMap fTable = new ParameterMap();

    /**
     *
     * @param iXmlInitializer
     * @throws Exception
     *             thrown if iXmlInitializer root element tag name is not equal to the constant
     *             SEVERITY_LEVELS_TAG_NAME
     */
    public SeverityLevelsTable(Element iXmlInitializer) throws Exception
    {
        // Does the root Element tag name match the specified constant.
        if (iXmlInitializer.getName().intern() != SEVERITY_LEVELS_TAG_NAME) {
            // The tag name comparison is by identity on interned strings, so it is case-sensitive,
            // unlike the equalsIgnoreCase checks in the other tables.
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be " + "\""
                    + SEVERITY_LEVELS_TAG_NAME + "\".");
        }
        //
        // Loop through all of the child severity level elements.
        //
        List lChildSeverityLevels = iXmlInitializer.getChildren();
        for (int i = 0; i < lChildSeverityLevels.size(); i++) {
            //
            // Extract the severity level element.
            //
            Element lChild = (Element) lChildSeverityLevels.get(i);
            // Any child that is not SeverityLevel, matched case-sensitively, aborts the whole
            // table.
            if (lChild.getName().intern() != SeverityLevelParameters.SEVERITY_LEVEL_TAG_NAME) {
                throw new Exception(SeverityLevelParameters.SEVERITY_LEVEL_TAG_NAME + " tag name expected instead of "
                        + lChild.getName() + ".");
            }

            //
            // Remove all attributes except search attributes.
            //
            HashMap<String, String> lSeverityLevelKey = new HashMap<String, String>(new SeverityLevelParameters(lChild)
                    .getParameters());
            // Only search attributes stay in the key. For example, a child with name, value,
            // units, unitType, responseType and one extra attribute keeps just responseType and
            // that extra attribute. Levels that differ only in the removed attributes therefore
            // share one key.
            lSeverityLevelKey.remove(SeverityLevelParameters.VALUE_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.NAME_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.UNITS_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.UNIT_TYPE_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.V_MINUS_R_RED_LIMIT_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.EXCEPTION_ATTRIBUTE_NAME);
            lSeverityLevelKey.remove(SeverityLevelParameters.WARN_ATTRIBUTE_NAME);

            //
            // The map key must be unique so first look for a severity level in the map with the same
            // key value.
            //
            Set<SeverityLevelParameters> lSeverityLevelSet = (Set<SeverityLevelParameters>) fTable
                    .getExactMatch(lSeverityLevelKey);
            // If there isn't a value (data) associated with the key, then create
            // one.
            if (lSeverityLevelSet == null) {
                // The first level for a key creates the set, and later levels with the same search
                // attributes join it. A level whose full attribute map equals one already stored
                // is dropped by the HashSet.
                lSeverityLevelSet = new HashSet<SeverityLevelParameters>();
                fTable.put(lSeverityLevelKey, lSeverityLevelSet);
            }
            // Add the table's value to the map value (data).
            lSeverityLevelSet.add(new SeverityLevelParameters(lChild));

        }

    }

    /**
     * The severity level parameters all have the same characteristics, i.e. same search parameters
     * and values, but have a different name and threshold values.
     *
     * @param iParameters
     * @return array of severity level parameters matching search criteria
     */
    public final SeverityLevelParameters[] getSeverityLevels( HashMap iParameters)
    {
        //
        // Search the map.
        //
        Map<?, Set<SeverityLevelParameters>> lSeverityLevelSets = fTable.get(iParameters);
        //
        // Build up the set of objects matching these criteria.
        //
        List <SeverityLevelParameters>lSeverityLevels = new Vector<SeverityLevelParameters>();
        // Every set returned by the map search is merged into one array. The order follows set
        // iteration, which a HashSet does not fix.
        Iterator<Set<SeverityLevelParameters>> lSeverityLevelsIter = lSeverityLevelSets.values().iterator();
        while (lSeverityLevelsIter.hasNext()) {
            lSeverityLevels.addAll(lSeverityLevelsIter.next());
        }

        //
        // Return the matching severity levels as an array.
        //
        return lSeverityLevels.toArray(new SeverityLevelParameters[0]);
    }

    }
