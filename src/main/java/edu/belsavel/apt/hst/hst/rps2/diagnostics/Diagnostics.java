/*
 * Reads a forms file and keeps every "rps-diagnostic" form as a typed Diagnostic, in file order.
 * The superclass constructor parses the file; this constructor then filters the raw data forms by
 * name and hands each one to Diagnostic.makeDiagnostic, so one malformed diagnostic aborts the
 * whole load. Subclasses narrow the list after this constructor has finished.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.FormsFile;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Vector;

/**
 * A container for diagnostic forms.
 */
public class Diagnostics extends FormsFile {

    private Diagnostic[] fDiagnostics = null;

    public Diagnostics(File iDiagnosticsFile) throws FileNotFoundException, DiagnosticException, Rps2LispFormException {
        super(iDiagnosticsFile);
        Form[] lDataForms = getRawDataForms();
        fDiagnostics = new Diagnostic[lDataForms.length];
        List lDiagnosticsList = new Vector();
        for (int i = 0; i < lDataForms.length; i++) {
            // Names are matched without regard to case, and forms with other names are skipped
            // without notice.
            if (lDataForms[i].getName().equalsIgnoreCase(Diagnostic.FORM_NAME)) {
                lDiagnosticsList.add(Diagnostic.makeDiagnostic(lDataForms[i]));
            }
        }
        fDiagnostics = new Diagnostic[lDiagnosticsList.size()];
        for (int i = 0; i < lDiagnosticsList.size(); i++) {
            fDiagnostics[i] = (Diagnostic) lDiagnosticsList.get(i);
        }
    }

    /**
     * Returns a fresh array holding the same Diagnostic objects, so callers can reorder or replace
     * entries without changing this container.
     */
    public final Diagnostic[] getDiagnostics() {
        Diagnostic[] lExportDiagnostics = new Diagnostic[fDiagnostics.length];
        for (int i = 0; i < fDiagnostics.length; i++) {
            lExportDiagnostics[i] = fDiagnostics[i];
        }
        return lExportDiagnostics;
    }

    public String toString() {
        String lString = "";
        lString += getRpsStamp().toString();
        for (int i = 0; i < fDiagnostics.length; i++) {
            lString += System.getProperty("line.separator") + fDiagnostics[i].toString();
        }
        if (getEndRpsFile() != null) {
            lString += System.getProperty("line.separator") + getEndRpsFile().toString();
        }
        return lString;
    }
}
