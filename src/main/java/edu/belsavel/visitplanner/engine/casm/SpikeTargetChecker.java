package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeGenericTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeScienceTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * This is a helper class that knows how to perform various sanity checks on the contents of Spike targets.
 * 
 */
public class SpikeTargetChecker {

    /**
     * Prevent instantiation.
     */
    private SpikeTargetChecker() {
    }

    /**
     * Performs various sanity checks on the specified target.
     * 
     * @param iTarget The target to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified target.
     */
    public static final Diagnostic[] check(SpikeTarget iTarget, DiagnosticSource iDiagnosticSource) {
        // ID diagnostics come first in the result, followed by any science-target diagnostics.
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        // Every target gets the ID check, whatever its type.
        lDiagnostics.addAll(Arrays.asList(checkId(iTarget, iDiagnosticSource)));

        // Targets that are not science targets get only the ID check. The fixed, generic and
        // moving checks are reached only through checkScienceTarget.
        if (iTarget instanceof SpikeScienceTarget) {
            lDiagnostics.addAll(Arrays.asList(checkScienceTarget((SpikeScienceTarget) iTarget, iDiagnosticSource)));
        }

        // The result is an empty array, never null, when nothing was reported.
        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Performs various sanity checks on the specified fixed target.
     * 
     * @param iTarget The fixed target to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified target.
     */
    private static final Diagnostic[] checkFixedTarget(SpikeFixedTarget iTarget, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeFixedTarget declination property name...
        String lDecPropertyName = iTarget.getSpikeJ2000DecDegreesPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lDecPropertyName == null) {
            lDecPropertyName = SpikeFixedTarget.SPIKE_J2000_DEC_DEGREES_PROPERTY_NAME;
        }

        //  Get the SpikeFixedTarget right ascension property name...
        String lRaPropertyName = iTarget.getSpikeJ2000RaDegreesPropertyName();
        if (lRaPropertyName == null) {
            lRaPropertyName = SpikeFixedTarget.SPIKE_J2000_RA_DEGREES_PROPERTY_NAME;
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Attempt to grab the declination value.  If something goes wrong report the exception's diagnostics,
        //  otherwise make sure its value is within the valid range...
        try {
            //  Get the declination...
            double lDeclination = iTarget.getSpikeJ2000DecDegrees();
            
            // Both bounds are inclusive: -90 and +90 pass, while -90.5 fails. A NaN fails both
            // comparisons and so adds no diagnostic.
            if (lDeclination < -90 || lDeclination > 90) {
                lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                        "A Valid " + lDecPropertyName + " has not been specified.",
                        lDecPropertyName + " must be in the range from -90 to +90."));
            }
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        //  Now do the same for the right ascension value...
        try {
            //  Get the right ascension...
            double lRightAscension = iTarget.getSpikeJ2000RaDegrees();

            // The bounds are inclusive at both ends, so 0 and 360 both pass and 360.1 fails. This
            // sits in a separate try from the declination, so an unreadable declination does not
            // skip this check.
            if (lRightAscension < 0 || lRightAscension > 360) {
                lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                        "A Valid " + lRaPropertyName + " has not been specified.",
                        lRaPropertyName + " must be in the range from 0 to 360."));
            }
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Performs various sanity checks on the specified generic target.
     * 
     * @param iTarget The generic target to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified target.
     */
    private static final Diagnostic[] checkGenericTarget(SpikeGenericTarget iTarget, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeGenericTarget description property name...
        String lPropertyName = iTarget.getSpikeDescriptionPropertyName();
        if (lPropertyName == null) {
            lPropertyName = SpikeGenericTarget.SPIKE_DESCRIPTION_PROPERTY_NAME;
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        SpikeProposal lProp = iTarget.getSpikeProposal();
        if (!lProp.getSpikeProposalPhase().isApproved()) {
            Diagnostic lDiag = makeNonStandardPhaseITargetDiagnostic(iTarget, iDiagnosticSource, "generic");
            lDiagnostics.add(lDiag);
        }

        else {

            //  Does the particular generic target have a non-null, non-zero length description?
            try {
                //  Get the description...
                String lDescription = iTarget.getSpikeDescription();
                // Both null and "" are rejected. A description of only spaces has a nonzero length
                // and passes.
                if (lDescription == null || lDescription.length() == 0) {
                    lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                            lPropertyName + " is invalid.",
                            lPropertyName + " cannot be null or zero length."));
                }
            } catch (VpDataUnavailableException lException) {
                //  Add the diagnostics from the caught exception...
                lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
            }
        }

        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Creates the warning reported for targets of a type whose scheduling is not tested in Phase I.
     * 
     * @param iTarget The target the warning is attached to.
     * @param iDiagnosticSource The diagnostic source to use for the warning.
     * @param iTargetType The kind of target, used in the warning text.
     * @return The warning diagnostic.
     */
    private static Diagnostic makeNonStandardPhaseITargetDiagnostic(Diagnosable iTarget, 
            DiagnosticSource iDiagnosticSource, String iTargetType) {
        // This is a WARNING with no long description. The summary is built from iTargetType; for
        // example, "moving" gives "...observations of moving targets in Phase I...".
        Diagnostic lDiag = new Diagnostic(iDiagnosticSource, 
                iTarget, 
                Diagnostic.WARNING, 
                "There is no need or capability to test the"
                + " scheduling of observations of " + iTargetType + " targets in Phase I."
                + " This warning will go away the next time"
                + " the proposal is loaded.", 
                null);
        return lDiag;
    }

