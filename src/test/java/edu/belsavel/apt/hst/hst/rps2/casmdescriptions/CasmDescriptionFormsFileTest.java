/*
 * Writes a hand-built .cv-desc in Lisp form to a temporary directory and parses it with
 * CasmDescriptionFormsFile. It then checks the schedulability descriptions by position and kind,
 * their roll ranges, the printed form, and the roll-range-description.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CasmDescriptionFormsFileTest {

    /**
     * A .cv-desc as the dummy CASM engine writes it: quoted lists, NIL for no roll ranges, and a
     * day whose range is a symbol.
     */
    @Test
    void readsBackWhatTheDummyEngineWrites(@TempDir File iDir) throws Exception {
        // The name follows the proposal-visit pattern also given in the stamp's :file-name.
        File lFile = new File(iDir, "12345-01.cv-desc");
        Files.writeString(lFile.toPath(), """
            (RPS-Stamp
               :proposal 12345
               :absolute-time 3975000000
               :sub-system "APT"
               :version "1.0"
               :file-name "12345-01.cv-desc"
            )

            (schedulability-description-parameters
              :proposal 12345
              :visit "01"
              :planning-start 16500.0
              :planning-end 16865.0
            )

            (roll-range-description
              :type :TARGET
              :start-time "24.100"
              :end-time "24.101"
              :roll-ranges '(
                             ("24.100" (10.0 20.0) :ANY)
                             ("24.101" (11.0 21.0)))
              :display "YES"
            )

            (schedulability-description
              :constraint "guide-star"
              :suitability '(*MINUS-INFINITY* 1.0 16600.0 0.0)
              :constraint-calculated "Y"
              :print-name ""
              :comments '( "no guide stars after day 24.200")
              :roll-range NIL
            )

            (schedulability-description
              :constraint "absolute-orient"
              :suitability '(*MINUS-INFINITY* 1.0)
              :constraint-calculated "N"
              :print-name "Orient"
              :comments '()
              :display YES
              :roll-range '((10.0 20.0))
            )
            (End-RPS-File
               :checksum 0
            )
            """);
        CasmDescriptionFormsFile lDescription = new CasmDescriptionFormsFile(lFile);

        SchedulabilityDescription[] lSchedulabilities = lDescription.getSchedulabilityDescriptions();
        // Descriptions come back in file order; the "guide-star" form becomes a
        // GuideStarSchedulabilityDescription.
        GuideStarSchedulabilityDescription lGuideStars = (GuideStarSchedulabilityDescription) lSchedulabilities[0];
        // A NIL roll range gives an empty array, not null.
        assertEquals(0, lGuideStars.getRollRange().length);
        // The print string is "Guide Stars" even though the form's :print-name is empty.
        assertEquals("Guide Stars", lGuideStars.getPrintString());
        // The quoted list '((10.0 20.0)) yields one range that prints as "(10.0 20.0)".
        assertEquals("(10.0 20.0)", ((AbsoluteOrientSchedulabilityDescription) lSchedulabilities[1]).getRollRange()[0].toString());
        // For the NIL roll range, toString writes the key followed directly by a line break; the
        // whole text is the failure message.
        assertTrue(lDescription.toString().contains("\t :roll-range" + System.lineSeparator()), lDescription.toString());

        // The type keeps its leading colon, and the first entry keeps its trailing :ANY.
        assertEquals(":TARGET", lDescription.getRollRanges().getType().toString());
        assertEquals("(\"24.100\" (10.0 20.0) :ANY)", lDescription.getRollRanges().getRollRanges()[0].toString());
    }
}
