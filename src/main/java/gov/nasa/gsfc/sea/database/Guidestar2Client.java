/*
 * Runs one cone search against a text catalog service. searchNearPosition builds a position from
 * degrees, asks the subclass for the query URL capped at OUTPUT_MAX objects, reads the reply as
 * UTF-8 text and hands the reader to the subclass parser, which returns the targets.
 */
package gov.nasa.gsfc.sea.database;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A client of the text guide-star service: the subclass builds the query URL and parses the
 * returned list; this class fetches it.
 */
public abstract class Guidestar2Client extends STScIGuidestarClient {

    /** Most objects asked of the service in one query. */
    protected static final int OUTPUT_MAX = 5000;

    /**
     * An instance field, so each client holds its own source label for GSC2 J2000 positions.
     */
    protected final DataSource GSC2_DATA_SOURCE = new DataSource("GSC2", "J2000");

    protected abstract URL createNearPositionUrl(Coords iPosition, double iRadiusArcMin, int iOutputMax)
            throws MalformedURLException;

    protected abstract Target[] parseTargetList(BufferedReader iReader, double iRaJ2000, double iDecJ2000,
            String iRaString, String iDecString, double iRaOffset, double iDecOffset)
            throws IOException, AstroDatabaseException;

    @Override
    public Target[] searchNearPosition(double iRa, double iDec, double iRadiusArcMin) throws IOException {
        Coords lPosition = new Coords(Angle.degrees(iRa), Angle.degrees(iDec));
        URL lUrl = createNearPositionUrl(lPosition, iRadiusArcMin, OUTPUT_MAX);
        try (BufferedReader lReader = new BufferedReader(
                new InputStreamReader(lUrl.openStream(), StandardCharsets.UTF_8))) {
            // The raw degrees and their formatted strings both go to the parser, with zero RA and
            // Dec offsets.
            return parseTargetList(lReader, iRa, iDec, lPosition.raToString(), lPosition.decToString(), 0.0, 0.0);
        } catch (AstroDatabaseException e) {
            // Parser failures are rethrown as IOException with the original as cause, so callers
            // handle a single exception type; the stream is closed either way.
            throw new IOException(e.getMessage(), e);
        }
    }
}
