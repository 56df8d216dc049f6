package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A JWST observation: one instrument template on one target, done in one or more visits, with
 * the scheduling requirements all its visits share (a V3 position angle range and a time window).
 */
public class JwstObservation extends AbstractTinaDocumentElement implements StVisitGroup {

    public static final String NUMBER = "Number";
    public static final String LABEL = "Label";
    public static final String TARGET = "Target";
    public static final String INSTRUMENT = "Instrument";
    public static final String TEMPLATE = "Template";
    /** The filters of the template, separated by commas: "F200W, F444W". */
    public static final String FILTERS = "Filters";
    /** The MSA plans a MOS observation was made from, separated by commas. */
    public static final String MSA_PLAN = "MSA Plan";
    public static final String V3PA_MIN = "V3PA Min (deg)";
    public static final String V3PA_MAX = "V3PA Max (deg)";
    public static final String AFTER = "After";
    public static final String BEFORE = "Before";

    /** The templates of each instrument. */
    private static final Map<String, List<String>> TEMPLATES = Map.of(
            "NIRCam", List.of("NIRCam Imaging", "NIRCam Wide Field Slitless Spectroscopy", "NIRCam Coronagraphic Imaging"),
            "NIRSpec", List.of("NIRSpec Fixed Slit Spectroscopy", "NIRSpec IFU Spectroscopy", "NIRSpec MultiObject Spectroscopy"),
            "NIRISS", List.of("NIRISS Imaging", "NIRISS Wide Field Slitless Spectroscopy", "NIRISS Single Object Slitless Spectroscopy"),
            "MIRI", List.of("MIRI Imaging", "MIRI Low Resolution Spectroscopy", "MIRI Medium Resolution Spectroscopy"),
            "FGS", List.of("FGS Imaging"));

    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, 999);
    private final TinaCosiStringField fLabel = new TinaCosiStringField(this, LABEL, false);
    private final CosiConstrainedSelection<Target> fTarget = CosiConstrainedSelection.<Target>builder(this, TARGET, true)
            .setUIdGenerator(Target::getName)
            .build();
    private final CosiConstrainedSelection<String> fInstrument = CosiConstrainedSelection.<String>builder(this, INSTRUMENT, true)
            .setLegalValues("NIRCam", "NIRSpec", "NIRISS", "MIRI", "FGS")
            .build();
    private final CosiConstrainedSelection<String> fTemplate = CosiConstrainedSelection.<String>builder(this, TEMPLATE, true)
            .build();
    private final TinaCosiStringField fFilters = new TinaCosiStringField(this, FILTERS, false);
    private final TinaCosiStringField fMsaPlan = new TinaCosiStringField(this, MSA_PLAN, false);
    private final CosiConstrainedDouble fV3paMin = new CosiConstrainedDouble(this, V3PA_MIN, false, 0.0, 360.0);
    private final CosiConstrainedDouble fV3paMax = new CosiConstrainedDouble(this, V3PA_MAX, false, 0.0, 360.0);
    private final JwstDateField fAfter = new JwstDateField(this, AFTER, false);
    private final JwstDateField fBefore = new JwstDateField(this, BEFORE, false);

    public JwstObservation() {
        fActions = List.of(new CreationAction<JwstVisit>(JwstVisit.class, this, "New Visit", null,
                "Adds a visit, numbered after the last one.") {
            @Override
            public JwstVisit makeInstance() {
                JwstVisit lVisit = new JwstVisit();
                lVisit.setNumber(nextVisitNumber());
                return lVisit;
            }
        });
        setProperties(fNumber, fLabel, fTarget, fInstrument, fTemplate, fFilters, fMsaPlan, fV3paMin, fV3paMax, fAfter, fBefore);
        Cosi.completeInitialization(this, JwstObservation.class);
    }

    @Override
    public String getTypeName() {
        return "Observation";
    }

    /** The instrument's templates are the legal ones. */
    @CosiConstraint
    private void updateLegalTemplates() {
        String lInstrument = fInstrument.get();
        fTemplate.setLegalValues((lInstrument == null) ? List.of() : TEMPLATES.get(lInstrument));
    }

    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(int iNumber) {
        fNumber.set(iNumber);
    }

    public Target getTarget() {
        return fTarget.get();
    }

    void setLegalTargets(List<Target> iTargets) {
        fTarget.setLegalValues(iTargets);
    }

    public String getInstrument() {
        return fInstrument.get();
    }

    public String getTemplate() {
        return fTemplate.get();
    }

    /** The filters, in the order given; empty when none. */
    public List<String> getFilters() {
        List<String> lFilters = new ArrayList<>();
        if (fFilters.get() != null) {
            for (String lFilter : fFilters.get().split(",")) {
                if (!lFilter.isBlank()) {
                    lFilters.add(lFilter.trim());
                }
            }
        }
        return lFilters;
    }

    public String getMsaPlan() {
        return fMsaPlan.get();
    }

    public void setMsaPlan(String iPlans) {
        fMsaPlan.set(iPlans);
    }

    /** The V3 position angle range {min, max} in degrees, or null unless both ends are given. */
    public double[] getV3paRange() {
        Double lMin = fV3paMin.get();
        Double lMax = fV3paMax.get();
        return (lMin == null || lMax == null) ? null : new double[] {lMin, lMax};
    }

    /** Sets the V3 position angle range, in degrees. */
    public void setV3paRange(double iMin, double iMax) {
        fV3paMin.set(iMin);
        fV3paMax.set(iMax);
    }

    public Date getAfter() {
        return fAfter.getDate();
    }

    public Date getBefore() {
        return fBefore.getDate();
    }

    /** The visits of the observation, in order. */
    public List<JwstVisit> getJwstVisits() {
        return getChildren(JwstVisit.class);
    }

    /** One more than the highest visit number: 1 for the first visit. */
    private int nextVisitNumber() {
        int lHighest = 0;
        for (JwstVisit lVisit : getJwstVisits()) {
            Integer lNumber = lVisit.getNumber();
            lHighest = Math.max(lHighest, (lNumber == null) ? 0 : lNumber);
        }
        return lHighest + 1;
    }

    /** A change of one of the observation's fields is a change of each of its visits too. */
    @Override
    public void firePropertyChange(String iPropertyName, Object iOld, Object iNew) {
        super.firePropertyChange(iPropertyName, iOld, iNew);
        if (getProperty(iPropertyName) != null) {
            specificationChanged(iPropertyName);
        }
    }

    /** Tells the visits that what they are made of (this observation, its target) changed. */
    void specificationChanged(String iWhat) {
        for (JwstVisit lVisit : getJwstVisits()) {
            lVisit.firePropertyChange(JwstVisit.OBSERVATION_PROPERTY, null, iWhat);
        }
    }

    /** "Observation 1 (Deep field)", or "Observation 1" with no label. */
    @Override
    public String toString() {
        String lName = getTypeName() + " " + (fNumber.isSpecified() ? fNumber.get() : "?");
        return fLabel.isSpecified() ? lName + " (" + fLabel.get() + ")" : lName;
    }

    // StVisitGroup

    @Override
    public String getID() {
        return getTypeName() + " " + (fNumber.isSpecified() ? fNumber.get() : "?");
    }

    @Override
    public List<StVisit> getVisits() {
        return new ArrayList<>(getJwstVisits());
    }
}
