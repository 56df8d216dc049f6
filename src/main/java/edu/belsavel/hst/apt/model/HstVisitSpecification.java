/*
 * Models one HST visit: its number, pointing control mode, CVZ flag, optional orient and the
 * number of a visit it must follow, with exposures held as child elements. Its creation action
 * gives each new exposure a number one past the highest numeric exposure number already present.
 * For the orbit planner it offers these fields, a lazily built HstTicData kept in the visit's tool
 * data, and lookup of exposures by number, while many other planner values come back as null or
 * empty lists under fixed property names. For the other tool interface it wraps each child
 * exposure as a BotExposureSpecification.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotVisitSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpOrientRange;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpReadout;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OrbitsViewsFactory;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * An HST visit: a numbered group of exposures scheduled together, with its scheduling
 * constraints.
 */
public class HstVisitSpecification extends AbstractTinaDocumentElement implements OpVisitSpecification, BotVisitSpecification {

    public static final String NUMBER = "Number";
    public static final String PCS_MODE = "PCS Mode";
    public static final String CVZ = "CVZ";
    /** The orient (position angle of the U3 axis, degrees) the visit is planned at; optional. */
    public static final String ORIENT = "Orient";
    /** The number of the visit this one must follow (an "after" link); optional. */
    public static final String AFTER_VISIT = "After Visit";

    private final TinaCosiStringField fNumber = new TinaCosiStringField(this, NUMBER, true);
    /**
     * The mode is limited to "Fine" and "Gyro" and starts as "Fine".
     */
    private final CosiConstrainedSelection<String> fPcsMode = CosiConstrainedSelection.<String>builder(this, PCS_MODE, true)
            .setLegalValues("Fine", "Gyro")
            .setInitialValue("Fine")
            .build();
    private final CosiBooleanField fCvz = new CosiBooleanField(this, CVZ, false);
    /**
     * The constrained field receives bounds of 0 and 360 degrees for the orient.
     */
    private final CosiConstrainedDouble fOrient = new CosiConstrainedDouble(this, ORIENT, false, 0.0, 360.0);
    private final TinaCosiStringField fAfterVisit = new TinaCosiStringField(this, AFTER_VISIT, false);
    /** The orbit planner's results for this visit, kept in the visit's tool data. */
    private HstTicData fTicData = null;
    private OrbitsViewsFactory fOrbitsViewsFactory = null;
    private boolean fHasMidOrbitPcsAcq = false;