    /**
     * Performs various sanity checks on the specified SPIKE ID.
     * 
     * @param iTarget The target whose SPIKE ID is to be checked. 
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about whether or not the SPIKE ID contained within the 
     *  specified target is valid.
     */
    private static final Diagnostic[] checkId(SpikeTarget iTarget, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeTarget SpikeId property name...
        String lPropertyName = iTarget.getSpikeIdPropertyName();
        if (lPropertyName == null) {
            lPropertyName = SpikeTarget.SPIKE_ID_PROPERTY_NAME;
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Does the particular target have a non-null, non-zero length ID?
        try {
            //  Get the SpikeId...
            String lId = iTarget.getSpikeId();
            // Both null and "" are rejected with the same ERROR.
            if (lId == null || lId.length() == 0) {
                lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                        lPropertyName + " is invalid!",
                        lPropertyName + " cannot be null or zero length."));
            }
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Performs various sanity checks on the specified moving target.
     * 
     * @param iTarget The moving target to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified target.
     */
    private static final Diagnostic[] checkMovingTarget(SpikeMovingTarget iTarget, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeMovingTarget level 1 property name...
        String lLevel1PropertyName = iTarget.getSpikeLevel1PropertyName();
        if (lLevel1PropertyName == null) {
            lLevel1PropertyName = SpikeMovingTarget.SPIKE_LEVEL_1_PROPERTY_NAME;
        }

        //  Get the SpikeMovingTarget level 2 property name...
        String lLevel2PropertyName = iTarget.getSpikeLevel2PropertyName();
        if (lLevel2PropertyName == null) {
            lLevel2PropertyName = SpikeMovingTarget.SPIKE_LEVEL_2_PROPERTY_NAME;
        }

        //  Get the SpikeMovingTarget level 3 property name...
        String lLevel3PropertyName = iTarget.getSpikeLevel3PropertyName();
        if (lLevel3PropertyName == null) {
            lLevel3PropertyName = SpikeMovingTarget.SPIKE_LEVEL_3_PROPERTY_NAME;
        }
        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Is this target undergoing Phase I?  If so, do not add the object/moving target
        //  diagnostics, as there is no need or capability to test the scheduling of observations
        //  of moving targets in Phase I.
        SpikeProposal lProp = iTarget.getSpikeProposal();
        // As for generic targets, an unapproved proposal gets only the warning, and none of the
        // level values are read.
        if (!lProp.getSpikeProposalPhase().isApproved()) {
            Diagnostic lDiag = makeNonStandardPhaseITargetDiagnostic(iTarget, iDiagnosticSource, "moving");
            lDiagnostics.add(lDiag);
        } else {

            //  Does the particular target have a non-null, non-zero length Spike Level 1?
            try {
                //  Get the level one...
                String lLevel1 = iTarget.getSpikeLevel1();
                // Level 1 must be non-empty. Levels 2 and 3 below only need to be non-null, so an
                // empty level 2 or 3 passes.
                if (lLevel1 == null || lLevel1.length() == 0) {
                    lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                            lLevel1PropertyName + " is invalid!",
                            lLevel1PropertyName + " cannot be null or zero length."));
                }
            } catch (VpDataUnavailableException lException) {
                //  Add the diagnostics from the caught exception...
                lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
            }

            //  Does the particular target have a non-null Spike Level 2?
            try {
                //  Get the level two...
                String lLevel2 = iTarget.getSpikeLevel2();
                // Only null is reported; an empty level 2 is accepted.
                if (lLevel2 == null) {
                    lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                            lLevel2PropertyName + " is invalid!",
                            lLevel2PropertyName + " cannot be null."));
                }
            } catch (VpDataUnavailableException lException) {
                //  Add the diagnostics from the caught exception...
                lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
            }

            //  Does the particular target have a non-null Spike Level 3?
            try {
                String lLevel3 = iTarget.getSpikeLevel3();
                // Only null is reported; an empty level 3 is accepted.
                if (lLevel3 == null) {
                    lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                            lLevel3PropertyName + " is invalid!",
                            lLevel3PropertyName + " cannot be null."));
                }
            } catch (VpDataUnavailableException lException) {
                //  Add the diagnostics from the caught exception...
                lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
            }
        }

        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Performs various sanity checks on the specified science target, including the checks specific to
     * fixed, generic and moving targets.
     * 
     * @param iTarget The target to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified target.
     */
    private static final Diagnostic[] checkScienceTarget(SpikeScienceTarget iTarget, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeScienceTarget number property name...
        String lNumberPropertyName = iTarget.getSpikeNumberPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lNumberPropertyName == null) {
            lNumberPropertyName = SpikeScienceTarget.SPIKE_NUMBER_PROPERTY_NAME;
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Attempt to grab the target number value.  If something goes wrong report the exception's diagnostics,
        //  otherwise make sure its positive...
        try {
            //  Get the target number...
            int lNumber = iTarget.getSpikeNumber();
            
            // Zero is rejected as well as negative values, so the smallest accepted number is 1.
            if (lNumber <= 0) {
                lDiagnostics.add(new Diagnostic(iDiagnosticSource, iTarget, Diagnostic.ERROR,
                        lNumberPropertyName + " is invalid.",
                        lNumberPropertyName + " must be positive."));
            }
    
            // The type-specific checks run even when the number was rejected. They sit in the same
            // try as getSpikeNumber, however, so if reading the number throws they are skipped
            // entirely. The first matching type wins, so a target that is more than one of these
            // types gets only the first check.
            if (iTarget instanceof SpikeFixedTarget) {
                lDiagnostics.addAll(Arrays.asList(checkFixedTarget((SpikeFixedTarget)iTarget, iDiagnosticSource)));
            } else if (iTarget instanceof SpikeGenericTarget) {
                lDiagnostics.addAll(Arrays.asList(checkGenericTarget((SpikeGenericTarget)iTarget, iDiagnosticSource)));
            } else if (iTarget instanceof SpikeMovingTarget) {
                lDiagnostics.addAll(Arrays.asList(checkMovingTarget((SpikeMovingTarget)iTarget, iDiagnosticSource)));
            } 
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }        
        // The result holds the number diagnostics followed by those of the type-specific check, or
        // only the exception's diagnostics.
        return lDiagnostics.toArray(new Diagnostic[0]);
    }

}
