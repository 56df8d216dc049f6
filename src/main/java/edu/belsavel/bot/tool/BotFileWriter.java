/*
 * Exports bot result tables to files in two formats: space-padded comma-separated text taken from
 * a displayed table, and VOTable XML built from result rows and column objects. The CSV path runs
 * the static saveAs (chooser, extension, overwrite prompt), then writeCsvFile, then getCsvBuffer,
 * which right-aligns each cell to widths from getColumnWidths. The VOTable path runs from the
 * instance saveAs or writeGalexVotFile through a buffer builder into makeVotFile, which emits
 * FIELD definitions from TableFormatDetails, an optional target INFO and comparator-sorted rows;
 * writeStringBufferToFile then stores the text. The per-column format maps and DEFAULT_DETAILS are
 * static state shared by every call, and configureForTesting replaces them.
 */
package edu.belsavel.bot.tool;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import edu.belsavel.bot.view.BotGalexDetailsDialogTable;
import edu.belsavel.bot.view.BotGsc2DetailsDialogTable;
import edu.belsavel.bot.view.BotResultsPanel.BotTableColumn;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.gui.SortedJTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

public class BotFileWriter
{
    /**
     * Placeholder token that makeVotFile replaces in sTD with each trimmed cell value.
     */
    protected static final String _TD_ 						= "_TD_";
    private static final String sVotHeader                  = "<?xml version=\"1.0\"?>\n" +
                                                              "<!DOCTYPE VOTABLE SYSTEM \"http://us-vo.org/xml/VOTable.dtd\">\n";
    private static final String sVoTableStart               = "<VOTABLE version=\"1.0\" xmlns=\"http://vizier.u-strasbg.fr/VOTable\">\n" +
                                                              "   <DESCRIPTION>Bright Objects from APT</DESCRIPTION>\n" +
                                                              "   <DEFINITIONS>\n" +
                                                              "      <COOSYS ID=\"J2000\" equinox=\"2000.\" epoch=\"2000\" system=\"eq_FK5\"/>\n" +
                                                              "   </DEFINITIONS>\n";
    private static final String sResourceStart              = "   <RESOURCE name=\"GSC2.3\">\n" +
                                                              "   <DESCRIPTION>GSC2.3 bright object selection from APT</DESCRIPTION>\n";
    private static final String sTableDataStart             = "      <DATA>\n"+
                                                              "         <TABLEDATA>\n";
    private static final String sTRstart                    = "         <TR>\n";
    private static final String sTD                         = "            <TD>"+_TD_+"</TD>\n";
    private static final String sTRend                      = "         </TR>\n";
    private static final String sTableDataEnd               = "         </TABLEDATA>\n"+
                                                              "      </DATA>\n";
    private static final String sTableEnd                   = "   </TABLE>\n";
    private static final String sVoTableEnd                 = "   </RESOURCE>\n" +
                                                              "</VOTABLE>\n";

    /**
     * DEFAULT_LEAD and DEFAULT_TAIL surround a column header; makeColumnId appends the measured
     * width and a closer after the tail.
     */
    private static final String DEFAULT_LEAD = "<FIELD ID=\"\" name=\"";
    private static final String DEFAULT_TAIL = "\" unit=\"\" ucd=\"\" datatype=\"char\" width=\"";

    private static final TableFormatDetails RA_DETAILS = new TableFormatDetails(DEFAULT_LEAD, "\" unit=\"h:m:s\" ucd=\"POS_EQ_RA_MAIN\" datatype=\"char\" width=\"");
    private static final TableFormatDetails DEC_DETAILS = new TableFormatDetails(DEFAULT_LEAD, "\" unit=\"h:m:s\" ucd=\"POS_EQ_DEC_MAIN\" datatype=\"char\" width=\"");
    /**
     * "Result Date": Aladin takes a field named Date for a time axis and then draws the plane as
     * a time plot instead of on the sky.
     */
    private static final TableFormatDetails DATE_DETAILS = new TableFormatDetails(DEFAULT_LEAD + "Result ", DEFAULT_TAIL);
    /**
     * The three-argument form leaves this FIELD open so the LINK line and a closing FIELD tag
     * follow it; the ${OBJECT ID} text is written unchanged into the link.
     */
    private static final TableFormatDetails GSC2_OBJECT_ID_DETAILS = new TableFormatDetails(
            "<FIELD ID=\"GSC2.3\" name=\"",
            "\" unit=\"\" ucd=\"ID_MAIN\" datatype=\"char\" width=\"",
            "         <LINK href=\"http://gsss.belsavel.edu/webservices/vo/CatalogSearch.aspx?ID=${OBJECT ID}&amp;CAT=GSC23&amp;FORMAT=HTML\"/>\n"
    );
    private static final TableFormatDetails GALEX_OBJECT_ID_DETAILS = new TableFormatDetails(
            "<FIELD ID=\"GALEX\" name=\"",
            "\" unit=\"\" ucd=\"ID_MAIN\" datatype=\"char\" width=\"",
            "         <LINK href=\"http://galex.belsavel.edu/GR4/?page=explore&amp;photo=true&amp;objid=${OBJECT ID}\"/>\n"
    );

