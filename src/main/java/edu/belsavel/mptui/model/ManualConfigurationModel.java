/*
 * Holds the editable settings of one manual configuration: its name, base pointing, dispersion and
 * cross-dispersion offsets in shutters, and a master background flag, each a Cosi field registered
 * for its form. Three further Cosi booleans sit outside the form as flags for the code that drives
 * configuration changes: one marks a change, one requests a new configuration, and one permits
 * changes. The editability of the pointing and of both offsets can be switched from outside, and
 * the getters and setters pass straight through to the fields.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.mptui.view.ManualConfigurationFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.coords.Coords;

import org.jdom2.Element;

public class ManualConfigurationModel extends AbstractTinaDocumentElement {

    public static final String CONFIGURATION = "Configuration";
    public static final String NAME = "Configuration Name";
    public static final String POINTING = "Base Pointing";
    public static final String DISPERSION_OFFSET = "Dispersion Offset (Shutters)";
    public static final String CROSS_DISPERSION_OFFSET = "Cross-Dispersion Offset (Shutters)";
    public static final String MASTER_BACKGROUND = "Master Background";

    static {
        // Registered once at class load, so forms for this model are built by
        // ManualConfigurationFormBuilder.
        FormFactory.registerFormBuilder(ManualConfigurationModel.class, new ManualConfigurationFormBuilder());
    }

    private final TinaCosiStringField fName = new TinaCosiStringField(this, NAME, true);
    private final CosiCoordinatesField fCoords = new CosiCoordinatesField(this, POINTING, false, 5, 3);
    /**
     * Both offsets have no lower or upper bound, so negative shifts are accepted and null is a
     * possible value.
     */
    private final CosiConstrainedDouble fDispersionOffset = new CosiConstrainedDouble(this, DISPERSION_OFFSET, false, null, null);
    private final CosiConstrainedDouble fSpatialOffset = new CosiConstrainedDouble(this, CROSS_DISPERSION_OFFSET, false, null, null);
    private final CosiBooleanField fMasterBackground = new CosiBooleanField(this, MASTER_BACKGROUND, false);

    // helper field: indicates that the configuration associated with this model has changed.
    private final CosiBoolean fUpdateConfig = new CosiBoolean(false);
    // helper field: indicates that a new configuration should be created for this model.
    private final CosiBoolean fCreateConfig = new CosiBoolean(false);
    // helper field: allow/disallow configuration changes to be made.
    private final CosiBoolean fAllowUpdateConfig = new CosiBoolean(true);

    /**
     * Only the five form fields are added as properties. The three helper booleans are not, so
     * they stay apart from the registered form fields.
     */
    public ManualConfigurationModel() {
        addProperty(fName);
        addProperty(fCoords);
        addProperty(fDispersionOffset);
        addProperty(fSpatialOffset);
        addProperty(fMasterBackground);
        Cosi.completeInitialization(this, ManualConfigurationModel.class);
    }

    public String getName() {
        return fName.get();
    }

    public void setName(String iName) {
        this.fName.set(iName);
    }

    public Coords getCoords() {
        return fCoords.get();
    }

    public void setCoords(Coords iCoords) {
        this.fCoords.set(iCoords);
    }

    public Double getDispersionOffset() {
        return fDispersionOffset.get();
    }

    public void setDispersionOffset(Double iOffset) {
        this.fDispersionOffset.set(iOffset);
    }

    public Double getSpatialOffset() {
        return fSpatialOffset.get();
    }

    public void setSpatialOffset(Double iOffset) {
        this.fSpatialOffset.set(iOffset);
    }

    public boolean getMasterBackground() {
        return fMasterBackground.get();
    }

    public void setMasterBackground(boolean iMasterBackground) {
        this.fMasterBackground.set(iMasterBackground);
    }

    /**
     * This flag defaults to true, while the update and create flags default to false.
     */
    public boolean allowUpdateConfig() {
        return fAllowUpdateConfig.get();
    }

    public void setAllowUpdateConfig(boolean iUpdate) {
        fAllowUpdateConfig.set(iUpdate);
    }

    public boolean getUpdateConfig() {
        return fUpdateConfig.get();
    }

    public void setUpdateConfig(boolean iUpdate) {
        fUpdateConfig.set(iUpdate);
    }

    public boolean getCreateConfig() {
        return fCreateConfig.get();
    }

    public void setCreateConfig(boolean iCreate) {
        fCreateConfig.set(iCreate);
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }

    /**
     * Changes only whether the pointing field can be edited; its value is kept.
     */
    public void makePointingEditable(boolean iEditable) {
        fCoords.setEditable(iEditable);
    }

    /**
     * The dispersion and cross-dispersion offsets are always toggled together; nothing here locks
     * one alone.
     */
    public void makeOffsetsEditable(boolean iEditable) {
        fDispersionOffset.setEditable(iEditable);
        fSpatialOffset.setEditable(iEditable);
    }
}
