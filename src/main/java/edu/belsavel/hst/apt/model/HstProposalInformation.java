package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalInformation;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The general information of an HST proposal: title, identifier, cycle, category, principal
 * investigator and abstract.
 */
public class HstProposalInformation extends AbstractTinaDocumentElement implements OpProposalInformation {

    /**
     * These names label the properties; the OpProposalInformation methods below return some of
     * them as property names.
     */
    public static final String TITLE = "Title";
    public static final String PHASE2_ID = "Proposal ID";
    public static final String CYCLE = "Cycle";
    public static final String CATEGORY = "Category";
    public static final String PI = "Principal Investigator";
    public static final String ABSTRACT = "Abstract";
    public static final String COIS = "Co-Investigators";
    /** The longest abstract a Phase I proposal may give, in characters. */
    public static final int ABSTRACT_MAX_LENGTH = 1700;

    private final TinaCosiStringField fTitle = new TinaCosiStringField(this, TITLE, true);
    /**
     * The ID is optional and limited to 1 through 99999.
     */
    private final CosiConstrainedInt fPhase2Id = new CosiConstrainedInt(this, PHASE2_ID, false, 1, 99999);
    /**
     * The cycle must be given and must be at least 1; getCycle and the specification's cycle
     * number read it.
     */
    private final CosiConstrainedInt fCycle = new CosiConstrainedInt(this, CYCLE, true, 1, null);
    /**
     * The category must be one of the four listed values and starts as GO.
     */
    private final CosiConstrainedSelection<String> fCategory = CosiConstrainedSelection.<String>builder(this, CATEGORY, true)
            .setLegalValues("GO", "SNAP", "GO/DD", "AR")
            .setInitialValue("GO")
            .build();
    private final TinaCosiStringField fPi = new TinaCosiStringField(this, PI, false);
    private final TinaCosiStringField fAbstract = new TinaCosiStringField(this, ABSTRACT, false);
    /** Co-investigators separated by semicolons: "A. Name (Institute); B. Name (University)". */
    private final TinaCosiStringField fCois = new TinaCosiStringField(this, COIS, false);

    public HstProposalInformation() {
        // Co-investigators are registered before the abstract, which differs from the order the
        // constants are declared in.
        setProperties(fTitle, fPhase2Id, fCycle, fCategory, fPi, fCois, fAbstract);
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

    public String getTitle() {
        return fTitle.get();
    }

    /** The cycle as text ("33"), or null when not given. */
    public String getCycle() {
        Integer lCycle = fCycle.get();
        // The text is Integer.toString of the stored value, so Integer.parseInt reads it back
        // exactly.
        return (lCycle == null) ? null : lCycle.toString();
    }

    public String getPrincipalInvestigator() {
        return fPi.get();
    }

    /** The co-investigators, in order; empty when none. */
    public List<String> getCoInvestigators() {
        // A new list is built on each call, so a caller may change it without touching the field.
        List<String> lCois = new ArrayList<>();
        if (fCois.get() != null) {
            // The text is split on semicolons and each entry trimmed: "A. Name (Institute); ; B.
            // Name (University)" gives two entries, because the blank middle piece is skipped.
            for (String lCoi : fCois.get().split(";")) {
                if (!lCoi.isBlank()) {
                    lCois.add(lCoi.trim());
                }
            }
        }
        return lCois;
    }

    // Phase I information (HstPhase1PdfViewCreator); a Phase II proposal has none.

    public int getAbstractMaxLength() {
        return ABSTRACT_MAX_LENGTH;
    }

    public Phase1ProposalInformation getPhase1Information() {
        List<Phase1ProposalInformation> lInfo = getChildren(Phase1ProposalInformation.class);
        return lInfo.isEmpty() ? null : lInfo.get(0);
    }

    public String getScientificCategoryAsString() {
        return (getPhase1Information() == null) ? null : getPhase1Information().getScientificCategory();
    }

    public String getAlternateScientificCategory() {
        return (getPhase1Information() == null) ? null : getPhase1Information().getAlternateScientificCategory();
    }

    public String getAlternateScientificCategoryAsString() {
        // This gives the same value as getAlternateScientificCategory.
        return getAlternateScientificCategory();
    }

    /** The keywords, in the order given, without repeats. */
    public Set<String> getScienceKeywords() {
        // A LinkedHashSet keeps first-seen order and drops repeats after trimming: "stars,
        // galaxies,stars" gives [stars, galaxies]. The comparison is case-sensitive.
        Set<String> lKeywords = new LinkedHashSet<>();
        String lText = (getPhase1Information() == null) ? null : getPhase1Information().getScienceKeywords();
        if (lText != null) {
            for (String lKeyword : lText.split(",")) {
                if (!lKeyword.isBlank()) {
                    lKeywords.add(lKeyword.trim());
                }
            }
        }
        return lKeywords;
    }

    /** The exclusive access period in months, or the default when none is given. */
    public String getExclusiveAccessPeriodResolveDefault() {
        String lPeriod = (getPhase1Information() == null) ? null : getPhase1Information().getExclusiveAccessPeriod();
        return (lPeriod == null) ? getDefaultExclusiveAccessPeriod() : lPeriod;
    }

    public String getDefaultExclusiveAccessPeriod() {
        return Phase1ProposalInformation.DEFAULT_EXCLUSIVE_ACCESS_PERIOD;
    }

    public int getThisCyclePrimary() {
        // Offset 0 means the current cycle; the parallel count below uses the same offset.
        return getFutureCyclePrimary(0);
    }

    public int getThisCycleParallel() {
        return getFutureCycleParallel(0);
    }

    /** Prime orbits asked for iCycleOffset cycles from now (0: this cycle). */
    public int getFutureCyclePrimary(int iCycleOffset) {
        return (getPhase1Information() == null) ? 0 : getPhase1Information().getPrimaryOrbits(iCycleOffset);
    }

    public int getFutureCycleParallel(int iCycleOffset) {
        return (getPhase1Information() == null) ? 0 : getPhase1Information().getParallelOrbits(iCycleOffset);
    }

    public TargetOfOpportunityActivations getTargetOfOpportunityActivations() {
        return new TargetOfOpportunityActivations(getPhase1Information());
    }

    // OpProposalInformation

    @Override
    public Boolean getPureParallelProposal() {
        // A null Boolean here is neither yes nor no.
        return null;
    }

    @Override
    public String getCategoryPropertyName() {
        return CATEGORY;
    }

    @Override
    public String getCyclePropertyName() {
        return CYCLE;
    }

    @Override
    public String getPhase2IdPropertyName() {
        return PHASE2_ID;
    }

    @Override
    public String getPureParallelProposalPropertyName() {
        // This name is a plain literal and has no field in this class.
        return "PureParallelProposal";
    }
}
