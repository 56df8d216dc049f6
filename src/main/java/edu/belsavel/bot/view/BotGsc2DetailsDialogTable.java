/*
 * Describes the details table for one GSC2 bright-object summary: which columns appear, how each
 * cell is formatted and coloured, and which notes text goes with it. The static getColumns picks
 * columns from the summary's catalogs and the show-all flag, and the instance getColumns delegates
 * to it using the dialog's own summary and flag. Most row values are read by index from a result's
 * row data array. Pass-through columns wrap getter results. getNotes builds HTML or plain text
 * from the note constants according to instrument and detector. The sort column and direction live
 * in static fields, so a sort saved from one dialog is reapplied in the next.
 */
package edu.belsavel.bot.view;

import edu.belsavel.bot.tool.BotResult;
import edu.belsavel.bot.tool.BotResultSummary;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BotGsc2DetailsDialogTable extends BotDetailsDialogTable<BotResultSummary, BotResult> {
	
	//defines the column for the signal field
	public static final BotResultsPanel.BotTableColumn<BotResult> SIGNAL_COLUMN = new BotResultsPanel.AbstractBotTableColumn<BotResult>("Signal", 180) {

		// The signal text is shown as is, so the row entry and its string form are the same value.
		public String getRowEntry(BotResult result) { return result.getSignal(); }

		public TableCellRenderer getRenderer() { return new DefaultTableCellRenderer(); }

		@Override
		public String getRowEntryAsString(BotResult result) {
			return getRowEntry(result);
		}
	};    
	
	//defines the N magnitude column
	public static final BotResultsPanel.BotTableColumn<BotResult> N_MAG_COLUMN = new BotResultsPanel.AbstractBotTableColumn<BotResult>("N", 45) {

		// The "0.00" pattern always gives two decimals, so 7.5 is shown as "7.50".
		private final NumberFormat fFormatter = new DecimalFormat("0.00");

		// A NaN magnitude is shown as "---" instead of being formatted.
		public String getRowEntry(BotResult result) { return (result.getNMag().isNaN()) ? "---" : fFormatter.format(result.getNMag()); }

		public TableCellRenderer getRenderer() {
			DefaultTableCellRenderer lRenderer = new DefaultTableCellRenderer();
			// Right alignment lines the formatted magnitudes up by their decimal point, as in the
			// other magnitude columns.
			lRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
			return lRenderer;
		}

		@Override
		public String getRowEntryAsString(BotResult result) {
			return getRowEntry(result);
		}
	};
	
	
	//defines the column for GSC2 concern level field
	public static final BotResultsPanel.BotTableColumn<BotResult> GSC2_CONCERN_COLUMN = new BotResultsPanel.AbstractBotTableColumn<BotResult>("Concern", 90) {

		public TableCellRenderer getRenderer() {
			ImageIconRenderer renderer = new ImageIconRenderer();
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
			return renderer;
		}

		public String getRowEntry(BotResult result) {
			return result.getConcern();
		}

		@Override
		public String getRowEntryAsString(BotResult result) {
			return getRowEntry(result);
		}
	};
	
	/**
	 * Being static, the saved sort is shared by every instance of this table; it starts on the
	 * concern column with sort type 0.
	 */
	protected static int fSortColumn = BotResult.COLUMN_CONCERN;
	protected static int fSortType = 0;
	
    /**
     * The following String constants store different combinations of the notes below them, for use in the
     * dialog's "notes" panel.
     */
    private static final String sNotes1 = "(1) Spectral types designated **O5** and **M2** are assumed types due to incomplete Catalog information. " +
                                          "They are chosen to give the worst case (highest) count rates for the ultraviolet and infrared detectors, respectively.\n";
    private static final String sNotes2 = "(2) Magnitudes enclosed in []'s are inferred.\n";
    private static final String sNotes3 = "(3) Objects in the Type column displayed in blue (for ACS/SBC, COS, and STIS/MAMA detectors) are categorized by GSC2 as 'NOT A STAR'.\n";
    /**
     * The plain-text notes always carry all three general notes; the HTML form joins the same
     * three with <br> instead.
     */
    private static final String sNotesAll = sNotes1 + sNotes2 + sNotes3;

    private static final String sNoteWfc3Only =
          "(2) For WFC/IR, the \"Signal\" in the Bright Object Tool (BOT) refers to the number of electrons in the \"peak\" pixel that will result from the\n"
        + "exposure.  Persistence is primarily a function of this value.\n";

    private static final String sNoteNicmosOnly =
            "(4) CAUTION: this tool does not check for IMAGE PERSISTENCE caused by bright objects in the field of view.\n";

	
	/**
	 * Each of these columns reads its value from BotResult's row data array at the given column
	 * index.
	 */
	private static final BotResultTableColumn CATALOG_COLUMN       = new BotResultTableColumn("Catalog", BotResult.COLUMN_CATALOG, 90);
    private static final BotResultTableColumn J_MAG_COLUMN         = new BotResultTableColumn("J", BotResult.COLUMN_J_MAG, 45);
    private static final BotResultTableColumn H_MAG_COLUMN         = new BotResultTableColumn("H", BotResult.COLUMN_H_MAG, 45);
    private static final BotResultTableColumn K_MAG_COLUMN         = new BotResultTableColumn("K", BotResult.COLUMN_K_MAG, 45);
    private static final BotResultTableColumn FPG_MAG_COLUMN       = new BotResultTableColumn("Fpg", BotResult.COLUMN_FPG_MAG, 45);
    private static final BotResultTableColumn JPG_MAG_COLUMN       = new BotResultTableColumn("Jpg", BotResult.COLUMN_JPG_MAG, 45);
    private static final BotResultTableColumn V_MAG_COLUMN         = new BotResultTableColumn("V", BotResult.COLUMN_V_MAG, 45);
    private static final BotResultTableColumn B_MINUS_V_MAG_COLUMN = new BotResultTableColumn("B-V", BotResult.COLUMN_B_V_MAG, 45);
    private static final BotResultTableColumn SPECTRAL_TYPE_COLUMN = new SpectralTypeTableColumn(); 

	/**
	 * Widths are indexed by the BotResult column constants; any index not set in the static block
	 * stays 0.
	 */
	protected static int[] fColumnWidths = new int[BotResult.COLUMN_COUNT];
	
	static {
		fColumnWidths[BotResult.COLUMN_CONCERN]       = 90;
		fColumnWidths[BotResult.COLUMN_APERTURE]      = 70;
		fColumnWidths[BotResult.COLUMN_OBJECT_ID]     = 130;
		fColumnWidths[BotResult.COLUMN_RA]            = 90;
		fColumnWidths[BotResult.COLUMN_DEC]           = 90;
		fColumnWidths[BotResult.COLUMN_CATALOG]       = 60;
        fColumnWidths[BotResult.COLUMN_J_MAG]         = 45;
        fColumnWidths[BotResult.COLUMN_H_MAG]         = 45;
        fColumnWidths[BotResult.COLUMN_K_MAG]         = 45;
		fColumnWidths[BotResult.COLUMN_FPG_MAG]       = 45;
		fColumnWidths[BotResult.COLUMN_JPG_MAG]       = 45;
		fColumnWidths[BotResult.COLUMN_V_MAG]         = 45;
	    fColumnWidths[BotResult.COLUMN_B_V_MAG]       = 45;
		fColumnWidths[BotResult.COLUMN_SPECTRAL_TYPE] = 60;
		fColumnWidths[BotResult.COLUMN_SIGNAL]        = 180;
		fColumnWidths[BotResult.COLUMN_REASON]        = 300;
		fColumnWidths[BotResult.COLUMN_DATE]          = 180;
	}
	
	public BotGsc2DetailsDialogTable(BotResultSummary iSummary, boolean iShowAllColumns) {
		super(iSummary, iShowAllColumns);
		configureTable();
	}
	
    /**
     * This overrides the super class's method; it gets the appropriate note combination String constants for GSC2.
     */
    @Override
    protected String getNotes(boolean iHtml) {
        String sNotes = new String();
        // The instrument counts as NICMOS when its name starts with "NIC", so "NICMOS" matches but
        // an instrument that merely contains "NIC" later in its name does not.
        boolean bNicmos = fBotResultSummary.getExposureParams().getInstrument().indexOf("NIC") == 0;

        if (iHtml) {
            // The HTML form separates the notes with <br> because plain newlines would not break
            // lines once the text is rendered as HTML.
            sNotes = "<html>" + sNotes1 + "<br>" + sNotes2 + "<br>" + sNotes3 + "<br>";
            if (bNicmos) {
                sNotes = sNotes + sNoteNicmosOnly + "<br>";
            }
            else if (isWfc3IR()) {
                // For WFC3/IR the general notes are discarded and only the WFC3 note is kept; the
                // NICMOS test comes first, so the two notes never combine.
                sNotes = "<html>" + sNoteWfc3Only + "<br>";
            }
            sNotes = sNotes + "</html>";
        }
        else {
            sNotes = sNotesAll;
            if (bNicmos) {
                sNotes = sNotes + sNoteNicmosOnly;
            }
            else if (isWfc3IR()) {
                // The plain-text branch follows the same rule: WFC3/IR replaces the general notes
                // entirely instead of appending to them.
                sNotes = sNoteWfc3Only;
            }
        }

        return sNotes;
    }

	@Override
	public void saveGuiConfig() {
		// The current sort is copied into the static fields, so a later table's restoreGuiConfig
		// reopens with the same ordering.
		fSortColumn = fSortedTable.getSortColumn();
		fSortType = fSortedTable.getSortType();		
	}

	@Override
	protected void restoreGuiConfig() {
		fSortedTable.setSortColumn(fSortColumn);
		fSortedTable.setSortType(fSortType);
	}

	public List<BotResultsPanel.BotTableColumn<? super BotResult>> getColumns() {
		return getColumns(fBotResultSummary, fShowAllColumns);
	}

	/**
	 * Columns are assembled in display order: identification columns first, then the magnitude
	 * groups chosen below, then signal, reason and date. For example, a summary with only 2MASS
	 * results, not showing all columns and without the nmag property, gives concern, aperture,
	 * object ID, RA, Dec, catalog, J, H, K, signal, reason and date.
	 */
	public static List<BotResultsPanel.BotTableColumn<? super BotResult>> getColumns(BotResultSummary iSummary, boolean iIncludeAllColumns) {
		List<BotResultsPanel.BotTableColumn<? super BotResult>> lSpecs = new ArrayList<BotResultsPanel.BotTableColumn<? super BotResult>>();
		lSpecs.add(GSC2_CONCERN_COLUMN);
		lSpecs.add(APERTURE_COLUMN);
		lSpecs.add(OBJECT_ID_COLUMN);
		lSpecs.add(RA_COLUMN);
		lSpecs.add(DEC_COLUMN);
		lSpecs.add(CATALOG_COLUMN);
		boolean lHas2MASS = iSummary.has2MassResults();
		boolean lHasGSC2 = iSummary.hasGsc2Results();
		// With no results from either catalog, the GSC2 magnitude and type columns are still shown
		// so the table keeps its usual layout.
		if (!lHas2MASS && !lHasGSC2) {
		    //if there are no results at all, include the gsc column
		    lHasGSC2 = true;
		}
		if (iIncludeAllColumns || lHas2MASS) {
			lSpecs.add(J_MAG_COLUMN);
            lSpecs.add(H_MAG_COLUMN);
            lSpecs.add(K_MAG_COLUMN);
		}
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case, so the N column is hidden by default.
		if (iIncludeAllColumns || Boolean.getBoolean("bot.gsc2.show.nmag")) {
		    lSpecs.add(N_MAG_COLUMN);
		}
		if (iIncludeAllColumns || lHasGSC2) {
			lSpecs.add(FPG_MAG_COLUMN);
            lSpecs.add(JPG_MAG_COLUMN);
            lSpecs.add(V_MAG_COLUMN);
            lSpecs.add(B_MINUS_V_MAG_COLUMN);
            lSpecs.add(SPECTRAL_TYPE_COLUMN);
		}
		lSpecs.add(SIGNAL_COLUMN);
		lSpecs.add(REASON_COLUMN);
		lSpecs.add(DATE_COLUMN);
		// The list is unmodifiable, so callers cannot add or remove columns from it.
		return Collections.unmodifiableList(lSpecs);
	}

	@Override
	protected Comparator<BotResult> getOrdering() {
		return BotResult.BOT_RESULT_ORDERING;
	}
	
	private boolean isWfc3IR() {
	    // Calling equals on the literal keeps this false, with no exception, when the instrument
	    // or detector is null.
	    return "WFC3".equals(fBotResultSummary.getExposureParams().getInstrument())
	            && "IR".equals(fBotResultSummary.getExposureParams().getDetector());
	}
	
    /**
     * A right-aligned text column that shows one slot of a result's row data array, chosen by the
     * index given at construction.
     */
    protected static class BotResultTableColumn
    extends BotResultsPanel.AbstractBotTableColumn<BotResult> {
        private final int fIndex;

        public BotResultTableColumn(String iColumnName, int iIndex, int iWidth) {
            super(iColumnName, iWidth);
            fIndex = iIndex;
        }

        public TableCellRenderer getRenderer() {
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            return renderer;
        }

        /**
         * This is final, so subclasses change where values come from only through getValueArray,
         * never through the index lookup.
         */
        public final String getRowEntry(BotResult iResult) {
            return getValueArray(iResult)[fIndex];
        }

        /**
         * This is the single source of row values for the column; it is package-private, so only
         * classes in this package can override it.
         */
        String[] getValueArray(BotResult iResult) {
            return iResult.getRowData();
        }

        @Override
        public String getRowEntryAsString(BotResult result) {
            return getRowEntry(result);
        }
    }

	protected static class SpectralTypeTableColumn
			extends BotResultTableColumn {
		public SpectralTypeTableColumn() {
			super("Type", BotResult.COLUMN_SPECTRAL_TYPE, 60);
		}

		public TableCellRenderer getRenderer() {
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
				// The superclass call comes first because it sets the cell's foreground itself;
				// the colour set afterwards is the one that shows. Swing reuses this one component
				// for every cell, so the else branch must reset the colour and tooltip, or a blue
				// cell would leave them on later rows.
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				    //A leading "_" marks an object that GSC2 categorizes as not a star:
				    //it is stripped and the type is shown in blue; all others are shown in black.
				    
				    String lValueString = value.toString();
				    boolean isNotAStar = lValueString.startsWith("_");				
				    if(isNotAStar) {
					    // For example, "_G2" is displayed as "G2" in blue with the tooltip, while
					    // "G2" stays black with no tooltip.
					    value = lValueString.substring(1);					
					}
				    
				    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				    if(isNotAStar){
					    setForeground(Color.BLUE);
					    setToolTipText("This Object is categorized by GSC2 as 'NOT A STAR'.");
				    }
				    else{
					    setForeground(Color.BLACK);
				        setToolTipText(null);
				    }

				    return this;
				}
			};
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		return renderer;
		}
	}
}
