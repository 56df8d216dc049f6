/*
 * Turns property changes on an OpExposureGroup into queued TransOMEvent objects that later update
 * the Trans model. propertyChange finds a handler method by property name in a map that
 * setupPropertyMap fills lazily, then calls it with the event source. Each do* handler reads the
 * current value from the group and posts an inner event class with OrbitPlanner.putTransEvent.
 * Those events run later in doTransEvent against a TransEventProcessor and a Trans, and they
 * create or find the exposure group and its pattern layer specs. A layer spec is keyed by the
 * object id plus a "p" or "s" suffix. doAllProperties pushes a group's whole state by calling
 * doType, which goes on to the exposures and pattern properties.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureGroup;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class OpExposureGroupListener extends DmMapperChangeListener {

    /**
     * Maps each property name the group reports to the public handler Method to call.
     * setupPropertyMap fills it and propertyChange reads it. The names come from whichever group
     * first reaches setupPropertyMap and are never refreshed afterwards.
     */
    protected Hashtable lPropMethods = new Hashtable();
    /**
     * Set once the group-type values and the type and exposures handlers have been captured, so
     * that step runs only once per listener instance.
     */
    protected boolean fInitialized = false;
    /**
     * Stays false until some group reports isPatternValid, so the pattern handlers may be
     * registered on a later call than the basic ones.
     */
    protected boolean fPatternsInitialized = false;
    /**
     * These six values are copied from the first group seen. doType compares getType() against
     * them to choose the integer group code.
     */
    protected String fPatternValue = null;
    protected String fSequenceValue = null;
    protected String fParallelValue = null;
    protected String fSameAlignmentValue = null;
    protected String fSameObsetValue = null;
    protected String fSameGuideStarsValue = null;
    /**
     * Suffixes appended to the object id to form layer keys. For object id 42 the primary layer
     * key is "42p" and the secondary is "42s".
     */
    protected static final String PRIMARY_KEY_SUFFIX = "p".intern();
    protected static final String SECONDARY_KEY_SUFFIX = "s".intern();

    @Override
    public void propertyChange(PropertyChangeEvent iEvent) {
        String lPropName = iEvent.getPropertyName();
        Object lSource = iEvent.getSource();
        Object[] lArgs = {
            lSource
        };
        // Registration runs on every event before the lookup, so the map fills from the event's
        // own source. A source that is not an OpExposureGroup leaves the map unchanged.
        setupPropertyMap(lSource);
        // A property with no registered handler gives null here. Such an event is only logged and
        // is not dispatched.
        Method lMethod = (Method) lPropMethods.get(lPropName);
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "ExposureGroup property change: " + lPropName + ", from: " + lSource);
        if (lMethod != null) {
            try {
                // The source is the only argument. This matches the single OpExposureGroup
                // parameter that every handler looked up in setupPropertyMap declares.
                lMethod.invoke(this, lArgs);
            }
            catch (InvocationTargetException ex) {
                // Wraps an exception thrown inside the handler. The stack trace is printed but
                // nothing is rethrown, so the caller of propertyChange continues.
                MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch ExposureGroup property: " + lPropName);
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex) {
                MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch ExposureGroup property: " + lPropName);
            }
        }
    }

    /**
     * Registers handlers under the property names the group itself reports. getMethod on
     * getClass() resolves public methods on the runtime class, so a subclass override of a do*
     * handler is the one invoked.
     */
    public void setupPropertyMap(Object iSpec) {
        Class lThisClass = getClass();
        // The signature used for every getMethod lookup. A handler must be public and take exactly
        // one OpExposureGroup, or the lookup throws NoSuchMethodException.
        Class[] lArgs = {
            OpExposureGroup.class
        };
        OpExposureGroup lExposureGroup = null;
        if (iSpec instanceof OpExposureGroup) {
            lExposureGroup = (OpExposureGroup) iSpec;
            if (!fInitialized) {
                fPatternValue = lExposureGroup.getPatternValue();
                fSequenceValue = lExposureGroup.getSequenceValue();
                fParallelValue = lExposureGroup.getParallelValue();
                fSameAlignmentValue = lExposureGroup.getSameAlignmentValue();
                fSameObsetValue = lExposureGroup.getSameObsetValue();
                fSameGuideStarsValue = lExposureGroup.getSameGuideStarsValue();
                try {
                    // Only type and exposures changes are dispatched until the pattern block below
                    // has run.
                    lPropMethods.put(lExposureGroup.getTypePropertyName(), lThisClass.getMethod("doType", lArgs));
                    lPropMethods.put(lExposureGroup.getExposuresPropertyName(), lThisClass.getMethod("doExposures", lArgs));
                }
                catch (NoSuchMethodException e) {
                    MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setupPropertyMap in OpProposalListener");
                }
                // Set even when a lookup failed, so a missing method is never retried. Entries put
                // before the failing lookup stay in the map.
                fInitialized = true;
            }
            // Pattern property names are requested only once the group's pattern is valid. Until
            // then, changes to pattern fields find no handler and are just logged.
            if (!fPatternsInitialized && lExposureGroup.isPatternValid()) {
                try {
                    lPropMethods.put(lExposureGroup.getHasSubpatternPropertyName(), lThisClass.getMethod("doHasSubpattern", lArgs));
                    lPropMethods.put(lExposureGroup.getShapePropertyName(), lThisClass.getMethod("doShape", lArgs));
                    lPropMethods.put(lExposureGroup.getNumberOfPointsPropertyName(), lThisClass.getMethod("doNumberOfPoints", lArgs));
                    lPropMethods.put(lExposureGroup.getPointSpacingPropertyName(), lThisClass.getMethod("doPointSpacing", lArgs));
                    lPropMethods.put(lExposureGroup.getPatternTypePropertyName(), lThisClass.getMethod("doPatternType", lArgs));
                    lPropMethods.put(lExposureGroup.getPurposePropertyName(), lThisClass.getMethod("doPurpose", lArgs));
                    lPropMethods.put(lExposureGroup.getCoordinateFramePropertyName(), lThisClass.getMethod("doCoordinateFrame", lArgs));
                    lPropMethods.put(lExposureGroup.getOrientPropertyName(), lThisClass.getMethod("doOrient", lArgs));
                    lPropMethods.put(lExposureGroup.getCenterPatternPropertyName(), lThisClass.getMethod("doCenterPattern", lArgs));
                    lPropMethods.put(lExposureGroup.getLineSpacingPropertyName(), lThisClass.getMethod("doLineSpacing", lArgs));
                    lPropMethods.put(lExposureGroup.getSidesAnglePropertyName(), lThisClass.getMethod("doSidesAngle", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryShapePropertyName(), lThisClass.getMethod("doSecondaryShape", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryNumberOfPointsPropertyName(), lThisClass.getMethod("doSecondaryNumberOfPoints", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryPointSpacingPropertyName(), lThisClass.getMethod("doSecondaryPointSpacing", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryPatternTypePropertyName(), lThisClass.getMethod("doSecondaryPatternType", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryPurposePropertyName(), lThisClass.getMethod("doSecondaryPurpose", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryCoordinateFramePropertyName(), lThisClass.getMethod("doSecondaryCoordinateFrame", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryOrientPropertyName(), lThisClass.getMethod("doSecondaryOrient", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryCenterPatternPropertyName(), lThisClass.getMethod("doSecondaryCenterPattern", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondaryLineSpacingPropertyName(), lThisClass.getMethod("doSecondaryLineSpacing", lArgs));
                    lPropMethods.put(lExposureGroup.getSecondarySidesAnglePropertyName(), lThisClass.getMethod("doSecondarySidesAngle", lArgs));
                    // A change to the selected pattern re-sends every pattern property through
                    // doPatternProperties, not just a single field.
                    lPropMethods.put(lExposureGroup.getSelectedPatternPropertyName(), lThisClass.getMethod("doPatternProperties", lArgs));
                }
                catch (NoSuchMethodException e) {
                    MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setupPropertyMap in OpExposureGroupListener");
                }
                // As with fInitialized, this is set even after a failed lookup, so only the
                // entries put before the failure remain.
                fPatternsInitialized = true;
            }
        }
    }

    /**
     * Queues removal of the group's Trans exposure group. This method has no entry in the property
     * map, so no property change reaches it through propertyChange.
     */
    public void doRemoveGroup(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new RemoveExposureGroupEvent(iSpec);
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "OP removing exposure group");
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class RemoveExposureGroupEvent extends TransOMEventImpl {

        public RemoveExposureGroupEvent(OpExposureGroup iSpec) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay);
            setForceApplicable(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // The group is removed only when the processor reports it removable. Otherwise the
            // queued event does nothing.
            if (iEventProcessor.isRemovable(iTrans, fObjectId)) {
                iEventProcessor.removeTransExposureGroup(iTrans, fObjectId);
            }
        }
    }

    /**
     * Turns the type string into an integer code by equality against the cached values, queues a
     * TypeEvent, then re-sends exposures and pattern properties. For example, if getType() equals
     * fPatternValue, code 1 is sent and TypeEvent also sets up both pattern layers.
     */
    public void doType(OpExposureGroup iSpec) {
        String lType = iSpec.getType();
        int lTypeInt = -1;
        TransOMEvent lTransEvent = null;
        // getType() must not be null here, since equals is called on it. The checks run in the
        // order shown, so if two cached values were equal strings, the earlier branch would win.
        if (lType.equals(fParallelValue)) {
            lTypeInt = 2;
        }
        else if (lType.equals(fPatternValue)) {
            lTypeInt = 1;
        }
        else if (lType.equals(fSequenceValue)) {
            lTypeInt = 3;
        }
        else if (lType.equals(fSameAlignmentValue)) {
            lTypeInt = 4;
        }
        else if (lType.equals(fSameObsetValue)) {
            lTypeInt = 6;
        }
        else if (lType.equals(fSameGuideStarsValue)) {
            lTypeInt = 7;
        }
        else {
            // An unmatched type prints to standard error with a stack dump and returns. No event
            // is queued, and the exposures and pattern properties are not re-sent either.
            System.err.println("Invalid ExposureGroup type.");
            Thread.dumpStack();
            return;
        }
        // TypeEvent is queued ahead of the events that follow. TypeEvent ensures the Trans group
        // exists, whereas ExposuresEvent only looks it up with getTransExposureGroup.
        lTransEvent = new TypeEvent(iSpec, lTypeInt);
        OrbitPlanner.putTransEvent(lTransEvent);
        doGroupProperties(iSpec);
        doPatternProperties(iSpec);
    }

    protected class TypeEvent extends TransOMEventImpl {

        public TypeEvent(OpExposureGroup iSpec, int iGroupType) {
            // The integer code goes to the superclass constructor and is read back in doTransEvent
            // as fIntVal.
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay, iGroupType);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // The object id as a decimal string keys the pattern. The layer keys append a suffix,
            // so id 7 gives "7", "7p" and "7s".
            String lPatternKey = Integer.valueOf(fObjectId).toString();
            ExposureGroup lGroup = iEventProcessor.ensureTransExposureGroup(iTrans, this, fObjectId, fIntVal);
            // type 1 is a pattern group: set up its primary and secondary layers
            if (fIntVal == 1) {
                PatternSpec lPattern = (PatternSpec) lGroup;
                String lKey = lPatternKey + PRIMARY_KEY_SUFFIX;
                // Both layers are created and linked whether or not the group has a subpattern. A
                // later HasSubpatternEvent with false unsets the secondary link.
                iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, lKey);
                iTrans.setPrimaryPattern(lPatternKey, lKey);
                lKey = lPatternKey + SECONDARY_KEY_SUFFIX;
                iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, lKey);
                iTrans.setSecondaryPattern(lPatternKey, lKey);
            }
        }
    }

    /**
     * Collects the object ids of the group's exposures in vector order as decimal strings and
     * queues them as the complete contained list. Exposures with ids 3 and 5 give {"3", "5"}, and
     * an empty vector gives a zero-length array.
     */
    public void doExposures(OpExposureGroup iSpec) {
        Vector lExposures = iSpec.getOpExposures();
        String[] lExposureKeys = new String[lExposures.size()];
        Iterator lIter = lExposures.iterator();
        OpExposureSpecification lExposureSpec = null;
        TransOMEvent lTransEvent = null;
        int i = 0;
        while (lIter.hasNext()) {
            lExposureSpec = (OpExposureSpecification) lIter.next();
            // Each element is cast to OpExposureSpecification, so the vector must hold only that
            // type.
            lExposureKeys[i] = Integer.valueOf(lExposureSpec.getObjectId()).toString();
            i++;
        }
        lTransEvent = new ExposuresEvent(iSpec, lExposureKeys);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class ExposuresEvent extends TransOMEventImpl {

        /**
         * The exposure keys captured when the event was built, not when it runs. Later changes to
         * the group's vector do not alter this array.
         */
        String[] fNewValue;

        public ExposuresEvent(OpExposureGroup iSpec, String[] iNewValue) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay);
            fNewValue = iNewValue;
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // Looks up rather than ensures the group, so it relies on TypeEvent or other code
            // having created it first.
            ExposureGroup lGroup = iEventProcessor.getTransExposureGroup(iTrans, this, fObjectId);
            String lVisitId = Integer.valueOf(getVisitId()).toString();
            // The whole list is passed together with the visit id as a decimal string, which
            // replaces the group's contained exposures in one call.
            lGroup.setContainedExposures(fNewValue, lVisitId);
        }
    }

    /**
     * Queues the subpattern flag. Only when the flag is true does it then send every secondary
     * layer property, so a newly enabled secondary layer gets its values; turning it off sends
     * nothing more.
     */
    public void doHasSubpattern(OpExposureGroup iSpec) {
        boolean lHasSubpattern = iSpec.getHasSubpattern();
        TransOMEvent lTransEvent = new HasSubpatternEvent(iSpec, lHasSubpattern);
        OrbitPlanner.putTransEvent(lTransEvent);
        if (lHasSubpattern) {
            doSecondaryPatternProperties(iSpec);
        }
    }

    protected class HasSubpatternEvent extends TransOMEventImpl {

        public HasSubpatternEvent(OpExposureGroup iSpec, boolean iNewValue) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay, iNewValue);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            String lPatternKey = Integer.valueOf(fObjectId).toString();
            PatternSpec lPattern = (PatternSpec) iEventProcessor.getTransExposureGroup(iTrans, this, fObjectId);
            // True ensures the "s" layer spec and links it as the secondary pattern. False only
            // calls unsetSecondaryPattern, so no layer spec is created on that path.
            if (fBoolVal) {
                String lKey = lPatternKey + SECONDARY_KEY_SUFFIX;
                iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, lKey);
                iTrans.setSecondaryPattern(lPatternKey, lKey);
            }
            else {
                iTrans.unsetSecondaryPattern(lPatternKey);
            }
        }
    }

    /**
     * The primary handlers address the "p" layer. Their secondary counterparts below reuse the
     * same event classes with the "s" suffix.
     */
    public void doShape(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new ShapeEvent(iSpec, iSpec.getShape(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Base for events that set one field on one pattern layer. The three constructors accept a
     * String, Integer or Double value, which subclasses read back as fStringVal, fIntegerVal or
     * fDoubleVal.
     */
    protected abstract class PatternLayerEvent extends TransOMEventImpl {

        String fKey;

        public PatternLayerEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay, iNewValue);
            // fObjectId is read after super() returns, so it comes from the superclass
            // constructor's handling of the spec. The key is the id plus the suffix, for example
            // "12s".
            fKey = Integer.valueOf(fObjectId).toString() + iKeySuffix;
        }

        public PatternLayerEvent(OpExposureGroup iSpec, Integer iNewValue, String iKeySuffix) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay, iNewValue);
            fKey = Integer.valueOf(fObjectId).toString() + iKeySuffix;
        }

        public PatternLayerEvent(OpExposureGroup iSpec, Double iNewValue, String iKeySuffix) {
            super(iSpec, OpExposureGroupListener.this.fEventsInvalidateDisplay, iNewValue);
            fKey = Integer.valueOf(fObjectId).toString() + iKeySuffix;
        }
    }

    protected class ShapeEvent extends PatternLayerEvent {

        public ShapeEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // Each layer event ensures rather than looks up its layer spec, so a single property
            // event creates the layer if TypeEvent has not.
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.patternShape(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doNumberOfPoints(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new NumberOfPointsEvent(iSpec, iSpec.getNumberOfPoints(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class NumberOfPointsEvent extends PatternLayerEvent {

        public NumberOfPointsEvent(OpExposureGroup iSpec, Integer iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            // The Integer is first passed through the processor's getIntegerObject, and that
            // result is set as the number of points. The Double and String events do the same
            // through getDoubleObject and getStringObject.
            lSpec.numberOfPoints(iEventProcessor.getIntegerObject(fIntegerVal));
        }
    }

    public void doPointSpacing(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PointSpacingEvent(iSpec, iSpec.getPointSpacing(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class PointSpacingEvent extends PatternLayerEvent {

        public PointSpacingEvent(OpExposureGroup iSpec, Double iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.pointSpacing(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    public void doPatternType(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PatternTypeEvent(iSpec, iSpec.getPatternType(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class PatternTypeEvent extends PatternLayerEvent {

        public PatternTypeEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.patternType(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doPurpose(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PurposeEvent(iSpec, iSpec.getPurpose(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class PurposeEvent extends PatternLayerEvent {

        public PurposeEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.patternPurpose(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doCoordinateFrame(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new CoordinateFrameEvent(iSpec, iSpec.getCoordinateFrame(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class CoordinateFrameEvent extends PatternLayerEvent {

        public CoordinateFrameEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.coordinateFrame(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doOrient(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new OrientEvent(iSpec, iSpec.getOrient(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class OrientEvent extends PatternLayerEvent {

        public OrientEvent(OpExposureGroup iSpec, Double iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.patternOrient(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    /**
     * The model holds this as a Boolean, but the layer receives the string YES or NO produced by
     * getYesNo.
     */
    public void doCenterPattern(OpExposureGroup iSpec) {
        Boolean lCenterPattern = iSpec.getCenterPattern();
        TransOMEvent lTransEvent = new CenterPatternEvent(iSpec, getYesNo(lCenterPattern), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Maps true to "YES" and both false and null to "NO". A group with no center-pattern value
     * therefore sends "NO" rather than failing.
     */
    protected String getYesNo(Boolean iBoolean) {
        String lYesNo = "YES".intern();
        if (iBoolean == null || !iBoolean.booleanValue()) {
            lYesNo = "NO".intern();
        }
        return lYesNo;
    }

    protected class CenterPatternEvent extends PatternLayerEvent {

        public CenterPatternEvent(OpExposureGroup iSpec, String iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.centerPattern(iEventProcessor.getStringObject(fStringVal));
        }
    }

    public void doLineSpacing(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new LineSpacingEvent(iSpec, iSpec.getLineSpacing(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class LineSpacingEvent extends PatternLayerEvent {

        public LineSpacingEvent(OpExposureGroup iSpec, Double iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.lineSpacing(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    public void doSidesAngle(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new SidesAngleEvent(iSpec, iSpec.getSidesAngle(), PRIMARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    protected class SidesAngleEvent extends PatternLayerEvent {

        public SidesAngleEvent(OpExposureGroup iSpec, Double iNewValue, String iKeySuffix) {
            super(iSpec, iNewValue, iKeySuffix);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            PatternLayerSpec lSpec = iEventProcessor.ensureTransPatternLayerSpec(iTrans, this, fKey);
            lSpec.sidesAngle(iEventProcessor.getDoubleObject(fDoubleVal));
        }
    }

    /**
     * The secondary handlers are registered in setupPropertyMap alongside the primary ones. Each
     * builds the same event class as its primary twin but reads the secondary getter and targets
     * the "s" key.
     */
    public void doSecondaryShape(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new ShapeEvent(iSpec, iSpec.getSecondaryShape(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryNumberOfPoints(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new NumberOfPointsEvent(iSpec, iSpec.getSecondaryNumberOfPoints(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryPointSpacing(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PointSpacingEvent(iSpec, iSpec.getSecondaryPointSpacing(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryPatternType(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PatternTypeEvent(iSpec, iSpec.getSecondaryPatternType(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryPurpose(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new PurposeEvent(iSpec, iSpec.getSecondaryPurpose(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryCoordinateFrame(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new CoordinateFrameEvent(iSpec, iSpec.getSecondaryCoordinateFrame(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryOrient(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new OrientEvent(iSpec, iSpec.getSecondaryOrient(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * Uses the same null-to-"NO" conversion as the primary center pattern.
     */
    public void doSecondaryCenterPattern(OpExposureGroup iSpec) {
        Boolean lCenterPattern = iSpec.getSecondaryCenterPattern();
        TransOMEvent lTransEvent = new CenterPatternEvent(iSpec, getYesNo(lCenterPattern), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondaryLineSpacing(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new LineSpacingEvent(iSpec, iSpec.getSecondaryLineSpacing(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    public void doSecondarySidesAngle(OpExposureGroup iSpec) {
        TransOMEvent lTransEvent = new SidesAngleEvent(iSpec, iSpec.getSecondarySidesAngle(), SECONDARY_KEY_SUFFIX);
        OrbitPlanner.putTransEvent(lTransEvent);
    }

    /**
     * The group-level re-send, which is only the exposure list. doType calls it after queuing the
     * TypeEvent.
     */
    public void doGroupProperties(OpExposureGroup iGroup) {
        doExposures(iGroup);
    }

    /**
     * Does nothing when the pattern is invalid. Otherwise it sends the primary layer first, then
     * the subpattern flag, which decides whether the secondary values follow. This method is also
     * the handler for the selected-pattern property.
     */
    public void doPatternProperties(OpExposureGroup iGroup) {
        if (iGroup.isPatternValid()) {
            doPrimaryPatternProperties(iGroup);
            doHasSubpattern(iGroup);
        }
    }

    /**
     * Queues one separate event per primary layer field, ten in all, in the order listed.
     */
    public void doPrimaryPatternProperties(OpExposureGroup iGroup) {
        doShape(iGroup);
        doNumberOfPoints(iGroup);
        doPointSpacing(iGroup);
        doPatternType(iGroup);
        doPurpose(iGroup);
        doCoordinateFrame(iGroup);
        doOrient(iGroup);
        doCenterPattern(iGroup);
        doLineSpacing(iGroup);
        doSidesAngle(iGroup);
    }

    /**
     * The same ten fields for the secondary layer. In this class it is called only from
     * doHasSubpattern when the flag is true.
     */
    public void doSecondaryPatternProperties(OpExposureGroup iGroup) {
        doSecondaryShape(iGroup);
        doSecondaryNumberOfPoints(iGroup);
        doSecondaryPointSpacing(iGroup);
        doSecondaryPatternType(iGroup);
        doSecondaryPurpose(iGroup);
        doSecondaryCoordinateFrame(iGroup);
        doSecondaryOrient(iGroup);
        doSecondaryCenterPattern(iGroup);
        doSecondaryLineSpacing(iGroup);
        doSecondarySidesAngle(iGroup);
    }

    /**
     * Pushes a group's complete state through doType. fEventsInvalidateDisplay is temporarily set
     * to the caller's flag, so every event built during the call captures it.
     */
    @Override
    public void doAllProperties(TinaDocumentElement iSpec, boolean iEventsInvalidateDisplay) {
        OpExposureGroup lGroup = null;
        boolean lSaveValue = fEventsInvalidateDisplay;
        fEventsInvalidateDisplay = iEventsInvalidateDisplay;
        // Registering first means later property changes dispatch even if no propertyChange has
        // arrived yet. A spec that is not an OpExposureGroup does nothing more.
        setupPropertyMap(iSpec);
        if (iSpec instanceof OpExposureGroup) {
            lGroup = (OpExposureGroup) iSpec;
            doType(lGroup);
        }
        // Restored only after all events are built. Each event copied the flag in its constructor,
        // so the restore does not change events already queued.
        fEventsInvalidateDisplay = lSaveValue;
    }
}
