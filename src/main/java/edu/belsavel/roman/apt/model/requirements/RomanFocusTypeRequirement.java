/*
 * Holds a focus-type override requirement with three optional fields: a focus type choice and two
 * signed, range-limited position changes. The constructor attaches help text, registers the fields
 * as properties and then completes Cosi initialization. The accessors read and write those fields,
 * and the format methods render them in a fixed order.
 */
package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.util.RomanHelpInfo;
import edu.belsavel.tina.lap.LimitedAccessParametersManager;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;

import java.util.List;

@LimitedAccessParametersManager.LimitedAccessParameter
public class RomanFocusTypeRequirement extends AbstractRomanSpecialRequirement {

    /**
     * FOCUS_TYPE names the requirement type, while the other three strings label the individual
     * fields.
     */
    public static final String FOCUS_TYPE = "Focus Type";
    public static final String FOCUS_TYPE_OVERRIDE = "Focus Type Override";
    public static final String WFI_ACM_Z_POSITION_CHANGE = "WFI ACM Z-position Change (mm)";
    public static final String SM_Z_POSITION_CHANGE = "SM Z-position Change (microns)";

    /**
     * These bounds are passed to the CosiConstrainedDouble fields below, giving the ACM change a
     * range of -6.0 to 6.0 mm and the SM change -250.0 to 250.0 microns.
     */
    private static final double WFI_ACM_Z_POSITION_CHANGE_MIN = -6.0;
    private static final double WFI_ACM_Z_POSITION_CHANGE_MAX = 6.0;

    private static final double SM_Z_POSITION_CHANGE_MIN = -250.0;
    private static final double SM_Z_POSITION_CHANGE_MAX = 250.0;

    public enum FocusType {
        SMALL,
        MODERATE,
        LARGE
    }

    /**
     * Labelled with FOCUS_TYPE_OVERRIDE rather than FOCUS_TYPE, and limited to the three FocusType
     * constants.
     */
    private final CosiConstrainedSelection<FocusType> fFocusType =
        CosiConstrainedSelection.builder(this, FOCUS_TYPE_OVERRIDE, true)
            .setLegalValues(FocusType.values())
            .build();

    private final CosiConstrainedDouble fAcmZpositionChange = new CosiConstrainedDouble(
        this, WFI_ACM_Z_POSITION_CHANGE, true, WFI_ACM_Z_POSITION_CHANGE_MIN, WFI_ACM_Z_POSITION_CHANGE_MAX);
    private final CosiConstrainedDouble fSmZpositionChange = new CosiConstrainedDouble(
        this, SM_Z_POSITION_CHANGE, true, SM_Z_POSITION_CHANGE_MIN, SM_Z_POSITION_CHANGE_MAX);

    public RomanFocusTypeRequirement() {
        fAcmZpositionChange.setHelpInfo(RomanHelpInfo.ER_FOCUS_ACM_CHANGE);
        fSmZpositionChange.setHelpInfo(RomanHelpInfo.ER_FOCUS_SM_CHANGE);
        fFocusType.setHelpInfo(RomanHelpInfo.ER_FOCUS_TYPE_OVER);

        addProperty(fFocusType);
        addProperty((TinaField) fAcmZpositionChange);
        addProperty((TinaField) fSmZpositionChange);

        // Called last, after every field has been given help text and registered with addProperty.
        Cosi.completeInitialization(this, RomanFocusTypeRequirement.class);
    }

    public FocusType getFocusType() {
        return fFocusType.get();
    }

    public String getFocusTypeAsString() {
        return fFocusType.getValueAsString();
    }

    public void setFocusType(FocusType iVal) {
        fFocusType.set(iVal);
    }

    public void setFocusTypeFromString(String iVal) {
        fFocusType.setValueFromString(iVal);
    }

    public Double getAcmZpositionChange() {
        return fAcmZpositionChange.get();
    }

    public void setAcmZpositionChange(Double iAcmZpositionChange) {
        this.fAcmZpositionChange.set(iAcmZpositionChange);
    }

    public Double getSmZpositionChange() {
        return fSmZpositionChange.get();
    }

    public void setSmZpositionChange(Double iSmZpositionChange) {
        this.fSmZpositionChange.set(iSmZpositionChange);
    }

    public String getTypeName() {
        return FOCUS_TYPE;
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        return (RomanProposalSpecification)super.getTinaDocument();
    }

    /**
     * These compare by identity with one enum constant, so any other value, including SMALL, gives
     * false.
     */
    public boolean isLarge() {
        return (getFocusType() == FocusType.LARGE);
    }

    public boolean isModerate() {
        return (getFocusType() == FocusType.MODERATE);
    }

    @Override
    public String getRequirementNameForFormat() {
        return FOCUS_TYPE_OVERRIDE;
    }

    /**
     * Joins the three fields with commas and uses a placeholder for each unset one. Units follow
     * only specified values: mm is appended with no space, while microns gets a leading space.
     * With the ACM change set and the SM change unset, the second part ends in mm and the third is
     * the bare placeholder.
     */
    public String getFormattedParameters() {
        return getStringOrPlaceholder(fFocusType)
            + ", " + getStringOrPlaceholder((CosiTinaField) fAcmZpositionChange) + (fAcmZpositionChange.isSpecified() ? "mm" : "")
            + ", " + getStringOrPlaceholder((CosiTinaField) fSmZpositionChange) + (fSmZpositionChange.isSpecified() ? " microns" : "");
    }

    @Override
    public List<String> getParametersAsStrings() {
        // Uses the same field order as getFormattedParameters, but with no units or placeholders.
        return List.of(
            fFocusType.getValueAsString(),
            fAcmZpositionChange.getValueAsString(),
            fSmZpositionChange.getValueAsString());
    }
}
