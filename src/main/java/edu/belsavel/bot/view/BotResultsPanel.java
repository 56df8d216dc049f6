/*
 * Shows bright-object result summaries in a read-only, sortable table, one row per summary, and
 * offers save, print, details and unsafe-field reporting for them. Subclasses supply the columns,
 * the label text, the summaries for a document context, the executor and the details dialog.
 * updateDisplay asks the subclass for summaries and keeps them in fSummaryVector.
 * loadSummaryVector then adds one row per summary, in visit-then-exposure order, with cells built
 * from getColumns. detailsButtonPressed and showFieldRatePopup later read fSummaryVector back. The
 * constructor calls getSummaryLabelText and getColumns, so these run before any subclass field
 * initializer and must not depend on subclass fields.
 */
package edu.belsavel.bot.view;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import edu.belsavel.bot.tool.BotCatalog;
import edu.belsavel.bot.tool.BotCatalogFieldResult;
import edu.belsavel.bot.tool.BotCatalogResultSummary;
import edu.belsavel.bot.tool.BotComputationExecutor;
import edu.belsavel.bot.tool.BotExposureParams;
import edu.belsavel.bot.tool.BotFileFilter;
import edu.belsavel.bot.tool.BotFileWriter;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotPrintUtilities;
import edu.belsavel.bot.tool.BotResultSummary;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.gui.SortedJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * T is the subclass's summary type, and every column a subclass returns must accept it or a
 * supertype of it.
 */
public abstract class BotResultsPanel<T extends BotCatalogResultSummary<?>> {

  /**
   * Guava's compound ordering compares with VISIT_SORTER first and uses EXPOSURE_SORTER only to
   * break ties; both the table load and the popup use it, so their orders match.
   */
  private static final Comparator<BotCatalogResultSummary> SUMMARY_SORTER = Ordering.from(BotCatalogResultSummary.VISIT_SORTER)
      .compound(BotCatalogResultSummary.EXPOSURE_SORTER);

  /**
   * Each shared column fixes a header, a preferred width in pixels and an alignment, and reads its
   * cell value straight from the summary.
   */
  protected static final BotCatalogResultSummaryColumn STATUS_COLUMN = new BotCatalogResultSummaryColumn("Status", 85, Alignment.LEFT) {

    @Override
    public String getRowEntry(BotCatalogResultSummary result) {
      return result.getStatus();
    }

  };

  protected static final BotCatalogResultSummaryColumn VISIT_NUM_COLUMN = new BotCatalogResultSummaryColumn("Visit #", 50, Alignment.RIGHT) {

    @Override
    public String getRowEntry(BotCatalogResultSummary result) {
      return result.getExposureParams().getVisitNumber();
    }

  };

  protected static final BotCatalogResultSummaryColumn EXP_NUM_COLUMN = new BotCatalogResultSummaryColumn("Exp. #", 50, Alignment.RIGHT) {

    @Override
    public String getRowEntry(BotCatalogResultSummary result) {
      return result.getExposureParams().getExposureNumber();
    }

  };

  protected static final BotCatalogResultSummaryColumn CONFIG_COLUMN = new BotCatalogResultSummaryColumn("Config", 85, Alignment.LEFT) {

    @Override
    public String getRowEntry(BotCatalogResultSummary result) {
      return result.getExposureParams().getConfig();
    }

  };

  protected static final BotCatalogResultSummaryColumn EXP_NAME_COLUMN = new BotCatalogResultSummaryColumn("Exposure Name", 160, Alignment.LEFT) {

    @Override
    public String getRowEntry(BotCatalogResultSummary result) {
      return result.getExposureParams().getExposureName();
    }

  };

  /**
   * Concern columns show an integer count taken from the summary's counts for one concern, so
   * these cells are Integers rather than Strings.
   */
  protected static final BotCatalogResultSummaryColumn HEALTH_COLUMN = new ConcernColumn(BotGalexResult.Concern.HEALTH_SAFETY, 85,
      Alignment.RIGHT);

