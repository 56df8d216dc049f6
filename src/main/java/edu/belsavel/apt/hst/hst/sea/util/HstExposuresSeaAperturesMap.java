package edu.belsavel.apt.hst.hst.sea.util;

import edu.belsavel.apt.sea.util.DefaultSeaAperturesObservatoryExposuresMap;

/**
 * Translates between SEA apertures and HST observatory exposures.
 *
 */
public class HstExposuresSeaAperturesMap extends DefaultSeaAperturesObservatoryExposuresMap {


	// Private constants

	private static final String XML_FILE_NAME = "/resources/SeaAperturesHstExposuresMap.xml";


	// Constants

	/**
	 * Use these constants for setting up your observation parameters.  They are needed to interpret
	 * exposure map keys.  A good practice is to use constants in your map keys when possible.
	 */
	public static final String APERTURE = "Aperture";
	public static final String CONFIG = "Config";
	public static final String MODE = "Mode";
	public static final String SPECTRAL_ELEMENT = "SpectralElement";

	/**
	 * Lazily created by getInstance and null until the first call.
	 */
	private static HstExposuresSeaAperturesMap fInstance = null;


	// Constructors

	private HstExposuresSeaAperturesMap() throws Exception {
		super(XML_FILE_NAME);
	}


	// Singleton

	public static HstExposuresSeaAperturesMap getInstance() throws Exception {
		// Building the map reads and parses the XML file. The check-then-assign is unsynchronized,
		// so concurrent first calls can each build one. If the constructor throws, fInstance stays
		// null and the next call tries again.
		if (fInstance == null) {
			fInstance = new HstExposuresSeaAperturesMap();
		}
		return fInstance;
	}


	// Debugging

	/**
	 * Main for testing and development only.
	 */
	public static void main(String[] iArguments) throws Exception {
		HstExposuresSeaAperturesMap lMap = HstExposuresSeaAperturesMap.getInstance();
		// The two strings become a key with "Group" and "Name" entries in the base class.
		System.out.println(lMap.getAllObservatoryExposures("ACS", "SBC (w/ Prism)"));
	}

}
