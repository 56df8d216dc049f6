/*
 * Parses a GSC 2.3 query result into MultiMagTarget objects, following the same steps as the GSC
 * 2.2 parser but leaving column decoding to a Gsc23Record wrapped around a Gsc23TextRecord built
 * from each raw line. After the header check and the "--" separator, each row before "[EOD]"
 * yields a magnitude map for B, F, J, N and V with errors, plus a Tycho-corrected V and B-V when
 * the record status matches. Each row also becomes an AstroModel normalized by V, a NamedPosition
 * and an optional proper motion. Exceptions are logged, a dialog appears only when the header
 * fails, and rows parsed before a failure are kept.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.gsc2catalogclients.Gsc23Record;
import edu.belsavel.apt.gsc2catalogclients.Gsc23RecordDescription;
import edu.belsavel.apt.gsc2catalogclients.Gsc23TextRecord;
import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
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
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import jsky.science.ProperMotion;

public class BrightObjectsGsc23CatalogClient extends MultiMagGuidestar2Client {

    @Override
    public MultiMagTarget[] parseMultiMagTargetList(BufferedReader iCatalogStream) {
        final List<MultiMagTarget> objects = new ArrayList<MultiMagTarget>();

        // True until skipToToken finds GSC2ID in the first line, so only a failure reading or
        // checking that line shows the dialog.
        boolean catalogError = true;

        try {

            // Get the first line
            String line = iCatalogStream.readLine();
            StringTokenizer tokens = new StringTokenizer(line, " \t\n\r+");
            skipToToken(tokens, "GSC2ID");
            catalogError = false;

            // A stream that ends before "--" or "[EOD]" leaves line null and makes startsWith
            // throw, which is caught and logged like any parse error.
            while (!line.startsWith("--")) {
                MessageLogger.getInstance().writeDebug(this, "line = " + line);
                line = iCatalogStream.readLine();
            }


            // Read records until the end-of-data marker
            line = iCatalogStream.readLine();
            while (!line.startsWith("[EOD]") && !TaskManager.getInstance().isTaskInterrupted(this)) {
                // Tabs are shown as "[T]" only in the debug message; the record is built from the
                // unmodified line.
                final String myline = line.replaceAll("\t", "[T]");
                MessageLogger.getInstance().writeDebug(this, "line = " + myline);

                // Splitting and number conversion happen inside Gsc23TextRecord and Gsc23Record;
                // any exception they throw ends the loop, and earlier targets are kept.
                Gsc23Record lRecord = new Gsc23Record(new Gsc23TextRecord(line));

                Map<String, Double> magnitudes = new HashMap<String, Double>();

                //
                // B-band magnitude.
                double lBMagnitude = lRecord.getBMag();
                double lBMagnitudeError = lRecord.getBErr();

                // A band whose code matches INVALID_MAGNITUDE_CODE gets NaN for both magnitude and
                // error, and the same pattern repeats for F, J, N and V, so all ten keys exist for
                // every row.
                if (lRecord.getBCode().intern() == Gsc23RecordDescription.INVALID_MAGNITUDE_CODE) {
                    lBMagnitude = Double.NaN;
                    lBMagnitudeError = Double.NaN;
                }

                magnitudes.put("B", lBMagnitude);
                magnitudes.put("BError", lBMagnitudeError);

                //
                // F Photographic Band
                double lFpgMagnitude = lRecord.getFpgMag();
                double lFpgMagnitudeError = lRecord.getFpgErr();

                if (lRecord.getFpgCode().intern() == Gsc23RecordDescription.INVALID_MAGNITUDE_CODE) {
                    lFpgMagnitude = Double.NaN;
                    lFpgMagnitudeError = Double.NaN;
                }

                magnitudes.put("F", lFpgMagnitude);
                magnitudes.put("FError", lFpgMagnitudeError);

                //
                // J Photographic Band
                double lJpgMagnitude = lRecord.getJpgMag();
                double lJpgMagnitudeError = lRecord.getJpgErr();

                if (lRecord.getJpgCode().intern() == Gsc23RecordDescription.INVALID_MAGNITUDE_CODE) {
                    lJpgMagnitude = Double.NaN;
                    lJpgMagnitudeError = Double.NaN;
                }

                magnitudes.put("J", lJpgMagnitude);
                magnitudes.put("JError", lJpgMagnitudeError);

                //
                // N Photographic Band
                double lNpgMagnitude = lRecord.getNpgMag();
                double lNpgMagnitudeError = lRecord.getNpgErr();

                if (lRecord.getNpgCode().intern() == Gsc23RecordDescription.INVALID_MAGNITUDE_CODE) {
                    lNpgMagnitude = Double.NaN;
                    lNpgMagnitudeError = Double.NaN;
                }

                magnitudes.put("N", lNpgMagnitude);
                magnitudes.put("NError", lNpgMagnitudeError);

                //
                // V Magnitude
                double lVMagnitude = lRecord.getVMag();
                double lVMagnitudeError = lRecord.getVErr();

                if (lRecord.getVCode().intern() == Gsc23RecordDescription.INVALID_MAGNITUDE_CODE) {
                    lVMagnitude = Double.NaN;
                    lVMagnitudeError = Double.NaN;
                }

                magnitudes.put("V", lVMagnitude);
                magnitudes.put("VError", lVMagnitudeError);

                // Here BT is taken from the B entry, not from J as in the GSC 2.2 parser; if B or
                // V was invalid, NaN spreads into V, BV and BVError.
                if (lRecord.getStatus().intern() == Gsc23RecordDescription.TYCHO_STATUS) {
                    // Compute B-V
                    double lBMinusV = lBMagnitude - lVMagnitude;
                    magnitudes.put("BV", lBMinusV);

                    // Compute V
                    double lVCorrected = lVMagnitude - (0.090 * lBMinusV);
                    magnitudes.put("V", lVCorrected);

                    // Compute B-V
                    lBMinusV = 0.850 * lBMinusV;
                    magnitudes.put("BV", lBMinusV);

                    // Compute Err(B-V)
                    double lBMinusVErr = Math.sqrt(Math.pow(lBMagnitudeError, 2.0) + Math.pow(lVMagnitudeError, 2.0));
                    magnitudes.put("BVError", lBMinusVErr);
                } else {
                    // Rows with any other status still get both keys, set to NaN.
                    magnitudes.put("BV", Double.NaN);
                    magnitudes.put("BVError", Double.NaN);
                }

                final AstroModel model = new AstroModel();
                model.setName(lRecord.getGsc2Id());
                model.setSize(Double.NaN);
                // For Tycho rows this is the corrected V; a NaN V is passed to the normalizer
                // unchanged.
                double newMag = ((Double) magnitudes.get("V")).doubleValue();
                model.setNormalizer(new NormalizeByMagnitude("V", newMag));
                model.setType(determineObjectType(lRecord.getClassification()));
                model.setDataSource(GSC2_DATA_SOURCE);
                model.setMoreDataAvailable(false);

                Coords coords = new Coords(Angle.degrees(lRecord.getRa()), Angle.degrees(lRecord.getDec()));
                // Twice the semi-major axis is passed for both size arguments, together with the
                // position angle.
                NamedPosition position = new NamedPosition(model.getName(), coords, lRecord.getSemiMajorAxis() * 2.0, lRecord.getSemiMajorAxis() * 2.0, lRecord.getPositionAngle());
                MultiMagTarget targ = new MultiMagTarget(model, position);
                targ.setSourceCatalogClient(this);
                targ.setMagnitudes(magnitudes);
                // Proper motion is attached only when at least one component is nonzero.
                if (lRecord.getRaPm() != 0.0 || lRecord.getDecPm() != 0.0) {
                    targ.setProperMotion(new ProperMotion(lRecord.getRaPm(), lRecord.getDecPm(), lRecord.getRaPmErr(), lRecord.getDecPmErr()));
                }

                objects.add(targ);
                line = iCatalogStream.readLine();
            }
        } catch (Exception ex) {
            // Log exception
            MessageLogger.getInstance().writeWarning(this, "Exception while parsing GSC2 header: " + ex.toString());

            // Failures after the header check are only logged, so the user sees no dialog for a
            // bad data row.
            if (catalogError) {
                TinaOptionPane.showMessageDialog(
                        null,
                        "Error processing GSC2 Server information:  Please try again later.",
                        "GSC2 Server",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        // Returns whatever was collected, which is empty if the header failed.
        return createMultiMagTargetArray(objects.toArray());
    }
}
