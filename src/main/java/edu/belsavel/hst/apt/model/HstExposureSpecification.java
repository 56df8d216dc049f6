package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.List;

/**
 * An HST exposure of a visit: which target, with which instrument configuration, mode, aperture
 * and spectral element, for how long and how many times. Each iteration is an
 * {@link HstExposureCopy} child, kept in step with the number of iterations.
 */
public class HstExposureSpecification extends AbstractTinaDocumentElement {

    public static final String NUMBER = "Number";
    public static final String TARGET = "Target";
    public static final String CONFIG = "Config";
    public static final String OPMODE = "Opmode";
    public static final String APERTURE = "Aperture";
    public static final String SPECTRAL_ELEMENT = "Spectral Element";
    public static final String EXPOSURE_TIME = "Exposure Time (Secs)";
    public static final String ITERATIONS = "Number of Iterations";

    /** The instrument configurations HST offers. */
    private static final List<String> CONFIGS = List.of("ACS/WFC", "ACS/SBC", "COS/FUV", "COS/NUV", "FGS", "STIS/CCD",
            "STIS/FUV-MAMA", "STIS/NUV-MAMA", "WFC3/UVIS", "WFC3/IR");

    private final TinaCosiStringField fNumber = new TinaCosiStringField(this, NUMBER, true);
    /** A target of the proposal, saved by its name; the proposal keeps the legal values. */
    private final CosiConstrainedSelection<Target> fTarget = CosiConstrainedSelection.<Target>builder(this, TARGET, true)
            .setUIdGenerator(Target::getName)
            .build();
    private final CosiConstrainedSelection<String> fConfig = CosiConstrainedSelection.<String>builder(this, CONFIG, true)
            .setLegalValues(CONFIGS)
            .build();
    private final TinaCosiStringField fOpmode = new TinaCosiStringField(this, OPMODE, true);
    private final TinaCosiStringField fAperture = new TinaCosiStringField(this, APERTURE, true);
    private final TinaCosiStringField fSpectralElement = new TinaCosiStringField(this, SPECTRAL_ELEMENT, true);
    private final CosiConstrainedDouble fExposureTime = new CosiConstrainedDouble(this, EXPOSURE_TIME, true, 0.0, null);
    private final CosiConstrainedInt fIterations = new CosiConstrainedInt(this, ITERATIONS, true, 1, null);

    public HstExposureSpecification() {
        fIterations.set(1);
        setProperties(fNumber, fTarget, fConfig, fOpmode, fAperture, fSpectralElement, fExposureTime, fIterations);
        Cosi.completeInitialization(this, HstExposureSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "Exposure";
    }

    public String getNumber() {
        return fNumber.get();
    }

    public void setNumber(String iNumber) {
        fNumber.set(iNumber);
    }

    public Target getTarget() {
        return fTarget.get();
    }

    /** Called by the proposal with its targets, the values the target may take. */
    void setLegalTargets(List<Target> iTargets) {
        fTarget.setLegalValues(iTargets);
    }

    public String getConfig() {
        return fConfig.get();
    }

    public String getOpmode() {
        return fOpmode.get();
    }

    public String getAperture() {
        return fAperture.get();
    }

    public String getSpectralElement() {
        return fSpectralElement.get();
    }

    /**
     * Keeps one copy per iteration, numbered from 1: added copies go at the end, and the last
     * ones go when the number drops. No number gives no copies.
     */
    @CosiConstraint
    private void updateCopies() {
        Integer lIterations = fIterations.get();
        int lWanted = (lIterations == null) ? 0 : Math.max(lIterations, 0);
        List<HstExposureCopy> lCopies = getChildren(HstExposureCopy.class);
        for (int i = lCopies.size(); i < lWanted; i++) {
            add(new HstExposureCopy(i + 1));
        }
        for (int i = lCopies.size() - 1; i >= lWanted; i--) {
            remove(lCopies.get(i));
        }
    }

    /** "Visit 01/Exp 2"; without a visit "Exposure 2". */
    @Override
    public String toString() {
        String lNumber = fNumber.isSpecified() ? fNumber.get() : "?";
        HstVisitSpecification lVisit = getFirstAncestor(HstVisitSpecification.class);
        return (lVisit == null) ? getTypeName() + " " + lNumber : lVisit + "/Exp " + lNumber;
    }
}
