/*
 * Loads a bundled XML resource with SiafIo, prints its entries and opens a window showing them in
 * a SiafVizPanel. When the only argument is "-HST", it loads HstSiaf.xml and keeps just the
 * entries whose AperName is in a fixed list; with any other arguments it loads testnew.xml and
 * shows every entry. In both cases the first shown entry is passed to the panel as its reference
 * entry. Only the "-HST" branch assigns statics: sAllEntries gets the full load and sEntries the
 * filtered set.
 */
package edu.belsavel.apt.siaf.siaf;

import edu.belsavel.siaf.view.Siaf2DViz;
import edu.belsavel.siaf.view.SiafVizPanel;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafIo;
import edu.belsavel.utilities.view.WindowUtilities;

import java.io.InputStream;

public class HstFootprints {

  static SiafEntries sAllEntries = null;
  static SiafEntries sEntries = null;
  static SiafEntries sHstAllEntries = null;
  static SiafEntries sHstEntries = null;
  static SiafEntries sJwstAllEntries = null;
  static SiafEntries sJwstEntries = null;

  public static void getFootprint() {

  }

  public static void init(String[] args) {

    SiafIo lSiafIo = new SiafIo();

    // The match is exact, so "-hst" or any extra argument falls through to the default branch.
    if (args.length == 1 && args[0].equals("-HST")) {

      InputStream siafInput = SiafVizPanel.class.getResourceAsStream("/testdata/HstSiaf.xml");
      try {
        sAllEntries = lSiafIo.load(siafInput);
        sAllEntries.printEntries();

        sEntries = new SiafEntries();
        String[] lFovApers = {"WFALL (outline)",
                "PC1 (single chip)", "WF2 (single chip)", "WF3 (single chip)",
                "WF4 (single chip)", "FGS1 (outline)", "FGS2 (outline)",
                "FGS3 (outline)", "JHRC", "SBC", "JWFC",
                "WFC1 (single chip)", "WFC2 (single chip)", "NIC1", "NIC2",
                "NIC3", "CCD/50CCD"};

        // The kept entries follow the order of this list rather than the file, and every entry
        // matching a name is added, so duplicate AperNames are all kept; a name with no match is
        // reported and skipped.
        for (String aper : lFovApers) {
          boolean found = false;

          for (SiafEntry se : sAllEntries) {
            if (aper.equals(se.AperName)) {
              sEntries.add(se);
              found = true;
            }
          }
          if (!found) {
            System.err.println("aper not found: " + aper);
          }
        }

        // Because names are added in list order, the reference is an entry matching "WFALL
        // (outline)" whenever one exists.
        SiafEntry lRefEntry = sEntries.firstElement();
        SiafVizPanel lPanel = new SiafVizPanel(sEntries, lRefEntry, Siaf2DViz.Observotary.HST);

        WindowUtilities.setNativeLookAndFeel();
        // The frame is sized to the panel's preferred size.
        int width = lPanel.getPreferredSize().width;
        int height = lPanel.getPreferredSize().height;
        String title = "SIAF Entries";
        WindowUtilities.openInJFrame(lPanel, width, height, title);

      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {

      InputStream siafInput = SiafVizPanel.class.getResourceAsStream("/testdata/testnew.xml");

      try {
        // A local, so the static sEntries is left unset in this branch.
        SiafEntries lEntries = lSiafIo.load(siafInput);
        lEntries.printEntries();

        SiafEntry lRefEntry = lEntries.firstElement();
        SiafVizPanel lPanel = new SiafVizPanel(lEntries, lRefEntry, Siaf2DViz.Observotary.HST);

        WindowUtilities.setNativeLookAndFeel();
        int width = lPanel.getPreferredSize().width;
        int height = lPanel.getPreferredSize().height;
        String title = "SIAF Entries";
        WindowUtilities.openInJFrame(lPanel, width, height, title);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
