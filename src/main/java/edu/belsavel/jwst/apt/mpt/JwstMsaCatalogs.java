/*
 * Holds a proposal's MSA catalogs as children and replaces the default creation with a file
 * import. The action asks for a CSV file and passes it to importCatalog. Any IOException or parse
 * error is shown in a message dialog instead of being thrown. importCatalog checks the file before
 * creating anything, then creates the catalog through the folder's own creation action. It sets
 * the catalog's name and data and adds a candidate list named "All" through the catalog's first
 * action.
 */
package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The folder of a JWST proposal's MSA source catalogs. Its action imports a catalog file.
 */
public class JwstMsaCatalogs extends AbstractTinaDocumentElement {

    public JwstMsaCatalogs() {
        fActions = List.of(new CreationAction<JwstMsaCatalog>(JwstMsaCatalog.class, this, "Import MSA Catalog", null,
                "Reads a source catalog (CSV with columns ID, RA, Dec, Weight...) for MSA planning.") {
            @Override
            public void actionPerformed(ActionEvent iEvent) {
                int lResult = TinaFileChooser.showOpenDialog(
                        new FileFilter[] {new FileExtensionFilter("csv", "Catalog files (CSV)")}, "Import MSA Catalog");
                // Cancelling the dialog does nothing.
                if (lResult == JFileChooser.APPROVE_OPTION) {
                    File lFile = TinaFileChooser.getSelectedFile();
                    try {
                        importCatalog(lFile);
                    } catch (IOException | IllegalArgumentException lException) {
                        // The message from parse already names the failing catalog line.
                        TinaOptionPane.showMessageDialog(null, "Could not import " + lFile + ":\n" + lException.getMessage());
                    }
                }
            }
        });
        Cosi.completeInitialization(this, JwstMsaCatalogs.class);
    }

    @Override
    public String getTypeName() {
        return "MSA Catalogs";
    }

    @Override
    public String toString() {
        return getTypeName();
    }

    public List<JwstMsaCatalog> getCatalogs() {
        return getChildren(JwstMsaCatalog.class);
    }

    /**
     * Adds the catalog the file holds, named after the file, with a candidate list "All" of all
     * its sources, as one undoable creation.
     *
     * @throws IllegalArgumentException when the file is not a catalog
     */
    public JwstMsaCatalog importCatalog(File iFile) throws IOException {
        // The whole file is read as UTF-8, and bytes that are not valid UTF-8 raise an
        // IOException.
        String lData = Files.readString(iFile.toPath(), StandardCharsets.UTF_8);
        // Parsing here only validates the file, so a malformed or empty file is rejected before
        // any element exists. The catalog parses the data again, lazily, when its sources are
        // first asked for.
        if (JwstMsaCatalog.parse(lData).isEmpty()) {
            throw new IllegalArgumentException("The file holds no sources.");
        }
        // The catalog is created through this folder's creation action, the same way the menu
        // creates one, rather than with new.
        JwstMsaCatalog lCatalog = getCreationActions().stream()
                .filter(a -> a.getCreatedClass() == JwstMsaCatalog.class)
                .map(a -> (JwstMsaCatalog) a.createElement())
                .findFirst().orElseThrow();
        // Strips only the last extension: "field.v2.csv" becomes "field.v2", and a name with no
        // dot stays as it is.
        lCatalog.setName(iFile.getName().replaceFirst("\\.[^.]*$", ""));
        lCatalog.setData(lData);
        // Index 0 is the catalog's only creation action, the one that makes candidate lists.
        JwstCandidateList lAll = (JwstCandidateList) lCatalog.getCreationActions().get(0).createElement();
        lAll.setName("All");
        return lCatalog;
    }
}