    public HstVisitSpecification() {
        fActions = List.of(new CreationAction<HstExposureSpecification>(HstExposureSpecification.class, this, "New Exposure",
                null, "Adds an exposure, numbered after the last one.") {
            // The override numbers each exposure at the moment it is created, from the exposures
            // present then, e.g. "3" when "1" and "2" exist.
            @Override
            public HstExposureSpecification makeInstance() {
                HstExposureSpecification lExposure = new HstExposureSpecification();
                lExposure.setNumber(nextExposureNumber());
                return lExposure;
            }
        });
        setProperties(fNumber, fPcsMode, fCvz, fOrient, fAfterVisit);
        Cosi.completeInitialization(this, HstVisitSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "Visit";
    }

    public String getNumber() {
        return fNumber.get();
    }

    public void setNumber(String iNumber) {
        fNumber.set(iNumber);
    }

    public String getPcsMode() {
        return fPcsMode.get();
    }

    public Boolean getCvz() {
        return fCvz.get();
    }

    public Double getOrient() {
        return fOrient.get();
    }

    public void setOrient(Double iOrient) {
        fOrient.set(iOrient);
    }

    public String getAfterVisit() {
        return fAfterVisit.get();
    }

    public void setAfterVisit(String iNumber) {
        fAfterVisit.set(iNumber);
    }

    /** One more than the highest decimal exposure number of the visit: "3" after "1" and "2". */
    String nextExposureNumber() {
        int lHighest = 0;
        // Looks only at direct exposure children, so a visit with no exposures yields "1".
        for (HstExposureSpecification lExposure : getChildren(HstExposureSpecification.class)) {
            try {
                // parseInt ignores leading zeros, so "01" and "1" both count as 1; a null number
                // also throws NumberFormatException and is skipped like any non-decimal one.
                lHighest = Math.max(lHighest, Integer.parseInt(lExposure.getNumber()));
            } catch (NumberFormatException lException) {
                // no number, or not a decimal one
            }
        }
        // For example, exposures numbered "2", "7" and "B" give "8".
        return String.valueOf(lHighest + 1);
    }

    /** "Visit 01". */
    @Override
    public String toString() {
        // An unspecified number prints as "Visit ?".
        return getTypeName() + " " + (fNumber.isSpecified() ? fNumber.get() : "?");
    }

    // OpVisitSpecification

    @Override
    public OpTicData getOpTicData() {
        // Built once per visit object: the first call looks for saved data under the tool-data
        // key, so results restored with the proposal are reused rather than replaced.
        if (fTicData == null) {
            JdomBinding lSaved = getToolData(HstTicData.TOOL_DATA_KEY);
            // Anything other than an HstTicData, including no entry at all, gives a fresh instance
            // with default values; that fresh instance reaches the tool data only when one of its
            // setters calls store.
            fTicData = (lSaved instanceof HstTicData lTicData) ? lTicData : new HstTicData();
            // Linking back to this visit is what lets later setter calls on the TIC data store it
            // in this visit.
            fTicData.setVisit(this);
        }
        return fTicData;
    }

    @Override
    public HstTime getHstVisibilityInterval() {
        // No visibility interval is kept on the visit, so the planner gets null here.
        return null;
    }

    @Override
    public OpExposureSpecification getOpExposureByNumber(int iNumber) {
        for (HstExposureSpecification lExposure : getChildren(HstExposureSpecification.class)) {
            // Matches the exact decimal text, so number 1 does not find an exposure numbered "01";
            // with duplicate numbers the first child in order wins, and no match returns null.
            if (String.valueOf(iNumber).equals(lExposure.getNumber())) {
                return lExposure;
            }
        }
        return null;
    }

    @Override
    public void setHasMidOrbitPcsAcq(boolean iHasMidOrbitPcsAcq) {
        fHasMidOrbitPcsAcq = iHasMidOrbitPcsAcq;
    }

    @Override
    public void setOrbitsViewsFactory(OrbitsViewsFactory iFactory) {
        fOrbitsViewsFactory = iFactory;
    }

    /**
     * The getters from here through getSchedulability return null or an empty list, since the
     * visit keeps no field for these values; only their property names below are fixed.
     */
    @Override
    public Double getBrightEarthAvoid() {
        return null;
    }

    @Override
    public Boolean getCoron() {
        return null;
    }

    @Override
    public Double getCoronSlew() {
        return null;
    }

    @Override
    public Boolean getDropToGyro() {
        return null;
    }

    @Override
    public Boolean getNoReacq() {
        return null;
    }

    @Override
    public String getGyroMode() {
        return null;
    }

    @Override
    public Boolean isGyroBiasUpdate() {
        return null;
    }

    @Override
    public Boolean getInMosaic() {
        return null;
    }

    @Override
    public Boolean getNoSingleStarGuiding() {
        return null;
    }

    @Override
    public Boolean getNoTrack() {
        return null;
    }

    @Override
    public Object getOpOrientFrom() {
        return null;
    }

    @Override
    public Object getOpSameOrientAs() {
        return null;
    }

    @Override
    public List<OpOrientRange> getOrientRanges() {
        return List.of();
    }

    @Override
    public List<OpReadout> getPrimeReadouts() {
        return List.of();
    }

    @Override
    public Integer getSchedulability() {
        return null;
    }

    /**
     * Names under which the planner refers to each property; only CVZ, NUMBER and PCS_MODE are
     * shared with the visit's own fields, the others are plain text.
     */
    @Override
    public String getBrightEarthAvoidPropertyName() {
        return "BrightEarthAvoid";
    }

    @Override
    public String getCoronPropertyName() {
        return "Coron";
    }

    @Override
    public String getCoronSlewPropertyName() {
        return "CoronSlew";
    }

    @Override
    public String getCvzPropertyName() {
        return CVZ;
    }

    @Override
    public String getDropToGyroPropertyName() {
        return "DropToGyro";
    }

    @Override
    public String getElementsRenumberedPropertyName() {
        return "ElementsRenumbered";
    }

    @Override
    public String getGyroBiasUpdatePropertyName() {
        return "GyroBiasUpdate";
    }

    @Override
    public String getGyroModePropertyName() {
        return "GyroMode";
    }

    @Override
    public String getNoReacqPropertyName() {
        return "NoReacq";
    }

    @Override
    public String getNoSingleStarGuidingPropertyName() {
        return "NoSingleStarGuiding";
    }

    @Override
    public String getNoTrackPropertyName() {
        return "NoTrack";
    }

    @Override
    public String getNumberPropertyName() {
        return NUMBER;
    }

    @Override
    public String getOrientFromMaxPropertyName() {
        return "OrientFromMax";
    }

    @Override
    public String getOrientFromMinPropertyName() {
        return "OrientFromMin";
    }

    @Override
    public String getOrientFromPropertyName() {
        return "OrientFrom";
    }

    @Override
    public String getOrientRangesPropertyName() {
        return "OrientRanges";
    }

    @Override
    public String getPcsModePropertyName() {
        return PCS_MODE;
    }

    @Override
    public String getSameOrientAsPropertyName() {
        return "SameOrientAs";
    }

    @Override
    public String getSchedulabilityPropertyName() {
        return "Schedulability";
    }

    @Override
    public String getVisibilityIntervalPropertyName() {
        return "VisibilityInterval";
    }

    // BotVisitSpecification

    @Override
    public List<BotExposureSpecification> getExposures() {
        // Builds a new list in child order, one wrapper per exposure, taken from
        // getBotExposureSpecification.
        List<BotExposureSpecification> lExposures = new ArrayList<>();
        for (HstExposureSpecification lExposure : getChildren(HstExposureSpecification.class)) {
            lExposures.add(lExposure.getBotExposureSpecification());
        }
        return lExposures;
    }
}
