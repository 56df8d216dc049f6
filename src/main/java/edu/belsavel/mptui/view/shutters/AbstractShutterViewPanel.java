/*
 * Draws catalog sources as SVG markers inside a shift group, reacts to hover and click on them,
 * keeps their highlight in step with the selected targets of an optional context, and keeps
 * markers a fixed screen size when the canvas zooms. Subclasses create the shift group and the
 * source groups. createSourceGroup gives each group a fill style, a shape and listeners, and
 * createSourceElement adds one child per source, with the source name as its id. A source element
 * counts as selected exactly when it has its own "style" attribute. Selection is applied to the
 * document through makeChange.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.view.SvgDocPanel;

import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public abstract class AbstractShutterViewPanel extends SvgDocPanel {

    private static final String STROKE_STYLE = "stroke:none;";
    /**
     * Set on the element itself, so this fill overrides the fill the element inherits from its
     * group's style.
     */
    private static final String SOURCE_SELECTED_STYLE = "stroke:none;fill:magenta";

    /**
     * Target on-screen radius; scaleElement divides it by the canvas scale to cancel the zoom.
     */
    private static final double SOURCE_RADIUS = 4.0;
    /**
     * User-data key under which each source group stores the SvgShape that scaleSources uses to
     * resize the group's children.
     */
    protected static final String SOURCE_SVG_SHAPE_KEY = "svg_shape";

    /**
     * May hold null; clicks then toggle highlights directly instead of going through the context.
     */
    private final CosiObject<MptUIContext> fContext = new CosiObject<>();

    /**
     * Sources searched by name when a click adds to or removes from the context's selection.
     */
    Set<? extends Source> fDisplaySources = new HashSet<>();

    // SVG Elements
    Element fShiftGroup;

    /**
     * Size of one shutter as a fraction of a quadrant: 1 / columns wide and 1 / rows high.
     */
    static final MsaFramePoint sAvgShutterSize = new MsaFramePoint(
            1.0 / MsaDimensions.getMaxColumnsPerQuadrant(),
            1.0 / MsaDimensions.getMaxRowsPerQuadrant());

    private static final String COLOR_PRIMARY_SOURCE = "rgb(34,139,34)";
    private static final String COLOR_FILLER_SOURCE = "rgb(56,149,211)";
    private static final String COLOR_CONTAMINANT_SOURCE = "rgb(0,0,0)";

    /**
     * Each style pairs a legend name, a fill color and a marker shape: exposure styles are circles
     * and candidate styles are squares.
     */
    public static enum SvgSourceStyle {
        EXPOSURE_PRIMARY("Exposure Primary", COLOR_PRIMARY_SOURCE, SvgShapeProvider.CIRCLE),
        EXPOSURE_FILLER("Exposure Filler", COLOR_FILLER_SOURCE, SvgShapeProvider.CIRCLE),
        EXPOSURE_CONTAMINANT("Exposure Contaminant", COLOR_CONTAMINANT_SOURCE, SvgShapeProvider.CIRCLE),
        SELECTED_SOURCE("Selected", "magenta", SvgShapeProvider.CIRCLE),

        CANDIDATE_PRIMARY("Candidate Primary", COLOR_PRIMARY_SOURCE, SvgShapeProvider.SQUARE),
        CANDIDATE_FILLER("Candidate Filler", COLOR_FILLER_SOURCE, SvgShapeProvider.SQUARE),
        SOURCE("Candidate", COLOR_CONTAMINANT_SOURCE, SvgShapeProvider.SQUARE),
        SELECTED_CANDIDATE("Selected Candidate", "magenta", SvgShapeProvider.SQUARE);

        final String fName;
        final String fColor;
        final SvgShape fShape;

        SvgSourceStyle(String iName, String iColor, SvgShape iShape) {
            fName = iName;
            fColor = iColor;
            fShape = iShape;
        }

        String getName() {
            return this.fName;
        }

        /**
         * The style is for the group element, for example EXPOSURE_PRIMARY gives
         * "stroke:none;fill:rgb(34,139,34)".
         */
        String getStyle() {
            return "stroke:none;fill:" + fColor;
        }

        SvgShape getShape() {
            return this.fShape;
        }

        String getColor() {
            return this.fColor;
        }
    }

    // SVG shapes and scalable elements
    interface SvgShape {
        public Element createElement(Document iDoc, MsaFramePoint iLocation);

        public void scaleElement(Element iElement, double iScale);
    }

    private static class SvgCircle implements SvgShape {

        @Override
        public Element createElement(Document iDoc, MsaFramePoint iLocation) {
            Element lElement = iDoc.createElementNS("http://www.w3.org/2000/svg", "circle");
            // Dispersion maps to x and spatial to y; Locale.ROOT keeps '.' as the decimal mark
            // that SVG needs, whatever the default locale.
            lElement.setAttribute("cx", String.format(Locale.ROOT, "%f",iLocation.getDispersion()));
            lElement.setAttribute("cy", String.format(Locale.ROOT, "%f",iLocation.getSpatial()));
            lElement.setAttribute("r", String.format(Locale.ROOT, "%f",SOURCE_RADIUS));
            return lElement;
        }

        @Override
        public void scaleElement(Element iElement, double iScale) {
            // Example: at canvas scale 2 the radius becomes 2, which the transform draws as 4
            // pixels.
            double lNewRadius = SOURCE_RADIUS / iScale;
            iElement.setAttribute("r", String.format(Locale.ROOT, "%.10f", lNewRadius));
        }
    }

    /**
     * Stores the outline as relative dx,dy offsets; each pair becomes one "l" segment from the
     * shape's start point.
     */
    private static class SvgPath implements SvgShape {
        final ImmutableList<Double> fPath;
        private SvgPath(ImmutableList<Double> iPath) {
            // An odd count would leave a dx without its dy and make createPath read past the end.
            Preconditions.checkArgument(iPath.size() % 2 == 0, "There should be even number of points");
            fPath = iPath;
        }

        /**
         * Square at scale 2 with prefix "m 10.000000,20.000000" gives "m
         * 10.000000,20.000000l-1.5,-1.5 l3.0,0.0 l0.0,3.0 l-3.0,0.0 l0.0,-3.0 z". Only the offsets
         * shrink, so the shape stays anchored at its location.
         */
        private String createPath(String iPrefix, double iScale) {
            StringBuilder lFormat = new StringBuilder(iPrefix);
            for (int i = 0; i < fPath.size(); i = i + 2) {
                lFormat.append("l")
                       .append(fPath.get(i) / iScale)
                       .append(",")
                       .append(fPath.get(i+1) / iScale)
                       .append(" ");
            }
            lFormat.append("z");
            return lFormat.toString();
        }

        @Override
        public Element createElement(Document iDoc, MsaFramePoint iLocation) {
            Element lElement = iDoc.createElementNS("http://www.w3.org/2000/svg", "path");
            // Original path prefix
            lElement.setAttribute("originalPrefix", String.format(Locale.ROOT, "m %f,%f", iLocation.getDispersion(), iLocation.getSpatial()));
            lElement.setAttribute( "d", createPath(lElement.getAttribute("originalPrefix"), 1.0) );
            return lElement;
        }

        @Override
        public void scaleElement(Element iElement, double iScale) {
            // Rebuild the path at the new scale
            iElement.setAttribute( "d", createPath(iElement.getAttribute("originalPrefix"), iScale) );
        }
    }

    private static class SvgCross extends SvgPath {
        private SvgCross () {
            super(ImmutableList.of(0.0, -5.0, 1.0, 4.0, 4.0, 1.0, -4.0, 1.0, -1.0,
                    4.0, -1.0, -4.0, -4.0, -1.0, 4.0, -1.0));
        }
    }

    private static class SvgSquare extends SvgPath {
        private SvgSquare () {
            super(ImmutableList.of(-3.0, -3.0, 6.0, 0.0, 0.0, 6.0, -6.0, 0.0, 0.0, -6.0));
        }
    }

    /**
     * Enum constants wrap single shape instances, so one shape can sit in a group's user data and
     * serve every element in that group.
     */
    enum SvgShapeProvider implements SvgShape {
        CIRCLE(new SvgCircle()),
        SQUARE(new SvgSquare()),
        CROSS(new SvgCross());

        private final SvgShape fShape;

        SvgShapeProvider(SvgShape iShape) {
            this.fShape = Preconditions.checkNotNull(iShape);
        }

        @Override
        public Element createElement(Document iDoc, MsaFramePoint iLocation) {
            return this.fShape.createElement(iDoc, iLocation);
        }

        @Override
        public void scaleElement(Element iElement, double iScale) {
            this.fShape.scaleElement(iElement, iScale);
        }

    }

    /**
     * A null context is allowed; the save button is hidden for every subclass.
     */
    AbstractShutterViewPanel(MptUIContext iContext) {
        super();

        // Set up view context
        fContext.set(iContext);

        // Save button hidden in panels deriving from this class
        fSaveButton.setVisible(false);

        Cosi.completeInitialization(this, AbstractShutterViewPanel.class);
    }

    MptUIContext getContext() {
        return fContext.get();
    }

    void setContext(MptUIContext iContext) {
        this.fContext.set(iContext);
    }

    // SVG Element creation ///////////////////////////////////////////////////////////////////////

    abstract void createShiftGroup();

    abstract void appendGroups();

    abstract void createSourceGroups();

    abstract List<Element> getSourceGroups();

    /**
     * An empty id leaves the group without an id attribute.
     */
    Element createGroup(String iId) {
        Element lGroup = svgDoc.createElementNS("http://www.w3.org/2000/svg", "g");
        if(! iId.isEmpty()) {
            lGroup.setAttribute("id", iId);
        }
        return lGroup;
    }

    /**
     * Children inherit the group's fill and stroke. Listeners sit on the group, but the handlers
     * read evt.getTarget(), the element that received the event.
     */
    Element createSourceGroup(String iId, SvgSourceStyle iSourceStyle) {
        Element lSourceGroup = createGroup(iId);
        lSourceGroup.setAttribute("style", iSourceStyle.getStyle());
        lSourceGroup.setUserData(SOURCE_SVG_SHAPE_KEY, iSourceStyle.getShape() , null);

        // Mouse over to change status bar tooltip based on hovered source
        ((EventTarget) lSourceGroup).addEventListener("mouseover", this::handleMouseoverForSources, false);
        // Mouse event listeners for toggling sources's style and applying/removing selection to/from context
        ((EventTarget) lSourceGroup).addEventListener("customclick" , this::handleMouseClickForSources, false);

        return lSourceGroup;
    }

    void appendSourceGroups() {
        getSourceGroups().forEach(fShiftGroup::appendChild);
    }

    void deleteSourceGroups() {
        // Each group must currently be a child of fShiftGroup; DOM removeChild throws otherwise.
        getSourceGroups().forEach(fShiftGroup::removeChild);
    }

    private  void handleMouseoverForSources(Event evt) {
        // The target's id is the source name set by createSourceElement.
        Element lElement = (Element) evt.getTarget();
        if (lElement != null) {
            fStatusLabel.setText("Source " + lElement.getAttribute("id"));
        }
    }

    /**
     * With a context, a click only changes the context's selection, and the highlight follows when
     * selection is reapplied from the context. Without a context, the element is toggled directly.
     * The id is the source name.
     */
    void handleMouseClickForSources(Event evt) {
        // A present style attribute means the source is highlighted, so the click removes it from
        // the selection; otherwise it adds it. Every display source with that name is matched, and
        // an empty set is passed when none matches.
        Element lElement = (Element) evt.getTarget();
        String lId = lElement.getAttribute("id");

        // Toggle style and update context on click
        if (getContext() != null) {
            if (lElement.hasAttribute("style")) {
                getContext().removeSelectedTargets(
                        fDisplaySources.stream().filter( source -> source.getName().equals(lId)).collect(Collectors.toSet()));
            } else {
                getContext().addSelectedTargets(
                        fDisplaySources.stream().filter( source -> source.getName().equals(lId)).collect(Collectors.toSet()));
            }
        } else {
            toggleSourceStyle(lElement);
        }
    }

    /**
     * A null element, for example from an unknown id, is ignored.
     */
    void toggleSourceStyle(Element iElement) {
        if (iElement != null) {
            if (iElement.hasAttribute("style")) {
                unselectSource(iElement);
            } else {
                selectSource(iElement);
            }
        }
    }

    void toggleSourceStyle(String iId) {
        toggleSourceStyle(svgDoc.getElementById(iId));
    }

    private void selectSource(Element iElement) {
        // The guard makes repeated selection harmless and keeps an existing style.
        if (iElement != null && !iElement.hasAttribute("style")) {
            iElement.setAttribute("style", SOURCE_SELECTED_STYLE);
        }
    }

    private void selectSource(String iId) {
        selectSource(svgDoc.getElementById(iId));
    }

    private void unselectSource(Element iElement) {
        if (iElement != null && iElement.hasAttribute("style")) {
            iElement.removeAttribute("style");
        }
    }

    private void unselectAllSources() {
        // Casts each group child to Element, so source groups must contain only elements.
        getSourceGroups()
                .forEach(group -> nodeListAsList(group.getChildNodes()).forEach(node -> unselectSource((Element) node)));
    }

    Element createSourceElement(Source iSource, MsaFramePoint iLocation, SvgSourceStyle iSourceStyle) {
        Element lElement = iSourceStyle.getShape()
                                       .createElement(svgDoc, iLocation);
        // This id is what toggleSourceStyle(String), selectSource(String) and the click handlers
        // use to find the element again.
        lElement.setAttribute("id", iSource.getName());


        return lElement;
    }

    Element createSourceElement(Source iSource, MsaPoint iLocation, SvgSourceStyle iSourceStyle) {
        return createSourceElement(iSource, new MsaFramePoint(iLocation), iSourceStyle);
    }

    void scaleSources() {
        AffineTransform crt = fSvgCanvas.getRenderingTransform();
        // The smaller axis scale is used, for example scaleX 3 and scaleY 2 give 2. With no
        // transform the scale is 1.0, giving the base size.
        double lNewScale = crt == null ? 1.0 : Math.min(crt.getScaleX(), crt.getScaleY());

        // Scale source groups
        getSourceGroups().forEach(group -> {
            // Groups without a stored shape are skipped.
            SvgShape lShape = (SvgShape) group.getUserData(SOURCE_SVG_SHAPE_KEY);
            if(lShape != null) {
                nodeListAsList(group.getChildNodes())
                        .forEach(source -> lShape.scaleElement((Element)source, lNewScale));
            }
        });
    }

    void whenUpdateComplete(Runnable iRunnable) {
        makeChange(iRunnable);
    }

    static String formatString(double num) {
        // Seven decimals with '.', for example 2.5 becomes "2.5000000".
        return String.format(Locale.ROOT, "%.7f", num);
    }

    void selectSourcesFromContext() {
        if (getContext() != null && getContext().getSelectedTargets() != null) {
            // The targets are copied now because the lambda runs later inside makeChange.
            Set<Source> lSelectedTargets = new HashSet(getContext().getSelectedTargets());
            if (!lSelectedTargets.isEmpty()) {
                // Clearing first drops highlights on sources that are no longer selected; an empty
                // selection only clears.
                makeChange(()
                        -> { unselectAllSources();
                             lSelectedTargets.forEach(s -> selectSource(s.getName()));
                        });
            } else {
                makeChange(this::unselectAllSources);
            }
        }
    }

    /**
     * Runs with priority 40 and reapplies the context's selection to the drawing whenever it
     * fires.
     */
    @CosiConstraint(priority = 40)
    private void refreshSourcesFromContext() {
        if (getContext() != null && getContext().getSelectedTargets() != null) {
            selectSourcesFromContext();
        }
    }

}
