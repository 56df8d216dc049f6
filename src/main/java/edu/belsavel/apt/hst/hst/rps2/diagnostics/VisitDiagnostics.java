/*
 * Loads a diagnostics file through Diagnostics and keeps, in file order, the entries that are
 * VisitDiagnostic instances, which includes ExposureDiagnostic objects.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * A subset of diagnostics applicable to visits.
 */
public class VisitDiagnostics extends Diagnostics {

    private VisitDiagnostic[] fVisitDiagnostics = null;

    public VisitDiagnostics(File iDiagnosticsFile) throws FileNotFoundException, DiagnosticException, Rps2LispFormException {
        super(iDiagnosticsFile);
        Diagnostic[] lDiagnostics = getDiagnostics();
        Vector lVisitDiagnostics = new Vector();
        for (int i = 0; i < lDiagnostics.length; i++) {
            if (lDiagnostics[i] instanceof VisitDiagnostic) {
                lVisitDiagnostics.add(lDiagnostics[i]);
            }
        }
        // The typed zero-length array makes toArray return a VisitDiagnostic[].
        // getVisitDiagnostics returns this array itself, not a copy.
        fVisitDiagnostics = (VisitDiagnostic[]) lVisitDiagnostics.toArray(new VisitDiagnostic[0]);
    }

    public final VisitDiagnostic[] getVisitDiagnostics() {
        return fVisitDiagnostics;
    }

    public static void main(String[] iArguments) throws Throwable {
        // Reads the test.cv-diag resource beside this class. new File(URI) needs a file: URI, so
        // this fails when the resource is packed in a jar.
        VisitDiagnostics lTestDiagnostics = new VisitDiagnostics(new File(VisitDiagnostics.class.getResource("test.cv-diag").toURI()));
        System.out.println(lTestDiagnostics);
    }
}
