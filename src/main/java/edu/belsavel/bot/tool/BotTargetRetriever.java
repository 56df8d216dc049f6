/*
 * Fetches catalog targets around an exposure's extent from three cone-search catalog clients,
 * keyed GSC2, GALEX and 2MASS, and caches each result. The key is built from the instrument, the
 * catalog string and the extent. getTargets checks that cache first and otherwise calls
 * getNewTargets. getNewTargets walks a comma-separated catalog list and queries each known catalog
 * through queryTargets, which trims the cone result to the extent's annulus and orient ranges.
 * APPEND tokens merge the two most recent results, and a BACKUP token stops at the first catalog
 * that returns targets.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.OrientRange;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.multimagcatalogclients.GalexVoTableClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagCatalogClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.apt.multimagcatalogclients.TwoMassVoTableClient;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.database.AbstractGuidestarClient;
import gov.nasa.gsfc.util.MessageLogger;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BotTargetRetriever {
	
	/**
	 * Keys are upper-case names and are matched against each catalog token after it is trimmed and
	 * upper-cased in getNewTargets.
	 */
	private final Map<String, MultiMagCatalogClient> fCatalogClients = new LinkedHashMap<String, MultiMagCatalogClient>();
	/**
	 * Keyed by getTargetsKey, so two extents share an entry whenever their toString text matches.
	 */
	private final Map<String, MultiMagTarget[]> fTargetsCache = new HashMap<String, MultiMagTarget[]>();
	
	public BotTargetRetriever() {
		MultiMagCatalogClient gsc2Client = new BotGsc2VoTableClient();
		configureClient(gsc2Client, "gsss.belsavel.edu", "/webservices/vo/ConeSearch.aspx", "GSC2");
		fCatalogClients.put("GSC2", gsc2Client);
		
		MultiMagCatalogClient galexClient = new GalexVoTableClient();
		configureClient(galexClient, "galex.belsavel.edu", "/gxWS/ConeSearch/ConeSearch.asmx/ConeSearchToVOTable", "GALEX");
		fCatalogClients.put("GALEX", galexClient);		
		
		MultiMagCatalogClient twoMassClient = new TwoMassVoTableClient();
		configureClient(twoMassClient, "gsss.belsavel.edu", "/webservices/vo/ConeSearch.aspx", "2MASS");
		fCatalogClients.put("2MASS", twoMassClient);				
	}
	
	
	/**
	 * Each client must be an AbstractGuidestarClient, or the cast throws ClassCastException.
	 */
	private void configureClient(MultiMagCatalogClient galexClient, String iServerName, String iScriptLocation, String iShortDbName) {
		AbstractGuidestarClient client = (AbstractGuidestarClient) galexClient;
		client.setServerName(iServerName);
		client.setScriptLocation(iScriptLocation);
		client.setShortDatabaseName(iShortDbName);
	}



	 
	/**
	 * Throws when the extent is null or the lookup yields null; an empty array is returned rather
	 * than thrown.
	 */
	protected MultiMagTarget[] getRealTargets(String lCatalogType, HstBrightObjectExposure iBotExposure, ExposureExtent iExtent) throws Exception {

		MultiMagTarget[] targets = null;

		String lInstrument = iBotExposure.getDescription().getInstrument();
		if (iExtent != null) {
			// TODO some exposures cannot have targets
			//	     should not throw exception for these.
			targets = getTargets(lInstrument, lCatalogType, iExtent);
		}
		if (targets == null) {
			throw new Exception("Catalog Query failed.");
		}

		return(targets);
	}

	/**
	 * Example: "GSC2,GALEX" becomes "GSC2,GALEX,APPEND", queries both and returns GSC2 results
	 * followed by GALEX results. With "GSC2,GALEX,BACKUP", a non-empty GSC2 result returns at
	 * once; otherwise GALEX is queried, and the BACKUP token itself matches nothing and is
	 * ignored.
	 */
	private MultiMagTarget[] getNewTargets(String iCatalogTypes, ExposureExtent iExtent) throws ConnectException {
		
		String[] catalogTypes = iCatalogTypes.split(",");
		String sLastType = catalogTypes[catalogTypes.length-1];
		// A single catalog, or a list already ending in APPEND or BACKUP, is left as given.
		if (catalogTypes.length > 1 && sLastType.indexOf("APPEND") < 0 && sLastType.indexOf("BACKUP") < 0) {
			iCatalogTypes = iCatalogTypes + ",APPEND"; 
			catalogTypes = iCatalogTypes.split(",");
		}

		MultiMagTarget[] targets = null;
		MultiMagTarget[] last_targets = null;
		for(int i = 0; i < catalogTypes.length; i ++) {
			String sCatalogType = catalogTypes[i].trim().toUpperCase();
			debug("getNewTargets(): sCatalogType = " + sCatalogType);
			
			if (fCatalogClients.containsKey(sCatalogType)) {
				MultiMagCatalogClient lClient = fCatalogClients.get(sCatalogType);
				// Keeps the previous catalog's result so a later APPEND can join it to this one.
				last_targets = targets;
				try {
					targets = queryTargets(lClient,iExtent );
				} catch (ConnectException e) {
					// Connection failures abort the whole lookup; any other failure is only
					// logged.
					throw e;
				} catch (Exception e) {
					MessageLogger.getInstance().writeDebug(this, "Couldn't get targets for catalog: " + sCatalogType, false, e);
					// On failure targets still holds the previous catalog's result, and clearing
					// last_targets makes a following APPEND skip instead of merging it with
					// itself.
					last_targets = null;
				}
				if (targets != null && targets.length > 0) {
					debug("getNewTargets(): " + targets.length + " targets returned for sCatalogType = " + sCatalogType);
					// BACKUP applies when it sits two tokens after the catalog that just
					// succeeded.
					if (i+2 < catalogTypes.length && catalogTypes[i+2].equalsIgnoreCase("BACKUP")) {
						debug("getNewTargets(): BACKUP was specified...we're done here.");
						return targets;
					}
				}
			} else if (sCatalogType.equalsIgnoreCase("APPEND")) {
				// APPEND needs two results in a row; otherwise it is logged and targets keeps the
				// latest result.
				if (last_targets != null && targets != null) {
					targets = appendTargets(last_targets, targets);
					// Reset so a second APPEND cannot add the same earlier result again.
					last_targets = null;
				} else {
					error("getNewTargets(): SKIPPING sCatalogType = " + sCatalogType);
				}
			}
				
		}
		
		// Null if no token named a known catalog, or if every queried catalog failed.
		return targets;
	}


	


	/**
	 * Cone search at the extent center out to the max radius, then filters: the annulus filter
	 * runs only for a valid positive min radius, and the orient filter runs only for a non-empty
	 * range list.
	 */
	@SuppressWarnings("unchecked")
	protected static MultiMagTarget[] queryTargets(MultiMagCatalogClient iClient, ExposureExtent iExtent) throws Exception {

		MultiMagTarget[] targets = iClient.getCatalogEntries(iExtent.getExtentCenter(), iExtent.getMaxExtentArcMin());

		if (iExtent.validMinExtent() && 
				iExtent.getMinExtentArcMin() > 0) {

			targets = removeInnerTargets(targets, iExtent);

		}
		if (iExtent.getOrientRanges() != null && iExtent.getOrientRanges().size() > 0) {
			targets = removeOrientRangeTargets(targets, iExtent);

		}

		return(targets);
	}

	/**
	 * Keeps targets at or beyond the min radius; with a 2 arcmin minimum, a target 1.5 arcmin from
	 * center is dropped and one at exactly 2.0 is kept.
	 */
	protected static MultiMagTarget[] removeInnerTargets(MultiMagTarget[] iTargetArray, ExposureExtent iExtent) {
		Vector<MultiMagTarget> vTargetsIn = new Vector<MultiMagTarget>(Arrays.asList(iTargetArray));
		Vector<MultiMagTarget> vTargetsOut = new Vector<MultiMagTarget>();

		Coords coordCenter = iExtent.getExtentCenter();
		double dRadiusArcMin = iExtent.getMinExtentArcMin();


		for (MultiMagTarget target: vTargetsIn) {

			Angle lDistance = target.getCoords().distanceTo(coordCenter);
			if (lDistance.inArcmins() >= dRadiusArcMin) {
				vTargetsOut.add(target);
			}
		}

		return(vTargetsOut.toArray(new MultiMagTarget[0]));

	}

	/**
	 * A target is kept when the angle from the extent center to it falls inside at least one
	 * range.
	 */
	protected static MultiMagTarget[] removeOrientRangeTargets(MultiMagTarget[] iTargetArray, ExposureExtent iExtent) {
		Vector<MultiMagTarget> vTargetsIn = new Vector<MultiMagTarget>(Arrays.asList(iTargetArray));
		Vector<MultiMagTarget> vTargetsOut = new Vector<MultiMagTarget>();

		Vector<OrientRange> vOrientRange = iExtent.getOrientRanges();

		Coords coordCenter = iExtent.getExtentCenter();


		for (MultiMagTarget target: vTargetsIn) {
			boolean keeper = false;

			Angle dAngleTo = coordCenter.angleTo(target.getCoords());

			for(OrientRange range:vOrientRange) {
				if (range.inRange(dAngleTo)) {
					keeper = true;
					break;
				}

			} 
			if (keeper) {
				vTargetsOut.add(target);
			}
		}

		return(vTargetsOut.toArray(new MultiMagTarget[0]));
	}


	/**
	 * Concatenates the first array then the second; a null array counts as empty and duplicates
	 * are kept.
	 */
	private static MultiMagTarget[] appendTargets(MultiMagTarget[] targetArrayOne, MultiMagTarget[] targetArrayTwo) {
		List<MultiMagTarget> vTargetsOne = (targetArrayOne != null ? new Vector<MultiMagTarget>(Arrays.asList(targetArrayOne)) : new Vector<MultiMagTarget>());
		List<MultiMagTarget> vTargetsTwo = (targetArrayTwo != null ? new Vector<MultiMagTarget>(Arrays.asList(targetArrayTwo)) : new Vector<MultiMagTarget>());
		List<MultiMagTarget> vTargetsOut = new Vector<MultiMagTarget>();
		vTargetsOut.addAll(vTargetsOne);
		vTargetsOut.addAll(vTargetsTwo);
		
		return(vTargetsOut.toArray(new MultiMagTarget[0]));
	}
	
	/**
	 * Format is "instrument:catalog:extent".
	 */
	private static String getTargetsKey(String iInstrument, String iCatalog, ExposureExtent iExtent) {
		String sKey = iInstrument + ":" + iCatalog + ":" + iExtent.toString();
		return(sKey);
	}

	/**  Debug methods  
	 *  
	 */
	protected void debug( String iString ) {
		MessageLogger.getInstance().writeDebug(this, iString);
	}
	protected void error( String iString ) {
		MessageLogger.getInstance().writeError(this, iString);
	}


	public MultiMagCatalogClient getGsc2Client() {
		return fCatalogClients.get("GSC2");
	}
	
	private MultiMagTarget[] getTargetCache(String iInstrument, String iCatalogType, ExposureExtent iExtent) {
		String lTargetsKey = BotTargetRetriever.getTargetsKey(iInstrument, iCatalogType, iExtent);
		return fTargetsCache.get(lTargetsKey);
	}
	
	private void putTargetCache(String iInstrument, String iCatalogType, ExposureExtent iExtent, MultiMagTarget[] iTargets) {
		String lTargetsKey = BotTargetRetriever.getTargetsKey(iInstrument, iCatalogType, iExtent);
		fTargetsCache.put(lTargetsKey, iTargets);	
	}



	/**
	 * A null result is stored as null and so is queried again next time; a ConnectException
	 * escapes before anything is cached.
	 */
	public MultiMagTarget[] getTargets(String iInstrument, String iCatalogType, ExposureExtent iExtent) throws ConnectException {
		
		MultiMagTarget[] targets = getTargetCache(iInstrument, iCatalogType, iExtent);

		if (targets == null) {
			targets = getNewTargets(iCatalogType, iExtent);
			putTargetCache(iInstrument, iCatalogType, iExtent, targets);
		}
			
		return targets;
	}


}
