package edu.belsavel.bot.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.controller.AptController;
import edu.belsavel.stubs.catalogs.CatalogStandIn;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.utilities.view.TinaOptionPane;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Bright Object Tool in batch mode (-batch): it writes a VOTable of the catalog objects of
 * each exposure next to the proposal.
 */
class BotToolTest {
    @TempDir
    Path fDir;

    /**
     * Started inside the test, so the after-each method can stop it.
     */
    private HttpServer fCatalogs;

    @AfterEach
    void leaveBatchMode() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        fCatalogs.stop(0);
        System.clearProperty("bot.catalog.url");
        System.clearProperty("apt.bot.vot.catalogs");
        AbstractTinaController.setBatchMode(false);
        TinaOptionPane.sIsBatch = false;
    }

    @Test
    void batchWritesTheVotFilesOfEachExposure() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address to build the URL.
        fCatalogs = CatalogStandIn.start(0);
        System.setProperty("bot.catalog.url", "http://localhost:" + fCatalogs.getAddress().getPort());
        // Limits the written VOTables to these two catalogs; in the expected names the GSC2 file
        // has no suffix and the GALEX file ends in "-galex".
        System.setProperty("apt.bot.vot.catalogs", "GSC2,GALEX");
        // Falls back to the working directory when the basedir property is not set.
        File lBase = new File(System.getProperty("basedir", "."));
        File lProposal = fDir.resolve("batch.apt").toFile();
        Files.copy(new File(lBase, "examples/hst-example.apt").toPath(), lProposal.toPath());

        // A return value of 0 is the success status.
        assertEquals(0, AptController.runBatch(List.of(lProposal)));

        // Output names are the proposal's base name "batch", then visit and exposure; the file
        // text is passed as the assertion message so a failure shows it.
        String lSbc = Files.readString(fDir.resolve("batch.Visit_02-Exp_3.vot"));
        assertTrue(lSbc.contains("<TR>"), lSbc);
        assertTrue(Files.readString(fDir.resolve("batch.Visit_02-Exp_3-galex.vot")).contains("<TR>"));
        String lJupiter = Files.readString(fDir.resolve("batch.Visit_01-Exp_2.vot"));
        assertTrue(lJupiter.contains("<TR>"), lJupiter);
    }
}
