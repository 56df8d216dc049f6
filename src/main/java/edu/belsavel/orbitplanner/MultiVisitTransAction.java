/*
 * Runs one subclass-defined operation over every actionable visit as a single queued batch.
 * actionPerformed queues a TransEvent, and when that event is processed, doTransEvent fetches the
 * visit manager's actionable visits and hands each one to actionPerformedOnVisit in list order.
 * For batches of more than one visit, the loop is bracketed by preprocessing and postprocessing,
 * which toggle the manager's multiprocessing flag. The loop also reports progress, and it is
 * registered as a task so that an interrupt request can stop it between visits.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.dmmapper.TransEventProcessor;
import edu.belsavel.hst.orbitplanner.dmmapper.TransOMEventImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.utilities.tasks.InterruptTaskEvent;
import edu.belsavel.utilities.tasks.InterruptTaskListener;
import edu.belsavel.utilities.tasks.TaskManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

public abstract class MultiVisitTransAction extends AbstractAction {

    public MultiVisitTransAction(String iName)
    {
        super(iName);
    }
    /**
     * Called once for each actionable visit, in list order, from inside the queued event rather
     * than from the Swing action itself.
     */
    abstract public void actionPerformedOnVisit(OpVisitSpecification iVisit);
    
    /**
     * Queue a single trans-event, which generates several trans to be run.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The event carries no visit, because doTransEvent chooses its own visits from the visit
        // manager.
        OrbitPlanner.putTransEvent(new TransEvent(null));
    }
    
    /**
     * Runs only when the batch holds more than one visit; subclasses may override it to add setup.
     */
    protected void preprocessing(VisitManager iVisitManager)
    {
        iVisitManager.setMultiprocessing(true);
    }
    
    protected void postprocessing(VisitManager iVisitManager)
    {
        iVisitManager.setMultiprocessing(false);
    }
    
    class TransEvent extends TransOMEventImpl implements InterruptTaskListener
    {
        /**
         * Set by taskInterruptRequested and read only before each visit starts, so the visit in
         * progress still completes.
         */
        boolean fInterrupted = false;
        
        public TransEvent(OpVisitSpecification iVisit)
        {
            super(iVisit, false);
            setForceApplicable(true);
        }

        /**
         * This method runs the multiple trans-operations in a batch.
         */
        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
        {

            VisitManager lVisitManager = OrbitPlanner.getVisitManager();
            // Get actionable visits.  Only run the operation on visits which are
            // actually affected (should be fewer)
            List lActiveVisits = lVisitManager.getActionableVisits();
            int lNumVisits = lActiveVisits.size();
            Iterator lIter = lActiveVisits.iterator();
            String lToolName = "Orbit Planner ";
            OpVisitSpecification lVisit = null;
            // Starting at one half reports the midpoint of each visit: with 4 visits the steps are
            // 12.5, 37.5, 62.5 and 87.5 percent.
            double lCount = .5;
    
            if (lNumVisits > 1) {
                preprocessing(lVisitManager);
                // Registering the task is what lets taskInterruptRequested reach this event; a
                // single visit is never registered and cannot be interrupted.
                TaskManager.getInstance().registerTask(this, "Updating Orbit Planner Display");
            }
    
            while (lIter.hasNext() && !fInterrupted) {
                lVisit = (OpVisitSpecification)lIter.next();
                
                if (lNumVisits > 1)
                    ProgressMonitor.setProgress(lToolName, 100.0 * (lCount / (double)lNumVisits) , 
                            lToolName + lVisit.toString());
                
                actionPerformedOnVisit(lVisit);
                lCount++;
            }
    
            // This step also runs after an interrupt, so multiprocessing is switched off and the
            // task is removed; the final progress still reads Completed.
            if (lNumVisits > 1) {
                postprocessing(lVisitManager);
                TaskManager.getInstance().unregisterTask(this);
                ProgressMonitor.setProgress(lToolName, 100.0, lToolName + " Completed");
            }
    
        }

        public void taskInterruptRequested(InterruptTaskEvent iEvent)
        {
            fInterrupted = true;            
        }
        
    }
}
