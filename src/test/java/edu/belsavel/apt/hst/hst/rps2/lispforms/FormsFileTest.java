/*
 * FormsFile.main reads a fixed path, so the test writes a file there, captures System.out while
 * main runs, then deletes what it created. The expected output shows each form's keyword followed
 * by its contents, for a file whose last form is not End-RPS-File.
 */
package edu.belsavel.apt.hst.hst.rps2.lispforms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class FormsFileTest {

    /** main reads the fixed path; this file ends without an End-RPS-File form. */
    @Test
    void mainPrintsAFileWithoutEndRpsFile() throws Throwable {
        File lFile = new File("c:/temp/bad.cv-desc");
        File lTop = new File("c:");
        // Only when "c:" did not exist beforehand are the directories removed afterwards;
        // otherwise only the file is deleted.
        boolean lMadeTop = !lTop.exists();
        lFile.getParentFile().mkdirs();
        Files.writeString(lFile.toPath(), """
            (RPS-Stamp
               :proposal 12345
               :absolute-time 3975000000
               :sub-system "APT"
               :version "1.0"
               :file-name "12345-01.cv-desc"
            )

            (roll-range-description
              :roll-ranges '(("24.100" (10.0 20.0))))
            (schedulability-description
              :roll-range NIL)
            """);
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        PrintStream lOld = System.out;
        System.setOut(new PrintStream(lOut, true));
        try {
            FormsFile.main(new String[0]);
        } finally {
            System.setOut(lOld);
            lFile.delete();
            if (lMadeTop) {
                // File.delete removes only empty directories, so any other content left there
                // stops the removal silently.
                lFile.getParentFile().delete();
                lTop.delete();
            }
        }
        // main prints with the platform line separator, so the expected text is built with it.
        String N = System.lineSeparator();
        // The stamp prints one keyword per line. The other forms print their keyword map in
        // braces, with the leading quote of a quoted list dropped. Output simply ends after the
        // last form.
        assertEquals("RPS-Stamp" + N + "\t :proposal 12345" + N + "\t :absolute-time 3975000000" + N
                     + "\t :sub-system APT" + N + "\t :version 1.0" + N + "\t :file-name 12345-01.cv-desc" + N
                     + "roll-range-description" + N + "\t{roll-ranges=((\"24.100\" (10.0 20.0)))}" + N
                     + "schedulability-description" + N + "\t{roll-range=NIL}" + N, lOut.toString());
    }
}
