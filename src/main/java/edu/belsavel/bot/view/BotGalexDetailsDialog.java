/*
 * Specialises the details dialog for GALEX results. It supplies the GALEX table, a filter box
 * limited to the health-safety, safe and unknown concerns, a text-file header, and VOT file export
 * through BotFileWriter.writeGalexVotFile.
 */
package edu.belsavel.bot.view;

import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotExposureParams.NameValuePair;
import edu.belsavel.bot.tool.BotFileWriter;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotGalexResult.Concern;
import edu.belsavel.bot.tool.BotGalexResultSummary;

import java.io.File;

public class BotGalexDetailsDialog extends BotDetailsDialog<BotGalexResultSummary, BotGalexResult> {

    private final BotGalexDetailsDialogTable fGalexTable;

    public BotGalexDetailsDialog(BotGalexResultSummary iBotResultSummary, boolean iShowAllColumns) {
        super(iBotResultSummary, BotImages.fGalexLogo, iShowAllColumns);
        // The table is built after the superclass constructor returns and before init(), using the
        // summary and fShowAllMagnitudes set up there.
        this.fGalexTable = new BotGalexDetailsDialogTable(fBotResultSummary, fShowAllMagnitudes);
        init();
    }

    @Override
    BotDetailsDialogTable<BotGalexResultSummary, BotGalexResult> getDialogTable() {
        return this.fGalexTable;
    }

    @Override
    protected String getFieldBoxToolTipText() {
        return null;
    }

    /**
     * Every exposure name/value pair goes on one line, each prefixed by five spaces. The notes
     * come in plain text, and the header ends with the "OBJECT LEVEL CHECK(s):" heading line.
     */
    @Override
    protected String getFileHeader() {
        String lParams = "";
        for (final NameValuePair lPair : fBotResultSummary.getExposureParams().getNameValuePairs()) {
            lParams += "     " + lPair.getName() + ": " + lPair.getValue();
        }

        final String lNotes = getDialogTable().getNotes(false);
        final String lFieldResults = getFieldResults();

        final String sHeader = "EXPOSURE PARAMETERS:\n"
                + lParams + "\n\nNOTE(s):\n"
                + lNotes + "\n"
                + "GLOBAL FIELD CHECK(s):\n"
                + lFieldResults
                + "OBJECT LEVEL CHECK(s):\n";

        return sHeader;
    }

    @Override
    BotDisplayFilterBox makeFilterBox() {
        // This filter box also lists UNKNOWN, which getSupportedConcerns does not include.
        return new BotDisplayFilterBox(Concern.HEALTH_SAFETY, Concern.SAFE, Concern.UNKNOWN);
    }

    @Override
    Concern[] getSupportedConcerns() {
        return new Concern[]{Concern.HEALTH_SAFETY, Concern.SAFE};
    }

    @Override
    void saveVotAs(File file, Concern iConcern) {
        BotFileWriter.writeGalexVotFile(file, fBotResultSummary, iConcern);
    }

}
