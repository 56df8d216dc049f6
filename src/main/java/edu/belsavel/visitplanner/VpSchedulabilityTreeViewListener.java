/*
 * Builds the right-click menu for a schedulability tree view. getPopup collects the user objects
 * of the root's direct children and decides from them whether the tree shows observations (visit
 * groups). It then adds items for the clicked node, or whole-data items when no tree node was
 * clicked, followed by expand and collapse items. Menu actions open popup chart frames built from
 * "guide-star" data fetched through the VpVisitsDataManager, or forward to the tool's force-update
 * action.
 */
package edu.belsavel.visitplanner;

import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StDefaultHierarchyModel;
import edu.belsavel.schedulability.model.StDisplayVisit;
import edu.belsavel.schedulability.model.StDisplayVisitSchedulabilityModel;
import edu.belsavel.schedulability.model.StHierarchyModel;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityData;
import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import edu.belsavel.schedulability.model.StSchedulabilityTreeNode;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.schedulability.view.StPopupGroupFrame;
import edu.belsavel.schedulability.view.StPopupGroupRollChartFrame;
import edu.belsavel.schedulability.view.StPopupVisitRollChartFrame;
import edu.belsavel.schedulability.view.StSchedulabilityTreeView;
import edu.belsavel.schedulability.view.StSchedulabilityTreeViewListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

class VpSchedulabilityTreeViewListener implements StSchedulabilityTreeViewListener
{
    /**
     * This is the source of the per-visit data and the guide-star data used by every menu item.
     */
    VpVisitsDataManager fVpDataManager;
    // Reference to the VpTool so that we can access the force update method
    private final VpTool fVpTool;

    VpSchedulabilityTreeViewListener(VpVisitsDataManager iDataManager, VpTool iVpTool)
    {
        this.fVpDataManager = iDataManager;
        this.fVpTool = iVpTool;
    }

    public JPopupMenu getPopup(StSchedulabilityTreeView iSource, Object iNode)
    {

        JPopupMenu lMenu = new JPopupMenu();
        StHierarchyModel lModel = iSource.getHierarchyModel();
        StSchedulabilityTreeNode lRoot = (StSchedulabilityTreeNode) lModel.getRoot();

        // Only the root's direct children are gathered. The HashSet collapses duplicate user
        // objects.
        Enumeration lChildren = lRoot.children();
        HashSet lUserObjects = new HashSet();
        while (lChildren.hasMoreElements())
        {
            StSchedulabilityTreeNode lNode = (StSchedulabilityTreeNode) lChildren.nextElement();
            lUserObjects.add(lNode.getUserObject());
        }
        boolean lHasGroups = containsGroups(lUserObjects);

        // There is a node, what kind is it?
        if (iNode != null && iNode instanceof StSchedulabilityTreeNode)
        {
            // A tree node gets items chosen by its user object. Anything else, including null,
            // falls to the whole-data branch.
            addNodeItems(lMenu, (StSchedulabilityTreeNode) iNode);
        }
        else
        { // The root node, which contains the list of observations or visits
            addNonNodeItems(lMenu, iSource, lHasGroups, lUserObjects);
        }

        // The expand-to-visits item is offered only when the top level holds observations. It is
        // placed after the node-specific items.
        if (lHasGroups)
        {
            addBaseObservationItems(lMenu, iSource);
        }
        // The expand-all and collapse-all items are added to every menu, last.
        addBaseItems(lMenu, iSource);

        return lMenu;
    }

    /**
     * The answer comes from a single element, the first one the set's iterator returns, so with
     * mixed top-level objects it reflects only that element. An empty set gives false.
     */
    private boolean containsGroups(HashSet lUserObjects)
    {
        boolean lHasGroups = false;
        Iterator iterator = lUserObjects.iterator();
        if (iterator.hasNext())
        {
            Object lUserObject = iterator.next();
            if (lUserObject instanceof StVisitGroup)
            {
                lHasGroups = true;
            }
        }
        return lHasGroups;
    }


