package edu.belsavel.roman.apt.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.view.DocumentModelFormCellEditorsInfo;
import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.roman.apt.model.requirements.RomanBetweenRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanNonInterruptibleRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanOrientRangeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.form.FormCellEditorProvider;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TabbedPaneSeparatorProvider;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.actions.ChangeContextAction;
import edu.belsavel.tina.form.table.CalculatedColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.form.table.RowNumberColumnWithRepeat;
import edu.belsavel.tina.model.SrDelegatorFormModel;
import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.tina.table.BigDefaultTinaCosiFieldEditor;
import edu.belsavel.tina.table.DefaultTinaCosiFieldEditor;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This is the GUI Form for a {@link RomanSurveyPlan}.  At the top is the
 * DocumentElementTable for the {@link RomanSurveyStep}s, followed by the plan totals.
 * Below that are the {@link RomanSpecialRequirement}s of the currently-selected
 * Survey Step and the linking requirements of the plan provider.
 */
public class RomanSurveyPlanFormBuilder extends TinaFormBuilder<RomanSurveyPlan> {

  /**
   * Visit count above which the user must confirm generating an Execution Plan.
   */
  private static final int NUMBER_OF_VISITS_WARNING_LIMIT = 500_000;

  private static final List<Class<? extends RomanSpecialRequirement>> sAllowedSrs = List.of(
      RomanBetweenRequirement.class,
      RomanOrientRangeRequirement.class,
      RomanNonInterruptibleRequirement.class
  );

  static {
    // Runs when the class loads and links the editors info below to this builder as its cell
    // editor provider.
    TinaAdapterFactory.registerTinaAdapter(RomanSurveyPlanEditorsInfo.class, RomanSurveyPlanFormBuilder.class,
        new Class[]{FormCellEditorProvider.class});
  }

  /**
   * Text for the button to generate an Execution Plan for testing. Shown in
   * {@link #appendSurveyPlanStepTable(SrDelegatorFormModel)} in BelsaVel operator mode, but not other modes.
   */
  public static final String NEW_TEST_EP = "New Test EP";

  private final DocumentElementTableControls.CustomTableAction generateExecutionPlan = new DocumentElementTableControls.CustomTableAction(NEW_TEST_EP) {
    @Override
    public void customAction(ActionEvent e) {
      generateExecutionPlan();
    }
  };

  private final ExecutorService fEpGenerationExecutor = Executors.newVirtualThreadPerTaskExecutor();

  /**
   * The survey step currently selected for editing its special requirements.
   */
  private final CosiObject<RomanRequirementsProvider> fCurrentSelectionForSrs = new CosiObject<>();

  public RomanSurveyPlanFormBuilder() {
    // This runs after the field initializers, so the constraint sees generateExecutionPlan already
    // created.
    Cosi.completeInitialization(this, RomanSurveyPlanFormBuilder.class);
  }

  @Override
  protected String getColumnSpec() {
    // There are three right-aligned label and field pairs separated by gaps, plus a trailing
    // growing column. This matches the three editors appended per line below.
    return "right:max(85dlu;pref), 5dlu,"
           + "fill:max(60dlu;pref), 3dlu, "
           + "right:max(40dlu;pref), 3dlu, "
           + "fill:max(60dlu;pref), 3dlu, "
           + "right:max(40dlu;pref), 3dlu, "
           + "fill:max(60dlu;pref), 3dlu, "
           + "left:max(10dlu;pref):grow";
  }

  @Override
  protected boolean shouldRebuildForm() {
    if (!super.shouldRebuildForm()) {
      return false;
    }
    // The result is not used here, but the step table's column set branches on this same value
    // when the form is rebuilt.
    getFormModel().hasRegionTargets();
    return true;
  }


