/*
 * Holds the selections of the Candidate Sets form: one MSA catalog plus primary, filler and
 * slit-source candidate lists, each chosen from legal values taken from the MptUIContext.
 * updateFromContext loads the legal values and then the selections from the context's planner
 * specification. getSpecification turns the selections back into a CandidateSpecification of
 * names. Constraints narrow the candidate lists to the selected catalog, flag fillers or slit
 * sources whose catalog differs from the primaries' catalog, and show the slit-source list, as
 * required, only in MOS_FS pointing mode read from the PointingSetup.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.CandidateSetsFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * This is the main tina model class whose geometry is found in the Candidate Sets tab.
 * */
public class CandidateSets extends MptUIModelImpl {

  static {
    FormFactory.registerFormBuilder(CandidateSets.class, new CandidateSetsFormBuilder());
  }
  
  public static final String MSA_CATALOGS = "MSA Catalogs";
  public static final String PRIMARY_CANDIDATE_SET = "Primary Candidate List";
  public static final String FILLER_CANDIDATE_SET = "Filler Candidate List";
  public static final String SLIT_SOURCE_CANDIDATE_SET = "Slit Source Candidate List";
  
  // Properties
  final CosiConstrainedSelection<SourceCatalog> fCatalogs = CosiConstrainedSelection.builder(this, MSA_CATALOGS, true).build();
  /**
   * Primaries and slit sources start as required and fillers as optional; updateSlitSourceRequired
   * later resets the slit-source flag.
   */
  final CosiConstrainedSelection<SourceCatalog> fPrimaries = CosiConstrainedSelection.builder(this, PRIMARY_CANDIDATE_SET, true).build();
  final CosiConstrainedSelection<SourceCatalog> fFillers = CosiConstrainedSelection.builder(this, FILLER_CANDIDATE_SET, false).build();
  final CosiConstrainedSelection<SourceCatalog> fSlitSourceCandidates = CosiConstrainedSelection.builder(this, SLIT_SOURCE_CANDIDATE_SET, true).build();
  
  /**
   * Only its pointing mode is used, and it is read fresh on every isMosFsMode call.
   */
  private final PointingSetup fPointingSetup;
  
  public CandidateSets(PointingSetup iPointingSetup) {
    fPointingSetup = iPointingSetup;
    
    setProperties(new TinaField[] {
      fCatalogs,
      fPrimaries,
      fFillers,
      fSlitSourceCandidates
    });

    Cosi.completeInitialization(this, CandidateSets.class);
  }
  
  /**
   * Gives all three candidate-list selections the same legal values, copied into an immutable list
   * so later changes to iSources do not reach them.
   */
  public void setAvailableCatalogs(List<SourceCatalog> iSources) {
    ImmutableList<SourceCatalog> sources = ImmutableList.copyOf(iSources);
    fPrimaries.setLegalValues(sources);
    fFillers.setLegalValues(sources);
    fSlitSourceCandidates.setLegalValues(sources);
  }
  
  public void setAvailableMSACatalogs(List<SourceCatalog> iSources) {
    ImmutableList<SourceCatalog> sources = ImmutableList.copyOf(iSources);
    fCatalogs.setLegalValues(sources);
  }
  
  /**
   * Prefers the catalog name stored in the specification. When that is null, it takes the first
   * candidate set whose name equals the specification's primaries and uses its parent catalog's
   * name. For example, a specification with no catalog and primaries "P1", where set "P1" belongs
   * to catalog "C", yields "C"; with no match the result is null. The caller must already have
   * checked that the specification is non-null.
   */
  private String findSourceCatalogName(MptUIContext iContext) {
    CandidateSpecification lCandidates = iContext.getPlannerState().getCandidates();
    
    Optional<SourceCatalog> lCatalog = iContext.getCandidateSets().stream()
        .filter(cs -> Objects.equals(cs.getName(), lCandidates.getPrimaries()))
        .map(SourceCatalog::getCatalog)
        .findFirst();
    
    return Optional.ofNullable(lCandidates.getCatalog())
        .orElse(lCatalog.map(SourceCatalog::getName).orElse(null));
  }
  
