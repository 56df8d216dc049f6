/*
 * Builds the Orbit Planner panel from actions and a VisitManager supplied by the caller. The panel
 * places those actions in a control bar and in a menu that is built once, and it only switches
 * their enabled state. The center is split between the visit tree and a scroll pane. That pane
 * holds either a placeholder or the OPVisit timeline set by addVisitImpl, and removeVisitImpl
 * clears the timeline only for the same visit. Between activate and deactivate, each property
 * change of the VisitManager reaches the tree and then the status label. Label, cursor and
 * timeline changes go through onEdt, so they happen on the Swing event thread.
 */
package edu.belsavel.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.OrbitPlannerVisitImpl;
import edu.belsavel.hst.orbitplanner.view.OPExposure;
import edu.belsavel.hst.orbitplanner.view.OPVisit;
import edu.belsavel.orbitplanner.OrbitPlannerPreferences;
import edu.belsavel.orbitplanner.VisitManager;
import edu.belsavel.utilities.timeline.TimeLine;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The Orbit Planner's view: a control bar (update, force update, auto-adjust, clear buttons, the
 * visit and server state), the active visits with their status on the left and the orbit
 * timeline of the current visit (an OPVisit) in the middle. Its menu holds all the actions and
 * the display units.
 */
public class OrbitPlannerView extends JPanel
{
    /**
     * The status label shows this when there is no current visit, and the center shows it as its
     * placeholder when no timeline is shown.
     */
    private static final String NO_VISIT_TEXT = "Select a visit to plan its orbits.";
    /**
     * Preferred width in pixels of the visit list's scroll pane; the height given with it is 0, so
     * only the width counts.
     */
    private static final int VISIT_LIST_WIDTH = 180;

    private final OrbitPlannerPreferences fPrefs;
    /**
     * The view never runs these actions itself. setControlPanelEnabled switches them on and off,
     * except preferences and comm debug, which it leaves as they are.
     */
    private final Action fUpdateAction;
    private final Action fForceRefreshAction;
    private final Action fPreferencesAction;
    private final Action fCommDebugAction;
    private final Action fClearActualDurationsAction;
    private final Action fClearOrbitNumbersAction;
    /**
     * The two no-update clear actions appear only in the menu, not in the control bar.
     */
    private final Action fClearActualDurationsNoUpdateAction;
    private final Action fClearOrbitNumbersNoUpdateAction;
    private final Action fAutoAdjustAction;
    /**
     * Supplies the current visit and its up-to-date flag, and its property changes drive
     * fStatusListener while the view is active.
     */
    private final VisitManager fVisitManager;
    /**
     * Receives the action events of the two unit radio items; the view changes fUnits only through
     * setUnits.
     */
    private final ActionListener fUnitsListener;

    private final JLabel fVisitLabel = new JLabel(NO_VISIT_TEXT);
    private final JLabel fServerLabel = new JLabel();
    /**
     * Its viewport holds the placeholder label, the initial image view or the current OPVisit.
     */
    private final JScrollPane fVisitScroll = new JScrollPane();
    private final MultiVisitView fMultiVisitView;
    /**
     * Built once in the constructor and registered with the visit manager only between activate
     * and deactivate.
     */
    private final PropertyChangeListener fStatusListener;
    /**
     * The unit items exist from the start but get their group and listener only when getToolMenus
     * first runs; setUnits can select them before that.
     */
    private final JRadioButtonMenuItem fSecondsItem = new JRadioButtonMenuItem(TimeLine.SECONDS);
    private final JRadioButtonMenuItem fMinutesItem = new JRadioButtonMenuItem(TimeLine.MINUTES);
    /** Prints the timeline of the visit shown, after the print dialog. */
    private final Action fPrintAction = new AbstractAction("Print...") {
        @Override
        public void actionPerformed(ActionEvent iEvent)
        {
            // fVisitView is null whenever no timeline is shown, so the action then does nothing.
            if (fVisitView != null) {
                fVisitView.printVisit();
            }
        }
    };
    /**
     * fVisitView and fVisitImpl are set together in addVisitImpl and cleared together in
     * removeVisitImpl, both on the event thread.
     */
    private OPVisit fVisitView = null;
    private OrbitPlannerVisitImpl fVisitImpl = null;
    /**
     * Always TimeLine.SECONDS or TimeLine.MINUTES, because setUnits maps any other value to
     * seconds.
     */
    private String fUnits = TimeLine.SECONDS;
    /**
     * Built on the first getToolMenus call and reused, so later calls return the same menu and
     * listeners are added only once.
     */
    private JComponent[] fToolMenus = null;