  @Override
  protected void appendEditors() {
    // The all-delegatees supplier maps survey steps in list order, so index i of that list is the
    // container of the step in table row i; the SR column relies on this.
    var lSrDelegatorFormModel = new SrDelegatorFormModel(getFormModel(),
        // The delegatee is the requirements container; it may be null
        () -> Optional.ofNullable(fCurrentSelectionForSrs.get())
            .map(RomanRequirementsProvider::getRequirementsContainer)
            .orElse(null),

        // All delegatees: the requirements containers of every survey step
        () -> getFormModel().getSurveySteps()
            .stream()
            .map(RomanRequirementsProvider::getRequirementsContainer)
            .collect(Collectors.toList()),

        // Provide the requirement types for the selected element (if available):
        () -> Optional.ofNullable(fCurrentSelectionForSrs.get())
            .map(RomanRequirementsProvider::getAllowedRequirements)
            .orElse(Collections.emptyList())
    );

    appendSurveyPlanStepTable(lSrDelegatorFormModel);

    // Three editors per line fill the three label and field pairs of the column spec before
    // nextLine.
    appendEditorAndLabel("Total Passes", 1);
    appendEditorAndLabel("Total Segments", 1);
    appendEditorAndLabel("Total Visits", 1);
    nextLine();
    appendEditorAndLabel("Science Time (hours)", 1);
    appendEditorAndLabel("Execution Time (hours)", 1);
    appendEditorAndLabel("Charged Time (hours)", 1);
    nextLine();

    // Switch to separator line for the rest:
    setSeparatorProvider(new TabbedPaneSeparatorProvider());

    appendSeparator("Special Requirements");
    appendForm(lSrDelegatorFormModel, -1000);

    appendSeparator("Linking Requirements");
    appendForm(getFormModel().getPlanProvider().get().getLinkContainer(), -1000);
  }

  /**
   * Create the survey plan step table, with the SR count displayed for each step.
   */
  private void appendSurveyPlanStepTable(SrDelegatorFormModel iDelegator) {
    append(new JLabel("<html><h3>Survey Steps:</h3></html>"), -1000);
    nextLine();

    // The table itself:

    DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDefaultDocumentElementColumnModel();
    lCols.addColumn(new RowNumberColumnWithRepeat<>(RomanSurveyStep::getRepeatCount, "# (Pass#)"));
    if (getFormModel().hasRegionTargets()) {
      // Plans with region targets also show the V3PA columns.
      lCols.addColumns(new String[]{"Pass Plan", "Repeat", "Visits", "Planned V3PA", "Assigned V3PA"});
    } else {
      lCols.addColumns(new String[]{"Pass Plan", "Repeat", "Visits"});
    }

    // In this table, each row displays the SRs of its own survey step:
    lCols.addColumn(new CalculatedColumn<>("Special Requirements",
        // Get the delegatee from the same row of the delegator:
        row -> iDelegator.getAllDelegees().get(row),
        this::getSRLabel,
        this::isSREditable));

    DocumentElementRowModel<RomanSurveyStep> lRows = new DocumentElementRowModel<>(getFormModel(),
        RomanSurveyStep.class,
        lCols);

    final DocumentElementJTable lTable = new DocumentElementJTable(lRows);
    lTable.getSelectionModel().addListSelectionListener(e -> {
      // Intermediate selection events are skipped, so the SR editor switches only once per user
      // selection.
      if (!e.getValueIsAdjusting()) {
        // No selection clears the SR source, so the SR editor shows its placeholder and no rows.
        if (lTable.getSelectedRow() == -1) {
          fCurrentSelectionForSrs.set(null);
        } else {
          // The view row can differ from the model row when the table is sorted, and the survey
          // step list is indexed by model row.
          final int lIndex = lTable.convertRowIndexToModel(lTable.getSelectedRow());
          fCurrentSelectionForSrs.set(getFormModel().getSurveySteps().get(lIndex));
        }
      }
    });

    DocumentElementTableControls lControls = new DocumentElementTableControls(lTable,
        getFormModel().fSurveyPlanStepCreationAction,
        FormFactory.getContext());
    lRows.setTableAllowsEditing(true);

    lControls.setTablePreferredSize(600, 160);
    lControls.setShowOrderingButtons(true);
    lControls.setShowRemoveButton(true);


    // BelsaVel mode: a test EP can be created for draft plans:
    if (AbstractTinaController.isBelsavelMode() && getFormModel().isDraftElement()) {
      lControls.setCustomActions(new DocumentElementTableControls.CustomTableAction[]{generateExecutionPlan});
    }


    append(lControls, -1000);
    nextLine();
  }

  /**
   * Calculate the label that goes in the SR column for each survey step.
   */
  private String getSRLabel(RomanSurveyStep iPlanStep) {
    int lSrCount = iPlanStep.getRequirementsContainer().getRequirements().size();
    // For example, 0 gives "No Requirements", 1 gives "1 Requirement" and 3 gives "3
    // Requirements".
    return String.format("%s", lSrCount == 0 ? "No Requirements" : lSrCount == 1 ? "1 Requirement" : lSrCount + " Requirements");
  }

  /**
   * The SR cell is editable only if the step allows some requirements.
   */
  private boolean isSREditable(RomanSurveyStep iObservation) {
    return !iObservation.getAllowedRequirements().isEmpty();
  }

