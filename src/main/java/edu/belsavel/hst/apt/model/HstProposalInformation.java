package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * The general information of an HST proposal: title, identifier, cycle, category, principal
 * investigator and abstract.
 */
public class HstProposalInformation extends AbstractTinaDocumentElement {

    public static final String TITLE = "Title";
    public static final String PHASE2_ID = "Proposal ID";
    public static final String CYCLE = "Cycle";
    public static final String CATEGORY = "Category";
    public static final String PI = "Principal Investigator";
    public static final String ABSTRACT = "Abstract";

    private final TinaCosiStringField fTitle = new TinaCosiStringField(this, TITLE, true);
    private final CosiConstrainedInt fPhase2Id = new CosiConstrainedInt(this, PHASE2_ID, false, 1, 99999);
    private final CosiConstrainedInt fCycle = new CosiConstrainedInt(this, CYCLE, true, 1, null);
    private final CosiConstrainedSelection<String> fCategory = CosiConstrainedSelection.<String>builder(this, CATEGORY, true)
            .setLegalValues("GO", "SNAP", "GO/DD", "AR")
            .setInitialValue("GO")
            .build();
    private final TinaCosiStringField fPi = new TinaCosiStringField(this, PI, false);
    private final TinaCosiStringField fAbstract = new TinaCosiStringField(this, ABSTRACT, false);

    public HstProposalInformation() {
        setProperties(fTitle, fPhase2Id, fCycle, fCategory, fPi, fAbstract);
        Cosi.completeInitialization(this, HstProposalInformation.class);
    }

    @Override
    public String getTypeName() {
        return "Proposal Information";
    }

    public Integer getPhase2ID() {
        return fPhase2Id.get();
    }

    public String getCategory() {
        return fCategory.get();
    }

    public String getAbstract() {
        return fAbstract.get();
    }
}