  protected static final BotCatalogResultSummaryColumn SCIENCE_COLUMN = new ConcernColumn(BotGalexResult.Concern.SCIENCE, 85, Alignment.RIGHT);

  protected static final BotCatalogResultSummaryColumn SAFE_COLUMN = new ConcernColumn(BotGalexResult.Concern.SAFE, 85, Alignment.RIGHT);

  protected static final BotCatalogResultSummaryColumn UNKNOWN_COLUMN = new ConcernColumn(BotGalexResult.Concern.UNKNOWN, 85, Alignment.RIGHT);

  /**
   * A null concern makes ConcernColumn use the header "Total" and the tooltip "Total number of
   * objects"; its cell is whatever getConcernCount returns for null.
   */
  protected static final BotCatalogResultSummaryColumn TOTAL_COLUMN = new ConcernColumn(null, 85, Alignment.RIGHT);

  /**
   * Holds the list exactly as getSummariesForContext returned it; only sorted copies are shown, so
   * its order can differ from the table's.
   */
  protected List<T> fSummaryVector = null;
  private final Box fMainComponent = Box.createVerticalBox();
  protected final SortedJTable fSortedTable;
  protected final DefaultTableModel fTableModel;
  protected final BotTool fBotTool;
  /**
   * Initial sort column for the table, the same index detailsButtonPressed uses to read the visit
   * number.
   */
  private final int fSortColumn = BotResultSummary.COLUMN_VISIT_NUMBER;
  private final int fSortType = 0;
  private final ImageIcon fTabIcon;
  protected boolean fShowAllMagnitudes = false;
  protected boolean fShowAllSurveys = false;

