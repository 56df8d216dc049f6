/*
 * Builds the read-only, sortable table and the notes panel for one result summary in a details
 * dialog. The constructor creates the model and SortedJTable, lets subclasses configure the
 * columns and restore saved layout, wraps the table in a scroll pane and adds a notes box below
 * it. Subclasses supply the columns, the row ordering, the notes text and the GUI persistence.
 * loadFilteredResults clears the model and refills it through loadResults, which sorts and filters
 * the results and turns each one into a row using the columns. The static column constants are
 * shared catalog-result columns that subclasses can include.
 */
package edu.belsavel.bot.view;

import com.google.common.collect.Lists;

import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotCatalogResult;
import edu.belsavel.bot.tool.BotCatalogResultSummary;
import edu.belsavel.bot.view.BotResultsPanel.AbstractBotTableColumn;
import edu.belsavel.bot.view.BotResultsPanel.BotTableColumn;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.gui.SortedJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * T is the summary type whose getResults yields the K rows, and K is the per-object result type
 * that the columns read from.
 */
public abstract class BotDetailsDialogTable<T extends BotCatalogResultSummary<K>, K extends BotCatalogResult> {

    /**
     * Shows the result's aperture string unchanged. Here and in every column below,
     * getRowEntryAsString delegates to getRowEntry, so a cell and its text form are always
     * identical.
     */
    public final static BotCatalogResultTableColumn APERTURE_COLUMN = new BotCatalogResultTableColumn("Aperture", 70) {
        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            return iResult.getAperture();
        }