  @Override
  public void updateFromContext(MptUIContext iContext) {
    
    setAvailableMSACatalogs(iContext.getCatalogs());
    setAvailableCatalogs(iContext.getCandidateSets());
    
    CandidateSpecification lCandidates = iContext.getPlannerState().getCandidates();
    
    if (lCandidates != null) {
      String catalog = findSourceCatalogName(iContext);
      
      fPrimaries.set(iContext.getCandidateSet(catalog, lCandidates.getPrimaries()).orElse(null));
      fFillers.set(iContext.getCandidateSet(catalog, lCandidates.getFillers()).orElse(null));
      // Needs a catalog whose own name and whose parent catalog's name both equal the found name;
      // a null name leaves the MSA catalog selection empty.
      fCatalogs.set(iContext.getCatalog(catalog, catalog).orElse(null));
      // Outside MOS_FS mode the slit-source selection keeps whatever value it already held.
      if (isMosFsMode()) {
        fSlitSourceCandidates.set(iContext.getCandidateSet(catalog, lCandidates.getSlitSources()).orElse(null));
      }
    }
  }

  @Override
  public void updateOnNullContext() {
    setAvailableCatalogs(ImmutableList.of());
    fCatalogs.set(null);
    fPrimaries.set(null);
    fFillers.set(null);
  }

  public CandidateSpecification getSpecification() {
    SourceCatalog lMSACandidate = fCatalogs.get();
    SourceCatalog primaries = fPrimaries.get();
    SourceCatalog fillers = fFillers.get();
    // Outside MOS_FS mode the slit-source name is always null, even if a slit-source set is still
    // selected.
    SourceCatalog slits = isMosFsMode() ? fSlitSourceCandidates.get() : null;
    return new CandidateSpecification(
        Optional.ofNullable(lMSACandidate).map(SourceCatalog::getName).orElse(null),
        Optional.ofNullable(primaries).map(SourceCatalog::getName).orElse(null),
        Optional.ofNullable(fillers).map(SourceCatalog::getName).orElse(null),
        Optional.ofNullable(slits).map(SourceCatalog::getName).orElse(null));
  }
  
  public SourceCatalog getPrimaryCandidateSet() {
    return fPrimaries.get();
  }
  
  public SourceCatalog getFillerCandidateSet() {
    return fFillers.get();
  }
  
  public Boolean isMosFsMode() {
    return fPointingSetup.getPointingMode() == PointingSetup.PointingMode.MOS_FS;
  }
  
  public SourceCatalog getSlitSourceCandidateSet() {
    return fSlitSourceCandidates.get();
  }

  @CosiConstraint
  private void updateCandidateSets() {
    SourceCatalog lCatalog = fCatalogs.get();
    // Optional.stream yields nothing when there is no context, so the list is then empty. A set is
    // kept only when its parent catalog is the very same object as the selected catalog; with no
    // catalog selected, only sets whose parent is null pass.
    List<SourceCatalog> lCandidateSets = Optional.ofNullable(getContext())
        .stream()
        .map(MptUIContext::getCandidateSets)
        .flatMap(Collection::stream)
        .filter(set -> set.getCatalog() == lCatalog)
        .toList();
    
    setAvailableMSACatalogs(fCatalogs.getLegalValues());
    setAvailableCatalogs(lCandidateSets);
  }

  @CosiConstraint(priority=20)
  private void checkCandidateSets() {
    // True only when both lists are selected and their parent catalogs are different objects by
    // identity, so an unselected list never raises the error.
    boolean lDiagNeeded = (getPrimaryCandidateSet() != null) && (getFillerCandidateSet() != null) && (getPrimaryCandidateSet().getCatalog() != getFillerCandidateSet().getCatalog());

    DiagnosticManager.ensureDiagnostic(fFillers, MptDiagnosticText.CATALOGS_NOT_SAME, fFillers, Diagnostic.ERROR, lDiagNeeded);
  }
  
  @CosiConstraint(priority=20)
  private void slitSourceSetFromSameCatalogAsPrimary() {
    // Applies the same identity check to slit sources, and passes false whenever the mode is not
    // MOS_FS.
    boolean lDiagNeeded = isMosFsMode() && (getPrimaryCandidateSet() != null) && (getSlitSourceCandidateSet() != null) && (getPrimaryCandidateSet().getCatalog() != getSlitSourceCandidateSet().getCatalog());
    
    DiagnosticManager.ensureDiagnostic(fSlitSourceCandidates, MptDiagnosticText.PRIMARY_SLIT_CATALOGS_DIFFER, fSlitSourceCandidates, Diagnostic.ERROR, lDiagNeeded);    
  }
  
  @CosiConstraint
  private void updateSlitSourceRequired() {
    // Required exactly when cosiManageProperties shows the field, that is in MOS_FS mode.
    fSlitSourceCandidates.setRequired(isMosFsMode());
  }
  
  @CosiConstraint
  private void cosiManageProperties() {
    // add slit source candidates when in fixed slit mode
    if (isMosFsMode()) {
      addProperty(fSlitSourceCandidates);
    } else {
      removeProperties(new TinaField[] {fSlitSourceCandidates});
    }
  }
}
