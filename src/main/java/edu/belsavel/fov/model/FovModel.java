package edu.belsavel.fov.model;

import Jama.Matrix;

import edu.belsavel.apt.model.OrientRange;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.apt.multimagcatalogclients.Gsc2VoTableClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.bot.tool.BotResultStore;
import edu.belsavel.fov.model.apertures.ApertureMap;
import edu.belsavel.hst.SiafPhase2NameMap;
import edu.belsavel.hst.SiafPhase2NameMapElement;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.coords.Transform;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafIo;

import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.sea.science.SiafApertureAdapter;
import gov.nasa.gsfc.sea.science.VoTableBinding;
import gov.nasa.gsfc.sea.science.VoTableUtil;
import gov.nasa.gsfc.util.MessageLogger;

import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * The field of view of one exposure: the exposure's SIAF aperture placed at its target and
 * orient. {@link #getDom()} is the FoV VOTable Aladin draws (a plane that can be moved and
 * rolled); the other tables are drawn beside it. The apertures come from the HST SIAF shipped as
 * /datafiles/siaf/HstSiaf.xml, chosen through the SIAF name map (config, aperture, spectral element).
 */
public class FovModel extends AllFovMember implements VoTableBinding {

    private static final String SIAF_FILE = "/datafiles/siaf/HstSiaf.xml";
    /** Orients at which the extent table outlines the field of view. */
    private static final int EXTENT_ORIENT_STEP = 30;
    private static final Map<String, String> BOT_COLORS = Map.of("Health", "red", "Safe", "green", "Science", "orange", "Unknown", "gray");
    private static final String GSC2_SERVER = "gsss.belsavel.edu";
    private static final String GSC2_SCRIPT = "/webservices/vo/ConeSearch.aspx";

    private static SiafEntries sSiaf = null;
    private static SiafPhase2NameMap sNameMap = null;

    static {
        TinaAdapterFactory.registerTinaAdapter(SiafApertureAdapter.class, SiafEntry.class, ApertureIF.class, SiafApertureAdapter.class);
    }

    private final AladinExposure fExposure;
    private String fLabel;
    private boolean fInContext = true;
    private boolean fShow = true;
    private boolean fShowWholeFov = true;
    private boolean fShowSingleAperture = false;
    private boolean fShowOpacity = true;
    private boolean fShowExtentVoTables = false;
    private boolean fShowBotVoTables = true;
    /** The epoch proper motion is applied to, or null when it is not applied. */
    private Double fPmEpoch = null;
    /** The Bright Object Tool results last sent to Aladin. */
    private Object fBotData = null;
    private String fProposedOrient = "";
    /** A target proposed by dragging the FoV when dragging does not move the target, or null. */
    private Coords fProposedTarget = null;
    private final Vector<Vector<VoTableContainer>> fExtentVoTables = new Vector<>();

    public FovModel(AladinExposure iExposure, String iLabel) {
        fExposure = iExposure;
        fLabel = iLabel;
    }

    public AladinExposure getExposure() {
        return fExposure;
    }

    public String getLabel() {
        return fLabel;
    }

    @Override
    public String getUniqueLabel() {
        return fLabel;
    }

    public void setUniqueLabel(String iLabel) {
        String lOld = fLabel;
        fLabel = iLabel;
        firePropertyChange("UniqueLabel", lOld, iLabel);
    }

    /** Drawable: displayed, with a fixed target and a known aperture. */
    @Override
    public boolean isValid() {
        return fExposure.getNoDisplay() == null && fExposure.getAladinTarget() != null && getPrimaryAperture() != null;
    }

    public boolean getInContext() {
        return fInContext;
    }

    /** Whether the exposure is among the selected ones; a FoV out of context leaves Aladin. */
    public void setInContext(boolean iInContext) {
        boolean lOld = fInContext;
        fInContext = iInContext;
        firePropertyChange("InContext", lOld, iInContext);
    }

    public boolean getShow() {
        return fShow;
    }

    public void setShow(boolean iShow) {
        boolean lOld = fShow;
        fShow = iShow;
        firePropertyChange("Show", lOld, iShow);
    }

    public boolean getShowWholeFov() {
        return fShowWholeFov;
    }

    public boolean getShowSingleMosaic() {
        return false;
    }

    public boolean getShowSingleAperture() {
        return fShowSingleAperture;
    }

