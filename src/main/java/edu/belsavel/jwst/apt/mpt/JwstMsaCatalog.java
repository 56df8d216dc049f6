/*
 * Keeps an imported MSA source catalog as raw text in a document field and turns it into Source
 * objects only when asked. getSources parses the text again only when it differs from the text
 * last parsed, and caches the resulting list. getCandidates, getSource and getReferencePointing
 * all read through getSources, so a bad line shows up as an IllegalArgumentException from any of
 * them. The parser reads the first real line as a header that maps column names to indices, then
 * builds one source from each later line.
 */
package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.catalogs.MsaWavelengthPoint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A source catalog imported for MSA planning. The catalog's text is kept in the document as it
 * was read: comma-separated lines under a header naming the columns ID, RA, Dec (degrees or
 * sexagesimal), and optionally Name, Weight (default 1) and pairs startwaveN/endwaveN (microns).
 * Its candidate lists are its children.
 */
public class JwstMsaCatalog extends AbstractTinaDocumentElement implements SourceCatalog {

    public static final String NAME = "Name";
    public static final String DATA = "Catalog Data";

    private final TinaCosiStringField fName = new TinaCosiStringField(this, NAME, true);
    private final TinaCosiStringField fData = new TinaCosiStringField(this, DATA, true);

    /** The sources parsed from the data, kept while the data stays the same. */
    private String fParsedData = null;
    /**
     * Starts empty, so getSources returns an empty list while the data field is still null.
     */
    private List<Source> fSources = List.of();

    public JwstMsaCatalog() {
        // This is the only action in the list, and JwstMsaCatalogs.importCatalog creates its "All"
        // list through index 0, so adding an action in front of it would change what import
        // creates.
        fActions = List.of(new CreationAction<>(JwstCandidateList.class, this, "New Candidate List", null,
                "Adds a list of the catalog's sources (by ID, or all) that plans may use."));
        setProperties(fName, fData);
        Cosi.completeInitialization(this, JwstMsaCatalog.class);
    }

    @Override
    public String getTypeName() {
        return "MSA Catalog";
    }

    @Override
    public String getName() {
        return fName.get();
    }

    public void setName(String iName) {
        fName.set(iName);
    }

    public String getData() {
        return fData.get();
    }

    public void setData(String iData) {
        fData.set(iData);
    }

    @Override
    public SourceCatalog getCatalog() {
        return this;
    }

    @Override
    public synchronized List<Source> getSources() {
        String lData = fData.get();
        // When the data is null, the last parsed list is kept. When parse throws, fParsedData is
        // not updated, so each later call parses again and throws again.
        if (lData != null && !lData.equals(fParsedData)) {
            fSources = parse(lData);
            fParsedData = lData;
        }
        return fSources;
    }

    @Override
    public Set<? extends Source> getCandidates() {
        // A LinkedHashSet keeps the sources in file order.
        return new LinkedHashSet<>(getSources());
    }

    @Override
    public Source getSource(int iId) {
        // This is a linear scan: it returns the first source with that ID when IDs repeat, and
        // null when none matches.
        return getSources().stream().filter(s -> s.getId() == iId).findFirst().orElse(null);
    }

    /** The mean position of the sources, or null when there are none. */
    @Override
    public Coords getReferencePointing() {
        return meanPosition(getSources());
    }

    @Override
    public boolean isTopLevelCatalog() {
        return true;
    }

    public List<JwstCandidateList> getCandidateLists() {
        return getChildren(JwstCandidateList.class);
    }

    @Override
    public String toString() {
        return (getName() == null) ? getTypeName() : getName();
    }

