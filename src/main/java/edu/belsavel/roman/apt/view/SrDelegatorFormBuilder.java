/*
 * Builds a form with a one-column table of the special requirements that belong to whatever source
 * the SrDelegatorFormModel currently reports, and a label above it naming that source's parent.
 * Propagator constraints recompute the label text, the enabled state of the "Add Requirement..."
 * action and the table height, so all three follow the current source as it changes. Adding goes
 * through a popup menu built from the model's supported requirement types. Removal passes through
 * a confirmation hook that can stop a target-of-opportunity requirement from being dropped once
 * execution plans exist.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.CoSI.Calculator;
import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.apt.model.TargetOfOpportunityRemoval;
import edu.belsavel.apt.model.requirements.SpecialRequirementContainer;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.roman.apt.model.requirements.RomanTargetOfOpportunityRequirement;
import edu.belsavel.tina.controller.TinaExportPane;
import edu.belsavel.tina.form.ConfirmationHook;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.form.table.StringValueColumn;
import edu.belsavel.tina.lap.LimitedAccessParametersManager;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.SrDelegatorFormModel;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is the table used to edit the {@link RomanSpecialRequirement}s for the selected row of
 * some other edit table, such as the survey steps table.
 *
 */
public class SrDelegatorFormBuilder extends TinaFormBuilder<SrDelegatorFormModel> {

  /**
   * Gates removal of selected rows; the short-circuit order means the user is asked only when a
   * target-of-opportunity requirement is among the rows and the proposal has at least one
   * execution plan, and only then does the answer decide the result.
   */
  private final ConfirmationHook fToORemovalConfirmationHook = new ConfirmationHook() {
    @Override
    public boolean canRemove(List<TinaDocumentElement> iElements) {
      final boolean lRemovingToO = iElements.stream().anyMatch(RomanTargetOfOpportunityRequirement.class::isInstance);
      return !lRemovingToO || !hasExecutionPlans() || TargetOfOpportunityRemoval.proceedWithToORemoval();
    }
  };

  public SrDelegatorFormBuilder() {
    Cosi.completeInitialization(this, SrDelegatorFormBuilder.class);
  }

  @Override
  protected void appendEditors() {
    setLeadingColumnOffset(0);

    // Starts as a single space, and the constraint below replaces its text with either the
    // source's parent or the selection hint.
    final var lWhichObs = new JLabel(" ");
    append(lWhichObs, -1000);
    nextLine();

    // Label naming the element whose Special Requirements are being edited.
    Propagator.addConstraint(new Constraint(lWhichObs, "update which-obs label") {
      @Override
      public void run() {
        final var lDarkBlue = "<html><font color=\"#00006b\">";
        // Falls back to the dark-blue hint when there is no model or no current source; otherwise
        // the parent of the current source is shown in bold.
        final var lMessage = Optional.ofNullable(getFormModel())
            .map(SrDelegatorFormModel::getCurrentSrSource)
            .map(tde -> "<html>Special Requirements for <b>" + tde.getParent())
            .orElse(lDarkBlue + "Select a row in the table above to edit its Special Requirements");
        lWhichObs.setText(lMessage);
      }
    });

    final var lCols = DocumentElementColumnModel.makeDocumentElementColumnModel(
        new DocumentElementColumnModel.SpecialColumn[]{DocumentElementColumnModel.SpecialColumn.DIAGNOSTICS},
        new String[0]);

    final var lValueColumn = new StringValueColumn<RomanSpecialRequirement>(
        new RomanSpecialRequirementEditor(this)
    );
    lCols.addColumn(lValueColumn);

    // Re-reads the current source on every calculation, yielding an empty list when there is no
    // model or no source, so the table shows no rows instead of failing.
    final Calculator<List<RomanSpecialRequirement>> lRowModelCalc = () -> {
      return Optional.ofNullable(getFormModel())
          .map(SrDelegatorFormModel::getCurrentSrSource)
          .map(SpecialRequirementContainer::getRequirements)
          .orElse(List.of());
    };

    // Dereferences getFormModel() without a check; shouldRebuildForm returns false for a null
    // model.
    final var lRows = new DocumentElementRowModel<RomanSpecialRequirement>(getFormModel().getParent(), lRowModelCalc, lCols);
    lRows.setTableAllowsEditing(true);
    final var lTable = new DocumentElementJTable(lRows);

    // Don't start an edit until the user asks for one.
    lTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    final var lControls = new DocumentElementTableControls(lTable, FormFactory.getContext());

    // Opens a popup of requirement types instead of inserting a row directly, which is why the
    // plain insert button is hidden below.
    final var lPopupMenuAction = new DocumentElementTableControls.CustomTableAction("Add Requirement...") {
      @Override
      public void customAction(ActionEvent e) {
        createMenu(e, lControls);
      }
    };

    Propagator.addConstraint(new Constraint(this, "Enable add button") {
      @Override
      public void run() {
        // Adding needs all four: a model, a current source, a source that is editable, and at
        // least one supported requirement type.
        lPopupMenuAction.setEnabled(null != getFormModel()
            && getFormModel().getCurrentSrSource() != null
            && getFormModel().getCurrentSrSource().isEditable()
            && !getFormModel().getSupportedSRTypes().isEmpty());
      }
    });

    lControls.setCustomAction(lPopupMenuAction);
    lControls.setShowInsertButton(false);

    // Sets the initial height; the constraint that follows keeps it current, e.g. growing from 100
    // to 200 when a sixth requirement is added.
    lControls.setTablePreferredSize(600, getPreferredSRTableHeight(lRowModelCalc));
    Propagator.addConstraint(new Constraint(this, "update table size") {
      @Override
      public void run() {
        lControls.setTablePreferredSize(600, getPreferredSRTableHeight(lRowModelCalc));
      }
    });

    lControls.setShowOrderingButtons(false);
    lControls.setShowRemoveButton(true);
    lControls.setShowDuplicateButton(false);
    lControls.setShowEditButton(true);

    lControls.setStartAutoEdit(true);
    lControls.setAutoEditColumn(1);

    lControls.setConfirmationHook(fToORemovalConfirmationHook);

    append(lControls, -1000);
    nextLine();
  }

