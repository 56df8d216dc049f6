/*
 * Table action that asks for a file in a save dialog, exports the supplied configuration there as
 * CSV, then reports success or failure in a message dialog. The file chosen last time is
 * preselected the next time the action runs.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JFileChooser;

public class ExportConfigurationAction extends DocumentElementTableControls.CustomTableAction {

    private final Supplier<Configuration.ModifiableConfiguration> fConfigSupplier;
    private File fPreviousFile = null;

    public ExportConfigurationAction(String iName, Supplier<Configuration.ModifiableConfiguration> iConfigSupplier) {
        super(iName);
        fConfigSupplier = iConfigSupplier;
    }

    @Override
    public void customAction(ActionEvent iEvent) {
        // Preselects the last chosen file; on first use nothing is set.
        Optional.ofNullable(fPreviousFile).ifPresent(TinaFileChooser::setSelectedFile);

        int lResult = TinaFileChooser.showSaveDialog(new FileExtensionFilter[0], getValue(Action.NAME).toString());
        if (lResult == JFileChooser.APPROVE_OPTION) {
            // Stores the file as the user chose it, before any csv extension is applied.
            fPreviousFile = TinaFileChooser.getSelectedFile();

            // The configuration is fetched from the supplier only now, so the export reflects its
            // state at the time of the click.
            exportConfiguration(fConfigSupplier.get(), fPreviousFile)
                    .apply(success -> TinaOptionPane.showMessageDialog(null, "Exported: " + success),
                           failure -> TinaOptionPane.showMessageDialog(null, "Failed: " + failure));

        }
    }

    /**
     * Left holds the written file on success and right holds the file that failed, so the caller
     * can name the path in either message.
     */
    private Either<File, File> exportConfiguration(Configuration.ModifiableConfiguration iConfig, File iFile) {
        try {
            iFile = FileUtils.fileWithExtension(iFile, "csv");
            ConfigurationIO.exportConfiguration(iConfig, iFile, MsaInstrumentModel.getInstance());
            return Either.left(iFile);
        } catch (IOException ex) {
            // On failure the error is logged and the file is returned on the right; if the
            // extension step succeeded, that is the adjusted path.
            MessageLogger.getInstance().writeError(this, "Failed exporting: " + iFile, false, ex);
            return Either.right(iFile);
        }
    }
}
