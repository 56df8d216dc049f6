package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of an HST proposal's visits.
 */
public class Visits extends AbstractTinaDocumentElement {

    public Visits() {
        fActions = List.of(new CreationAction<HstVisitSpecification>(HstVisitSpecification.class, this, "New Visit", null,
                "Adds a visit, numbered after the last one.") {
            @Override
            public HstVisitSpecification makeInstance() {
                HstVisitSpecification lVisit = new HstVisitSpecification();
                lVisit.setNumber(nextVisitNumber());
                return lVisit;
            }
        });
        Cosi.completeInitialization(this, Visits.class);
    }

    @Override
    public String getTypeName() {
        return "Visits";
    }

    /**
     * One more than the highest decimal visit number, in two digits: "01" for the first visit,
     * "04" after "01" and "03".
     */
    String nextVisitNumber() {
        int lHighest = 0;
        for (HstVisitSpecification lVisit : getChildren(HstVisitSpecification.class)) {
            try {
                lHighest = Math.max(lHighest, Integer.parseInt(lVisit.getNumber()));
            } catch (NumberFormatException lException) {
                // numbers such as "A1" are not decimal
            }
        }
        return String.format("%02d", lHighest + 1);
    }
}
