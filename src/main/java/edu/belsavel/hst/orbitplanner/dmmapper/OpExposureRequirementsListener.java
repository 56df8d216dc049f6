/*
 * Turns property changes on an exposure's requirements object into trans events for the orbit
 * planner. A reflection table maps each property name, as reported by the requirements object, to
 * a public handler. processProperty looks the name up and invokes that handler. Each handler reads
 * the current value from the requirements, normalizes it (unit conversion, defaults for missing
 * values, boolean coercion) and passes an event object to OrbitPlanner.putTransEvent. Each event
 * class keeps its values until doTransEvent writes them into the exposure spec of a Trans message.
 * doAllProperties replays every registered property name through the same path.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.apt.model.toolinterfaces.XYOffsetObjectModel;
import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureRequirements;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is for listening to ST exposure requirements OMs and generating
 * exposure trans messages.
 */

public class OpExposureRequirementsListener extends DmMapperChangeListener {

    // Table of methods to call depending on the name of the property that changed
    protected Hashtable<String, Method> fPropMethods =
        new Hashtable<String, Method>(15);
    /**
     * Guards setupPropertyMap so the table is filled only on the first call. Later calls reuse it
     * even when handed a different requirements object, so the keys are the property names
     * reported by the first object seen.
     */
    protected boolean fInitialized = false;

