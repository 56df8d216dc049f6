/*
 * Turns changes to an exposure specification into queued Trans events. propertyChange passes on
 * only events from an exposure spec whose property name is null or has a non-null value from
 * getProperty. doAllProperties then queues an ExposureEvent that reads the spec's fields once,
 * when it is built. On the Trans thread, that event writes the stored values into the Trans
 * exposure spec and links it to its target once the target spec is cached. doRemoveExposure queues
 * a RemoveExposureEvent, which deletes the Trans exposure only when the processor reports it
 * removable.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpFixedTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;

/**
 * Listens to exposure specifications and sends Trans the exposure's own fields (its number and
 * visit, time, configuration, mode, aperture, spectral elements, number of iterations) and its
 * target. The special requirements go through OpExposureRequirementsListener.
 */
public class OpExposureListener extends DmMapperChangeListener
{
    /** Trans' target type for fixed targets; every other target is a solar-system target. */
    protected static final String FIXED_TARGET_TYPE = "FIXED";
    /**
     * Chosen in ExposureEvent: any target that is not an OpFixedTarget gets this type.
     */
    protected static final String SOLAR_SYSTEM_TARGET_TYPE = "SOLAR-SYSTEM";

    protected OrbitPlanner fOrbitPlanner;

    public OpExposureListener(OrbitPlanner iOrbitPlanner)
    {
        fOrbitPlanner = iOrbitPlanner;
    }

    /**
     * Any change of one of the exposure's own fields sends them all again; the changes other
     * listeners handle are left to them.
     */
    @Override
    public void propertyChange(PropertyChangeEvent iEvent)
    {
        if (iEvent.getSource() instanceof OpExposureSpecification lSpec) {
            String lName = iEvent.getPropertyName();
            // A null property name means, under java.beans, that any property may have changed, so
            // all fields are sent; names for which the spec's getProperty returns null are
            // ignored.
            if (lName == null || lSpec.getProperty(lName) != null) {
                doAllProperties(lSpec, fEventsInvalidateDisplay);
            }
        }
    }

    @Override
    public void doAllProperties(TinaDocumentElement iDocElement, boolean iInvalidateDisplay)
    {
        OpExposureSpecification lSpec = (OpExposureSpecification) iDocElement;
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Processing exposure: " + lSpec);
        // The event is built here, on the caller's thread, so it carries the field values as they
        // are at queuing time.
        OrbitPlanner.putTransEvent(new ExposureEvent(lSpec, iInvalidateDisplay));
    }

    /** Deletes the exposure on Trans, if Trans has it. */
    public void doRemoveExposure(OpExposureSpecification iSpec)
    {
        OrbitPlanner.putTransEvent(new RemoveExposureEvent(iSpec));
    }

    /** Carries the exposure's fields as read when it was made. */
    protected class ExposureEvent extends TransOMEventImpl
    {
        /**
         * The values are read in the constructor, so later edits to the spec do not alter an event
         * already queued; they arrive through a new event.
         */
        private final String fNumber;
        private final Double fTime;
        private final String fConfig;
        private final String fOpmode;
        private final String fAperture;
        private final String fSpectralElement;
        private final Integer fIterations;
        private final OpTarget fTarget;

        public ExposureEvent(OpExposureSpecification iSpec, boolean iInvalidateDisplay)
        {
            super(iSpec, iInvalidateDisplay);
            fNumber = iSpec.getNumber();
            fTime = iSpec.getExposureTime();
            fConfig = iSpec.getConfig();
            fOpmode = iSpec.getOpmode();
            fAperture = iSpec.getAperture();
            fSpectralElement = iSpec.getSpectralElement();
            fIterations = iSpec.getNumberOfIterations();
            fTarget = iSpec.getOpTarget();
        }

        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
        {
            // The processor supplies the Trans exposure spec for this object id; every setter
            // below writes to that one instance.
            ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
            lSpec.originalExp(fNumber);
            lSpec.visitNumber(getVisitNumber());
            lSpec.timePerExposure(iEventProcessor.getDoubleObject(fTime));
            lSpec.config(fConfig);
            lSpec.opmode(fOpmode);
            // A null aperture is sent as an empty array, never as null; otherwise it is a
            // one-element array.
            lSpec.apertures(fAperture == null ? new String[0] : new String[] {fAperture});
            // Splits on commas and the whitespace around them, so "F555W , F814W" becomes
            // ["F555W", "F814W"]; null becomes an empty array.
            lSpec.spectralElements(fSpectralElement == null ? new String[0] : fSpectralElement.split("\\s*,\\s*"));
            // A null iteration count is sent as 1.
            lSpec.numbOfExp(fIterations == null ? 1 : fIterations);
            if (fTarget != null) {
                // The target is keyed on Trans by its object id in decimal, so id 42 gives "42".
                String lTargetKey = Integer.toString(fTarget.getObjectId());
                String lType = (fTarget instanceof OpFixedTarget) ? FIXED_TARGET_TYPE : SOLAR_SYSTEM_TARGET_TYPE;
                // Runs before the relate call, so the target spec is cached under the same id that
                // the relation uses, with the type chosen above.
                iEventProcessor.ensureCachedTargetSpec(iTrans, this, fTarget.getObjectId(), lType);
                iTrans.relateExposureSpecToTarget(Integer.toString(fObjectId), lTargetKey, "false");
            }
        }
    }

    protected class RemoveExposureEvent extends TransOMEventImpl
    {
        public RemoveExposureEvent(OpExposureSpecification iSpec)
        {
            super(iSpec, fEventsInvalidateDisplay);
            // Removals are flagged force-applicable, which ExposureEvent leaves as the base class
            // sets it.
            setForceApplicable(true);
        }

        @Override
        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
        {
            // The exposure is removed only when the processor allows it; otherwise the event does
            // nothing.
            if (iEventProcessor.isRemovable(iTrans, fObjectId)) {
                iEventProcessor.removeTransExposureSpec(iTrans, fObjectId);
            }
        }
    }
}
