/*
 * Shows the form model's ExposureTde children in a read-only, sortable table with three action
 * columns per row: one opens a shutter view window, one passes the exposure's target set to the
 * action provider's viewSources, and one exports the exposure's shutter configuration to a CSV
 * file. appendExposuresTable builds the column model, the row model and the table, then stores the
 * table in fTable and the sorter in fRowSorter. Selection moves both ways. The table's selection
 * listener writes the selected exposures into the model, and the ensureSelection constraint copies
 * the model's selection back into the table.
 */
package edu.belsavel.mptui.view;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.ExposureTde;
import edu.belsavel.mptui.model.PointingsDisplay;
import edu.belsavel.mptui.view.shutters.ConfigurationWindowManager;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.ActionColumn;
import edu.belsavel.tina.form.table.DocumentElementColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.StringUtils;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class PointingsDisplayFormBuilder extends TinaFormBuilder<PointingsDisplay> {

    /**
     * Stays empty until appendExposuresTable has fully built the table, and ensureSelection does
     * nothing while it is empty.
     */
    private final CosiObject<DocumentElementJTable> fTable = new CosiObject<>();

    /**
     * Remains null until appendExposuresTable creates the sorter, which is why the tableChanged
     * override checks it before touching it.
     */
    private TableRowSorter<? extends TableModel> fRowSorter;

    public PointingsDisplayFormBuilder() {
        Cosi.completeInitialization(this, PointingsDisplayFormBuilder.class);
    }

    @Override
    protected void appendEditors() {
        appendExposuresTable();
        nextLine();
    }

    protected void appendExposuresTable() {
        // The column model has one special row-number column, the three action columns and ten
        // named data columns; html headers with br break onto two lines.
        DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[] { DocumentElementColumnModel.SpecialColumn.ROW_NUMBER },
                new DocumentElementColumn[] { new ShowColumn(), new SendToAladinColumn(), new ExportColumn() },
                new String[] { "<html>Plan<br>number", "Name", "RA", "Dec", "RA (HMS)", "Dec (DMS)", "APA", "<html>Grating/<br>Filter",
                        "<html>Target<br> set size", "<html>Total<br> weight" });

        DocumentElementRowModel lRows = new DocumentElementRowModel<ExposureTde>((TinaDocumentElement) getFormModel(), ExposureTde.class, lCols) {

            @Override
            public Class getColumnClass(int iColumn) {
                // Columns 0, 1, 7, 9 and 10 report Integer so the sorter orders them by value
                // rather than as text; every other column reports TinaCosiStringField.
                switch (iColumn) {
                    case (0):
                    case (1):
                    case (7):
                    case (9):
                    case (10):
                        return Integer.class;
                    default:
                        return TinaCosiStringField.class;
                }
            }
        };
        // The table is display-only; all interaction goes through the action columns and row
        // selection.
        lRows.setTableAllowsEditing(false);

        DocumentElementJTable lTable = new DocumentElementJTable(lRows) {
            @Override
            public void tableChanged(TableModelEvent e) {
                // After a model change the sorter can drop its per-column sortable flags, so the
                // flags for columns 5 and 6 are set again here.
                super.tableChanged(e);
                // Set the sortability of the columns after the model is updated.
                if (fRowSorter != null) {
                    setUnsortableColumns();
                }
            }
        };
        // A 32-pixel header leaves room for the two-line html headers; the width of 0 lets the
        // layout decide.
        lTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
        // Column 0 and column 7 are not given a preferred width and keep the default.
        lCols.getColumn(1).setPreferredWidth(45);
        lCols.getColumn(2).setPreferredWidth(50);
        lCols.getColumn(3).setPreferredWidth(100);
        lCols.getColumn(4).setPreferredWidth(100);
        lCols.getColumn(5).setPreferredWidth(100);
        lCols.getColumn(6).setPreferredWidth(100);
        lCols.getColumn(8).setPreferredWidth(100);
        lCols.getColumn(9).setPreferredWidth(70);
        lCols.getColumn(10).setPreferredWidth(60);

        lTable.setRowSelectionAllowed(true);
        lTable.getTableHeader().setReorderingAllowed(false);
        lTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Allow the rows to be sorted, except by the unsortable columns
        fRowSorter = new TableRowSorter(lTable.getModel());
        // Sortability is set before the sorter is attached, so the table never offers sorting on
        // columns 5 and 6.
        setUnsortableColumns();
        lTable.setRowSorter(fRowSorter);

        lTable.getSelectionModel().addListSelectionListener(e -> {
            // Capture the change in selection so we can move the table selection into the model.
            if (e.getValueIsAdjusting()) { return; }

            // Intermediate events are skipped above, so the model is updated once per finished
            // selection change.
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                getFormModel().setSelectedExposures(ImmutableList.of());
            } else {
                // Translate back to the TDEs
                List<ExposureTde> lSelectedExposures = new ArrayList<>();
                // Sorting reorders the view, so each selected view row is converted to its model
                // index before it is looked up in the children list. Example: if view row 0 holds
                // model row 3, lChildren.get(3) is added. This relies on the children list
                // following the row model's order.
                List<ExposureTde> lChildren = getFormModel().getChildren(ExposureTde.class);
                if (!lChildren.isEmpty()) {
                    for (int row : lTable.getSelectedRows()) {
                        lSelectedExposures.add(lChildren.get(lTable.convertRowIndexToModel(row)));
                    }
                }
                // An empty child list gives an empty selection here, the same result as an empty
                // selection model.
                getFormModel().setSelectedExposures(lSelectedExposures);
            }
        });

        JScrollPane lPane = new JScrollPane(lTable);
        lPane.setPreferredSize(new Dimension(600, 160));
        append(lPane, -1000);
        nextLine();
        // The table is published only after the sorter, the listener and the scroll pane are in
        // place, so ensureSelection never sees a half-built table.
        fTable.set(lTable);
    }

    private void setUnsortableColumns() {
        fRowSorter.setSortable(5, false);
        fRowSorter.setSortable(6, false);
    }

    @Override
    protected boolean shouldRebuildForm() {
        // The form is rebuilt whenever a model is present.
        return getFormModel() != null;
    }

    @CosiConstraint(priority = 40)
    private void ensureSelection() {
        // Exits early until both the model and the built table exist.
        if ((getFormModel() == null) || (fTable.get() == null)) { return; }

        DocumentElementJTable lTable = fTable.get();
        try {
            // Marking the selection as adjusting groups the clear and the re-adds, so listeners
            // that skip adjusting events do not write partial selections back into the model.
            lTable.getSelectionModel().setValueIsAdjusting(true);
            List<ExposureTde> lExposureSelection = getFormModel().getSelectedExposures();

            // A non-empty model selection replaces the table's selection. Otherwise, when the
            // table has rows but nothing is selected, the first view row is chosen. Example: 3
            // rows with no selection anywhere gives row 0 selected, and the listener then writes
            // that row's exposure into the model.
            if (!lExposureSelection.isEmpty()) {
                lTable.clearSelection();
                lExposureSelection.forEach(lTable::addElementToSelection);
            } else if ((lTable.getSelectedRowCount() == 0) && (lTable.getRowCount() > 0)) {
                lTable.setRowSelectionInterval(0, 0);
            }
        } finally {
            // Runs in finally so the selection model never stays stuck in the adjusting state if
            // an addElementToSelection call throws.
            lTable.getSelectionModel().setValueIsAdjusting(false);
        }
    }

    /**
     * The action column is fixed at 70 pixels by giving it equal minimum, maximum and preferred
     * widths.
     */
    public class SendToAladinColumn extends ActionColumn<TinaDocumentElement> {
        public SendToAladinColumn() {
            super("<html>Send to<br> Aladin");
            int lWidth = 70;
            setMinWidth(lWidth);
            setMaxWidth(lWidth);
            setPreferredWidth(lWidth);
        }

        @Override
        protected Action getAction(TinaDocumentElement iElementToGetActionFor) {
            return new SendToAladinAction(iElementToGetActionFor);
        }

        private class SendToAladinAction extends AbstractAction {

            private final ExposureTde fElementToGetActionFor;

            private SendToAladinAction(TinaDocumentElement iElementToGetActionFor) {
                super("Send");
                // The cast assumes every row element is an ExposureTde; any other element fails
                // here with a ClassCastException.
                fElementToGetActionFor = (ExposureTde) iElementToGetActionFor;
                Cosi.completeInitialization(this, SendToAladinAction.class);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The action provider is reached through the outer builder's current form model
                // context at click time, not at construction time.
                MptUiActions lActionProvider = PointingsDisplayFormBuilder.this.getFormModel().getContext().getActionProvider();
                lActionProvider.viewSources(fElementToGetActionFor.getAladinLabel(), fElementToGetActionFor.getExposure().getTargetSet());
            }

        }
    }

    /**
     * The column is fixed at 70 pixels; each row gets its own ShowAction bound to that row's
     * exposure.
     */
    public class ShowColumn extends ActionColumn<TinaDocumentElement> {
        public ShowColumn() {
            super("Show");
            int lWidth = 70;
            setMinWidth(lWidth);
            setMaxWidth(lWidth);
            setPreferredWidth(lWidth);
        }

        @Override
        protected Action getAction(TinaDocumentElement iElementToGetActionFor) {
            return new ShowAction(iElementToGetActionFor);
        }

        private class ShowAction extends AbstractAction {

            private final ExposureTde fElementToGetActionFor;

            private ShowAction(TinaDocumentElement iElementToGetActionFor) {
                super("Show");
                fElementToGetActionFor = (ExposureTde) iElementToGetActionFor;
                Cosi.completeInitialization(this, ShowAction.class);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the plan, the exposure's configuration and the exposure itself to the
                // shared ConfigurationWindowManager instance.
                ConfigurationWindowManager.getInstance().showViewWindow(PointingsDisplayFormBuilder.this.getFormModel().getContext(),
                        fElementToGetActionFor.getPlan(), fElementToGetActionFor.getExposure().getConfig(), fElementToGetActionFor.getExposure());

            }
        }
    }

    /**
     * The column is fixed at 80 pixels and is typed on ExposureTde, so no cast is needed in
     * ExportAction.
     */
    public class ExportColumn extends ActionColumn<ExposureTde> {
        public ExportColumn() {
            super("<html>Export<br>Config");
            int lWidth = 80;
            setMinWidth(lWidth);
            setMaxWidth(lWidth);
            setPreferredWidth(lWidth);
        }

        @Override
        protected Action getAction(ExposureTde iExposure) {
            return new ExportAction(iExposure);
        }

        private class ExportAction extends AbstractAction {

            private final ExposureTde fExposureTde;

            private ExportAction(ExposureTde iExposure) {
                super("Export");
                fExposureTde = iExposure;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing is written if the save dialog was cancelled. An IOException is logged as
                // an error, and other exceptions are not caught here.
                Optional<File> lFile = getFileToWrite();
                if (lFile.isPresent()) {
                    try {
                        Configuration.ModifiableConfiguration config = fExposureTde.getExposure().getConfig().getShutterConfig();
                        ConfigurationIO.exportConfiguration(config, lFile.get(), MsaInstrumentModel.getInstance());
                    } catch (IOException exception) {
                        MessageLogger.getInstance().writeError(this, "Error writing configuration csv file.", true);
                    }
                }
            }

            Optional<File> getFileToWrite() {
                TinaFileChooser.setCurrentDirectory(FilePath.getOutputDirectory());
                String proposalID = PointingsDisplayFormBuilder.this.getFormModel().getContext().getActionProvider().getProposalID();
                // The suggested file name is the proposal ID plus a dot (only when present), then
                // p, the plan number and the exposure name. Example: proposal 1234, plan 2,
                // exposure obs1 gives 1234.p2obs1.csv; with no proposal ID it gives p2obs1.csv.
                String fileName = String.format("%sp%d%s.csv", StringUtils.isNullOrEmpty(proposalID) ? "" : proposalID + ".",
                        fExposureTde.getPlanNumber(), fExposureTde.getExposure().getName());

                TinaFileChooser.setSelectedFile(new File(fileName));

                // An empty filter array means the dialog shows no extension filter. Only
                // APPROVE_OPTION yields a file; any other result gives an empty Optional.
                int lResult = TinaFileChooser.showSaveDialog(new FileExtensionFilter[0], "Export Configuration " + fileName);
                return Optional.ofNullable((lResult == JFileChooser.APPROVE_OPTION) ? TinaFileChooser.getSelectedFile() : null);
            }
        }
    }
}
