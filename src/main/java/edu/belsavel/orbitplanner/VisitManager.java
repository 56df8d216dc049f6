/*
 * Keeps one VisitStatus per visit in an insertion-ordered map, each created lazily through
 * ensureStatus, which also subscribes this manager to that status's flag changes. Status events
 * come back through propertyChange, which re-fires them to the manager's own listeners and, for an
 * active visit, reports a node change at that visit's index in the tree. The active list is
 * replaced as a whole by setActiveVisits and reported as a structure change of the root, so tree
 * views rebuild their children from the new list. Tree notifications are delivered on the Swing
 * event thread, while the status map is guarded by its own lock for callers on other threads.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.view.MultiVisitViewModel;
import edu.belsavel.tina.controller.TinaContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Keeps the orbit-planner state of every known visit (a VisitStatus each), the current visit and
 * the active (selected) visits. As a tree model it shows the active visits under one root.
 * Status changes are passed on to this manager's listeners; a change of the active visits is
 * fired as "ActiveVisits".
 */
public class VisitManager implements MultiVisitViewModel, PropertyChangeListener
{
    /**
     * Property name fired by fireActiveVisits with a null old value and the live active list as
     * the new value.
     */
    public static final String ACTIVE_VISITS = "ActiveVisits";

    /**
     * The tree root; the tree methods compare parents and nodes against it by identity, so only
     * this exact instance counts as the root.
     */
    private static final String ROOT = "Visits";

    private final OrbitPlanner fOrbitPlanner;
    /**
     * Insertion order means getVisitSet returns visits in the order their statuses were first
     * created; iterating the wrapper still needs the map's own lock.
     */
    private final Map<OpVisitSpecification, VisitStatus> fStatuses = Collections.synchronizedMap(new LinkedHashMap<>());
    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    private final EventListenerList fTreeListeners = new EventListenerList();
    /**
     * Passed to each new servant, so servants made before setContext is called receive null.
     */
    private TinaContext fContext = null;
    private OpVisitSpecification fCurrentVisit = null;
    /**
     * Replaced, not edited, by setActiveVisits; getActiveVisits hands out this same list.
     */
    private List<OpVisitSpecification> fActiveVisits = new ArrayList<>();
    /**
     * While true, setLeadSelection ignores every selection.
     */
    private boolean fMultiprocessing = false;

    public VisitManager(OrbitPlanner iOrbitPlanner)
    {
        fOrbitPlanner = iOrbitPlanner;
    }

    public void setContext(TinaContext iContext)
    {
        fContext = iContext;
    }

    public void addVisit(OpVisitSpecification iVisit)
    {
        // Creates a status only if none exists, so adding a visit twice keeps its first status and
        // flags.
        ensureStatus(iVisit);
    }

    public void removeVisit(OpVisitSpecification iVisit)
    {
        fStatuses.remove(iVisit);
        // Fires "ActiveVisits" and a tree structure change only when the visit was actually in the
        // active list.
        if (fActiveVisits.remove(iVisit)) {
            fireActiveVisits();
        }
        // Compared by identity, so an equal but distinct visit object leaves the current visit
        // set.
        if (fCurrentVisit == iVisit) {
            fCurrentVisit = null;
        }
    }

    public Set<OpVisitSpecification> getVisitSet()
    {
        // Copies under the map's lock because iterating a synchronized map's key set without it
        // can fail while another thread adds a status.
        synchronized (fStatuses) {
            return new java.util.LinkedHashSet<>(fStatuses.keySet());
        }
    }

    @Override
    public VisitStatus getVisitStatus(OpVisitSpecification iVisit)
    {
        // Null for a visit with no status; the boolean getters below turn that into false without
        // creating one.
        return fStatuses.get(iVisit);
    }

    public OpVisitSpecification getCurrentVisit()
    {
        return fCurrentVisit;
    }

    public void setCurrentVisit(OpVisitSpecification iVisit)
    {
        fCurrentVisit = iVisit;
        if (iVisit != null) {
            // Null clears the current visit without creating any status.
            ensureStatus(iVisit);
        }
    }