    /**
     * Not final so configureForTesting can swap it; makeFieldID uses it for any column that has no
     * entry in the map it is given.
     */
    private static TableFormatDetails DEFAULT_DETAILS = new TableFormatDetails(
            DEFAULT_LEAD, DEFAULT_TAIL);

    // Maps from column to column-specific format info.
    private static Map<BotTableColumn, TableFormatDetails> GSC2_FIELD_AUX_DATA = ImmutableMap.of(
            BotGalexDetailsDialogTable.OBJECT_ID_COLUMN, GSC2_OBJECT_ID_DETAILS,
            BotGalexDetailsDialogTable.RA_COLUMN, RA_DETAILS,
            BotGalexDetailsDialogTable.DEC_COLUMN, DEC_DETAILS,
            BotGalexDetailsDialogTable.DATE_COLUMN, DATE_DETAILS);

    /**
     * makeVotFile looks up each column here; a column without an entry gets DEFAULT_DETAILS.
     */
    private static Map<BotTableColumn, TableFormatDetails> GALEX_FIELD_AUX_DATA = ImmutableMap.of(
            BotGalexDetailsDialogTable.OBJECT_ID_COLUMN, GALEX_OBJECT_ID_DETAILS,
            BotGalexDetailsDialogTable.RA_COLUMN, RA_DETAILS,
            BotGalexDetailsDialogTable.DEC_COLUMN, DEC_DETAILS,
            BotGalexDetailsDialogTable.DATE_COLUMN, DATE_DETAILS
    );

    /**
     * Action to support tests.
     * Switch to using the same format details (width, etc.) for every column.
     */
    public static void configureForTesting(TableFormatDetails iFormatDetailsToUseForAllTests)
    {
        // With both maps empty, makeFieldID falls back to DEFAULT_DETAILS for every column. The
        // change is static and lasts for all later calls.
        GSC2_FIELD_AUX_DATA = ImmutableMap.of();
        GALEX_FIELD_AUX_DATA = ImmutableMap.of();
        DEFAULT_DETAILS = iFormatDetailsToUseForAllTests;
    }

    private BotFileWriter()
    {
        // Do nothing
    }

    /**
     * The path cut at the first dot of its file name; the folders are kept. For example,
     * "/home/u/run.1/prop.vot" gives "/home/u/run.1/prop", and a name with no dot stays whole.
     */
    public static String cutAtFirstDotOfName(String iPath)
    {
        // lastIndexOf gives -1 when there is no separator, so the search then starts at 0. Dots in
        // folder names are skipped, and "run.1.tar.gz" gives "run".
        int lDot = iPath.indexOf('.', iPath.lastIndexOf(File.separatorChar) + 1);
        return (lDot >= 0) ? iPath.substring(0, lDot) : iPath;
    }