        ;

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }
    };

    /**
     * The middle constructor argument is the header tooltip text.
     */
    public final static BotCatalogResultTableColumn OBJECT_ID_COLUMN
            = new BotCatalogResultTableColumn("OBJECT ID", "Catalog Specific Name for each Object", 130) {

        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            return iResult.getObjectID();
        }

        ;

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }
    };

    /**
     * RA may arrive as a Double in degrees, a preformatted String, or null. Null shows as "---". A
     * Double is wrapped as an Angle in degrees and formatted by Coords with the space-separator
     * style. A String is shown as is. Any other type throws IllegalArgumentException naming the
     * value and its class.
     */
    public final static BotCatalogResultTableColumn RA_COLUMN = new BotCatalogResultTableColumn("RA", 90) {
        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            Object lRa = iResult.getRa();
            if (lRa == null) {
                return "---";
            } else if (lRa instanceof Double) {
                return Coords.raToString(Coords.SPACE_SEPARATOR_STYLE, Angle.degrees(((Double) lRa).doubleValue()));
            } else if (lRa instanceof String) {
                return (String) lRa;
            } else {
                throw new IllegalArgumentException(lRa + " class = " + lRa.getClass() + " unexpected.");
            }
        }

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }
    };

    /**
     * Handles the same three cases as RA_COLUMN, but formats with decToString.
     */
    public final static BotCatalogResultTableColumn DEC_COLUMN = new BotCatalogResultTableColumn("Dec", 90) {
        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            Object lDec = iResult.getDec();
            if (lDec == null) {
                return "---";
            } else if (lDec instanceof Double) {
                return Coords.decToString(Coords.SPACE_SEPARATOR_STYLE, Angle.degrees(((Double) lDec).doubleValue()));
            } else if (lDec instanceof String) {
                return (String) lDec;
            } else {
                throw new IllegalArgumentException(lDec + " class = " + lDec.getClass() + " unexpected.");
            }
        }

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }
    };

    public final static BotCatalogResultTableColumn REASON_COLUMN = new BotCatalogResultTableColumn("Reason", 300) {
        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            return iResult.getReason();
        }

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }

        ;
    };

    /**
     * A null date shows as "---" so that the cell is never blank.
     */
    public final static BotCatalogResultTableColumn DATE_COLUMN = new BotCatalogResultTableColumn("Date", 180) {
        @Override
        public String getRowEntry(BotCatalogResult iResult) {
            return iResult.getDateResult() == null ? "---" : iResult.getDateResult();
        }

        ;

        @Override
        public String getRowEntryAsString(BotCatalogResult iResult) {
            return getRowEntry(iResult);
        }

        ;
    };

    /**
     * HTML body for the saturation-definitions link, used only by makeSaturationLink.
     */
    private static final String SATURATION_TEXT
            = "<html>Minimal Saturation - The central pixel of this object<br>will likely saturate the detector, and therefore is likely<br>to cause persistence in follow-on images.   Even at high<br>galactic latitude, most WFC3/IR images contain some stars<br>that saturate the detector, but large numbers of objects<br>with this saturation level or higher suggests exposures may<br>be longer than necessary.<br><br>Moderate Saturation - The central pixel of this object will<br>saturate the detector by 10x or more, and some (10-25)<br>adjacent are likely to saturate as well.  The saturated<br>pixels will cause persistence in images taken over several<br>hours after this observation.  Many observations do contain<br>a few stars with moderate saturation, but large numbers of<br>moderately saturated stars can complicate later analysis,<br>especially in the situation where large dithers are involved.<br><br>Extreme Saturation - The central pixel of this object reaches<br>100x saturation or more, and (25 or more) pixels will saturate as<br>well.  The saturated pixels will cause persistence in WFC3 IR<br>observations taken a few hours after this observation.  For a source<br>that saturates the central pixel by a factor of 100, more than 100<br>pixels can be affected.   While not a safety hazard, such stars<br>complicate later analysis, and should be avoided if possible,<br>especially if the object causing the saturation  is near the<br>center of the aperture.<br></html>";

    /**
     * Package-private so that classes in the same package can reach the table and the summary
     * directly.
     */
    final SortedJTable fSortedTable;
    private final JPanel fDetailsPanel = new JPanel(new BorderLayout());
    final T fBotResultSummary;
    protected final boolean fShowAllColumns;
    /**
     * Anonymous subclass whose isCellEditable always returns false, so every cell is read-only.
     */
    private final DefaultTableModel fTableModel;

    /**
     * Order matters here: the model and the table must exist before configureTable and
     * restoreGuiConfig run. Both run inside this constructor, before any subclass constructor
     * body, so their overrides must not rely on subclass instance fields.
     */
    public BotDetailsDialogTable(T iSummary, boolean iShowAllColumns) {
        fBotResultSummary = iSummary;
        fShowAllColumns = iShowAllColumns;

        fTableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        fSortedTable = new SortedJTable(fTableModel);
        configureTable();
        fSortedTable.setName("Bright Object Details Table\n\n");
        restoreGuiConfig();
        final JScrollPane lScrollPane = new JScrollPane(fSortedTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Sets the per-click scroll step in pixels. Each bar is null-checked before it is used.
        if (lScrollPane.getVerticalScrollBar() != null) {
            lScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        }
        if (lScrollPane.getHorizontalScrollBar() != null) {
            lScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        }

        // Ten-pixel struts on each side pad the scroll pane, and getTotalWidth adds the matching
        // 20 pixels.
        Box lDetailsBox = Box.createHorizontalBox();
        lDetailsBox.add(Box.createHorizontalStrut(10));
        lDetailsBox.add(lScrollPane);
        lDetailsBox.add(Box.createHorizontalStrut(10));


        final Box lNoteTextBox = Box.createVerticalBox();
        lNoteTextBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), " NOTE(s) "));

        // The saturation link is added only when isWfc3IR finds instrument "WFC3" and detector
        // "IR".
        if (isWfc3IR()) {
            final Box lLabelLink = makeSaturationLink();
            lLabelLink.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            lNoteTextBox.add(lLabelLink);
        }

        // Asks for the HTML form of the notes because a JLabel renders them. The file header asks
        // for plain text instead.
        final String lNotes = getNotes(true);
        final JLabel lLabel = new JLabel(lNotes);
        final Font plainFont = lLabel.getFont().deriveFont(Font.PLAIN);
        lLabel.setFont(plainFont);
        lLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        lNoteTextBox.add(lLabel);

        Box lNoteHBox = Box.createHorizontalBox();
        lNoteHBox.add(Box.createHorizontalStrut(10));
        lNoteHBox.add(lNoteTextBox);
        lNoteHBox.add(Box.createHorizontalStrut(10));

        Box lNoteVBox = Box.createVerticalBox();
        lNoteVBox.add(Box.createVerticalStrut(10));
        lNoteVBox.add(lNoteHBox);
        lNoteVBox.add(Box.createVerticalStrut(10));

        // The table takes the center and the notes sit at the bottom, so any extra height goes to
        // the table.
        fDetailsPanel.add(lDetailsBox, BorderLayout.CENTER);
        fDetailsPanel.add(lNoteVBox, BorderLayout.PAGE_END);

    }

    /**
     * Builds the table columns from getColumns through BotResultsPanel. Subclasses may override
     * this to add setup.
     */
    protected void configureTable() {
        BotResultsPanel.configureTableFromBotColumns(getColumns(), fSortedTable, fTableModel);
    }

    protected abstract void restoreGuiConfig();

    public SortedJTable getJTable() {
        return fSortedTable;
    }

    public Component getMainComponent() {
        return fDetailsPanel;
    }

    /**
     * Sums the declared widths of the current columns and adds 20 for the side struts. For
     * example, widths of 70, 130 and 90 give 290 + 20 = 310.
     */
    public int getTotalWidth() {
        int totalWidth = 0;
        for (BotTableColumn<? super K> lSpec : getColumns()) {
            totalWidth += lSpec.getColumnWidth();
        }
        return totalWidth + 20;
    }

    /**
     * Both comparisons put the literal first, so a null instrument or detector gives false instead
     * of an exception.
     */
    private boolean isWfc3IR() {
        return "WFC3".equals(fBotResultSummary.getExposureParams().getInstrument())
                && "IR".equals(fBotResultSummary.getExposureParams().getDetector());
    }

    private Box makeSaturationLink() {
        final String popupMessage = SATURATION_TEXT;
        final Box lLabelWithPopup = Box.createHorizontalBox();
        final JLabel lLabel = new JLabel("(1) Click here for Saturation Definitions");
        final Font plainFont = lLabel.getFont().deriveFont(Font.PLAIN);
        lLabel.setFont(plainFont);
        lLabelWithPopup.add(lLabel);
        final JLabel lQuestionMark = new JLabel(BotImages.fInfoIcon);
        // Hands the info icon, a label holding the saturation text, and the title "Explanation of
        // Saturation Levels" to BotMainView.convertToHtmlLink.
        BotMainView.convertToHtmlLink(lQuestionMark, new JLabel(popupMessage),
                "Explanation of Saturation Levels", false);
        lLabelWithPopup.add(new JLabel(" "));
        lLabelWithPopup.add(lQuestionMark);
        return lLabelWithPopup;
    }

    public boolean hasRows() {
        return fSortedTable.getRowCount() > 0;
    }

    /**
     * Sorting is switched off while rows are appended and switched back on afterwards, even when
     * the list is null and no rows are added. The input is copied before sorting, so the caller's
     * list keeps its order. Each result that passes iFilter becomes one row, with cells taken from
     * getRowEntry of each column in getColumns order. Existing rows are kept, so callers clear the
     * model first.
     */
    protected void loadResults(List<K> iBotResultVector, BotDisplayFilter iFilter) {
        fSortedTable.setSortMode(false); //turn sorting off
        if (iBotResultVector != null) {

            final List<K> lSortedResults = Lists.newArrayList(iBotResultVector);
            Collections.sort(lSortedResults, getOrdering());

            for (K botResult : lSortedResults) {
                if (iFilter.checkFilter(botResult)) {
                    List<Object> lObjects = new ArrayList<>();
                    for (BotTableColumn<? super K> lColSpec : getColumns()) {
                        lObjects.add(lColSpec.getRowEntry(botResult));
                    }
                    fTableModel.addRow(lObjects.toArray());
                }
            }
        }
        fSortedTable.setSortMode(true); //make table sortable
    }

    /**
     * This comparator fixes the initial row order before the user sorts by a column.
     */
    protected abstract Comparator<? super K> getOrdering();

    /**
     * Drops every row by setting the row count to zero, then reloads the summary's results through
     * the filter. With a null summary the table stays empty.
     */
    protected void loadFilteredResults(BotDisplayFilter iFilter) {
        fSortedTable.removeAll();
        fTableModel.setNumRows(0);
        if (fBotResultSummary != null) {
            List<K> lResults = fBotResultSummary.getResults();
            loadResults(lResults, iFilter);
        }
        fSortedTable.repaint();
    }

    public abstract void saveGuiConfig();

    protected abstract String getNotes(boolean iHtml);

    /**
     * The column list drives configuration, row building and width, so it must return the same
     * columns in the same order on every call or the cells will not line up.
     */
    public abstract List<BotTableColumn<? super K>> getColumns();

    /**
     * Base class for the shared columns; their cells are right-aligned.
     */
    protected static abstract class BotCatalogResultTableColumn extends AbstractBotTableColumn<BotCatalogResult> {

        public BotCatalogResultTableColumn(String iHeader, int iWidth) {
            super(iHeader, iWidth);
        }

        public BotCatalogResultTableColumn(String iHeader, String iHeaderToolTip, int iWidth) {
            super(iHeader, iHeaderToolTip, iWidth);
        }

        @Override
        public TableCellRenderer getRenderer() {
            // A new renderer is created on each call.
            final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(JLabel.RIGHT);
            return renderer;
        }

    }

}