  @Override
  protected boolean shouldRebuildForm() {
    // The form is rebuilt only while a model is attached.
    return null != getFormModel();
  }

  /**
   * Used for setting the height of the SR table.
   * @param lRowModelCalculator Used to calculate the number of SR's in the table.
   * @return 100 pixels for up to five SR's, 200 pixels otherwise.
   */
  protected int getPreferredSRTableHeight(Calculator<? extends List<?>> lRowModelCalculator) {
    // For example, 0 or 5 requirements give 100, and 6 give 200.
    return (lRowModelCalculator.calculate().size() <= 5) ? 100 : 200;
  }

  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  private boolean hasExecutionPlans() {
    // Yields true only when every step of the chain is non-null and the plan list is non-empty;
    // any missing link gives false.
    return Optional.ofNullable(getFormModel())
        .map(SrDelegatorFormModel::getCurrentSrSource)
        .map(RomanSpecialRequirementContainer::getTinaDocument)
        .map(RomanProposalSpecification::getExecutionPlans)
        .map(plans -> !plans.isEmpty())
        .orElse(false);
  }

  protected void createMenu(ActionEvent e, DocumentElementTableControls lTableControls) {
    JPopupMenu lPopupMenu = new JPopupMenu("Select new Special Requirement");
    SrDelegatorFormModel lDelegator = getFormModel();
    final RomanSpecialRequirementContainer lSrContainer = lDelegator.getCurrentSrSource();

    // Nothing to add to without a current SR source.
    if (lSrContainer == null) {
      return;
    }
    addSRMenuItems(lTableControls, lPopupMenu, lSrContainer);

    // Anchors the menu at the top-left corner of the component that fired the action; other
    // sources get a menu with no invoker.
    if (e.getSource() instanceof Component) {
      lPopupMenu.show((Component) e.getSource(), 0, 0);
    } else {
      lPopupMenu.setVisible(true);
    }
  }

  /** Add SR menu items to oPopupMenu. */
  protected void addSRMenuItems(DocumentElementTableControls iTableControls, JPopupMenu oPopupMenu, RomanSpecialRequirementContainer lSrContainer) {
    // One menu item per supported type, in the order the model returns them.
    for (Class<? extends RomanSpecialRequirement> lSRClass : getFormModel().getSupportedSRTypes()) {
      CreationAction<? extends RomanSpecialRequirement> lAction = RomanSpecialRequirementContainer.getCreationAction(lSrContainer, lSRClass);
      AbstractAction lAddAction = iTableControls.generateAddAction(lAction);
      // A type that allows only one instance is disabled once the container already holds it;
      // types that allow multiples stay enabled.
      lAddAction.setEnabled(lSrContainer.multipleAllowed(lSRClass) || !lSrContainer.hasRequirement(lSRClass));
      JMenuItem lMenuItem = oPopupMenu.add(lAddAction);
      // Restricted types are still offered but drawn in the engineering color to set them apart.
      if (LimitedAccessParametersManager.isRestricted(lSRClass)) {
        lMenuItem.setForeground(TinaExportPane.ENGINEERING_COLOR);
      }
    }
  }
}
