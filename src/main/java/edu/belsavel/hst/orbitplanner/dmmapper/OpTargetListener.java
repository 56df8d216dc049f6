/*
 * Turns property changes on planner target objects into queued events: propertyChange looks up a
 * handler by property name, the handler reads the target's current values, wraps them in an inner
 * event object and posts it with OrbitPlanner.putTransEvent. Each event's doTransEvent later
 * writes those values into the target spec that a TransEventProcessor finds in a Trans, or removes
 * it. The handler map is built lazily by reflection, using property names asked of the first
 * source of each kind, and is shared by all later changes on this listener. Every event takes the
 * listener's fEventsInvalidateDisplay value at construction, which doAllProperties briefly
 * overrides to replay every handler at once.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpFixedTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpSolarSystemTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTargetPosition;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.astropos.J2000Position;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * An OpTargetListener listens on an OpTarget. It picks out all relevant
 * changes in properties of OpTarget, then calls methods to create
 * TransEvents and post them through OrbitPlanner.
 */

public class OpTargetListener extends DmMapperChangeListener {

    /**
     * Maps a property name to the public handler that posts the matching event. Several names can
     * share one handler, such as the coordinate, proper motion, epoch, parallax and velocity names
     * that all go to doCoordinates.
     */
    protected Hashtable<String,Method> fPropMethods = new Hashtable<String,Method>(5);
    
    /**
     * Each flag is set once its group of map entries has been added, so a group is filled at most
     * once per listener. The keys in a group come from the first source of that kind that reached
     * setupPropertyMap.
     */
    protected boolean fInitName = false;
    protected boolean fInitSolarSystem = false;
    protected boolean fInitCoordinateSource = false;
    
    /**
     * The map is filled before the lookup, so the very first change from a target already finds
     * its handler. An unmapped name on a solar system target, other than "Diagnostics", still
     * posts an event that changes nothing in the Trans; an unmapped name on any other source is
     * dropped.
     */
    public void propertyChange(PropertyChangeEvent iEvent) {
        
        String lPropName = iEvent.getPropertyName();
        Object lSource = iEvent.getSource();
        
        // Passed to Method.invoke as the handler's single argument, so the handler's declared
        // parameter type must accept the source object.
        Object[] lArgs = {lSource};
        
        setupPropertyMap(lSource);
        
        /*
         * Here, we dispatch to the appropriate handler methods.
         */
        Method lMethod = fPropMethods.get(lPropName);
        if (lMethod == null) {
            if (lSource instanceof OpSolarSystemTarget && !"Diagnostics".equals(lPropName)) {                
                doSolarSystemTargetChange((OpSolarSystemTarget)lSource); 
            }
        }
        else {
            try {
                // Handlers are found with getMethod, which sees only public methods, so a handler
                // that is renamed or made non-public is not found when the map is built.
                lMethod.invoke(this, lArgs);  
            } 
            catch (InvocationTargetException ex) {
                // A handler that throws is wrapped in InvocationTargetException; the error is
                // logged with the property name, the trace is printed and the listener keeps
                // working for later changes.
                MessageLogger.getInstance().writeError(Opms.getSource(), 
                        "InvocationTargetException trying to dispatch target property: " + lPropName);              
                ex.printStackTrace();
            } 
            catch (IllegalAccessException ex) {
               MessageLogger.getInstance().writeError(Opms.getSource(), 
                        "IllegalAccessException trying to dispatch target property: " + lPropName);              
            }
        }
    }
    
