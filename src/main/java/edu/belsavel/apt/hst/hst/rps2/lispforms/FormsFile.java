package edu.belsavel.apt.hst.hst.rps2.lispforms;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispParser;
import edu.belsavel.utilities.lisp.LispToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holder class for the forms in a RPS2 forms file (*.cv-desc).
 */
public class FormsFile {
  
  /** The End-RPS-File form. */
  private EndRpsFile fEndRpsFile = null;
  
  /** Raw data Forms. */
  private Form[] fRawDataForms = null;
  
  /** The RPS-Stamp form. */
  private RpsStamp fRpsStamp = null;

  /** Constructor - parse the forms file and then extract the forms. */
  public FormsFile(File iFormsFile) throws FileNotFoundException, Rps2LispFormException {
    // Absolute path, so error messages name the full location.
    File lFormsFile = new File(iFormsFile.getAbsolutePath());

    // Parse the file into a "raw" Form array; A "raw" Form is unprocessed -
    // it includes all Forms and forms parameters regardless
    // of if they are used. Parse the forms into Form objects.
    LispList lForms = null;
    try {
      // Any parser failure is reported only with the file path; the parser's own message is
      // dropped.
      lForms = LispParser.parseNoEOL(lFormsFile);
    } catch (Exception lException) {
      throw new Rps2LispFormException("Forms file is not parseable: " + lFormsFile.getAbsolutePath());
    }
    Iterator lFormsIterator = lForms.iterator();
    if (!lFormsIterator.hasNext()) {
      throw new Rps2LispFormException("Forms file must contain forms: " + lFormsFile.getAbsolutePath() + ".");
    } else {
      List lDataForms = new Vector();

      // Verify that the file begins with a single RPS-Stamp. The End-RPS-File
      // form can (and must) only be the last form in the file, and it is not
      // treated as a regular data form.
      boolean lGotRpsStampForm = false;
      while (lFormsIterator.hasNext()) {
        // Every top-level element is cast to LispList and its first element to LispToken. An empty
        // list or another element type throws a runtime exception here, not Rps2LispFormException.
        LispList lForm = (LispList) lFormsIterator.next();
        Iterator lFormIterator = lForm.iterator();
        String lFormName = ((LispToken) lFormIterator.next()).toString();

        if (lFormName.equalsIgnoreCase(RpsStamp.RPS_STAMP_SYMBOL)) {
          if (!lGotRpsStampForm) {
            fRpsStamp = new RpsStamp(lForm);
            lGotRpsStampForm = true;
          } else {
            throw new Rps2LispFormException("There can only be one RPS-Stamp in a forms file: " + lFormsFile.getAbsolutePath() + ".");
          }
        } else {
          if (lGotRpsStampForm) {
            // Accepted only when no form follows it. A file without it is still accepted, leaving
            // getEndRpsFile() returning null.
            if (lFormName.equalsIgnoreCase(EndRpsFile.END_RPS_FILE_SYMBOL)) {
              if (!lFormsIterator.hasNext()) {
                fEndRpsFile = new EndRpsFile(lForm);
              } else {
                throw new Rps2LispFormException("END-RPS-File must be the last form: " + lFormsFile.getAbsolutePath() + ".");
              }
            } else {
              lDataForms.add(lForm);
            }
          } else {
            // Any form seen before the stamp ends parsing, including End-RPS-File.
            throw new Rps2LispFormException("First from must be an RPS-Stamp: " + lFormsFile.getAbsolutePath() + ".");
          }
        }
      }
      
      // Now that we have checked the form file for validity, build the object
      // arrays containing the remaining forms.
      fRawDataForms = new Form[lDataForms.size()];
      for (int i = 0; i < lDataForms.size(); i++) {
        fRawDataForms[i] = new Form((LispList) lDataForms.get(i));
      }
    }
  }
  
  /** Get the end form. */
  public final EndRpsFile getEndRpsFile() {
    return fEndRpsFile;
  }

  /** Get all the raw data forms. */
  public final Form[] getRawDataForms() {
    // Copies the array, so callers cannot replace entries; the Form objects themselves are shared.
    Form[] lExportRawDataForms = new Form[fRawDataForms.length];
    for (int i = 0; i < fRawDataForms.length; i++) {
      lExportRawDataForms[i] = fRawDataForms[i];
    }
    
    return lExportRawDataForms;
  }
  
  /** Get the RpsStamp. */
  public final RpsStamp getRpsStamp() {
    return fRpsStamp;
  }
  
  public String toString() {
    String lString = "";
    
    lString += getRpsStamp().toString();
    for (int i = 0; i < fRawDataForms.length; i++) {
      lString += System.getProperty("line.separator") + fRawDataForms[i].toString();
    }
    if (getEndRpsFile() != null) {
      lString += System.getProperty("line.separator") + getEndRpsFile().toString();
    }
    
    return lString;
  }
  
  public static void main(String[] iArguments) throws Throwable {
    FormsFile lNewForms = new FormsFile(new File("c:/temp/bad.cv-desc"));
    
    System.out.println(lNewForms);
  }
}
