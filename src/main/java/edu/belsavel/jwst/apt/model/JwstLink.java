package edu.belsavel.jwst.apt.model;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A link between visits of a JWST proposal: a scheduling requirement that ties them together.
 * The visits it may name are those of the proposal.
 */
public abstract class JwstLink extends AbstractTinaDocumentElement implements PcgVpLink {

    /** The visits this link may name: all those of the proposal. */
    abstract void setLegalVisits(List<JwstVisit> iVisits);

    /** A field naming one visit, saved by the visit's ID ("1:2"). */
    static CosiConstrainedSelection<JwstVisit> visitField(TinaDocumentElement iContainer, String iName) {
        return CosiConstrainedSelection.<JwstVisit>builder(iContainer, iName, true)
                .setUIdGenerator(JwstVisit::getID)
                .build();
    }

    /** The visits the fields name, in the order given, leaving out empty fields. */
    @SafeVarargs
    static Collection<PcgVpVisit> visitsOf(CosiConstrainedSelection<JwstVisit>... iFields) {
        Collection<PcgVpVisit> lVisits = new ArrayList<>();
        for (CosiConstrainedSelection<JwstVisit> lField : iFields) {
            if (lField.get() != null) {
                lVisits.add(lField.get());
            }
        }
        return lVisits;
    }

    /**
     * A field naming several visits, shown by their names and saved by their IDs ("1:1, 2:1").
     * IDs read before the proposal's visits are known are kept until they are.
     */
    static class VisitsField extends CosiConstrainedMultiSelection<JwstVisit> {

        private String fPendingIds = null;

        VisitsField(TinaDocumentElement iContainer, String iName) {
            super(iContainer, iName, true);
        }

        @Override
        public void setLegalValues(Collection<? extends JwstVisit> iLegalValues) {
            super.setLegalValues(iLegalValues);
            if (fPendingIds != null) {
                String lPending = fPendingIds;
                fPendingIds = null;
                setValueFromSerializationString(lPending);
            }
        }

        @Override
        protected String valueToSerializationString(Set<JwstVisit> iValue) {
            return iValue.stream().map(JwstVisit::getID).collect(Collectors.joining(", "));
        }

        @Override
        protected Set<JwstVisit> valueFromSerializationString(String iValue) {
            Set<JwstVisit> lResult = new LinkedHashSet<>();
            for (String lId : iValue.split(",")) {
                JwstVisit lMatch = null;
                for (JwstVisit lVisit : getLegalValues()) {
                    if (lVisit.getID().equals(lId.trim())) {
                        lMatch = lVisit;
                    }
                }
                if (lMatch == null) {
                    fPendingIds = iValue;
                    return Set.of();
                }
                lResult.add(lMatch);
            }
            return lResult;
        }
    }
}
