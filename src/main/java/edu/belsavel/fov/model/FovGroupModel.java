package edu.belsavel.fov.model;

import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;

/**
 * A group of fields of view that share a pointing: the exposures of one visit. It is an Aladin
 * folder holding the FoVs' folders.
 */
public class FovGroupModel extends AllFovMember {

    private String fLabel;

    public FovGroupModel(String iLabel) {
        fLabel = iLabel;
    }

    @Override
    public boolean isValid() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((AllFovMember) getChildAt(i)).isValid()) {
                return true;
            }
        }
        return false;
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

    /**
     * Sets the orient (degrees, as text) of the group's exposures; text that is not a number is
     * ignored.
     */
    public void setProposedOrient(String iOrient) {
        Double lOrient;
        try {
            lOrient = FovModel.normalizeOrient(Double.parseDouble(iOrient.trim()));
        } catch (NumberFormatException e) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FovModel lFov) {
                AladinExposure lExposure = lFov.getExposure();
                if (!lOrient.equals(lExposure.getAladinOrient())) {
                    lExposure.setAladinOrient(lOrient);
                }
            }
        }
    }
}