    /**
     * Set up the hashtable that maps property names to methods to call when
     * the property changes.
     */
    public void setupPropertyMap(
        OpExposureRequirements iSpec) {

        // Uses the runtime class rather than the declared one, so a subclass that overrides a
        // public handler has its override found by getMethod.
        Class<? extends OpExposureRequirementsListener> lThisClass =
            this.getClass();
        // Every handler must be public and have exactly this parameter list (spec, requirements,
        // property name, unset flag). Otherwise getMethod throws NoSuchMethodException.
        Class<?>[] lArgs = new Class[] {
            OpExposureSpecification.class, OpExposureRequirements.class, String.class,
            boolean.class
        };

        // Hashtable rejects null keys, so if any of the property-name getters below returns null,
        // put throws NullPointerException. Two getters returning the same name would leave only
        // the later handler in the table.
        if (!fInitialized) {
            try {
                // A fixed key, not one taken from iSpec. Its handler, doPropertiesChanged, has an
                // empty body, so this name is accepted but produces no event.
                fPropMethods.put(
                    "Properties",
                    lThisClass.getMethod("doPropertiesChanged", lArgs));
                fPropMethods.put(
                    iSpec.getPosTargPropertyName(),
                    lThisClass.getMethod("doPosTarg", lArgs));
                fPropMethods.put(
                    iSpec.getSamePosAsPropertyName(),
                    lThisClass.getMethod("doSamePosAs", lArgs));
                fPropMethods.put(
                    iSpec.getSpatialScanPropertyName(),
                    lThisClass.getMethod("doSpatialScan", lArgs));
                fPropMethods.put(
                    iSpec.getSpatialScanRatePropertyName(),
                    lThisClass.getMethod("doSpatialScanRate", lArgs));
                fPropMethods.put(
                    iSpec.getSpatialScanOrientPropertyName(),
                    lThisClass.getMethod("doSpatialScanOrient", lArgs));
                fPropMethods.put(
                    iSpec.getSpatialScanDirectionPropertyName(),
                    lThisClass.getMethod("doSpatialScanDirection", lArgs));
                fPropMethods.put(
                    iSpec.getSpatialScanNumLinesPropertyName(),
                    lThisClass.getMethod("doSpatialScanNumLines", lArgs));
                // The line-separation property is routed to doSpatialScanWidth. A line-separation
                // change therefore emits a scan width event.
                fPropMethods.put(
                    iSpec.getSpatialScanLineSepPropertyName(),
                    lThisClass.getMethod("doSpatialScanWidth", lArgs));
                fPropMethods.put(
                    iSpec.getSAAContourPropertyName(),
                    lThisClass.getMethod("doSaaContour", lArgs));
                fPropMethods.put(
                    iSpec.getRealtimeAnalysisPropertyName(),
                    lThisClass.getMethod("doRealtimeAnalysis", lArgs));
                fPropMethods.put(
                    iSpec.getRequiresUplinkPropertyName(),
                    lThisClass.getMethod("doRequiresUplink", lArgs));
                fPropMethods.put(
                    iSpec.getRequiresEphemerisCorrectionPropertyName(),
                    lThisClass.getMethod("doRequiresEphemerisCorrection", lArgs));
                fPropMethods.put(
                    iSpec.getLowSkyPropertyName(),
                    lThisClass.getMethod("doLowSky", lArgs));
                fPropMethods.put(
                    iSpec.getExpandPropertyName(),
                    lThisClass.getMethod("doExpand", lArgs));
                // Phase start and phase end share doPhase, because doPhase always reads both ends
                // and may adjust the start relative to the end.
                fPropMethods.put(
                    iSpec.getPhaseStartPropertyName(),
                    lThisClass.getMethod("doPhase", lArgs));
                // Second key for doPhase. A full replay through doAllProperties therefore runs
                // doPhase twice and emits two identical phase events.
                fPropMethods.put(
                    iSpec.getPhaseEndPropertyName(),
                    lThisClass.getMethod("doPhase", lArgs));
                fPropMethods.put(
                    iSpec.getShadowPropertyName(),
                    lThisClass.getMethod("doShadow", lArgs));
                fPropMethods.put(
                    iSpec.getGSAcqScenarioPropertyName(),
                    lThisClass.getMethod("doGsAcqScenario", lArgs));
                fPropMethods.put(
                    iSpec.getGSPairPropertyName(),
                    lThisClass.getMethod("doGsPair", lArgs));
                fPropMethods.put(
                    iSpec.getNewAlignmentPropertyName(),
                    lThisClass.getMethod("doNewAlignment", lArgs));
                // New-obset and its full-acquisition flag share doNewObset, because the full-acq
                // value sent depends on the new-obset value.
                fPropMethods.put(
                    iSpec.getNewObsetPropertyName(),
                    lThisClass.getMethod("doNewObset", lArgs));
                fPropMethods.put(
                    iSpec.getNewObsetFullAcqPropertyName(),
                    lThisClass.getMethod("doNewObset", lArgs));
                fPropMethods.put(
                    iSpec.getUseOffsetPropertyName(),
                    lThisClass.getMethod("doUseOffset", lArgs));
                fPropMethods.put(
                    iSpec.getSaveOffsetPropertyName(),
                    lThisClass.getMethod("doSaveOffset", lArgs));
                fPropMethods.put(
                    iSpec.getExpPCSModePropertyName(),
                    lThisClass.getMethod("doExpPcsMode", lArgs));
                fPropMethods.put(
                    iSpec.getObsetIDPropertyName(),
                    lThisClass.getMethod("doObsetId", lArgs));
                fPropMethods.put(
                    iSpec.getFormatPropertyName(),
                    lThisClass.getMethod("doFormat", lArgs));
                fPropMethods.put(
                    iSpec.getMaxDurTimePropertyName(),
                    lThisClass.getMethod("doMaxDurTime", lArgs));
                fPropMethods.put(
                    iSpec.getMinDurTimePropertyName(),
                    lThisClass.getMethod("doMinDurTime", lArgs));
                fPropMethods.put(
                    iSpec.getMaxDurPercentPropertyName(),
                    lThisClass.getMethod("doMaxDurPercent", lArgs));
                fPropMethods.put(
                    iSpec.getMinDurPercentPropertyName(),
                    lThisClass.getMethod("doMinDurPercent", lArgs));
                fPropMethods.put(
                    iSpec.getSpecComPropertyName(),
                    lThisClass.getMethod("doSpecCom", lArgs));
                fPropMethods.put(
                    iSpec.getSCInstructPropertyName(),
                    lThisClass.getMethod("doSCInstruct", lArgs));
                fPropMethods.put(iSpec.getQasistatesPropertyName(), lThisClass.getMethod("doQasistates", lArgs));
                fPropMethods.put(iSpec.getQesiparmPropertyName(), lThisClass.getMethod("doQesiparm", lArgs));
                fPropMethods.put(iSpec.getQelogsheetPropertyName(), lThisClass.getMethod("doQelogsheet", lArgs));
                // After-by start and end share doAfterBy, which always sends both values together
                // in a single setAfterBy call.
                fPropMethods.put(
                    iSpec.getAfterByStartPropertyName(),
                    lThisClass.getMethod("doAfterBy", lArgs));
                fPropMethods.put(
                    iSpec.getAfterByEndPropertyName(),
                    lThisClass.getMethod("doAfterBy", lArgs));
                fPropMethods.put(iSpec.getPeriodPropertyName(), lThisClass.getMethod("doPeriod", lArgs));
                fPropMethods.put(iSpec.getZeroPhasePropertyName(), lThisClass.getMethod("doZeroPhase", lArgs));
                fPropMethods.put(iSpec.getPureParallelPropertyName(), lThisClass.getMethod("doPureParallel", lArgs));
                // The exposure-level and proposal-level pure-parallel names both route to
                // doPureParallel. That handler reads only getPureParallel, whichever name changed.
                fPropMethods.put(
                    iSpec.getProposalPureParallelPropertyName(),
                    lThisClass.getMethod("doPureParallel", lArgs));
            } catch (NoSuchMethodException e) {
                // A missing handler stops the remaining puts. The entries already added stay in
                // the table, and the error is logged with a stack trace rather than rethrown.
                MessageLogger.getInstance().writeError(
                    Opms.getSource(),
                    "Exception in setupPropertyMap in OpExposureListener");
                e.printStackTrace();
            }
            // Set whether or not the lookup finished, so a failed lookup is not retried on the
            // next call.
            fInitialized = true;
        }
    }

