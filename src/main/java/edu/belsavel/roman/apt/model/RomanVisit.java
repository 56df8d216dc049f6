/*
 * Holds one visit of a generated execution plan as an embedded document element made of text and
 * integer fields. The colon-separated ID text is the only required field. Pass, segment and
 * observation are parsed from that text through the nested Id record on every call. The
 * package-private constructor fills every field from given values after the no-argument
 * constructor has registered them. getStatus first asks a parent RomanActivities to look up
 * statuses, then reads this visit's status from RomanStatus by the ID text.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.core.RomanStatus;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.Comparator;

/**
 * A visit of a generated execution plan: one exposure of an observation at one tile and dither
 * position, known by its ID "plan:pass:segment:observation:visit".
 */
public class RomanVisit extends AbstractTinaDocumentElement {

    public static final String ID = "ID";
    public static final String PASS_PLAN = "Pass Plan";
    public static final String TARGET_NAME = "Target Name";
    public static final String TILE = "Tile";
    public static final String DITHER = "Dither";
    public static final String MOSAIC_TILE = "Mosaic Tile";
    public static final String REGION_OFFSET = "Region Offset";
    public static final String RA = "RA";
    public static final String DEC = "Dec";

    /** A visit's ID; IDs sort by plan, pass, segment, observation, then visit. */
    public record Id(int plan, int pass, int segment, int observation, int visit) implements Comparable<Id> {

        /**
         * Compares numerically, field by field in declaration order, so "1:2:…" sorts before
         * "1:10:…", which plain text order would not do.
         */
        private static final Comparator<Id> ORDER = Comparator.comparingInt(Id::plan).thenComparingInt(Id::pass)
                .thenComparingInt(Id::segment).thenComparingInt(Id::observation).thenComparingInt(Id::visit);

        /**
         * Needs at least five colon-separated integers, and parts after the fifth are ignored.
         * Example: "3:1:2:4:7" gives plan 3, pass 1, segment 2, observation 4, visit 7. Fewer
         * parts throw ArrayIndexOutOfBoundsException, and a part that is not a number throws
         * NumberFormatException.
         */
        static Id valueOf(String iText) {
            String[] lParts = iText.split(":");
            return new Id(Integer.parseInt(lParts[0]), Integer.parseInt(lParts[1]), Integer.parseInt(lParts[2]),
                    Integer.parseInt(lParts[3]), Integer.parseInt(lParts[4]));
        }

        /** The ID of the visit's segment, "plan:pass:segment". */
        public String asSqlSegmentId() {
            // Example: Id(3, 1, 2, 4, 7) gives "3:1:2".
            return plan + ":" + pass + ":" + segment;
        }

        @Override
        public int compareTo(Id iOther) {
            return ORDER.compare(this, iOther);
        }

        @Override
        public String toString() {
            // Builds the same text valueOf reads, so valueOf(id.toString()) equals id.
            return asSqlSegmentId() + ":" + observation + ":" + visit;
        }
    }

    /**
     * Stored as text in the form toString writes; getId and the getters built on it parse this
     * value.
     */
    private final TinaCosiStringField fId = new TinaCosiStringField(this, ID, true);
    private final TinaCosiStringField fPassPlan = new TinaCosiStringField(this, PASS_PLAN, false);
    private final TinaCosiStringField fTargetName = new TinaCosiStringField(this, TARGET_NAME, false);
    /**
     * The tile is at least 1, with no upper bound.
     */
    private final CosiConstrainedInt fTile = new CosiConstrainedInt(this, TILE, false, 1, null);
    private final TinaCosiStringField fDither = new TinaCosiStringField(this, DITHER, false);
    private final TinaCosiStringField fMosaicTile = new TinaCosiStringField(this, MOSAIC_TILE, false);
    private final TinaCosiStringField fRegionOffset = new TinaCosiStringField(this, REGION_OFFSET, false);
    private final TinaCosiStringField fRa = new TinaCosiStringField(this, RA, false);
    private final TinaCosiStringField fDec = new TinaCosiStringField(this, DEC, false);

    public RomanVisit() {
        setEmbedded(true);
        setProperties(fId, fPassPlan, fTargetName, fTile, fDither, fMosaicTile, fRegionOffset, fRa, fDec);
        Cosi.completeInitialization(this, RomanVisit.class);
    }

    RomanVisit(Id iId, String iPassPlan, String iTargetName, int iTile, String iDither, String iMosaicTile,
            String iRegionOffset, String iRa, String iDec) {
        // Calls this() first, so the fields are registered and initialized before any value is
        // set.
        this();
        fId.set(iId.toString());
        fPassPlan.set(iPassPlan);
        fTargetName.set(iTargetName);
        fTile.set(iTile);
        fDither.set(iDither);
        fMosaicTile.set(iMosaicTile);
        fRegionOffset.set(iRegionOffset);
        fRa.set(iRa);
        fDec.set(iDec);
    }

    @Override
    public String getTypeName() {
        return "Visit";
    }

    public Id getId() {
        // Parsed anew on each call, so the pass, segment and observation getters always follow the
        // current ID text.
        return Id.valueOf(fId.get());
    }

    public Integer getPass() {
        return getId().pass();
    }

    public Integer getSegment() {
        return getId().segment();
    }

    public Integer getObservation() {
        return getId().observation();
    }

    public String getPassPlan() {
        return fPassPlan.get();
    }

    public String getTargetName() {
        return fTargetName.get();
    }

    public Integer getTile() {
        return fTile.get();
    }

    public String getDither() {
        return fDither.get();
    }

    public String getMosaicTile() {
        return fMosaicTile.get();
    }

    public String getRegionOffset() {
        return fRegionOffset.get();
    }

    public String getRA() {
        return fRa.get();
    }

    public String getDec() {
        return fDec.get();
    }

    /** The status the status service gives, e.g. "SCHEDULED"; "UNKNOWN" when it gives none. */
    public String getStatus() {
        // The lookup runs only under a RomanActivities parent; otherwise RomanStatus answers from
        // what it already holds.
        if (getParent() instanceof RomanActivities lActivities) {
            lActivities.lookupStatuses();
        }
        // The status is keyed by the full five-part ID text.
        return RomanStatus.getVisitStatus(getId().toString()).toString();
    }
}
