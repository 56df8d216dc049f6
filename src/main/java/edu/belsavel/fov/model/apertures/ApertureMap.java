/*
 * Keeps one shared catalogue of focal planes and their apertures, loaded once from every focal
 * plane that can be created, and derives lookup tables from it. These tables hold the visible
 * apertures per plane (with per-focus variants for the HST Phase 2 plane), the sorted group names
 * per plane, and the sorted apertures per plane/group. Exposures are resolved to catalogue
 * apertures by turning config, aperture and spectral elements into a SIAF name through
 * SiafPhase2NameMap or the NIC focus table. Certain STIS cases are then reshaped and any Aladin
 * offset is applied. Every lookup reads fFocalPlanes, so it must be filled before the refresh
 * methods run, as the constructor does.
 */
package edu.belsavel.fov.model.apertures;

import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.hst.SiafPhase2NameMap;

import gov.nasa.gsfc.sea.science.Aperture;
import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.sea.science.FocalPlane;
import gov.nasa.gsfc.sea.science.QuadrilateralAperture;
import gov.nasa.gsfc.util.MessageLogger;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.Vector;

public class ApertureMap {

	/**
	 * Plane name that gets extra handling: refreshMaps filters its apertures with includeAperture,
	 * and refreshChosenApertures stores per-focus lists under this name plus the focus text.
	 */
	private static final String HST_PHASE2_FP_NAME = "HST Phase 2";

	// need SiafPhase2NameMap to map phase2 exposure to phase1 siaf entry
	private SiafPhase2NameMap f_SiafPhase2NameMap = null;

	// cross-reference table to derive the specific NIC aperture name from the NIC focus
	private NicFocusTable fNICFocusTable = new NicFocusTable();