    /**
     * Entry point for bean property events. The event source must be the requirements object
     * itself, and a change is never treated as an unset.
     */
    @Override
    public void propertyChange(
        PropertyChangeEvent iEvent) {
        processProperty(
            (OpExposureRequirements) iEvent.getSource(),
            iEvent.getPropertyName(),
            false);
    }

    /**
     * Dispatches one property by name. The table is built lazily on the first call, so this method
     * works without any separate setup. A name with no handler is only logged as verbose info and
     * produces no event.
     */
    public void processProperty(
        OpExposureRequirements iReq,
        String iPropName,
        boolean iUnset) {

        setupPropertyMap(iReq);

        // Process the individual property change.
        Method lMethod = fPropMethods.get(iPropName);
        // The same object is passed as both the exposure specification and the requirements. A
        // source that is not an OpExposureSpecification fails here with ClassCastException.
        OpExposureSpecification lExpSpec = (OpExposureSpecification) iReq;

        // Method.invoke unboxes the Boolean back to the handler's boolean parameter. The order of
        // this array must match the parameter list built in setupPropertyMap.
        Object[] lArgs = new Object[] {
            lExpSpec, iReq, iPropName, iUnset
        };

        MessageLogger.getInstance().writeVerboseInfo(
            Opms.getSource(),
            "Processing SR property: " + iPropName + ", from: " + iReq);

        if (lMethod != null) {
            try {
                // The handler runs on this listener instance, so any state it reads, such as
                // fEventsInvalidateDisplay, is this listener's.
                lMethod.invoke(this, lArgs);
            } catch (InvocationTargetException ex) {
                // An exception thrown inside a handler arrives wrapped in
                // InvocationTargetException. It is logged and printed, not propagated, so one
                // failing property does not stop the properties that follow in doPropertyList.
                MessageLogger.getInstance().writeError(
                    Opms.getSource(),
                    "InvocationTargetException trying to dispatch exposure property: "
                        + iPropName);
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                // Should not occur for handlers found by getMethod, since getMethod returns only
                // public methods. This branch logs without a stack trace.
                MessageLogger.getInstance().writeError(
                    Opms.getSource(),
                    "IllegalAccessException trying to dispatch exposure property: "
                        + iPropName);
            }
        }
    }

    /**
     * Collapses a tri-state Boolean to a primitive. An unset request and a missing value both
     * become false; otherwise the stored value is used. For example, (null, false) gives false,
     * (TRUE, true) gives false and (TRUE, false) gives true.
     */
    protected boolean computeBooleanVal(
        Boolean iNewValue,
        boolean iUnset) {
        boolean lRet;

        if ((iUnset == true) || (iNewValue == null)) {
            lRet = false;
        } else {
            lRet = iNewValue.booleanValue();
        }

        return lRet;
    }

    /*
     * Handlers for the properties of the exposure requirements. Each handler
     * is named after its property, with "do" in place of the "get" or "set"
     * prefix. For Example:
     * 
     *     getSamePosAs => doSamePosAs
     *     setSpatialScan => doSpatialScan
     */

    public void doPropertiesChanged(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iReq,
        String iPropertyName,
        boolean iUnset) {
    }

