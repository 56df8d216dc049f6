package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.List;

/**
 * One observation of a pass plan: a target, an optical element and an exposure, repeated at each
 * dither position of each tile of its mosaic pattern (one tile without a pattern). Each exposure
 * is a visit.
 */
public class RomanObservation extends AbstractTinaDocumentElement {

    public static final String TARGET = "Target";
    public static final String OPTICAL_ELEMENT = "Optical Element";
    public static final String EXPOSURE_TIME = "Exposure Time (secs)";
    public static final String DITHERS = "Dithers";
    public static final String MOSAIC_PATTERN = "Mosaic Pattern";

    private final CosiConstrainedSelection<RomanTarget> fTarget = CosiConstrainedSelection.<RomanTarget>builder(this, TARGET, true)
            .setUIdGenerator(t -> String.valueOf(t.getNumber()))
            .build();
    private final CosiConstrainedSelection<RomanOpticalElement> fOpticalElement = CosiConstrainedSelection
            .<RomanOpticalElement>builder(this, OPTICAL_ELEMENT, true)
            .setLegalValues(RomanOpticalElement.values())
            .setUIdGenerator(RomanOpticalElement::name)
            .build();
    private final CosiConstrainedDouble fExposureTime = new CosiConstrainedDouble(this, EXPOSURE_TIME, true, 0.0, 100000.0);
    private final CosiConstrainedInt fDithers = new CosiConstrainedInt(this, DITHERS, true, 1, 100);
    private final CosiConstrainedSelection<RomanMosaicPattern> fMosaicPattern = CosiConstrainedSelection
            .<RomanMosaicPattern>builder(this, MOSAIC_PATTERN, false)
            .setUIdGenerator(p -> String.valueOf(p.getNumber()))
            .build();

    public RomanObservation() {
        fDithers.set(1);
        setProperties(fTarget, fOpticalElement, fExposureTime, fDithers, fMosaicPattern);
        Cosi.completeInitialization(this, RomanObservation.class);
    }

    @Override
    public String getTypeName() {
        return "Observation";
    }

    /** "Observation 2" for the second observation of its pass plan. */
    @Override
    public String toString() {
        return (getParent() == null) ? getTypeName() : getTypeName() + " " + getNumber();
    }

    /** The position in the pass plan, from 1. */
    public int getNumber() {
        return getParent().getChildren(RomanObservation.class).indexOf(this) + 1;
    }

    public RomanTarget getTarget() {
        return fTarget.get();
    }

    public RomanOpticalElement getOpticalElement() {
        return fOpticalElement.get();
    }

    public double getExposureTime() {
        return fExposureTime.get() == null ? 0.0 : fExposureTime.get();
    }

    public int getDithers() {
        return fDithers.get() == null ? 1 : fDithers.get();
    }

    public RomanMosaicPattern getMosaicPattern() {
        return fMosaicPattern.get();
    }

    /** The mosaic tiles the observation covers: the pattern's included tiles, or one centred tile. */
    public List<RomanMosaicPattern.Tile> getTiles() {
        RomanMosaicPattern lPattern = getMosaicPattern();
        return (lPattern == null) ? List.of(new RomanMosaicPattern.Tile(1, 0, 0, 0.0, 0.0)) : lPattern.getTiles();
    }

    /** Visits one segment of a pass makes for this observation: tiles times dithers. */
    public int getVisitsPerSegment() {
        return getTiles().size() * getDithers();
    }

    void setLegalValues(List<RomanTarget> iTargets, List<RomanMosaicPattern> iPatterns) {
        fTarget.setLegalValues(iTargets);
        fMosaicPattern.setLegalValues(iPatterns);
    }
}
