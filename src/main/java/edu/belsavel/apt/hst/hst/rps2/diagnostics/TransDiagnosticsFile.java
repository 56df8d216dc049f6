/*
 * Turns the visit and exposure diagnostics of a file into a JDOM "diagnostics" tree, with one
 * element per diagnostic holding optional type, text, explanation and severity children. Loading
 * and filtering come from VisitDiagnostics. getDomElement walks the result, and getAPTSeverity
 * converts each RPS severity to the utilities severity.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;

import org.jdom2.Element;

public class TransDiagnosticsFile extends VisitDiagnostics {

	public TransDiagnosticsFile(File iTvDiagFile)
			throws Rps2LispFormException, DiagnosticException,
			FileNotFoundException {
		super(iTvDiagFile);
	}
	
	/**
	 * Builds a "diagnostics" element with one child element per visit diagnostic.
	 */
	public Element getDomElement() {
		Element lDiagnostics = new Element("diagnostics");
		VisitDiagnostic[] lDiags = getVisitDiagnostics();
		for (int i=0; i<lDiags.length; i++) {
			VisitDiagnostic lDiag = lDiags[i];
			Element lDiagElement = new Element("edu.belsavel.hst.orbitplanner.OrbitPlannerDiagnosticImpl");
			String lValue = null;
			try {
				// The type comes from a raw "diagnostic-type" parameter that the base checks never
				// require. If reading it fails, the element gets the fixed type "Trans
				// Diagnostic"; if it is null, no type element is added.
				lValue = lDiag.getStringParameter("diagnostic-type");
				if (lValue != null) {
					// A non-numeric exposure id makes parseInt throw, which leaves the type
					// without the exposure prefix.
					if (lDiag instanceof ExposureDiagnostic) {
						try {
							// Numeric exposure ids are zero-padded to three digits, e.g. "7" gives
							// "(exp 007):&nbsp; &nbsp;" before the type. Wider ids such as 1234
							// stay unpadded.
							String lExpVal = String.format("%03d", Integer.parseInt(((ExposureDiagnostic) lDiag).getExposureId()));
							lValue =  "(exp " + lExpVal  + "):&nbsp;"+ " &nbsp;" + lValue;
						}
						catch(NumberFormatException e) {;}
					}
					lDiagElement.addContent(new Element("type").setText(lValue));
				}
			} catch (Rps2LispFormException e) {
				lDiagElement.addContent(new Element("type").setText("Trans Diagnostic"));
			}
			lValue = lDiag.getText();
			if (lValue != null) {
				lDiagElement.addContent(new Element("text").setText(lValue));
			}
			lValue = lDiag.getExplanation();
			if (lValue != null) {
				lDiagElement.addContent(new Element("explanation").setText(lValue));
			}
			Severity lSeverity = lDiag.getSeverity();
			if (lSeverity != null) {
				// The severity text is the string form of whatever getAPTSeverity returns.
				lDiagElement.addContent(new Element("severity").setText(String.valueOf(getAPTSeverity(lSeverity))));
			}
			lDiagnostics.addContent(lDiagElement);
		}
		
		return lDiagnostics;
	}
	
	/**
	 * Compares by identity with the three shared Severity instances; null or any other value maps
	 * to NONE.
	 */
	protected edu.belsavel.utilities.diagnostics.Severity getAPTSeverity(Severity iRpsSeverity) {
		if (Severity.INFORMATION == iRpsSeverity)
			return edu.belsavel.utilities.diagnostics.Severity.INFORMATION;
		if (Severity.WARNING == iRpsSeverity)
			return edu.belsavel.utilities.diagnostics.Severity.WARNING;
		if (Severity.ERROR == iRpsSeverity)
			return edu.belsavel.utilities.diagnostics.Severity.ERROR;
		return edu.belsavel.utilities.diagnostics.Severity.NONE;
	}

}
