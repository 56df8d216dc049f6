/*
 * Keeps orbit-planner listeners attached to the document elements of a Tina context and pushes
 * element properties into the orbit planner. The constructor builds one listener per element kind
 * and groups them into per-type arrays, which getListenerForType selects by runtime type. It
 * attaches them to every element already present, and only then registers for add and remove
 * notifications. allElementsChanged attaches listeners to added elements and processes their
 * properties, then detaches listeners and removes planner-side objects for removed ones. Visits
 * also get VisitManager registration and a TIC data listener, and exposures get their optional
 * parameter container watched. The orbit-number methods forward to the shared exposure copy
 * listener.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import com.google.common.collect.Lists;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureGroup;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureRequirements;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpFixedTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpInstrumentParameters;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalInformation;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.orbitplanner.VisitManager;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OpDataModelMonitor implements TinaAllElementsListener {

    protected TinaContext fContext;
    protected OpExposureGroupListener fExposureGroupListener;
    protected OpExposureListener fExposureListener;
    protected OpExposureCopyListener fExposureCopyListener;
    protected OpExposureRequirementsListener fExposureRequirementsListener;
    protected OpInstrumentParametersListener fInstrumentParametersListener;
    protected OpProposalListener fProposalListener;
    protected OpTargetListener fTargetListener;
    protected OpVisitListener fVisitListener;
    /**
     * Listens to each visit's TIC data rather than to document elements, so it has no array entry
     * and is attached in addSpecialVisitHandlers.
     */
    protected TicDataListener fTicUpdateRequestListener;

    /**
     * Listeners attached to an element, chosen by getListenerForType; each array is walked in
     * order and null entries are skipped.
     */
    protected DmMapperChangeListener[] fExposureGroupListeners;
    protected DmMapperChangeListener[] fExposureListeners;
    protected DmMapperChangeListener[] fExposureCopyListeners;
    protected DmMapperChangeListener[] fInstrumentParametersListeners;
    protected DmMapperChangeListener[] fProposalListeners;
    protected DmMapperChangeListener[] fTargetListeners;
    protected DmMapperChangeListener[] fVisitListeners;
    protected OrbitPlanner fOrbitPlanner = null;
    protected VisitManager fVisitManager = null;

    public OpDataModelMonitor(TinaContext iContext, OrbitPlanner iOrbitPlanner, VisitManager iVisitManager) {
        fContext = iContext;
        fOrbitPlanner = iOrbitPlanner;
        fVisitManager = iVisitManager;

        fExposureGroupListener = new OpExposureGroupListener();
        fExposureGroupListeners = new DmMapperChangeListener[] {fExposureGroupListener};

        fExposureListener = new OpExposureListener(fOrbitPlanner);
        fExposureRequirementsListener = new OpExposureRequirementsListener();
        // Exposures get two listeners; the special exposure handling is keyed to index 0, the
        // exposure listener, so it runs once per exposure and not again for the requirements
        // listener.
        fExposureListeners = new DmMapperChangeListener[] {fExposureListener, fExposureRequirementsListener};

        fExposureCopyListener = new OpExposureCopyListener();
        fExposureCopyListeners = new DmMapperChangeListener[] {fExposureCopyListener};

        fInstrumentParametersListener = new OpInstrumentParametersListener();
        fInstrumentParametersListeners = new DmMapperChangeListener[] {fInstrumentParametersListener};

        fProposalListener = new OpProposalListener(fOrbitPlanner);
        fProposalListeners = new DmMapperChangeListener[] {fProposalListener};

        fTargetListener = new OpTargetListener();
        fTargetListeners = new DmMapperChangeListener[] {fTargetListener};

        // The visit listener shares the same exposure copy listener instance that the orbit-number
        // methods configure.
        fVisitListener = new OpVisitListener(fOrbitPlanner, fExposureCopyListener);
        fVisitListeners = new DmMapperChangeListener[] {fVisitListener};
        fTicUpdateRequestListener = new TicDataListener(fOrbitPlanner, fVisitManager);

        // The listeners above must exist before this pass runs, and the monitor registers with the
        // context for change notifications only after it.
        addListenersForExistingObjects();
        fContext.addAllElementsListener(this);

    }

    /**
     * Passes false for property processing, so only listeners and the visit and exposure
     * registrations are set up; properties are loaded separately, for example through
     * loadPropertiesForVisit.
     */
    public void addListenersForExistingObjects(){
        // Attach listeners to all elements currently in the context
        addListenersForElements(fContext.getAllDocumentElements(true), false, false);

    }

    public void loadCurrentContext() {
    }

    public void allElementsChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        try {
            // Added elements are handled before removed ones; when the batch holds a proposal
            // specification, properties are still processed but without invalidating the display,
            // so loading a proposal with three exposures calls doAllProperties with false for
            // each.
            List<TinaDocumentElement> lAddedElements = Lists.newArrayList(iAdded);
            addListenersForElements(lAddedElements, true, !containsProposalSpecification(lAddedElements));
            removeListenersAndRemoteObjectsForElements(Lists.newArrayList(iRemoved));
        } catch (Exception e) {
            System.err.println("Error in allElementsChanged: " + e);
            e.printStackTrace();
        }
    }

    /**
     * This returns true if iElements includes an instance of OpProposalSpecification.
     */
    public static boolean containsProposalSpecification(List iElements) {
        // Stops at the first match; an empty list gives false.
        boolean found = false;
        Iterator iter = iElements.iterator();
        while (!found && iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof OpProposalSpecification) {
                found = true;
            }
        }
        return found;
    }

    public void addListenersForElements(List<TinaDocumentElement> iElements, boolean iDoProperties, boolean iInvalidateDisplay) {
        // Attach the listeners for each element's type and optionally process its properties
        Iterator iter = iElements.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            // Elements of types without listeners get null here and are skipped entirely,
            // including the special handlers.
            DmMapperChangeListener[] lListeners = getListenerForType(o);
            if (lListeners != null) {
                for (int i = 0; i < lListeners.length; i++) {
                    if (lListeners[i] != null) {
                        // The cast assumes every element with listeners is a TinaDocumentElement;
                        // any other object would throw ClassCastException.
                        TinaDocumentElement tde = (TinaDocumentElement) o;
                        lListeners[i].addAsListenerTo(tde);
                        if (iDoProperties) {
                            lListeners[i].doAllProperties(tde, iInvalidateDisplay);
                        }
                        // Visit and exposure handlers run inside the listener loop, after that
                        // listener is attached and its properties processed.
                        if (lListeners[i] == fVisitListener) {
                            addSpecialVisitHandlers((OpVisitSpecification) o);
                        }
                        if (lListeners[i] == fExposureListeners[0]) {
                            addSpecialExposureHandlers((OpExposureSpecification) o, iDoProperties, iInvalidateDisplay);
                        }
                    }
                }

            }
        }
    }

    /**
     * Registers iVisit with the VisitManager, initializes its up-to-date state
     * from the visit's TIC data, and listens for TIC data changes.
     */
    protected void addSpecialVisitHandlers(OpVisitSpecification iVisit) {
        // The visit is registered before its state is set. Its display counts as up to date only
        // when the TIC data is current and the planner reports the visit restorable; for example
        // current data on a non-restorable visit marks the visit up to date but not its display.
        fVisitManager.addVisit(iVisit);
        OpTicData lTicData = iVisit.getOpTicData();
        boolean lTicDataCurrent = lTicData.isTicDataCurrent();
        this.fVisitManager.setVisitUpToDate(iVisit, lTicDataCurrent);
        this.fVisitManager.setDisplayUpToDate(iVisit, lTicDataCurrent && fOrbitPlanner.isVisitRestorable(iVisit));
        lTicData.addPropertyChangeListener(fTicUpdateRequestListener);
        iVisit.setOrbitsViewsFactory(this.fOrbitPlanner);
    }

    protected void addSpecialExposureHandlers(OpExposureSpecification iExposure, boolean iDoProperties, boolean iInvalidateDisplay) {
        // The optional parameter container is reached through the exposure and listened to
        // separately, and it is processed with the same flags as the exposure itself.
        OpInstrumentParameters lInstrParms = iExposure.getOpOptionalParameterContainer();
        fInstrumentParametersListener.addAsListenerTo(lInstrParms);
        if (iDoProperties) {
            fInstrumentParametersListener.doAllProperties(lInstrParms, iInvalidateDisplay);
        }
    }

    public void removeListenersAndRemoteObjectsForElements(List iElements) {

        // The orbit planner is told about the whole removed list before any listener is detached
        // or remote object dropped.
        fOrbitPlanner.elementsRemoved(iElements);
        Iterator iter = iElements.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            DmMapperChangeListener[] lListeners = getListenerForType(o);
            if (lListeners != null) {
                for (int i = 0; i < lListeners.length; i++) {
                    if (lListeners[i] != null) {
                        lListeners[i].removeAsListenerFrom((TinaDocumentElement) o);
                        if (lListeners[i] == fVisitListener) {
                            removeSpecialVisitHandlers((OpVisitSpecification) o);
                        }
                        if (lListeners[i] == fExposureListeners[0]) {
                            removeSpecialExposureHandlers((OpExposureSpecification) o);
                        }
                    }
                }
                // Logging and remote removal happen only for elements that had listeners; other
                // types pass through silently.
                MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Removing object: " + o));
                removeRemoteObject(o);
            }
        }
    }

    protected void removeSpecialVisitHandlers(OpVisitSpecification iVisit) {
        OpTicData lTicData = iVisit.getOpTicData();
        // Reverses addSpecialVisitHandlers: the TIC listener is detached before the visit leaves
        // the VisitManager.
        lTicData.removePropertyChangeListener(fTicUpdateRequestListener);
        this.fVisitManager.removeVisit(iVisit);
    }

    protected void removeSpecialExposureHandlers(OpExposureSpecification iExposure) {
        OpInstrumentParameters lInstrParms = iExposure.getOpOptionalParameterContainer();
        fInstrumentParametersListener.removeAsListenerFrom(lInstrParms);
    }

    protected void removeRemoteObject(Object o) {
        // Only non-copy exposures, targets and exposure groups have planner-side objects to drop
        // here; every other type, including visits, falls through with no action.
        if (isExposureSpecification(o)) {
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Removing object exposure: " + o));
            fExposureListener.doRemoveExposure((OpExposureSpecification) o);
        } else if (o instanceof OpTarget) {
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Removing object target: " + o));
            fTargetListener.doRemoveTarget((OpTarget) o);
        } else if (o instanceof OpExposureGroup) {
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Removing object exposure group: " + o));
            fExposureGroupListener.doRemoveGroup((OpExposureGroup) o);
        }
    }

    protected DmMapperChangeListener[] getListenerForType(Object o) {
        // The order of checks matters because the first match wins; an object that is both an
        // exposure specification and a copy falls to the copy listeners, and unmatched types
        // return null.
        DmMapperChangeListener[] lListeners = null;
        if (isExposureSpecification(o)) {
            lListeners = fExposureListeners;
        } else if (o instanceof OpExposureCopy) {
            lListeners = fExposureCopyListeners;
        } else if (o instanceof OpInstrumentParameters) {
            lListeners = fInstrumentParametersListeners;
        } else if (o instanceof OpProposalInformation) {
            lListeners = fProposalListeners;
        } else if (o instanceof OpTarget) {
            lListeners = fTargetListeners;
        } else if (o instanceof OpVisitSpecification) {
            lListeners = fVisitListeners;
        } else if (o instanceof OpExposureGroup) {
            lListeners = fExposureGroupListeners;
        }

        return lListeners;
    }

    public boolean isExposureSpecification(Object iObject) {
        // Exposure copies are excluded so they are mapped by the copy listeners instead of the
        // exposure listeners.
        return ((iObject instanceof OpExposureSpecification) && !(iObject instanceof OpExposureCopy));
    }

    public void loadPropertiesForVisit(OpVisitSpecification iVisit) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Loading properties for visit: " + iVisit));
        // Loads without invalidating the display: the visit's own properties first, then each
        // child in list order.
        List lChildren = iVisit.getAllChildren();
        fVisitListener.doAllProperties(iVisit, false);

        Iterator i = lChildren.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            // The checks are independent ifs, so a child matching several types is processed by
            // each matching listener; an exposure also has its optional parameter container
            // processed here.
            if (isExposureSpecification(o)) {
                OpExposureSpecification lExpSpec = (OpExposureSpecification) o;
                fExposureListener.doAllProperties(lExpSpec, false);
                fInstrumentParametersListener.doAllProperties(lExpSpec.getOpOptionalParameterContainer(), false);
            }
            if (o instanceof OpExposureRequirements) {
                fExposureRequirementsListener.doAllProperties((OpExposureRequirements) o, false);
            }
            if (o instanceof OpInstrumentParameters) {
                fInstrumentParametersListener.doAllProperties((OpInstrumentParameters) o, false);
            }
            if (o instanceof OpExposureCopy) {
                fExposureCopyListener.doAllProperties((OpExposureCopy) o, false);
            }
            if (o instanceof OpExposureGroup) {
                fExposureGroupListener.doAllProperties((OpExposureGroup) o, false);
            }
        }
    }

    public void loadPropertiesForDocument(OpProposalSpecification iProposal) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Loading properties for proposal: " + iProposal));
        // Unlike loadPropertiesForVisit this is an else-if chain, so each child goes to at most
        // one listener; visits and exposures are only logged here.
        List lChildren = iProposal.getAllChildren();
        Iterator i = lChildren.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), ("Child of proposal: " + o));
            if (o instanceof OpProposalInformation) {
                MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "instance of HSTProposalInformation");
                fProposalListener.doAllProperties((OpProposalInformation) o, false);
            } else if (o instanceof OpTarget) {
                MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "instance of Target");
                fTargetListener.doAllProperties((OpTarget) o, false);
            } else if (o instanceof OpFixedTarget) {
                MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "instance of FixedTarget");
            }
        }
    }

    /**
     * Each orbit-number method forwards to the exposure copy listener and does nothing if it is
     * null.
     */
    public void setOrbitNumberLimits(OpVisitSpecification iVisitSpec) {
        if (fExposureCopyListener != null) {
            fExposureCopyListener.setOrbitNumberLimitsDeferred(iVisitSpec);
        }
    }

    public void setOrbitNumberValidation(boolean iOrbitNumberValidation) {
        if (fExposureCopyListener != null) {
            fExposureCopyListener.setAutoSetOrbitNumberLimits(iOrbitNumberValidation);
        }
    }

    /**
     * Controls whether later exposure copy events count as display-invalidating user changes,
     * through the flag inherited from DmMapperChangeListener.
     */
    public void setOrbitNumberDisplayInvalidation(boolean iOrbitNumberDisplayInvalidation) {
        if (fExposureCopyListener != null) {
            fExposureCopyListener.setEventsInvalidateDisplay(iOrbitNumberDisplayInvalidation);
        }
    }

    public void resetActualDurations(OpVisitSpecification iVisitSpec) {
        if (fExposureCopyListener != null) {
            fExposureCopyListener.resetActualDurations(iVisitSpec);
        }
    }

    public void resetOrbitNumbers(OpVisitSpecification iVisitSpec) {
        if (fExposureCopyListener != null) {
            fExposureCopyListener.resetOrbitNumbers(iVisitSpec);
        }
    }

}
