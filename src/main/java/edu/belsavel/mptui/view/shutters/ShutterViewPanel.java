/*
 * Maintains an SVG map of the MSA for one configuration. The map is a fixed stack of groups under
 * a shift group: quadrant backgrounds, stuck shutters, mask outlines, open shutters, conflict
 * marks and the slit cross, followed by one group for each source style. setValues stores the
 * configuration and the source sets. drawAll redraws everything, while the public refresh methods
 * redraw only the shutters or only the sources, then the collapsed view, each through makeChange.
 * Open shutters, mask outlines and conflict marks are also kept in maps by location, so a single
 * shutter can be added or removed without a full redraw; each map must be cleared together with
 * its group. After every rendering the frame is fitted to the canvas and the sources are rescaled.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * The SVG map of the MSA for one configuration: the four quadrants, the shutters that are open or
 * stuck, the masks, the stuck-closed shutters next to open ones (conflicts), the slit of a fixed
 * slit exposure and the sources at the exposure's pointing. Coordinates are MSA frame units (a
 * quadrant is 1 by 1, see {@link MsaFramePoint}).
 *
 * @param <T> the kind of configuration shown
 */
public class ShutterViewPanel<T extends Configuration> extends AbstractShutterViewPanel {

    /** The fill of the shutters of each state (closed shutters are not drawn one by one). */
    public static final Map<ShutterState, String> SHUTTER_COLORS;
    /** The outline of masked shutters and of the available ones. */
    public static final Map<Mask.MaskStatus, String> MASK_COLORS;

    static {
        // Insertion order is kept, so iteration runs OPEN, CLOSED, STUCK_OPEN, STUCK_CLOSED; the
        // CLOSED fill also paints the quadrant backgrounds.
        Map<ShutterState, String> lShutters = new LinkedHashMap<>();
        lShutters.put(ShutterState.OPEN, "gold");
        lShutters.put(ShutterState.CLOSED, "rgb(225,225,225)");
        lShutters.put(ShutterState.STUCK_OPEN, "rgb(220,20,60)");
        lShutters.put(ShutterState.STUCK_CLOSED, "rgb(128,128,128)");
        SHUTTER_COLORS = Collections.unmodifiableMap(lShutters);
        Map<Mask.MaskStatus, String> lMasks = new LinkedHashMap<>();
        lMasks.put(Mask.MaskStatus.AVAILABLE, "rgb(225,225,225)");
        lMasks.put(Mask.MaskStatus.MASKED, "rgb(255,140,0)");
        MASK_COLORS = Collections.unmodifiableMap(lMasks);
    }

    /**
     * Fill of the stuck-closed neighbours marked by addConflicts.
     */
    private static final String CONFLICT_COLOR = "rgb(64,64,64)";
    private static final String SVG_NS = "http://www.w3.org/2000/svg";
    /** Margin around the frame on the canvas, frame units. */
    private static final double VIEW_MARGIN = 0.05;

    /**
     * Holds the title; it is added to the panel only when controls are shown.
     */
    final JPanel fControls = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Stays null unless the constructor is asked for a collapsed view.
     */
    CollapsedShutterViewPanel fCollapsedView = null;

    private final JLabel fTitle = new JLabel(" ");
    /**
     * When false, createShutter draws no mask outline even when asked for one.
     */
    private final boolean fShowMasks;

    private T fConfiguration;
    MsaShutterConflictModel fConflictModel;
    ConfigurationMetaData fMetaData;
    PointingAndOrient fPointing;
    /**
     * After construction these are never null, because setSources and setValues turn null into an
     * empty set.
     */
    Set<? extends Source> fExposureSources = Set.of();
    Set<? extends Source> fPrimarySources = Set.of();
    Set<? extends Source> fFillerSources = Set.of();
    Set<? extends Source> fContaminantSources = Set.of();
    Optional<SiafEntry> fSiaf = Optional.empty();

