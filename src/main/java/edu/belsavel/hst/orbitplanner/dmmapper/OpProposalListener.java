/*
 * Turns property changes on proposal information objects into queued trans events that later write
 * the new values into the trans proposal spec. On each change, the property-to-method map is built
 * once from the first OpProposalInformation source, and the matching do method is then invoked by
 * reflection. Each do method reads the current value from the source, wraps it in an inner event
 * class and puts it on the OrbitPlanner trans queue. The queued event's doTransEvent later copies
 * that value into the ProposalSpec.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalInformation;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class OpProposalListener extends DmMapperChangeListener {

    /**
     * Maps property names to reflected do methods; both the category and the pure parallel
     * property names map to doCategory.
     */
    protected Hashtable lPropMethods = new Hashtable(3);
    /**
     * Once set, the map is never rebuilt, even if a method lookup failed part way through.
     */
    protected boolean fInitialized = false;
    protected OrbitPlanner fOrbitPlanner = null;

    public OpProposalListener(OrbitPlanner iOrbitPlanner) {
        super();
        fOrbitPlanner = iOrbitPlanner;
    }

    /**
     * This implements the listener interface
     *
     * @param iEvent The property change event received.
     */
    @Override
    public void propertyChange(PropertyChangeEvent iEvent) {
        String lPropName = iEvent.getPropertyName();
        Object lSource = iEvent.getSource();
        Object[] lArgs = {lSource};
        // Must run before the lookup because the map stays empty until a source that is an
        // OpProposalInformation arrives; until then every change is only logged.
        setupPropertyMap(lSource);
        Method lMethod = (Method) lPropMethods.get(lPropName);

        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(),
                "Proposal property change: " + lPropName + ", from: " + lSource);

        // Properties with no mapped method are logged and otherwise ignored.
        if (lMethod != null) {
            try {
                // The event source is passed as the single argument of the do method.
                lMethod.invoke(this, lArgs);
            } catch (InvocationTargetException ex) {
                MessageLogger.getInstance().writeError(Opms.getSource(),
                    "InvocationTargetException trying to dispatch proposal property: " + lPropName);
                ex.printStackTrace();
            }

            catch (IllegalAccessException ex) {
                MessageLogger.getInstance().writeError(Opms.getSource(),
                    "IllegalAccessException trying to dispatch proposal property: " + lPropName);
            }
        }
    }

    /**
     * Does the work to setup map between property and its callback, if the
     * callback not already set up.
     */
    public void setupPropertyMap(Object iSpec) {
        Class lThisClass = getClass();
        Class[] lArgs = {OpProposalInformation.class};

        if (!fInitialized && iSpec instanceof OpProposalInformation) {

            try {
                // getMethod finds only public methods, so each do method must stay public and take
                // exactly one OpProposalInformation parameter.
                lPropMethods.put(((OpProposalInformation)iSpec).getPhase2IdPropertyName(),
                    lThisClass.getMethod("doPhase2Id", lArgs));
                lPropMethods.put(((OpProposalInformation)iSpec).getCategoryPropertyName(),
                    lThisClass.getMethod("doCategory", lArgs));
                lPropMethods.put(((OpProposalInformation)iSpec).getCyclePropertyName(),
                    lThisClass.getMethod("doCycle", lArgs));

                /*
                 * The pure parallel state changes the Trans Category field,
                 * so it is handled by doCategory.
                 */
                lPropMethods.put(((OpProposalInformation)iSpec).getPureParallelProposalPropertyName(),
                    lThisClass.getMethod("doCategory", lArgs));
            } catch (NoSuchMethodException e) {

                MessageLogger.getInstance().writeError(Opms.getSource(),
                    "Exception in setupPropertyMap in OpProposalListener");
            }

            // Set even after a NoSuchMethodException, so entries put before the failure stay and
            // later ones are never added.
            fInitialized = true;
        }
    }

    public void doPhase2Id(OpProposalInformation iSpec) {
        Integer lPropIdInt = iSpec.getPhase2ID();
        int lPropId = 0;
        // A null Phase2 ID is sent as 0.
        if (lPropIdInt != null) lPropId = lPropIdInt;

        TransOMEvent lTransEvent = new Phase2IdEvent(iSpec, lPropId);

        // Place the event in the trans queue.
        OrbitPlanner.putTransEvent(lTransEvent);
        // Of the do methods, only doPhase2Id refreshes the planner label.
        fOrbitPlanner.refreshLabel();
    }

    /**
     * The doTransEvent calls the appropriate mapper to do the actual work on
     * the trans.
     */
    protected class Phase2IdEvent extends TransOMEventImpl {

        public Phase2IdEvent(OpProposalInformation iSpec, int iNewValue) {
            // The current fEventsInvalidateDisplay value is captured when the event is built, so
            // doAllProperties can change it for the events it creates.
            super(iSpec, OpProposalListener.this.fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {

            // Looks up the trans proposal spec for the object this event was created from.
            ProposalSpec lSpec = iEventProcessor.getTransProposalSpec(iTrans, this, fObjectId);
            lSpec.proposalId(fIntVal);
        }
    }

    public void doCategory(OpProposalInformation iSpec) {
        String lCategory = iSpec.getCategory();
        Boolean lPureParallel = iSpec.getPureParallelProposal();
        // For example, category "GO" with pure parallel true becomes "GO/PAR"; a null or empty
        // category or a null flag leaves the category unchanged, and a null category is still
        // queued.
        if (lPureParallel != null && lCategory != null && !"".equals(lCategory)) {
            if (lPureParallel.booleanValue()) {
                lCategory += "/PAR";
            }
        }
        TransOMEvent lTransEvent = new CategoryEvent(iSpec, lCategory);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class CategoryEvent extends TransOMEventImpl {

        public CategoryEvent(OpProposalInformation iSpec, String iNewValue) {
            super(iSpec, OpProposalListener.this.fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {

            ProposalSpec lSpec = iEventProcessor.getTransProposalSpec(iTrans, this, fObjectId);
            // The category string is turned into a trans string object by the processor before it
            // is stored.
            lSpec.proposalType(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doCycle(OpProposalInformation iSpec) {
        if (iSpec.getCycle() != null) {
            // A null cycle queues nothing; a non-numeric cycle throws NumberFormatException, which
            // is not caught here.
            int lCycle = Integer.parseInt(iSpec.getCycle());
            TransOMEvent lTransEvent = new CycleEvent(iSpec, lCycle);
            OrbitPlanner.putTransEvent(lTransEvent);
        }
    }
    
    protected class CycleEvent extends TransOMEventImpl {

        public CycleEvent(OpProposalInformation iSpec, Integer iNewValue) {
            super(iSpec, OpProposalListener.this.fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {

            ProposalSpec lSpec = iEventProcessor.getTransProposalSpec(iTrans, this, fObjectId);
            // Reads fIntegerVal, which holds the parsed cycle passed in as an Integer.
            lSpec.cycle(iEventProcessor.getIntegerObject(fIntegerVal));

        }
    }
    
    /**
     * Call doXXX for all property changes that we care about.  Can be called
     * standalone (i.e., not triggered by property change event).
     */
    @Override
    public void doAllProperties(TinaDocumentElement iSpec,
                                boolean iEventsInvalidateDisplay) {
        // The caller's display setting applies only to events created during this call; finally
        // restores the previous value even if a do method throws.
        boolean lSaveValue = fEventsInvalidateDisplay;

        fEventsInvalidateDisplay = iEventsInvalidateDisplay;

        try {
            if (iSpec instanceof OpProposalInformation) {
                // Events are queued in this order: category, then Phase2 ID, then cycle.
                doCategory((OpProposalInformation) iSpec);
                doPhase2Id((OpProposalInformation) iSpec);
                doCycle((OpProposalInformation) iSpec);
            }
        } finally {
            fEventsInvalidateDisplay = lSaveValue;
        }
    }
}
