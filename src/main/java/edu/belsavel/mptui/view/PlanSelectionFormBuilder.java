/*
 * Builds the Swing form for a PlanSelection model. The form has a multi-select table of plans,
 * with Export and Replan buttons on each row, and a row of buttons below it that create or update
 * an observation and import, describe or delete plans. A listener on the table copies each
 * finished row selection into the model's selected plans. ensureSelection copies the model's
 * selection back into the table, and activateActions enables the buttons from that selection; both
 * are annotated as constraints. The button actions read getFormModel() when clicked and pass most
 * work to the context's action provider.
 */
package edu.belsavel.mptui.view;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.utilities.Names;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.libmpt.io.plan.PlanIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.PlanSelection;
import edu.belsavel.mptui.model.PlanTde;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.ActionColumn;
import edu.belsavel.tina.form.table.DocumentElementColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.undo.AbstractTinaUndoableEdit;
import edu.belsavel.tina.undo.TinaUndoManager;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class PlanSelectionFormBuilder extends TinaFormBuilder<PlanSelection> {

	/**
	 * Holds the table once appendPlansTable has built it. Until then it is empty, and
	 * ensureSelection returns early.
	 */
	private final CosiObject<DocumentElementJTable> fTable = new CosiObject<>();
	private final JButton fCreateObservation = new JButton(new AbstractAction("Create Observation") {

		@Override
		public void actionPerformed(ActionEvent e) {
			PlanSelection lFormModel = getFormModel();
			// With no form model the click does nothing; otherwise the currently selected plans go
			// to the action provider.
			if (lFormModel != null) {
				List<Plan> lPlans = lFormModel.getSelectedPlans();
				lFormModel.getContext().getActionProvider().createObservation(lPlans);
			}
		}

	});

	private final JButton fDeletePlans = new JButton(new AbstractAction("Delete Plan(s)") {

		@Override
		public void actionPerformed(ActionEvent e) {
			final PlanSelection lFormModel = getFormModel();
			List<Plan> lSelectedPlans = lFormModel.getSelectedPlans();
			//Get list of planned names, noting those attached to observations
			String lPlanNameString = Joiner.on(", ").join(lSelectedPlans.stream().map(NamedMsaObject::getName).collect(Collectors.toSet()));
			// plansUsed gives the selected plans that observations depend on. Their names add a
			// warning section to the message only when that list is non-empty. Names are gathered
			// into sets, so duplicate names appear once and their order is not guaranteed.
			List<Plan> lUsedPlans = lFormModel.getContext().getActionProvider().plansUsed(lSelectedPlans);
			String lUsedPlanNameString = Joiner.on(", ").join(lUsedPlans.stream().map(NamedMsaObject::getName).collect(Collectors.toSet()));
			String lPlanDeleteMessage = "The following plans will be deleted:\n" + lPlanNameString;
			lPlanDeleteMessage += (lUsedPlans.isEmpty() ? "" : "\n\nThese plans were used to create one or more Observations in this proposal:\n" + lUsedPlanNameString + "\n\nAre you sure?");
			
			int lChoiceIndex = TinaOptionPane.showConfirmDialog(null, lPlanDeleteMessage, "Delete Plan(s)?",
					JOptionPane.OK_CANCEL_OPTION,
	                JOptionPane.WARNING_MESSAGE);

	        // Cancel, or closing the dialog, leaves every plan untouched.
	        if (lChoiceIndex != JOptionPane.OK_OPTION) return;
			
			// Only the first child whose plan is selected supplies the document for the undoable
			// edit, and the break stops after it, so one edit covers every selected plan. If no
			// child holds a selected plan, nothing is deleted.
			for (PlanTde lPlanTde: getFormModel().getChildren(PlanTde.class)) {
				if (lSelectedPlans.contains(lPlanTde.getPlan())) {
					// beginUpdate and endUpdate enclose both registering the edit and the
					// deletion, so they form one undo step. The finally block closes the update
					// even if a deletion throws.
					TinaUndoManager.getInstance().beginUpdate("Plan deletion.");
					try {
						TinaUndoManager.getInstance().addEdit(new AbstractTinaUndoableEdit(lPlanTde.getTinaDocument()) {
							@Override
							public void undo() throws CannotUndoException {
								// Undo adds back every plan deleted by this click, marks the
								// document changed for each one, and makes them the selection
								// again.
								super.undo();
								lSelectedPlans.stream().peek(ignored -> lFormModel.getTinaDocument().setChanged(true)).forEach(lFormModel::addPlan);
								getFormModel().setSelectedPlans(lSelectedPlans);
							}

							@Override
							public void redo() throws CannotRedoException {
								// Redo deletes the same plans again and clears the selection,
								// since the selected rows no longer exist.
								super.redo();
								lSelectedPlans.forEach(lFormModel::deletePlan);
								getFormModel().setSelectedPlans(List.of());
							}
						});
					
						// The deletion itself runs only after the edit is registered. peek marks
						// the document changed once before each plan is deleted.
						lSelectedPlans.stream().peek(ignored -> lFormModel.getTinaDocument().setChanged(true)).forEach(lFormModel::deletePlan);
					} finally {
						TinaUndoManager.getInstance().endUpdate();
					}
					// One edit deletes all the selected plans.
					break;
				}
			}
		}
	});

	private final JButton fDescribePlans = new JButton(new AbstractAction("Describe Plan(s)") {
		@Override
		public void actionPerformed(ActionEvent e) {
			PlanSelection lFormModel = getFormModel();
			List<Plan> lSelectedPlans = lFormModel.getSelectedPlans();
			// Each selected plan contributes its description, then a dashed separator line, with
			// the platform line separator after each part.
			StringBuilder iDescription = new StringBuilder();
			for (Plan lPlan : lSelectedPlans) {
				iDescription.append(lPlan.getDescription());
				iDescription.append(System.getProperty("line.separator"));
				iDescription.append("--------------------------------------------------------------");				
				iDescription.append(System.getProperty("line.separator"));
			}
	        JTextArea textArea = new JTextArea(iDescription.toString());
	        JScrollPane scrollPane = new JScrollPane(textArea);
	        
	        textArea.setLineWrap(true);
	        textArea.setWrapStyleWord(true);
	        textArea.setFont(new Font("Courier", Font.PLAIN, 13));
	        // The title names the plan only when exactly one is selected; any other count gives
	        // "Multiple Plans".
	        String iTitle = lSelectedPlans.size() == 1 ? "Plan: " + lSelectedPlans.get(0).getName() : "Multiple Plans";
	        // Each click opens a new non-modal window, and DISPOSE_ON_CLOSE releases it when the
	        // user closes it.
	        JFrame lPopup = new JFrame(iTitle);
	        lPopup.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        lPopup.add(scrollPane);
	        lPopup.setMinimumSize(new Dimension(800,550));
	        lPopup.setVisible(true);
		}
	});

	
	private final JButton fApplyPlans = new JButton(new AbstractAction("Update Observation") {

		@Override
		public void actionPerformed(ActionEvent e) {
			PlanSelection lFormModel = getFormModel();
			List<Plan> lSelectedPlans = lFormModel.getSelectedPlans();
			
			//Ask user to confirm
			String lUpdateMessage = "These plans will be applied:\n" + lSelectedPlans + "\n\nTo the current Observation selected in this proposal.\n";
			// The plan list is formatted with List.toString, so the message shows each Plan's
			// toString inside brackets.
			int lChoiceIndex = TinaOptionPane.showConfirmDialog(null, lUpdateMessage, "Update selected Observation?",
					JOptionPane.OK_CANCEL_OPTION,
	                JOptionPane.WARNING_MESSAGE);

	        if (lChoiceIndex != JOptionPane.OK_OPTION) return;

			MptUiActions lActionProvider = lFormModel.getContext().getActionProvider();
			
			// Even after OK, the plans are applied only while a MOS observation is selected;
			// otherwise the click ends with no change and no message.
			if (lActionProvider.isMOSObservationSelected()) {
				lActionProvider.applyPlans(lSelectedPlans);				
			}
			
		}

	});

	private final JButton fImportPlans = new JButton(new AbstractAction("Import Plan(s)") {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Multiple selection is switched on for this dialog only. The finally block
				// switches it off again even when an import throws.
				TinaFileChooser.setMultipleMode(true);

				int lResult = TinaFileChooser.showOpenDialog(new FileExtensionFilter[0], "Import MPT Plan(s)");
				if (lResult == JFileChooser.APPROVE_OPTION) {
					List<File> failures = new ArrayList<>();
					// Each file is imported on its own. A failure is logged, and the file is
					// recorded while the rest go on, so the user gets one summary dialog listing
					// every failed file.
					for (File lFile : TinaFileChooser.getSelectedFiles()) {
						try {
							// The grating-filter class is taken from the first available grating
							// filter, so the context must offer at least one.
							Plan lPlan = PlanIO.importPlan(
									lFile,
									MsaInstrumentModel.getInstance(),
									getFormModel().getContext().getCandidateSets(),
									MsaShutterOffset.class,
									getFormModel().getContext().availableGratingFilters().get(0).getClass(),
									MSA_SLITLET.class,
									SWEETSPOT_THROUGHPUT.class
									);

							// Give the imported plan a name not already used by an existing plan
							Set<String> lPlanNames =
									getFormModel().getPlans()
										.stream()
										.map(NamedMsaObject::getName)
										.collect(Collectors.toSet());
							lPlan.setName(Names.ensureUnique(lPlan.getName(), lPlanNames));

							getFormModel().addPlan(lPlan);
						} catch (Exception ex) {
							MessageLogger.getInstance().writeError(this, "Failed importing: " + lFile, false, ex);
							failures.add(lFile);
						}
					}
					if (!failures.isEmpty()) {
						TinaOptionPane.showMessageDialog(null, "Failed loading: " + failures);
					}
				}
			} finally {
				TinaFileChooser.setMultipleMode(false);
			}
		}

	});

	public PlanSelectionFormBuilder() {
		// Tooltips are set on the buttons before Cosi.completeInitialization runs for this
		// builder.
		setupToolTips();
		Cosi.completeInitialization(this, PlanSelectionFormBuilder.class);
	}

	@Override
	protected String getColumnSpec() {
		// Eleven columns: a 60dlu margin, five fill columns for the five buttons separated by 3dlu
		// gaps, and a final margin that takes extra width.
		return "60dlu, fill:max(80dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, fill:max(80dlu;pref), 60dlu:grow";
	}

	private void setupToolTips() {
		fCreateObservation.setToolTipText("Create new Observation and apply the selected plan(s) to it.");
		fImportPlans.setToolTipText("Import saved plans.");
		fApplyPlans.setToolTipText("Update selected Observation from selected plan(s). Will override data in selected Observation.");
		fDeletePlans.setToolTipText("Delete selected plan(s).");
		fDescribePlans.setToolTipText("Pop up window describing details of parameters used to create plan(s).");
	}

	@Override
	protected void appendEditors() {
		appendPlansTable();
		// The offset of 1 makes the buttons start after the first margin column, one button per
		// fill column.
		setLeadingColumnOffset(1);
		append(fCreateObservation);
		append(fApplyPlans);
		append(fImportPlans);
		append(fDescribePlans);
		append(fDeletePlans);
	}

	private void appendPlansTable() {
		// The table has a row-number column, the Export and Replan action columns, and seven
		// titled columns.
		DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDocumentElementColumnModel(
				new DocumentElementColumnModel.SpecialColumn[] {DocumentElementColumnModel.SpecialColumn.ROW_NUMBER},
				new DocumentElementColumn[] {new ExportColumn(), new ReplanColumn()},
				new String[] {"Plan", "# Configs", "# Exposures", "# Primary Sources", "# Secondary Sources", "Plan APA", "Plan Catalog"}
				);
		DocumentElementRowModel<PlanTde> lRowModel = new DocumentElementRowModel<>(getFormModel(), PlanTde.class, lCols);
		// Cells cannot be edited; the table exists for viewing and selecting rows.
		lRowModel.setTableAllowsEditing(false);
		DocumentElementJTable lTable = new DocumentElementJTable(lRowModel);
		lTable.setRowSelectionAllowed(true);

		lTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lTable.getSelectionModel().addListSelectionListener((e) -> {
			// Intermediate events are skipped. ensureSelection marks its changes as adjusting, so
			// this listener acts once, on the final event that Swing fires when adjusting is set
			// back to false.
			if (e.getValueIsAdjusting()) {
				return;
			}
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty()) {
				getFormModel().setSelectedPlans(ImmutableList.of());
			} else {
				List<Plan> lSelectedPlans = new ArrayList<>();
				for (int row : lTable.getSelectedRows()) {
					// Each view row is converted to a model index, which then indexes the PlanTde
					// children, so a sorted view still maps to the right plan.
					lSelectedPlans.add(getFormModel().getChildren(PlanTde.class).get(lTable.convertRowIndexToModel(row)).getPlan());
				}
				getFormModel().setSelectedPlans(lSelectedPlans);
			}
		});
		JScrollPane lPane = new JScrollPane(lTable);
		lPane.setPreferredSize(new Dimension(600, 160));
		append(lPane, -1000);
		appendExplanatoryText("Select multiple plans to review them in combination.", 3);
		nextLine();
		// The table is stored only after it is fully built and appended, so the constraints never
		// see a half-built table.
		fTable.set(lTable);
	}

	@Override
	protected boolean shouldRebuildForm() {
		// The form is rebuilt only when there is a model to show.
		return null != getFormModel();
	}

	@CosiConstraint(priority = 40)
	private void ensureSelection() {
		if (getFormModel() == null || fTable.get() == null) {
			return;
		}

		/*
		 * Ensure that PlanSelection.getSelectedPlans() and the JTable row
		 * selection are in sync, giving priority to getSelectedPlans(). Don't
		 * call JTable.setRowSelectionInterval() if the target rows are already
		 * selected.
		 */
		DocumentElementJTable lTable = fTable.get();
		try {
			lTable.getSelectionModel().setValueIsAdjusting(true);
			List<Plan> lPlanSelection = getFormModel().getSelectedPlans();
			List<PlanTde> lChildren = getFormModel().getChildren(PlanTde.class);
			// The model's selection takes priority: the table is cleared and re-selected from it.
			// If the model has no selection but the table has rows and none are selected, the
			// first row is selected. The listener then makes that row's plan the model selection,
			// for example the only plan right after the first import.
			if (!lPlanSelection.isEmpty()) {
				// this guarantees the correct selected Plans were selected
				lTable.clearSelection();
				lChildren.stream().filter(x -> lPlanSelection.contains(x.getPlan())).forEach(lTable::addElementToSelection);
			} else if (!lChildren.isEmpty() && lTable.getSelectedRowCount() == 0 && lTable.getRowCount() > 0) {
				// this guarantees a selection if possible
				lTable.setRowSelectionInterval(0, 0);
			}
		} finally {
			lTable.getSelectionModel().setValueIsAdjusting(false);
		}
	}
	
	@CosiConstraint(priority = 40)
	private void activateActions() {
		PlanSelection model = getFormModel();
		if (model != null) {
			Optional<MptUiActions> mptUiActions = 
					Optional.ofNullable(model.getContext()).map(MptUIContext::getActionProvider);
			boolean observationSelected = mptUiActions.map(MptUiActions::isMOSObservationSelected).orElse(false);
			// Create and Update need at least one selected plan, and Plan.arePlansCompatible must
			// accept the whole set.
			boolean lCompatiblePlansSelected = model.getSelectedPlans().size() >= 1 && Plan.arePlansCompatible(model.getSelectedPlans());
			// True when the selection includes the model's observation plan; in that case Update
			// and Delete are disabled.
			boolean lObservationSelected = model.getSelectedPlans().contains(model.getObservationPlan());
			fCreateObservation.setEnabled(lCompatiblePlansSelected);
			// Update needs a selected MOS observation, a compatible selection, and no observation
			// plan among the selected plans.
			fApplyPlans.setEnabled(observationSelected && lCompatiblePlansSelected && !lObservationSelected);
			fDeletePlans.setEnabled(model.getSelectedPlans().size() >=1 && !lObservationSelected);
			fDescribePlans.setEnabled(model.getSelectedPlans().size() >=1);
			// observationSelected can only be true when the Optional holds an action provider, so
			// get() is reached only then. Otherwise the label ends with a trailing space and no
			// ID.
			fApplyPlans.setText("Update Observation " + (observationSelected ? mptUiActions.get().getObservationID() : ""));
		}
	}

	/**
	 * Static, and fixed at 80 pixels, because export needs only the row's plan.
	 */
	public static class ExportColumn extends ActionColumn<PlanTde> {

		public ExportColumn() {
			super("Export");
			int lWidth = 80;
			setMinWidth(lWidth);
			setMaxWidth(lWidth);
			setPreferredWidth(lWidth);
		}

		@Override
		protected Action getAction(PlanTde iPlan) {
			// Each row element gets its own action, holding that row's Plan.
			return new ExportAction(iPlan);
		}

		private static class ExportAction extends AbstractAction {

			private final Plan fPlan;

			private ExportAction(PlanTde iPlan) {
				super("Export");
				fPlan = iPlan.getPlan();
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				Optional<File> lFile = getFileToWrite();
				if (lFile.isPresent()) {
					String lPath = lFile.get().getAbsolutePath();
					// ".json" is always added to the chosen path, so choosing plan1 writes
					// plan1.json.
					File jsonFile = new File(lPath + ".json");
					// An existing file is replaced only after the user confirms; declining ends
					// the export with nothing written.
					if (jsonFile.exists() && !TinaFileChooser.confirmFileReplace(jsonFile)) {
						return;
					}
					// Try-with-resources closes the stream whether or not the export succeeds; an
					// IOException is logged instead of thrown.
					try (FileOutputStream fos = new FileOutputStream(jsonFile);) {
						PlanIO.exportPlanJson(fPlan, fos);
					} catch (IOException ex) {
						MessageLogger.getInstance().writeError(this, "Failed exporting to: " + lFile, true, ex);
					}

				}
			}

			Optional<File> getFileToWrite() {
				// The chooser opens in the output directory with the plan's name already filled
				// in.
				TinaFileChooser.setCurrentDirectory(FilePath.getOutputDirectory());
				TinaFileChooser.setSelectedFile(new File(fPlan.getName()));
				int lResult = TinaFileChooser.showSaveDialog(new FileExtensionFilter[0], "Export Plan " + fPlan.getName());
				// Returns an empty Optional when the user cancels the dialog.
				return Optional.ofNullable(lResult == JFileChooser.APPROVE_OPTION ? TinaFileChooser.getSelectedFile() : null);
			}

		}

	}
	
	/**
	 * An inner class, not static, because its action calls the enclosing builder's getFormModel().
	 */
	public class ReplanColumn extends ActionColumn<PlanTde> {

		public ReplanColumn() {
			super("Replan");
			int lWidth = 60;
			setMinWidth(lWidth);
			setMaxWidth(lWidth);
			setPreferredWidth(lWidth);
		}

		@Override
		protected Action getAction(PlanTde iElementToGetActionFor) {
			return new ReplanAction(iElementToGetActionFor);
		}

		private class ReplanAction extends AbstractAction {

			private final Plan fPlan;

			private ReplanAction(PlanTde iPlan) {
				super("Replan");
				fPlan = iPlan.getPlan();
				// The button is disabled for a plan with no planner specification; actionPerformed
				// checks again before sending.
				setEnabled(fPlan.getPlannerSpecification() != null);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				if (fPlan.getPlannerSpecification() != null) {
					getFormModel().sendToPlanner(fPlan.getPlannerSpecification());
				}
			}

		}

	}

}
