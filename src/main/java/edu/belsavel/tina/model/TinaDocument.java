package edu.belsavel.tina.model;

import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.io.NamedInputStream;
import edu.belsavel.utilities.jdombinding.JdomBinding;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The root element of a proposal. It knows its file and whether it changed since it was loaded or
 * saved. It is saved as a proposal file: a JAR (zip) whose entry {@value #DOCUMENT_ENTRY} holds
 * the document's XML; other entries, which tools add, are kept when the document is saved again.
 */
public abstract class TinaDocument extends AbstractTinaDocumentElement {

    /** The JAR entry holding the document. */
    public static final String DOCUMENT_ENTRY = "Document.xml";

    /** The name of the property change fired when the changed flag flips. */
    public static final String CHANGED_PROPERTY = "Changed";

    /** The observatories whose proposals the program prepares. */
    public enum ObservatoryName {
        HST, JWST, ROMAN
    }

    private File fFile;
    private boolean fChanged = false;
    private volatile boolean fLoading = false;

    public abstract ObservatoryName getObservatoryName();

    public abstract ProposalPhase getProposalPhase();

    @Override
    public TinaDocument getTinaDocument() {
        return this;
    }

    /** The proposal file, or null if the document was never saved. */
    public File getFile() {
        return fFile;
    }

    public void setFile(File iFile) {
        fFile = iFile;
    }

    public boolean isChanged() {
        return fChanged;
    }

    public void setChanged(boolean iChanged) {
        boolean lOld = fChanged;
        fChanged = iChanged;
        firePropertyChange(CHANGED_PROPERTY, lOld, iChanged);
    }

    /** True while the document is being read from its file; its edits are then not undoable. */
    public boolean isLoading() {
        return fLoading;
    }

    @Override
    public void initializeFromDom(Element iElement) {
        fLoading = true;
        try {
            super.initializeFromDom(iElement);
        } finally {
            fLoading = false;
        }
        setChanged(false);
    }

    /**
     * Writes the document into iFile (a JAR, created if absent, whose other entries are kept),
     * makes iFile the document's file and clears the changed flag.
     */
    public void save(File iFile) throws IOException {
        // Text that is not all blank is written as it is, so values keep their surrounding blanks.
        Format lFormat = Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        String lXml = new XMLOutputter(lFormat).outputString(new Document(getDomElement()));
        FileUtils.addInputStreams(iFile, new NamedInputStream[] {
            new NamedInputStream(DOCUMENT_ENTRY, new ByteArrayInputStream(lXml.getBytes(StandardCharsets.UTF_8)))
        }, false);
        setFile(iFile);
        setChanged(false);
    }

    /**
     * Reads the document saved in the proposal file iFile. Its element classes must have
     * registered their XML names with {@link JdomBindingFactory}.
     *
     * @throws IOException if the file can't be read or holds no document
     */
    public static TinaDocument load(File iFile) throws IOException {
        InputStream lStream = JarUtils.getInputStream(iFile, DOCUMENT_ENTRY);
        if (lStream == null) {
            throw new IOException(iFile + " holds no " + DOCUMENT_ENTRY + "; it is no proposal file.");
        }
        Element lRoot;
        try (InputStream lIn = lStream) {
            lRoot = new SAXBuilder().build(lIn).getRootElement();
        } catch (JDOMException lException) {
            throw new IOException("Cannot read the document in " + iFile + ": " + lException.getMessage(), lException);
        }
        JdomBinding lBinding;
        try {
            lBinding = JdomBindingFactory.createJdomBinding(lRoot);
        } catch (IllegalArgumentException | ClassCastException lException) {
            throw new IOException("Cannot read the document in " + iFile + ": " + lException.getMessage(), lException);
        }
        if (!(lBinding instanceof TinaDocument lDocument)) {
            throw new IOException(iFile + " holds no proposal document.");
        }
        lDocument.setFile(iFile);
        lDocument.setChanged(false);
        return lDocument;
    }
}