    /**
     * iInitialViewImage is the classpath image tiled behind the text shown when no visit is
     * planned; null shows the text alone.
     */
    public OrbitPlannerView(OrbitPlannerPreferences iPrefs, String iInitialViewImage, Action iUpdateAction,
            Action iForceRefreshAction, Action iPreferencesAction, Action iCommDebugAction,
            Action iClearActualDurationsAction, Action iClearOrbitNumbersAction,
            Action iClearActualDurationsNoUpdateAction, Action iClearOrbitNumbersNoUpdateAction,
            Action iAutoAdjustAction, VisitManager iVisitManager, ActionListener iUnitsListener)
    {
        super(new BorderLayout());
        fPrefs = iPrefs;
        fUpdateAction = iUpdateAction;
        fForceRefreshAction = iForceRefreshAction;
        fPreferencesAction = iPreferencesAction;
        fCommDebugAction = iCommDebugAction;
        fClearActualDurationsAction = iClearActualDurationsAction;
        fClearOrbitNumbersAction = iClearOrbitNumbersAction;
        fClearActualDurationsNoUpdateAction = iClearActualDurationsNoUpdateAction;
        fClearOrbitNumbersNoUpdateAction = iClearOrbitNumbersNoUpdateAction;
        fAutoAdjustAction = iAutoAdjustAction;
        fVisitManager = iVisitManager;
        fUnitsListener = iUnitsListener;

        JPanel lControls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lControls.add(new JButton(fUpdateAction));
        lControls.add(new JButton(fForceRefreshAction));
        lControls.add(new JButton(fAutoAdjustAction));
        lControls.add(new JButton(fClearActualDurationsAction));
        lControls.add(new JButton(fClearOrbitNumbersAction));
        lControls.add(new JButton(fPrintAction));
        // Print starts disabled because no timeline is shown yet; addVisitImpl enables it and
        // removeVisitImpl disables it again.
        fPrintAction.setEnabled(false);
        JPanel lStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
        lStatus.add(fVisitLabel);
        lStatus.add(fServerLabel);
        JPanel lNorth = new JPanel(new BorderLayout());
        lNorth.add(lControls, BorderLayout.NORTH);
        lNorth.add(lStatus, BorderLayout.SOUTH);
        add(lNorth, BorderLayout.NORTH);

        fMultiVisitView = new MultiVisitView(fVisitManager, "The visits the Orbit Planner works on");
        // Passes each change to the visit tree first and only then rebuilds the label text.
        fStatusListener = e -> {
            fMultiVisitView.propertyChange(e);
            refreshLabel();
        };
        fVisitScroll.setViewportView(new JLabel(NO_VISIT_TEXT, JLabel.CENTER));
        // With an image, the plain label set just above is replaced at once by the tiled initial
        // view.
        if (iInitialViewImage != null) {
            fVisitScroll.setViewportView(new OrbitPlannerInitialView(NO_VISIT_TEXT, iInitialViewImage, 16, 16));
        }
        // The visit list starts narrow, so the timeline gets the larger share of the width.
        JScrollPane lVisits = new JScrollPane(fMultiVisitView);
        lVisits.setPreferredSize(new Dimension(VISIT_LIST_WIDTH, 0));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lVisits, fVisitScroll), BorderLayout.CENTER);
        // The view starts with the server shown as not running and the visit actions disabled;
        // setControlPanelEnabled also refreshes the label.
        setServerAlive(false);
        setControlPanelEnabled(false);
    }

    /** The Orbit Planner menu: every action and the display units. */
    public JComponent[] getToolMenus()
    {
        if (fToolMenus == null) {
            JMenu lMenu = new JMenu("Orbit Planner");
            lMenu.add(fUpdateAction);
            lMenu.add(fForceRefreshAction);
            lMenu.add(fAutoAdjustAction);
            lMenu.addSeparator();
            lMenu.add(fClearActualDurationsAction);
            lMenu.add(fClearActualDurationsNoUpdateAction);
            lMenu.add(fClearOrbitNumbersAction);
            lMenu.add(fClearOrbitNumbersNoUpdateAction);
            lMenu.addSeparator();
            lMenu.add(fPrintAction);
            JMenu lUnits = new JMenu("Units");
            ButtonGroup lGroup = new ButtonGroup();
            for (JRadioButtonMenuItem lItem : new JRadioButtonMenuItem[] {fSecondsItem, fMinutesItem}) {
                // The action command is the item's text, so fUnitsListener sees TimeLine.SECONDS
                // or TimeLine.MINUTES as the command.
                lItem.setActionCommand(lItem.getText());
                lItem.addActionListener(fUnitsListener);
                lGroup.add(lItem);
                lUnits.add(lItem);
            }
            (TimeLine.MINUTES.equals(fUnits) ? fMinutesItem : fSecondsItem).setSelected(true);
            lMenu.add(lUnits);
            lMenu.addSeparator();
            lMenu.add(fPreferencesAction);
            lMenu.add(fCommDebugAction);
            fToolMenus = new JComponent[] {lMenu};
        }
        return fToolMenus;
    }

    /** Shows the current visit and whether its display is up to date. */
    public void refreshLabel()
    {
        OpVisitSpecification lVisit = fVisitManager.getCurrentVisit();
        String lText = NO_VISIT_TEXT;
        if (lVisit != null) {
            // The label uses the visit's toString; a stale display gives "<visit> (needs update)".
            lText = lVisit + (fVisitManager.getDisplayUpToDate(lVisit) ? " (up to date)" : " (needs update)");
        }
        // The text is worked out on the calling thread, and only the setText call moves to the
        // event thread, which needs an effectively final copy.
        String lFinal = lText;
        onEdt(() -> fVisitLabel.setText(lFinal));
    }

    /** Enables the actions that work on the current visit. */
    public void setControlPanelEnabled(boolean iEnabled)
    {
        // Print, preferences and comm debug are not in this list, so this call never changes them.
        for (Action lAction : new Action[] {fUpdateAction, fForceRefreshAction, fAutoAdjustAction, fClearActualDurationsAction,
                fClearOrbitNumbersAction, fClearActualDurationsNoUpdateAction, fClearOrbitNumbersNoUpdateAction}) {
            lAction.setEnabled(iEnabled);
        }
        refreshLabel();
    }

    /** Shows times in iUnits ("Seconds" or "Minutes"). */
    public void setUnits(String iUnits)
    {
        // Any value other than MINUTES, including null, becomes seconds; setUnits("Hours") shows
        // seconds.
        fUnits = TimeLine.MINUTES.equals(iUnits) ? TimeLine.MINUTES : TimeLine.SECONDS;
        (TimeLine.MINUTES.equals(fUnits) ? fMinutesItem : fSecondsItem).setSelected(true);
        if (fVisitView != null) {
            fVisitView.setUnits(fUnits);
        }
    }

    public void activate()
    {
        // Removing first keeps repeated activate calls from registering fStatusListener more than
        // once.
        fVisitManager.removePropertyChangeListener(fStatusListener);
        fVisitManager.addPropertyChangeListener(fStatusListener);
        // The tree and label are brought up to date at once, since changes made while inactive
        // were not heard.
        fMultiVisitView.refreshView();
        refreshLabel();
    }

    public void deactivate()
    {
        // After this, the tree and label no longer follow the visit manager until activate runs
        // again.
        fVisitManager.removePropertyChangeListener(fStatusListener);
    }

    /** Marks the timeline node of iCopy as selected or not. */
    public void setExposureSelected(OpExposureCopy iCopy, boolean iSelected)
    {
        if (fVisitView != null) {
            // A copy that is not in the shown timeline gives null and changes nothing.
            OPExposure lExposure = fVisitView.findViewExposure(iCopy);
            if (lExposure != null) {
                lExposure.setSelected(iSelected);
            }
        }
    }

    public void refreshActualDurationsAllowed()
    {
        if (fVisitView != null) {
            fVisitView.refreshActualDurationsAllowed();
        }
    }

    public void setServerAlive(boolean iAlive)
    {
        onEdt(() -> fServerLabel.setText(iAlive ? "Server: running" : "Server: not running"));
    }

    /** While a display update runs the view shows a wait cursor. */
    public void setViewForUpdate(boolean iUpdating)
    {
        onEdt(() -> setCursor(iUpdating ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor()));
    }

    /** Shows the timeline of iVisit, which Trans is filling in or a cache has restored. */
    public void addVisitImpl(OrbitPlannerVisitImpl iVisit)
    {
        // The whole swap runs on the event thread: the old timeline is disposed first, and the new
        // one gets the current units before it is shown.
        onEdt(() -> {
            if (fVisitView != null) {
                fVisitView.dispose();
            }
            fVisitImpl = iVisit;
            fVisitView = new OPVisit(iVisit);
            fVisitView.setUnits(fUnits);
            fVisitScroll.setViewportView(fVisitView);
            fPrintAction.setEnabled(true);
            refreshLabel();
        });
    }

    public void removeVisitImpl(OrbitPlannerVisitImpl iVisit)
    {
        onEdt(() -> {
            // Only the visit currently shown is removed. A remove for a visit already replaced by
            // a later addVisitImpl does nothing.
            if (fVisitView != null && fVisitImpl == iVisit) {
                fVisitView.dispose();
                fVisitView = null;
                fVisitImpl = null;
                fPrintAction.setEnabled(false);
                // After a removal the placeholder is always the plain label, even if an initial
                // image was given to the constructor.
                fVisitScroll.setViewportView(new JLabel(NO_VISIT_TEXT, JLabel.CENTER));
            }
        });
    }

    /** Opens the preferences in an OK/Apply/Cancel dialog. */
    public void displayPreferencesDialog()
    {
        OrbitPlannerPreferencesPanel lPanel = new OrbitPlannerPreferencesPanel(fPrefs);
        // The dialog gets the panel's OK, Apply and Cancel listeners, and the view keeps no
        // reference to the panel or dialog.
        new OkDialog("Orbit Planner Preferences", lPanel, lPanel.fOkListener, lPanel.fApplyListener, lPanel.iCancelListener);
    }

    /**
     * Null whenever no timeline is shown.
     */
    public OPVisit getVisitView()
    {
        return fVisitView;
    }

    /**
     * Runs at once on the event thread and otherwise queues with invokeLater, so a caller on
     * another thread returns before the change is made.
     */
    private static void onEdt(Runnable iRunnable)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            iRunnable.run();
        } else {
            SwingUtilities.invokeLater(iRunnable);
        }
    }
}