    /*
     * This is items related to the entire data or the list of observations/visits
     */
    private void addNonNodeItems(JPopupMenu lMenu, StSchedulabilityTreeView iSource, Boolean iHasGroups, HashSet iUserObjects)
    {
        // Items appear only when the top level holds observations and guide-star data exists for
        // them. Otherwise this adds nothing.
        if (iHasGroups)
        {
            // The data is fetched once, when the menu is built, and the listeners below capture
            // it. Clicking an item does not fetch again.
            final VpToolData lData = new VpToolData();
            lData.setVisitData(fVpDataManager.getDataOfType(iUserObjects, "guide-star"));
            if (!lData.getVisits().isEmpty())
            {
                JMenuItem lGetAllGuideStarReports = new JMenuItem("Display Guide Star Availability by Time for all Observations");
                lMenu.add(lGetAllGuideStarReports);
                lGetAllGuideStarReports.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        displayGuideStarAvailability("Guide Star Availability for Observations", lData);
                    }
                });

                // displayAllGuideStarRolls fetches guide-star data again for the visits in lData
                // when this item is clicked.
                JMenuItem lGetAllObservationGuideStarRolls =
                        new JMenuItem("Display Guide Star Availability by V3PA for all Observations");
                lMenu.add(lGetAllObservationGuideStarRolls);
                lGetAllObservationGuideStarRolls.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        displayAllGuideStarRolls(lData);
                    }
                });
            }

        } // iHasGroups
    } // addNonNodeItems

    /*
     * Based on the node either give the visit or observation specific menu items
     */
    private void addNodeItems(JPopupMenu lMenu, StSchedulabilityTreeNode iNode)
    {
        // The node is cast to DefaultMutableTreeNode to read its user object. User objects that
        // are neither a display visit nor a visit group add no items.
        Object iModelObject = ((DefaultMutableTreeNode) iNode).getUserObject();
        if (iModelObject instanceof StDisplayVisit)
        {
            addVisitItems(lMenu, (StDisplayVisit) iModelObject);
        }
        else if (iModelObject instanceof StVisitGroup)
        {
            addObservationItems(lMenu, (StVisitGroup) iModelObject);
        }
    }

    /*
     * The node represents a visit, so give options to display its roll report data
     */
    private void addVisitItems(JPopupMenu lMenu, StDisplayVisit iDisplayVisit)
    {
        // A non-clickable label that heads the visit's items.
        JLabel lVisitLabel = new JLabel(iDisplayVisit.getName() + ":");
        lMenu.add(lVisitLabel);

        // Add an item for each roll report in the visit's ancillary data
        StSchedulabilityAncillaryData[] lAncillaryData = fVpDataManager.getDataForVisit(iDisplayVisit.getVisit()).getAncillaryData();
        JMenuItem lSubMenuItem = null;
        // Null entries and ancillary data that is not roll report data are skipped. If none
        // qualify, the menu shows only the label.
        for (final StSchedulabilityAncillaryData lAncillaryDataItem : lAncillaryData)
        {
            if (lAncillaryDataItem != null)
            {
                if (lAncillaryDataItem.getData() instanceof StSchedulabilityRollReportData)
                {
                    lSubMenuItem = new JMenuItem(lAncillaryDataItem.getTitle());
                    lSubMenuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                           // Each listener captures its own ancillary item, so each menu entry
                           // opens the chart for that item's data.
                           new StPopupVisitRollChartFrame((StSchedulabilityRollReportData) lAncillaryDataItem.getData());
                        }
                    });
                    lMenu.add(lSubMenuItem);
                }
            }
        }
    }
    
    /*
     * For the node given, related to an observation, build necessary data objects and pass them to rolls of availability methods.
     */
    private void addObservationItems(JPopupMenu lMenu, final StVisitGroup iVisitGroup)
    {
        final VpToolData lData = new VpToolData();
        lData.setVisitData(fVpDataManager.getDataOfType(iVisitGroup, "guide-star"));
        // With no guide-star data for the observation, the chart items are replaced by an "Update
        // Display" item.
        if (!lData.getVisits().isEmpty())
        {
            // Add observation title
            JLabel lObservationLabel = new JLabel(iVisitGroup.getID() + ":");
            lMenu.add(lObservationLabel);

            JMenuItem lGetGuideStarReports = new JMenuItem("Display Guide Star Availability by Time for Observation");
            lMenu.add(lGetGuideStarReports);
            lGetGuideStarReports.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    displayGuideStarAvailability("Guide Star Availability for: " + iVisitGroup.getID(), lData);
                }
            });

            JMenuItem lDisplayGroupGuideStarRolls = new JMenuItem("Display Guide Star Availability by V3PA for Observation");
            lMenu.add(lDisplayGroupGuideStarRolls);
            lDisplayGroupGuideStarRolls.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The by-V3PA item fetches guide-star data again at click time. The by-time
                    // item instead uses lData captured when the menu was built.
                    displayGroupGuideStarRolls(iVisitGroup);
                }
            });
        }
        else
        {
            JMenuItem lForceUpdate = new JMenuItem("Update Display");
            lMenu.add(lForceUpdate);
            lForceUpdate.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent iEvent)
                {
                    // Forwards the click event unchanged to the tool's fForceUpdate listener.
                    fVpTool.fForceUpdate.actionPerformed(iEvent);
                }
            });
        }
    }

    private void addBaseObservationItems(JPopupMenu lMenu, final StSchedulabilityTreeView iSource)
    {
        // Calls the tree view's expand, as opposed to expandTree in addBaseItems.
        JMenuItem lExpand = new JMenuItem("Expand Observations to visits");
        lMenu.add(lExpand);
        lExpand.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                iSource.expand();
            }
        });
    }

    private void addBaseItems(JPopupMenu lMenu, final StSchedulabilityTreeView iSource)
    {
        JMenuItem lExpandAll = new JMenuItem("Expand Observations to details");
        lMenu.add(lExpandAll);
        lExpandAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                iSource.expandTree();
            }
        });

        JMenuItem lCollapseAll = new JMenuItem("Collapse all");
        lMenu.add(lCollapseAll);
        lCollapseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                iSource.collapseAll();
            }
        });
    }


    /*
     * Display popup with a schedulability chart
     */
    private void displayGuideStarAvailability(String iTitle, VpToolData iData)
    {
        // The frame is built first, then the visit names in its model are prefixed. It is shown
        // only afterwards, so the window never displays the unprefixed names.
        StPopupGroupFrame lStPopupFrame = new StPopupGroupFrame(iTitle, iData);

        // Prefix the visit names with the guide star title
        StDisplayVisitSchedulabilityModel lSchedModel = lStPopupFrame.getDisplay().getModel().getSchedulabilityModel();
        StDefaultHierarchyModel lHierarchyModel = (StDefaultHierarchyModel) lSchedModel.getHierarchyModel();
        // Each display visit is renamed. For example, a visit named "V1" becomes "Guide Star
        // Availability for: V1".
        for (StSchedulabilityData lVisit : lSchedModel.getDisplayVisits())
        {
            StDisplayVisit lDisplayVisit = (StDisplayVisit) (Object) lVisit;
            lDisplayVisit.setName("Guide Star Availability for: "+lDisplayVisit.getName());
            // Notifies the hierarchy model that the visit's root node changed, so the tree redraws
            // the new name.
            lHierarchyModel.nodeChanged(lHierarchyModel.getRootSchedulabilityData(lVisit));
        }

        lStPopupFrame.setVisible(true);
        lStPopupFrame.toFront();
    }


    /*
     * Display popup window with additional roll information for this visit
     */
    private void displayRollReports(StSchedulabilityRollReportData iData)
    {
        new StPopupVisitRollChartFrame(iData);
    }

    /*
     * Display popup with aggregate roll information for all observations in given data
     */
    private void displayAllGuideStarRolls(StData iData)
    {
        // The guide-star data for the given visits is fetched again into a new VpToolData. The
        // chart receives both this data and the original visit list.
        VpToolData lToolData = new VpToolData();
        List<? extends StVisit> lVisits = iData.getVisits();
        lToolData.setVisitData(fVpDataManager.getDataOfType(lVisits, "guide-star"));
        // The visit list is passed as a raw List to match the frame constructor.
        new StPopupGroupRollChartFrame("Observations Guide Star Availability by V3PA", "Guide Stars", (StData) lToolData, (List) lVisits);
    }

    /*
     * Display popup with roll info for all the visits in a given observation
     */
    private void displayGroupGuideStarRolls(StVisitGroup iVisitGroup)
    {
        VpToolData lToolData = new VpToolData();
        // The observation's guide-star data is fetched at click time, and the chart is built from
        // it and the group's own visit list.
        lToolData.setVisitData(fVpDataManager.getDataOfType(iVisitGroup, "guide-star"));

        new StPopupGroupRollChartFrame(iVisitGroup.getID() + " Guide Star Availability by V3PA", "Guide Stars",
                lToolData, iVisitGroup.getVisits());
    }
}
