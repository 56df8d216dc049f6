/*
 * Builds the Swing table that lists per-object GALEX results in a details dialog, with the shared
 * base columns plus GALEX-specific Concern, Survey, FUV, NUV, F-lambda and Signal columns. The
 * constructor hands the summary and the show-all flag to the base table and then calls
 * configureTable; getColumns uses that flag to pick the short list or the full list, which adds
 * the Survey column. The FUV and NUV columns pass the whole result as the cell value, so their
 * renderer can tint the band that getUvMagForComputations picked. In the text form of those
 * columns, the picked band carries a "*" prefix instead.
 */
package edu.belsavel.bot.view;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import edu.belsavel.bot.brightobjects.DetectorCompoundResponse;
import edu.belsavel.bot.tool.BotCatalogResult;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotGalexResultSummary;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BotGalexDetailsDialogTable extends BotDetailsDialogTable<BotGalexResultSummary, BotGalexResult> {

    /**
     * The cell value is the Concern object itself, not text, so GalexImageIconRenderer can draw
     * its icon and user text; only the string form falls back to toString.
     */
    public static final BotCatalogResultTableColumn GALEX_CONCERN_COLUMN = new BotCatalogResultTableColumn("Concern", 90) {

        @Override
        public TableCellRenderer getRenderer() {
            GalexImageIconRenderer renderer = new GalexImageIconRenderer();
            renderer.setHorizontalAlignment(SwingConstants.LEFT);
            return renderer;
        }

        @Override
        public Object getRowEntry(BotCatalogResult result) {
            return result.getConcern();
        }

        @Override
        public String getRowEntryAsString(BotCatalogResult result) {
            return result.getConcern().toString();
        }
    };

    /**
     * Listed only in ALL_COLUMNS, so survey names appear only when all columns are requested.
     */
    public static final BotResultsPanel.AbstractBotTableColumn<BotGalexResult> GALEX_SURVEY_COLUMN = new BotResultsPanel.AbstractBotTableColumn<BotGalexResult>("Survey", 60) {
        @Override
        public TableCellRenderer getRenderer() {
            return new DefaultTableCellRenderer();
        }

        @Override
        public String getRowEntryAsString(BotGalexResult result) {
            return result.getSurvey();
        }

        @Override
        public Object getRowEntry(BotGalexResult result) {
            return result.getSurvey();
        }
    };
    /**
     * Both UV columns share the UvColumn logic; the band given here is the header, the magnitude
     * read, and the band compared against the one used for computations.
     */
    public static final BotResultsPanel.AbstractBotTableColumn<BotGalexResult> FUV_COLUMN = new UvColumn(BotGalexResult.UvMag.FUV);

    public static final BotResultsPanel.AbstractBotTableColumn<BotGalexResult> NUV_COLUMN = new UvColumn(BotGalexResult.UvMag.NUV);

    /**
     * Computes F-lambda from whichever band getUvMagForComputations chose, showing "---" when no
     * band was chosen; values are printed in exponent notation with at most one fraction digit.
     */
    public static final GalexDetailsDialogColumn F_LAMBDA_COLUMN = new GalexDetailsDialogColumn("F-lambda", 45) {

        private final NumberFormat fFormatter = new DecimalFormat("#0.#E0");

        @Override
        public String getRowEntry(BotGalexResult result) {
            final BotGalexResult.UvMag lMag = result.getUvMagForComputations();
            return lMag == null ? "---" : fFormatter.format(lMag.calculateFLambda(result));
        }
    };

    /**
     * Shows the computed signal with its units, or just the units when no signal is available.
     */
    public static final GalexDetailsDialogColumn SIGNAL_COLUMN = new GalexDetailsDialogColumn("Signal", 180) {

        // Uses the same rate formatter as DetectorCompoundResponse, so signals here read like
        // detector rates elsewhere.
        private final NumberFormat fFormatter = DetectorCompoundResponse.makeRateFormatter();

        @Override
        public String getRowEntry(BotGalexResult result) {
            final Double lSignal = result.getSignal();
            // A missing or NaN signal still shows the units alone, so the cell is never empty
            // while units are known.
            if (lSignal == null || lSignal.isNaN()) {
                return result.getSignalUnits();
            }
            else {
                return fFormatter.format(lSignal) + " " + result.getSignalUnits();
            }
        }
    };

    /**
     * This provides the default list of columns for the Galex table.
     */
    private static final List<BotResultsPanel.BotTableColumn<? super BotGalexResult>> COLUMNS = ImmutableList.of(
            GALEX_CONCERN_COLUMN, BotDetailsDialogTable.APERTURE_COLUMN, BotDetailsDialogTable.OBJECT_ID_COLUMN,
            BotDetailsDialogTable.RA_COLUMN, BotDetailsDialogTable.DEC_COLUMN, FUV_COLUMN, NUV_COLUMN, F_LAMBDA_COLUMN, SIGNAL_COLUMN,
            BotDetailsDialogTable.REASON_COLUMN, BotDetailsDialogTable.DATE_COLUMN
    );

    /**
     * Identical to COLUMNS except that GALEX_SURVEY_COLUMN sits right after the object ID column.
     */
    private static final List<BotResultsPanel.BotTableColumn<? super BotGalexResult>> ALL_COLUMNS = ImmutableList.of(
            GALEX_CONCERN_COLUMN, BotDetailsDialogTable.APERTURE_COLUMN, BotDetailsDialogTable.OBJECT_ID_COLUMN,
            GALEX_SURVEY_COLUMN, BotDetailsDialogTable.RA_COLUMN, BotDetailsDialogTable.DEC_COLUMN, FUV_COLUMN, NUV_COLUMN, F_LAMBDA_COLUMN, SIGNAL_COLUMN,
            BotDetailsDialogTable.REASON_COLUMN, BotDetailsDialogTable.DATE_COLUMN
    );

    public BotGalexDetailsDialogTable(BotGalexResultSummary iSummary, boolean iShowAllColumns) {
        super(iSummary, iShowAllColumns);
        // Runs only after the base constructor has finished, so anything it reads from the base,
        // such as fShowAllColumns in getColumns, has already been assigned.
        configureTable();
    }

    @Override
    protected String getNotes(boolean html) {
        // The same note is returned whether or not HTML is requested.
        return "For Galex computations objects are assumed to be O5V.";
    }

    /**
     * No GUI state is restored or saved for this table; both hooks are intentionally empty.
     */
    @Override
    protected void restoreGuiConfig() {

    }

    @Override
    public void saveGuiConfig() {

    }

    public static List<BotResultsPanel.BotTableColumn<? super BotGalexResult>> getAllGalexColumns() {
        return ALL_COLUMNS;
    }

    @Override
    public List<BotResultsPanel.BotTableColumn<? super BotGalexResult>> getColumns() {
        if (fShowAllColumns) {
            return getAllGalexColumns();
        } else {
            return COLUMNS;
        }
    }

    @Override
    protected Ordering<BotGalexResult> getOrdering() {
        return BotGalexResult.GALEX_RESULT_ORDERING;
    }

    /**
     * Renders Concern cells as an icon plus user text; any other value, including null, is handed
     * to an ImageIconRenderer instead.
     */
    private static class GalexImageIconRenderer extends DefaultTableCellRenderer {

        private final TableCellRenderer ERROR_CASE_RENDERER = new ImageIconRenderer();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Let the ImageIconRenderer do it's error case.
            if (!(value instanceof BotGalexResult.Concern)) {
                return ERROR_CASE_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            // do the proper rendering.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            BotGalexResult.Concern lConcern = (BotGalexResult.Concern) value;
            setIcon(lConcern.getIcon());
            setText(lConcern.getUserText());
            setFont(table.getFont());

            // The colours are reset on every call because Swing reuses one renderer component for
            // all cells.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            return this;
        }

    }

    /**
     * Renders one band's magnitude; the cell value must be a whole BotGalexResult, and a null or
     * any other class fails the precondition checks.
     */
    private static class UvMagCellRenderer extends DefaultTableCellRenderer {

        private final NumberFormat UV_FORMAT = makeUvNumberFormat();

        private final BotGalexResult.UvMag fMag;

        private static final String NO_DATA_STRING = "---";

        public UvMagCellRenderer(BotGalexResult.UvMag iMag) {
            fMag = iMag;
        }

        private String formatUvMag(Double iDouble) {
            // For example, 15.678 becomes "15.68" in an English locale, while null or NaN becomes
            // the shared "---" constant.
            return iDouble == null || Double.isNaN(iDouble) ? NO_DATA_STRING : UV_FORMAT.format(iDouble);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Preconditions.checkNotNull(value, "Can't render a null value.");
            Preconditions.checkState(value instanceof BotGalexResult, "Can't render objects of class: " + value.getClass());

            final BotGalexResult lResult = (BotGalexResult) value;
            final String lMagString = formatUvMag(fMag.getMag(lResult));
            super.getTableCellRendererComponent(table, lMagString, isSelected, hasFocus, row, column);

            // When this band drove the F-lambda and Signal values, the cell is painted yellow, or
            // a darker yellow when selected.
            if (lResult.getUvMagForComputations() == fMag) {
                setBackground(isSelected ? Color.YELLOW.darker() : Color.YELLOW);
                setToolTipText(fMag + " was used to calculate F-Lambda and Signal.");
            } else {

                // Comparing by reference works because formatUvMag returns the NO_DATA_STRING
                // constant itself for missing data; no tooltip is shown then.
                if (lMagString == NO_DATA_STRING) {
                    setToolTipText(null);
                } else {
                    setToolTipText(fMag + " data was available, but was not used in computations.");
                }

                // Resets the background, since the reused component may still be yellow from a
                // previous cell.
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            }

            return this;
        }
    }

    /**
     * Uses the default locale's number format capped at two fraction digits; each renderer and
     * column keeps its own instance.
     */
    private static NumberFormat makeUvNumberFormat() {
        NumberFormat UV_FORMAT = NumberFormat.getNumberInstance();
        UV_FORMAT.setMaximumFractionDigits(2);
        return UV_FORMAT;
    }

    /**
     * Base for text-only columns: the displayed value and the exported text are the same string
     * from getRowEntry, and cells use a default renderer.
     */
    private static abstract class GalexDetailsDialogColumn extends BotResultsPanel.AbstractBotTableColumn<BotGalexResult> {

        public GalexDetailsDialogColumn(String header, int width) {
            super(header, width);
        }

        @Override
        public TableCellRenderer getRenderer() {
            return new DefaultTableCellRenderer();
        }

        @Override
        abstract public String getRowEntry(BotGalexResult result);

        @Override
        public String getRowEntryAsString(BotGalexResult result) {
            return getRowEntry(result);
        }

    }

    private static class UvColumn extends BotResultsPanel.AbstractBotTableColumn<BotGalexResult> {

        private final BotGalexResult.UvMag fMag;

        public UvColumn(BotGalexResult.UvMag iMag) {
            // The header is the enum constant name, followed by a description of the column and a
            // width of 45.
            super(iMag.name(), "The " + iMag.name() + " magnitude retrieved from GALEX for each object. For " + iMag.name() + " exposures this will be used for signal calculations if available.", 45);
            fMag = iMag;
        }

        private final NumberFormat UV_FORMAT = makeUvNumberFormat();

        @Override
        public BotGalexResult getRowEntry(BotGalexResult result) {
            // Returns the whole result rather than the magnitude, because UvMagCellRenderer needs
            // to know which band was used for computations.
            return result;
        }

        @Override
        public TableCellRenderer getRenderer() {
            return new UvMagCellRenderer(fMag);
        }

        @Override
        public String getRowEntryAsString(BotGalexResult result) {
            final Double lMag = fMag.getMag(result);
            // For example, if NUV was chosen and its magnitude is 20.1, the NUV text is "*20.1";
            // an unknown magnitude on the chosen band gives "*---".
            final String lPrefix = result.getUvMagForComputations() == fMag ? "*" : "";
            final boolean lMagIsUnknown = lMag == null || lMag.isNaN();
            return lPrefix + (lMagIsUnknown ? "---" : UV_FORMAT.format(lMag));
        }
    }

}
