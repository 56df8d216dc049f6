/*
 * Answers two-way lookups between SEA apertures and observatory exposures using an XML parameter
 * map loaded from a named file with two named sides. The constructor works out which side holds
 * the apertures and stores the other side's name. Each query then passes one of those two side
 * names to the shared map. Aperture keys are maps with "Group" and "Name" entries, and the
 * overloads that take strings build them through makeSeaApertureKey.
 */
package edu.belsavel.apt.sea.util;

import edu.belsavel.utilities.XmlTwoWayParameterMap;

import gov.nasa.gsfc.util.Utilities;

import java.util.Collection;
import java.util.HashMap;

/**
 * Base class for instrument-specific aperture-exposure maps.
 *
 */
public class DefaultSeaAperturesObservatoryExposuresMap implements
		SeaAperturesObservatoryExposuresMap {


	// Private constants

	private static final String SEA_APERTURES_MAP_SIDE_NAME = "SeaApertures";


	// Fields

	private XmlTwoWayParameterMap fMap = null;
	/**
	 * Name of the non-aperture side, set once in the constructor; each exposure-side query passes
	 * it to the map.
	 */
	private String fObservatoryExposuresMapSideName = null;


	// Constructors

	public DefaultSeaAperturesObservatoryExposuresMap(String iFileName) throws Exception {
		fMap = new XmlTwoWayParameterMap(Utilities.findFile(iFileName, 2));
		// The sides can appear in either order in the XML: sides ["X", "SeaApertures"] take the
		// else-if branch and make "X" the exposure side, while ["SeaApertures", "X"] take this
		// branch.
		if (fMap.getSideNames()[0].equals(SEA_APERTURES_MAP_SIDE_NAME)) {
			fObservatoryExposuresMapSideName = fMap.getSideNames()[1];
		} else if (fMap.getSideNames()[1].equals(SEA_APERTURES_MAP_SIDE_NAME)) {
			fObservatoryExposuresMapSideName = fMap.getSideNames()[0];
		} else {
			// If neither side is named "SeaApertures", construction fails, so an instance never
			// runs with a null exposure side name.
			throw new Exception("One side of the map must be named \"" + SEA_APERTURES_MAP_SIDE_NAME + "\"");
		}
	}


	// Methods required by interface

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getAllObservatoryExposures()
	 */
	@Override
	public Collection getAllObservatoryExposures() {
		// Returns the keys of the exposure side, which lists every exposure the file defines.
		return fMap.getSideKeys(fObservatoryExposuresMapSideName);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getAllObservatoryExposures(java.util.HashMap)
	 */
	@Override
	public Collection getAllObservatoryExposures(HashMap iSeaAperture) {
		// Pairs the given aperture key with the aperture side name; the exposure overload below
		// passes the opposite side.
		return fMap.getAllValues(iSeaAperture, SEA_APERTURES_MAP_SIDE_NAME);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getAllObservatoryExposures(java.lang.String, java.lang.String)
	 */
	@Override
	public Collection getAllObservatoryExposures(String iSeaApertureGroup,
			String iSeaApertureName) {
		// Wraps the two strings in a Group/Name key and reuses the HashMap overload.
		return getAllObservatoryExposures(makeSeaApertureKey(
				iSeaApertureGroup, iSeaApertureName));
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getAllSeaApertures()
	 */
	@Override
	public Collection getAllSeaApertures() {
		return fMap.getSideKeys(SEA_APERTURES_MAP_SIDE_NAME);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getAllSeaApertures(java.util.HashMap)
	 */
	@Override
	public Collection getAllSeaApertures(HashMap iObservatoryExposure) {
		return fMap.getAllValues(iObservatoryExposure, fObservatoryExposuresMapSideName);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getDefaultObservatoryExposure(java.util.HashMap)
	 */
	@Override
	public HashMap getDefaultObservatoryExposure(HashMap iSeaAperture) {
		return fMap.getDefaultValue(iSeaAperture, SEA_APERTURES_MAP_SIDE_NAME);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getDefaultObservatoryExposure(java.lang.String, java.lang.String)
	 */
	@Override
	public  HashMap getDefaultObservatoryExposure(
			String iSeaApertureGroup, String iSeaApertureName) {
		HashMap lSeaApertureKey = new HashMap();
		lSeaApertureKey.put("Group", iSeaApertureGroup);
		lSeaApertureKey.put("Name", iSeaApertureName);
		// Uses the same key builder as the other string overload, so both build identical keys.
		return getDefaultObservatoryExposure(makeSeaApertureKey(
				iSeaApertureGroup, iSeaApertureName));
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getDefaultSeaAperture(java.util.HashMap)
	 */
	@Override
	public HashMap getDefaultSeaAperture(HashMap iObservatoryExposure) {
		return fMap.getDefaultValue(iObservatoryExposure, fObservatoryExposuresMapSideName);
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getDefaultSeaApertureGroup(java.util.HashMap)
	 */
	@Override
	public String getDefaultSeaApertureGroup(HashMap iObservatoryExposure) {
		// Reads the "Group" entry of the default aperture key, the same entry name that
		// makeSeaApertureKey writes.
		return (String) getDefaultSeaAperture(iObservatoryExposure).get("Group");
	}

	/**
	 * @see SeaAperturesObservatoryExposuresMap#getDefaultSeaApertureName(java.util.HashMap)
	 */
	@Override
	public String getDefaultSeaApertureName(HashMap iObservatoryExposure) {
		return (String) getDefaultSeaAperture(iObservatoryExposure).get("Name");
	}


	// Local methods

	private static HashMap makeSeaApertureKey(String iGroup, String iName) {
		// Keys must use exactly "Group" and "Name" to match the aperture keys in the map.
		HashMap lSeaApertureKey = new HashMap();
		lSeaApertureKey.put("Group", iGroup);
		lSeaApertureKey.put("Name", iName);
		return lSeaApertureKey;
	}

}