    public boolean getShowOpacity() {
        return fShowOpacity;
    }

    /** Whether the apertures are filled (true) or transparent. */
    public void setShowOpacity(boolean iShowOpacity) {
        boolean lOld = fShowOpacity;
        fShowOpacity = iShowOpacity;
        firePropertyChange("ShowOpacity", lOld, iShowOpacity);
    }

    /** The number of layers drawn: the apertures plus the tables shown. */
    public int getNumPlanes() {
        return getFovApertures().size() + (fShowExtentVoTables ? fExtentVoTables.size() : 0);
    }

    public boolean getShowCircles() {
        return false;
    }

    public boolean getShowOffsetLine() {
        return false;
    }

    public boolean getShowOffsetAxes() {
        return false;
    }

    public boolean getRollable() {
        return true;
    }

    public boolean getMovable() {
        return true;
    }

    /** The exposure's aperture, or null when the SIAF has none for its setup. */
    public ApertureIF getPrimaryAperture() {
        return lookupAperture(fExposure);
    }

    public Vector<ApertureIF> getFovApertures() {
        Vector<ApertureIF> lApertures = new Vector<>();
        ApertureIF lPrimary = getPrimaryAperture();
        if (lPrimary != null) {
            lApertures.add(lPrimary);
        }
        return lApertures;
    }

    public ApertureIF getMosaicAperture() {
        return null;
    }

    public Collection<ApertureIF> getAperturesToDraw() {
        return new ArrayList<>();
    }

    public Collection<ApertureIF> getParallelApertures() {
        return new ArrayList<>();
    }

    public boolean getShowBotVoTables() {
        return fShowBotVoTables;
    }

    public void setShowBotVoTables(boolean iShow) {
        boolean lOld = fShowBotVoTables;
        fShowBotVoTables = iShow;
        firePropertyChange("ShowVoTables", lOld, iShow);
    }

    /**
     * The Bright Object Tool's results for the exposure copy (its BOT_TOOL_DATA): one table per
     * concern and catalog ("Health GSC2", "Safe Galex"...), coloured by concern.
     */
    public Vector<Vector<VoTableContainer>> getBotVoTables() {
        Vector<Vector<VoTableContainer>> lTables = new Vector<>();
        if (fExposure instanceof TinaDocumentElement lCopy && lCopy.getTemporaryToolData(BotResultStore.BOT_TOOL_DATA) instanceof Map<?, ?> lData) {
            Vector<VoTableContainer> lBotTables = new Vector<>();
            for (Map.Entry<?, ?> lEntry : new TreeMap<>(lData).entrySet()) {
                String lKey = lEntry.getKey().toString();
                String lConcern = lKey.split(" ")[0];
                if (lEntry.getValue() instanceof String lVoTable && BOT_COLORS.containsKey(lConcern) && !lKey.endsWith("_shape")) {
                    Object lShape = lData.get(lKey + "_shape");
                    lBotTables.add(new VoTableContainer(lKey + " " + fLabel, lVoTable, BOT_COLORS.get(lConcern), (lShape == null) ? "square" : lShape.toString()));
                }
            }
            lTables.add(lBotTables);
        }
        return lTables;
    }

    /**
     * Called when the Bright Object Tool may have new results: the tables are sent again when the
     * copy's results were replaced since they were last sent.
     */
    public void botDataChanged() {
        Object lData = (fExposure instanceof TinaDocumentElement lCopy) ? lCopy.getTemporaryToolData(BotResultStore.BOT_TOOL_DATA) : null;
        if (lData != fBotData) {
            fBotData = lData;
            firePropertyChange("VoTables", null, lData);
        }
    }

    public boolean getShowExtentVoTables() {
        return fShowExtentVoTables;
    }

    public void setShowExtentVoTables(boolean iShow) {
        boolean lOld = fShowExtentVoTables;
        fShowExtentVoTables = iShow;
        firePropertyChange("ShowExtentVoTables", lOld, iShow);
    }

    public Vector<Vector<VoTableContainer>> getExtentVoTables() {
        return fExtentVoTables;
    }