    private Element fQuadGroup;
    private Element fStuckGroup;
    private Element fMaskedGroup;
    private Element fOpenGroup;
    private Element fConflictGroup;
    private Element fSlitGroup;
    /**
     * Iterates in the order createSourceGroups fills it, which is also the painting order of the
     * styles.
     */
    private final Map<SvgSourceStyle, Element> fSourceGroups = new LinkedHashMap<>();

    /**
     * Elements drawn for each location, so a single shutter can be removed; these maps must stay
     * in step with fOpenGroup, fMaskedGroup and fConflictGroup.
     */
    private final Map<MsaLocation, Element> fOpenShutters = new HashMap<>();
    private final Map<MsaLocation, Element> fMaskedShutters = new HashMap<>();
    private final Map<MsaLocation, List<Element>> fConflicts = new HashMap<>();

    /**
     * Starts at 1 to match a canvas without a rendering transform.
     */
    private double fAppliedScale = 1.0;
    /**
     * Null until the first fit.
     */
    private Dimension fFittedSize = null;

    public ShutterViewPanel(MptUIContext iContext, T iConfiguration, MsaShutterConflictModel iConflictModel,
            ConfigurationMetaData iMetaData, PointingAndOrient iPointing, Set<? extends Source> iExposureSources,
            Set<? extends Source> iPrimarySources, Set<? extends Source> iFillerSources,
            Set<? extends Source> iContaminantSources, Set<? extends Source> iDisplaySources, boolean iHasCollapsedView,
            boolean iShowControls, boolean iShowMasks, Optional<SiafEntry> iSiaf) {
        super(iContext);
        // Set before setValues and the first drawing, because createShutter reads it.
        fShowMasks = iShowMasks;
        setValues(iConfiguration, iConflictModel, iMetaData, iPointing, iExposureSources, iPrimarySources, iFillerSources,
                iContaminantSources, iDisplaySources, iSiaf);

        Element lRoot = svgDoc.getDocumentElement();
        // The groups are created and put under the shift group before it is attached to the root;
        // drawAll then fills them.
        createShiftGroup();
        appendGroups();
        createSourceGroups();
        appendSourceGroups();
        lRoot.appendChild(fShiftGroup);
        drawAll();

        if (iShowControls) {
            fControls.add(fTitle);
            add(fControls, BorderLayout.NORTH);
        }
        if (iHasCollapsedView) {
            // Built after drawAll, so the open shutters it reads are already drawn.
            fCollapsedView = new CollapsedShutterViewPanel(this);
        }

        // After every rendering, the first one and each later one through the update manager (a
        // resize, a zoom, a change), the frame fills the canvas again if the canvas's size changed,
        // and sources keep their size on screen if the canvas's scale changed.
        fSvgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent iEvent) {
                fitFrameAndScaleSources();
            }
        });
        fSvgCanvas.addUpdateManagerListener(new UpdateManagerAdapter() {
            @Override
            public void updateCompleted(UpdateManagerEvent iEvent) {
                fitFrameAndScaleSources();
            }
        });

        Cosi.completeInitialization(this, ShutterViewPanel.class);
    }

    private void fitFrameAndScaleSources() {
        // The frame is refitted only when the canvas size changed and is not zero, so a zoom or
        // pan at the same size keeps its transform, and the render that follows
        // setRenderingTransform does not fit again.
        if (!fSvgCanvas.getSize().equals(fFittedSize) && fSvgCanvas.getWidth() > 0 && fSvgCanvas.getHeight() > 0) {
            fFittedSize = fSvgCanvas.getSize();
            double lExtent = MsaQuadRegionModel.FRAME_SIZE + 2 * VIEW_MARGIN;
            // The frame plus a margin on each side is scaled to the shorter side and centered; for
            // an 800 by 600 canvas and extent E, the scale is 600/E and the shift is 100 + 30/E
            // across and 30/E down.
            double lScale = Math.min(fFittedSize.width, fFittedSize.height) / lExtent;
            fSvgCanvas.setRenderingTransform(new AffineTransform(lScale, 0, 0, lScale,
                    (fFittedSize.width - lScale * lExtent) / 2 + lScale * VIEW_MARGIN,
                    (fFittedSize.height - lScale * lExtent) / 2 + lScale * VIEW_MARGIN));
        }
        AffineTransform lTransform = fSvgCanvas.getRenderingTransform();
        // Takes the smaller axis scale, or 1 when there is no transform.
        double lScale = (lTransform == null) ? 1.0 : Math.min(lTransform.getScaleX(), lTransform.getScaleY());
        // A relative tolerance, so only a real change of scale starts scaleSources.
        if (Math.abs(lScale - fAppliedScale) > 1e-9 * lScale) {
            fAppliedScale = lScale;
            makeChange(this::scaleSources);
        }
    }

    private void setValues(T iConfiguration, MsaShutterConflictModel iConflictModel, ConfigurationMetaData iMetaData,
            PointingAndOrient iPointing, Set<? extends Source> iExposureSources, Set<? extends Source> iPrimarySources,
            Set<? extends Source> iFillerSources, Set<? extends Source> iContaminantSources,
            Set<? extends Source> iDisplaySources, Optional<SiafEntry> iSiaf) {
        fConfiguration = iConfiguration;
        fConflictModel = iConflictModel;
        fMetaData = iMetaData;
        // Null becomes empty, so later code can call ifPresent without checking.
        fSiaf = (iSiaf == null) ? Optional.empty() : iSiaf;
        setSources(iPointing, iExposureSources, iPrimarySources, iFillerSources, iDisplaySources);
        // Contaminants are set here and not in setSources, so refreshSources keeps the last
        // contaminant set.
        fContaminantSources = orEmpty(iContaminantSources);
    }

    private void setSources(PointingAndOrient iPointing, Set<? extends Source> iExposureSources,
            Set<? extends Source> iPrimarySources, Set<? extends Source> iFillerSources, Set<? extends Source> iDisplaySources) {
        fPointing = iPointing;
        fExposureSources = orEmpty(iExposureSources);
        fPrimarySources = orEmpty(iPrimarySources);
        fFillerSources = orEmpty(iFillerSources);
        fDisplaySources = orEmpty(iDisplaySources);
    }

    private static Set<? extends Source> orEmpty(Set<? extends Source> iSources) {
        return (iSources == null) ? Set.of() : iSources;
    }

    public CollapsedShutterViewPanel getCollapsedView() {
        return fCollapsedView;
    }

    public T getShutterConfiguration() {
        return fConfiguration;
    }

    /**
     * Only stores the configuration; nothing is redrawn until a refresh.
     */
    public void setShutterConfiguration(T iConfiguration) {
        fConfiguration = iConfiguration;
    }

    /**
     * These getters are read by CollapsedShutterViewPanel while it draws.
     */
    PointingAndOrient getPointingAndOrient() {
        return fPointing;
    }

    Set<? extends Source> getExposureSources() {
        return fExposureSources;
    }

    Set<? extends Source> getPrimarySources() {
        return fPrimarySources;
    }

    Set<? extends Source> getFillerSources() {
        return fFillerSources;
    }

    /**
     * Shows another configuration and its sources; iDone runs on the event thread once the
     * drawing is updated.
     */
    public void cleanAndRefreshSvg(MptUIContext iContext, T iConfiguration, MsaShutterConflictModel iConflictModel,
            ConfigurationMetaData iMetaData, PointingAndOrient iPointing, Set<? extends Source> iExposureSources,
            Set<? extends Source> iPrimarySources, Set<? extends Source> iFillerSources,
            Set<? extends Source> iContaminantSources, Set<? extends Source> iDisplaySources, Optional<SiafEntry> iSiaf,
            Runnable iDone) {
        // Context, values and drawing are replaced together; the redraw covers quadrants,
        // shutters, slit, sources and the title.
        setContext(iContext);
        setValues(iConfiguration, iConflictModel, iMetaData, iPointing, iExposureSources, iPrimarySources, iFillerSources,
                iContaminantSources, iDisplaySources, iSiaf);
        makeChange(() -> {
            drawAll();
            refreshCollapsedView();
        });
        selectSourcesFromContext();
        // iDone is posted to the Swing event thread once the update completes.
        whenUpdateComplete(() -> SwingUtilities.invokeLater(iDone));
    }

    /** Shows the shutters of iConfiguration (the sources stay). */
    public void cleanAndRefreshSvg(T iConfiguration) {
        setShutterConfiguration(iConfiguration);
        // Only the shutter groups are rebuilt; the sources, slit and title stay as drawn.
        makeChange(() -> {
            drawShutters();
            refreshCollapsedView();
        });
    }

    /** Shows other sources at a pointing (the shutters stay). */
    public void refreshSources(PointingAndOrient iPointing, Set<? extends Source> iExposureSources,
            Set<? extends Source> iPrimarySources, Set<? extends Source> iFillerSources, Set<? extends Source> iDisplaySources) {
        setSources(iPointing, iExposureSources, iPrimarySources, iFillerSources, iDisplaySources);
        // Source groups are rebuilt from the new sets, while the shutters and the contaminant set
        // stay.
        makeChange(() -> {
            drawSources();
            refreshCollapsedView();
        });
        selectSourcesFromContext();
    }

    private void refreshCollapsedView() {
        if (fCollapsedView != null) {
            fCollapsedView.cleanAndRefreshSvg();
        }
    }

    // Groups ////////////////////////////////////////////////////////////////////////////////////

    @Override
    void createShiftGroup() {
        fShiftGroup = createGroup("shift");
    }

    @Override
    void appendGroups() {
        fQuadGroup = createGroup("quadrants");
        fStuckGroup = createGroup("stuck");
        fMaskedGroup = createGroup("masked");
        fOpenGroup = createGroup("open");
        fConflictGroup = createGroup("conflicts");
        fSlitGroup = createGroup("slit");
        // SVG paints in document order, so the quadrants lie at the bottom and the slit cross lies
        // over the shutters and conflict marks.
        for (Element lGroup : List.of(fQuadGroup, fStuckGroup, fMaskedGroup, fOpenGroup, fConflictGroup, fSlitGroup)) {
            fShiftGroup.appendChild(lGroup);
        }
    }

    @Override
    void createSourceGroups() {
        // Candidates first, so exposure sources are drawn over them.
        for (SvgSourceStyle lStyle : List.of(SvgSourceStyle.SOURCE, SvgSourceStyle.CANDIDATE_FILLER,
                SvgSourceStyle.CANDIDATE_PRIMARY, SvgSourceStyle.EXPOSURE_CONTAMINANT, SvgSourceStyle.EXPOSURE_FILLER,
                SvgSourceStyle.EXPOSURE_PRIMARY)) {
            fSourceGroups.put(lStyle, createSourceGroup("", lStyle));
        }
    }

    @Override
    List<Element> getSourceGroups() {
        // A copy, in the order of creation.
        return new ArrayList<>(fSourceGroups.values());
    }

    // Drawing ///////////////////////////////////////////////////////////////////////////////////

    private void drawAll() {
        clear(fQuadGroup);
        for (Quadrant lQuadrant : Quadrant.values()) {
            MsaFramePoint lOrigin = lQuadrant.getFrameOrigin();
            // Each quadrant is an unrotated 1 by 1 rect at its frame origin.
            fQuadGroup.appendChild(createQuadElement(lQuadrant, lOrigin.getDispersion(), lOrigin.getSpatial(), 1.0, 1.0, 0.0));
        }
        drawShutters();
        drawSlit();
        drawSources();
        fTitle.setText(describe());
    }

    private String describe() {
        // Only modifiable configurations carry a name; any other configuration is titled
        // Configuration.
        String lName = (fConfiguration instanceof Configuration.ModifiableConfiguration lNamed) ? lNamed.getName() : null;
        StringBuilder lText = new StringBuilder((lName == null) ? "Configuration" : lName);
        // Pointing details are added only when both the pointing and its sky pointing exist.
        if (fPointing != null && fPointing.getPointing() != null) {
            lText.append("   pointing ").append(fPointing.getPointing().getCoords().raToString(2))
                 .append(" ").append(fPointing.getPointing().getCoords().decToString(1))
                 .append("   APA ").append(fPointing.getApa());
        }
        fSiaf.ifPresent(s -> lText.append("   slit ").append(s.getApertureName()));
        return lText.toString();
    }

    private void drawShutters() {
        clearShutterOpenGroup();
        clearMaskedGroup();
        clear(fStuckGroup);
        // With no configuration, all shutter groups are left empty.
        if (fConfiguration == null) {
            return;
        }
        // Every location is checked; CLOSED shutters draw nothing, since the quadrant background
        // already has their colour, and no mask outlines are drawn here.
        for (MsaLocation lLocation : MsaLocation.getUniverseIterator()) {
            ShutterState lState = fConfiguration.getShutterState(lLocation);
            if (lState == ShutterState.OPEN) {
                createShutter(lLocation, false);
                addConflicts(lLocation);
            } else if (lState == ShutterState.STUCK_OPEN || lState == ShutterState.STUCK_CLOSED) {
                // Stuck shutters cover the whole average shutter size, unlike open ones, which are
                // shrunk.
                fStuckGroup.appendChild(createShutterRect(lLocation, SHUTTER_COLORS.get(lState), 1.0));
            }
        }
    }

    private void drawSlit() {
        clear(fSlitGroup);
        // The slit center is marked only when a SiafEntry is present.
        fSiaf.ifPresent(lSlit -> {
            MsaFramePoint lCenter = new MsaFramePoint(MsaInstrumentModel.getInstance().getSlitCenter(lSlit));
            Element lMark = SvgShapeProvider.CROSS.createElement(svgDoc, lCenter);
            lMark.setAttribute("style", "stroke:none;fill:rgb(220,20,60)");
            fSlitGroup.appendChild(lMark);
        });
    }

    /**
     * Each source once: exposure sources as circles (primary, filler, or contaminant when neither),
     * the other sources shown as squares; contaminants not in the exposure as circles too.
     */
    private void drawSources() {
        fSourceGroups.values().forEach(this::clear);
        // Without a pointing no source can be placed, so the groups stay empty.
        if (fPointing == null) {
            return;
        }
        // A source is drawn at most once and keeps the first style it gets: the exposure set wins
        // over the contaminant set, which wins over the display set, so a source that is both in
        // the exposure and on display is drawn only in an exposure style.
        Set<Source> lDrawn = new HashSet<>();
        for (Source lSource : fExposureSources) {
            SvgSourceStyle lStyle = fPrimarySources.contains(lSource) ? SvgSourceStyle.EXPOSURE_PRIMARY
                    : fFillerSources.contains(lSource) ? SvgSourceStyle.EXPOSURE_FILLER : SvgSourceStyle.EXPOSURE_CONTAMINANT;
            drawSource(lSource, lStyle, lDrawn);
        }
        for (Source lSource : fContaminantSources) {
            drawSource(lSource, SvgSourceStyle.EXPOSURE_CONTAMINANT, lDrawn);
        }
        for (Source lSource : fDisplaySources) {
            SvgSourceStyle lStyle = fPrimarySources.contains(lSource) ? SvgSourceStyle.CANDIDATE_PRIMARY
                    : fFillerSources.contains(lSource) ? SvgSourceStyle.CANDIDATE_FILLER : SvgSourceStyle.SOURCE;
            drawSource(lSource, lStyle, lDrawn);
        }
        // Gives the new elements the size for the current scale.
        scaleSources();
    }

    private void drawSource(Source iSource, SvgSourceStyle iStyle, Set<Source> iDrawn) {
        // The source is recorded even when it falls off the canvas, so the later loops skip it as
        // well.
        if (iDrawn.add(iSource)) {
            MsaFramePoint lPoint = new MsaFramePoint(MsaInstrumentModel.getInstance().skyToMsa(iSource.position(), fPointing));
            double lLimit = MsaQuadRegionModel.FRAME_SIZE + VIEW_MARGIN;
            // Only sources strictly between -0.05 and the frame size plus 0.05 on both axes are
            // drawn.
            if (lPoint.getDispersion() > -VIEW_MARGIN && lPoint.getDispersion() < lLimit
                    && lPoint.getSpatial() > -VIEW_MARGIN && lPoint.getSpatial() < lLimit) {
                fSourceGroups.get(iStyle).appendChild(createSourceElement(iSource, lPoint, iStyle));
            }
        }
    }

    /** A quadrant's background, iOrientation degrees turned about its corner. */
    Element createQuadElement(Quadrant iId, double iOffsetX, double iOffsetY, double iWidth, double iHeight, double iOrientation) {
        Element lQuad = svgDoc.createElementNS(SVG_NS, "rect");
        lQuad.setAttribute("id", "quadrant" + iId.getNumber());
        lQuad.setAttribute("x", formatString(iOffsetX));
        lQuad.setAttribute("y", formatString(iOffsetY));
        lQuad.setAttribute("width", formatString(iWidth));
        lQuad.setAttribute("height", formatString(iHeight));
        lQuad.setAttribute("fill", SHUTTER_COLORS.get(ShutterState.CLOSED));
        lQuad.setAttribute("stroke", "gray");
        lQuad.setAttribute("stroke-width", formatString(0.003));
        // The rotation is about the quadrant's corner at iOffsetX, iOffsetY.
        if (iOrientation != 0.0) {
            lQuad.setAttribute("transform", String.format("rotate(%s %s %s)", formatString(iOrientation),
                    formatString(iOffsetX), formatString(iOffsetY)));
        }
        return lQuad;
    }

    /**
     * The shutter of the quadrant under the mouse, or {@link MsaLocation#INVALID_LOCATION} when
     * the point is in no shutter of that quadrant.
     */
    MsaLocation getShutterInfo(DOMMouseEvent iEvent, SVGLocatable iTarget, Quadrant iQuadrant) {
        // The mouse's client coordinates are mapped into the target's user space through the
        // inverse of the target's screen matrix.
        SVGMatrix lToUser = iTarget.getScreenCTM().inverse();
        SVGPoint lPoint = ((SVGSVGElement) svgDoc.getDocumentElement()).createSVGPoint();
        lPoint.setX(iEvent.getClientX());
        lPoint.setY(iEvent.getClientY());
        SVGPoint lUser = lPoint.matrixTransform(lToUser);
        MsaLocation lLocation = new MsaFramePoint(lUser.getX(), lUser.getY()).getLocation();
        // A point in another quadrant, or in no shutter, gives INVALID_LOCATION.
        return (lLocation.isValid() && lLocation.quadrant() == iQuadrant) ? lLocation : MsaLocation.INVALID_LOCATION;
    }

    private Element createShutterRect(MsaLocation iLocation, String iFill, double iOpenFraction) {
        MsaFramePoint lCenter = MsaFramePoint.getCenter(iLocation);
        // The rect is iOpenFraction of the average shutter size, centered on the shutter; a
        // fraction of 0.9 puts its corner 0.45 of a shutter left of the center and 0.45 of a
        // shutter above it.
        double lWidth = sAvgShutterSize.getDispersion() * iOpenFraction;
        double lHeight = sAvgShutterSize.getSpatial() * iOpenFraction;
        Element lRect = svgDoc.createElementNS(SVG_NS, "rect");
        lRect.setAttribute("x", formatString(lCenter.getDispersion() - lWidth / 2));
        lRect.setAttribute("y", formatString(lCenter.getSpatial() - lHeight / 2));
        lRect.setAttribute("width", formatString(lWidth));
        lRect.setAttribute("height", formatString(lHeight));
        lRect.setAttribute("fill", iFill);
        return lRect;
    }

    /** Draws an open shutter; with iMask (and masks shown) it is outlined as masked for planning. */
    void createShutter(MsaLocation iLocation, boolean iMask) {
        // Removing first makes a redraw of the same location replace its elements instead of
        // adding a second set.
        removeShutter(iLocation);
        Element lRect = createShutterRect(iLocation, SHUTTER_COLORS.get(ShutterState.OPEN), 1.0 - MsaQuadRegionModel.MeanBarFractionalWidth);
        fOpenGroup.appendChild(lRect);
        fOpenShutters.put(iLocation, lRect);
        if (iMask && fShowMasks) {
            Element lMask = createShutterRect(iLocation, "none", 1.0);
            lMask.setAttribute("stroke", MASK_COLORS.get(Mask.MaskStatus.MASKED));
            // The outline has the full shutter size and a stroke a quarter of the shutter's
            // spatial size.
            lMask.setAttribute("stroke-width", formatString(sAvgShutterSize.getSpatial() / 4));
            fMaskedGroup.appendChild(lMask);
            fMaskedShutters.put(iLocation, lMask);
        }
    }

    /**
     * Does nothing for a location that is not drawn; its conflict marks are left for
     * removeConflicts.
     */
    void removeShutter(MsaLocation iLocation) {
        Element lRect = fOpenShutters.remove(iLocation);
        if (lRect != null) {
            fOpenGroup.removeChild(lRect);
        }
        Element lMask = fMaskedShutters.remove(iLocation);
        if (lMask != null) {
            fMaskedGroup.removeChild(lMask);
        }
    }

    /** Marks the stuck-closed shutters of the slitlet around an open shutter (the rows next to it). */
    void addConflicts(MsaLocation iLocation) {
        // Earlier marks for this shutter are removed first, so a repeated call does not double
        // them.
        removeConflicts(iLocation);
        List<Element> lMarks = new ArrayList<>();
        for (int lRow : new int[] {iLocation.row() - 1, iLocation.row() + 1}) {
            // Rows outside 1 to the maximum row count are skipped.
            if (lRow < 1 || lRow > MsaDimensions.getMaxRows()) {
                continue;
            }
            MsaLocation lNeighbour = MsaLocation.getLocation(iLocation.dispersion(), lRow);
            // Requires a non-null fConfiguration; a neighbour in another quadrant is not marked,
            // and a stuck-closed shutter between two open ones gets one mark from each of them.
            if (lNeighbour.isValid() && lNeighbour.quadrant() == iLocation.quadrant()
                    && fConfiguration.getShutterState(lNeighbour) == ShutterState.STUCK_CLOSED) {
                Element lMark = createShutterRect(lNeighbour, CONFLICT_COLOR, 1.0);
                fConflictGroup.appendChild(lMark);
                lMarks.add(lMark);
            }
        }
        // Only shutters with at least one mark are kept in the map.
        if (!lMarks.isEmpty()) {
            fConflicts.put(iLocation, lMarks);
        }
    }

    void removeConflicts(MsaLocation iLocation) {
        List<Element> lMarks = fConflicts.remove(iLocation);
        if (lMarks != null) {
            lMarks.forEach(fConflictGroup::removeChild);
        }
    }

    void clearShutterOpenGroup() {
        // Open shutters and conflict marks are cleared together, in the DOM and in the maps,
        // because the marks belong to open shutters.
        clear(fOpenGroup);
        clear(fConflictGroup);
        fOpenShutters.clear();
        fConflicts.clear();
    }

    void clearMaskedGroup() {
        clear(fMaskedGroup);
        fMaskedShutters.clear();
    }

    /** The open shutters drawn now. */
    Set<MsaLocation> getOpenShutters() {
        // A copy, so callers may sort or change it without touching the map.
        return new HashSet<>(fOpenShutters.keySet());
    }

    private void clear(Element iGroup) {
        while (iGroup.getFirstChild() != null) {
            iGroup.removeChild(iGroup.getFirstChild());
        }
    }
}