    /**
     * Adds handler entries for each target kind the given object belongs to. A fixed or solar
     * system target that is also an OpTarget fills two groups on one call.
     */
    public void setupPropertyMap(Object iSpec) {
        Class<?> lThisClass = this.getClass();
        Class<?>[] lArgsForTarget = {OpTarget.class};
        Class<?>[] lArgsForMovingTarget = {OpSolarSystemTarget.class};
        Class<?>[] lArgsForFixedTarget = {OpFixedTarget.class};
        
        try {
            if (!fInitName && iSpec instanceof OpTarget) {
                fPropMethods.put("Properties", lThisClass.getMethod("doPropertiesChanged", lArgsForTarget));
                fPropMethods.put(((OpTarget)iSpec).getNamePropertyName(), lThisClass.getMethod("doName", lArgsForTarget));
                fPropMethods.put(((OpTarget)iSpec).getFluxesPropertyName(), lThisClass.getMethod("doFluxes", lArgsForTarget));
                // The magnitude and its uncertainty share one handler, because the posted event
                // always carries both values together.
                fPropMethods.put(((OpTarget)iSpec).getMagnitudePropertyName(), lThisClass.getMethod("doMagnitudeAndUncertainty", lArgsForTarget));
                fPropMethods.put(((OpTarget)iSpec).getMagnitudeUncertaintyPropertyName(), lThisClass.getMethod("doMagnitudeAndUncertainty", lArgsForTarget));
                fInitName = true;
            }
            if (!fInitSolarSystem && iSpec instanceof OpSolarSystemTarget) {
                fPropMethods.put(((OpSolarSystemTarget)iSpec).getLevel1PropertyName(),  
                        lThisClass.getMethod("doLevel1", lArgsForMovingTarget));
                fPropMethods.put(((OpSolarSystemTarget)iSpec).getEphemCenterPropertyName(), 
                        lThisClass.getMethod("doEphemerisCenter", lArgsForMovingTarget));
                fInitSolarSystem = true;              
            }
            // Besides names asked of the target, literal property names are mapped here, so they
            // must match the names the target reports in its change events exactly.
            if (!fInitCoordinateSource && iSpec instanceof OpFixedTarget) {
                fPropMethods.put(((OpFixedTarget)iSpec).getCoordinatesPropertyName(), 
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put(((OpFixedTarget)iSpec).getRaUncDegreesPropertyName(),  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put(((OpFixedTarget)iSpec).getDecUncDegreesPropertyName(),  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("RA PM",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("RA PM units",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("Dec PM",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("Dec PM units",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("Epoch",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("Annual Parallax",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put("Radial Velocity",  
                        lThisClass.getMethod("doCoordinates", lArgsForFixedTarget));
                fPropMethods.put(((OpFixedTarget)iSpec).getReferenceFramePropertyName(), 
                        lThisClass.getMethod("doReferenceFrame", lArgsForFixedTarget));
                fPropMethods.put(((OpFixedTarget)iSpec).getPositionTypePropertyName(), 
                        lThisClass.getMethod("doPositionType", lArgsForFixedTarget));
                fPropMethods.put(((OpFixedTarget)iSpec).getProvisionalCoordinatesPropertyName(), 
                		lThisClass.getMethod("doProvisionalCoordinates", lArgsForFixedTarget));
                fInitCoordinateSource = true;
            }
        } 
        catch (NoSuchMethodException e) {
            // If any lookup fails, entries already put stay in the map, but that group's flag
            // stays false, so the whole group is tried again on the next change.
            MessageLogger.getInstance().writeError(Opms.getSource(), 
                    "Exception in setupPropertyMap in OpTargetListener");               
        }
    }
    
    /**
     * Not reached through the property map; it posts an event that removes the target's spec from
     * the Trans.
     */
    public void doRemoveTarget(OpTarget iSpec) {
        TransOMEvent lTransEvent = new RemoveTargetEvent(iSpec);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class RemoveTargetEvent extends TransOMEventImpl {
        
        public RemoveTargetEvent(OpTarget iSpec) {
            super(iSpec, fEventsInvalidateDisplay);
            setForceApplicable(true);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // The spec is removed only when the processor reports that it can be removed;
            // otherwise the event has no effect.
            if (iEventProcessor.isRemovable(iTrans, fObjectId)) {
                iEventProcessor.removeTransTargetSpec(iTrans, fObjectId);
            }
        }
    }    
        
    public void doFluxes (OpTarget iSpec) {
    }
    
    /*
     * Forwards the magnitude and its uncertainty as a V band flux.
     */
    public void doMagnitudeAndUncertainty(OpTarget iSpec) {
        // A missing uncertainty is sent as 0, so a magnitude never reaches the Trans without an
        // uncertainty. The magnitude itself may be null.
        Double lUncertainty = iSpec.getMagnitudeUncertainty();
        if (lUncertainty == null)
            lUncertainty = new Double(0);
        TransOMEvent lTransEvent = new MagnitudeAndUncertaintyEvent(iSpec, iSpec.getMagnitude(), lUncertainty);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class MagnitudeAndUncertaintyEvent extends TransOMEventImpl {
    	Double fUncertainty = null;
        public MagnitudeAndUncertaintyEvent(OpTarget iSpec, Double iMagnitude, Double iUncertainty) {
            super(iSpec, fEventsInvalidateDisplay, iMagnitude);
            fUncertainty = iUncertainty;
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
        	// A null magnitude deletes the V band flux spec rather than writing nulls into it.
        	// Otherwise the V spec is fetched from the processor and both values are set on it.
        	if (this.fDoubleVal != null) {
	            TargetFluxSpec lSpec = iEventProcessor.getTransTargetFluxSpec(iTrans, this, fObjectId, "V");
	            lSpec.dVal(iEventProcessor.getDoubleObject(fDoubleVal));
	            lSpec.uncertaintyVal(iEventProcessor.getDoubleObject(fUncertainty));
        	}
        	else {
        		iEventProcessor.removeTransTargetFluxSpec(iTrans, this, fObjectId, "V");
        	}
        }
    }  
    
    public void doName (OpTarget iSpec) {
        TransOMEvent lTransEvent = new NameEvent(iSpec, iSpec.getName());
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class NameEvent extends TransOMEventImpl {
        
        public NameEvent(OpTarget iSpec, String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // When the processor has no cached spec for this target, the event makes no change.
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.name(iEventProcessor.getStringObject(fStringVal));
            }
        }
    }     
    
    public void doPropertiesChanged (OpTarget iSpec) {
        doAllProperties(iSpec, true);
    }
    
    public void doReferenceFrame (OpFixedTarget iSpec) {
        //ICRS OpFixedTarget, ICRS Trans
        //non-ICRS OpFixedTarget, OTHER_SOURCE Trans
        String lOpReferenceFrame = iSpec.isICRS() ? "ICRS" : "OTHER_SOURCE";
        TransOMEvent lTransEvent = new ReferenceFrameEvent(iSpec, lOpReferenceFrame);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class ReferenceFrameEvent extends TransOMEventImpl {
        
        public ReferenceFrameEvent(OpFixedTarget iSpec, String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.referenceFrame(iEventProcessor.getStringObject(fStringVal));
            }
        }
    }    
    
    /**
     * Builds one event carrying RA, Dec and both uncertainties in degrees, so a change to any
     * mapped coordinate property resends all four values.
     */
    public void doCoordinates (OpFixedTarget iSpec) {
        
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doing coordinates");
        
        TransOMEvent lTransEvent = null;
        Coords lCoord = iSpec.getCoordinates();
      
        Double lDecUncDouble = iSpec.getDecUncertaintyDegrees();
        Double lDecUnc = null;
        // The Dec uncertainty is passed through unchanged and is sent even when there are no
        // coordinates.
        if (lDecUncDouble != null) {
            lDecUnc = lDecUncDouble.doubleValue();
        }
        
        if (lCoord != null) {        
            Double lRa = lCoord.ra().inDegrees();
            Double lDec = lCoord.dec().inDegrees();
                
            Double lRaUncDouble = iSpec.getRaUncertaintyDegrees();
            Double lRaUnc = null;
            if (lRaUncDouble != null) {
                // The RA uncertainty is scaled by the cosine of the declination taken from the
                // target's own coordinates, before any J2000 replacement. For example, 0.01
                // degrees at Dec 60 becomes 0.01 × 0.5 = 0.005 degrees.
                lRaUnc = lRaUncDouble * Math.cos(Math.toRadians(lDec));
            }

            // Prefer the resolved J2000 position when one is available.
            OpTargetPosition lPosition = iSpec.getPosition();       
            // The position is resolved before asking for its J2000 form; when that form exists its
            // RA and Dec replace the plain coordinates, but the RA uncertainty already computed is
            // kept.
            lPosition.resolvePosition(null, null);                  
            J2000Position lJ2000Pos = lPosition.getJ2000Position();
            if (lJ2000Pos != null) {
                lRa = lJ2000Pos.RA_J2000;
                lDec = lJ2000Pos.DEC_J2000;
            }
            
            lTransEvent = new CoordinatesEvent(iSpec, lRa, lDec, lRaUnc, lDecUnc);
        }
        /*
         * ra, dec is null, but declination uncertainty may be set. 
         *  
         * Corresponds to the uncertainty only mode edit cell. 
         */
        else {
            // With no coordinates, RA, Dec and RA uncertainty are sent as null, which clears them
            // in the target spec.
            lTransEvent = new CoordinatesEvent(iSpec, null, null, null, lDecUnc);
        }
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    /*
     * Posts an event with no Trans changes for an otherwise unhandled
     * property change on a solar system target.
     */
    public void doSolarSystemTargetChange(OpSolarSystemTarget iTar) {
        // The event does nothing to the Trans; only its target and display flag go through the
        // queue.
        TransOMEventImpl lEvent = new TransOMEventImpl(iTar, fEventsInvalidateDisplay) {

            public void doTransEvent(TransEventProcessor iEventProcessor,
                    Trans iTrans) {
            }};
        OrbitPlanner.putTransEvent(lEvent);
    }   
    
    protected class CoordinatesEvent extends TransOMEventImpl {
        
        Double fNewRa;
        Double fNewDec;
        Double fRaUnc;
        Double fDecUnc;
        
        public CoordinatesEvent(OpTarget iSpec, Double iNewRa, Double iNewDec, 
                                Double iRaUnc, Double iDecUnc) {
            super(iSpec, fEventsInvalidateDisplay);
            fNewRa = iNewRa;
            fNewDec = iNewDec;
            fRaUnc = iRaUnc;
            fDecUnc = iDecUnc;
            
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "creating coord event.");
        }
        
        /**
         * All four values are written, nulls included, so a missing value replaces whatever the
         * spec held before.
         */
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            
            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doing coord event");
            
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.j2000ra(iEventProcessor.getDoubleObject(fNewRa));
                lSpec.j2000dec(iEventProcessor.getDoubleObject(fNewDec));
                lSpec.raUncertainty(iEventProcessor.getDoubleObject(fRaUnc));
                lSpec.decUncertainty(iEventProcessor.getDoubleObject(fDecUnc));
            }
        }
    }
    
    /**
     * Reached when the provisional coordinates property changes; it posts an event for the target
     * that carries no values.
     */
    public void doProvisionalCoordinates (OpFixedTarget iSpec) {
        
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doing coordinates");
        TransOMEvent lTransEvent = new ProvisionalCoordinatesEvent(iSpec);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class ProvisionalCoordinatesEvent extends TransOMEventImpl {
        
        public ProvisionalCoordinatesEvent(OpTarget iSpec) {
            super(iSpec, fEventsInvalidateDisplay);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {
            System.err.println("Doing tevent");
        }
    }
    
    public void doPositionType (OpFixedTarget iSpec) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doing positionType");

        // A region position is sent as "A"; every other position type is sent as "P".
        String lPositionType = "P";
        if (iSpec.isRegionPosition()) {
            lPositionType = "A";
        }

        TransOMEvent lTransEvent = new PositionTypeEvent(iSpec, lPositionType);
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class PositionTypeEvent extends TransOMEventImpl {
        
        public PositionTypeEvent(OpTarget iSpec, String iPositionType) {
            super(iSpec, fEventsInvalidateDisplay, iPositionType);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.positionType(iEventProcessor.getStringObject(fStringVal));
            }
        }
    }
    
    public void doLevel1(OpSolarSystemTarget iSpec) {
        // The value is read when the handler runs, so the event carries the target's current level
        // 1 value, not the one in the change event.
        TransOMEvent lTransEvent = new Level1Event(iSpec, iSpec.getLevel1());
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class Level1Event extends TransOMEventImpl {
        
        public Level1Event(OpSolarSystemTarget iSpec, String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {
            // Like the other spec events, a missing cached spec means the change is skipped.
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.level1(iEventProcessor.getStringObject(fStringVal));
            }
        }
    }
    
    public void doEphemerisCenter(OpSolarSystemTarget iSpec) {
        // Reads the current ephemeris center from the target and posts it for the Trans spec.
        TransOMEvent lTransEvent = new EphemerisCenterEvent(iSpec, iSpec.getEphemCenter());
        OrbitPlanner.putTransEvent(lTransEvent);
    }
    
    protected class EphemerisCenterEvent extends TransOMEventImpl {
        
        public EphemerisCenterEvent(OpSolarSystemTarget iSpec, String iNewValue) {
            super(iSpec, fEventsInvalidateDisplay, iNewValue);
        }
        
        public void doTransEvent(TransEventProcessor iEventProcessor,
                                 Trans iTrans) {
            TargetSpec lSpec = iEventProcessor.getCachedTargetSpec(iTrans, this, fObjectId);
            if (lSpec != null) {
                lSpec.ephemerisCenter(iEventProcessor.getStringObject(fStringVal));
            }
        }
    }
    
    /**
     * Replays every handler that fits the target's kinds, so a full refresh needs only this call.
     * Events capture fEventsInvalidateDisplay in their constructors, so the temporary value set
     * here applies to every event posted during the call, and the saved value is put back
     * afterwards. The order is the coordinate handlers, then the solar system handlers, then name,
     * fluxes and magnitude; doPropertiesChanged calls this with true.
     */
    public void doAllProperties(TinaDocumentElement iTargetSpec, boolean iEventsInvalidateDisplay) {
        boolean lSaveValue = fEventsInvalidateDisplay;
        fEventsInvalidateDisplay = iEventsInvalidateDisplay;
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doalltarget props");
        if (iTargetSpec instanceof OpFixedTarget) {
            doCoordinates((OpFixedTarget)iTargetSpec);
            doReferenceFrame((OpFixedTarget)iTargetSpec);
            doPositionType((OpFixedTarget)iTargetSpec);
        }
        if (iTargetSpec instanceof OpSolarSystemTarget) {
            doLevel1((OpSolarSystemTarget)iTargetSpec);
            doEphemerisCenter((OpSolarSystemTarget)iTargetSpec);
        }
        if (iTargetSpec instanceof OpTarget) {
            doName((OpTarget)iTargetSpec);
            doFluxes((OpTarget)iTargetSpec);
            doMagnitudeAndUncertainty((OpTarget)iTargetSpec);
        }
        fEventsInvalidateDisplay = lSaveValue;
    }
}