  /**
   * Generate Execution Plan
   */
  private void generateExecutionPlan() {
    if (!confirmGenerateExecPlan()) {
      return;
    }
    final long lVisitCount = getFormModel().getVisitCount();
    // The second prompt appears only above the limit: 500,000 visits gives no prompt, but 500,001
    // does.
    if (lVisitCount > NUMBER_OF_VISITS_WARNING_LIMIT
        && !confirmGenerateEpManyVisits(lVisitCount)) {
      return;
    }
    // Generation runs on its own virtual thread to keep the event thread responsive. Each request
    // gets a new thread, so repeated clicks can run generations at the same time.
    this.fEpGenerationExecutor.submit(() -> {
      // Swing components and the progress display are only touched through invokeLater, never from
      // the worker thread.
      SwingUtilities.invokeLater(() -> ProgressMonitor.setProgress(NEW_TEST_EP, -1.0));
      try {
        final var plan = getFormModel().generateExecutionPlan();
        // Switch to the new plan with an undoable action.
        SwingUtilities.invokeLater(() -> {
          performAction(new ChangeContextAction(plan));
          ProgressMonitor.setProgress(NEW_TEST_EP, 100d);
        });
      } catch (Exception ex) {
        ex.printStackTrace();
        SwingUtilities.invokeLater(() -> TinaOptionPane.showMessageDialog(null,
            "The Execution Plan could not be generated: " + ex.getMessage(),
            NEW_TEST_EP, JOptionPane.ERROR_MESSAGE));
      } finally {
        // This runs on success and on failure, so the progress always ends at 100. After a success
        // it is set twice, and a failure is also shown to the user.
        SwingUtilities.invokeLater(() -> ProgressMonitor.setProgress(NEW_TEST_EP, 100d));
      }
    });
  }

  private static boolean confirmGenerateExecPlan() {
    final String cancelOption = "Cancel";
    final String createEpOption = "Create Test EP";
    final String[] options = {cancelOption, createEpOption};
    // This must match the position of createEpOption in options. Cancel is the default, and
    // closing the dialog returns a value other than 1, which counts as cancel.
    final int createEpOptionIndex = 1;
    final String e = """
        <html><body width=350px>
        <b>Stop: Not for operational programs</b>
        <p>The %s button (only shown in BelsaVel mode) should not be used for operational programs.
        Execution Plans are created programmatically in-house by the Program Coordinator.
        <p>Continue only if you are a developer creating a test program.
        </body></html>
        """.formatted(NEW_TEST_EP);
    final int lConfirm = TinaOptionPane.showOptionDialog(null, e, "Are you sure?",
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
        options, cancelOption);
    return lConfirm == createEpOptionIndex;
  }

  private static boolean confirmGenerateEpManyVisits(long lVisitCount) {
    int returnValue = TinaOptionPane.showConfirmDialog(null,
        "This %s will contain %,d visits. Are you sure?".formatted("Execution Plan", lVisitCount),
        "Are You Sure?", JOptionPane.OK_CANCEL_OPTION);
    // Zero is OK_OPTION. Cancel or closing the dialog returns a different value and stops
    // generation.
    return 0 == returnValue;
  }

  /**
   * Enables the test EP action when the plan can generate an Execution Plan.
   */
  @CosiConstraint
  private void cosiEnableNewTestEp() {
    // The constraint can run while no form model is set.
    if (getFormModel() != null) {
      generateExecutionPlan.setEnabled(getFormModel().canGenerateExecutionPlan());
    }
  }

  public static class RomanSurveyPlanEditorsInfo extends DocumentModelFormCellEditorsInfo<RomanSurveyPlanFormBuilder> {

    public RomanSurveyPlanEditorsInfo() {
      setEditorForField(TinaCosiStringField.class, "Comment", BigDefaultTinaCosiFieldEditor.DEFAULT_BIG_STRING_EDITOR_FACTORY);
      // For example, 1234567.891 is shown as "1,234,567.89". At most two decimals are shown and
      // none are forced.
      final var lCommaFormat = new DecimalFormat("#,###.##");
      setEditorForField(TinaCosiField.class, "Total Visits", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Total Segments", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Total Passes", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Science Time (hours)", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Execution Time (hours)", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Charged Time (hours)", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
      setEditorForField(TinaCosiField.class, "Data Volume (MB)", f -> new DefaultTinaCosiFieldEditor(lCommaFormat, "0"));
    }
  }
}
