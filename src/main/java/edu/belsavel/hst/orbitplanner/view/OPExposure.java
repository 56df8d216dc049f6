/*
 * Renders one exposure, single or sub-exposure, on the visit timeline as a textured block whose
 * fill shows its subtype and features, and manages its label, tooltip and selection. The
 * constructor loads the shared textures once, picks this block's texture and registers property
 * listeners on the model, so label, tooltip and texture are rebuilt when model values change.
 * Selection flows both ways: a click pushes the linked exposure copy into the document context's
 * selection, and setSelected swaps to an inverted texture. The auto-adjust reason, taken from the
 * exposure specification, drives the adjustable icon beside the label and a note in the tooltip.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureImpl;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.LookupOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 *  Handles graphics for single and sub-exposures.
 */
public class OPExposure extends OPVisitMember {

    /**
     * Returned as the label's auxiliary component only while fAdjustableNotAllowedReason is null,
     * that is while the exposure counts as auto-adjustable.
     */
    protected JLabel fAdjustableLabel = new JLabel();
    protected static int TEXTURE_WIDTH = 16;
    protected static int TEXTURE_HEIGHT = 16;
    protected static String TEXTURE_EARTH_CALIB_FILE = "/resources/images/earth-calib.gif";
    /**
     * Two-element arrays are indexed by NOT_SELECTED and SELECTED; only the earth-calibration and
     * external textures have a selected variant, and the others are single paints used regardless
     * of selection.
     */
    protected static TexturePaint[] TEXTURE_EARTH_CALIB;
    protected static String TEXTURE_EXTERNAL_FILE = "/resources/images/external.gif";
    protected static TexturePaint[] TEXTURE_EXTERNAL;
    protected static String TEXTURE_EXTERNAL_REALTIME_FILE = "/resources/images/external-realtime.gif";
    protected static TexturePaint TEXTURE_EXTERNAL_REALTIME;
    protected static String TEXTURE_INTERNAL_FILE = "/resources/images/internal.gif";
    protected static TexturePaint TEXTURE_INTERNAL;
    protected static String TEXTURE_INTERNAL_REALTIME_FILE = "/resources/images/internal-realtime.gif";
    protected static TexturePaint TEXTURE_INTERNAL_REALTIME;
    protected static String TEXTURE_TARGET_ACQ_FILE = "/resources/images/targ-acq.gif";
    protected static TexturePaint TEXTURE_TARGET_ACQ;
    protected static String ADJUSTABLE_ICON_FILE = "/resources/images/Adjustable.gif";
    protected static ImageIcon sAdjustableIcon = null;
    
    /**
     * Per-panel fill chosen by setTexture from the shared static paints; it keeps its previous
     * value when no subtype rule matches.
     */
    protected TexturePaint texture = null;
    /**
     * Guards the one-time static setup in initializeTextures, so every panel after the first
     * reuses the same images.
     */
    protected static boolean texturesInitialized = false;
    /**
     * Anchors each tile at the origin with the image's own size, so the 16 by 16 pattern repeats
     * every 16 pixels across the block.
     */
    protected static Rectangle textureRectangle = new Rectangle(0,0,TEXTURE_WIDTH,TEXTURE_HEIGHT);
    protected static final int NOT_SELECTED = 0;
    protected static final int SELECTED = 1;

    /**
     * Exposure times keep at most one fractional digit and no grouping separators, so a value of
     * 1234.56 prints as 1234.6.
     */
    protected static final NumberFormat sExptimeFormatter;
    /**
     * Null means the exposure may be auto-adjusted; otherwise it holds the text explaining why
     * not, which the tooltip shows.
     */
    protected String fAdjustableNotAllowedReason = null; 

    static {
        sExptimeFormatter = NumberFormat.getNumberInstance();
        sExptimeFormatter.setMaximumFractionDigits(1);
        sExptimeFormatter.setGroupingUsed(false);
    }