    /**
     * Rebuilds the extent table: the corners of the field of view at every orient in steps of 30
     * degrees, i.e. the area the exposure may cover whatever its orient.
     */
    public void computeExtentTable() {
        fExtentVoTables.clear();
        Coords lTarget = getTargetCoords();
        ApertureIF lPrimary = getPrimaryAperture();
        if (lTarget == null || lPrimary == null) {
            return;
        }
        Element lTable = new Element("TABLE", VO_TABLE_NAMESPACE);
        lTable.setAttribute("name", "Orients " + fLabel);
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "RA"}, {"ucd", "pos.eq.ra;meta.main"}, {"datatype", "double"}, {"unit", "deg"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "DEC"}, {"ucd", "pos.eq.dec;meta.main"}, {"datatype", "double"}, {"unit", "deg"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "Orient"}, {"datatype", "int"}, {"unit", "deg"}}));
        Element lRows = new Element("TABLEDATA", VO_TABLE_NAMESPACE);
        for (int lOrient = 0; lOrient < 360; lOrient += EXTENT_ORIENT_STEP) {
            for (Coords lCorner : getCornersOnSky(lPrimary, lTarget, lOrient)) {
                Element lRow = new Element("TR", VO_TABLE_NAMESPACE);
                lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(Double.toString(lCorner.ra().inDegrees())));
                lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(Double.toString(lCorner.dec().inDegrees())));
                lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(Integer.toString(lOrient)));
                lRows.addContent(lRow);
            }
        }
        lTable.addContent(new Element("DATA", VO_TABLE_NAMESPACE).addContent(lRows));
        Element lVoTable = new Element("VOTABLE", VO_TABLE_NAMESPACE).setAttribute("version", "1.1");
        lVoTable.addContent(new Element("RESOURCE", VO_TABLE_NAMESPACE).addContent(lTable));
        Vector<VoTableContainer> lTables = new Vector<>();
        lTables.add(new VoTableContainer("Orients " + fLabel, new XMLOutputter().outputString(new Document(lVoTable)), "orange", "dot"));
        fExtentVoTables.add(lTables);
    }

    public void computeOffAxisVoTable() {
    }

    public boolean getShowOffAxisVoTables() {
        return false;
    }

    public Vector<Vector<VoTableContainer>> getOffAxisVoTables() {
        return new Vector<>();
    }

    public Vector<Vector<VoTableContainer>> getSourcesVoTables() {
        return new Vector<>();
    }

    public List<Object> getEphemeris() {
        return new ArrayList<>();
    }

    public Vector<Vector<VoTableContainer>> getEphemerisTables() {
        return new Vector<>();
    }

    /**
     * The GSC2 stars around iCenter (the FoV's target when null) out to the FoV's extent (at least
     * 1 arcmin), as one table with their F and J magnitudes; empty when there is no position, no
     * star or the catalog cannot be reached (the server is set as for the Bright Object Tool,
     * bot.catalog.url).
     */
    public Vector<Vector<VoTableContainer>> getGuideStarVoTables(Coords iCenter) {
        Vector<Vector<VoTableContainer>> lTables = new Vector<>();
        Coords lCenter = (iCenter != null) ? iCenter : getTargetCoords();
        if (lCenter == null) {
            return lTables;
        }
        double lRadius = Math.max(1.0, getMaxExtentArcsec(0.0) / 60.0);
        MultiMagTarget[] lStars;
        try {
            Gsc2VoTableClient lClient = new Gsc2VoTableClient();
            lClient.setServerName(GSC2_SERVER);
            lClient.setScriptLocation(GSC2_SCRIPT);
            lClient.setShortDatabaseName("GSC2");
            lStars = lClient.getCatalogEntries(lCenter, lRadius);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Cannot get guide stars: " + e);
            return lTables;
        }
        if (lStars.length == 0) {
            return lTables;
        }
        String lName = "Guide Stars " + fLabel;
        Element lTable = new Element("TABLE", VO_TABLE_NAMESPACE).setAttribute("name", lName);
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "Name"}, {"ucd", "meta.id;meta.main"}, {"datatype", "char"}, {"arraysize", "*"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "RA"}, {"ucd", "pos.eq.ra;meta.main"}, {"datatype", "double"}, {"unit", "deg"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "DEC"}, {"ucd", "pos.eq.dec;meta.main"}, {"datatype", "double"}, {"unit", "deg"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "Fmag"}, {"datatype", "double"}, {"unit", "mag"}}));
        lTable.addContent(VoTableUtil.getElement("FIELD", new String[][] {{"name", "Jmag"}, {"datatype", "double"}, {"unit", "mag"}}));
        Element lRows = new Element("TABLEDATA", VO_TABLE_NAMESPACE);
        for (MultiMagTarget lStar : lStars) {
            Element lRow = new Element("TR", VO_TABLE_NAMESPACE);
            for (String lValue : new String[] {lStar.getName(), Double.toString(lStar.getCoords().ra().inDegrees()),
                    Double.toString(lStar.getCoords().dec().inDegrees()), magnitude(lStar, "F"), magnitude(lStar, "J")}) {
                lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(lValue));
            }
            lRows.addContent(lRow);
        }
        lTable.addContent(new Element("DATA", VO_TABLE_NAMESPACE).addContent(lRows));
        Element lVoTable = new Element("VOTABLE", VO_TABLE_NAMESPACE).setAttribute("version", "1.1");
        // The cone searched is the table's Target: Aladin centres a table that names none on its
        // stars, which fails for a single star.
        lVoTable.addContent(new Element("INFO", VO_TABLE_NAMESPACE).setAttribute("ID", "Target").setAttribute("name", "Target").setAttribute("value",
                String.format(Locale.ROOT, "%.6f%+.6f,rm=%.2f", lCenter.ra().inDegrees(), lCenter.dec().inDegrees(), lRadius)));
        lVoTable.addContent(new Element("RESOURCE", VO_TABLE_NAMESPACE).addContent(lTable));
        Vector<VoTableContainer> lStarTables = new Vector<>();
        lStarTables.add(new VoTableContainer(lName, new XMLOutputter().outputString(new Document(lVoTable)), "cyan", "circle"));
        lTables.add(lStarTables);
        return lTables;
    }

    private static String magnitude(MultiMagTarget iStar, String iBand) {
        double lMagnitude = iStar.getMagnitude(iBand);
        return Double.isNaN(lMagnitude) ? "" : Double.toString(lMagnitude);
    }

    /** The target the FoV is drawn at (a proposed one if iProposed and there is one), as Aladin reads it. */
    public String getCurrentTarget(boolean iProposed) {
        Coords lTarget = (iProposed && fProposedTarget != null) ? fProposedTarget : getDocumentTarget();
        return (lTarget == null) ? "" : lTarget.raToString() + " " + lTarget.decToString();
    }

    /** The target before its proper motion was applied, or "" when none is applied. */
    public String getPmBaseTarget() {
        Coords lBase = (fPmEpoch == null || fExposure.getAladinTargetAt(fPmEpoch) == null) ? null : fExposure.getAladinTarget();
        return (lBase == null) ? "" : lBase.raToString() + " " + lBase.decToString();
    }

    /**
     * Draws the target moved by its proper motion to iEpoch (decimal year), or where the document
     * has it when iEpoch is null.
     */
    public void setProperMotionEpoch(Double iEpoch) {
        String lOld = getPmBaseTarget();
        fPmEpoch = iEpoch;
        firePropertyChange("PmBaseTarget", lOld, getPmBaseTarget());
    }

    /** The exposure's orient in degrees, as text ("0" when it has none). */
    public String getOrient() {
        Double lOrient = fExposure.getAladinOrient();
        return formatOrient(lOrient == null ? 0.0 : lOrient);
    }

    /** The orient proposed by rolling the FoV in Aladin, or "" when there is none. */
    public String getProposedOrient() {
        return fProposedOrient;
    }

    public void setProposedOrient(String iOrient) {
        String lOld = fProposedOrient;
        fProposedOrient = (iOrient == null) ? "" : iOrient.trim();
        firePropertyChange("ProposedOrient", lOld, fProposedOrient);
    }

    /**
     * A position the FoV was dragged to (Aladin's text, "RA Dec"). Unless iAsXYOffset, the
     * exposure's target moves there; otherwise the position is kept as a proposed target, an offset
     * from the target. Unreadable text is ignored.
     */
    public void setProposedTarget(String iTarget, boolean iAsXYOffset, boolean iCorrectForPatternOffset) {
        Coords lTarget;
        try {
            lTarget = Coords.valueOf(iTarget);
        } catch (IllegalArgumentException e) {
            MessageLogger.getInstance().writeError(this, "Unreadable target from Aladin: " + iTarget);
            return;
        }
        if (iAsXYOffset) {
            Coords lOld = fProposedTarget;
            fProposedTarget = lTarget;
            firePropertyChange("ProposedTarget", lOld, lTarget);
        } else {
            fExposure.setAladinTarget(lTarget);
        }
    }

    /** Called when the exposure's target changed in the document. */
    public void targetChanged() {
        fProposedTarget = null;
        firePropertyChange("Target", null, getCurrentTarget(false));
    }

    /** Called when the exposure's orient changed in the document. */
    public void orientChanged() {
        fProposedOrient = "";
        firePropertyChange("Orient", null, getOrient());
    }

    /** Called when the exposure's instrument setup changed in the document. */
    public void apertureChanged() {
        firePropertyChange("PrimaryAperture", null, getPrimaryAperture());
    }

    /**
     * The FoV VOTable: one RESOURCE holding the pointing (target, position angle, movable and
     * rollable flags) and, per aperture, a RESOURCE named by its Aladin name whose polygon corners
     * are offsets (arcsec) from the primary aperture's reference point.
     */
    public Document getDom() {
        Coords lTarget = getTargetCoords();
        String lOrient = fProposedOrient.isEmpty() ? getOrient() : fProposedOrient;
        Element lResource = new Element("RESOURCE", VO_TABLE_NAMESPACE);
        // Aladin names the plane after the ID; one with spaces or brackets makes Aladin only list
        // the FoV instead of drawing it, so the visualizer renames the plane to "<label> [FOV]".
        lResource.setAttribute("ID", fLabel.replaceAll("[^A-Za-z0-9_]", "_"));
        lResource.setAttribute("name", fLabel + " [FOV]");
        // This utype marks the VOTable as a footprint, which Aladin makes a movable, rollable plane.
        lResource.setAttribute("utype", "dal:footprint.geom");
        lResource.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "RA"}, {"ucd", "pos.eq.ra;meta.main"},
                {"datatype", "double"}, {"unit", "deg"}, {"value", Double.toString(lTarget.ra().inDegrees())}}));
        lResource.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "DEC"}, {"ucd", "pos.eq.dec;meta.main"},
                {"datatype", "double"}, {"unit", "deg"}, {"value", Double.toString(lTarget.dec().inDegrees())}}));
        lResource.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "PA"}, {"ucd", "pos.posAng"},
                {"utype", "stc:AstroCoordSystem.CoordFrame.Cart2DRefFrame.Transform2.PosAngle"}, {"datatype", "double"},
                {"unit", "deg"}, {"value", lOrient}}));
        lResource.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "Movable"}, {"datatype", "boolean"},
                {"value", Boolean.toString(getMovable())}}));
        lResource.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "Rollable"}, {"datatype", "boolean"},
                {"value", Boolean.toString(getRollable())}}));
        ApertureIF lPrimary = getPrimaryAperture();
        for (ApertureIF lAperture : getFovApertures()) {
            Element lApertureResource = lAperture.getDomElementVOffset(lPrimary, null);
            if (lApertureResource != null) {
                // Aladin also files a sub-resource with an ID as a FoV of its own, which can keep it
                // from drawing this one; the sub-FoV is known by its name.
                lApertureResource.removeAttribute("ID");
                lResource.addContent(lApertureResource);
            }
        }
        if (lPrimary != null) {
            lResource.addContent(getU3Marker(getMaxExtentArcsec(0.0)));
        }
        Element lVoTable = new Element("VOTABLE", VO_TABLE_NAMESPACE).setAttribute("version", "1.1");
        lVoTable.addContent(lResource);
        return new Document(lVoTable);
    }

    /**
     * The orient marker, the sub-FoV "Orient:U3" that the Orients button shows: an arrow of
     * iLength arcsec from the reference point along U3, whose position angle is the orient. The
     * apertures are drawn inverted (U2, U3 = -V2, -V3), so U3 is the Y axis.
     */
    private static Element getU3Marker(double iLength) {
        double lHead = -iLength / 8.0;
        Element lTable = new Element("TABLE", VO_TABLE_NAMESPACE).setAttribute("name", "U3");
        lTable.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "Region"}, {"value", "Polygon"}}));
        lTable.addContent(VoTableUtil.getField("VXO", "VertexXOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[1]"));
        lTable.addContent(VoTableUtil.getField("VYO", "VertexYOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[2]"));
        lTable.addContent(VoTableUtil.getPolygonTableData("U3", new Point2D.Double[] {new Point2D.Double(0, 0), new Point2D.Double(0, iLength),
                new Point2D.Double(-lHead, lHead + iLength), new Point2D.Double(0, iLength), new Point2D.Double(lHead, lHead + iLength),
                new Point2D.Double(0, iLength)}));
        return new Element("RESOURCE", VO_TABLE_NAMESPACE).setAttribute("name", "Orient:U3").addContent(lTable);
    }

    /**
     * The radius (arcsec) of the circle around the target that holds the field of view at every
     * orient, plus iPadding; 0 without an aperture.
     */
    public double getMaxExtentArcsec(double iPadding) {
        ApertureIF lPrimary = getPrimaryAperture();
        if (lPrimary == null) {
            return 0.0;
        }
        Point2D.Double lRef = lPrimary.getReferenceOffset();
        double lMax = 0.0;
        for (SiafEntry lEntry : getDrawnEntries(lPrimary)) {
            for (Point2D.Double lCorner : lEntry.getVSpaceVerteces()) {
                lMax = Math.max(lMax, lCorner.distance(lRef));
            }
        }
        return lMax + iPadding;
    }

    /**
     * The sky extent of the exposure for the SIAF aperture iSiafName (the FoV's own aperture when
     * blank or not in the SIAF) with the FoV's reference point on the target, padded by
     * iPaddingArcSec: the annulus from the nearest to the farthest point of the aperture and, when
     * the exposure has an orient and the target lies outside the aperture, the range of position
     * angles from the target in which the aperture lies. Null without a target or an aperture.
     */
    public ExposureExtent getExposureExtent(String iSiafName, double iPaddingArcSec) {
        ApertureIF lPrimary = getPrimaryAperture();
        Coords lTarget = getTargetCoords();
        if (lPrimary == null || lTarget == null) {
            return null;
        }
        List<SiafEntry> lEntries = getDrawnEntries(lPrimary);
        SiafEntry lSecondary = (iSiafName == null || iSiafName.isBlank() || sSiaf == null) ? null : sSiaf.getEntry(iSiafName.trim());
        if (lSecondary != null) {
            lEntries = getDrawnEntries(TinaAdapterFactory.adaptTo(lSecondary, ApertureIF.class));
        }
        Point2D.Double lRef = lPrimary.getReferenceOffset();
        double lMax = 0.0;
        double lMin = Double.MAX_VALUE;
        for (SiafEntry lEntry : lEntries) {
            Point2D.Double[] lCorners = lEntry.getVSpaceVerteces();
            for (Point2D.Double lCorner : lCorners) {
                lMax = Math.max(lMax, lCorner.distance(lRef));
            }
            lMin = Transform.polygonContains(lRef.x, lRef.y, lCorners) ? 0.0 : Math.min(lMin, Transform.distanceToEdge(lRef.x, lRef.y, lCorners));
        }
        Double lOrient = (fProposedOrient.isEmpty()) ? fExposure.getAladinOrient() : Double.valueOf(fProposedOrient);
        double lMinPadded = Math.max(0.0, lMin - iPaddingArcSec);
        ExposureExtent lExtent = new ExposureExtent(lTarget, lMax + iPaddingArcSec, lMinPadded, (lOrient == null) ? Double.NaN : lOrient);
        if (lOrient != null && lMinPadded > 0) {
            // Position angles of the corners relative to the first one, which lie within 180
            // degrees of each other as the target is outside the aperture; the padding widens
            // the range by the angle it subtends at the nearest point.
            List<Coords> lCorners = getCornersOnSky(lRef, lEntries, lTarget, lOrient);
            double lFirst = lTarget.angleTo(lCorners.get(0)).inDegrees();
            double lLow = 0.0;
            double lHigh = 0.0;
            for (Coords lCorner : lCorners) {
                double lDelta = normalizeOrient(lTarget.angleTo(lCorner).inDegrees() - lFirst + 180.0) - 180.0;
                lLow = Math.min(lLow, lDelta);
                lHigh = Math.max(lHigh, lDelta);
            }
            double lPad = Math.toDegrees(Math.asin(iPaddingArcSec / lMin));
            lExtent.getOrientRanges().add(new OrientRange(normalizeOrient(lFirst + lLow - lPad), normalizeOrient(lFirst + lHigh + lPad)));
        }
        return lExtent;
    }

    /** The target the FoV is drawn at: a proposed one when there is one. */
    Coords getTargetCoords() {
        return (fProposedTarget != null) ? fProposedTarget : getDocumentTarget();
    }

    /** The exposure's target, moved by its proper motion when that is applied. */
    private Coords getDocumentTarget() {
        Coords lMoved = (fPmEpoch == null) ? null : fExposure.getAladinTargetAt(fPmEpoch);
        return (lMoved != null) ? lMoved : fExposure.getAladinTarget();
    }

    /** The corners of the drawn apertures on the sky with the reference point on iTarget at iOrient. */
    static List<Coords> getCornersOnSky(ApertureIF iPrimary, Coords iTarget, double iOrient) {
        return getCornersOnSky(iPrimary.getReferenceOffset(), getDrawnEntries(iPrimary), iTarget, iOrient);
    }

    /** The corners of iEntries on the sky with the V-plane point iRef on iTarget at iOrient. */
    private static List<Coords> getCornersOnSky(Point2D.Double iRef, List<SiafEntry> iEntries, Coords iTarget, double iOrient) {
        // The orient is the position angle of U3 = -V3, so V3 points the opposite way.
        Matrix lAttitude = Transform.createTelescopeAttitudeMatrix(Angle.arcsecs(iRef.x), Angle.arcsecs(iRef.y),
                iTarget.ra(), iTarget.dec(), Angle.degrees(iOrient + 180.0));
        List<Coords> lCorners = new ArrayList<>();
        for (SiafEntry lEntry : iEntries) {
            for (Point2D.Double lCorner : lEntry.getVSpaceVerteces()) {
                lCorners.add(Transform.skyPositionAtVCoord(new Coords(Angle.arcsecs(lCorner.x), Angle.arcsecs(lCorner.y)), lAttitude));
            }
        }
        return lCorners;
    }

    private static List<SiafEntry> getDrawnEntries(ApertureIF iAperture) {
        SiafEntry lEntry = ((SiafApertureAdapter) iAperture).getDelegate();
        List<SiafEntry> lDrawn = (lEntry.siafManager == null) ? null : lEntry.siafManager.getDrawnApertures(lEntry);
        return (lDrawn == null) ? List.of(lEntry) : lDrawn;
    }

    static Double normalizeOrient(double iOrient) {
        double lOrient = iOrient % 360.0;
        return (lOrient < 0) ? lOrient + 360.0 : lOrient;
    }

    private static String formatOrient(double iOrient) {
        return Double.toString(Math.round(iOrient * 1000.0) / 1000.0);
    }

    /**
     * The SIAF aperture of an exposure: the one the aperture map gives for its setup (config,
     * aperture, spectral elements, NICMOS focus), else the config's default field of view. Of a
     * composite ("A + B") the first part is taken.
     */
    static synchronized ApertureIF lookupAperture(AladinExposure iExposure) {
        String lConfig = trim(iExposure.getConfig());
        if (lConfig.isEmpty()) {
            return null;
        }
        loadSiaf();
        if (sSiaf == null) {
            return null;
        }
        ApertureIF lMapped = ApertureMap.getInstance().getApertureFromExposure(iExposure);
        String lSiafName = (lMapped == null) ? null : lMapped.getSiafName();
        if (lSiafName == null || lSiafName.isEmpty()) {
            Iterator<?> lNames = sNameMap.getSiafNames();
            while (lNames.hasNext()) {
                SiafPhase2NameMapElement lElement = sNameMap.getMapElementFromSiafName((String) lNames.next());
                if (lConfig.equals(lElement.getPhase2Config()) && lElement.getDefaultFOV()) {
                    lSiafName = lElement.getSiafName();
                    break;
                }
            }
        }
        if (lSiafName == null || lSiafName.isEmpty()) {
            return null;
        }
        SiafEntry lEntry = sSiaf.getEntry(lSiafName.split("\\s*\\+\\s*")[0].trim());
        return (lEntry == null) ? null : TinaAdapterFactory.adaptTo(lEntry, ApertureIF.class);
    }

    private static void loadSiaf() {
        if (sSiaf == null) {
            try (InputStream lInput = FovModel.class.getResourceAsStream(SIAF_FILE)) {
                sNameMap = new SiafPhase2NameMap();
                sSiaf = new SiafIo().load(lInput);
            } catch (Exception e) {
                MessageLogger.getInstance().writeError(FovModel.class, "Cannot read the SIAF " + SIAF_FILE + ": " + e);
            }
        }
    }

    private static String trim(String iText) {
        return (iText == null) ? "" : iText.trim();
    }
}
