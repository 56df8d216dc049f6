package edu.belsavel.jwst.apt.mpt;

import com.google.common.cache.CacheStats;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.io.plan.PlanIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.AngleAvailabilityService;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tree.FixedTdeTreeRules;
import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.io.NamedInputStream;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

/**
 * The host of MSA planning in a JWST proposal: one planning context for the proposal, holding
 * its MSA catalogs and candidate lists (kept up to date), and the actions the planning panel
 * asks of the proposal, done on the MOS observation whose form shows the panel.
 */
public class JwstMptHost implements MptUiActions {

    public static final String MOS_TEMPLATE = "NIRSpec MultiObject Spectroscopy";
    /** The duration given to each visit made from a plan, per exposure of its configuration. */
    static final int SECONDS_PER_EXPOSURE = 1200;
    /** The proposal file's entry holding the plans of the planning context (as Export writes them). */
    static final String PLANS_ENTRY = "MsaPlans.json";

    /**
     * The hosts are held weakly too: a host holds its proposal, and the proposal holds its host
     * (the catalog constraint reads the proposal), so a closed proposal goes with its host.
     */
    private static final Map<JwstProposalSpecification, WeakReference<JwstMptHost>> sHosts = new WeakHashMap<>();

    private final JwstProposalSpecification fProposal;
    private final JwstPcgServices fPcg;
    private final MptUIContext fContext;
    private JwstObservation fObservation = null;

    private JwstMptHost(JwstProposalSpecification iProposal) {
        fProposal = iProposal;
        fPcg = new JwstPcgServices(() -> new java.util.Date[] {iProposal.getSchedulingStart(), iProposal.getSchedulingEnd()});
        fContext = new MptUIContext(iProposal, MsaInstrumentModel.getInstance(), this);
        Propagator.addConstraint(new Constraint(this, "MSA catalogs of the proposal") {
            @Override
            public void run() {
                updateCatalogs();
            }
        });
        loadPlans();
    }

    /** Adds the plans kept in the proposal's file, if it has one, to the planning context. */
    private void loadPlans() {
        try (InputStream lStream = fProposal.getFile() == null ? null : JarUtils.getInputStream(fProposal.getFile(), PLANS_ENTRY)) {
            if (lStream != null) {
                PlanIO.importPlans(lStream, MsaInstrumentModel.getInstance(), fContext.getCandidateSets(), MsaShutterOffset.class,
                        GratingFilter.class, MSA_SLITLET.class, SWEETSPOT_THROUGHPUT.class).forEach(fContext::addPlan);
            }
        } catch (IOException lException) {
            MessageLogger.getInstance().writeError(this, "Could not read the MSA plans of " + fProposal.getFile() + ": "
                    + lException.getMessage(), false, lException);
        }
    }

    /** Writes the plans of the planning context into the proposal file iFile. */
    public void savePlans(File iFile) throws IOException {
        ByteArrayOutputStream lJson = new ByteArrayOutputStream();
        PlanIO.exportPlansJson(fContext.mpt().getPlans(), lJson);
        FileUtils.addInputStreams(iFile, new NamedInputStream[] {new NamedInputStream(PLANS_ENTRY, new ByteArrayInputStream(lJson.toByteArray()))}, false);
    }