  /**
   * Builds the table, its label and scroll pane, and stacks them in fMainComponent, which callers
   * fetch with getMainComponent.
   */
  public BotResultsPanel(BotTool iTool, ImageIcon iTabIcon) {

    fBotTool = iTool;
    fTabIcon = iTabIcon;

    /*
     * Create the table model.
     */
    fTableModel = new DefaultTableModel() {
      // Returning false for every cell makes the whole table read-only, so clicks select rows and
      // never start an edit.
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    /*
     * Create the sorted JTable.
     */
    fSortedTable = new SortedJTable(fTableModel);

    /*
     * Create a label for identifying the summary
     */
    JLabel lSummaryLabel = new JLabel(getSummaryLabelText());

    // A 10-pixel strut indents the label, and the trailing glue keeps it at the left edge when the
    // box widens.
    Box lSummaryLabelBox = Box.createHorizontalBox();
    lSummaryLabelBox.add(Box.createHorizontalStrut(10));
    lSummaryLabelBox.add(lSummaryLabel);
    lSummaryLabelBox.add(Box.createHorizontalGlue());

    /*
     * Set up the descriptions of the columns.
     */
    configureTableFromBotColumns(getColumns(), fSortedTable, fTableModel);

    /*
     * Name the table.
     */
    fSortedTable.setName("Bright Object Summary Table\n\n");

    /*
     * Force the user to select rows one at a time.
     */
    fSortedTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    /*
     * Set the type of sorting that will be displayed when the table is first
     * displayed.
     */
    fSortedTable.setSortColumn(fSortColumn);
    // Together with setSortColumn, this sets the sorting shown when the table first appears.
    fSortedTable.setSortType(fSortType);

    /*
     * Put the table in a scroll pane, and put that in a Box.
     */
    JScrollPane lScrollPane = new JScrollPane(fSortedTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Unit increments set how far one arrow click scrolls: 15 pixels vertically and 10
    // horizontally.
    if (lScrollPane.getVerticalScrollBar() != null) {
      lScrollPane.getVerticalScrollBar().setUnitIncrement(15);
    }
    if (lScrollPane.getHorizontalScrollBar() != null) {
      lScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
    }

    // Struts on both sides give the table a 10-pixel margin left and right.
    Box lSummaryBox = Box.createHorizontalBox();
    lSummaryBox.add(Box.createHorizontalStrut(10));
    lSummaryBox.add(lScrollPane);
    lSummaryBox.add(Box.createHorizontalStrut(10));

    /*
     * Add components to the main Box.
     */
    fMainComponent.add(lSummaryLabelBox);
    fMainComponent.add(lSummaryBox);
    // A 3-pixel strut leaves a small gap below the table.
    fMainComponent.add(Box.createVerticalStrut(3));
  }

  public ImageIcon getTabIcon() {
    return fTabIcon;
  }

  /**
   * Called from the constructor to build the label, so its text is fixed once the panel exists.
   */
  abstract String getSummaryLabelText();

  /**
   * Handed to BotTool by updateButtonPressed to run the check for this panel.
   */
  abstract BotComputationExecutor<T, ?> getExecutor();

  public Box getMainComponent() {
    return fMainComponent;
  }

  /**
   * Listeners also get the event fired when updateDisplay selects the first row after a load.
   */
  public void addTableSelectionListener(ListSelectionListener iListener) {
    fSortedTable.getSelectionModel().addListSelectionListener(iListener);
  }

  protected abstract BotCatalog getRenderedCatalog();

  static int nHowMany = 0;

  /*
   * Loads the summary vector into the TableModel.
   */
  protected final void loadSummaryVector(List<T> iSummaryVector) {
    /*
     * Clear out any old content in the table.
     */
    fSortedTable.removeAll();
    // Dropping every model row first means a null or empty list leaves an empty table.
    fTableModel.setNumRows(0);

    // Rows are added only for a non-empty list; otherwise the method ends with the table cleared.
    if ((iSummaryVector != null) && (!iSummaryVector.isEmpty())) {

      /*
       * Sort the summary list by visit, then by exposure
       */
      List<T> lSortedSummaries = Lists.newArrayList(iSummaryVector);
      // Sorting a copy leaves the caller's list, usually fSummaryVector, in its original order.
      Collections.sort(lSortedSummaries, SUMMARY_SORTER);

      /*
       * Set SortedJTable to not sort as we add rows.
       */
      fSortedTable.setSortMode(false);

      List<String> lFieldReport = new Vector<String>();
      /*
       * build and add the rows to represents the Summary vector
       */
      for (T botResultSummary : lSortedSummaries) {
        // Cell values come in getColumns order, the same order configureTableFromBotColumns used
        // for the headers, so each value lands under its header.
        Object[] rowDataArray = getRowData(botResultSummary);

        fTableModel.addRow(rowDataArray);

        lFieldReport.addAll(getPopupTextForRow(botResultSummary));

      }

      // Sorting is switched back on only after the last row is in the model.
      fSortedTable.setSortMode(true);
      return;
    }

  }

  /**
   * Gathers a report line for each non-SAFE field result of every stored summary, in
   * visit-then-exposure order, and shows them in a resizable error dialog. Nothing appears when no
   * such line exists. It expects updateDisplay to have set fSummaryVector.
   */
  protected void showFieldRatePopup() {

    List<T> lSortedSummaries = Lists.newArrayList(fSummaryVector);
    Collections.sort(lSortedSummaries, SUMMARY_SORTER);

    List<String> lFieldReport = new Vector<String>();
    /*
     * collect the report lines for every summary
     */
    for (T botResultSummary : lSortedSummaries) {

      lFieldReport.addAll(getPopupTextForRow(botResultSummary));

    }
    if (!lFieldReport.isEmpty()) {
      // One grid row per line and a single column; for example, three report lines give a 3 by 1
      // grid of labels.
      JPanel lReportPanel = new JPanel(new GridLayout(lFieldReport.size(), 1));
      for (String lReportEntry : lFieldReport) {
        lReportPanel.add(new JLabel(lReportEntry));
      }
      JScrollPane lScroll = new JScrollPane(lReportPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // The scroll pane asks for 900 by 500 pixels, so long reports scroll instead of growing the
      // dialog.
      lScroll.setPreferredSize(new Dimension(900, 500));
      showResizableOptionDialog(null, lScroll, "Unsafe Field Results Encountered", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
          null, null, null);
    }


  }

  /**
   * Any concern other than SAFE, UNKNOWN included, yields a line. For example, exposure "EXP1" in
   * visit "05" with reason "too bright" gives "EXP1(Visit 05) - too bright". A summary with no
   * field results yields an empty list.
   */
  protected final Collection<String> getPopupTextForRow(T whatWarningsDoIHave) {
    List<String> lFieldReport = new ArrayList<String>();
    for (BotCatalogFieldResult lResult : whatWarningsDoIHave.getFieldResults()) {
      BotExposureParams lParams = whatWarningsDoIHave.getExposureParams();
      if (lResult.getConcernEnum() != BotGalexResult.Concern.SAFE) {

        lFieldReport.add(lParams.getExposureName() + "(Visit " + lParams.getVisitNumber() + ") - " + lResult.getReason(false));
      }
    }
    return lFieldReport;
  }

  /**
   * Builds one cell value per column by calling each column's getRowEntry, so the array length
   * always equals the number of columns.
   */
  protected final Object[] getRowData(T iConvertToRow) {
    List<Object> lObjs = new ArrayList<Object>();
    for (BotTableColumn<? super T> lCol : getColumns()) {
      lObjs.add(lCol.getRowEntry(iConvertToRow));
    }
    return lObjs.toArray();
  }

  /**
   * In batch mode the message's string form is printed to standard output and no dialog is built.
   * Otherwise a modal dialog is shown; setVisible blocks until the user closes it, and the dialog
   * is disposed afterwards.
   */
  public static void showResizableOptionDialog(Component parentComponent,
      Object message, String title, int optionType, int messageType,
      Icon icon, Object[] options, Object initialValue) throws HeadlessException {
    if (TinaOptionPane.sIsBatch) {
      System.out.println("Message: " + message);
    } else {
      JOptionPane pane = new JOptionPane(message, messageType,
          optionType, icon,
          options, initialValue);
      pane.setInitialValue(initialValue);
      JDialog dialog = pane.createDialog(parentComponent, title);
      // Unlike JOptionPane's static helpers, this dialog can be resized, which lets the user
      // enlarge the report.
      dialog.setResizable(true);
      pane.selectInitialValue();
      dialog.setVisible(true);
      dialog.dispose();

    }
  }

  /**
   * Clears the rows, asks the subclass for summaries for the given context, loads them and selects
   * the first row. With a null context the table is emptied but fSummaryVector keeps its earlier
   * list.
   */
  public final void updateDisplay(List<TinaDocumentElement> iContext) {

    fSortedTable.removeAll();
    fTableModel.setNumRows(0);

    /*
     * Populate the table.
     */
    if (iContext != null) {
      fSummaryVector = getSummariesForContext(iContext);
      if (fSummaryVector != null && !fSummaryVector.isEmpty()) {
        loadSummaryVector(fSummaryVector);
        // Row 0 is the first row shown after sorting; selecting it fires the listeners added
        // through addTableSelectionListener.
        fSortedTable.getSelectionModel().addSelectionInterval(0, 0);
      }
    }
    // Revalidation makes Swing redo the layout after the row count changes.
    fSortedTable.revalidate();
  }

  public final void updateButtonPressed() {
    // The actual work runs in BotTool with the subclass's executor; this method only starts it.
    fBotTool.doBrightObjectCheckingAsynchronously(getExecutor());
  }

  protected abstract List<T> getSummariesForContext(List<TinaDocumentElement> iContext);


  /*
   * Return the BotResultSummary corresponding to the visit number, exposure
   * number and exposure name passed into this method.
   */
  protected final T getBotResultSummary(String iVisitNumber, String iExposureNumber, String iExposureName) {
    // Scans linearly and returns the first summary whose visit number, exposure number and
    // exposure name all match. When none matches, or when fSummaryVector is null, it throws
    // NullPointerException with the three keys in the message.
    if (fSummaryVector != null) {
      for (T lBotSummary : fSummaryVector) {
        if (stringsAreCaseInsensitiveEqualsAfterTrimming(lBotSummary.getExposureParams().getVisitNumber(), iVisitNumber) &&
            stringsAreCaseInsensitiveEqualsAfterTrimming(lBotSummary.getExposureParams().getExposureNumber(), iExposureNumber) &&
            stringsAreCaseInsensitiveEqualsAfterTrimming(lBotSummary.getExposureParams().getExposureName(), iExposureName)) {
          return lBotSummary;
        } // if ( stringsAreCaseInsensitiveEqualsAfterTrimming
      } // for each BotResultSummary
    } // if summary vector not null
    throw new NullPointerException("Couldn't find Summary with Visit # = " + iVisitNumber + " Exposure # = " + iExposureNumber
        + " Exposure Name = " + iExposureName);
  }


  /*
   * @return true if the two Strings are equal, ignoring case, after trimming
   * any leading or trailing white space.
   */
  private static boolean stringsAreCaseInsensitiveEqualsAfterTrimming(String iOne, String iTwo) {
    // Avoid null pointer exceptions by first checking the case that
    // one of the Strings is null.
    if (iOne != null && iTwo != null) {
      // Trimming and ignoring case make " V01 " match "v01".
      return iOne.trim().equalsIgnoreCase(iTwo.trim());
    } else { // Only return true if both are null
      // Reached only when at least one string is null, so reference equality is true only when
      // both are null.
      return iOne == iTwo;
    }
  }

  public void saveButtonPressed() {
    // Stays empty when no current document with a file exists, so the save dialog then has no
    // suggested name.
    String lDefaultFileName = "";
    if (BotTool.getSingleInstance().getTinaController() != null && BotTool.getSingleInstance().getTinaController().getContext() != null
        && (BotTool.getSingleInstance().getTinaController().getContext()).getCurrentDocument() != null
        && (BotTool.getSingleInstance().getTinaController().getContext()).getCurrentDocument().getFile() != null) {

      String sFileName = (BotTool.getSingleInstance().getTinaController().getContext()).getCurrentDocument().getFile().getAbsolutePath();
      if ((sFileName != null) && (sFileName.length() > 0)) {
        // This keeps everything before the first dot of the file name. For example,
        // /data/prop.apt gives /data/prop.bos, and /data/v1.2/prop.apt gives /data/v1.2/prop.bos. A
        // file name with no dot simply gets .bos appended.
        lDefaultFileName = BotFileWriter.cutAtFirstDotOfName(sFileName) + ".bos";
      }
    } // end if
    // The filter carries the description, the ".bos" extension and the suggested name to the save
    // dialog.
    BotFileFilter filter = new BotFileFilter("Bright Object Summary Files \"*.bos\"", ".bos", lDefaultFileName);

    // The table itself is passed to the writer, so what is saved comes from the table.
    BotFileWriter.saveAs(filter, null, fSortedTable);
  }

  public void printButtonPressed() {
    /*
     * Send the summary through to the printer.
     */
    BotPrintUtilities.printComponent(fSortedTable, "Bright Object Summary");
  }

  public void detailsButtonPressed() {
    /*
     * Access the selected row in the summary table.
     */
    int row = fSortedTable.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, and then nothing happens.
    if (row >= 0) {
      /*
       * Access the visit number, exposure number and exposure name from the
       * table cells.
       */
      Object oVisitNumber = fSortedTable.getValueAt(row, BotResultSummary.COLUMN_VISIT_NUMBER);
      // getValueAt takes view indexes, so this relies on the subclass's columns sitting at the
      // BotResultSummary column positions in the view. Matching by cell values rather than by row
      // index keeps the lookup correct after the user sorts.
      Object oExposureNumber = fSortedTable.getValueAt(row, BotResultSummary.COLUMN_EXPOSURE_NUMBER);
      Object oExposureName = fSortedTable.getValueAt(row, BotResultSummary.COLUMN_EXPOSURE_NAME);
      if (oVisitNumber != null && oExposureNumber != null && oExposureName != null) {
        /*
         * Find the BotResultSummary entry corresponding to the visit number,
         * exposure number and exposure name from the table cells.
         */
        T botSummary = getBotResultSummary(oVisitNumber.toString(), oExposureNumber.toString(), oExposureName.toString());
        // getBotResultSummary throws when no stored summary matches these cells.
        launchBotDetailsDialog(botSummary);
      } // end if
    } // end if
  }


  /**
   * The dialog is created and shown later on the AWT event thread, so this method returns before
   * the dialog appears.
   */
  protected void launchBotDetailsDialog(final T summaryIn) {
    /*
     * Launch the Bright Object Tool Details dialog on the AWT Event Thread.
     */
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        BotDetailsDialog dialog = makeDetailsDialog(summaryIn);
        dialog.pack();
        dialog.setVisible(true);
      }
    };
    EventQueue.invokeLater(runnable);
  }

  abstract BotDetailsDialog makeDetailsDialog(T iSummary);

  /**
   * Called once in the constructor and again for every row; its order decides the column positions
   * and must stay the same between calls.
   */
  abstract List<BotTableColumn<? super T>> getColumns();

  /**
   * A column's header is both its model identifier and the key used to find its TableColumn, so
   * headers in one list must be distinct.
   */
  public static interface BotTableColumn<T> {

    public int getColumnWidth();

    public String getHeader();

    public Object getRowEntry(T iSummary);

    public String getRowEntryAsString(T iSummary);

    public TableCellRenderer getRenderer();

    public TableCellRenderer getHeaderRenderer();

  }

  /**
   * Keeps the header, width and header tooltip; subclasses supply the cell value, the cell
   * renderer and its string form.
   */
  public static abstract class AbstractBotTableColumn<T> implements BotTableColumn<T> {

    private final String fHeader;
    private final int fWidth;

    private final String fToolTipText;

    public AbstractBotTableColumn(String iHeader, int iWidth) {
      this(iHeader, null, iWidth);
    }

    public AbstractBotTableColumn(String iHeader, String iHeaderToolTip, int iWidth) {
      fHeader = iHeader;
      fToolTipText = iHeaderToolTip;
      fWidth = iWidth;
    }

    @Override
    public abstract Object getRowEntry(T iSummary);

    @Override
    public int getColumnWidth() {
      return fWidth;
    }

    @Override
    public String getHeader() {
      return fHeader;
    }

    @Override
    public TableCellRenderer getHeaderRenderer() {
      // Each call returns a new renderer that centers the header text and shows the tooltip, which
      // is null when none was given.
      DefaultTableCellRenderer lHeaderRenderer = new UIResourceTableCellRenderer();
      lHeaderRenderer.setHorizontalAlignment(JLabel.CENTER);
      lHeaderRenderer.setToolTipText(fToolTipText);
      return lHeaderRenderer;
    }

    @Override
    public String toString() {
      return "Column: " + getHeader();
    }

  }

  /**
   * Cells use a BackgroundColorRenderer aligned by the Alignment given at construction.
   */
  abstract private static class BotCatalogResultSummaryColumn extends AbstractBotTableColumn<BotCatalogResultSummary> {

    private final Alignment fAlign;

    public BotCatalogResultSummaryColumn(String iHeader, int iWidth, Alignment iAlign) {
      this(iHeader, null, iWidth, iAlign);
    }

    public BotCatalogResultSummaryColumn(String iHeader, String iHeaderToolTip, int iWidth, Alignment iAlign) {
      super(iHeader, iHeaderToolTip, iWidth);
      fAlign = iAlign;
    }

    @Override
    public TableCellRenderer getRenderer() {
      BackgroundColorRenderer lRenderer = new BackgroundColorRenderer();
      lRenderer.setHorizontalAlignment(fAlign.asSwingInt());
      return lRenderer;
    }

    @Override
    public abstract Object getRowEntry(BotCatalogResultSummary iSummary);

    @Override
    public String getRowEntryAsString(BotCatalogResultSummary iSummary) {
      // A null cell value makes this throw NullPointerException.
      return getRowEntry(iSummary).toString();
    }

  }

  private static class ConcernColumn extends BotCatalogResultSummaryColumn {

    private final BotGalexResult.Concern fConcern;

    public ConcernColumn(BotGalexResult.Concern iConcern, int iWidth, Alignment iAlign) {
      // A null concern becomes the "Total" column; otherwise the concern supplies its own header
      // and tooltip.
      super(iConcern == null ? "Total" : iConcern.getUserText(), iConcern == null ? "Total number of objects" : iConcern.getToolTipText(), iWidth,
          iAlign);
      fConcern = iConcern;
    }

    @Override
    final public Integer getRowEntry(BotCatalogResultSummary result) {
      return result.getCounts().getConcernCount(fConcern);
    }

  }

  enum Alignment {
    /**
     * Maps each alignment to the SwingConstants value that the renderer's setHorizontalAlignment
     * expects.
     */
    LEFT(SwingConstants.LEFT), RIGHT(SwingConstants.RIGHT);

    private final int fAlign;

    private Alignment(int iAlign) {
      fAlign = iAlign;
    }

    public int asSwingInt() {
      return fAlign;
    }

  }

  /**
   * Sets the model's column identifiers first, then looks up each TableColumn by header to set its
   * width, cell renderer and header renderer.
   */
  public static <T> void configureTableFromBotColumns(List<BotTableColumn<? super T>> iCols, JTable iTable, DefaultTableModel iTableModel) {
    /*
     * Create an array of column identifiers for the table model.
     */
    List<String> columnArray = new ArrayList<String>();
    for (BotTableColumn<? super T> lCol : iCols) {
      columnArray.add(lCol.getHeader());
    }
    // Setting identifiers makes the table build its columns from the model; the later getColumn
    // lookups depend on this step coming first.
    iTableModel.setColumnIdentifiers(columnArray.toArray());

    /*
     * Set the column widths.
     */
    for (BotTableColumn<? super T> lCol : iCols) {
      iTable.getColumn(lCol.getHeader()).setPreferredWidth(lCol.getColumnWidth());
    }

    /*
     * When a column is resized, adjust the columns after it.
     */
    iTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    /*
     * Set the cell and header renderers of each column in the table.
     */
    for (BotTableColumn<? super T> lCol : iCols) {
      TableColumn lColumn = iTable.getColumn(lCol.getHeader());
      lColumn.setCellRenderer(lCol.getRenderer());
      lColumn.setHeaderRenderer(lCol.getHeaderRenderer());
    }
  }

  public abstract Box createSettingsComponent();

  /*
   * Header renderer that takes its colors and font from the table header.
   */
  static private class UIResourceTableCellRenderer extends DefaultTableCellRenderer implements javax.swing.plaf.UIResource {

    /**
     * Copies the header's colors and font on every call, so header cells follow the table header's
     * current look.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (table != null) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
          setForeground(header.getForeground());
          setBackground(header.getBackground());
          setFont(header.getFont());
        }
      }
      // A null value shows as empty text.
      setText((value == null) ? "" : value.toString());
      // Uses the look and feel's table-header cell border, so these header cells look like default
      // ones.
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      return this;
    }
  }
}