    public OPExposure(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow,
            int newRow, boolean cont) {
        super(newNodeModel, newDuration, newStartTimeInRow, newRow, cont);
        // Must run first: it creates the static textures and the adjustable icon that setIcon and
        // setTexture read, and those static fields are null until the first panel runs it.
        this.initializeTextures();
        fAdjustableLabel.setIcon(sAdjustableIcon);
        fAdjustableLabel.setOpaque(false);
        fAdjustableLabel.setToolTipText("Exposure is adjustable via Auto-Adjust.");
        setTexture();
        addTextureListeners();
        addLabelListeners();
        addToolTipListeners();
        // Stores the auto-adjust reason; if it differs from the initial null the setter already
        // refreshes label and tooltip, and resetLabel covers the case where it stays null.
        refreshActualDurationsAllowed();
        resetLabel();
    }
    
    // If any of these properties change, reset the label.
    public void addLabelListeners() {
        // The model must be an exposure implementation; notes are watched both here and for the
        // tooltip because the second note appears in the label and the first in the tip.
        OrbitMemberExposureImpl m = (OrbitMemberExposureImpl)(fModel);
        m.addPropertyChangeListener("splitNum", fLabelListener);
        m.addPropertyChangeListener("copyNum", fLabelListener);
        m.addPropertyChangeListener("exposureNum", fLabelListener);
        m.addPropertyChangeListener("NotesProperty", fLabelListener);
    }
    
    // If any of these properties change, reset the tool tip text.
    public void addToolTipListeners() {
        OrbitMemberExposureImpl m = (OrbitMemberExposureImpl)(fModel);
        // Exposure time also feeds the overhead line of the tip, so a change to it must rebuild
        // the text.
        m.addPropertyChangeListener("exposureTime", fToolTipListener);
        m.addPropertyChangeListener("NotesProperty", fToolTipListener);
        m.addPropertyChangeListener("config", fToolTipListener);
        m.addPropertyChangeListener("opmode", fToolTipListener);
        m.addPropertyChangeListener("wavelength", fToolTipListener);
        m.addPropertyChangeListener("spectralElements", fToolTipListener);
    }

    public String computeLabelText() {
        // Appends the second note, if present, in parentheses after the base text; for exposure 3
        // with split 2 and notes {"A","B"} the label is "Exp. 3, split 2 (B)".
        OrbitMemberExposureImpl lModel = (OrbitMemberExposureImpl)fModel;
        String retval = computeBaseLabelText(lModel);
        if (lModel.getNotesValid()) {
            String lNotes[] = lModel.getNotes();
            if (lNotes.length > 1) {
                retval += " (" + lNotes[1] + ")";
           }
        }
        return retval;
    }
    
public JComponent computeLabelAuxComponent() {
    // A non-null reason hides the adjustable icon by returning no auxiliary component.
    if (fAdjustableNotAllowedReason == null) {
        return fAdjustableLabel;
    } else {
        return null;
    }
}

    public String computeBaseLabelText(OrbitMemberExposureImpl iModel) {
        // Builds the heading shared by label and tooltip: exposure number, then split and copy
        // numbers when flagged valid, then a continuation marker when this panel is a continuation
        // and getShowFirstInContinuation is true; exposure 3, copy 2, continued gives "Exp. 3,
        // copy 2 (cont'd)".
        String retval = "Exp. " + iModel.getExposureNum();
        
        if (iModel.splitNumValid()) {
            retval = retval + ", split " + iModel.getSplitNum();
        }
        if (iModel.copyNumValid()) {
            retval = retval + ", copy " + iModel.getCopyNum();
        }
        if (this.getContinued() && fModel.getShowFirstInContinuation()) {
            retval += " (cont'd)";
        }
        return retval;
    }

