/*
 * Holds the state the planning UI shares across its tabs for one session: MSA catalogs, candidate
 * sets, selected target sources, the planner specification and the plans tab state, next to an
 * MptContext built from the instrument model. Setters replace list contents in place, so lists
 * handed out by the getters stay the live ones. Cache statistics and grating filters come from the
 * action provider. generatePlan passes a plan rule to the MptContext while a dialog or log
 * progress controller tracks the work.
 */
package edu.belsavel.mptui.api;

import com.google.common.cache.CacheStats;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.CoSI.collections.CosiSet;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.progress.AbstractProgressController;
import edu.belsavel.mptui.progress.DialogProgressController;
import edu.belsavel.mptui.progress.LogProgressController;

import java.awt.Component;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class MptUIContext {

  private final CosiList<SourceCatalog> fCatalogs = CosiList.arrayList();
  private final CosiList<SourceCatalog> fCandidates = CosiList.arrayList();
  private final CosiSet<Source> fSelectedTargets = CosiSet.hashSet();
  
  /**
   * Created once in the constructor from the instrument model; addPlan and generatePlan both work
   * through it.
   */
  private final MptContext fMptContext;
  
  private final MptUiActions fActionProvider;

  /**
   * Not final: setPlannerState swaps in a whole new specification, while the plans tab state stays
   * the same object for the life of this context.
   */
  private PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> fPlannerTab;
  private final PlansTabState fPlansTab;
  
  private final Object fTag;
  
  public MptUIContext(Object iTag, InstrumentModel iModel, MptUiActions iActionProvider) {
    fMptContext = MptContext.newContext(iModel);
    fActionProvider = iActionProvider;
    
    fPlannerTab = new PlannerSpecification<>();
    fPlansTab = new PlansTabState();
    
    fTag = iTag;

    // Runs last, after every field is assigned, so the Cosi framework sees a fully built object.
    Cosi.completeInitialization(this, MptUIContext.class);
  }

  public CacheStats getCacheStats() {
    return fActionProvider.getPcgCacheStats();
  }
  
  public MptContext mpt() {
    return fMptContext;
  }
  
  public MptUiActions getActionProvider() {
    return fActionProvider;
  }

  public void setPlannerState(PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> iPlannerTab) {
    fPlannerTab = iPlannerTab;
  }
  
  public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getPlannerState() {
    return fPlannerTab;
  }
  
  public PlansTabState getPlanState() {
    return fPlansTab;
  }
  
  public List<GratingFilter> availableGratingFilters() {
    return fActionProvider.getGratingFilter();
  }
  
  /**
   * Clears and refills the same list rather than replacing it, so a list taken earlier from
   * getCandidateSets sees the new entries.
   */
  public void setCandidates(List<? extends SourceCatalog> iCandidates) {
    fCandidates.clear();
    fCandidates.addAll(iCandidates);
  }

  public void setCatalogs(List<? extends SourceCatalog> iCatalogs) {
    fCatalogs.clear();
    fCatalogs.addAll(iCatalogs);
  }
  
  /**
   * A null catalog name matches any parent catalog. Otherwise both the parent catalog's name and
   * the set's own name must match, and the first hit in list order wins. A null set name matches
   * nothing, since equals(null) is false.
   */
  public Optional<SourceCatalog> getCandidateSet(String iCatalog, String iCandidateSet) {
    return fCandidates.stream()
        .filter(c -> (iCatalog == null || c.getCatalog().getName().equals(iCatalog)) && c.getName().equals(iCandidateSet))
        .findFirst();
  }

  /**
   * Uses the same matching as getCandidateSet but over the MSA catalog list, so the second name is
   * compared with each catalog's own name.
   */
  public Optional<SourceCatalog> getCatalog(String iCatalog, String iCandidateSet) {
    return fCatalogs.stream()
        .filter(c -> (iCatalog == null || c.getCatalog().getName().equals(iCatalog)) && c.getName().equals(iCandidateSet))
        .findFirst();
  }

  public List<SourceCatalog> getCandidateSets() {
    return fCandidates;
  }

  
  public List<SourceCatalog> getCatalogs() {
    return fCatalogs;
  }
  
  /**
   * Appends with no duplicate check.
   */
  public void addCandidateSet(SourceCatalog lCatalog) {
    fCandidates.add(lCatalog);
  }
  
  /**
   * The plans tab state skips a plan it already holds, but this method does no such check for the
   * MptContext plan list.
   */
  public void addPlan(Plan iPlan) {
    getPlanState().addPlan(iPlan);
    mpt().getPlans().add(iPlan);
  }
  
  public void setObservationPlan(Plan iPlan) {
    getPlanState().setObservationPlan(iPlan);
  }
  
  public Set<Source> getSelectedTargets() {
    return fSelectedTargets;
  }

  public void setSelectedTargets(Set<Source> iSelectedTargets) {
    fSelectedTargets.clear();
    fSelectedTargets.addAll(iSelectedTargets);
  }
  
  public void addSelectedTargets(Set<Source> iTargets) {
    fSelectedTargets.addAll(iTargets);
  }
  
  public void removeSelectedTargets(Set<Source> iTargets) {
    fSelectedTargets.removeAll(iTargets);
  }
  
  @Override
  public String toString() {
    return String.format("MptUIContext [%s]", fTag);
  }
  
  /**
   * A non-null component gets a dialog progress controller and a null one a log controller. The
   * stage returned by whenComplete ends reporting whether planning succeeds or fails, and it
   * completes with the same plan or exception as the MptContext future.
   */
  public CompletableFuture<Optional<Plan>> generatePlan(Component iComponent, PlanRule lPlanRule) {
    AbstractProgressController iProgressController = (iComponent != null ? new DialogProgressController(iComponent) : new LogProgressController());
    ProgressReporter lPlanRules = iProgressController.newReporter("Processing plan rules", 1, 1.0);
    CompletableFuture<Optional<Plan>> lFuturePlan =
        mpt().generatePlan(lPlanRule, lPlanRules).whenComplete((p, e) -> iProgressController.doneReporting());
    return lFuturePlan;
  }
}
