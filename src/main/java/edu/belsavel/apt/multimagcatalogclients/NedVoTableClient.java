/*
 * Queries the NED service by object name, near a name, or near a position, and converts the
 * returned VOTable into targets. Each search builds an HTTPS URL from the inherited server name
 * and script location. performQuery parses it under a lock shared by all instances and hands the
 * table to the inherited getTargetsFromVoTable with the column map from initializeColumnMap. The
 * request methods only queue a Query for the inherited client to run later. No magnitudes are
 * read: setMagnitudes leaves an empty map and sets only the data source and type.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.sea.database.AstroDatabaseClient;
import gov.nasa.gsfc.sea.database.Query;
import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.AstroObjectType;
import gov.nasa.gsfc.sea.science.AstroObjectTypeManager;
import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

public class NedVoTableClient extends Gsc2VoTableClient {

	protected static final DataSource NED_DATA_SOURCE = new DataSource("NED",
			"J2000");

	/**
	 * Constructor sets the name of the catalog (NED in this case)
	 */
	public NedVoTableClient() {
		fQueryCatalog = "NED";
	}

	/**
	 * Maps catalog column names to TargetProperties keys
	 */
	public String[] initializeColumnMap() {
		// The src.class column feeds TYPE, which setMagnitudes turns into the object type; no flux
		// or magnitude columns are mapped.
		final String[][] lMap = {
				{ "meta.id;meta.main", TARGET_NAME },
				{ "pos.eq.ra;meta.main", POS_RA },
				{ "pos.eq.dec;meta.main", POS_DEC },
				{ "src.class", TYPE },

		};

		fColumnMap = new HashMap<String, String>(lMap.length);
		fQueryColumns = new String[lMap.length];

		for (int i = 0; i < lMap.length; i++) {
			fColumnMap.put(lMap[i][0].toLowerCase(), lMap[i][1]);
			fQueryColumns[i] = lMap[i][0];
		}

		return fQueryColumns;
	}

	/**
	 * Overrides method in Gsc2VoTableClient. No magnitudes are read; the
	 * target gets an empty magnitude map and its object type.
	 */
	public void setMagnitudes(MultiMagTarget iTarget, TDSet iTableRow,
			Map<?, Integer> iPropertyIndeces) {
		AstroModel lModel = iTarget.getModel();
		// An empty map still replaces the target's null field, so getMagnitudes works, but
		// getMagnitude on any band will throw.
		Map lMagMap = new HashMap<String, Double>();

		iTarget.setSourceCatalogClient(this);
		iTarget.setMagnitudes(lMagMap);
		iTarget.setSourceCatalogClient(this);

		lModel.setDataSource(NED_DATA_SOURCE);

		String lTypeString = VoTableMapper.getPropertyValue(iTableRow, TYPE,
				iPropertyIndeces);
		if (lTypeString != null && lTypeString.length() > 0)
			lModel.setType(determineObjectType(lTypeString));

	}

	/**
	 * Sets the object type based on a string representation.
	 * 
	 * @param typeString
	 *            The string representation of the object type.
	 */
	protected AstroObjectType determineObjectType(String typeString) {
		// Looks the string up as an abbreviation in the shared type manager; what an unknown
		// abbreviation yields is up to that manager.
		AstroObjectTypeManager m = AstroObjectTypeManager.getInstance();
		return m.getTypeWithAbbreviation(typeString);
	}

	/**
	 * Queues a search by object name.
	 * 
	 * @param objectName
	 */
	@Override
	public void requestSearchByName(String objectName) {
		// Empty and null names are both rejected before anything is queued.
		if (objectName == null || objectName.equals(""))
			throw new IllegalArgumentException(
					"Object name must not be null.");

		Vector<String> args = new Vector<String>();
		args.addElement(objectName);

		addQuery(new Query(AstroDatabaseClient.AstroSearchType.OBJECTS_BY_NAME,
				args));
	}

	public Target[] searchByName(String objectName)
			throws UnsupportedEncodingException {
		if (objectName == null || objectName.equals(""))
			throw new IllegalArgumentException(
					"Object name must not be null.");

		// URLEncoder encodes in form style, so a space in the name becomes "+".
		final String lUrlString = "https://" + getServerName()
				+ getScriptLocation() + "?extend=no&of=xml_main" + "&objname="
				+ URLEncoder.encode(objectName, "UTF-8");

		final Target[] lTargets = performQuery(lUrlString);

		return lTargets;

	}

	@Override
	public void requestSearchNearName(String objectName, double radius) {
		if (objectName == null || objectName.equals(""))
			throw new IllegalArgumentException(
					"Object name must not be null.");

		Vector<Object> args = new Vector<Object>();
		args.addElement(objectName);
		args.addElement(radius);

		addQuery(new Query(AstroDatabaseClient.AstroSearchType.OBJECTS_NEAR_NAME,
				args));
	}

	@Override
	public Target[] searchNearName(String objectName, double iRadiusArcMin)
			throws IOException {
		if (objectName == null || objectName.equals(""))
			throw new IllegalArgumentException(
					"Object name must not be null.");

		// The limit is inclusive: 60.0 passes, 60.1 throws before any request is made.
		if (iRadiusArcMin > 60.0)
			throw new MalformedURLException("Search radius of "
					+ iRadiusArcMin + " arcmins exceeds max allowed (60.0).");

		// SR is sent in degrees: 30 arcminutes become SR=0.5.
		String lUrlString = "https://"
				+ getServerName()
				+ getScriptLocation()
				+ "?search_type=Near+Name+Search&of=xml_main"
				+ "&objname="
				+ URLEncoder.encode(objectName, "UTF-8")
				+ "&SR=" 
				+ (iRadiusArcMin/60.0);

		final Target[] lTargets = performQuery(lUrlString);

		return lTargets;
	}

	/**
	 * Query NED for sources near a position.
	 * 
	 * @param iRa
	 *            Position in degrees
	 * @param iDec
	 *            Position in degrees
	 * @param iRadiusArcMin
	 *            Search radius in arcminutes
	 */
	private final static Object lockObject = new Object();

	@Override
	public Target[] searchNearPosition(double iRa, double iDec,
			double iRadiusArcMin) throws MalformedURLException, IOException {
		if (iRadiusArcMin > 60.0)
			throw new MalformedURLException("Search radius of "
					+ iRadiusArcMin + " arcmins exceeds max allowed (60.0).");

		// RA and Dec are appended as Java's default double text, e.g. 10.5 gives "RA=10.5".
		String lUrlString = "https://"
				+ getServerName()
				+ getScriptLocation()
				+ "?search_type=Near+Position+Search&of=xml_main"
				+ "&RA=" + iRa 
				+ "&DEC=" + iDec 
				+ "&SR=" + (iRadiusArcMin / 60.0);

		final Target[] lTargets = performQuery(lUrlString);

		return lTargets;
	}

	/**
	 * Reads the VOTable at the given URL and converts it to targets.
	 * 
	 * @param iUrlString
	 * @return the targets, or null if the query failed
	 */
	private Target[] performQuery(String iUrlString) {
		// Failures are shown to the user and logged rather than thrown, so callers must handle a
		// null result.
		Target[] lTargets = null;
		URL lQueryUrl = null;
		SavotVOTable lVoTable = null;

		try {

			MessageLogger.getInstance().writeDebug(this,
					"URL=" + iUrlString.toString());
			lQueryUrl = new URL(iUrlString);

			synchronized (lockObject) {
				// Parsing is serialized across all instances.
				SavotPullParser lParser = new SavotPullParser(lQueryUrl,
						SavotPullEngine.FULL, null, false);

				lVoTable = lParser.getVOTable();
			}
		} catch (java.io.IOException ex) {
			// Network failures and any other error both log and show the same dialog, then fall
			// through with lVoTable still null.
			MessageLogger.getInstance().writeError(this,
					"IOException: " + ex.toString());
			TinaOptionPane
					.showMessageDialog(
							null,
							fQueryCatalog
									+ " Server connection not now available:  Please try again later.",
							fQueryCatalog + " Server Failed",
							JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			MessageLogger.getInstance().writeError(
					this,
					"Error processing " + fQueryCatalog + " catalog at "
							+ lQueryUrl + "\n" + e.toString());
			TinaOptionPane
					.showMessageDialog(
							null,
							fQueryCatalog
									+ " Server connection not now available:  Please try again later.",
							fQueryCatalog + " Server Failed",
							JOptionPane.ERROR_MESSAGE);
		}

		MessageLogger.getInstance().writeDebug(this, "URL connection closed.");

		try {
			// Runs even after a failed read, with a null table; an exception here shows the dialog
			// again and leaves lTargets null for the caller.
			lTargets = getTargetsFromVoTable(lVoTable, getColumnMap());
		} catch (Exception e) {
			TinaOptionPane
					.showMessageDialog(
							null,
							fQueryCatalog
									+ " Server connection not now available:  Please try again later.",
							fQueryCatalog + " Server Failed",
							JOptionPane.ERROR_MESSAGE);
			System.err.println("Exception in getTargetsFromVoTable: " + e);
			e.printStackTrace();
		}

		return lTargets;
	}

}