    public String computeToolTipText() {
        OrbitMemberExposureImpl lModel = (OrbitMemberExposureImpl) fModel;
        double lExptime = lModel.getExposureTime();
        int lDuration = this.getDuration();
        // Overhead is the panel duration minus the exposure time truncated to an int; a duration
        // of 300 with an exposure time of 250.7 gives 300 - 250 = 50.
        int lOverhead = lDuration - (int)lExptime;
        // The bold block holds the heading and, when notes exist, the first note on its own line.
        String retval = "<html><b>" + computeBaseLabelText(lModel);

        if (lModel.getNotesValid()) {
            String lNotes[] = lModel.getNotes();
            if (lNotes.length > 0) {
                retval += "<br>" + lNotes[0];
           }
        }
        retval += "</b>";
        
        // Each optional line appears only when the model flags its value valid, so absent fields
        // leave no empty rows.
        if (lModel.getConfigValid()) {
            retval = retval + "<br>Config: " + lModel.getConfig(); 
        }
        if (lModel.getOpmodeValid()) {
            retval = retval + "<br>Opmode: " + lModel.getOpmode(); 
        }
        if (lModel.getSpectralElementsValid()) {
            retval = retval + "<br>Spec. Elem.: " + computeSpectralElementsString(lModel); 
        }
        if (lModel.getWavelengthValid()) {
            retval = retval + "<br>Wavelength: " + lModel.getWavelength(); 
        }
        // The exposure time keeps one decimal through sExptimeFormatter, while start, overhead and
        // duration go through the integer formatter.
        retval += "<br>Exposure Time:  " + OPVisit.formatValue(lExptime, fUnits, sExptimeFormatter) +
                "<br>Start Time:  " + OPVisit.formatValue(this.getStartTimeInRow(), fUnits, sIntegerFormatter) +
                "<br>Overhead:  " + OPVisit.formatValue(lOverhead, fUnits, sIntegerFormatter) +
                "<br>Total Duration:  " + OPVisit.formatValue(lDuration, fUnits, sIntegerFormatter);
        // A non-null reason is added after a blank line; the same condition removes the adjustable
        // icon from the label.
        if(fAdjustableNotAllowedReason!=null) {
            retval += "<br><br><b>Not</b> auto-adjustable because<br>"+fAdjustableNotAllowedReason;
        }
        retval = retval + "</html>";
        return retval;
    }

    /**
     * This function takes the array of two spectral elements and returns this on this form:
     * 
     * If one element in array, display that one.
     * elsif first element has CLEAR, do opposite.
     * elsif second element has CLEAR, do opposite.
     * else display both elements separated by a comma.
     * 
     * @param iExpModel
     * @return
     */
    public String computeSpectralElementsString(OrbitMemberExposureImpl iExpModel) {
        String lRet = "";
        
        String lElements[] = iExpModel.getSpectralElements();
        // The array must hold at least one element, since index 0 is read in every branch, and
        // elements past index 1 are ignored; {"CLEAR1","F1"} gives "F1", {"F1","CLEAR2"} gives
        // "F1", {"CLEAR1","CLEAR2"} gives "CLEAR1", and {"F1","F2"} gives "F1, F2".
        if(lElements.length==1) {
            lRet = lElements[0];
        } else {
            if(lElements[0].startsWith("CLEAR")) {
                if(lElements[1].startsWith("CLEAR")) {
                    lRet = lElements[0];
                } else {
                    lRet = lElements[1];
                }
            } else {
                if(lElements[1].startsWith("CLEAR")) {
                    lRet = lElements[0];
                } else {
                    lRet = lElements[0]+", "+lElements[1];
                }
            }
        }
        
        return lRet;

    }

   /*
     * This method is called when anything is done that
     * might change any feature that this class depends on,
     * like setting a feature or a subtype.
     */
    public void setTexture() {
        // Precedence: an internal subtype picks the internal or internal-realtime paint; any other
        // subtype whose first feature is target-acq gets the acquisition paint; then external
        // picks realtime or the selection-dependent external paint, and earth-calib or
        // dark-earth-calib the selection-dependent calibration paint; a null or unmatched subtype
        // leaves texture unchanged.
        String subtype = ((OrbitMemberExposureImpl)fModel).getSubtype();
        // Only the first feature is examined, so a non-null feature array must not be empty.
        String[] feature = ((OrbitMemberExposureImpl)fModel).getFeature();
        int lSelectStatus = NOT_SELECTED;
        // The selection state indexes the two-variant arrays; with getSelected true, an external
        // exposure resolves to TEXTURE_EXTERNAL[1].
        if(getSelected()) {
            lSelectStatus = SELECTED;
        }
        if (subtype != null) {
            if (subtype.equals("internal")) {
                if (feature != null && feature[0].equals("realtime")) {
                    texture = TEXTURE_INTERNAL_REALTIME;
                }
                else {
                    texture = TEXTURE_INTERNAL;
                }
            }
            else {
                if (feature != null && feature[0].equals("target-acq")) {
                    texture = TEXTURE_TARGET_ACQ;
                }
                else {
                     if (subtype.equals("external")) {
                        if (feature != null && feature[0].equals("realtime")) {
                            texture = TEXTURE_EXTERNAL_REALTIME;
                        }
                        else {
                           texture = TEXTURE_EXTERNAL[lSelectStatus];
                        }
                    }
                    else if (subtype.equals("earth-calib")
                                || subtype.equals("dark-earth-calib")) {
                            texture = TEXTURE_EARTH_CALIB[lSelectStatus];
                        }
                }
            }
        }
    }