    /**
     * Always sends X and Y together, so a change to either coordinate rewrites both in the
     * exposure spec.
     */
    public void doPosTarg(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        XYOffsetObjectModel lOffset = iSpec.getOpPosTarg();
        Double x = null;
        Double y = null;

        if (lOffset != null) {
            x = lOffset.getX();

            y = lOffset.getY();
        } else {
            // No offset: send 0,0.
            x = 0.;

            y = 0.;
        }

        // The event keeps the values read now. What it writes later reflects the requirements at
        // this moment, not when doTransEvent runs.
        TransOMEvent lTransEvent = new PosTargEvent(iExpSpec, x, y);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Carries a pointing offset as two boxed doubles. Both are non-null when built by doPosTarg,
     * because a missing offset becomes 0.0, 0.0.
     */
    protected class PosTargEvent extends TransOMEventImpl {

        Double fX;
        Double fY;

        public PosTargEvent(
            OpExposureSpecification iSpec,
            Double iX,
            Double iY) {
            // Constructor code cannot read the new object's own fields before super returns, so
            // fEventsInvalidateDisplay here is the enclosing listener's field. That is why
            // doAllProperties can switch it for the events built during a replay.
            super(iSpec, fEventsInvalidateDisplay);
            fX = iX;
            fY = iY;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            // Each event of this kind looks up the Trans exposure spec for the exposure's object
            // id and writes only its own fields into it. Values go through the processor's
            // conversion helpers rather than being set directly.
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.posTargX(iEventProcessor.getDoubleObject(fX));
            lSpec.posTargY(iEventProcessor.getDoubleObject(fY));
        }
    }

    /**
     * A null destination is sent as-is and turns into an unset in SamePosEvent, so clearing the
     * link needs no special handling here.
     */
    public void doSamePosAs(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        OpExposureSpecification lDest = iSpec.getOpSamePosAs();

        TransOMEvent lTransEvent = new SamePosEvent(iExpSpec, lDest);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Links two exposures inside the Trans message by their object ids, rather than writing a
     * field on a single exposure spec.
     */
    protected class SamePosEvent extends TransOMEventImpl {

        OpExposureSpecification fDest;

        public SamePosEvent(
            OpExposureSpecification iSpec,
            OpExposureSpecification iDest) {
            super(iSpec, fEventsInvalidateDisplay);
            fDest = iDest;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            // Keys are decimal strings of the object ids. For example, id 42 becomes "42". A null
            // id would throw when toString is called.
            Integer lSourceKey = fObjectId;
            String lSourceKeyString = lSourceKey.toString();
            // No destination means the link is removed for the source key, not set to an empty
            // value.
            if (fDest == null) {
                iTrans.unsetSamePosAs(lSourceKeyString);
            } else {
                // The destination's id is read when the event is processed, not when it was
                // created, because the event holds the destination object itself.
                Integer lDestKey = fDest.getObjectId();
                String lDestKeyString = lDestKey.toString();

                // The return value is ignored.
                iEventProcessor.getTransExposureSpec(iTrans, this, fDest.getObjectId());
                // Set the destination key for the current sms spec.
                iTrans.setSamePosAs(lSourceKeyString, lDestKeyString);
            }
        }
    }

    /**
     * Fans out to the scan sub-handlers, and doSpatialScanNumLines itself calls
     * doSpatialScanWidth. So one change to the spatial-scan property emits five events: rate,
     * orient, direction, number of lines and width.
     */
    public void doSpatialScan(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        // The sub-handlers read their own getters from iSpec, so they work whichever property name
        // triggered them.
        doSpatialScanRate(iExpSpec, iSpec, iPropName, iUnset);
        doSpatialScanOrient(iExpSpec, iSpec, iPropName, iUnset);
        doSpatialScanDirection(iExpSpec, iSpec, iPropName, iUnset);
        doSpatialScanNumLines(iExpSpec, iSpec, iPropName, iUnset);
    }

    public void doSpatialScanRate(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        Double lNewValue = iSpec.getScanRate();
        TransOMEvent lTransEvent = new SpatialScanRateEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSpatialScanOrient(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewValue = iSpec.getScanOrient();
        TransOMEvent lTransEvent = new SpatialScanOrientEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSpatialScanDirection(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getScanDirection();
        TransOMEvent lTransEvent = new SpatialScanDirectionEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Also emits a width event after the line-count event, so the two values always reach the
     * Trans message together, count first.
     */
    public void doSpatialScanNumLines(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Integer lNewValue = iSpec.getScanNumLines();
        TransOMEvent lTransEvent = new SpatialScanNumLinesEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
        doSpatialScanWidth(iExpSpec, iSpec, iPropName, iUnset);
    }

    /**
     * Registered for the line-separation property and also called from doSpatialScanNumLines. The
     * value comes from getScanWidth in both cases.
     */
    public void doSpatialScanWidth(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewValue = iSpec.getScanWidth();
        TransOMEvent lTransEvent = new SpatialScanWidthEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Single-value scan events pass their value to the three-argument superclass constructor and
     * read it back through the matching inherited typed field (fDoubleVal, fStringVal,
     * fIntegerVal).
     */
    protected class SpatialScanRateEvent extends TransOMEventImpl {

        public SpatialScanRateEvent(
            OpExposureSpecification iSpec,
            Double iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.scanRate(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    protected class SpatialScanOrientEvent extends TransOMEventImpl {

        public SpatialScanOrientEvent(
            OpExposureSpecification iSpec,
            Double iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.scanOrient(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    protected class SpatialScanDirectionEvent extends TransOMEventImpl {

        public SpatialScanDirectionEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.scanDirection(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * The line count is the only scan value given a default.
     */
    protected class SpatialScanNumLinesEvent extends TransOMEventImpl {

        public SpatialScanNumLinesEvent(
            OpExposureSpecification iSpec,
            Integer iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
            // A missing line count is sent as 1 rather than null. For example, requirements with
            // no line count produce scanNumberLines(1).
            if (fIntegerVal == null) {
                fIntegerVal = Integer.valueOf(1);
            }
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.scanNumberLines(iEventProcessor.getIntegerObject(fIntegerVal));
        }
    }

    protected class SpatialScanWidthEvent extends TransOMEventImpl {

        public SpatialScanWidthEvent(
            OpExposureSpecification iSpec,
            Double iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.scanWidth(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    /**
     * Sends the SAA contour string as read, including null when none is set.
     */
    public void doSaaContour(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getSAAContour();
        TransOMEvent lTransEvent = new SaaContourEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class SaaContourEvent extends TransOMEventImpl {

        public SaaContourEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.SAAContour(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Durations are converted to seconds before being sent. A missing time stays null instead of
     * defaulting to zero.
     */
    public void doMaxDurTime(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        HstTime lTime = iSpec.getMaxDurTime();
        // For example, an HstTime of 2 minutes becomes 120.0 via getValueInUnits("Secs").
        Double lNewValue = (lTime == null ? null : lTime.getValueInUnits("Secs"));
        TransOMEvent lTransEvent = new DurTimeEvent(iExpSpec, lNewValue, true);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doMinDurTime(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        HstTime lTime = iSpec.getMinDurTime();
        Double lNewValue = (lTime == null ? null : lTime.getValueInUnits("Secs"));
        TransOMEvent lTransEvent = new DurTimeEvent(iExpSpec, lNewValue, false);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * A single event class serves both duration limits, and fIsMax chooses the target setter.
     */
    protected class DurTimeEvent extends TransOMEventImpl {

        boolean fIsMax;

        public DurTimeEvent(
            OpExposureSpecification iSpec,
            Double iNewValue,
            boolean iIsMax) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
            fIsMax = iIsMax;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);

            // Unlike the scan events, the duration is passed through getNonZeroDoubleObject rather
            // than getDoubleObject.
            if (fIsMax == true) {
                lSpec.maxDuration(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
            } else {
                lSpec.minDuration(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
            }
        }
    }

    /**
     * Percent limits are sent as read. DurPercentEvent does the conversion to a ratio when it is
     * processed.
     */
    public void doMaxDurPercent(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewValue = iSpec.getMaxDurPercent();
        TransOMEvent lTransEvent = new DurPercentEvent(iExpSpec, lNewValue, true);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doMinDurPercent(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewValue = iSpec.getMinDurPercent();
        TransOMEvent lTransEvent = new DurPercentEvent(iExpSpec, lNewValue, false);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Shared by the minimum and maximum percent handlers. Like DurTimeEvent, it uses fIsMax to
     * choose between the two ratio setters.
     */
    protected class DurPercentEvent extends TransOMEventImpl {

        boolean fIsMax;

        public DurPercentEvent(
            OpExposureSpecification iSpec,
            Double iNewValue,
            boolean iIsMax) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
            fIsMax = iIsMax;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);

            // Convert percentage to a ratio
            if (fDoubleVal != null) {
                // Divides by 100 only when a value is present. For example, 150.0 percent becomes
                // a ratio of 1.5, and null stays null.
                fDoubleVal = fDoubleVal / 100.0;
            }

            if (fIsMax == true) {
                lSpec.maxDurationRatio(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
            } else {
                lSpec.minDurationRatio(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
            }
        }
    }

    /*
     * Both the "start" and "end" properties of the after-by range are mapped
     * to this method.
     */
    public void doAfterBy(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        // Both ends of the after-by range are read in days, whichever of the two properties
        // changed.
        HstTime lStartTime = iSpec.getAfterByStart();
        HstTime lEndTime = iSpec.getAfterByEnd();
        Double lStart = (lStartTime == null ? null : lStartTime.getValueInUnits("Days"));
        // A missing end becomes 0.0, while a missing start stays null. For example, a start of 2
        // days with no end sends (2.0, 0.0).
        Double lEnd = (lEndTime == null ? Double.valueOf(0.0) : lEndTime.getValueInUnits("Days"));

        // Covers getValueInUnits returning null for an end time that exists, so the end value sent
        // is never null.
        if (lEnd == null) {
            lEnd = 0.0;
        }

        TransOMEvent lTransEvent = new AfterByEvent(iExpSpec, lStart, lEnd);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Written straight onto the Trans message against the source exposure's key, not onto an
     * ExposureSpec object.
     */
    protected class AfterByEvent extends TransOMEventImpl {

        Double fStart;
        Double fEnd;

        public AfterByEvent(
            OpExposureSpecification iSpec,
            Double iStart,
            Double iEnd) {
            super(iSpec, fEventsInvalidateDisplay);
            fStart = iStart;
            fEnd = iEnd;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            Integer lSourceKey = fObjectId;
            // The start goes through getNonZeroDoubleObject and the end through getDoubleObject,
            // matching how doAfterBy defaults a missing end to 0.0.
            String lSourceKeyString = lSourceKey.toString();
            // Put the information in the message.
            iTrans.setAfterBy(
                lSourceKeyString,
                iEventProcessor.getNonZeroDoubleObject(fStart),
                iEventProcessor.getDoubleObject(fEnd));
        }
    }

    /**
     * Boolean handlers share a pattern: computeBooleanVal turns an unset request or a missing
     * value into false, so the event always carries a definite boolean.
     */
    public void doRealtimeAnalysis(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        // For example, a requirement with no realtime-analysis value set emits an event carrying
        // false.
        boolean lBooleanVal = computeBooleanVal(iSpec.getRealtimeAnalysis(), iUnset);
        TransOMEvent lTransEvent = new RealtimeAnalysisEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Boolean events pass fBoolVal directly to the setter, without a processor conversion helper.
     */
    protected class RealtimeAnalysisEvent extends TransOMEventImpl {

        public RealtimeAnalysisEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            // Get the event, and put the information in it.
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.RTAnalysis(fBoolVal);
        }
    }

    /**
     * Same boolean pattern as doRealtimeAnalysis: unset or missing is sent as false.
     */
    public void doRequiresUplink(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        // The value comes from getRequiresUplink and goes through computeBooleanVal.
        boolean lBooleanVal = computeBooleanVal(iSpec.getRequiresUplink(), iUnset);
        TransOMEvent lTransEvent = new RequiresUplinkEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class RequiresUplinkEvent extends TransOMEventImpl {

        public RequiresUplinkEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.reqUplink(fBoolVal);
        }
    }

    /**
     * The ephemeris-correction requirement is a string, not a boolean, so the unset flag is
     * ignored here and null passes through as null.
     */
    public void doRequiresEphemerisCorrection(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getRequiresEphemerisCorrection();
        TransOMEvent iTransEvent = new RequiresEphemerisCorrectionEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(iTransEvent);
    }

    protected class RequiresEphemerisCorrectionEvent extends TransOMEventImpl {

        public RequiresEphemerisCorrectionEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.requiresEphemerisCorrection(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Same boolean pattern: unset or missing becomes false.
     */
    public void doLowSky(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lBooleanVal = computeBooleanVal(iSpec.getLowSky(), iUnset);
        TransOMEvent iTransEvent = new LowSkyEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(iTransEvent);
    }

    protected class LowSkyEvent extends TransOMEventImpl {

        public LowSkyEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.lowSky(fBoolVal);
        }
    }

    /**
     * Same boolean pattern: unset or missing becomes false.
     */
    public void doExpand(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lBooleanVal = computeBooleanVal(iSpec.getExpand(), iUnset);
        TransOMEvent iTransEvent = new ExpandEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(iTransEvent);
    }

    protected class ExpandEvent extends TransOMEventImpl {

        public ExpandEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.expand(fBoolVal);
        }
    }

    /**
     * Reads both ends of the phase range on every call, so a change to either end resends the
     * pair.
     */
    public void doPhase(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewPhaseStart = iSpec.getPhaseStart();
        Double lNewPhaseEnd = iSpec.getPhaseEnd();

        // The wrap adjustment applies only when both ends are present and neither is NaN.
        // Otherwise both values are sent unchanged.
        if (lNewPhaseStart != null && lNewPhaseEnd != null
            && !lNewPhaseStart.isNaN() && !lNewPhaseEnd.isNaN()) {

            double lStart = lNewPhaseStart.doubleValue();
            double lEnd = lNewPhaseEnd.doubleValue();
            // A range that crosses zero is shifted so the start is negative. For example, start
            // 0.9 and end 0.1 become start -0.1 and end 0.1. Equal ends are left as they are.
            if (lStart > lEnd) {
                lStart = lStart - 1.0;
                lNewPhaseStart = Double.valueOf(lStart);
            }
        }

        TransOMEvent lEvent = new PhaseEvent(iExpSpec, lNewPhaseStart, lNewPhaseEnd);
        OrbitPlanner.putTransEvent(lEvent);
    }

    /**
     * Holds both phase ends, which are written as a pair.
     */
    protected class PhaseEvent extends TransOMEventImpl {

        Double fPhaseStart;
        Double fPhaseEnd;

        public PhaseEvent(
            OpExposureSpecification iSpec,
            Double iPhaseStart,
            Double iPhaseEnd) {
            super(iSpec, fEventsInvalidateDisplay);
            fPhaseStart = iPhaseStart;
            fPhaseEnd = iPhaseEnd;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // Both ends go through getDoubleObject, so a zero phase boundary is written as zero.
            lSpec.phaseFrom(iEventProcessor.getDoubleObject(fPhaseStart));
            lSpec.phaseTo(iEventProcessor.getDoubleObject(fPhaseEnd));
        }
    }

    /**
     * The period is converted to days. A missing period stays null.
     */
    public void doPeriod(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        HstTime lNewTime = iSpec.getPeriod();
        Double lNewValue = null;
        // For example, an HstTime of 36 hours becomes 1.5 through getValueInUnits("Days").
        if (lNewTime != null) {
            lNewValue = lNewTime.getValueInUnits("Days");
        }

        TransOMEvent lEvent = new PeriodEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lEvent);
    }

    /**
     * Carries the period in days.
     */
    protected class PeriodEvent extends TransOMEventImpl {

        public PeriodEvent(
            OpExposureSpecification iSpec,
            Double iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // The period goes through getNonZeroDoubleObject rather than getDoubleObject.
            lSpec.period(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
        }
    }

    /**
     * The zero phase is sent as read, with no unit conversion.
     */
    public void doZeroPhase(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        Double lNewValue = iSpec.getZeroPhase();
        TransOMEvent lEvent = new ZeroPhaseEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lEvent);
    }

    protected class ZeroPhaseEvent extends TransOMEventImpl {

        public ZeroPhaseEvent(
            OpExposureSpecification iSpec,
            Double iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // The zero phase also goes through getNonZeroDoubleObject.
            lSpec.zeroPhase(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));
        }
    }

    /**
     * Maps a true/false flag to the string form expected by ExposureSpec.parallel: "Y" when set,
     * an empty string otherwise. The unset flag is not consulted.
     */
    public void doPureParallel(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lNewBoolean = iSpec.getPureParallel();
        String lNewValue = "";
        // For example, pure parallel false sends "", not null.
        if (lNewBoolean) {
            lNewValue = "Y";
        }
        TransOMEvent lEvent = new PureParallelEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lEvent);
    }

    /**
     * Carries the pure-parallel flag as a string.
     */
    protected class PureParallelEvent extends TransOMEventImpl {

        public PureParallelEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // Passes fStringVal directly instead of through getStringObject, unlike the other
            // string events in this class.
            lSpec.parallel(fStringVal);
        }
    }

    /**
     * Same boolean pattern: unset or missing becomes false.
     */
    public void doShadow(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lBooleanVal = computeBooleanVal(iSpec.getShadow(), iUnset);
        TransOMEvent lTransEvent = new ShadowEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class ShadowEvent extends TransOMEventImpl {

        public ShadowEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.shadow(fBoolVal);
        }
    }

    /**
     * Sends the guide-star acquisition scenario string as read.
     */
    public void doGsAcqScenario(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getGSAcqScenario();
        TransOMEvent lTransEvent =
            new GsAcqScenarioEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class GsAcqScenarioEvent extends TransOMEventImpl {

        public GsAcqScenarioEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.GSAcqScenario(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Sends the guide-star pair string as read.
     */
    public void doGsPair(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getGSPair();
        TransOMEvent lTransEvent = new GsPairEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class GsPairEvent extends TransOMEventImpl {

        public GsPairEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.GSPair(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Same boolean pattern: unset or missing becomes false.
     */
    public void doNewAlignment(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lBooleanVal = computeBooleanVal(iSpec.getNewAlignment(), iUnset);
        TransOMEvent iTransEvent = new NewAlignmentEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(iTransEvent);
    }

    protected class NewAlignmentEvent extends TransOMEventImpl {

        public NewAlignmentEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.newAlignment(fBoolVal);
        }
    }

    /*
     * FullAcq is only sent together with New Observation, so the two are
     * handled together.
     */
    public void doNewObset(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        // An unset request clears both flags, because computeBooleanVal returns false for each.
        boolean lNewObset = computeBooleanVal(iSpec.getNewObset(), iUnset);
        boolean lFullAcq = computeBooleanVal(iSpec.getNewObsetFullAcq(), iUnset);
        // Full acquisition is sent as true only when a new obset is also true. For example,
        // newObset false with fullAcq true sends false, false.
        lFullAcq = lNewObset && lFullAcq;
        TransOMEvent lTransEvent = new NewObsetEvent(iExpSpec, lNewObset, lFullAcq);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Writes both flags in one event, so the pair in the Trans message always reflects the same
     * reading of the requirements.
     */
    protected class NewObsetEvent extends TransOMEventImpl {

        boolean fNewObset;
        boolean fNewObsetFullAcq;

        public NewObsetEvent(
            OpExposureSpecification iSpec,
            boolean iNewObset,
            boolean iNewObsetFullAcq) {
            super(iSpec, fEventsInvalidateDisplay);
            fNewObset = iNewObset;
            fNewObsetFullAcq = iNewObsetFullAcq;
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // New-obset is written before full-acq.
            lSpec.newObset(fNewObset);
            lSpec.newObsetFullAcq(fNewObsetFullAcq);
        }
    }

    /**
     * Same boolean pattern: unset or missing becomes false.
     */
    public void doSpecCom(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        boolean lBooleanVal = computeBooleanVal(iSpec.getSpecCom(), iUnset);
        TransOMEvent lTransEvent = new SpecComEvent(iExpSpec, lBooleanVal);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class SpecComEvent extends TransOMEventImpl {

        public SpecComEvent(
            OpExposureSpecification iSpec,
            boolean iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.specComm(fBoolVal);
        }
    }

    /**
     * The special-instruction string is read as-is, and the unset flag is not consulted.
     */
    public void doSCInstruct(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        String lNewValue = iSpec.getSCInstruct();
        TransOMEvent lTransEvent = new SCInstructEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class SCInstructEvent extends TransOMEventImpl {

        public SCInstructEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // Uses the String form of specComm, the same setter name SpecComEvent calls with a
            // boolean.
            lSpec.specComm(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Handler for when the Qasistates list is modified.
     */
    public void doQasistates(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        // The whole table of rows is sent on any change, not just the modified entry.
        String[][] lNewValue = iSpec.getOpQasistates();

        TransOMEvent lTransEvent =
            new QasistatesEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class QasistatesEvent extends TransOMEventImpl {

        public QasistatesEvent(
            OpExposureSpecification iSpec,
            String[][] iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            // The two-dimensional array is passed straight to the setter, with no conversion
            // through the processor.
            lSpec.qasiStates(fStringArrayArray);
        }
    }

    /**
     * Handler for when the Qesiparm list is modified.
     */
    public void doQesiparm(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        // Like doQasistates, the whole table is resent on any change.
        String[][] lNewValue = iSpec.getOpQesiparms();

        TransOMEvent lTransEvent =
            new QesiparmEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class QesiparmEvent extends TransOMEventImpl {

        public QesiparmEvent(
            OpExposureSpecification iSpec,
            String[][] iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.qesiparm(fStringArrayArray);
        }
    }

    /**
     * Handler for when the Qelogsheet is modified.
     */
    public void doQelogsheet(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        // Like doQasistates, the whole table is resent on any change.
        String[][] lNewValue = iSpec.getOpQelogsheet();

        TransOMEvent lTransEvent =
            new QelogsheetEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class QelogsheetEvent extends TransOMEventImpl {

        public QelogsheetEvent(
            OpExposureSpecification iSpec,
            String[][] iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.qelogsheet(fStringArrayArray);
        }
    }

    /**
     * Sends the use-offset string as read.
     */
    public void doUseOffset(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getUseOffset();
        TransOMEvent lTransEvent = new UseOffsetEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class UseOffsetEvent extends TransOMEventImpl {

        public UseOffsetEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.useOffset(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Sends the format string as read.
     */
    public void doFormat(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {
        String lNewValue = iSpec.getFormat();
        TransOMEvent lTransEvent = new FormatEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class FormatEvent extends TransOMEventImpl {

        public FormatEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.format(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Sends the save-offset string as read.
     */
    public void doSaveOffset(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        String lNewValue = iSpec.getSaveOffset();
        TransOMEvent lTransEvent = new SaveOffsetEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class SaveOffsetEvent extends TransOMEventImpl {

        public SaveOffsetEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.saveOffset(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Sends the exposure PCS mode string as read.
     */
    public void doExpPcsMode(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        String lNewValue = iSpec.getExpPCSMode();
        TransOMEvent lTransEvent = new ExpPcsModeEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class ExpPcsModeEvent extends TransOMEventImpl {

        public ExpPcsModeEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {

            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.PCSMode(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Sends the obset id string as read.
     */
    public void doObsetId(
        OpExposureSpecification iExpSpec,
        OpExposureRequirements iSpec,
        String iPropName,
        boolean iUnset) {

        String lNewValue = iSpec.getObsetID();
        TransOMEvent lTransEvent = new ObsetIDEvent(iExpSpec, lNewValue);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class ObsetIDEvent extends TransOMEventImpl {

        public ObsetIDEvent(
            OpExposureSpecification iSpec,
            String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }

        @Override
        public void doTransEvent(
            TransEventProcessor iEventProcessor,
            Trans iTrans) {
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.obsetID(iEventProcessor.getStringObject(fStringVal));
        }
    }

    /**
     * Replays every property in the table so the Trans side receives the full current state of one
     * exposure.
     */
    @Override
    public void doAllProperties(
        TinaDocumentElement iSpec,
        boolean iEventsInvalidateDisplay) {
        // The display flag is swapped only for the duration of the replay, so events built here
        // carry the caller's choice and later single-property events go back to the previous
        // setting.
        boolean lSaveValue = fEventsInvalidateDisplay;
        fEventsInvalidateDisplay = iEventsInvalidateDisplay;
        // Builds the table before its keys are read. Otherwise the first replay would enumerate an
        // empty table and send nothing.
        setupPropertyMap((OpExposureRequirements) iSpec);

        // Hashtable key order is not specified, so events from a replay may arrive in any order.
        // Keys that share a handler, such as phase start and end, trigger that handler once per
        // key.
        doPropertyList(iSpec, fPropMethods.keys(), false);

        fEventsInvalidateDisplay = lSaveValue;
    }

    /**
     * Dispatches each name in the enumeration in turn, with the same unset flag for all of them.
     */
    public void doPropertyList(
        TinaDocumentElement iSpec,
        Enumeration<String> iList,
        boolean iUnset) {

        while (iList.hasMoreElements()) {
            String lName = iList.nextElement();
            MessageLogger.getInstance().writeVerboseInfo(
                Opms.getSource(),
                "Processing property in list from " + iSpec + ", propname = " + lName);
            // Each name goes through the normal dispatch, so a name without a handler is skipped
            // and a handler failure is only logged.
            processProperty((OpExposureRequirements) iSpec, lName, iUnset);
        }
    }
}