    /** The proposal holding the current visit, or null. */
    public OpProposalSpecification getCurrentProposal()
    {
        return fCurrentVisit == null ? null : OrbitPlanner.findProposalAncestor(fCurrentVisit);
    }

    @Override
    public List getActiveVisits()
    {
        return fActiveVisits;
    }

    public void setActiveVisits(List<OpVisitSpecification> iVisits)
    {
        // Copies the argument so later changes to the caller's list do not alter the tree; the
        // event fires even when the new list equals the old one.
        fActiveVisits = new ArrayList<>(iVisits);
        for (OpVisitSpecification lVisit : fActiveVisits) {
            ensureStatus(lVisit);
        }
        fireActiveVisits();
    }

    /** The visits a user action applies to: the active visits, or else the current visit. */
    public List<OpVisitSpecification> getActionableVisits()
    {
        List<OpVisitSpecification> lVisits = new ArrayList<>(fActiveVisits);
        // Example: no active visits and current visit V gives [V]; active [A, B] gives [A, B] and
        // V is left out; neither gives an empty list.
        if (lVisits.isEmpty() && fCurrentVisit != null) {
            lVisits.add(fCurrentVisit);
        }
        return lVisits;
    }

    public boolean getVisitUpToDate(OpVisitSpecification iVisit)
    {
        VisitStatus lStatus = getVisitStatus(iVisit);
        return lStatus != null && lStatus.getVisitUpToDate();
    }

    public void setVisitUpToDate(OpVisitSpecification iVisit, boolean iUpToDate)
    {
        // Each setter creates a missing status so the flag can be stored; a changed flag then
        // reaches propertyChange.
        ensureStatus(iVisit).setVisitUpToDate(iUpToDate);
    }

    @Override
    public boolean getDisplayUpToDate(OpVisitSpecification iVisit)
    {
        VisitStatus lStatus = getVisitStatus(iVisit);
        return lStatus != null && lStatus.getDisplayUpToDate();
    }

    public void setDisplayUpToDate(OpVisitSpecification iVisit, boolean iUpToDate)
    {
        ensureStatus(iVisit).setDisplayUpToDate(iUpToDate);
    }

    public boolean getTransSearched(OpVisitSpecification iVisit)
    {
        VisitStatus lStatus = getVisitStatus(iVisit);
        return lStatus != null && lStatus.getTransSearched();
    }

    public void setTransSearched(OpVisitSpecification iVisit, boolean iSearched)
    {
        ensureStatus(iVisit).setTransSearched(iSearched);
    }

    /** True while an action runs over several visits. */
    public void setMultiprocessing(boolean iMultiprocessing)
    {
        fMultiprocessing = iMultiprocessing;
    }

    /**
     * The servant that receives Trans' results for iVisit; made (and handed to the orbit planner)
     * on first use.
     */
    public OrbitPlannerServantImpl getOrbitPlannerServant(OpVisitSpecification iVisit)
    {
        if (iVisit == null) {
            return null;
        }
        VisitStatus lStatus = ensureStatus(iVisit);
        if (lStatus.getOrbitPlannerServant() == null) {
            OpProposalSpecification lProposal = OrbitPlanner.findProposalAncestor(iVisit);
            // A visit with no proposal ancestor gets the proposal id "0".
            String lPropId = lProposal == null ? "0" : fOrbitPlanner.getSafePropId(lProposal);
            OrbitPlannerServantImpl lServant = new OrbitPlannerServantImpl(lPropId, iVisit, fContext);
            // Stored on the status before being handed to the orbit planner, so later calls for
            // this visit return this same servant.
            lStatus.setOrbitPlannerServant(lServant);
            fOrbitPlanner.addServant(iVisit, lServant);
        }
        return lStatus.getOrbitPlannerServant();
    }

