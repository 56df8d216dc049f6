/*
 * Builds the seven OCM query attributes for one WebEtcQuery and ties each to the ETC argument it
 * drives, with per-instrument rules for how legal values are ordered and which values the bot
 * accepts. The constructor creates each attribute as an anonymous OcmAttribute subclass, and these
 * read the shared query's ETC_CONFIG, ETC_SPEC_ELEM and ETC_MAGNITUDE arguments, so a filter's
 * answer depends on values chosen before it. Callers walk the attributes by index through get and
 * size, in the fixed order set at the end of the constructor.
 * explicitOrderingWithAlphabeticalFallBack builds the comparators that list known values first and
 * sort the rest alphabetically.
 */
package edu.belsavel.bot.bottt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import edu.belsavel.ocm.hst.HstExposureConstraintContext;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class OcmQuery {
	/* These are the attribute names that OCM will respond to */
	private static final String OCM_CONFIG_ATTRIBUTE             = HstExposureConstraintContext.CONFIG_ATTRIBUTE;
	private static final String OCM_SCIENCE_MODE_ATTRIBUTE       = HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE;
	private static final String OCM_MODE_ATTRIBUTE               = HstExposureConstraintContext.MODE_ATTRIBUTE;
	private static final String OCM_SPEC_ELEM_ATTRIBUTE          = HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE;
	private static final String OCM_CORONOGRAPHY_ATTRIBUTE       = HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE;
	private static final String OCM_APERTURE_ATTRIBUTE           = HstExposureConstraintContext.APERTURE_ATTRIBUTE;
	/**
	 * Unlike the other names, this one is a literal rather than a constant taken from
	 * HstExposureConstraintContext.
	 */
	private static final String OCM_WAVELENGTH_ATTRIBUTE         = "Wavelength";

	/* These are guesses at good ETC magnitudes to pass when passing the science mode to 
	 * the ETC. */
	private static final String IMAGING_MAGNITUDE        = "15";
	/**
	 * APERTURE's filter compares ETC_MAGNITUDE with this value to tell that the spectroscopic
	 * science mode is set, so the two magnitudes must stay different.
	 */
	private static final String SPECTROSCOPIC_MAGNITUDE  = "10";

	/**
	 * Each attribute is an anonymous subclass bound to an OCM attribute name and either a
	 * WebEtcQuery argument or EtcQueryArgument.NOT_ETC_PROPERTY when no ETC field backs it
	 * directly.
	 */
	public final OcmAttribute SPECTRAL_ELEMENT;
	public final OcmAttribute WAVELENGTH;
	public final OcmAttribute CORONOGRAPHY;
	public final OcmAttribute APERTURE;
	public final OcmAttribute CONFIG;
	public final OcmAttribute SCIENCE_MODE;
	public final OcmAttribute MODE;
	
	private final WebEtcQuery fQuery;

	/**
	 * Filled once at the end of the constructor, and its order is the order get exposes.
	 */
	private List<OcmAttribute> sAttribs_for_OCM_query = new Vector<OcmAttribute>();

	public OcmQuery(WebEtcQuery iQuery) {
		fQuery = iQuery;

		CONFIG = new OcmAttribute(OCM_CONFIG_ATTRIBUTE, fQuery.ETC_CONFIG) {
			@Override
			public Comparator<? super String> getLegalValueOrdering(String iOcmQuery) {
				// Ordering.explicit throws when asked to compare a value missing from this list,
				// so a new configuration name must be added here before it can be sorted.
				return Ordering.explicit(
				    "ACS/SBC",
				    "ACS/WFC", "ACS/HRC", "COS/NUV", "COS/FUV",
				    "WFC3/IR", "WFC3/UVIS",
				    "STIS/CCD", "STIS/FUV-MAMA", "STIS/NUV-MAMA",
				    "NIC1", "NIC2", "NIC3"
				);
			}
		};

		// Not backed by an ETC property; its only effect on the ETC query is the magnitude it
		// sets.
		SCIENCE_MODE = new OcmAttribute(OCM_SCIENCE_MODE_ATTRIBUTE, EtcQueryArgument.NOT_ETC_PROPERTY) {
			@Override
			public void setAttribute(String iValue) {
				// The value is checked before super.setAttribute, so an unknown value throws and
				// leaves both the attribute and ETC_MAGNITUDE unchanged.
				if ("Imaging".equals(iValue)) {
					fQuery.ETC_MAGNITUDE.setValue(IMAGING_MAGNITUDE);
				} else if ("Spectroscopic".equals(iValue)) {
					fQuery.ETC_MAGNITUDE.setValue(SPECTROSCOPIC_MAGNITUDE);
				} else {
					throw new IllegalArgumentException("Can't set mode query value to \"" + iValue + "\".");
				}

				super.setAttribute(iValue);
			}

			@Override
			public void clearAttribute() {
				// Clearing the magnitude as well keeps it from carrying a previous science mode
				// into the next query.
				fQuery.ETC_MAGNITUDE.clearValue();
				super.clearAttribute();
			}

			@Override
			public boolean isBotSupportedValue(String iValue) {
				String lConfig = fQuery.ETC_CONFIG.getValue();

				// For example, with config "ACS/WFC" the value "Spectroscopic" is rejected, while
				// "ACS/SBC" accepts it; "RampFilter" is rejected for every config.
				if (lConfig.startsWith("ACS")) {
					if (
							(lConfig.endsWith("WFC") || lConfig.endsWith("HRC")) &&
							iValue.equals("Spectroscopic")
					) {
						return false;
					}
				}
				return !iValue.equals("RampFilter");
			}
		};
		
		MODE = new OcmAttribute(OCM_MODE_ATTRIBUTE, EtcQueryArgument.NOT_ETC_PROPERTY) {
			@Override
			public boolean isBotSupportedValue(String iValue) {
				// NIC2 hides only "ACQ"; STIS, ACS and COS accept nothing but "ACCUM", so
				// "COS/FUV" with "TIME-TAG" returns false; any other config accepts every value.
				if (fQuery.ETC_CONFIG.getValue().startsWith("NIC2")) {
					return !iValue.equals("ACQ");
				} else if (
						fQuery.ETC_CONFIG.getValue().startsWith("STIS") ||
						fQuery.ETC_CONFIG.getValue().startsWith("ACS") ||
						fQuery.ETC_CONFIG.getValue().startsWith("COS")
				) {
					return iValue.equals("ACCUM");
				} else if (
						fQuery.ETC_CONFIG.getValue().startsWith("ACS") &&
						fQuery.ETC_CONFIG.getValue().endsWith("HRC")
				) {
					return !iValue.equals("ACQ");
				} 

				return true;
			}
		};


		SPECTRAL_ELEMENT = new OcmAttribute(OCM_SPEC_ELEM_ATTRIBUTE, fQuery.ETC_SPEC_ELEM) {
			@Override
			public Comparator<? super String> getLegalValueOrdering(String ls) {
				// The argument's prefix picks the instrument; a value missing from the chosen list
				// still sorts, after the listed ones.
				if(ls.startsWith("WFC3")) {
					return explicitOrderingWithAlphabeticalFallBack(
							"F098M", "F132N", "F160W", "F125W",	"F126N", "F139M", "F153M",
							"F130N", "F105W", "F164N", "F167N",	"F127M", "F110W", "F140W",
							"F128N", "F625W", "F953N",	"F658N",
							"F555W", "F390M", "F475W", "F673N",	"F469N", "F656N",
							"F606W", "F275W", "F621M", "F438W", "F487N",
							"F300X", "F600LP", "F680N", "F395N", "F467M", 
							"F657N", "F850LP",
							"F775W", "F350LP", "F502N", "F665N",	"F763M", "F645N",
							"F547M", "F373N",
							"F280N", "F689M", "F845M", "F475X",
							"F200LP", "F225W", "F814W",
							"F336W", "F631N", "F343N",
							"F410M", "F218W", "F390W"
					);
				}
				if(ls.startsWith("ACS")) {
					/* this is the order OCM uses; most from the WFC/HRC exposure constraint tabs, 
					 * plus prism and gratings from the SBC exposure constraint tabs.
					 */
					return explicitOrderingWithAlphabeticalFallBack(
							"F122M",
							"F150LP", "F125LP", "F115LP", "F140LP", "F165LP",
							"PR110L", "PR130L", 
							"F550M", "F775W", "F606W", "F625W", "F658N", "F555W", "F502N", "F435W",
							"CLEAR2L", "F475W", "F814W", "CLEAR1L", "F660N", "F892N", "F850LP"
					);
				}       
				if(ls.startsWith("COS")) {
					return explicitOrderingWithAlphabeticalFallBack(
							"MIRRORB", "MIRRORA",
							"G185M", "G285M", "G225M", "G230L",
							"G130M", "G140L", "G160M"
					);
				}
				if(ls.startsWith("STIS")) {
					return explicitOrderingWithAlphabeticalFallBack(
							"MIRROR", "G750M", "G430M", "G430L", "G750L",
							"G230MB", "G230LB", "E140M", "G140L",
							"E140H", "G140M", "G230M", "E230M",
							"G230L", "E230H", "PRISM"
					);
				}

				// Configs with none of these prefixes keep the ordering OcmAttribute supplies.
				return super.getLegalValueOrdering(ls);
			}

			@Override
			public boolean isBotSupportedValue(String iValue) {
				// The first two branches only reject; any value they let through still faces the
				// POL and RampFilter check, which applies to every config.
				if (
						fQuery.ETC_CONFIG.getValue().startsWith("NIC") &&
						iValue.equals("BLANK")
				) {
					return false;
				} else if (
						fQuery.ETC_CONFIG.getValue().startsWith("WFC3") &&
						(
								iValue.startsWith("FQ") ||
								iValue.equals("G280") || iValue.equals("G102") || iValue.equals("G141")
						)
				) {
					return false;
				}
				return !iValue.startsWith("POL") &&
						!iValue.equals("RampFilter");
			}
		};

		WAVELENGTH = new OcmAttribute(OCM_WAVELENGTH_ATTRIBUTE, fQuery.ETC_WAVELENGTH) {
			@Override
			public Comparator<? super String> getLegalValueOrdering(String iOcmQuery) {
				// Only STIS gets its own list; every other prefix shares the list below.
				if (iOcmQuery.startsWith("STIS")) {
					return explicitOrderingWithAlphabeticalFallBack(
							// Get STIS wavelengths in the same order OCM displays them.
							"nil", "5734",
							"9286", "6252", "6768", "8311", "7283", "9336", "9851", "8561", 
							"6581", "8825", "9806", "6094", "7795", "3305", "5216", "3423", "3680",
							"4451", "5093", "3936", "5471", "3843",
							"4194", "4781", "4706", "3165", "4961",
							"4300", "7751", "2557", "2697", "2416",
							"1713", "1854", "2276", "1995",
							"3115", "2976", "2836", "2794", "2135", "2375",
							"1425", "1234", "1307", "1271", "1380", "1489",
							"1416", "1526", "1453", "1562", "1598",
							"1343",
							"1714", "1387", "1665", "1640",
							"1616", "1550", "1173", "1222", "1321",
							"1567", "1540", "1371", "1218",
							"1400", "1470", "1272",
							"1420", "1518", "2828", "3055",
							"1687", "2176", "2600", "2977", "2800",
							"2659", "1851", "2257", "2579", "1933", "2338",
							"2419", "1884", "2898",	"1769",
							"2499", "2818", "2095",
							"2739", "2014", "2707", "2269",
							"2415", "2561", "2124", "1978",
							"2376", "2463", "2613",
							"2912", "2713", "2163", "1963",
							"2762", "2363", "2962",
							"1913", "1863", "2213", "1813",
							"2263", "2113",
							"2862", "3012",
							"2413", "2563", "2812",
							"2313", "2063", "2013", "2663",
							"1763", "2513", "2125", "1200"
					);
				}

				// Ordering for all other instruments
				return explicitOrderingWithAlphabeticalFallBack(
						"1882",
						"1850",
						"1864",
						"1900",
						"1941",
						"2010",
						"1835",
						"1921",
						"1953",
						"1913",
						"1786",
						"1817",
						"1890",
						"1986",
						"1971",
						"3018",
						"2850",
						"3074",
						"2676",
						"2952",
						"2617",
						"2996",
						"2719",
						"3057",
						"3035",
						"2637",
						"2709",
						"2979",
						"2695",
						"2657",
						"3094",
						"2739",
						"2390",
						"2410",
						"2233",
						"2250",
						"2268",
						"2373",
						"2283",
						"2306",
						"2339",
						"2325",
						"2186",
						"2217",
						"2357",
						"3360",
						"3000",
						"2635",
						"2950",
						"1300",
						"1291",
						"1318",
						"1327",
						"1309",
						"1280",
						"1105",
						"1600",
						"1577",
						"1611",
						"1589",
						"1623"
				);
			}
		};

		CORONOGRAPHY = new OcmAttribute(OCM_CORONOGRAPHY_ATTRIBUTE, EtcQueryArgument.NOT_ETC_PROPERTY) {
			@Override
			public boolean isBotSupportedValue(String iValue) {
				if (
						fQuery.ETC_CONFIG.getValue().startsWith("STIS") ||
						fQuery.ETC_CONFIG.getValue().startsWith("NIC2")
				) {
					return iValue.equals("No");
				} else {
					return true;
				}
			}
		};


		APERTURE = new OcmAttribute(OCM_APERTURE_ATTRIBUTE, fQuery.ETC_APERTURE) {
			@Override
			public Comparator<? super String> getLegalValueOrdering(String iConfig) {
				// WFC3 and STIS get their own lists; ACS and any other config share the combined
				// list below.
				if (iConfig.startsWith("WFC3")) {
					return explicitOrderingWithAlphabeticalFallBack(
							"IRSUB512-FIX", "G141-REF", "IR", "IRSUB128", "IRSUB128-FIX",
							"IR-FIX", "IRSUB256", "IRSUB512", "IRSUB64", "G102-REF",
							"IRSUB256-FIX", "IRSUB64-FIX", "UVIS1-2K4-SUB", "UVIS1-M512-SUB",
							"UVIS1-C512A-SUB", "UVIS1-C512B-SUB", "UVIS-CENTER",
							"UVIS-FIX", "UVIS1-FIX", "UVIS2", "UVIS2-FIX", "G280-REF", "UVIS", "UVIS1",
							// ------------- branch point aperture positions -----------
							"IR-UVIS", "IR-UVIS-CENTER", "IR-UVIS-FIX",
							// ------------- other stuff -------------
							"GRISM64", "GRISM128", "GRISM256", "GRISM512", "GRISM1024"
					);
				}
				if (iConfig.startsWith("STIS")) {
					return explicitOrderingWithAlphabeticalFallBack(
							"F25ND3",
							"F28X50LP",
							"F28X50OII",
							"F25ND5",
							"F28X50OIII",
							"50CCD",
							"52X0.5E2",
							"52X0.5E1",
							"52X0.5",
							"52X0.05",
							"52X0.1",
							"52X0.2E1",
							"52X2E1",
							"52X0.2",
							"52X0.1E1",
							"52X0.05E1",
							"52X2E2",
							"52X0.2E2",
							"52X2",
							"F25LYA",
							"F25SRF2",
							"F25QTZ",
							"25MAMA",

							"0.1X0.03",
							"6X0.2",
							"0.2X0.2",
							"0.2X0.05ND",
							"0.3X0.05ND",
							"0.2X0.06",
							"52X0.05D1",
							"52X0.5D1",
							"52X2D1",
							"52X0.2D1",
							"52X0.1D1",
							"0.2X0.09",
							"F25CIII",
							"F25CN270",
							"F25CN182",
							"F25MGII",
							"0.1X0.09",
							"0.1X0.2"
					);
				}

				// Ordering for ACS and all other instruments
				return explicitOrderingWithAlphabeticalFallBack(
						"SBC",
						"SBC-FIX",
						"WFC1-2K",
						"WFC-FIX",
						"WFC2",
						"WFC2-FIX",
						"WFC1-512",
						"WFC1",
						"WFC1-1K",
						"WFC",
						"WFC1-CTE",
						"WFCENTER",
						"WFC1-FIX",

						// branch point aperture positions
						"PSA",
						"BOA",

						// WFC3 apertures
						"IRSUB512-FIX",
						"G141-REF",
						"IR",
						"IRSUB128",
						"IRSUB128-FIX",
						"IR-FIX",
						"IRSUB256",
						"IRSUB512",
						"IRSUB64",
						"G102-REF",
						"IRSUB256-FIX",
						"IRSUB64-FIX",
						"UVIS1-2K4-SUB",
						"UVIS1-M512-SUB",
						"UVIS1-C512A-SUB",
						"UVIS1",
						"UVIS1-C512B-SUB",
						"UVIS-CENTER",
						"UVIS-FIX",
						"UVIS1-FIX",
						"UVIS2",
						"UVIS2-FIX",
						"G280-REF",
						"UVIS"
				);
			}

			@Override
			public boolean isBotSupportedValue(String iValue) {
				// The NIC3 and NIC1 checks look at the aperture name and the chosen spectral
				// element, not at ETC_CONFIG, so they apply whatever the config value is.
				if (
						(
								fQuery.ETC_SPEC_ELEM.getValue().equals("F108N") ||
								fQuery.ETC_SPEC_ELEM.getValue().equals("F110W")
						) &&
								iValue.startsWith("NIC3")
				) {
					return false;
				} else if (
						fQuery.ETC_SPEC_ELEM.getValue().equals("F090M") &&
						iValue.startsWith("NIC1")
				) {
					return false;
				} else if (
						fQuery.ETC_CONFIG.getValue().startsWith("WFC3") &&
								(
										iValue.equals("G280-REF") ||
										iValue.equals("G102-REF") ||
										iValue.equals("G141-REF")
								)
				) {
					return true;
				} else if (fQuery.ETC_CONFIG.getValue().startsWith("ACS")) {
					/* Filter the ACS apertures list for Bot to match OCM.
					 * Some ETC apertures don't exist in OCM (ex WFC2-2K) and so are hidden.
					 */
					if (iValue.contains("RAMP")) {
						return false;
					} else if (fQuery.ETC_CONFIG.getValue().endsWith("WFC")) {
						return !iValue.equals("WFC2-2K");
					} else if (fQuery.ETC_CONFIG.getValue().endsWith("HRC")) {
						// A spectroscopic magnitude means SCIENCE_MODE was set to "Spectroscopic",
						// so only the "HRC" aperture is offered; otherwise coronagraphic and
						// occulting apertures are hidden.
						if (fQuery.ETC_MAGNITUDE.getValue().equals(SPECTROSCOPIC_MAGNITUDE)) {
							return iValue.equals("HRC");
						} else {
							return !(iValue.contains("CORON") || iValue.contains("OCCULT"));
						}
					}
				} else if (fQuery.ETC_CONFIG.getValue().startsWith("WFPC2")) {
					return !iValue.equals("F160AN15");
				} else if (fQuery.ETC_CONFIG.getValue().startsWith("STIS")) {
					// These apertures are only offered with the MIRROR element.

					if (
							iValue.equals("50CCD") ||
							iValue.equals("F25ND3") ||
							iValue.equals("F25ND5") ||
							iValue.startsWith("F25QTZ") ||
							iValue.startsWith("25MAMA") ||
							iValue.startsWith("F25SRF2") ||
							iValue.startsWith("F25MGII")
					) {
						return fQuery.ETC_SPEC_ELEM.getValue().equals("MIRROR");
					}

					// 52X0.05 is not offered with echelle elements
					if (iValue.equals("52X0.05")) {
						// Any element whose name starts with "E", such as "E140M", hides this
						// aperture.
						return !fQuery.ETC_SPEC_ELEM.getValue().startsWith("E");
					}

					if (
							fQuery.ETC_CONFIG.getValue().equals("STIS/CCD") &&
							iValue.equals("0.2X0.2")
					) {
						return false;
					}

					if (iValue.equals("F25ND3")) {
						return fQuery.ETC_SPEC_ELEM.getValue().equals("MIRROR") &&
								fQuery.ETC_CONFIG.getValue().endsWith("MAMA");
					}

					/* Apertures that BOT doesn't support */
					return !(
							iValue.contains("WEDGE") ||
							iValue.startsWith("0.2X0.06FP") ||
							iValue.startsWith("0.2X0.2FP") ||
							iValue.startsWith("F25NDQ") ||
							iValue.equals("50CORON") ||
							iValue.equals("25MAMAD1") ||
							iValue.equals("F25QTZD1") ||
							iValue.equals("F25SRF2D1") ||
							iValue.equals("52X0.2F1")
					);
				}

				return true;
			}
		};

		// This order is the order callers walk through get, and it sets CONFIG, SCIENCE_MODE and
		// SPECTRAL_ELEMENT before APERTURE, whose filter reads the ETC values those attributes
		// feed.
		sAttribs_for_OCM_query.add(CONFIG);
		sAttribs_for_OCM_query.add(MODE);
		sAttribs_for_OCM_query.add(SCIENCE_MODE);
		sAttribs_for_OCM_query.add(SPECTRAL_ELEMENT);
		sAttribs_for_OCM_query.add(WAVELENGTH);
		sAttribs_for_OCM_query.add(CORONOGRAPHY);
		sAttribs_for_OCM_query.add(APERTURE);
	}


	/**
	 * Valid indexes run from 0 to size() - 1; the Vector throws outside that range.
	 */
	public OcmAttribute get(int index) {
		return sAttribs_for_OCM_query.get(index);
	}
	
	/**
	 * Always seven once the constructor has run.
	 */
	public int size()  {
		return sAttribs_for_OCM_query.size();
	}
	
	/* Orders the given values first, in the given order; all other values follow, alphabetically ignoring case */
	public static Ordering<String> explicitOrderingWithAlphabeticalFallBack(
			String iFirst,
			String... iRest
	) {
		// The set answers the membership test in compare; Ordering.explicit requires the listed
		// values to be distinct and throws if any repeats.
		final Collection<String> lStrings = ImmutableSet.<String>builder().add(iFirst).add(iRest).build();
		final Ordering<String> lOrder = Ordering.explicit(iFirst, iRest);

		return new Ordering<String>() {

			@Override
			public int compare(String o1, String o2) {
				boolean o1isExplicit = lStrings.contains(o1);
				boolean o2isExplicit = lStrings.contains(o2);

				// With explicit values ("B", "A"): compare("B", "A") is negative by the explicit
				// order, compare("A", "z") is -1 because only "A" is listed, and compare("x", "Y")
				// falls through to the case-insensitive order and is negative.
				if (o1isExplicit && o2isExplicit) return lOrder.compare(o1, o2);
				if (o1isExplicit) return -1;
				if (o2isExplicit) return 1;

				// Otherwise both are not explicitly ordered and we return the case-insensitive alphabetical order
				return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
			}
		};
	}
}
