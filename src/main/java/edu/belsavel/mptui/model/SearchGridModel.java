/*
 * Holds the editable search-grid settings (centre, width, height, step size) for a pointing search
 * and turns them into a SearchGridSpecification. The planner context loads them through
 * updateFromContext or setSearchGrid, and updateOnNullContext locks them. Two CoSI constraint
 * methods keep derived state current. One recomputes the centre and size from the primary
 * candidates, the aperture position angle and the strategy padding. The other turns the search
 * area and step size into a pointing count that numberOfPointings reports.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.strategy.FieldAssesmentStrategy;
import edu.belsavel.libmpt.planner.strategy.HeatMapExtent;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SearchGridFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Optional;

public class SearchGridModel extends MptUIModelImpl {

    public static final String SEARCH_AREA_CENTER = "Center";

    public static final String SEARCH_AREA_WIDTH = "Width";
    public static final String SEARCH_WIDTH_ARCSECONDS = "Arcseconds in Dispersion";

    public static final String SEARCH_AREA_HEIGHT = "Height";
    public static final String SEARCH_HEIGHT_ARCSECONDS = "Arcseconds in Cross-Dispersion";

    public static final String SEARCH_STEP_SIZE = "Search Step Size";

    private final CosiCoordinatesField fSearchAreaCenter = new CosiCoordinatesField(this, SEARCH_AREA_CENTER, false);
    /**
     * The upper bound is 60·60·360 = 1,296,000, the arcseconds in a full 360-degree circle; the
     * same bound applies to the height below.
     */
    private final CosiTinaField<Double> fSearchAreaWidth = new CosiConstrainedDouble(this, SEARCH_AREA_WIDTH, true, 0.0, 60.0 * 60.0 * 360.0);
    private final CosiTinaField<Double> fSearchAreaHeight = new CosiConstrainedDouble(this, SEARCH_AREA_HEIGHT, true, 0.0, 60.0 * 60.0 * 360.0);
    /**
     * Has a lower bound of zero and no upper bound, because the maximum is passed as null.
     */
    final CosiTinaField<Double> fSearchStepSize = new CosiConstrainedDouble(this, SEARCH_STEP_SIZE, true, 0.0, null);

    /**
     * Derived value written only by constraintUpdateNumberOfPointings and never a form property;
     * it stays null until a search area and step size both exist.
     */
    private final CosiObject<Integer> fNumberOfPointings = new CosiObject<>();

    // References to dependent models
    private final CandidateSets fCandidates;
    private final PlanApa fApa;

    static {
        FormFactory.registerFormBuilder(SearchGridModel.class, new SearchGridFormBuilder());
    }

    /**
     * Constructor for the <code>SearchGridModel</code>.
     */
    public SearchGridModel(CandidateSets iCandidates, PlanApa iApa) {
        // Initialize reference to dependent models
        fCandidates = iCandidates;
        fApa = iApa;

        // Registers the four fields as form properties, in the order height before width.
        setProperties(new TinaField[]{
                fSearchAreaCenter,
                fSearchAreaHeight,
                fSearchAreaWidth,
                fSearchStepSize
        });

        // Called last, after the dependent models and the property list are in place.
        Cosi.completeInitialization(this, SearchGridModel.class);
    }

    /**
     * Returns 0 while no pointing count has been derived yet, instead of unboxing a null Integer.
     */
    public int numberOfPointings() {
        Integer lResult = fNumberOfPointings.get();
        return lResult == null ? 0 : lResult.intValue();
    }

    /** Gets the context Specification */
    public SearchGridSpecification getSpecification() {
        // Any field may still be unset, so the specification can receive null values; arguments go
        // in the order step, centre, height, width.
        Double size = fSearchStepSize.get();
        Coords center = fSearchAreaCenter.get();
        Double height = fSearchAreaHeight.get();
        Double width = fSearchAreaWidth.get();
        return new SearchGridSpecification(size, center, height, width);
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        // Unlocks all four fields first, so they are editable even when the context holds no
        // stored grid.
        fSearchStepSize.setEditable(true);
        fSearchAreaCenter.setEditable(true);
        fSearchAreaHeight.setEditable(true);
        fSearchAreaWidth.setEditable(true);

        // With no stored grid, the current field values are kept.
        SearchGridSpecification searchGrid = iContext.getPlannerState().getSearchGridSpecification();
        if (searchGrid != null) {
            setSearchGrid(searchGrid);
        }
    }

    /** Sets/updates all the members using the given context Specification */
    public void setSearchGrid(SearchGridSpecification searchGrid) {
        // Copies each value unchecked, so a null in the specification clears the matching field.
        fSearchStepSize.set(searchGrid.getSearchStepSize());
        fSearchAreaCenter.set(searchGrid.getSearchAreaCenter());
        fSearchAreaHeight.set(searchGrid.getSearchAreaHeight());
        fSearchAreaWidth.set(searchGrid.getSearchAreaWidth());
    }

    @Override
    public void updateOnNullContext() {
        // Locks the fields but only resets the step size (to 30.0); the centre, height and width
        // keep whatever values they last had.
        fSearchStepSize.setEditable(false);
        fSearchAreaCenter.setEditable(false);
        fSearchAreaHeight.setEditable(false);
        fSearchAreaWidth.setEditable(false);

        fSearchStepSize.set(30.0);
    }

    /**
     * This uses a temporary instance of the heat map code
     * to accurately calculate the search area necessary
     * based on padding provides by the selected planning
     * strategy. HeatMapExtent will not be visible in this
     * page although it is used to generate the search area
     * parameters.
     */
    private HeatMapExtent calculateExtent() {
        // Needs all three inputs; if the candidate set, padding or aperture position angle is
        // missing, it returns null and the caller leaves the fields unchanged.
        SourceCatalog lCandidates = fCandidates.getPrimaryCandidateSet();
        Point2D.Double padding = getPadding();
        Optional<Angle> lApa = fApa.getAperturePA();

        if (lCandidates != null && padding != null && lApa.isPresent()) {
            return HeatMapExtent.calculateExtent(lCandidates.getCandidates(), lApa.get(), padding, null);
        }
        return null;
    }

    private Point2D.Double getPadding() {
        // Builds a fresh strategy object on each call, only to read its padding.
        FieldAssesmentStrategy strategy = MsaSearchEngine.createStrategy(MsaInstrumentModel.getInstance(), "name");
        return strategy.getPadding();
    }

    /**
     * Builds a full specification from the current fields on each call.
     */
    public SearchArea getSearchArea() {
        return getSpecification().getSearchArea();
    }

    public SourceCatalog getPrimaries() {
        return fCandidates.getPrimaryCandidateSet();
    }

    @CosiConstraint
    private void constraintUpdateNumberOfPointings() {
        // If either input is missing, the previous pointing count is kept rather than cleared.
        Double lStepSize = fSearchStepSize.get();
        SearchArea lExtent = getSearchArea();

        if (lExtent != null && lStepSize != null) {
            int lRaSteps = lExtent.getXSteps(lStepSize);
            int lDecSteps = lExtent.getYSteps(lStepSize);

            // Count = steps across × steps up; for example, 3 steps in x and 4 in y give 12
            // pointings.
            fNumberOfPointings.set(lRaSteps * lDecSteps);
        }
    }

    @CosiConstraint
    private void constraintUpdateSearchAreaParameters() {
        // Update the search area parameters from the centered extend.
        // Set the search area center x and y using the MsaCoord panel
        HeatMapExtent lExtent = calculateExtent();
        // When an extent can be computed, it overwrites any centre, width and height the user
        // typed.
        if (lExtent != null) {
            // Write the extend center coordinates to Search area coords
            Coords lOrigin = MsaCoords.arcsecs(lExtent.getCenter()).getCoords();
            fSearchAreaCenter.set(lOrigin);
            // Write the extend width and height to Catalog search parameters
            fSearchAreaWidth.set(lExtent.getXLength());
            fSearchAreaHeight.set(lExtent.getYLength());
        }
    }
}