	/**
	 * Order matters: the planes are loaded first because both refresh methods read fFocalPlanes,
	 * and with no planes they simply build empty tables.
	 */
	private ApertureMap() {
		fFocalPlanes = getFocalPlanes();
		refreshChosenApertures();
		refreshMaps();
		// A failure here is printed and the map stays null, so getApertureFromExposure later
		// reports "SiafPhase2NameMap is null." instead of throwing.
		try {
			f_SiafPhase2NameMap = new SiafPhase2NameMap();
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage() + " caught while creating SiafPhase2NameMap.");
			e.printStackTrace();
			f_SiafPhase2NameMap = null;
		}
	}

	private static ApertureMap fApertureMap = null;
	/**
	 * Created on the first call and reused afterwards, so all the loading in the constructor
	 * happens once.
	 */
	public static ApertureMap getInstance() {
        if (fApertureMap == null) {
            fApertureMap = new ApertureMap();
        }
        return fApertureMap;
	}

    /**
     * Builds the array only when it is null and returns the cached array after that. A plane whose
     * creation throws IOException or IllegalArgumentException is logged and skipped, so the array
     * can be shorter than the list of available names.
     */
    public FocalPlane[] getFocalPlanes() {
        if (fFocalPlanes == null) {
            ArrayList<FocalPlane> list = new ArrayList<FocalPlane>();
            String[] fpNames = FocalPlane.getAvailableFocalPlanes();
            for (String fpName : fpNames) {
                try {
                    FocalPlane fp = FocalPlane.createFocalPlane(fpName);
                    list.add(fp);
                } catch (IOException ex) {
                	MessageLogger.getInstance().writeError(this, "Error creating focal plane: " + ex.toString());
                	ex.printStackTrace();
                } catch (IllegalArgumentException ex) {
                	MessageLogger.getInstance().writeError(this, "Error creating focal plane: " + ex.toString());
                	ex.printStackTrace();
                }

            }
            // Copies the list in insertion order, so planes keep the order given by
            // getAvailableFocalPlanes, and that order decides which plane wins in first-match
            // searches.
            fFocalPlanes = new FocalPlane[list.size()];
            int i=0;
            Iterator fpIter = list.iterator();
            while (fpIter.hasNext()) {
                fFocalPlanes[i++] = (FocalPlane)fpIter.next();
            }
        }
        return fFocalPlanes;

    }

	/**
	 * The key is observatory and focus joined with no separator, e.g. "HST Phase 2" and "1-2" give
	 * "HST Phase 21-2", the key written by addAperturesForFocus. A null focus selects the plain
	 * plane entry. A stored list is returned itself, not copied, while an unknown key yields a new
	 * empty Vector.
	 */
	public Vector<Aperture> getChosenApertures(String iObservatory, String iFocus) {
		if (iFocus == null) iFocus = "";
		Vector<Aperture> lChosen = null;
		if (fChosenApertures != null) {
			lChosen = (Vector)fChosenApertures.get(iObservatory + iFocus);
		}
		if (lChosen == null) {
			lChosen = new Vector<Aperture>();
		}
		return lChosen;
	}

	/**
	 * Copies the plane's visible apertures into a new Vector, so later removals in
	 * refreshChosenApertures work on this copy.
	 */
	private Vector<Aperture> computeChosenApertures(FocalPlane iFocalPlane) {
		Vector<Aperture>lChosenApertures = new Vector<Aperture>();
		lChosenApertures.addAll(iFocalPlane.getVisibleApertures());
		return lChosenApertures;
	}

	/**
	 * Concatenates every plane's aperture list in plane order, with no removal of duplicates.
	 */
	public Vector getAllApertures() {
		Vector lAllApertures = new Vector();
		Vector lPlaneApertures = null;
		for (FocalPlane lFp : fFocalPlanes) {
			lPlaneApertures = lFp.getAperturesList();
			lAllApertures.addAll(lPlaneApertures);
		}
		return lAllApertures;
	}

	/**
	 * Linear search returning the first aperture on the named plane whose group and type both
	 * equal the arguments exactly. Null entries are skipped, and all three arguments must be
	 * non-null because equals is called on them.
	 */
	public ApertureIF getAperture(String iPlaneName, String iApertureGroup, String iApertureType) {
		if (fFocalPlanes != null) {
			for (FocalPlane lFp : fFocalPlanes) {
				if (iPlaneName.equals(lFp.getName())) {
					Iterator lApIter = lFp.getApertures();
					while (lApIter.hasNext()) {
						ApertureIF lAp = (ApertureIF)lApIter.next();
						if (lAp != null) {
							if (iApertureGroup.equals(lAp.getGroup()) && iApertureType.equals(lAp.getType())) {
								return lAp;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prints type and SIAF name of each aperture to standard error.
	 */
	public void loopApertures() {
	    if (fFocalPlanes != null) {
		for (FocalPlane lFp : fFocalPlanes) {
		    Iterator iter = lFp.getApertures();
		    while (iter.hasNext()) {
			ApertureIF a = (ApertureIF)iter.next();
			System.err.println(a.getType() + ":" +  a.getSiafName());
		    }
		}
	    }

	}

	/**
	 * A null observatory searches every plane; otherwise the plane name is matched ignoring case,
	 * and apertures are compared with equals.
	 */
	public boolean contains(ApertureIF iAperture, String iObservatory) {
		if (fFocalPlanes != null) {
			for (FocalPlane lFp : fFocalPlanes) {
				if (iObservatory == null || iObservatory.equalsIgnoreCase(lFp.getName())) {
					Iterator iter = lFp.getApertures();
					while (iter.hasNext()) {
						ApertureIF a = (ApertureIF)iter.next();
						if (iAperture.equals(a)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the table from scratch, one entry per plane name. For the HST Phase 2 plane it also
	 * stores nine focus variants, each holding the plane's visible apertures with every
	 * NIC-prefixed SIAF name removed plus the NIC apertures listed for that focus.
	 */
	public void refreshChosenApertures() {
		fChosenApertures = new HashMap<String, Vector<Aperture> >();
		if (fFocalPlanes != null) {
			for (FocalPlane lFp : fFocalPlanes) {
				String lFpName = lFp.getName();
				Vector<Aperture> lChosen = computeChosenApertures(lFp);
				fChosenApertures.put(lFpName, lChosen);
				if (lFpName.equals(HST_PHASE2_FP_NAME)) {
					// Works on a copy so that removing NIC entries leaves the plain plane entry
					// intact.
					Vector<Aperture> lNoNic = new Vector<Aperture>(lChosen);
					ListIterator<Aperture> lIter = lNoNic.listIterator();
					while (lIter.hasNext()) {
						ApertureIF lAp = lIter.next();
						if (lAp.getSiafName().startsWith("NIC")) {
							lIter.remove();
						}
					}
					// Each call copies lNoNic, so the focus lists do not share a Vector; for
					// example "COR" yields key "HST Phase 2COR" with NIC1PC, NIC2COR and NIC3PC
					// added when found.
					addAperturesForFocus(lNoNic, "1", new String[] {"NIC1", "NIC2P1", "NIC3P1"});
					addAperturesForFocus(lNoNic, "1-2", new String[] {"NIC1P12", "NIC2P12", "NIC3P12"});
					addAperturesForFocus(lNoNic, "2", new String[] {"NIC1P2", "NIC2", "NIC3P2"});
					addAperturesForFocus(lNoNic, "3", new String[] {"NIC1P3", "NIC2P3", "NIC3"});
					addAperturesForFocus(lNoNic, "COR", new String[] {"NIC1PC", "NIC2COR", "NIC3PC"});
					addAperturesForFocus(lNoNic, "ACQ", new String[] {"NIC2ACQ"});
					addAperturesForFocus(lNoNic, "DEFOCUS1", new String[] {"NIC1FP1D", "NIC2FP1D", "NIC3FP1D"});
					addAperturesForFocus(lNoNic, "DEFOCUS2", new String[] {"NIC1FP2D", "NIC2FP2D", "NIC3FP2D"});
					addAperturesForFocus(lNoNic, "DEFOCUS3", new String[] {"NIC1FP3D", "NIC2FP3D", "NIC3FP3D"});
				}
			}
		}
	}

	/**
	 * Names are looked up across all planes, first match wins, and a name that matches nothing is
	 * skipped without notice.
	 */
	private void addAperturesForFocus(Vector<Aperture> iInputList, String iFocus, String[] iApsToAdd) {
		Vector<Aperture> lNewApList = new Vector<Aperture>(iInputList);
		for (String lApName : iApsToAdd) {
			Aperture lAp = getApertureFromSiafName(lApName);
			if (lAp != null) {
				lNewApList.add(lAp);
			}
		}
		fChosenApertures.put(HST_PHASE2_FP_NAME + iFocus, lNewApList);
	}

	/**
	 * Rebuilds the plane name list, the per-plane group lists and the per-group aperture lists
	 * together. Groups are collected in a TreeSet, so the group list per plane is alphabetical.
	 */
	public void refreshMaps() {
		fPlaneToGroup = new HashMap<String, Vector<String> >();
		fGroupToApertures = new HashMap<String, Vector<Aperture> >();
		fPlaneNames = new Vector<String>();
		if (fFocalPlanes != null) {
			for (FocalPlane lFp : fFocalPlanes) {
				String lPlaneName = lFp.getName();
				fPlaneNames.add(lPlaneName);
				TreeSet<String> lGroups = new TreeSet<String>();
				Iterator iter = lFp.getApertures();
				while (iter.hasNext()) {
					Aperture lAp = (Aperture)iter.next();
					// The iterator must yield Aperture objects, since each element is cast before
					// the filter runs.
					if (HST_PHASE2_FP_NAME.equals(lPlaneName) && ! includeAperture(lAp)) {
						continue;
					}
					String lGroup = lAp.getGroup();
					// A null group is stored under key "plane/" with an empty group name.
					if (lGroup == null) {
						lGroup = "";
					}
					lGroups.add(lGroup);
					String lObsGroupName = lPlaneName + "/" + lGroup;
					Vector<Aperture> lApsForGroup = fGroupToApertures.get(lObsGroupName);
					if (lApsForGroup == null) {
						lApsForGroup = new Vector<Aperture>();
						fGroupToApertures.put(lObsGroupName, lApsForGroup);
					}
					lApsForGroup.add(lAp);
				}
				// The empty group is dropped only from the listed groups, so its apertures stay
				// reachable through getAperturesForGroup(plane, "") but are never sorted below.
				lGroups.remove("");
				Vector<String> lGroupVector = new Vector<String>(lGroups);
				fPlaneToGroup.put(lPlaneName, lGroupVector);
				for (String lGroup : lGroupVector) {
					String lObsGroupName = lPlaneName + "/" + lGroup;
					Vector<Aperture> lApsForGroup = fGroupToApertures.get(lObsGroupName);
					if (lApsForGroup != null) {
						Collections.sort(lApsForGroup, new ApComparator());
					}
				}
			}
		}
	}

	/**
	 * Orders by VTT name with String.compareTo, which is case-sensitive; null names and null
	 * apertures sort after all others, e.g. "B" against a null name gives -1.
	 */
	class ApComparator implements Comparator<Aperture> {
		@Override
		public int compare(Aperture iAp1, Aperture iAp2) {
			int lComp = 0;
			if (iAp1 != null && iAp2 != null) {
				String lName1 = iAp1.getVTTName();
				String lName2 = iAp2.getVTTName();
				if (lName1 != null) {
					lComp = (lName2 != null) ? lName1.compareTo(lName2) : -1;
				} else if (lName2 == null) {
					lComp = 0;
				} else {
					lComp = 1;
				}
			} else if (iAp1 == null && iAp2 == null) {
				lComp = 0;
			} else {
				lComp = (iAp1 == null) ? 1 : -1;
			}
			return lComp;
		}
	}

	/**
	 * WFC3 and COS groups are always kept. Any other aperture is kept only when its VTT name is
	 * non-null, differs from its SIAF name (case-sensitive) and does not contain "polarizer"; VTT
	 * "F1" with SIAF "F1" is dropped.
	 */
	boolean includeAperture(ApertureIF iAp) {
		boolean iInclude = false;
		String lGroup = iAp.getGroup();
		if ("WFC3".equals(lGroup) || "COS".equals(lGroup)) {
			iInclude = true;
		} else {
			String lSiafName = iAp.getSiafName();
			String lVttName = iAp.getVTTName();
			if (lVttName != null && !lVttName.equals(lSiafName) && lVttName.indexOf("polarizer") == -1) {
				iInclude = true;
			}
		}
		return iInclude;
	}

	/**
	 * Returns the stored sorted Vector itself, or a new empty one when the plane/group pair is
	 * unknown.
	 */
	public Vector<Aperture> getAperturesForGroup(String iPlane, String iGroup) {
		String lObsGroupName = iPlane + "/" + iGroup;
		Vector<Aperture> lApsForGroup = fGroupToApertures.get(lObsGroupName);
		if (lApsForGroup == null) {
			lApsForGroup = new Vector<Aperture>();
		}
		return lApsForGroup;
	}

	/**
	 * Group names come back alphabetical with the empty group left out; an unknown plane yields a
	 * new empty Vector.
	 */
	public Vector<String> getGroupsForPlane(String iPlane) {
		Vector<String> lGroupsForPlane = fPlaneToGroup.get(iPlane);
		if (lGroupsForPlane == null) {
			lGroupsForPlane = new Vector<String>();
		}
		return lGroupsForPlane;
	}

	/**
	 * Returns the current list itself; refreshMaps replaces it with a new Vector on each run.
	 */
	public Vector<String> getObservatories() {
		return fPlaneNames;
	}

	/**
	 * Only the group tables are rebuilt here; fChosenApertures keeps what was built from the
	 * earlier planes until refreshChosenApertures is called.
	 */
	public void setFocalPlanes(FocalPlane[] iFocalPlanes) {
		fFocalPlanes = iFocalPlanes;
		refreshMaps();
	}

	public NicFocusTable getNICFocusTable() {
		return fNICFocusTable;
	}

	/**
	 * Passes no plane array, so the plane where the aperture was found is not reported.
	 */
	public ApertureIF getApertureFromExposure(AladinExposure iExposure) {
		return getApertureFromExposure(iExposure, null);
	}

	/**
	 * iPlaneName is an output: when it is non-null and non-empty, element 0 receives the name of
	 * the plane holding the match. Null is returned for a null exposure, any non-null NoDisplay
	 * value, blank config or aperture, a missing name map, or no match.
	 */
	public ApertureIF getApertureFromExposure(AladinExposure iExposure, String[] iPlaneName) {

	    if (iExposure == null) {
			return null;
	    }

		String lNoDisplay = iExposure.getNoDisplay();
		if (lNoDisplay != null) {
			return null;
		}

		String sSiafCoordID = null;
		ApertureIF ap = null;
		String sNICFocus = iExposure.getNICFocus();

		// Reasons are appended with no separator, so the log reads e.g. "UnknownSiafPhase2NameMap
		// is null.".
		StringBuffer sReason = new StringBuffer("Unknown"); // reported if no aperture is found;
		                                                    // defaults to "unknown"

		// Try Exposure.Config/Exposure.Aperture first.
		if (iExposure.getConfig() != null && iExposure.getAperture() != null && !iExposure.getConfig().trim().isEmpty() && !iExposure.getAperture().trim().isEmpty()) {
			if (f_SiafPhase2NameMap != null) {

			    // Get Config and Aperture:
			    String sConfig = iExposure.getConfig().trim();
			    String sAperture = iExposure.getAperture().trim();
				String sSpectralElement = null;
				String sExposureKey = null;

				// NIC apertures are resolved via getSiafNameFromNICFocusTable()

				// loop through all the SpectralElement values
				List<String> SpectralElementList = getSpectralElementList(iExposure);

				// For a non-null exposure the list is never null and always ends with "*", so the
				// loop runs at least once.
				if ( (SpectralElementList != null) && (SpectralElementList.size() > 0) ) {
					// try every combination to see if we get a match
					for (int j = 0; j < SpectralElementList.size(); j++) {
						sSpectralElement = SpectralElementList.get(j);
						sExposureKey = f_SiafPhase2NameMap.getExposureKey(sConfig, sAperture, sSpectralElement);
						if (sAperture.startsWith("NIC")) {
							sSiafCoordID = getSiafNameFromNICFocusTable(sAperture, sNICFocus);
							if (sSiafCoordID == null)
								MessageLogger.getInstance().writeError(this, "ERROR:  NIC FOCUS null...");
						} else {
						    sSiafCoordID = f_SiafPhase2NameMap.getSiafNameFromExposureKey(sExposureKey);
						}
						// keep trying until a non-null SiafName is returned
						//    the other  non-null spectral elements are no longer needed for identifying the aperture in most cases
						//    But note, the spectral elements for the STIS FUV and NUV MAMA slitless gratings have to be preserved
						if (sSiafCoordID != null)
							break;
					}
					// Whatever candidate matched, the STIS reshaping receives the first list
					// entry, e.g. ["G140L", "*"] matched on "*" still passes "G140L".
					sSpectralElement = SpectralElementList.get(0); // first non-null spectral element for STIS special cases
				}

			    if (sSiafCoordID != null) {

			        // Searches every plane for the name, ignoring case, and fills iPlaneName when
			        // requested.
			        ap = getApertureFromSiafName(sSiafCoordID, iPlaneName);

			        // the phase 2 aperture may also be truncated due to a Spectral Element.
			        ap = getSpecialStisApertureGeneral(ap, sConfig, sAperture, sSpectralElement);


			        // add in siaf name
					if (ap != null) {
						// When no reshaping happened, this sets the name on the catalogue aperture
						// held in fFocalPlanes itself.
						ap.setSiafName(sSiafCoordID);
					}
			    } else {
			    	sReason.append("Matching entry not found in SiafPhase2NameMap.");
			    }

			} else {
				sReason.append("SiafPhase2NameMap is null.");
			}

		} else {
		    sReason.append("Exposure Config and Exposure Aperture fields must be set.");
		}

		if (ap != null) {
		    // look for displacement
		    Point2D.Double lFovOffset = iExposure.getAladinFovOffset();
		    if (lFovOffset != null) {
				// The offset is applied to a copy named with an "Offset" suffix, leaving the
				// catalogue aperture unchanged.
				ap = ap.createOffsetCopy(ap.getName() + "Offset", lFovOffset, false);
		    }
		    return ap;
		} else {
			// A failed lookup is only logged at debug level; callers see null.
			MessageLogger.getInstance().writeDebug(this, "Aperture Not Found: " + sReason + "\n");
		    return null;
		}
	}

	/**
	 * For quadrilateral apertures with config matching "STIS/.UV-MAMA" and aperture starting
	 * "52X", trims to 28 for PRISM or G*M and to 25 for G*L, leaving G*H alone. FUV-MAMA with G*L
	 * or G*M then shifts 4 in +Y, but only if the shifted fiducial point stays inside the
	 * aperture. The result prefers the offset copy, then the trimmed copy, then the input.
	 */
	ApertureIF getSpecialStisAperture(ApertureIF iDefaultAperture, String sConfig,
										String sAperture, String sSpectralElement) {

		QuadrilateralAperture lOrigAp = null;
		QuadrilateralAperture lTrimmedAp = null;
		if ( (iDefaultAperture instanceof QuadrilateralAperture) &&
		(sConfig != null && sConfig.matches("STIS/.UV-MAMA"))
		&& 	(sAperture != null && sAperture.startsWith("52X")) &&
		(sSpectralElement != null)	) {
			lOrigAp = (QuadrilateralAperture)iDefaultAperture;
			// String.matches needs the whole string to fit, so "G140M" fits "G.*M" while "G140MX"
			// does not.
			if (sSpectralElement.equals("PRISM") || sSpectralElement.matches("G.*M")) {
		    	String lNewName = lOrigAp.getAladinName() + "-TRIM28";
		    	lTrimmedAp = lOrigAp.createTrimmedCopy( lNewName, 28., 28. );
		    } else if  (sSpectralElement.matches("G.*H") ) {
		    	// --> implement when needed. Nothing to do here at the moment.
		    } else if  (sSpectralElement.matches("G.*L") ) {
		    	String lNewName = lOrigAp.getAladinName() + "-TRIM25";
		    	lTrimmedAp = lOrigAp.createTrimmedCopy( lNewName, 25., 25. );
		    }
		}

		ApertureIF lOffsetAp = null;
		// add offset for gratings on MAMA
		if ( (sConfig != null && sConfig.equals("STIS/FUV-MAMA")) &&
     											 			(sSpectralElement != null && ( sSpectralElement.matches("G.*L") || sSpectralElement.matches("G.*M")) )) {
			// offset center by 4 in +Y
			Point2D.Double lOffsetAmount = new Point2D.Double(0., 4.0);
			if(lTrimmedAp != null) {
				Point2D.Double lVCoordOfNewFiducialPoint = lTrimmedAp.getVOffsetFromXYOffset(lOffsetAmount);
				Point2D.Double lVRef = lTrimmedAp.getReferenceOffset();
				// Add on the reference point.
				if(lTrimmedAp.contains(lVCoordOfNewFiducialPoint.x + lVRef.x, lVCoordOfNewFiducialPoint.y + lVRef.y)) {
					// Need to adjust if trimmed and offset;
					lTrimmedAp.offset(lOffsetAmount, false);
					// When trimmed, the copy is shifted in place and only its VTT name gets the
					// "-OFF4Y" suffix.
					String lNewName = lTrimmedAp.getAladinName() + "-OFF4Y";
					lTrimmedAp.setVTTName(lNewName);
				}
			} else {
				// OLD way without trimming
				Point2D.Double lVCoordOfNewFiducialPoint = iDefaultAperture.getVOffsetFromXYOffset(lOffsetAmount);
				Point2D.Double lVRef = iDefaultAperture.getReferenceOffset();
				if(iDefaultAperture.contains(lVCoordOfNewFiducialPoint.x + lVRef.x, lVCoordOfNewFiducialPoint.y + lVRef.y)) {
					String lNewName = iDefaultAperture.getAladinName() + "-OFF4Y";
					lOffsetAp = iDefaultAperture.createOffsetCopy(lNewName, lOffsetAmount, false);
				}
			}
		}

		ApertureIF lReturnAp = iDefaultAperture;
		if(lOffsetAp != null) {
			lReturnAp = lOffsetAp;
		} else if (lTrimmedAp != null) {
			lReturnAp = lTrimmedAp;
		}
		return lReturnAp;
	}

	/**
	 * Same trim rules as getSpecialStisAperture but without the "52X" aperture requirement, and
	 * the 4 in +Y is applied by moving the trimmed Y window rather than shifting the aperture.
	 * Non-quadrilateral or null input is returned unchanged.
	 */
	ApertureIF getSpecialStisApertureGeneral(ApertureIF iDefaultAperture, String sConfig,
			String sAperture, String sSpectralElement) {

		ApertureIF lTrimmedAp = iDefaultAperture;
		QuadrilateralAperture lOrigAp = null;
		// STIS special cases that can modify the shape of the aperture
		if ( (iDefaultAperture instanceof QuadrilateralAperture) ) {

		    double lTrimSize = Double.NaN;
			double lYOffset = 0.;

			lOrigAp = (QuadrilateralAperture)iDefaultAperture;
			// use the aperture name for the aperture alias
			String lNewName = lOrigAp.getAladinName();

			// Rule: exclude slitless slit,  STIS/CCD  52X0.2F1  nominal aperture is correct
			if ("52X0.2F1".equals(sAperture)) {
				// This aperture is always returned as given, before any config or spectral element
				// checks.
				return lTrimmedAp;
			}
			if ( (sConfig != null && sConfig.matches("STIS/.UV-MAMA")) &&
			     (sSpectralElement != null) ) {

				// append aperture alias when offsetting or trimming
				// reference slit to correctly draw the planned aperture

				if (sSpectralElement.equals("PRISM") || sSpectralElement.matches("G.*M")) {
	    			lNewName = lNewName + "-TRIM28";
	    			lTrimSize = 28.;
			    } else if  (sSpectralElement.matches("G.*H") ) {
			    	// --> implement when needed. Nothing to do here at the moment.
			    } else if  (sSpectralElement.matches("G.*L") ) {
	    			lNewName = lNewName + "-TRIM25";
			    	lTrimSize = 25.;
			    }

			}

			// add offset for gratings on MAMA
			if ( (sConfig != null && sConfig.equals("STIS/FUV-MAMA")) &&
	     				(sSpectralElement != null && ( sSpectralElement.matches("G.*L") || sSpectralElement.matches("G.*M")) )) {
					// offset center by 4 in +Y
					lYOffset = 4.0;
					// Every FUV-MAMA G*L or G*M case also fits the MAMA trim rules above, so the
					// offset always comes with a trim, giving names like "-TRIM25-OFF4Y".
					lNewName = lNewName + "-OFF4Y";

			}

		    // update the aperture shape
		    if(!Double.isNaN(lTrimSize)) {
		    	// The window keeps the trim height and moves its centre by the offset: midpoint
		    	// 10, trim 25 and offset 4 give 1.5 to 26.5.
		    	double lYMidpoint = lOrigAp.getYMidpoint();
		    	double lYMax = lYMidpoint + lTrimSize/2. + lYOffset;
		    	double lYMin = lYMidpoint - lTrimSize/2. + lYOffset;
		    	lTrimmedAp = lOrigAp.createTrimmedYCopy( lNewName, lYMin, lYMax );
		    }

		}

		return lTrimmedAp;
	}

	/**
	 * Builds the spectral element candidates in the order tried. ACS/WFC with an FR* and a POL*
	 * element in either field gives [ramp filter, "*"]; ACS/HRC with PR200L and POL* gives
	 * [polarizer, "*"]. Otherwise the result is the non-blank trimmed elements followed by "*". A
	 * null exposure gives null.
	 */
	ArrayList<String> getSpectralElementList(AladinExposure iExposure) {

		ArrayList<String> SpectralElementList = null;

		if (iExposure == null) {
			MessageLogger.getInstance().writeDebug(this, "getSpElement: Exposure = null...");
			return SpectralElementList;
		}

		// go through the SpectralElement and SpectralElement2 fields and look for
		// Rampfilter and polariser values
		if (iExposure.getConfig() != null && iExposure.getSpectralElement() != null
		    && iExposure.getSpectralElement2() != null && iExposure.getSpectralElement().trim().length() > 0
		    && iExposure.getSpectralElement2().trim().length() > 0) {

			// check for combination: ACS/WFC   FR*  POL*

			if (iExposure.getConfig().trim().equalsIgnoreCase("ACS/WFC")) {


				String sRampFilter = null;
				String sPolarizer = null;

				if (iExposure.getSpectralElement().trim().startsWith("FR")) {
					sRampFilter = iExposure.getSpectralElement().trim();
				} else if (iExposure.getSpectralElement2().trim().startsWith("FR")) {
					sRampFilter = iExposure.getSpectralElement2().trim();
				}
				if (iExposure.getSpectralElement().trim().startsWith("POL")) {
					sPolarizer = iExposure.getSpectralElement().trim();
				} else if (iExposure.getSpectralElement2().trim().startsWith("POL")) {
					sPolarizer = iExposure.getSpectralElement2().trim();
				}
				if (sRampFilter != null && sPolarizer != null) {
					SpectralElementList = new ArrayList<String>();
					SpectralElementList.add(sRampFilter);
					SpectralElementList.add(new String("*"));
				}
			}


			// check for this combination:  ACS/HRC   PR200L  POL*

			if (iExposure.getConfig() != null && iExposure.getConfig().trim().equalsIgnoreCase("ACS/HRC")) {

				String sPR200LFilter = null;
				String sPolarizer = null;

				if (iExposure.getSpectralElement().trim().equalsIgnoreCase("PR200L")) {
					sPR200LFilter = iExposure.getSpectralElement().trim();
				} else if (iExposure.getSpectralElement2().trim().equalsIgnoreCase("PR200L")) {
					sPR200LFilter = iExposure.getSpectralElement2().trim();
				}
				if (iExposure.getSpectralElement().trim().startsWith("POL")) {
					sPolarizer = iExposure.getSpectralElement().trim();
				} else if (iExposure.getSpectralElement2().trim().startsWith("POL")) {
					sPolarizer = iExposure.getSpectralElement2().trim();
				}


				if (sPR200LFilter != null && sPolarizer != null) {
					SpectralElementList = new ArrayList<String>();
					SpectralElementList.add(sPolarizer);
					SpectralElementList.add(new String("*"));
				}
			}
		}

		// otherwise just create a list of non-null values
		if (SpectralElementList == null) {
			SpectralElementList = new ArrayList<String>();
			if (iExposure.getSpectralElement() != null && iExposure.getSpectralElement().trim().length() > 0)
				SpectralElementList.add(iExposure.getSpectralElement().trim());
			// The second element is skipped when it equals the first after trimming, so "F555W"
			// twice gives ["F555W", "*"].
			if (iExposure.getSpectralElement2() != null && iExposure.getSpectralElement2().trim().length() > 0&&
					(iExposure.getSpectralElement() == null
					|| !iExposure.getSpectralElement2().trim().equals(iExposure.getSpectralElement().trim()))
			)
				SpectralElementList.add(iExposure.getSpectralElement2().trim());
			SpectralElementList.add(new String("*"));
		}

		return SpectralElementList;
	}
	public Aperture getApertureFromSiafName(String sSiafNameIn) {
		return getApertureFromSiafName(sSiafNameIn, null);
	}
	/**
	 * The catalogue name is trimmed but the input is not, and the comparison ignores case; planes
	 * are searched in array order and the first match wins. Every aperture must have a non-null
	 * SIAF name because trim is called on it.
	 */
	public Aperture getApertureFromSiafName(String sSiafNameIn, String[] iPlaneName) {

		if (fFocalPlanes != null) {
			for (int i = 0; i < fFocalPlanes.length; i++) {
				FocalPlane fp = fFocalPlanes[i];
				Iterator iter = fp.getApertures();
				while (iter.hasNext()) {
					Aperture a = (Aperture)iter.next();
					if (a.getSiafName().trim().equalsIgnoreCase(sSiafNameIn)) {

						if (iPlaneName != null && iPlaneName.length > 0) {
						    iPlaneName[0] = fp.getName();
						}
						return a;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A blank aperture config matches any exposure config; otherwise the trimmed strings must be
	 * equal. Both arguments must be non-null.
	 */
	public boolean CheckConfig(String sExposureConfig, String sApertureConfig) {
		if (sApertureConfig.trim().length() == 0) {
			return true;
		}
		if (sExposureConfig.trim().equals(sApertureConfig.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A blank aperture element matches anything; otherwise the trimmed strings must be equal, and
	 * both arguments must be non-null.
	 */
	public boolean CheckSpectralElement(String sExposureSpectralElement, String sApertureSpectralElement) {
		if (sApertureSpectralElement.trim().length() == 0) {
			return true;
		}
		if (sExposureSpectralElement.trim().equals(sApertureSpectralElement.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Columns are 0 aperture, 1 focus and 2 SIAF name. Matching is exact and case-sensitive, and
	 * the first matching row wins. Returns null when either argument is null or no row matches.
	 */
	public String getSiafNameFromNICFocusTable(String iAp, String iNICFocus) {
		String lSiafName = null;
		NicFocusTable lTable = getNICFocusTable();
		if ( (iAp != null) && (iNICFocus != null)) {
			for (int row = 0; row < lTable.getRowCount(); row ++) {
				if ( (lTable.getValueAt(row, 0)).equals(iAp) && (lTable.getValueAt(row, 1)).equals(iNICFocus)) {
					Object value = lTable.getValueAt(row, 2);
					// Column 2 must hold a String for this cast to succeed.
					lSiafName = (String)value;
					break;
				}
			}
		}
		return lSiafName;
	}

	/**
	 * Source for every lookup; replaced wholesale by setFocalPlanes.
	 */
	private FocalPlane[] fFocalPlanes = null;
	private Vector<String> fPlaneNames = null;
	/**
	 * Keys are plane names, plus "HST Phase 2" followed by a focus string for the NIC focus
	 * variants.
	 */
	private HashMap<String, Vector<Aperture> > fChosenApertures = null;
	private HashMap<String, Vector<String> > fPlaneToGroup = null;
	/**
	 * Keys have the form "plane/group"; each list is sorted by ApComparator unless the group is
	 * empty.
	 */
	private HashMap<String, Vector<Aperture> > fGroupToApertures = null;

}