    @Override
    public void setLeadSelection(OpVisitSpecification iVisit)
    {
        // Skips null, a selection of the visit that is already current, and selections made while
        // multiprocessing, so a run over several visits does not start a setup for each one.
        if (iVisit != null && iVisit != fCurrentVisit && !fMultiprocessing) {
            fOrbitPlanner.setupForVisitQueued(iVisit);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener iListener)
    {
        fChangeSupport.addPropertyChangeListener(iListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener iListener)
    {
        fChangeSupport.removePropertyChangeListener(iListener);
    }

    /** Passes a status change on to this manager's listeners and the tree. */
    @Override
    public void propertyChange(PropertyChangeEvent iEvent)
    {
        // Forwards the event unchanged, so listeners see the VisitStatus as source and its
        // property name.
        fChangeSupport.firePropertyChange(iEvent);
        // The source is expected to be a VisitStatus, as ensureStatus registers this manager on
        // each status it creates.
        OpVisitSpecification lVisit = ((VisitStatus) iEvent.getSource()).getVisit();
        int lIndex = fActiveVisits.indexOf(lVisit);
        // Only active visits have tree nodes. Example: active [A, B] and a change on B gives a
        // nodes-changed event at index 1; a change on an inactive visit reaches only the property
        // listeners.
        if (lIndex >= 0) {
            fireTree(new TreeModelEvent(this, new Object[] {ROOT}, new int[] {lIndex}, new Object[] {lVisit}), false);
        }
    }

    private VisitStatus ensureStatus(OpVisitSpecification iVisit)
    {
        // The lock makes check-and-create one step, so two threads asking for the same new visit
        // share one status and one listener registration.
        synchronized (fStatuses) {
            VisitStatus lStatus = fStatuses.get(iVisit);
            if (lStatus == null) {
                lStatus = new VisitStatus(iVisit);
                lStatus.addPropertyChangeListener(this);
                fStatuses.put(iVisit, lStatus);
            }
            return lStatus;
        }
    }

    private void fireActiveVisits()
    {
        // A null old value makes PropertyChangeSupport fire even when the list did not change.
        fChangeSupport.firePropertyChange(ACTIVE_VISITS, null, fActiveVisits);
        // A structure change on the root makes views reload all children, since the old indexes
        // may no longer match.
        fireTree(new TreeModelEvent(this, new Object[] {ROOT}), true);
    }

    private void fireTree(TreeModelEvent iEvent, boolean iStructure)
    {
        Runnable lFire = () -> {
            for (TreeModelListener lListener : fTreeListeners.getListeners(TreeModelListener.class)) {
                if (iStructure) {
                    lListener.treeStructureChanged(iEvent);
                } else {
                    lListener.treeNodesChanged(iEvent);
                }
            }
        };
        // Swing tree listeners expect the event thread; calls from other threads are posted there
        // and so arrive after this method returns.
        if (SwingUtilities.isEventDispatchThread()) {
            lFire.run();
        } else {
            SwingUtilities.invokeLater(lFire);
        }
    }

    @Override
    public Object getRoot()
    {
        return ROOT;
    }

    @Override
    public Object getChild(Object iParent, int iIndex)
    {
        // Any other parent, a visit included, has no children.
        return iParent == ROOT ? fActiveVisits.get(iIndex) : null;
    }

    @Override
    public int getChildCount(Object iParent)
    {
        return iParent == ROOT ? fActiveVisits.size() : 0;
    }

    @Override
    public boolean isLeaf(Object iNode)
    {
        // Every node but the root is a leaf, so the tree is one level deep.
        return iNode != ROOT;
    }

    /**
     * Edits from a view are ignored; the tree only reflects the active list.
     */
    @Override
    public void valueForPathChanged(TreePath iPath, Object iNewValue)
    {
    }

    @Override
    public int getIndexOfChild(Object iParent, Object iChild)
    {
        // Returns -1 for a child that is not active and for any parent other than the root.
        return iParent == ROOT ? fActiveVisits.indexOf(iChild) : -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener iListener)
    {
        fTreeListeners.add(TreeModelListener.class, iListener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener iListener)
    {
        fTreeListeners.remove(TreeModelListener.class, iListener);
    }
}
