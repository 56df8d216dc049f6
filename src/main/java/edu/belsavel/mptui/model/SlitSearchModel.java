/*
 * Edits a list of source and slit pairings and turns that list into a slit search specification
 * for the planner. A static block registers the form builder, the cloner for pair elements and
 * tree rules. It also resolves the fixed set of five slit apertures from the shared SIAF table
 * once, at class load. Pair elements live in an included-element container and are made by a
 * creation action. That same container is rebuilt whenever a context supplies a saved
 * specification. A diagnostic and the pair fields' required flags react to whether the candidate
 * sets are in MOS FS mode.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlannerTabFormBuilder;
import edu.belsavel.mptui.view.SlitSearchFormBuilder;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaCloner;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.Cloner;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraint;

import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;

public class SlitSearchModel extends MptUIModelImpl {

    private static final SiafEntries SIAF;
    /**
     * The same five-entry list is set as the legal slit values of every pair element, both new and
     * cloned.
     */
    private static final List<SiafEntry> LEGAL_SLITS;

    public static final String SOURCE = "Source";
    public static final String SLIT = "Slit";

    private final CandidateSets fCandidates;

    static {

        //Forms
        FormFactory.registerFormBuilder(SlitSearchModel.class, new SlitSearchFormBuilder());

        //Cloners
        TinaAdapterFactory.registerTinaAdapter(SlitSourceCloner.class, SlitSourceTde.class, new Class[]{Cloner.class});

        //TreeRules
        registerTreeRulesAdapters();

        // The SIAF is fetched once, so every slit lookup by name in this class uses this single
        // table.
        SIAF = JwstPrdManager.getInstance().getSiaf();
        LEGAL_SLITS = List.of(
              SIAF.getByName("NRS_S200A1_SLIT"),
              SIAF.getByName("NRS_S200A2_SLIT"),
              SIAF.getByName("NRS_S200B1_SLIT"),
              SIAF.getByName("NRS_S400A1_SLIT"),
              SIAF.getByName("NRS_S1600A1_SLIT")
        );

    }

    public static void registerTreeRulesAdapters() {
        TinaDocumentTreeNode.registerAdapter(
                PlannerTabFormBuilder.IncludedElementContainerTreeRules.class,
                PlannerTabFormBuilder.IncludedElementContainer.class);

    }
    
    /**
     * makeInstance reads fCandidates when a new pair is requested, not when this field is set up.
     * That is why it can refer to a field the constructor assigns only later.
     */
    private final CreationAction<SlitSourceTde> fFactory = new CreationAction<SlitSourceTde>(SlitSourceTde.class, "New SlitSource", null, "") {
        @Override public SlitSourceTde makeInstance() { return new SlitSourceTde(fCandidates); }
    }; 
    
    private final PlannerTabFormBuilder.IncludedElementContainer fSlitSourceContainer = new PlannerTabFormBuilder.IncludedElementContainer(fFactory);

    public SlitSearchModel(CandidateSets iCandidates) {
        
        add(fSlitSourceContainer, true);
        
        setProperties(new TinaField[0]);
        
        // This is assigned before addDiagnosticConstraints, because the diagnostic's isDiagNeeded
        // reads fCandidates.
        fCandidates = iCandidates;
        
        addDiagnosticConstraints();
        
        Cosi.completeInitialization(this, SlitSearchModel.class);
    }
    
    public PlannerTabFormBuilder.IncludedElementContainer getSlitSourceContainer() { return fSlitSourceContainer; }

    public List<SlitSourceTde> getSlitSources() {
        return getSlitSourceContainer().getChildren(SlitSourceTde.class);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        setEditable(true);

        SlitSearchSpecification lSpec = iContext.getPlannerState().getSlitSearchSpecification();
        // A null specification leaves the existing pairs untouched. A non-null one replaces them
        // all, and an empty pair list in it leaves the container empty.
        if (lSpec != null){
            getSlitSourceContainer().removeAll() ;
            for (SlitSearchSpecification.SlitSourcePair lPair : lSpec.getSlitSourcePairs()){
                SlitSourceTde lSlitSource = new SlitSourceTde(fCandidates);
                // The source is looked up by its id in the current candidate set, and the slit is
                // looked up by its aperture name in the SIAF.
                lSlitSource.setSource(fCandidates.getSlitSourceCandidateSet().getSource(lPair.getSourceId()));
                lSlitSource.setSlit(SIAF.getByName(lPair.getSlit()));
                getSlitSourceContainer().add(lSlitSource,true);
            }
        }
    }

    /**
     * Outside MOS FS mode this returns null. Inside it, each child becomes a pair of the source
     * id, its coordinates and the slit's aperture name, in container order.
     */
    public SlitSearchSpecification getSpecification() {
        if (fCandidates.isMosFsMode()) {
            return new SlitSearchSpecification(getSlitSources().stream()
                    .map(s -> new SlitSearchSpecification.SlitSourcePair(
                            s.getSource().getId(),
                            s.getSource().getCoords().getCoords(),
                            s.getSlit().getApertureName()))
                    .collect(Collectors.toList()));
        } else {
            return null;
        }
    }

    protected void addDiagnosticConstraints() {
        Propagator.addConstraint(new DiagnosticConstraint(MptDiagnosticText.MUST_HAVE_ONE_SOURCE_SLIT, getSlitSourceContainer()) {

            @Override
            public Object[] getDiagStringArgs() {
                return new Object[0];
            }

            @Override
            public boolean isDiagNeeded() {
                // The diagnostic fires only in MOS FS mode when the container holds no pairs at
                // all.
                return fCandidates.isMosFsMode() && getSlitSources().isEmpty();
            }

        });
    }

    /**
     * One source and slit pairing with two selection fields. Both fields share the enclosing
     * model's candidate sets, which drive the constraints below.
     */
    public static class SlitSourceTde extends AbstractTinaDocumentElement {

        final CosiConstrainedSelection<Source> fSource = CosiConstrainedSelection.builder(this, SOURCE, true).build();
        final CosiConstrainedSelection<SiafEntry> fSlit = CosiConstrainedSelection.builder(this, SLIT, true).build();
        private final CandidateSets fCandidates;

        public SlitSourceTde(CandidateSets iCandidateSets) {
            fCandidates = iCandidateSets;
            setProperties(fSource, fSlit);
    
            fSlit.setLegalValues(LEGAL_SLITS);

            Cosi.completeInitialization(this, SlitSourceTde.class);
        }

        /**
         * Used by SlitSourceCloner. The copy shares the original's candidate sets and copies its
         * source and slit. Legal slit values are set before the copied slit is assigned, in the
         * same order as the primary constructor.
         */
        SlitSourceTde(SlitSourceTde iOther) {
            fCandidates = iOther.fCandidates;
            setProperties(fSource, fSlit);

            fSlit.setLegalValues(LEGAL_SLITS);

            setSource(iOther.getSource());
            setSlit(iOther.getSlit());
            Cosi.completeInitialization(this, SlitSourceTde.class);
        }

        public Source getSource() { return fSource.get(); }
        public void setSource(Source iSource) { fSource.set(iSource); }

        public SiafEntry getSlit() { return fSlit.get(); }
        public void setSlit(SiafEntry iSlit) { fSlit.set(iSlit); }

        @Override
        public String getTypeName() { return "MOS FS Slit Source Combo"; }

        @Override
        public Element getDomElement() { throw new UnsupportedOperationException(); }

        @CosiConstraint
        private void setLegalSlitSources() {
            // When no slit source candidate set exists, the legal sources are left as they were.
            if (fCandidates.getSlitSourceCandidateSet() != null) {
                fSource.setLegalValues(fCandidates.getSlitSourceCandidateSet().getCandidates());
            }
        }

        @CosiConstraint
        private void setFieldRequiredForFsMode() {
            // Both fields become required only while the candidate sets report MOS FS mode.
            fSlit.setRequired(fCandidates.isMosFsMode());
            fSource.setRequired(fCandidates.isMosFsMode());
        }
    }

    public static class SlitSourceCloner extends AbstractTinaCloner<SlitSourceTde>{

        @Override
        public SlitSourceTde doClone(SlitSourceTde iToClone){
            return new SlitSourceTde(iToClone);
        }
    }

}