    /**
     * Preselects the filter's default name, adds the filter's extension when the chosen name has
     * no dot, and asks before overwriting. Returns false on cancel, on any dialog result other
     * than approve, or when the write fails.
     */
    public static boolean saveAs(BotFileFilter iFileFilter, String iHeader, SortedJTable iTable)
    {
    	String lDefaultFileName = iFileFilter.getDefaultFileName();
		File lFile = null;
		if (lDefaultFileName != null && lDefaultFileName.length() > 0)
		{
			lFile = new File(lDefaultFileName);
			TinaFileChooser.setSelectedFile(lFile);
		}
		int result = TinaFileChooser.showSaveDialog(new FileFilter[] { iFileFilter }, "BOT Save");
        if (result == JFileChooser.CANCEL_OPTION)
        {
        	return false;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {
			lFile = TinaFileChooser.getSelectedFile();
			// For example "bot" gets the extension appended to its absolute path, while "bot.txt"
			// is kept as it is.
			if (lFile.getName().indexOf(".") < 0)
			{
				String sNewName = lFile.getAbsoluteFile()+iFileFilter.getExtension();
				lFile = new File(sNewName);
			}
			if (lFile.exists())
			{
				int response = TinaOptionPane.showConfirmDialog(null, "Overwrite existing file ["+lFile.getName()+"]?", "Confirm Overwrite",
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Only an explicit Cancel aborts; any other response goes on to overwrite the
				// file.
				if (response == JOptionPane.CANCEL_OPTION)
				{
					return false;
				}
			}
			return BotFileWriter.writeCsvFile(lFile, iHeader, iTable);
        }
        return false;
    }

    /**
     * The table name, the header and the padded body are written back to back, and no separator is
     * added between them. The buffer is built before the file is opened, and an IOException gives
     * false.
     */
    public static boolean writeCsvFile(File iFile, String iHeader, SortedJTable iTable)
    {
    	StringBuffer sBuffer = BotFileWriter.getCsvBuffer(iTable);
    	try
    	{
	    	FileWriter lWriter = new FileWriter(iFile);
	        if (iTable != null && iTable.getRealModel() != null && iTable.getName() != null)
	        {
	        	lWriter.write(iTable.getName());
	        }
	        if (iHeader != null && iHeader.length() > 0)
	        {
	        	lWriter.write(iHeader);
	        }
	        lWriter.write(sBuffer.toString());
	        lWriter.flush();
	        lWriter.close();
	        return true;
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }

    /**
     * Every left pad is copied from this array of 1000 spaces, so a single pad can be at most that
     * long.
     */
    static final char padding[] = new char[1000];
    static
    {
        for (int i = 0; i < padding.length; i++)
        {
            padding[i] = ' ';
        }
    }

    /**
     * Builds one header line and then one line per visible row, with commas between fields and
     * each field right-aligned to its column width plus one. For example, widths [3,5] become
     * [4,6], so header "RA" is written as "  RA". A null table or model gives an empty buffer.
     */
    protected static StringBuffer getCsvBuffer(SortedJTable iTable)
    {
    	StringBuffer sBuffer = new StringBuffer();
    	if (iTable != null && iTable.getRealModel() != null)
    	{
            int[] columnWidths = BotFileWriter.getColumnWidths(iTable);
            // leave at least one leading space in every column
            for (int i = 0; i < columnWidths.length; i++)
            {
               columnWidths[i] = columnWidths[i]+1;
            }

            for (int col = 0; col < iTable.getColumnCount(); col++)
            {
        		String sHeader = iTable.getColumnName(col);
        		// The spaces go before the text, which right-aligns headers and cells alike.
        		if (sHeader.length() < columnWidths[col])
                {
                    int len = columnWidths[col] - sHeader.length();
                	sBuffer.append(padding, 0, len);
                }
                sBuffer.append(sHeader);
                if (col < iTable.getColumnCount()-1)
                {
                    sBuffer.append(",");
            	}
            }
            sBuffer.append("\n");

            for (int row = 0; row < iTable.getRowCount(); row++)
            {
                for (int col = 0; col < iTable.getColumnCount(); col++)
                {
                	Object value = iTable.getValueAt(row, col);

                	// A null cell adds nothing, not even padding, so its field is empty between
                	// the commas.
                	if (value != null)
                	{
                		// The header is passed so that a GALEX result object is written through
                		// the column with that header instead of through toString.
                		String sValue = getCellText(iTable.getColumnName(col), value);
                		if (sValue.length() < columnWidths[col])
                		{
                			int len = columnWidths[col] - sValue.length();
                			sBuffer.append(padding, 0, len);
                		}
                		sBuffer.append(sValue);
                	}
                	if (col < iTable.getColumnCount() - 1)
                	{
                		sBuffer.append(",");
                	}
                }
        		sBuffer.append("\n");
            }
    	}

    	return sBuffer;
    }

    // utility method for format width of writing tables
    protected static int[] getColumnWidths(SortedJTable iTable)
    {
    	// Widths are measured on the underlying model, which must be a DefaultTableModel. Each
    	// width is the longest of the header and every non-null cell's text; for example, header
    	// "Mag" with cells "12.3" and "9.87654" gives 7.
    	DefaultTableModel iModel = (DefaultTableModel)iTable.getRealModel();
    	int nColumns = iModel.getColumnCount();
        int [] columnWidths = new int[nColumns];
        for (int col = 0; col < nColumns; col++)
        {
            columnWidths[col] = 0;
            String sHeader = iModel.getColumnName(col);
            if (sHeader.toString().length() > columnWidths[col])
            {
                columnWidths[col] = sHeader.toString().length();
            }
            for (int row = 0; row < iModel.getRowCount(); row++)
            {
            	Object value = iModel.getValueAt(row, col);
            	if (value != null)
            	{
            		String sValue = getCellText(sHeader, value);
            		if (sValue.length() > columnWidths[col])
            		{
            			columnWidths[col] = sValue.length();
            		}
            	}
            }
        }
        return columnWidths;
    }

    /**
     * A cell's text. The GALEX magnitude columns hold the whole result, which their renderer
     * needs, so such a cell is written in its column's text form.
     */
    private static String getCellText(String iHeader, Object iValue)
    {
        // Uses the first GALEX column whose header equals the given header; if none matches, or
        // the value is not a GALEX result, the value's toString is used.
        if (iValue instanceof BotGalexResult lResult)
        {
            for (BotTableColumn<? super BotGalexResult> lColumn : BotGalexDetailsDialogTable.getAllGalexColumns())
            {
                if (lColumn.getHeader().equals(iHeader))
                {
                    return lColumn.getRowEntryAsString(lResult);
                }
            }
        }
        return iValue.toString();
    }

    /**
     * Opens a chooser in the working directory, cuts the chosen path at the first dot of its name,
     * and writes one VOTable per concern. Returns true once all four writes have been attempted,
     * whatever each of them returned.
     */
    public boolean saveAs(BotFileFilter iFileFilter, BotResultSummary iSummary)
	{
        JFileChooser fc = new JFileChooser();
    	fc.setCurrentDirectory(new File("."));
    	fc.setFileFilter(iFileFilter);

    	String lDefaultFileName = iFileFilter.getDefaultFileName();
    	File lFile = null;
    	if (lDefaultFileName != null && lDefaultFileName.length() > 0)
    	{
    		lFile = new File(lDefaultFileName);
    		fc.setSelectedFile(lFile);
    	}

        int result = fc.showSaveDialog(null);

        if (result == JFileChooser.CANCEL_OPTION)
        {
        	return false;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {
			String sFileName;
			lFile = fc.getSelectedFile();
			sFileName = lFile.getPath();
			// For example, "out.xml" gives "out", and "/a.b/out.xml" gives "/a.b/out".
			sFileName = cutAtFirstDotOfName(sFileName);

			// For example, "/tmp/out.xml" leads to "/tmp/out.Health" followed by the filter's
			// extension, and likewise for the other three concerns.
			writeGsc2VotFile(new File(sFileName+".Health"+iFileFilter.getExtension()), iSummary, "Health");
			writeGsc2VotFile(new File(sFileName+".Science"+iFileFilter.getExtension()), iSummary, "Science");
			writeGsc2VotFile(new File(sFileName+".Safe"+iFileFilter.getExtension()), iSummary, "Safe");
			writeGsc2VotFile(new File(sFileName+".Unknown"+iFileFilter.getExtension()), iSummary, "Unknown");
			return true;
        }
        return false;
	}

	/**
	 * For GSC2 files
	 */
    public static boolean writeGsc2VotFile(File iFile, BotResultSummary iBotSummary, String iConcernType)
    {
    	// Selects the rows with the given concern and the GSC2 columns, then writes them like any
    	// other VOTable buffer.
    	StringBuffer sBuffer = BotFileWriter.getGsc2VotBuffer(iBotSummary, iConcernType);
    	return writeStringBufferToFile(iFile, iBotSummary, sBuffer);
    }

    /**
     * Writes the buffer contents to the given file.
     */
	public static boolean writeStringBufferToFile(File iFile, BotCatalogResultSummary iBotSummary, StringBuffer sBuffer)
	{
		try
		{
	       	// The summary must be non-null, because its exposure name is read for this debug log
	       	// line.
	       	MessageLogger.getInstance().writeDebug(BotFileWriter.class, "Writing VO Table for " + iBotSummary.getExposureParams().getExposureName() + " to path " + iFile.getAbsolutePath() );

	        // Any existing file is overwritten without a prompt. Errors are printed to stderr and
	        // give false.
	        BufferedWriter lBuffer = new BufferedWriter(new FileWriter(iFile));
	        lBuffer.write(sBuffer.toString());
	        lBuffer.flush();
	        lBuffer.close();
		}
		catch (IOException ex)
		{
			System.err.println("Error writing to file: "+iFile.getName());
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public static StringBuffer getGsc2VotBuffer(BotResultSummary iBotSummary, String iConcern)
	{
		// Combines the GSC2 format map, the results for this concern, the GSC2 detail columns with
		// the flag false, and the catalog result comparator.
		return makeVotFile(GSC2_FIELD_AUX_DATA, iBotSummary.getResults(iConcern), BotGsc2DetailsDialogTable.getColumns(iBotSummary, false), BotCatalogResult.BOT_CATALOG_RESULT_COMPARATOR);
	}

    public static boolean writeGalexVotFile(File iFile, BotGalexResultSummary iBotSumary, final BotGalexResult.Concern iConcern)
    {
        StringBuffer buffer = makeGalexVotFile(iBotSumary, iConcern);
        return writeStringBufferToFile(iFile, iBotSumary, buffer);
    }

    /**
     * FIELD widths are measured on the unsorted rows, which is fine because a width does not
     * depend on order. The rows are then copied and sorted, and the document is assembled as
     * header, VOTABLE start, target info, resource, table, fields, data rows and closers. iRows is
     * read once per column and again for the copy, so it must be iterable more than once.
     */
    public static <T> StringBuffer makeVotFile(Map<BotTableColumn, TableFormatDetails> iDetails, Iterable<T> iRows, Iterable<BotTableColumn<? super T>> iCols, Comparator<? super T> iComparator)
    {
    	// form FIELD_ID string
    	StringBuilder lFieldIDs = new StringBuilder();
        for (BotTableColumn<? super T> lCol : iCols)
		{
            lFieldIDs.append(makeFieldID(iDetails.get(lCol), iRows, lCol));
		}

        // order rows -- copy results to list so we don't affect the original model
        List<T> lSortedRows = Lists.newArrayList(iRows);
        // Collections.sort is stable, so rows that compare equal keep their input order.
        Collections.sort(lSortedRows, iComparator);

        // form VOTable
    	StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(sVotHeader);
        sBuffer.append(sVoTableStart);
        sBuffer.append(makeTargetInfo(lSortedRows, iCols));
        sBuffer.append(sResourceStart);

        sBuffer.append("   <TABLE name=\"APT Bright Object Table\">\n");
        // FIELD definitions
        sBuffer.append(lFieldIDs);

        // DATA
        sBuffer.append(sTableDataStart);

        for (T lRow : lSortedRows)
        {
            sBuffer.append(sTRstart);
            for (BotTableColumn<? super T> lCol : iCols)
    		{
            	// Cells are written in the same column order as the FIELD list, so each TD lines
            	// up with its FIELD.
            	String sValue = lCol.getRowEntryAsString(lRow).trim();
                String sTDvalue = sTD.replaceAll(_TD_, sValue);
                sBuffer.append(sTDvalue);
    		}
            sBuffer.append(sTRend);
        }

        // DATA
        sBuffer.append(sTableDataEnd);

        // VOTable end
        sBuffer.append(sTableEnd);
        sBuffer.append(sVoTableEnd);

		return sBuffer;
    }

    /**
     * The Target of a table of one object: its position. Aladin works the target of a table out
     * from its objects unless the table names it, and fails on a single object; "" otherwise.
     */
    private static <T> String makeTargetInfo(List<T> iRows, Iterable<BotTableColumn<? super T>> iCols)
    {
        // Only a table of exactly one row gets a Target INFO; an empty table gets none.
        if (iRows.size() != 1)
        {
            return "";
        }
        String lRa = null;
        String lDec = null;
        for (BotTableColumn<? super T> lCol : iCols)
        {
            // Matched by identity against the shared RA and Dec column constants, so other column
            // objects are ignored.
            if (lCol == BotGalexDetailsDialogTable.RA_COLUMN)
            {
                lRa = lCol.getRowEntryAsString(iRows.get(0));
            }
            else if (lCol == BotGalexDetailsDialogTable.DEC_COLUMN)
            {
                lDec = lCol.getRowEntryAsString(iRows.get(0));
            }
        }
        try
        {
            // RA and Dec text are joined with a space and parsed; a parse failure yields ""
            // instead of an exception.
            Coords lTarget = Coords.valueOf(lRa + " " + lDec);
            // Locale.ROOT forces a dot as the decimal mark, and %+ always writes the sign that
            // separates the two values. For example, RA 150.5 and Dec -2.25 give
            // "150.500000-2.250000,rm=1".
            return String.format(Locale.ROOT, "   <INFO ID=\"Target\" name=\"Target\" value=\"%.6f%+.6f,rm=1\"/>\n",
                    lTarget.ra().inDegrees(), lTarget.dec().inDegrees());
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }

    /**
     * A null concern keeps every result. The filter is a lazy view that is re-evaluated on each
     * pass makeVotFile makes over it.
     */
    public static StringBuffer makeGalexVotFile(BotGalexResultSummary iBotSumary, final BotGalexResult.Concern iConcern)
    {
        Iterable<BotGalexResult> lResultsIt = Iterables.filter(iBotSumary.getResults(),
                new Predicate<BotGalexResult>() {
                    @Override
                    public boolean apply(BotGalexResult input) {
                        return iConcern == null || input.getConcern() == iConcern;
                    }
                }
                );

        return makeVotFile(GALEX_FIELD_AUX_DATA, lResultsIt, BotGalexDetailsDialogTable.getAllGalexColumns(), BotGalexResult.GALEX_RESULT_ORDERING);
    }

    private static <T> String makeFieldID(TableFormatDetails lColumnDetails, Iterable<T> iRows, BotTableColumn<? super T> col)
    {
        return lColumnDetails == null
                ? DEFAULT_DETAILS.makeColumnId(iRows, col)
                : lColumnDetails.makeColumnId(iRows, col);
    }

    /**
     * Holds the text pieces of one FIELD element: what comes before the header, what comes after
     * it up to the width, the closer, and an optional link block.
     */
    public static class TableFormatDetails
    {
        private final String fLead;
        private final String fTail;
        private final String fCloser;
        private final String fLink;

        public TableFormatDetails(String iLead, String iAfterName)
        {
            this(iLead, iAfterName, null);
        }

        public TableFormatDetails(String iLead, String iAfterName, String iLink)
        {
            fLead = iLead;
            fTail = iAfterName;
            // With a link, the FIELD tag ends with a plain closing bracket and is closed by the
            // link block. Without a link it is self-closing.
            fCloser = iLink == null ? "\"/>\n" : "\">\n";
            fLink = iLink == null ? "" : iLink + "      </FIELD>\n";
        }

        protected <T> String makeColumnId(Iterable<T> iRows, BotTableColumn<? super T> col)
        {
            // For example, the default details with header "Mag" and a widest entry of 5 give a
            // FIELD with name "Mag", datatype char and width 5, self-closed.
            return "      " + fLead + col.getHeader() + fTail + getColumnWidth(iRows, col) + fCloser + fLink;
        }

        /**
         * Measured on untrimmed entry text, although makeVotFile trims values when writing them;
         * no rows gives 0.
         */
        protected <T> int getColumnWidth(Iterable<T> iRows, BotTableColumn<? super T> iColumn)
        {
            int lWidest = 0;
            for (T lRow : iRows)
            {
                lWidest = Math.max(lWidest, iColumn.getRowEntryAsString(lRow).length());
            }
            return lWidest;
        }
    }
}
