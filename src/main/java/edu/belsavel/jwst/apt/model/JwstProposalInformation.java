/*
 * Holds the proposal's general fields as constrained properties. It exposes the proposal ID and
 * the cycle as nullable integers, which the proposal specification uses for its name, its PCG
 * proposal number and the dates of its scheduling period.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * The general information of a JWST proposal: title, identifier, cycle, category, principal
 * investigator and abstract.
 */
public class JwstProposalInformation extends AbstractTinaDocumentElement {

    public static final String TITLE = "Title";
    public static final String PROPOSAL_ID = "Proposal ID";
    public static final String CYCLE = "Cycle";
    public static final String CATEGORY = "Category";
    public static final String PI = "Principal Investigator";
    public static final String ABSTRACT = "Abstract";

    private final TinaCosiStringField fTitle = new TinaCosiStringField(this, TITLE, true);
    /**
     * Proposal IDs range from 1 to 99999, while the cycle below has a floor of 1 and no upper
     * bound.
     */
    private final CosiConstrainedInt fProposalId = new CosiConstrainedInt(this, PROPOSAL_ID, false, 1, 99999);
    private final CosiConstrainedInt fCycle = new CosiConstrainedInt(this, CYCLE, true, 1, null);
    /**
     * The category is limited to the four listed strings and starts as the first of them.
     */
    private final CosiConstrainedSelection<String> fCategory = CosiConstrainedSelection.<String>builder(this, CATEGORY, true)
            .setLegalValues("GO", "GTO", "DD", "CAL")
            .setInitialValue("GO")
            .build();
    private final TinaCosiStringField fPi = new TinaCosiStringField(this, PI, false);
    private final TinaCosiStringField fAbstract = new TinaCosiStringField(this, ABSTRACT, false);

    public JwstProposalInformation() {
        setProperties(fTitle, fProposalId, fCycle, fCategory, fPi, fAbstract);
        Cosi.completeInitialization(this, JwstProposalInformation.class);
    }

    @Override
    public String getTypeName() {
        return "Proposal Information";
    }

    public Integer getProposalId() {
        // Null while unset, and the proposal's toString then shows its type name alone.
        return fProposalId.get();
    }

    public Integer getCycle() {
        // Null while unset, and the proposal then takes the current UTC year for its scheduling
        // period.
        return fCycle.get();
    }
}
