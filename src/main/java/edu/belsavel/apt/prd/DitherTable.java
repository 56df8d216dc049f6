package edu.belsavel.apt.prd;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DitherTable {

    public DitherTable() {
        Cosi.completeInitialization(this, DitherTable.class);
    }

    /**
     * Reads in the specified dither file and returns a map of dithers.
     *
     * Dithers with no points are not permitted.
     *
     * @throws IllegalArgumentException error occurred while loading the dither file
     */
    public static Map<String, List<Point2D.Double>> loadDitherFile(InputStream iStream, String iResourcePath) {
        if (iStream == null) {
            throw new IllegalArgumentException(String.format("Resource '%s' was not found.", iResourcePath));
        }

        BufferedReader lDitherFile = new BufferedReader(new InputStreamReader(iStream));
        Map<String, List<Point2D.Double>> lMap = new HashMap<>();

        try {
            String lDitherName = null;
            List<Point2D.Double> lPoints = new ArrayList<>();
            String lRawLine;
            while ((lRawLine = lDitherFile.readLine()) != null) {
                // An empty line splits to a single empty token. A line with leading whitespace
                // gets an empty first token, so an indented point row has four tokens and is
                // rejected as malformed.
                String[] lLine = lRawLine.split("\\s+");
                if (lLine.length == 0 || (lLine.length == 1 && lLine[0].isEmpty())) {
                    // skip empty lines and potential whitespace at the end of the file
                    continue;
                }

                // A one-token line names a new dither and closes the previous one. A repeated name
                // replaces the earlier dither in the map.
                if (lLine.length == 1) {
                    // new dither definition has started
                    if (!lPoints.isEmpty() && lDitherName != null) {
                        // Stored lists are immutable copies, so callers cannot alter the loaded
                        // dithers.
                        lMap.put(lDitherName, ImmutableList.copyOf(lPoints));
                    } else if (lPoints.isEmpty() && lDitherName != null) {
                        // a dither has no points, so this isn't a valid dither file
                        throw new IllegalArgumentException("Dither '" + lDitherName + "' has no points.");
                    }

                    lDitherName = lLine[0].trim();
                    lPoints = new ArrayList<>();
                } else if (lLine.length == 3) {
                    // continuing to add points to the currently in progress dither
                    lPoints.add(new Point2D.Double(Double.parseDouble(lLine[1]), Double.parseDouble(lLine[2])));
                    // Point rows look like "index x y", numbered 1, 2, 3 within each dither. For
                    // example, "BOX" followed by "1 0.0 0.0" and "2 0.5 0.5" gives BOX two points.
                    // A bad number throws NumberFormatException, which is also an
                    // IllegalArgumentException.
                    Preconditions.checkArgument(lPoints.size() == Integer.parseInt(lLine[0]),
                                                "Dither file is malformed, rows are out of order.");
                } else {
                    System.out.println("Line: " + Arrays.deepToString(lLine));
                    throw new IllegalArgumentException(
                        "Dither file '" + iResourcePath + "'has incorrect format.  See documentation on "
                            + DitherTable.class.getName());
                }

            }

            // A final dither name with no points after it is rejected like any other empty dither.
            if (!lPoints.isEmpty()) {
                // add last dither if it has points in it
                lMap.put(lDitherName, ImmutableList.copyOf(lPoints));
            } else if (lDitherName != null) {
                // a dither has no points, so this isn't a valid dither file
                throw new IllegalArgumentException("Dither '" + lDitherName + "' has no points.");
            }

        } catch (IOException e) {
            // Every failure leaves this method as an IllegalArgumentException.
            throw new IllegalArgumentException("Failed to read dither file '" + iResourcePath + "'.");
        }

        if (lMap.isEmpty()) {
            // empty dither files are not permitted
            throw new IllegalArgumentException("Dither file '" + iResourcePath + "' had no dithers.");
        }

        return lMap;
    }

}
