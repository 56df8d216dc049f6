/*
 * Loads a diagnostics file through Diagnostics and keeps, in file order, only the entries that are
 * ProposalDiagnostic instances.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * A subset of diagnostics applicable to proposals.
 */
public class ProposalDiagnostics extends Diagnostics {

    private ProposalDiagnostic[] fProposalDiagnostics = null;

    public ProposalDiagnostics(File iDiagnosticsFile) throws FileNotFoundException, DiagnosticException, Rps2LispFormException {
        super(iDiagnosticsFile);
        Diagnostic[] lDiagnostics = getDiagnostics();
        Vector lProposalDiagnostics = new Vector();
        for (int i = 0; i < lDiagnostics.length; i++) {
            if (lDiagnostics[i] instanceof ProposalDiagnostic) {
                lProposalDiagnostics.add(lDiagnostics[i]);
            }
        }
        // Passing a typed zero-length array makes toArray return a ProposalDiagnostic[], so the
        // cast succeeds. An empty result is a zero-length array, not null.
        fProposalDiagnostics = (ProposalDiagnostic[]) lProposalDiagnostics.toArray(new ProposalDiagnostic[0]);
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public final ProposalDiagnostic[] getProposalDiagnostics() {
        return fProposalDiagnostics;
    }

    public static void main(String[] iArguments) throws Throwable {
        // Reads the test.cp-diag resource beside this class. new File(URI) accepts only file:
        // URIs, so the resource must not be inside a jar.
        ProposalDiagnostics lTestDiagnostics = new ProposalDiagnostics(new File(ProposalDiagnostics.class.getResource("test.cp-diag").toURI()));
        System.out.println(lTestDiagnostics);
    }
}