    /**
     * Sums unit vectors rather than averaging angles, so the mean does not jump across RA 0:
     * sources at RA 359 and 1 (Dec 0) give x = 2cos(1 deg), y = 0, so RA 0, where a plain average
     * would give 180.
     */
    static Coords meanPosition(List<Source> iSources) {
        if (iSources.isEmpty()) {
            return null;
        }
        double lX = 0, lY = 0, lZ = 0;
        for (Source lSource : iSources) {
            double lRa = Math.toRadians(lSource.position().ra().inDegrees());
            double lDec = Math.toRadians(lSource.position().dec().inDegrees());
            lX += Math.cos(lDec) * Math.cos(lRa);
            lY += Math.cos(lDec) * Math.sin(lRa);
            lZ += Math.sin(lDec);
        }
        double lRa = Math.toDegrees(Math.atan2(lY, lX));
        double lDec = Math.toDegrees(Math.atan2(lZ, Math.hypot(lX, lY)));
        // atan2 returns values in (-180, 180], so negative RAs are shifted into [0, 360): -10
        // becomes 350.
        return new Coords(Angle.degrees(lRa < 0 ? lRa + 360.0 : lRa), Angle.degrees(lDec));
    }

    /**
     * The sources of catalog text.
     *
     * @throws IllegalArgumentException naming the line when a line cannot be read
     */
    static List<Source> parse(String iData) {
        List<Source> lSources = new ArrayList<>();
        Map<String, Integer> lColumns = null;
        int lLineNumber = 0;
        // \R splits on any line break. The counter also counts blank and '#' lines, so the numbers
        // in error messages match lines in the file.
        for (String lLine : iData.split("\\R")) {
            lLineNumber++;
            if (lLine.isBlank() || lLine.startsWith("#")) {
                continue;
            }
            // A limit of -1 keeps trailing empty cells, so "5,10,20,," still has cells for
            // optional columns such as Name and Weight.
            String[] lCells = lLine.split(",", -1);
            // The first line that is neither blank nor '#' is the header. Names are trimmed and
            // lower-cased, so " RA" matches "ra", and a repeated name keeps its last index.
            if (lColumns == null) {
                lColumns = new HashMap<>();
                for (int i = 0; i < lCells.length; i++) {
                    lColumns.put(lCells[i].trim().toLowerCase(), i);
                }
                for (String lRequired : List.of("id", "ra", "dec")) {
                    // This error is thrown outside the try, so it carries no line number.
                    if (!lColumns.containsKey(lRequired)) {
                        throw new IllegalArgumentException("The catalog header has no column " + lRequired.toUpperCase());
                    }
                }
                continue;
            }
            // NumberFormatException is an IllegalArgumentException, so bad numbers are also
            // rethrown with "Catalog line N:" in front.
            try {
                // ID is required: an empty or missing cell fails to parse and is reported for this
                // line.
                int lId = Integer.parseInt(cell(lCells, lColumns, "id"));
                String lName = cell(lCells, lColumns, "name");
                String lWeight = cell(lCells, lColumns, "weight");
                Coords lPosition = Coords.valueOf(cell(lCells, lColumns, "ra") + " " + cell(lCells, lColumns, "dec"));
                List<MsaWavelengthPoint> lRanges = new ArrayList<>();
                // Only pairs 1 to 5 are read. A pair with just one end filled in is skipped.
                for (int n = 1; n <= 5; n++) {
                    String lStart = cell(lCells, lColumns, "startwave" + n);
                    String lEnd = cell(lCells, lColumns, "endwave" + n);
                    if (!lStart.isEmpty() && !lEnd.isEmpty()) {
                        lRanges.add(new MsaWavelengthPoint("startwave" + n, Double.parseDouble(lStart), Double.parseDouble(lEnd)));
                    }
                }
                // An empty name becomes the ID as text. Weight is rounded half up, so "2.5"
                // becomes 3, and an empty cell gives 1.
                lSources.add(new Source(lId, lName.isEmpty() ? Integer.toString(lId) : lName,
                        lWeight.isEmpty() ? 1 : Math.round(Double.parseDouble(lWeight)), lPosition, lRanges));
            } catch (IllegalArgumentException lException) {
                throw new IllegalArgumentException("Catalog line " + lLineNumber + ": " + lException.getMessage(), lException);
            }
        }
        return lSources;
    }

    private static String cell(String[] iCells, Map<String, Integer> iColumns, String iColumn) {
        Integer lIndex = iColumns.get(iColumn);
        // A column missing from the header, or a row shorter than the header, reads as "", so
        // optional columns and ragged rows need no special case.
        return (lIndex == null || lIndex >= iCells.length) ? "" : iCells[lIndex].trim();
    }
}
