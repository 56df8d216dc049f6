package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.List;

/**
 * An HST visit: a numbered group of exposures scheduled together, with its scheduling
 * constraints.
 */
public class HstVisitSpecification extends AbstractTinaDocumentElement {

    public static final String NUMBER = "Number";
    public static final String PCS_MODE = "PCS Mode";
    public static final String CVZ = "CVZ";

    private final TinaCosiStringField fNumber = new TinaCosiStringField(this, NUMBER, true);
    private final CosiConstrainedSelection<String> fPcsMode = CosiConstrainedSelection.<String>builder(this, PCS_MODE, true)
            .setLegalValues("Fine", "Gyro")
            .setInitialValue("Fine")
            .build();
    private final CosiBooleanField fCvz = new CosiBooleanField(this, CVZ, false);

    public HstVisitSpecification() {
        fActions = List.of(new CreationAction<HstExposureSpecification>(HstExposureSpecification.class, this, "New Exposure",
                null, "Adds an exposure, numbered after the last one.") {
            @Override
            public HstExposureSpecification makeInstance() {
                HstExposureSpecification lExposure = new HstExposureSpecification();
                lExposure.setNumber(nextExposureNumber());
                return lExposure;
            }
        });
        setProperties(fNumber, fPcsMode, fCvz);
        Cosi.completeInitialization(this, HstVisitSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "Visit";
    }

    public String getNumber() {
        return fNumber.get();
    }

    public void setNumber(String iNumber) {
        fNumber.set(iNumber);
    }

    public String getPcsMode() {
        return fPcsMode.get();
    }

    public Boolean getCvz() {
        return fCvz.get();
    }

    /** One more than the highest decimal exposure number of the visit: "3" after "1" and "2". */
    String nextExposureNumber() {
        int lHighest = 0;
        for (HstExposureSpecification lExposure : getChildren(HstExposureSpecification.class)) {
            try {
                lHighest = Math.max(lHighest, Integer.parseInt(lExposure.getNumber()));
            } catch (NumberFormatException lException) {
                // no number, or not a decimal one
            }
        }
        return String.valueOf(lHighest + 1);
    }

    /** "Visit 01". */
    @Override
    public String toString() {
        return getTypeName() + " " + (fNumber.isSpecified() ? fNumber.get() : "?");
    }
}