    /*
     * Builds the shared TexturePaint objects and the adjustable icon
     * the first time an exposure panel is created.
     */
    public void initializeTextures() {
        // The table maps each 8-bit channel value v to 255 - v, inverting colours for the selected
        // variants: 0 becomes 255 and 200 becomes 55.
        byte[] lSelectionLut = new byte[256];
        for(int i=0; i<256; i++) {
            lSelectionLut[i] = (byte)(255 - i);
        }
        LookupOp lSelectionOp = new LookupOp(new ByteLookupTable(0, lSelectionLut), null);
        
        // Static images are built only once; later panels skip this block and get their fill from
        // setTexture alone.
        if (!texturesInitialized) {
            ImageIcon icon = new ImageIcon(this.getClass().getResource(
                        TEXTURE_EARTH_CALIB_FILE));
            BufferedImage bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                                BufferedImage.TYPE_INT_RGB);
            Graphics2D biGraphics = bi.createGraphics();
            // Each image is drawn into a 16 by 16 RGB buffer so TexturePaint has a BufferedImage;
            // any part beyond that size is cut off.
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            
            BufferedImage biSelected = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = biSelected.createGraphics();
            // Drawing the plain tile through the inverting lookup produces the selected variant.
            biGraphics.drawImage(bi, lSelectionOp, 0,0);
            
            TEXTURE_EARTH_CALIB = new TexturePaint[]{new TexturePaint(bi, textureRectangle),
                        new TexturePaint(biSelected, textureRectangle)}; //NOT_SELECTED, SELECTED
            
            icon = new ImageIcon(this.getClass().getResource(
                    TEXTURE_EXTERNAL_FILE));
            bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = bi.createGraphics();
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            biSelected = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = biSelected.createGraphics();
            biGraphics.drawImage(bi, lSelectionOp, 0,0);
            
            TEXTURE_EXTERNAL = new TexturePaint[]{new TexturePaint(bi, textureRectangle),
                    new TexturePaint(biSelected, textureRectangle)}; //NOT_SELECTED, SELECTED
            
            icon = new ImageIcon(this.getClass().getResource(
                    TEXTURE_EXTERNAL_REALTIME_FILE));
            bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = bi.createGraphics();
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            TEXTURE_EXTERNAL_REALTIME = new TexturePaint(bi, textureRectangle);
            icon = new ImageIcon(this.getClass().getResource(
                    TEXTURE_INTERNAL_FILE));
            bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = bi.createGraphics();
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            TEXTURE_INTERNAL = new TexturePaint(bi, textureRectangle);

            icon = new ImageIcon(this.getClass().getResource(
                    TEXTURE_INTERNAL_REALTIME_FILE));
            bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = bi.createGraphics();
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            TEXTURE_INTERNAL_REALTIME = new TexturePaint(bi, textureRectangle);

            icon = new ImageIcon(this.getClass().getResource(
                    TEXTURE_TARGET_ACQ_FILE));
            bi = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            biGraphics = bi.createGraphics();
            biGraphics.drawImage(icon.getImage(), 0,0, this);
            TEXTURE_TARGET_ACQ = new TexturePaint(bi, textureRectangle);
            // Gives the first panel a default fill; setTexture in the constructor replaces it when
            // a subtype rule matches.
            texture = TEXTURE_EXTERNAL[NOT_SELECTED];  
            texturesInitialized = true;
            // Loaded here because the constructor sets it on the adjustable label right after this
            // method returns.
            sAdjustableIcon = new ImageIcon(this.getClass().getResource(ADJUSTABLE_ICON_FILE));
         }
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // The fill stops one pixel short of the right and bottom edges, where drawRect places the
        // outline.
        g2.setPaint(texture);
        g2.fillRect(0,0,this.getWidth()-1,this.getHeight()-1);
        g2.setPaint(Color.black);
        // Selected blocks get a light gray outline three pixels wide instead of the thin black
        // one.
        if (fSelected) {
            g2.setPaint(Color.lightGray);
            g2.setStroke(new BasicStroke(3));
        }
        g2.drawRect(0,0,this.getWidth()-1, this.getHeight()-1);
    }
    
    public void addTextureListeners() {
        // One listener serves both subtype and feature changes, since setTexture reads both.
        TextureListener l = new TextureListener();
        fModel.addPropertyChangeListener("subtype",l);
        fModel.addPropertyChangeListener("features",l);
    }
    
    class TextureListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            setTexture();
        }
    }

    public int getExposureKeyInt() {
        // Converts the model's exposure key to an int; an empty key gives 0, which getExposureCopy
        // treats as no linked copy, and a non-numeric key makes Integer.parseInt throw
        // NumberFormatException.
        int lExpKey = 0;
        
        OrbitMemberExposureImpl lModel = (OrbitMemberExposureImpl)fModel;
        String lSpecKeyString = lModel.getExposureKey();
        if (!lSpecKeyString.equals(""))
            lExpKey = Integer.parseInt(lSpecKeyString);
        
        return lExpKey;
    }

    public OpExposureCopy getExposureCopy() {
        OrbitMemberExposureImpl lModel = (OrbitMemberExposureImpl)fModel;
        OpExposureCopy lSpec = null;
        
        // Key 0 yields null; otherwise the document context resolves the id, and the cast assumes
        // the element found is an exposure copy.
        int lExpKey = getExposureKeyInt();
        if (lExpKey != 0)
            lSpec = (OpExposureCopy)lModel.getContext().getDocumentElementForId(lExpKey);
        
        return lSpec;
    }
    
    public void mouseClicked(MouseEvent e) {
        OrbitMemberExposureImpl lModel = (OrbitMemberExposureImpl)fModel;
        OpExposureCopy lSpec = getExposureCopy();
        // Clicks on exposures without a linked copy do nothing. Control is tested first, so
        // Control plus Shift toggles; Shift extends from the anchor; a plain click clears
        // selections of the copy's class and then selects only this copy.
        if (lSpec != null) {
           if (e.isControlDown())
               lModel.getContext().toggleSelection(lSpec);
           else if (e.isShiftDown())
               lModel.getContext().addSelectionsFromAnchor(lSpec);
           else {
                Class lCopyClass = lSpec.getClass();
                lModel.getContext().clearSelectionsOfType(lCopyClass);
                lModel.getContext().addSelections(new TinaDocumentElement[]{lSpec});
            }
        }
    }

    /**
     * When selected/not selected, switch to the matching texture and repaint.
     */
    public void setSelected(boolean iSelected) {
        // Texture choice reads the selection flag, so the superclass state must be updated before
        // setTexture runs.
        super.setSelected(iSelected);
        setTexture();
        repaint();
    }
 
    public void setAdjustableNotAllowedReason(String iAdjustable) {
        // Compares references, so any new string object triggers the refresh; the label reads this
        // field for its icon and the tooltip for its reason text.
        if (fAdjustableNotAllowedReason != iAdjustable) {
            fAdjustableNotAllowedReason = iAdjustable;
            resetLabel();
            resetToolTipText();
        }
    }

    public String getAdjustableNotAllowedReason() {
        return fAdjustableNotAllowedReason;
    }

    protected String computeAdjustableNotAllowedReason() {
        // Delegates to the exposure specification behind the linked copy; an exposure with no
        // linked copy gets a fixed reason and so is never shown as adjustable.
        String lAdjustableNotAllowedReason = null; 
        OpExposureCopy lCopySpec = getExposureCopy();
        OpExposureSpecification lExpSpec = null;
        if (lCopySpec != null) { 
            lExpSpec = lCopySpec.getOpExposureSpecification();
            lAdjustableNotAllowedReason = lExpSpec.getActualDurationsNotAllowedReason();
        } else {
            lAdjustableNotAllowedReason = "exposure not directly specified by PI.";
        }
        return lAdjustableNotAllowedReason;
    }
 
    public void refreshActualDurationsAllowed() {
        // Recomputes the reason and stores it through the setter, which refreshes label and
        // tooltip only when the stored reference changes.
        setAdjustableNotAllowedReason(computeAdjustableNotAllowedReason());
    }
}
