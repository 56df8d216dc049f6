/*
 * Fetches catalog objects within a radius of a sky position from a remote HTTP server, parses the
 * VOTable reply, and turns each table row into a MultiMagTarget carrying position, uncertainty
 * ellipse, proper motion, magnitudes and object type. searchNearPosition builds the query URL from
 * the radius field, the optional magnitude range and the catalog suffix. It parses the reply under
 * a static lock, then passes the VOTable and the lazily built column map to getTargetsFromVoTable,
 * which calls createMultiMagTarget once per row. Swing text fields hold the radius and magnitude
 * limits, and initFromResources seeds the limit fields. The column map turns lower-cased server
 * column names into the property names that the row readers ask for.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.FieldSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.model.TableSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.database.STScIGuidestarClient;
import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.NamedPosition;
import gov.nasa.gsfc.sea.science.NormalizeByMagnitude;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jsky.science.Coordinates;
import jsky.science.ProperMotion;
import jsky.util.FormatUtilities;

/**
 * A client for getting GSC2 object data remotely through the Guide Star
 * Selection System server at BelsaVel. Results are received as a VOTable,
 * then parsed and returned to the caller.
 *
 */

public class Gsc2VoTableClient extends STScIGuidestarClient implements TargetProperties,
        MultiMagCatalogClient {
    // CATALOG is a user-friendly, human-readable name for the catalog.
    public static final String CATALOG="GSC 3.2";
    // QUERY_CATALOG is a single-word identifier used in the query to the server
    public static final String QUERY_CATALOG=CATALOG.replaceAll("\\W", "");
    /**
     * Resource keys read by initFromResources to seed the two magnitude-limit fields.
     */
    protected static final String FAINT_MAGNITUDE_LIMIT_PROPERTY = "FaintMagnitudeLimit";
    protected static final String BRIGHT_MAGNITUDE_LIMIT_PROPERTY = "BrightMagnitudeLimit";
    // The maximum radius allowed in a search
    protected static final double MAX_RADIUS=60.;


    //Overiding the GSSS VO Data source
    protected DataSource GSC2_DATA_SOURCE = new DataSource(CATALOG,"ICRS");

    /**
     * Sent as the CAT query parameter by getSuffix and named in the connection error message; by
     * default "GSC 3.2" with non-word characters stripped, giving "GSC32".
     */
    protected String fQueryCatalog = QUERY_CATALOG;


    // This field maps the lower-cased catalog column names (as the keys)
    // to the property names.
    protected HashMap<String, String> fColumnMap = null;
    /**
     * Filled together with fColumnMap by initializeColumnMap; it keeps the server column names in
     * their original case and table order.
     */
    protected String[] fQueryColumns = null;
    /**
     * The limit fields are the only store for the magnitude limits: getFaintLimit and
     * getBrightLimit parse their text, and blank or non-numeric text counts as no limit.
     */
    JTextField fFaintMagField = new JTextField();
    JTextField fBrightMagField = new JTextField();

    //Default SDSS Column
    static String sDefaultTestTable = "PhotoObjAll";
    static String sDefaultTestColumn = "*";

    /**
     * Shared by all instances, so putMagnitude locks on it while formatting. It gives at most two
     * fraction digits and no grouping (12.3456 becomes "12.35"), and the decimal separator follows
     * the default locale.
     */
    protected static final NumberFormat sMagFormatter = NumberFormat.getNumberInstance();
    static {
    	sMagFormatter.setMaximumFractionDigits(2);
    	sMagFormatter.setGroupingUsed(false);
    }

    /**
     * Whenever its text parses as a number, it overrides the radius passed to searchNearPosition.
     */
    JTextField fRadiusField = new JTextField(20);

    /**
     * Builds a fresh query panel and replaces queryPanel each time it runs, so any earlier panel
     * is dropped.
     */
    protected void setupPanel() {
		// reset panel
		queryPanel = new JPanel();
		// Two stacked rows with a 5-pixel vertical gap: the parameter grid on top and the HTML
		// note below.
		queryPanel.setLayout(new GridLayout(2, 1, 1, 5));

		// SUMMARY
		JPanel lValuePanel = new JPanel();
		// The 2x2 grid fills row by row: the two-part heading takes the first row, and the radius
		// label and field take the second.
		lValuePanel.setLayout(new GridLayout(2, 2, 1, 5));
		lValuePanel.add(new JLabel("Parameters which limit objects returned"));
		lValuePanel.add(new JLabel(" from catalog: "));
		lValuePanel.add(new JLabel("Search Radius (arcmin, max 60.0):       "));
		lValuePanel.add(fRadiusField);
		queryPanel.add(lValuePanel);
		queryPanel.add(new JLabel("<html><blockquote><i>(Magnitude ranges may not be specified when querying this catalog.<br>To filter these objects based on magnitude, use the \"Filter\" tab above.)</i></blockquote></html>"));
    }

	/**
	 * Builds the panel only on first request; later calls return the same panel, so the radius
	 * typed there persists between searches.
	 */
	@Override
    public JPanel getQueryOptionsPanel() {
        if (queryPanel == null) {
            setupPanel();
        }
        return queryPanel;
    }

	/**
	 * Converts the Coords to degrees for searchNearPosition. The cast holds because
	 * searchNearPosition here returns the MultiMagTarget[] made by getTargetsFromVoTable. The
	 * radius argument is still replaced by the radius field when that parses.
	 */
	@Override
	public MultiMagTarget[] getCatalogEntries(Coords iCoordinates, double iRadiusArcMin) throws Exception {
		MultiMagTarget[] results = (MultiMagTarget[]) searchNearPosition(iCoordinates.ra().inDegrees(),
				iCoordinates.dec().inDegrees(), iRadiusArcMin);
		return results;
	}

	/**
	 * Static, so a fetch-and-parse in one instance blocks the same step in every other instance.
	 */
	private static final Object lockObject = new Object();

	/**
	 *
	 * @param iRa
	 *            double
	 * @param iDec
	 *            double
	 * @param iRadiusArcMin
	 *            double, replaced by the radius field's value if that parses
	 * @exception MalformedURLException
	 * @exception IOException
	 * @return Target[]
	 */
	@Override
	public Target[] searchNearPosition(double iRa, double iDec, double iRadiusArcMin)
			throws MalformedURLException, java.io.IOException {
		// A parsable field value always wins. For example, field text "5" with an argument of 30
		// searches 5 arcmin, while empty or non-numeric text keeps the argument.
		try {
			iRadiusArcMin = Double.parseDouble(fRadiusField.getText());
		} catch (Exception e) {
			// Use default radius
		}
		// Will whine if requested radius is over the max radius:
		if (iRadiusArcMin > MAX_RADIUS) {
			// Only radii strictly above 60 arcmin are refused, before any network access; exactly
			// 60.0 passes.
			throw new MalformedURLException("Search radius of " + iRadiusArcMin
					+ " arcmins exceeds max allowed (" + MAX_RADIUS + ").");
		}
                // Built only to describe the search in the debug message.
                Coords iCoords = new Coords(Angle.degrees(iRa), Angle.degrees(iDec));

		MessageLogger.getInstance().writeDebug(
				this,
				"Searching near " + iCoords.toString() + ", "
						+ FormatUtilities.formatDouble(iRadiusArcMin, 2)
						+ " arcmin radius...");
                // The base is the system property bot.catalog.url when set, otherwise https plus
                // the server name. SR is in degrees, so 30 arcmin becomes SR=0.5; RA and DEC go
                // out as decimal degrees, followed by the optional MAGRANGE and then the FORMAT
                // and CAT suffix.
                String lUrlString = System.getProperty("bot.catalog.url", "https://" + getServerName()) + getScriptLocation() + "?RA=" + iRa + "&DEC=" + iDec + "&SR=" + iRadiusArcMin / 60.0 + getMagRange() + getSuffix();
		MessageLogger.getInstance().writeDebug(this, "URL=" + lUrlString);
		// The whole query string passes through the inherited encodeCgiString before it becomes a
		// URL.
		URL lQueryUrl = new URL(encodeCgiString(lUrlString));
		SavotVOTable lVoTable;
                synchronized (lockObject) {

                    // The parser opens the URL itself, and FULL mode reads the whole document into
                    // memory before getVOTable returns.
                    SavotPullParser lParser = new SavotPullParser(lQueryUrl,
                        SavotPullEngine.FULL, null, false);
                    lVoTable = lParser.getVOTable();
                }
		// getColumnMap builds the name map on first use, so the first search also initializes the
		// query columns.
		Target[] lTargets = getTargetsFromVoTable(lVoTable, getColumnMap());
		// Zero targets may mean a real empty result or an unreachable server. The URL is opened
		// once more, and only a failure to open it turns into a ConnectException; otherwise the
		// empty array is returned.
		if (lTargets.length == 0) {
			// This is the best we can do to figure out whether or not the
                        // server
			// is down (as opposed to returning no hits).
			try {
				InputStream lUrlStream = lQueryUrl.openStream();
				lUrlStream.close();
			} catch (IOException e) {
				throw new ConnectException(fQueryCatalog
						+ " Server connection not now available:  "
						+ "Please try again later.");
			}
		}

	return lTargets;
	}


	/**
	 * Adds a range only when both limits parse, bright first and then faint. Locale.ROOT forces a
	 * decimal point and %f gives six places, so bright 10 and faint 15 give
	 * "&MAGRANGE=10.000000,15.000000".
	 */
	protected String getMagRange() {
		Double faintLimit = getFaintLimit();
		Double brightLimit = getBrightLimit();
		return ((faintLimit != null) && (brightLimit != null)) ? String.format(Locale.ROOT,
				"&MAGRANGE=%f,%f", brightLimit, faintLimit) : ""; // Blank => no
																  // limits
	}

        /**
         * Asks the server for VOTable output from the catalog named by fQueryCatalog.
         */
        protected String getSuffix() {
            return "&FORMAT=VOTABLE&CAT=" + fQueryCatalog;
        }



    // Given a SavotVOTable and a map of it columns to property names,
    // creates and returns an array of Targets.
    public MultiMagTarget[] getTargetsFromVoTable(SavotVOTable iVoTable, HashMap<String, String> iColumnMap) {
	// Reads only the first resource and its first table. Each missing level (tables, data, table
	// data or rows) leaves the row count at zero and yields a zero-length array.
	int lNumRows = 0;
	double lStartTime = 0;
	double lEndTime = 0;
	SavotTable lTable= null;
        SavotResource lResource = iVoTable.getResources().getItemAt(0);
        MultiMagTarget[] lMultiMagTargets = new MultiMagTarget[0];
        // When there is no resource or no table, the result stays empty and both timestamps stay
        // zero, so the log line reports 0 seconds.
        if (lResource != null && lResource.getTables() != null) {
        	lTable = lResource.getTables().getItemAt(0);

        if (lTable != null) {
        	SavotData lData = lTable.getData();
        	TRSet lTableRows = null;
        	if (lData != null) {
        		SavotTableData lTableData = lData.getTableData();
                if (lTableData!=null) {
                    lTableRows = lTableData.getTRs();
                    if (lTableRows!=null) {
                        lNumRows = lTableRows.getItemCount();
                    }
                }
        	}
        // The rows are non-null whenever lNumRows is above zero, so the loop below only runs when
        // it can index them.
        lMultiMagTargets = new MultiMagTarget[lNumRows];

		// Converts Column name to indeces
        Map<String, Integer> lPropIndeces  = VoTableMapper.mapPropertyIndeces(iVoTable, iColumnMap);

        lStartTime = System.currentTimeMillis();
        for (int i = 0; i < lNumRows; ++i) {
        	MultiMagTarget  lNewTarget = createMultiMagTarget(lTableRows.getTDSet(i), lPropIndeces);
            lMultiMagTargets[i] = lNewTarget;
        }
        lEndTime = System.currentTimeMillis();
        }
        }
        // Reports the row count and elapsed seconds on standard error; 250 ms of work prints 0.25.
        System.err.println(""+lNumRows+ " VO targets created in "+((lEndTime - lStartTime)/1000d));
        return lMultiMagTargets;
    }

    // Given a row in a SavotVOTable and a map of property names to column indices,
    // creates and returns a GSC2 Target.  Does not set the GSC2 catalog
    // number.
    public MultiMagTarget createMultiMagTarget(TDSet iTableRow, Map<?, Integer> iPropertyIndeces) {
        // Builds each target in a fixed order: coordinates, name, uncertainty ellipse, position,
        // target, then proper motion, magnitudes and epoch. Proper motion and magnitudes need the
        // target object to exist first.
        AstroModel lModel = new AstroModel();
	Coords lCoords = null;

	lCoords = VoTableMapper.getCoordinatesFromTable(iTableRow, iPropertyIndeces);

	String lName = computeName(iTableRow, iPropertyIndeces, lCoords);
        lModel.setName(lName);

        VoTableMapper.Uncertainty lUncertainty = VoTableMapper.getUncertaintyFromTable(iTableRow, iPropertyIndeces);
	NamedPosition lPosition;
        if (lUncertainty != null) {
            // Each uncertainty axis is doubled before it reaches NamedPosition (fUncMajor 0.3
            // becomes 0.6), while the angle passes unchanged.
            lPosition = new NamedPosition(lName, lCoords, 2 * lUncertainty.fUncMajor,
                 2 * lUncertainty.fUncMinor, lUncertainty.fUncAngle);
        }
        else {
            // Without uncertainty data the position carries only the name and coordinates.
            lPosition = new NamedPosition(lName, lCoords);
        }
        MultiMagTarget lNewTarget = new MultiMagTarget(lModel, lPosition);

        // Set proper motion, if available.
        setProperMotion(lNewTarget, iTableRow, iPropertyIndeces);

        // Besides magnitudes, this also sets the model's type, normalizer, reference magnitude,
        // data source and the target's source client.
        setMagnitudes(lNewTarget, iTableRow, iPropertyIndeces);
        // The epoch is stored as the raw column text, with no numeric parsing.
        lNewTarget.setEpoch(VoTableMapper.getPropertyValue(iTableRow, "PosEpoch", iPropertyIndeces));

        return lNewTarget;
    }

    /**
     * Returns the TargetName property, which the column map fills from hstID; iCoords is not used
     * here.
     */
    protected String computeName(TDSet iTableRow,
                Map<?, Integer> iPropertyIndeces, Coords iCoords) {
            return VoTableMapper.getPropertyValue(iTableRow, "TargetName", iPropertyIndeces);
    }


    /**
     * All four values must parse before anything is set. A missing or non-numeric column,
     * including a null value, throws inside the try and leaves the target without proper motion.
     * Values arrive in milli-arcsec per year, so 12.5 becomes 0.0125 arcsec per year.
     */
    public void setProperMotion(MultiMagTarget iTarget, TDSet iTableRow,
            Map<?, Integer> iPropertyIndeces) {
        double lRaPm;
        double lRaPmErr;
        double lDecPm;
        double lDecPmErr;
        ProperMotion lPm;
        try {
        	lRaPm = Double.parseDouble(VoTableMapper.getPropertyValue(iTableRow, "PosRaPM", iPropertyIndeces));
        	lRaPmErr =  Double.parseDouble(VoTableMapper.getPropertyValue(iTableRow, "PosRaPMErr", iPropertyIndeces));
        	lDecPm =  Double.parseDouble(VoTableMapper.getPropertyValue(iTableRow, "PosDecPM", iPropertyIndeces));
        	lDecPmErr =  Double.parseDouble(VoTableMapper.getPropertyValue(iTableRow, "PosDecPMErr", iPropertyIndeces));
                // GSC2 database reports proper motions in milli-arcsec per year.
                // Jsky's ProperMotion wants the values in arc-sec per year.
                lPm = new ProperMotion(lRaPm / 1000.0, lDecPm / 1000.0, lRaPmErr / 1000.0, lDecPmErr / 1000.0, Coordinates.ARCSEC);
	        // Reached only when all four parses succeeded, so a target never gets a partial proper
	        // motion.
	        iTarget.setProperMotion(lPm);
              } catch (Exception e) { }
    }


    // Sets the magnitudes and magnitude string in iTarget
    // based on the contents of iTableRow and iPropertyIndeces.
    public void setMagnitudes(MultiMagTarget iTarget, TDSet iTableRow,
            Map<?, Integer> iPropertyIndeces)
    {
        // Reads thirteen bands as value, error and code triples; the code below treats NaN as
        // absent. It may derive a B-V colour that also adjusts V. It then fills both the display
        // string and the magnitude map through putMagnitude, which drops or blanks bands whose
        // code is invalid.
        AstroModel lModel = iTarget.getModel();
        // lMagMap is used to build fMagnitudes in iTarget.
        HashMap<String, Double> lMagMap = new HashMap<String, Double>();

        double lFpgMag = VoTableMapper.getDoublePropertyValue(iTableRow, "F", iPropertyIndeces);
        double lFpgMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "FError", iPropertyIndeces);
        double lFpgMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "FCode", iPropertyIndeces);

        double lJpgMag = VoTableMapper.getDoublePropertyValue(iTableRow, "J", iPropertyIndeces);
        double lJpgMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "JError", iPropertyIndeces);
        double lJpgMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "JCode", iPropertyIndeces);

        double lVMag = VoTableMapper.getDoublePropertyValue(iTableRow, "V", iPropertyIndeces);
        double lVMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "VError", iPropertyIndeces);
        double lVMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "VCode", iPropertyIndeces);

        double lNpgMag = VoTableMapper.getDoublePropertyValue(iTableRow, "N", iPropertyIndeces);
        double lNpgMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "NError", iPropertyIndeces);
        double lNpgMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "NCode", iPropertyIndeces);

        double lUMag = VoTableMapper.getDoublePropertyValue(iTableRow,
                "U", iPropertyIndeces);
        double lUMagErr = VoTableMapper.getDoublePropertyValue(iTableRow,
                "UError", iPropertyIndeces);
        double lUMagCode = VoTableMapper.getDoublePropertyValue(iTableRow,
                "UCode", iPropertyIndeces);

        double lBMag = VoTableMapper.getDoublePropertyValue(iTableRow, "B", iPropertyIndeces);
        double lBMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "BError", iPropertyIndeces);
        double lBMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "BCode", iPropertyIndeces);

        double lBpgMag = VoTableMapper.getDoublePropertyValue(iTableRow, "Bpg", iPropertyIndeces);
        double lBpgMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "BpgError", iPropertyIndeces);
        double lBpgMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "BpgCode", iPropertyIndeces);

        double lRMag = VoTableMapper.getDoublePropertyValue(iTableRow, "R", iPropertyIndeces);
        double lRMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "RError", iPropertyIndeces);
        double lRMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "RCode", iPropertyIndeces);

        double lIMag = VoTableMapper.getDoublePropertyValue(iTableRow, "I", iPropertyIndeces);
        double lIMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "IError", iPropertyIndeces);
        double lIMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "ICode", iPropertyIndeces);

        // 2MASS magnitudes
        double lJMag = VoTableMapper.getDoublePropertyValue(iTableRow, "JMag", iPropertyIndeces);
        double lJMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "JMagErr", iPropertyIndeces);
        double lJMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "JMagCode", iPropertyIndeces);

        double lHMag = VoTableMapper.getDoublePropertyValue(iTableRow, "HMag", iPropertyIndeces);
        double lHMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "HMagErr", iPropertyIndeces);
        double lHMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "HMagCode", iPropertyIndeces);

        double lKMag = VoTableMapper.getDoublePropertyValue(iTableRow, "KMag", iPropertyIndeces);
        double lKMagErr = VoTableMapper.getDoublePropertyValue(iTableRow, "KMagErr", iPropertyIndeces);
        double lKMagCode = VoTableMapper.getDoublePropertyValue(iTableRow, "KMagCode", iPropertyIndeces);

        // Build magnitude string.  Magnitudes are put in this order,
        // separated by ",", if their codes are valid:
        //
        // Fpg
        // Jpg
        // V
        // B-V
        // Npg
        // Bpg
        // U
        // B
        // R
        // I
        // J
        // H
        // K

        String lStatus = VoTableMapper.getPropertyValue(iTableRow, "Status", iPropertyIndeces);

        double lBMinusV = Double.NaN;
        double lBMinusVErr = Double.NaN;
        double lBMinusVCode = Double.NaN;
        // Derives B-V only when the status text equals this exact string, both magnitudes and
        // errors are present, and both codes are valid. Example: B=12.0 and V=11.0 give raw B-V
        // 1.0, so V becomes 11.0-0.09=10.91 and B-V becomes 0.85. Its code is set to 0, which is
        // valid, while its error stays NaN.
        if ("99999900".equals(lStatus)
                && !Double.isNaN(lVMag) && !Double.isNaN(lVMagErr)
                && !Double.isNaN(lBMag) && !Double.isNaN(lBMagErr)
                && isValidMagCode(lBMagCode) && isValidMagCode(lVMagCode)) {
            lBMinusV = lBMag - lVMag;
            lBMinusVCode = 0.;
            lVMag = lVMag - (.09 * lBMinusV);
            lBMinusV = (.85 * lBMinusV);
        }

        // This must follow the B-V step so that V is stored and shown already adjusted. The first
        // six entries pass true, so an invalid code still puts NaN under both tags; the others are
        // added only when valid.
        String lMagString = "";
        lMagString = putMagnitude(lMagString, lMagMap, lFpgMag, lFpgMagErr, lFpgMagCode, "F", "FError", "(Fpg)", true);
        lMagString = putMagnitude(lMagString, lMagMap, lJpgMag, lJpgMagErr, lJpgMagCode, "J", "JError", "(Jpg)", true);
        lMagString = putMagnitude(lMagString, lMagMap, lVMag, lVMagErr, lVMagCode, "V", "VError", "(V)", true);
        lMagString = putMagnitude(lMagString, lMagMap, lBMinusV, lBMinusVErr, lBMinusVCode, "BV", "BVError", "(B-V)", true);
        lMagString = putMagnitude(lMagString, lMagMap, lNpgMag, lNpgMagErr, lNpgMagCode, "N", "NError", "(Npg)", true);
        lMagString = putMagnitude(lMagString, lMagMap, lBpgMag, lBpgMagErr, lBpgMagCode, "Bpg", "BpgError", "(Bpg)", true);

        // With iForceSave false, a band with an invalid code leaves no key at all in the map, not
        // even NaN.
        lMagString = putMagnitude(lMagString, lMagMap, lUMag, lUMagErr, lUMagCode, "U", "UError", "(U)", false);
        lMagString = putMagnitude(lMagString, lMagMap, lBMag, lBMagErr, lBMagCode, "B", "BError", "(B)", false);
        lMagString = putMagnitude(lMagString, lMagMap, lRMag, lRMagErr, lRMagCode, "R", "RError", "(R)", false);
        lMagString = putMagnitude(lMagString, lMagMap, lIMag, lIMagErr, lIMagCode, "I", "IError", "(I)", false);

        // The following mags are from 2MASS
        lMagString = putMagnitude(lMagString, lMagMap, lJMag, lJMagErr, lJMagCode, "JMag", "JMagErr", "(J)", false);
        lMagString = putMagnitude(lMagString, lMagMap, lHMag, lHMagErr, lHMagCode, "HMag", "HMagErr", "(H)", false);
        lMagString = putMagnitude(lMagString, lMagMap, lKMag, lKMagErr, lKMagCode, "KMag", "KMagErr", "(K)", false);

        // The string lists only the valid bands, in the call order above, for example
        // "15.20+/-0.30(Fpg), 16.10+/-0.25(Jpg)".
        lModel.setMagnitudeString(lMagString);
        iTarget.setSourceCatalogClient(this);
        iTarget.setMagnitudes(lMagMap);
        // The type is set only for non-empty text; determineObjectType maps it to a JSky object
        // type.
        String lTypeString = VoTableMapper.getPropertyValue(iTableRow, "Type", iPropertyIndeces);
        if ( (lTypeString != null) && (lTypeString.length() > 0)) {
            // Relate the recorded object type to one of those known to JSky.
            lModel.setType(determineObjectType(lTypeString));
        }

        // Set the size and reference magnitude
        lModel.setSize(Double.NaN);
        // Normalizer and reference magnitude both use V after any B-V adjustment, and this V may
        // be NaN when the row had none.
        lModel.setNormalizer(new NormalizeByMagnitude("V", lVMag));
        lModel.setMagnitude(lVMag);
        lModel.setDataSource(GSC2_DATA_SOURCE);



    }

    /**
     * Joins with ", " only when both parts are non-empty. For example, ("", "x") gives "x", ("a",
     * "b") gives "a, b", and an empty or null t returns s unchanged.
     */
    protected String addSeparatedString(String s, String t) {
    	String lRet = s;
    	if (t == null || t.equals("")) {
    	} else if (s == null || s.equals("")) {
    		lRet = "" + t;
    	} else {
    		lRet = s + ", " + t;
    	}
    	return lRet;
    }

    /**
     * Translates the catalog's column names to property names.
     * The keys are stored lower-case.
     */
    public String[] initializeColumnMap() {
        // Each call rebuilds both the map and the column list. Map keys are lower-cased (raEpsilon
        // becomes raepsilon), while fQueryColumns keeps the original names in table order and is
        // returned.
        String[][] lMap;

        lMap = new String[][] {
            {"hstID", "TargetName"},
            {"ra", "PosRa"},
            {"raEpsilon", "PosRaErr"},
            {"rapm", "PosRaPM"},
            {"rapmErr", "PosRaPMErr"},
            {"dec", "PosDec"},
            {"decEpsilon", "PosDecErr"},
            {"decpm", "PosDecPM"},
            {"decpmErr", "PosDecPMErr"},
            {"epoch", "PosEpoch"},
            // Magnitudes
            {"FpgMag", "F"},
            {"FpgMagErr", "FError"},
            {"FpgMagCode", "FCode"},
            {"JpgMag", "J"},
            {"JpgMagErr", "JError"},
            {"JpgMagCode", "JCode"},
            {"VMag", "V"},
            {"VMagErr", "VError"},
            {"VMagCode", "VCode"},
            {"NMag", "N"},
            {"NMagErr", "NError"},
            {"NMagCode", "NCode"},
            {"UMag", "U"},
            {"UMagErr", "UError"},
            {"UMagCode", "UCode"},
            {"BMag", "B"},
            {"BMagErr", "BError"},
            {"BMagCode", "BCode"},
            {"gaiaBpMag", "Bpg"},
            {"gaiaBpMagErr", "BpgError"},
            {"gaiaBpMagCode", "BpgCode"},
            {"RMag", "R"},
            {"RMagErr", "RError"},
            {"RMagCode", "RCode"},
            {"IMag", "I"},
            {"IMagErr", "IError"},
            {"IMagCode", "ICode"},
            {"JMag", "JMag"},
            {"JMagErr", "JMagErr"},
            {"JMagCode", "JMagCode"},
            {"HMag", "HMag"},
            {"HMagErr", "HMagErr"},
            {"HMagCode", "HMagCode"},
            {"KMag", "KMag"},
            {"KMagErr", "KMagErr"},
            {"KMagCode", "KMagCode"},
            {"Class", "Type"},
            {"SourceStatus", "Status"},
        };


	// Logs the pair count, currently 48 pairs, on standard error.
	System.err.println("Map size = " + lMap.length);
        fColumnMap = new HashMap<String, String>(lMap.length);
        fQueryColumns = new String[lMap.length];

        for (int i=0; i<lMap.length; ++i) {
            fColumnMap.put(lMap[i][0].toLowerCase(), lMap[i][1]);
            fQueryColumns[i] = lMap[i][0];
        }
        return fQueryColumns;
    }


    /**
     * Builds the map only on first use; later calls return the same map.
     */
    public HashMap<String, String> getColumnMap() {
        if (fColumnMap == null) {
            initializeColumnMap();
        }
        return fColumnMap;
    }

    /**
     * The superclass reads its resources first. Each limit is handled independently: a number is
     * copied into its field, non-numeric text blanks the field, IllegalArgumentException is
     * ignored, and any other failure is logged as a warning. A null value makes parseDouble throw
     * NullPointerException, which falls into that warning branch.
     */
    @Override
    public void initFromResources(DataContainer inDat) {
        super.initFromResources(inDat);
        try {
                String val = inDat.getDataValueAsString(FAINT_MAGNITUDE_LIMIT_PROPERTY);
                try {
                    Double.parseDouble(val);
                    fFaintMagField.setText(val);
                } catch (NumberFormatException n) {
                     fFaintMagField.setText("");  // Blank => no limit
                }
        } catch (IllegalArgumentException e) {
            // Thrown when no resource file was found; ignored.
        } catch (Exception e) {
            MessageLogger.getInstance().writeWarning(this,
                                e.toString() + " reading FAINT_MAGNITUDE_LIMIT_PROPERTY");
        }

        try {
                String val = inDat.getDataValueAsString(BRIGHT_MAGNITUDE_LIMIT_PROPERTY);
                try {
                    Double.parseDouble(val);
                    fBrightMagField.setText(val);
                } catch (NumberFormatException n) {
                    fBrightMagField.setText(""); // Blank => no limit
                }
        } catch (IllegalArgumentException e) {
            // Thrown when no resource file was found; ignored.
        } catch (Exception e) {
            MessageLogger.getInstance().writeWarning(this,
                                e.toString() + " reading BRIGHT_MAGNITUDE_LIMIT_PROPERTY");
        }
    }

    /**
     * Returns iMagString with "mag+/-err(label)" appended when the code is valid, and stores value
     * and error under their tags. An invalid code with iForceSave stores NaN under both tags;
     * otherwise both the string and the map are left untouched.
     */
    protected String putMagnitude(String iMagString, HashMap<String, Double> iMagMap,
    		double iMag, double iMagErr, double iMagCode, String iMagTag,
    		String iMagErrTag, String iMagLabel, boolean iForceSave)
    {
    	if (isValidMagCode(iMagCode)) {
        	synchronized (sMagFormatter) {
        		iMagString = addSeparatedString(iMagString, sMagFormatter.format(iMag) + "+/-" + sMagFormatter.format(iMagErr) + iMagLabel);
        	}
            iMagMap.put(iMagTag, iMag);
            iMagMap.put(iMagErrTag, iMagErr);
    	} else if (iForceSave) {
            iMagMap.put(iMagTag, Double.NaN);
            iMagMap.put(iMagErrTag, Double.NaN);
    	}
    	return iMagString;
    }

	/**
	 * Every code is valid except NaN and exactly 99; 0, as set for a derived B-V, counts as valid.
	 */
	protected boolean isValidMagCode(double iMagCode) {
		return ((Double.isNaN(iMagCode) == false) && iMagCode != 99d);
	}

	/**
	 * Stored as text, so 15.5 becomes "15.5", which getFaintLimit parses back.
	 */
	public void setFaintLimit(Double iFaintLimit) {
		this.fFaintMagField.setText(iFaintLimit.toString());
	}

	/**
	 * Returns null when the field is blank or not numeric, and getMagRange then sends no range.
	 */
	public Double getFaintLimit() {
		Double lVal = null;
		try {
			lVal = Double.valueOf(fFaintMagField.getText());
		} catch(NumberFormatException e) {
			/* Blank limit means no limit */
		}
		return lVal;
	}

	/**
	 * Stored as text, so it round-trips through getBrightLimit the same way as the faint limit.
	 */
	public void setBrightLimit(Double iBrightLimit) {
		this.fBrightMagField.setText(iBrightLimit.toString());
	}

	/**
	 * Returns null for blank or non-numeric text, which leaves the query without a magnitude
	 * range.
	 */
	public Double getBrightLimit() {
		Double lVal = null;
		try {
			lVal = Double.valueOf(fBrightMagField.getText());
		} catch(NumberFormatException e) {
			/* Blank limit means no limit */
		}
		return lVal;
	}

	
    /**
     * Only constructs an instance between two messages; it sends no query.
     */
    public static void main(String[] args) {
        System.err.println("Starting Gsc2VoTableClient test.");

        new Gsc2VoTableClient();

        System.err.println("Ending Gsc2VoTableClient test.");

    }


    /**
     * Prints to standard output every resource, table, field name and cell in turn, not just the
     * first table that getTargetsFromVoTable reads.
     */
    public static void dumpVoTable(SavotVOTable iVoTable) {
        ResourceSet lResources = iVoTable.getResources();
        int lResourceCount = lResources.getItemCount();
        System.out.println("Resource Count = " + lResourceCount);

        for (int i=0; i<lResourceCount; ++i) {
            SavotResource lResource = lResources.getItemAt(i);
            System.out.println("Resource " + i + " = " + lResource);
	    int lTableCount = lResource.getTableCount();
            System.out.println("Table Count = " + lTableCount);
	    TableSet lTableSet = lResource.getTables();
	    for (int j=0; j<lTableCount; ++j) {
                SavotTable lTable = lTableSet.getItemAt(j);
                System.out.println("Table " + j + " = " + lTable);
                FieldSet lFields = lTable.getFields();
                int lFieldCount = lFields.getItemCount();
                System.out.println("Field Count = " + lFieldCount);
                for (int k=0; k<lFieldCount; ++k) {
                    SavotField lField = lFields.getItemAt(k);
                    System.out.println("Field " + k + " = " + lField.getName());

                }

                SavotData lData = lTable.getData();
                SavotTableData lTableData = lData.getTableData();
                TRSet lTableRows = lTableData.getTRs();
                int lNumRows = lTableRows.getItemCount();
                System.out.println("Row Count = " + lNumRows);
                for (int l=0; l<lNumRows; ++l) {
		    TDSet lRow = lTableRows.getTDSet(l);
		    int lRowItemCount = lRow.getItemCount();
                    System.out.println("   Row " + l + ", num items = "  + lRowItemCount);
		    for (int m=0; m<lRowItemCount; ++m) {
			String lValue = lRow.getContent(m);
			System.out.println("      Value " + m + " = " + lValue);
		    }
                }
	    }
        }
    }

}
