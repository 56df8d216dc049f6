/*
 * Writes a .tv-desc at the absolute path TransDescriptionFile.main reads and runs main, sending
 * both System.out and System.err into one buffer. It then parses the same file through the
 * constructor and checks that main printed nothing and that the resulting DOM matches exact XML.
 * The directories are removed afterwards only if the test created them.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

class TransDescriptionFileTest {

    /** A .tv-desc as the Orbit Planner writes it, at the path main reads. */
    @Test
    void mainReadsTheTvDescFile() throws Exception {
        File lFile = new File("/Users/example/Downloads/11491-02.tv-desc");
        File lTop = new File("/Users");
        // Records whether /Users existed so cleanup removes only directories made here.
        boolean lMadeTop = !lTop.exists();
        lFile.getParentFile().mkdirs();
        Files.writeString(lFile.toPath(), """
            ;;; The header


            (Rps-Stamp
             :proposal "11491"
             :absolute-time 0
             :sub-system "TRANS"
             :version "19991118"
             :file-name "11491-02.tv-desc"
             :visit "02"
             )

            (Visit-Description
             :number "02"
             :num-orbits 2
             :time 11000
             )

            (Orbit-Description
             :number 1
             :visit "02"
             :visibility 666
             :num-layers 1
             )

            (Orbital-Event-Description
             :orbit 1
             :visit "02"
             :type "pcs-acq"
             :sub-type "acq"
             :start-offset 0
             :duration 360
             )

            (Orbital-Event-Description
             :orbit 1
             :visit "02"
             :type "exposure"
             :start-offset 360
             :duration 1200
             :notes '("ACS/WFC" "F606W")
             :layer 1
             )

            (Orbital-Event-Description
             :orbit 1
             :visit "02"
             :type "occultation"
             :start-offset 3200
             :duration 2465
             )

            (Orbital-Event-Description
             :orbit 2
             :visit "02"
             :type "label"
             :sub-type "external"
             :start-offset 0
             :duration 3000
             )

            (End-Rps-File
             :checksum 0
             )
            """);
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        PrintStream lOldOut = System.out;
        PrintStream lOldErr = System.err;
        System.setOut(new PrintStream(lOut, true));
        // Sharing one buffer means the empty-string check covers both normal and error output.
        System.setErr(new PrintStream(lOut, true));
        String lDom;
        try {
            TransDescriptionFile.main(new String[0]);
            // Parsed separately through the constructor, because main itself prints nothing to
            // compare.
            lDom = new XMLOutputter().outputString(new TransDescriptionFile(lFile).getDomDocument().getRootElement());
        } finally {
            System.setOut(lOldOut);
            System.setErr(lOldErr);
            lFile.delete();
            if (lMadeTop) {
                // Walks up from the file's directory to the root, deleting each level; non-empty
                // directories fail to delete quietly, so existing content is kept.
                for (File lDir = lFile.getParentFile(); lDir != null && !lDir.getPath().equals("/"); lDir = lDir.getParentFile()) {
                    lDir.delete();
                }
            }
        }
        assertEquals("", lOut.toString());
        // NumRows 2 comes from :num-orbits. RowDuration 5665 is 3200 + 2465, where orbit 1's
        // occultation ends. Events without :layer get layer 0, and the "label"/"external" event
        // becomes OrbitMemberLimit. The unused-visibility members come last: row 1 covers 0 to
        // 3200, and row 2 covers 3000 to 3200 after the 3000-long label.
        assertEquals("<OrbitPlannerVisitImpl><TransVersion>19991118</TransVersion><NumRows>2</NumRows>"
                     + "<RowDuration>5665</RowDuration><Members>"
                     + "<OrbitMemberPcsAcq><startTime>0</startTime><duration>360</duration><timeLineRow>1</timeLineRow>"
                     + "<layer>0</layer><subtype>acq</subtype></OrbitMemberPcsAcq>"
                     + "<OrbitMemberExposure><startTime>360</startTime><duration>1200</duration><timeLineRow>1</timeLineRow>"
                     + "<layer>1</layer></OrbitMemberExposure>"
                     + "<OrbitMemberOccultation><startTime>3200</startTime><duration>2465</duration><timeLineRow>1</timeLineRow>"
                     + "<layer>0</layer></OrbitMemberOccultation>"
                     + "<OrbitMemberLimit><startTime>0</startTime><duration>3000</duration><timeLineRow>2</timeLineRow>"
                     + "<layer>0</layer><subtype>external</subtype></OrbitMemberLimit>"
                     + "<OrbitMemberUnusedVis><startTime>0</startTime><duration>3200</duration><timeLineRow>1</timeLineRow>"
                     + "<layer>0</layer><Overrun>false</Overrun></OrbitMemberUnusedVis>"
                     + "<OrbitMemberUnusedVis><startTime>3000</startTime><duration>200</duration><timeLineRow>2</timeLineRow>"
                     + "<layer>0</layer><Overrun>false</Overrun></OrbitMemberUnusedVis>"
                     + "</Members></OrbitPlannerVisitImpl>", lDom);
    }
}
