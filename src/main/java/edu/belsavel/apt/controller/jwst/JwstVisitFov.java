package edu.belsavel.apt.controller.jwst;

import edu.belsavel.fov.model.FovModel;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.util.siaf.SiafEntry;

import gov.nasa.gsfc.sea.science.ApertureIF;

import java.util.Vector;

/**
 * The field of view of a JWST visit: the apertures of its observation's instrument in the JWST
 * PRD, the first of which (covering the instrument's field) is placed on the visit's target. It
 * is the visit's JwstVisitAdapter: rolling it in Aladin sets the visit's V3 position angle.
 */
public class JwstVisitFov extends FovModel implements JwstVisitAdapter {

    private final JwstVisit fVisit;

    public JwstVisitFov(JwstVisit iVisit, String iLabel) {
        super(iVisit, iLabel);
        fVisit = iVisit;
    }

    @Override
    public ApertureIF getPrimaryAperture() {
        Vector<ApertureIF> lApertures = getFovApertures();
        return lApertures.isEmpty() ? null : lApertures.firstElement();
    }

    @Override
    public Vector<ApertureIF> getFovApertures() {
        Vector<ApertureIF> lApertures = new Vector<>();
        for (SiafEntry lEntry : JwstPrdManager.getInstance().getSiaf()) {
            if (lEntry.InstrName.equalsIgnoreCase(String.valueOf(fVisit.getConfig()))) {
                lApertures.add(TinaAdapterFactory.adaptTo(lEntry, ApertureIF.class));
            }
        }
        return lApertures;
    }

    /**
     * Rolled to iOrient, the position angle of U3 (-V3), the FoV sets it as the visit's Aladin
     * orient; text that is not a number leaves the visit as it is.
     */
    @Override
    public void setProposedOrient(String iOrient) {
        try {
            fVisit.setAladinOrient(Double.parseDouble(iOrient.trim()));
        } catch (NumberFormatException e) {
            // not an angle
        }
        super.setProposedOrient(iOrient);
    }
}
