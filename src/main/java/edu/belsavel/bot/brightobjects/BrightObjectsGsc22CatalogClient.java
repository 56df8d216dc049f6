/*
 * Parses a GSC 2.2 text query result into MultiMagTarget objects for bright-object checks,
 * replacing the list parser inherited from MultiMagGuidestar2Client. The method first checks the
 * header for a GSC2ID column and skips to the line starting with "--". It then turns each
 * comma-separated row into an AstroModel normalized by V magnitude, a NamedPosition, a map of band
 * magnitudes and errors, and an optional proper motion. Rows whose Tycho flag is set get a
 * corrected V and a B-V. Reading stops at "[EOD]", on task interruption or at the first exception,
 * and the targets collected up to that point are returned in every case.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.HashUtilities;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.NamedPosition;
import gov.nasa.gsfc.sea.science.NormalizeByMagnitude;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.TaskManager;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import jsky.science.ProperMotion;

/**
 * Catalog client that parses GSC 2.2 query results into bright object targets.
 */
public class BrightObjectsGsc22CatalogClient extends MultiMagGuidestar2Client {

    /**
     * Method to parse the list
     *
     * @param inStream BufferedReader
     * @return MultiMagTarget[]
     */
    @Override
    public MultiMagTarget[] parseMultiMagTargetList(BufferedReader inStream) {
        // Holds one target per accepted row; because the return comes after the catch, rows parsed
        // before a failure are still returned.
        final List<MultiMagTarget> objects = new ArrayList<MultiMagTarget>();

        String name = "";
        double ra = 0;
        double dec = 0;
        double raPM = 0;
        double decPM = 0;

        // GSC2 specific
        double raPMerr = 0.0;
        double decPMerr = 0.0;
        double magnitude = 0;
        double majorAxisLength = 0;
        double positionAngle = 0;

        int tycho_flag = 0;
        String type = "";

        Coords position = null;
        String line = "";

        String token = "";
        // Stays true only until the header check passes, so the error dialog at the end is shown
        // for header failures and not for a bad data row.
        boolean catalogError = true;

        try {
            // Get the fist line
            line = inStream.readLine();
            StringTokenizer tokens = new StringTokenizer(line, " \t\n\r+");

            // The first line is split on whitespace and '+' for this check; if skipToToken throws
            // here, catalogError is still true and the user sees the server error dialog.
            skipToToken(tokens, "GSC2ID");
            catalogError = false;

            // If the stream ends before a "--" line, readLine returns null and startsWith throws
            // NullPointerException, which the catch only logs; a missing "[EOD]" ends the same
            // way.
            while (!line.startsWith("--")) {
                line = inStream.readLine();
            }

            line = inStream.readLine();

            // Checking the TaskManager before each row lets a registered task be cancelled between
            // rows, leaving the targets already parsed as the result.
            while (!line.startsWith("[EOD]") && !TaskManager.getInstance().isTaskInterrupted(this)) {
                // StringTokenizer drops empty fields, so an empty column shifts every later value
                // left by one and the row usually fails with NumberFormatException or
                // NoSuchElementException.
                tokens = new StringTokenizer(line, ",\n\r\t");

                // Expected order: id, RA and Dec in degrees, three discarded columns, RA and Dec
                // proper motion and their errors, F, J, V and N magnitude/error pairs, axis
                // length, a discarded column, position angle, classification and Tycho flag.
                token = tokens.nextToken();
                name = token;

                ra = Double.valueOf(tokens.nextToken()).doubleValue();
                dec = Double.valueOf(tokens.nextToken()).doubleValue();
                position = new Coords(Angle.degrees(ra), Angle.degrees(dec));

                /* Skip this token */ tokens.nextToken();
                /* Skip this token */ tokens.nextToken();
                /* Skip this token */ Double.valueOf(tokens.nextToken()).doubleValue();

                // The third discarded column above is still parsed as a double, so a non-numeric
                // value there aborts parsing at this row.
                token = tokens.nextToken();
                raPM = Double.valueOf(token).doubleValue();
                token = tokens.nextToken();
                decPM = Double.valueOf(token).doubleValue();

                // Only GSC2
                token = tokens.nextToken();
                raPMerr = Double.valueOf(token).doubleValue();
                token = tokens.nextToken();
                decPMerr = Double.valueOf(token).doubleValue();

                final int numberOfBandpasses = 4;
                // Filled with F, J, V and N plus an "Error" key for each, then BV and BVError, and
                // handed to the target as its magnitude table.
                HashMap<String, Double> magnitudes = HashUtilities.makeOptimizedHashMap(numberOfBandpasses);
                String currentBandpass;

                // Mag = Fmag
                token = tokens.nextToken();
                currentBandpass = "F";
                magnitude = Double.valueOf(token).doubleValue();

                // A value that isValidMagnitude rejects is stored as NaN rather than left out, so
                // each band key is present for every row; the same check is applied to the error
                // columns.
                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // MagError = FmagError
                token = tokens.nextToken();
                currentBandpass = "FError";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);
                magnitudes.put(currentBandpass, magnitude);

                // Mag = Jmag
                token = tokens.nextToken();
                currentBandpass = "J";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // MagError = JmagError
                token = tokens.nextToken();
                currentBandpass = "JError";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // Mag = Vmag
                token = tokens.nextToken();
                currentBandpass = "V";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // MagError = VmagError
                token = tokens.nextToken();
                currentBandpass = "VError";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // Mag = Nmag
                token = tokens.nextToken();
                currentBandpass = "N";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);

                // MagError = NmagError
                token = tokens.nextToken();
                currentBandpass = "NError";
                magnitude = Double.valueOf(token).doubleValue();

                if (!isValidMagnitude(magnitude)) {
                    magnitude = Double.NaN;
                }

                magnitudes.put(currentBandpass, magnitude);
                magnitudes.put(currentBandpass, magnitude);

                currentBandpass = "V";

                token = tokens.nextToken();
                majorAxisLength = Double.valueOf(token).doubleValue();

                // The column after the axis length is discarded; the position angle is the one
                // after it.
                token = tokens.nextToken();
                token = tokens.nextToken();
                positionAngle = Double.valueOf(token).doubleValue();

                token = tokens.nextToken();
                // The trimmed classification text is turned into a model type by
                // determineObjectType further down.
                type = token.trim();

                token = tokens.nextToken();
                // A flag that is not an integer throws NumberFormatException and ends parsing at
                // this row.
                tycho_flag = (Integer.parseInt(token.trim()));

                // If the tycho flag is set then adjust the V magnitude:
                // V = Vt - 0.090*(BT-VT)
                // B-V = 0.850*(BT-VT).
                // Err(B-V) = [(Err BT)^2 + (Err VT)^2]^0.5.
                if (99999900 == tycho_flag) {
                    // Get BT magnitude
                    Double lBMagnitude = (Double) magnitudes.get("J");
                    // Get VT magnitude
                    Double lVMagnitude = (Double) magnitudes.get("V");

                    // Compute temporary B-V parameter, we'll call it BV
                    magnitude = lBMagnitude.doubleValue() - lVMagnitude.doubleValue();
                    // BV first holds the raw J minus V difference, which also drives the V
                    // correction, and is overwritten below with the scaled value.
                    currentBandpass = "BV";
                    magnitudes.put(currentBandpass, magnitude);

                    // Compute V
                    double lVCorrected = lVMagnitude.doubleValue() - (0.090 * magnitude);
                    // Example: J 10.5 and V 10.0 give a difference of 0.5 and a corrected V of
                    // 10.0 - 0.090 * 0.5 = 9.955; a NaN J or V makes V, BV and BVError NaN.
                    Double lVDoubleCorrected = Double.valueOf(lVCorrected);

                    // Update magnitude table with corrected V magnitude
                    magnitudes.put("V", lVDoubleCorrected);

                    // Compute B-V
                    magnitude = (0.850 * (lBMagnitude.doubleValue() - lVMagnitude.doubleValue()));
                    // lVMagnitude was read before V was replaced, so this uses the uncorrected V;
                    // with the numbers above it stores 0.850 * 0.5 = 0.425.
                    magnitudes.put("BV", magnitude);

                    // Compute Err(B-V)
                    Double lBMagnitudeError = magnitudes.get("JError");
                    Double lVMagnitudeError = magnitudes.get("VError");
                    // Errors of 0.03 and 0.04 give sqrt(0.0009 + 0.0016) = 0.05.
                    magnitude = Math.sqrt(Math.pow(lBMagnitudeError.doubleValue(), 2.0) + Math.pow(lVMagnitudeError.doubleValue(), 2.0));
                    currentBandpass = "BVError";
                    magnitudes.put(currentBandpass, magnitude);
                } else {
                    // Rows without the flag still get BV and BVError keys, set to NaN, so the map
                    // has the same keys for every row.
                    magnitude = Double.NaN;
                    currentBandpass = "BV";
                    magnitudes.put(currentBandpass, magnitude);
                    magnitude = Double.NaN;
                    currentBandpass = "BVError";
                    magnitudes.put(currentBandpass, magnitude);
                }

                currentBandpass = "V";

                final AstroModel model = new AstroModel();

                model.setName(name);

                model.setSize(Double.NaN);

                // Normalize by V magnitude
                double newMag = ((Double) magnitudes.get("V")).doubleValue();
                model.setNormalizer(new NormalizeByMagnitude("V", newMag));

                model.setType(determineObjectType(type));

                model.setDataSource(GSC2_DATA_SOURCE);
                model.setMoreDataAvailable(false);

                // The name from the first field labels the position; twice the major-axis value is
                // passed for both size arguments, together with the position angle.
                final MultiMagTarget targ = new MultiMagTarget(model, new NamedPosition(model.getName(), position, majorAxisLength * 2.0, majorAxisLength * 2.0, positionAngle));
                targ.setSourceCatalogClient(this);
                targ.setMagnitudes(magnitudes);

                // A row whose two proper motions are both exactly zero gets no ProperMotion, and
                // its error values are then not used.
                if (raPM != 0.0 || decPM != 0.0) {
                    MessageLogger.getInstance().writeDebug(this, "***Found Proper Motion: " + raPM + ", " + decPM);
                    targ.setProperMotion(new ProperMotion(raPM, decPM, raPMerr, decPMerr));
                }

                objects.add(targ);
                line = inStream.readLine();
            } // make sure that [EOD] is at the beginning of the line
        } catch (Exception ex) {
            MessageLogger.getInstance().writeWarning(this, "Exception while parsing GSC2 header: " + ex.toString());
            // Only header failures reach the dialog; a failing data row is logged and ends the
            // loop quietly.
            if (catalogError) {
                TinaOptionPane.showMessageDialog(null, "Error processing GSC2 Server information:  Please try again later.", "GSC2 Server", JOptionPane.ERROR_MESSAGE);
            }
        }
        // The inherited createMultiMagTargetArray converts whatever was collected, which may be an
        // empty list.
        return createMultiMagTargetArray(objects.toArray());
    }
}