    /**
     * Registers the XML names, forms and tree rules of the MSA catalog elements, and the form of
     * JWST observations that shows the planning panel for MOS observations.
     */
    public static void registerDocumentClasses() {
        JdomBindingFactory.addJdomBinding("JwstMsaCatalogs", JwstMsaCatalogs.class);
        JdomBindingFactory.addJdomBinding("JwstMsaCatalog", JwstMsaCatalog.class);
        JdomBindingFactory.addJdomBinding("JwstCandidateList", JwstCandidateList.class);
        FormFactory.registerFormBuilder(JwstMsaCatalog.class, new JwstMsaCatalogFormBuilder());
        FormFactory.registerFormBuilder(JwstObservation.class, new JwstMosObservationFormBuilder());
        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, JwstMsaCatalogs.class);
    }

    /** The host of the proposal, made on first use. */
    public static synchronized JwstMptHost forProposal(JwstProposalSpecification iProposal) {
        WeakReference<JwstMptHost> lKept = sHosts.get(iProposal);
        JwstMptHost lHost = (lKept == null) ? null : lKept.get();
        if (lHost == null) {
            lHost = new JwstMptHost(iProposal);
            sHosts.put(iProposal, new WeakReference<>(lHost));
        }
        return lHost;
    }

    public MptUIContext getContext() {
        return fContext;
    }

    public JwstObservation getObservation() {
        return fObservation;
    }

    /**
     * Makes iObservation the one the panel's actions work on; its plan becomes the observation
     * plan, and the plans tab lists the context's plans (those deleted since are gone).
     */
    public void setObservation(JwstObservation iObservation) {
        fObservation = iObservation;
        List<String> lNames = planNames(iObservation);
        fContext.setObservationPlan(fContext.mpt().getPlans().stream()
                .filter(p -> lNames.contains(p.getName())).findFirst().orElse(null));
        fContext.getPlanState().setPlans(fContext.mpt().getPlans());
    }

    /** The catalogs of the proposal; each is a candidate set too, followed by its candidate lists. */
    private void updateCatalogs() {
        List<JwstMsaCatalog> lCatalogs = new ArrayList<>();
        List<SourceCatalog> lCandidates = new ArrayList<>();
        for (JwstMsaCatalogs lFolder : fProposal.getChildren(JwstMsaCatalogs.class)) {
            for (JwstMsaCatalog lCatalog : lFolder.getCatalogs()) {
                lCatalogs.add(lCatalog);
                lCandidates.add(lCatalog);
                lCandidates.addAll(lCatalog.getCandidateLists());
            }
        }
        if (!lCatalogs.equals(fContext.getCatalogs())) {
            fContext.setCatalogs(lCatalogs);
        }
        if (!lCandidates.equals(fContext.getCandidateSets())) {
            fContext.setCandidates(lCandidates);
        }
    }

    // MptUiActions

    @Override
    public CacheStats getPcgCacheStats() {
        return fPcg.getCacheStats();
    }

    @Override
    public List<GratingFilter> getGratingFilter() {
        return Arrays.asList(GratingFilter.values());
    }

    @Override
    public GuideStarService getGuideStarService() {
        return fPcg;
    }

    @Override
    public AngleAvailabilityService getAngleService() {
        return fPcg;
    }

    /**
     * With contamination allowed, spectra of sources in neighbouring shutters of a row may land
     * on each other; the more so the longer the spectra (the prism's are short, the high
     * resolution gratings' long).
     */
    @Override
    public Optional<Tuple2<String, String>> gratingSelectionDiagnostic(List<Grating> iGratings, boolean iAllowContamination) {
        if (!iAllowContamination || iGratings.isEmpty()) {
            return Optional.empty();
        }
        String lNames = iGratings.stream().map(Grating::name).collect(Collectors.joining(", "));
        return Optional.of(new Tuple2<>("Spectra may overlap with " + lNames,
                "Multiple sources per row are allowed: the spectra of sources in the same shutter row may overlap on "
                        + "the detector with " + lNames + ". Check the planned configurations for contamination."));
    }

    @Override
    public void viewSources(String iLabel, Collection<? extends Source> iSources) {
        JwstAladinSources.show(iLabel, iSources);
    }

    @Override
    public String getProposalID() {
        Integer lId = fProposal.getProposalNumber();
        return (lId == null) ? "" : lId.toString();
    }

    @Override
    public void createObservation(List<Plan> iPlans) {
        JwstObservation lObservation = (JwstObservation) fProposal.getObservations().getCreationActions().get(0).createElement();
        set(lObservation, JwstObservation.LABEL, "MSA plan " + names(iPlans));
        Target lTarget = (fObservation != null) ? fObservation.getTarget() : null;
        if (lTarget == null) {
            lTarget = fProposal.getTargets().getChildren(Target.class).stream().findFirst().orElse(null);
        }
        if (lTarget != null) {
            set(lObservation, JwstObservation.TARGET, lTarget.getName());
        }
        set(lObservation, JwstObservation.INSTRUMENT, "NIRSpec");
        set(lObservation, JwstObservation.TEMPLATE, MOS_TEMPLATE);
        applyPlans(lObservation, iPlans);
    }

    @Override
    public List<Plan> plansUsed(List<Plan> iPlans) {
        Set<String> lUsed = new LinkedHashSet<>();
        for (JwstObservation lObservation : fProposal.getObservations().getChildren(JwstObservation.class)) {
            lUsed.addAll(planNames(lObservation));
        }
        return iPlans.stream().filter(p -> lUsed.contains(p.getName())).toList();
    }

    @Override
    public boolean isMOSObservationSelected() {
        return fObservation != null && MOS_TEMPLATE.equals(fObservation.getTemplate());
    }

    @Override
    public void applyPlans(List<Plan> iPlans) {
        if (isMOSObservationSelected()) {
            applyPlans(fObservation, iPlans);
            setObservation(fObservation);
        }
    }

    @Override
    public String getObservationID() {
        return (fObservation == null || fObservation.getNumber() == null) ? "" : fObservation.getNumber().toString();
    }

    /**
     * Names the plans in the observation, gives it their gratings/filters and replaces its visits
     * by one for each configuration of the plans, lasting SECONDS_PER_EXPOSURE per exposure.
     */
    private static void applyPlans(JwstObservation iObservation, List<Plan> iPlans) {
        iObservation.setMsaPlan(names(iPlans));
        Set<String> lFilters = new LinkedHashSet<>();
        for (Plan lPlan : iPlans) {
            for (PlannedConfiguration lConfig : lPlan.getConfigs()) {
                for (PlannedExposure lExposure : lConfig.getExposures()) {
                    lFilters.add(String.valueOf(lExposure.getGratingFilter()));
                }
            }
        }
        set(iObservation, JwstObservation.FILTERS, String.join(", ", lFilters));
        for (JwstVisit lVisit : iObservation.getJwstVisits()) {
            iObservation.remove(lVisit);
        }
        for (Plan lPlan : iPlans) {
            for (PlannedConfiguration lConfig : lPlan.getConfigs()) {
                JwstVisit lVisit = (JwstVisit) iObservation.getCreationActions().get(0).createElement();
                set(lVisit, JwstVisit.DURATION, Integer.toString(Math.max(1, lConfig.getExposures().size()) * SECONDS_PER_EXPOSURE));
            }
        }
    }

    private static List<String> planNames(JwstObservation iObservation) {
        String lPlans = (iObservation == null) ? null : iObservation.getMsaPlan();
        return (lPlans == null || lPlans.isBlank()) ? List.of()
                : Arrays.stream(lPlans.split(",")).map(String::trim).toList();
    }

    private static String names(List<Plan> iPlans) {
        return iPlans.stream().map(Plan::getName).collect(Collectors.joining(", "));
    }

    private static void set(TinaDocumentElement iElement, String iField, String iText) {
        iElement.getProperty(iField).setValueFromString(iText);
    }
}
