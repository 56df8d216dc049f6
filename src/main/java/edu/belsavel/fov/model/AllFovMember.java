package edu.belsavel.fov.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.tree.TreeNode;

/**
 * A node of the field-of-view tree the Aladin tool mirrors: the root, a group (a visit) or a FoV
 * (an exposure). Members report their changes as property changes, delivered on one "FoV"
 * thread: the listeners talk to Aladin and wait for its answers, which Aladin gives only while the
 * Swing event thread is free.
 */
public abstract class AllFovMember implements TreeNode {

    private static Thread sFovThread = null;
    private static final ExecutorService sFovExecutor = Executors.newSingleThreadExecutor(r -> {
        sFovThread = new Thread(r, "FoV events");
        sFovThread.setDaemon(true);
        return sFovThread;
    });

    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);
    private AllFovMember fParent = null;
    private final Vector<AllFovMember> fChildren = new Vector<>();

    /** Whether the member can be drawn (e.g. its target has a position). */
    public abstract boolean isValid();

    /** The member's label, unique among the members shown; it names its Aladin folder. */
    public abstract String getUniqueLabel();

    public void add(AllFovMember iChild) {
        iChild.fParent = this;
        fChildren.add(iChild);
    }

    public void removeAllChildren() {
        for (AllFovMember lChild : fChildren) {
            lChild.fParent = null;
        }
        fChildren.clear();
    }

    @Override
    public TreeNode getChildAt(int iIndex) {
        return fChildren.get(iIndex);
    }

    @Override
    public int getChildCount() {
        return fChildren.size();
    }

    @Override
    public TreeNode getParent() {
        return fParent;
    }

    @Override
    public int getIndex(TreeNode iNode) {
        return fChildren.indexOf(iNode);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return fChildren.isEmpty();
    }

    @Override
    public Enumeration<? extends TreeNode> children() {
        return Collections.enumeration(fChildren);
    }

    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fSupport.addPropertyChangeListener(iListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fSupport.removePropertyChangeListener(iListener);
    }

    protected void firePropertyChange(String iName, Object iOld, Object iNew) {
        invokeOnFovThread(() -> fSupport.firePropertyChange(iName, iOld, iNew));
    }

    /** Runs iTask on the FoV thread: at once when called there, else queued after earlier tasks. */
    public static Future<?> invokeOnFovThread(Runnable iTask) {
        if (Thread.currentThread() == sFovThread) {
            iTask.run();
            return CompletableFuture.completedFuture(null);
        }
        return sFovExecutor.submit(iTask);
    }

    @Override
    public String toString() {
        return getUniqueLabel();
    }
}
