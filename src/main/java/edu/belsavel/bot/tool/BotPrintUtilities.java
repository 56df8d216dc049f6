/*
 * Sends one Swing component to a printer, either as a plain component scaled to the page width or,
 * for a JTable, as a paginated table. The print methods configure a PrinterJob with this object as
 * its Printable and show the print dialog. The job then calls print(Graphics, PageFormat, int)
 * once per page index until it gets NO_SUCH_PAGE. That callback turns double buffering off, hands
 * the page to printComponent or printJTableComponent depending on the component's type, and turns
 * double buffering back on.
 */
package edu.belsavel.bot.tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JTable;
import javax.swing.RepaintManager;

/**
 * Prints a component, scaled to the page width; tables are printed page by
 * page with their header, name and a page number.
 */
public class BotPrintUtilities implements Printable {
    /**
     * Component painted on every page callback; it is set once by the constructor.
     */
    private Component fComponent;

    public static void printComponent(Component c, String iJobName) {
        new BotPrintUtilities(c).print(iJobName);
    }

    public BotPrintUtilities(Component iComponent) {
        fComponent = iComponent;
    }

    /**
     * If the user cancels the dialog nothing is printed; a PrinterException is only written to
     * standard output.
     */
    public void print(String iJobName) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        printJob.setJobName(iJobName);

        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (PrinterException pe) {
                System.out.println("Error printing: " + pe);
            }
        }
    }

    /**
     * Print Landscape.
     *
     * @param iJobName
     */
    public void printLandscape(String iJobName) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        // The same attribute set goes to both the dialog and print(), so the landscape request is
        // shown to the user and also applied to the job.
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(OrientationRequested.LANDSCAPE);
        printJob.setJobName(iJobName);
        if (printJob.printDialog(aset)) {
            try {
                printJob.print(aset);
            } catch (PrinterException pe) {
                System.out.println("Error printing: " + pe);
            }
        }
    }

    /**
     * Prints the component as a table or as a plain component.
     *
     * @param g
     * @param pf
     * @param pageIndex
     * @return int
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {

        // Default is to report NO_SUCH_PAGE
        int printStatus = NO_SUCH_PAGE;

        // Painting goes straight into the printer Graphics rather than an off-screen buffer while
        // this is off; it is re-enabled after either branch returns.
        disableDoubleBuffering(fComponent);
        if (fComponent instanceof JTable) {
            printStatus = printJTableComponent((JTable) fComponent, g, pf, pageIndex);
        } else {
            printStatus = printComponent(fComponent, g, pf, pageIndex);
        }

        enableDoubleBuffering(fComponent);
        return printStatus;
    }

    public int printComponent(Component iComponent, Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2 = (Graphics2D) g;

        // This leaves double buffering off; when reached through the page callback, the callback
        // turns it back on afterwards.
        RepaintManager.currentManager(iComponent).setDoubleBufferingEnabled(false);

        Dimension d = iComponent.getSize();

        double panelWidth = d.width;
        double panelHeight = d.height;
        double pageTotalHeight = pf.getImageableHeight();
        double pageTotalWidth = pf.getImageableWidth();
        // The width is fitted to the page and the height follows, e.g. a 1000x1500 panel on a
        // 500x700 imageable area gives scale 0.5, a scaled height of 750 and ceil(750/700) = 2
        // pages.
        double scale = pageTotalWidth / panelWidth;
        int totalNumPages = (int) Math.ceil(scale * panelHeight / pageTotalHeight);

        // Make sure not printing too many pages
        if (pageIndex >= totalNumPages) {
            return NO_SUCH_PAGE;
        }

        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Shifts the drawing up by whole page heights so page 1 shows the scaled panel from 700
        // down in the example above; anything outside the imageable area is not printed.
        g2.translate(0, -(pageIndex) * pageTotalHeight);
        g2.scale(scale, scale);
        iComponent.paint(g2);
        return PAGE_EXISTS;
    }

    static int pageNumber = 0;

    public int printJTableComponent(JTable iTable, Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(iTable.getFont());
        AffineTransform origTransform = g2.getTransform();
        g2.setColor(Color.black);

        int fontHeight = g2.getFontMetrics().getHeight();
        int fontLeading = g2.getFontMetrics().getLeading();
        int fontAscent = g2.getFontMetrics().getAscent();
        int fontDescent = g2.getFontMetrics().getDescent();
        int pageTitleHeight = fontHeight;
        int pageFooterHeight = fontHeight;

        double pageTotalHeight = pf.getImageableHeight();
        double pageTotalWidth = pf.getImageableWidth();

        //Table-specific variables
        double tableTableWidth = iTable.getColumnModel().getTotalColumnWidth();
        double scale;
        // The scale only ever shrinks a table wider than the page; a narrower table prints at its
        // natural size.
        if (tableTableWidth >= pageTotalWidth) {
            scale = pageTotalWidth / tableTableWidth;
        } else {
            scale = 1;
        }
        double pageTableWidth = tableTableWidth * scale;
        double tableHeaderHeight = iTable.getTableHeader().getHeight();
        double pageHeaderHeight = tableHeaderHeight * scale;
        double tableRowHeight = iTable.getRowHeight();
        double pageRowHeight = tableRowHeight * scale;

        //Compute the number of rows on a page
        int numRowsOnAPage = (int) ((pageTotalHeight - pageTitleHeight - pageHeaderHeight - pageFooterHeight)
                / pageRowHeight);
        double pageTableHeight = pageRowHeight * numRowsOnAPage;

        // With 200 rows and 83 per page this is ceil(2.41) = 3 pages; an empty table gives 0 pages
        // and prints nothing.
        int totalNumPages = (int) Math.ceil(((((double) iTable.getRowCount()) / (double) numRowsOnAPage)));

        //Make sure we're not printing too many pages
        if (pageIndex >= (totalNumPages)) {
            return NO_SUCH_PAGE;
        }

        //Translate for the margin
        g2.translate(pf.getImageableX(), pf.getImageableY());

        //Print the name of the table, if there is one.
        String sTableName = iTable.getName();
        // The baseline is moved down by the ascent, and afterwards by descent plus leading, so the
        // table starts one font height below the top.
        if (sTableName != null) {
            //Labels the page and moves down an appropriate amount
            g2.translate(0, fontAscent);
            g2.scale(scale, scale);
            g2.setFont(iTable.getFont());
            g2.drawString(sTableName, 0, 0);
            g2.scale(1 / scale, 1 / scale);
            g2.translate(0, fontDescent + fontLeading);
        }

        g2.scale(scale, scale);
        iTable.getTableHeader().paint(g2);
        g2.scale(1 / scale, 1 / scale);
        // The header is painted at the top of every page, then the origin moves below it and up by
        // the heights of the earlier pages' rows.
        g2.translate(0f, pageHeaderHeight);
        g2.translate(0f, -(pageIndex) * pageTableHeight);

        int startX = 0;
        // Because of the upward shift, this clip rectangle selects exactly this page's slice of
        // rows, e.g. from 664 to 1328 for page 2 when 83 rows of height 8 fit on a page.
        int startY = (int) Math.ceil(((pageIndex) * (pageTableHeight)));

        int widthX = (int) Math.ceil(pageTableWidth);               // fits in page
        int widthY = (int) Math.floor(pageTableHeight);             // fits in page

        g2.setClip(startX, startY, widthX, widthY);
        g2.scale(scale, scale);
        iTable.paint(g2);

        // The original transform and an empty clip are restored so the page number is placed from
        // the page's own origin, not from the shifted table coordinates.
        g2.setTransform(origTransform);
        g2.setClip(null);

        g2.translate(pf.getImageableX(), pf.getImageableY());
        //So that we can center page number
        g2.translate(pf.getImageableWidth() / 2, pf.getImageableHeight());
        g2.scale(scale, scale);
        g2.setFont(iTable.getFont());
        g2.drawString("Page " + (pageIndex + 1), 0, 0);

        return (PAGE_EXISTS);
    }

    /**
     * Both helpers act on the RepaintManager that Swing returns for the given component.
     */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }
}
