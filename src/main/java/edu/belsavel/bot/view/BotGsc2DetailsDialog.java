/*
 * Details dialog for GSC2 and 2MASS bright-object results. The logo is picked from the catalogs
 * present in the summary, and the table is a BotGsc2DetailsDialogTable created as an instance
 * field. The dialog builds the text header for file export from the exposure parameters, the
 * table's notes and the field results. VOTable export goes through BotFileWriter with the chosen
 * concern's file text.
 */
package edu.belsavel.bot.view;

import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotFileWriter;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotResult;
import edu.belsavel.bot.tool.BotResultSummary;
import edu.belsavel.utilities.swing.CompoundIcon;

import java.io.File;

import javax.swing.Icon;

public class BotGsc2DetailsDialog extends BotDetailsDialog<BotResultSummary, BotResult> {

    /**
     * Scans every result; both catalogs give GSC2 stacked above 2MASS, only 2MASS gives its logo,
     * and anything else, including an empty result list, gives the GSC2 logo.
     */
    private static Icon computeLogo(BotResultSummary iSummary) {

        boolean l2Mass = false;
        boolean lGsc2 = false;

        for (BotResult lResult : iSummary.getResults()) {
            l2Mass |= "2MASS".equals(lResult.getCatalog());
            lGsc2 |= "GSC2".equals(lResult.getCatalog());
        }

        if (l2Mass && lGsc2) {
            return new CompoundIcon(CompoundIcon.Axis.Y_AXIS, new Icon[]{BotImages.fGsc2Logo, BotImages.f2MassLogo});
        } else if (l2Mass) {
            return BotImages.f2MassLogo;
        } else {
            return BotImages.fGsc2Logo;
        }

    }

    /**
     * This initializer runs after the superclass constructor returns, so it reads whatever that
     * constructor left in fBotResultSummary and fShowAllMagnitudes.
     */
    private final BotDetailsDialogTable<BotResultSummary, BotResult> fBotDetailsDialogTable = new BotGsc2DetailsDialogTable(fBotResultSummary, fShowAllMagnitudes);

    public BotGsc2DetailsDialog(BotResultSummary iBotResultSummary, boolean iShowAllMags) {
        super(iBotResultSummary, computeLogo(iBotResultSummary), iShowAllMags);
        System.out.println("New GSC2 Details Dialog: "+iShowAllMags);
        init();
    }

    @Override
    BotDetailsDialogTable<BotResultSummary, BotResult> getDialogTable() {
        return fBotDetailsDialogTable;
    }

    @Override
    protected String getFileHeader() {

        final String sParams = fBotResultSummary.getExposureParams().toString();
        final String sNotes = fBotDetailsDialogTable.getNotes(false);
        final String sFieldResults = getFieldResults();

        // Sections appear in a fixed order: exposure parameters, notes in plain text, global field
        // checks, then the heading for object-level checks.
        final String sHeader = "EXPOSURE PARAMETERS:\n" + sParams + "\n\nNOTE(s):\n" + sNotes + "\nGLOBAL FIELD CHECK(s):\n" + sFieldResults + "OBJECT LEVEL CHECK(s):\n";

        return sHeader;
    }

    @Override
    BotDisplayFilterBox makeFilterBox() {
        return new BotDisplayFilterBox();
    }

    @Override
    void saveVotAs(File iFile, BotGalexResult.Concern iConcern) {
        BotFileWriter.writeGsc2VotFile(iFile, fBotResultSummary, iConcern.getFileText());
    }

    @Override
    BotGalexResult.Concern[] getSupportedConcerns() {
        // The dialog offers these four concerns for this catalog.
        return new BotGalexResult.Concern[]{BotGalexResult.Concern.HEALTH_SAFETY, BotGalexResult.Concern.SAFE, BotGalexResult.Concern.SCIENCE, BotGalexResult.Concern.UNKNOWN};
    }


    @Override
    protected String getFieldBoxToolTipText() {
        return "Objects with only one GSC2 magnitude and an assumed type of O5V are not included in the Field Level Concern.";
    }

}
