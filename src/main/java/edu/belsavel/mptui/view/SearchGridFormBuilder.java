/*
 * Builds the search-grid form. It has a help button that opens an HTML advice dialog, a Center
 * editor, and Width, Height and step-size fields, each followed by an explanatory label; the step
 * label reports how many pointings will be tested. A CoSI constraint sets or clears a warning on
 * the Center field, depending on whether every corner of the search area has a primary candidate
 * within a threshold distance. shouldRebuildForm calls numberOfPointings without using the result,
 * the same pattern SearchParametersFormBuilder uses to keep its label text current on rebuild.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.mptui.model.SearchGridModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.view.TinaDialog;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URI;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class SearchGridFormBuilder extends TinaFormBuilder<SearchGridModel> {

    // this approximates the MSA field of view.
    private static final Angle APPROXIMATE_MSA_FOV = Angle.arcmins(2.4);

    /**
     * Used both as the help button's text and as the dialog title.
     */
    public static final String GRID_SEARCH_FAQ = "Advice for Grid Search Strategy";
    /**
     * Contains a hyperlink that the pane's hyperlink listener opens in the system browser.
     */
    public static final String GRID_SEARCH_FAQ_TEXT = "<html><p>The warning below applies to cases where the catalog source distribution on the sky is elongated:<br>\n"
            + "<br>\n"
            + "Note that the search grid axes are the dispersion and cross-dispersion (spatial) axes of the MSA <em>at the specified aperture position angle. They are not aligned to RA and Dec.</em> The MPT Grid Search will yield sub-optimal results for your MSA plan if the search grid does not cover the catalog area on the sky (i.e. if your <strong><em>Assigned Aperture PA</em></strong> is not aligned with the major (or minor) axis of your catalog's region on the sky.)<br>\n"
            + "<br>\n" + "A workaround for cases with elongated source distributions is given in "
            + "<a href ='https://jwst-docs.belsavel.edu/jwst-near-infrared-spectrograph/nirspec-apt-templates/nirspec-multi-object-spectroscopy-apt-template/nirspec-mpt-planner#gsc.tab=0'> this article.</a></p></html>";

    public SearchGridFormBuilder() {
        Cosi.completeInitialization(this, SearchGridFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // This form-layout spec has six content columns separated by gap columns, and the last one
        // grows; the Center editor spans 8 of them.
        return "right:max(85dlu;pref), 5dlu,fill:max(80dlu;pref), 3dlu, left:max(20dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        this.append(createGridSearchFaqPopupButton(), 10);
        this.nextLine();
        appendExplanatoryTextRow("Search Area Dimensions:");
        appendFieldLabel("Center");
        appendFieldEditor("Center", 8);
        nextLine();
        addFieldWithExplanation("Width", "<html><font color=#404040>Arcseconds in Dispersion");
        addFieldWithExplanation("Height", "<html><font color=#404040>Arcseconds in Cross-Dispersion");
        // The count is fixed into the label when the form is built. Example: 25 pointings gives
        // "25 pointings will be tested."; a count of 0 or less gives "No pointings will be
        // tested."
        addFieldWithExplanation("Search Step Size",
                "<html><font color=#404040>Arcseconds. " + String.format(
                        "%s pointings will be tested.", (getFormModel().numberOfPointings() > 0) ? getFormModel().numberOfPointings() : "No"));
    }

    private void addFieldWithExplanation(String iFieldName, String iExplanation) {
        this.appendFieldLabel(iFieldName);
        this.appendFieldEditor(iFieldName, 1);
        this.append(new JLabel(iExplanation), -1000);
        this.nextLine();
    }

    /**
     * Styled as a blue link with a hand cursor and a zero-width border; every click builds a new
     * dialog.
     */
    public JButton createGridSearchFaqPopupButton() {
        JButton detailsButton = new JButton(GRID_SEARCH_FAQ);
        detailsButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        detailsButton.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLUE));
        detailsButton.setForeground(Color.BLUE);
        detailsButton.addActionListener(e -> {
            JEditorPane messagePane = new JEditorPane("text/html", GRID_SEARCH_FAQ_TEXT);
            messagePane.setEditable(false);
            messagePane.setDisabledTextColor(Color.BLACK);
            messagePane.setCaretPosition(0);
            messagePane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 6));

            messagePane.addHyperlinkListener(event -> {
                // Only activated (clicked) links open the browser; a failure is printed and the
                // dialog stays open.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
                    try {
                        Desktop.getDesktop().browse(new URI(event.getURL().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Display the message in a TinaDialog
            TinaDialog dialog = new TinaDialog(new TinaDialog(), GRID_SEARCH_FAQ);
            JScrollPane scrollPane = new JScrollPane(messagePane);
            // Horizontal scrolling is turned off so the HTML wraps to the 600-pixel dialog width.
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            dialog.add(scrollPane);
            dialog.setSize(new Dimension(600, 250));
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });

        return detailsButton;
    }

    @Override
    protected boolean shouldRebuildForm() {
        if (getFormModel() != null) {
            getFormModel().numberOfPointings();
            return true;
        } else {
            return super.shouldRebuildForm();
        }
    }

    /**
     * Skipped while the model, the primary candidates or the search area is missing.
     */
    @CosiConstraint(priority = 20)
    private void cosiSearchAreaNearPoints() {
        if (getFormModel() == null) { return; }
        SourceCatalog lPrimaryCandidates = getFormModel().getPrimaries();
        SearchArea lSearchArea = getFormModel().getSearchArea();
        if ((lPrimaryCandidates != null) && (lSearchArea != null)) {
            // The threshold is half the larger search-area side in arcseconds, raised to at least
            // APPROXIMATE_MSA_FOV. Example: 600 by 300 gives 300 arcsec (5 arcmin) as the
            // threshold; 200 by 100 gives 100 arcsec, which is below 2.4 arcmin, so 2.4 arcmin is
            // used.
            Angle lMaxSearchAreaDimension = Angle.arcsecs(Math.max(lSearchArea.getWidth(), lSearchArea.getHeight()) / 2.0);

            // Use the maximum of lMaxSearchAreaDimension or APPROXIMATE_MSA_FOV as the threshold for raising a diagnostic.
            Angle lThreshold = lMaxSearchAreaDimension.isLessThan(APPROXIMATE_MSA_FOV) ? APPROXIMATE_MSA_FOV : lMaxSearchAreaDimension;

            // The last argument switches the warning on when doesSearchAreaMatchSources returns
            // false.
            DiagnosticManager.ensureDiagnostic(getTinaField("Center"), "Search Area relative to primary candidates", "MSA Planner", Severity.WARNING,
                    "Part or all of the search area is too far outside the field of primary sources.",
                    String.format("This warning is issued when the primary candidate set does not contain a point within %s of each corner of the search area.  This can mean that the search area is much larger than necessary or does not overlap the candidate set.",
                            lThreshold),
                    !doesSearchAreaMatchSources(lPrimaryCandidates.getCandidates(), lThreshold));
        }
    }

    /**
     * Returns false as soon as any corner has no source within the threshold; a distance equal to
     * the threshold still counts as a match. An empty source set fails at the first corner, and a
     * null search area returns true.
     */
    private boolean doesSearchAreaMatchSources(Set<? extends Source> iSources, Angle iThreshold) {
        SearchArea lSearchArea = getFormModel().getSearchArea();
        if (lSearchArea != null) {
            for (Coords lCorner : lSearchArea.getCorners()) {
                if (!iSources.stream().anyMatch(p -> {
                    return iThreshold.isGreaterThanOrEqual(lCorner.distanceTo(p.position()));
                })) { return false; }
            }
        }
        return true;
    }

}
