/*
 * Selects a subset of its parent MSA catalog's sources by an ID list kept as text. getSources
 * parses that text into inclusive ranges on every call and filters the parent's sources by them.
 * getCandidates, getSource and getReferencePointing all go through getSources, so each lookup
 * parses the text again. Without a JwstMsaCatalog parent it yields no sources at all.
 */
package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A candidate list: the sources of its catalog (the parent) whose IDs it names, as a list of IDs
 * and ranges ("1-8, 12"); all of the catalog's sources when it names none.
 */
public class JwstCandidateList extends AbstractTinaDocumentElement implements SourceCatalog {

    public static final String NAME = "Name";
    public static final String SOURCE_IDS = "Source IDs";

    private final TinaCosiStringField fName = new TinaCosiStringField(this, NAME, true);
    private final TinaCosiStringField fSourceIds = new TinaCosiStringField(this, SOURCE_IDS, false);

    public JwstCandidateList() {
        setProperties(fName, fSourceIds);
        Cosi.completeInitialization(this, JwstCandidateList.class);
    }

    @Override
    public String getTypeName() {
        return "Candidate List";
    }

    @Override
    public String getName() {
        return fName.get();
    }

    public void setName(String iName) {
        fName.set(iName);
    }

    public void setSourceIds(String iIds) {
        fSourceIds.set(iIds);
    }

    @Override
    public SourceCatalog getCatalog() {
        // Any other parent, or none, gives null, which getSources turns into an empty list.
        return (getParent() instanceof JwstMsaCatalog lCatalog) ? lCatalog : null;
    }

    @Override
    public List<Source> getSources() {
        SourceCatalog lCatalog = getCatalog();
        if (lCatalog == null) {
            return List.of();
        }
        String lIds = fSourceIds.get();
        // A null or blank ID text selects the whole catalog rather than nothing.
        if (lIds == null || lIds.isBlank()) {
            return lCatalog.getSources();
        }
        List<int[]> lRanges = new ArrayList<>();
        for (String lPart : lIds.split(",")) {
            // Hyphens with optional spaces split a part, so "1 - 8" gives the range 1 to 8 and
            // "12" gives 12 to 12; "-3" splits into "" and "3", fails to parse and is dropped, and
            // a reversed range such as "8-1" matches no ID.
            String[] lEnds = lPart.trim().split("\\s*-\\s*");
            try {
                int lFrom = Integer.parseInt(lEnds[0].trim());
                lRanges.add(new int[] {lFrom, (lEnds.length > 1) ? Integer.parseInt(lEnds[1].trim()) : lFrom});
            } catch (NumberFormatException lException) {
                // A part that is no ID or range names no source.
            }
        }
        // Results keep the catalog's own order, not the order of the ID text, and a source named
        // by overlapping ranges appears once.
        return lCatalog.getSources().stream()
                .filter(s -> lRanges.stream().anyMatch(r -> s.getId() >= r[0] && s.getId() <= r[1]))
                .toList();
    }

    @Override
    public Set<? extends Source> getCandidates() {
        // The LinkedHashSet keeps the catalog order of getSources.
        return new LinkedHashSet<>(getSources());
    }

    @Override
    public Source getSource(int iId) {
        // Returns null when the ID is in the catalog but outside this list's ranges.
        return getSources().stream().filter(s -> s.getId() == iId).findFirst().orElse(null);
    }

    @Override
    public Coords getReferencePointing() {
        // The pointing is the mean position of the selected sources only, not of the whole
        // catalog.
        return JwstMsaCatalog.meanPosition(getSources());
    }

    @Override
    public boolean isTopLevelCatalog() {
        return false;
    }

    @Override
    public String toString() {
        return (getName() == null) ? getTypeName() : getName();
    }
}
