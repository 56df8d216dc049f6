/*
 * Table action that opens a file chooser and imports each selected file as a configuration for the
 * MSA instrument model. Files that fail are reported in one dialog, and the configurations that
 * loaded are passed to the consumer given at construction. The chooser's multiple-selection mode
 * is set for each call and switched back to single selection afterwards. The directory from the
 * last approved dialog is remembered between invocations.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ImportConfigurationsAction extends DocumentElementTableControls.CustomTableAction {

    private final Consumer<Collection<ModifiableConfiguration>> fConfigConsumer;
    /**
     * Controls whether the chooser allows picking several files; the two-argument constructor
     * passes true.
     */
    private final boolean fSetMultipleMode;
    /**
     * Null until the first approved dialog, and while null the chooser's current directory is left
     * unchanged.
     */
    private File fPreviousFile = null;

    public ImportConfigurationsAction(String iName, Consumer<Collection<ModifiableConfiguration>> iConfigConsumer, boolean iSetMultipleMode) {
        super(iName);
        fConfigConsumer = iConfigConsumer;
        fSetMultipleMode = iSetMultipleMode;
    }

    public ImportConfigurationsAction(String iName, Consumer<Collection<ModifiableConfiguration>> iConfigConsumer) {
        this(iName, iConfigConsumer, true);
    }

    @Override
    public void customAction(ActionEvent iEvent) {
        try {
            Optional.ofNullable(fPreviousFile).ifPresent(TinaFileChooser::setCurrentDirectory);
            TinaFileChooser.setMultipleMode(fSetMultipleMode);
            // Passes an empty filter array and uses the action's name as the dialog title.
            final int lResult = TinaFileChooser.showOpenDialog((FileFilter[]) new FileExtensionFilter[0], getValue(Action.NAME).toString());

            if (lResult == JFileChooser.APPROVE_OPTION) {
                // Stores the selected directory so that the next invocation opens the chooser
                // there.
                fPreviousFile = TinaFileChooser.getSelectedDirectory();

                final List<ModifiableConfiguration> lConfigs = new ArrayList<>();
                final List<File> lFailures = new ArrayList<>();

                // Import each configuration keeping track of which ones had failures.
                Arrays.stream(TinaFileChooser.getSelectedFiles())
                        .map(this::importConfiguration)
                        .forEach(either -> either.apply(lConfigs::add, lFailures::add));
                // All failures go into a single dialog that lists the File objects.
                if (!lFailures.isEmpty()) {
                    TinaOptionPane.showMessageDialog(null, "Failed loading: " + lFailures);
                }
                // The consumer is called even when every file failed, and then it receives an
                // empty list.
                fConfigConsumer.accept(lConfigs);
            }
        } finally {
            // Placed in finally so that an exception from the dialog or the consumer still resets
            // the shared chooser to single selection.
            TinaFileChooser.setMultipleMode(false);
        }
    }

    /**
     * Left holds the imported configuration. Right holds the file whose import threw IOException,
     * and that error is also logged. Other exceptions pass through to customAction.
     */
    private Either<ModifiableConfiguration, File> importConfiguration(File iFile) {
        try {
            return Either.left(ConfigurationIO.importConfiguration(iFile, MsaInstrumentModel.getInstance()));
        } catch (IOException ex) {
            MessageLogger.getInstance().writeError(this, "Failed importing: " + iFile, false, ex);
            return Either.right(iFile);
        }
    }

}
