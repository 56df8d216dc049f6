package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * This is a helper class that knows how to perform various sanity checks on the contents of Spike proposals.
 * 
 */
public class SpikeProposalChecker {

    /**
     * Prevent instantiation.
     */
    private SpikeProposalChecker() {
    }

    /**
     * Performs various sanity checks on the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    public static final Diagnostic[] check(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        // Diagnostics are collected in the order the checks run below, and the returned array
        // keeps that order. The link summary comes first, then the directory, ephemeris
        // correction, group within, ID, orient from, same orient, save offset, sequential and
        // sequential within checks.
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();
        
        //  Summarize any severe link diagnostics already reported on the proposal in a single warning...
        List<Diagnostic> lPropDiags = iProposal.getSevereLinkDiagnostics();
        // A null or empty list from the proposal means there is nothing to summarize, so no
        // warning is added. Any number of severe link diagnostics are folded into one warning here
        // rather than being reported again one by one.
        if (lPropDiags != null && !lPropDiags.isEmpty()) {
            StringBuffer longDescription = 
                    new StringBuffer("The following diagnostics may cause incorrect linking of visits:");
            // Each summarized diagnostic becomes its own tab-indented line. With two diagnostics
            // whose texts are "X" and "Y", the long description is the header followed by
            // "\n\tX\n\tY".
            for (Diagnostic lDiag : lPropDiags) {
                longDescription.append("\n\t");
                longDescription.append(lDiag.getText());
            }
            // The summary is attached to the proposal rather than to any link. It is raised at
            // WARNING level even though the diagnostics it lists are severe ones.
            lDiagnostics.add(new Diagnostic(iDiagnosticSource, iProposal, Diagnostic.WARNING, 
                    "Proposal contains links that are improperly defined. Output from Visit Planner may be invalid.", 
                    longDescription.toString()));
        }
        
        // Each check catches its own VpDataUnavailableException. A property that cannot be read in
        // one check therefore does not stop the later checks from running.
        lDiagnostics.addAll(SpikeProposalChecker.checkDirectory(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(SpikeProposalChecker.checkEphemerisCorrectionLinks(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(checkGroupWithins(iProposal, iDiagnosticSource));
        // Unlike the other checks, this one takes no diagnostic source. It can only pass on
        // diagnostics carried by an exception.
        lDiagnostics.addAll(SpikeProposalChecker.checkId(iProposal));
        lDiagnostics.addAll(SpikeProposalChecker.checkOrientFromLinks(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(SpikeProposalChecker.checkSameOrientLinks(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(SpikeProposalChecker.checkSaveOffsetLinks(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(SpikeProposalChecker.checkSequentialLinks(iProposal, iDiagnosticSource));
        lDiagnostics.addAll(SpikeProposalChecker.checkSequentialWithins(iProposal, iDiagnosticSource));

        // The result is an empty array, never null, when no check reported anything.
        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    /**
     * Performs various sanity checks on the directory in which this proposal and its related products should
     * be stored.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkDirectory(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal directory property name...
        String lPropertyName = iProposal.getSpikeDirectoryPropertyName();
        // The property name is used only in diagnostic text. The fallback keeps messages
        // meaningful when the proposal supplies no name.
        if (lPropertyName == null) {
            lPropertyName = "SpikeDirectory";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the SpikeDirectory
        //  property...
        try {
            //  Get the current SpikeDirectory property value...
            File lDirectory = iProposal.getSpikeDirectory();

            //  Verify that the SpikeDirectory property value is not null, but don't bother
            //  verifying that the directory actually exists...
            if (lDirectory == null) {
                // Only a null value is reported, as an ERROR against the proposal itself.
                lDiagnostics.add(new Diagnostic(iDiagnosticSource, iProposal, Diagnostic.ERROR,
                        lPropertyName + " is invalid!",
                        lPropertyName + " may not be null."));
            }
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // The result is either empty, a single null-directory error, or exactly the diagnostics
        // carried by the exception. It is never a mix, because a throwing getter skips the null
        // test.
        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the Ephemeris Correction Links within the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkEphemerisCorrectionLinks(SpikeProposal iProposal,
            DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal EphemerisCorrectionLinks property name...
        String lPropertyName = iProposal.getEphemerisCorrectionLinksPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeEphemerisCorrectionLinks";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the Ephemeris
        //  Correction Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal,
                    iProposal.getEphemerisCorrectionLinks(),
                    lPropertyName,
                    iDiagnosticSource));

            //  Verify that all visits within the link arrays have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getEphemerisCorrectionLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // If the link getter throws on its first call, neither the null check nor the gyro check
        // runs. Only the exception's diagnostics are returned.
        return lDiagnostics;
    }

    /**
     * Determines whether the specified link array or any of the elements contained in it are null.  If so then
     * a Diagnostic list containing an appropriate error diagnostic is returned, otherwise 
     * this method returns an empty list.
     * 
     * @param iProposal The proposal the diagnostics are attached to.
     * @param iLinks The array of links to be tested.
     * @param iLinkName The name of the property used to access the contained links.
     * @param iDiagnosticSource The diagnostic source to use if any of the specified links are invalid.
     * @return A list of diagnostics that contain error diagnostics if the array or any of the links contained
     *  in the array are null.
     */
    private static final List<Diagnostic> checkForNullLinks(SpikeProposal iProposal, 
                                                            SpikeLink[] iLinks,
                                                            String iLinkName,
                                                            DiagnosticSource iDiagnosticSource) {
        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Does the array of links contained refer to an actual array?
        if (iLinks != null) {
            //  Cycle through the elements in the array...
            for (int lLinksIndex = 0; lLinksIndex < iLinks.length; lLinksIndex++) {
                // Each null element adds its own error, all with identical text, so two null
                // entries give two identical diagnostics. An empty array passes with no
                // diagnostics.
                if (iLinks[lLinksIndex] == null) {
                    lDiagnostics.add(new Diagnostic(iDiagnosticSource, iProposal, Diagnostic.ERROR,
                            iLinkName + " link is invalid!",
                            "Links may not be null."));
                }
            }
        } else {
            // A null array yields exactly one error and no per-element checks.
            lDiagnostics.add(new Diagnostic(iDiagnosticSource, iProposal, Diagnostic.ERROR,
                    iLinkName + " links are invalid!",
                    "Links may not be null."));
        }

        // The list is empty when the array is non-null and has no null elements, including when
        // the array is empty.
        return lDiagnostics;
    }

    /**
     * Determines whether the GYRO MODE of all of the visits on any of the links contained within the
     * specified link array are inconsistent (defined as being different).
     * 
     * @param iProposal The proposal containing the links.
     * @param iLinks The array of links to be tested.
     * @param iLinkName The name of the property used to access the contained links.
     * @param iDiagnosticSource The diagnostic source to use if any of the specified links are invalid.
     * @return A list of diagnostics that contain an error diagnostic for every visit on a link whose visits
     *  do not all use the same GYRO MODE.
     */
    private static final List<Diagnostic> checkForInconsistentGyroModeLinks(SpikeProposal iProposal,
                                                                            SpikeLink[] iLinks,
                                                                            String iLinkName,
                                                                            DiagnosticSource iDiagnosticSource) {
        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  Does the array of links contained refer to an actual array?
        if (iLinks != null) {
            //  Cycle through the elements in the array...
            for (int lLinksIndex = 0; lLinksIndex < iLinks.length; lLinksIndex++) {
                //  Does the current element in the array refer to an actual link?
                if (iLinks[lLinksIndex] != null) {
                    //  Determine whether the value of GYRO MODE is consistent in every visit
                    //  defined on the link...
                    String lGyroMode = "";
                    // The scan stops at the first visit whose mode differs from the reference, so
                    // the remaining visits are not compared.
                    boolean lBadLinkSet = false;
                    SpikeVisit[] lVisits = iLinks[lLinksIndex].getVisits();
                    for (int i = 0; i < lVisits.length && !lBadLinkSet; i++) {
                        String lTempNumGyros = lVisits[i].getSpikeGyroMode();
                        // The empty string means no reference mode has been taken yet. An empty
                        // mode seen before any non-empty one is passed over, and the next visit's
                        // mode becomes the reference. Example: modes "", "A", "B" give reference
                        // "A"; then "B" differs and the link is marked bad.
                        if ("".equals(lGyroMode)) {
                            //  Save away the current GYRO MODE...
                            lGyroMode = lTempNumGyros;
                        } else {
                            //  Is the current visit using the same GYRO MODE as all of the rest of the visits
                            //  on the current link?
                            if (!lTempNumGyros.equals(lGyroMode)) {
                                //  No!...  Mark the link set as bad...
                                lBadLinkSet = true;
                            }
                        }
                    }

                    //  If the current link is a bad link, create a new diagnostic for each visit stating
                    //  that the link set is bad...
                    //  NOTE: bad link sets really have nothing to do with links per se but we'll attach the
                    //  message to the visit definition anyway...
                    if (lBadLinkSet) {
                        //  Cycle through every visit in the current link and created a Diagnostic for each
                        //  one stating that the link set is bad...
                        for (int i = 0; i < lVisits.length; i++) {
                            // Every visit on the link gets its own error, not only the one that
                            // differed. A link with three visits and one mismatch produces three
                            // diagnostics, each attached to a visit rather than to the proposal.
                            lDiagnostics.add(new Diagnostic(iDiagnosticSource, lVisits[i], Diagnostic.ERROR,
                                    iLinkName + " GYRO MODE is inconsistent!",
                                    "Linked visits must all use the same GYRO MODE."));
                        }                        
                    }
                } 
            }
        } 

        // Null arrays and null elements add nothing here because checkForNullLinks reports them.
        // Each null is therefore reported once across the two checks.
        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the GroupWithin links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkGroupWithins(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal GroupWithins property name...
        String lPropertyName = iProposal.getGroupWithinsPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeGroupWithins";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the GroupWithin
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal, iProposal.getGroupWithinLinks(),
                    lPropertyName, iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getGroupWithinLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // As with the other link checks, a throwing getter yields only the exception's
        // diagnostics.
        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the SPIKE ID associated with the specified Spike proposal.
     * 
     * @param iProposal The proposal to be checked.  
     * @return The diagnostics that should be reported about the SPIKE ID contained within the 
     *  specified proposal.
     */
    private static final List<Diagnostic> checkId(SpikeProposal iProposal) {
        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the SpikeId property...
        try {
            //  Note that currently we only care if an exception occurs when getting the SpikeId,
            //  NOT whether the actual value of the SpikeId is valid...
            iProposal.getSpikeId();
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // The result is empty whenever getSpikeId returns normally, whatever value it returns.
        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the OrientFrom links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkOrientFromLinks(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal OrientFromLinks property name...
        String lPropertyName = iProposal.getOrientFromLinksPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeOrientFromLinks";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the OrientFrom
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal, iProposal.getOrientFromLinks(),
                    lPropertyName, iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getOrientFromLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the SameOrient links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkSameOrientLinks(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal SameOrientLinks property name...
        String lPropertyName = iProposal.getSameOrientLinksPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeSameOrientLinks";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the SameOrient
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal,
                    iProposal.getSameOrientLinks(),
                    lPropertyName,
                    iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getSameOrientLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the SaveOffset links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkSaveOffsetLinks(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal SaveOffsetLinks property name...
        String lPropertyName = iProposal.getSaveOffsetLinksPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeSaveOffsetLinks";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the SaveOffset
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal,
                    iProposal.getSaveOffsetLinks(),
                    lPropertyName,
                    iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getSaveOffsetLinks(), 
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the Sequential links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkSequentialLinks(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal SequentialLinks property name...
        String lPropertyName = iProposal.getSequentialLinksPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeSequentialLinks";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the Sequential
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal,
                    iProposal.getSequentialLinks(),
                    lPropertyName,
                    iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getSequentialLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics;
    }

    /**
     * Performs various sanity checks on the SequentialWithin links associated with the specified proposal.
     * 
     * @param iProposal The proposal to be checked.
     * @param iDiagnosticSource The diagnostic source to use when generating any reported diagnostics.
     * @return The diagnostics that should be reported about the specified proposal.
     */
    private static final List<Diagnostic> checkSequentialWithins(SpikeProposal iProposal, DiagnosticSource iDiagnosticSource) {
        //  Get the SpikeProposal SequentialWithins property name...
        String lPropertyName = iProposal.getSequentialWithinsPropertyName();
        // The fallback name is used only in diagnostic text.
        if (lPropertyName == null) {
            lPropertyName = "SpikeSequentialWithins";
        }

        //  Declare a List to keep track of any diagnostic messages we might generate...
        List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

        //  We'll need to know whether an exception is thrown when retrieving the SequentialWithin
        //  Links property...
        try {
            //  Verify that the current link array and that all elements in the array are non-null
            //  links...
            lDiagnostics.addAll(checkForNullLinks(iProposal,
                    iProposal.getSequentialWithinLinks(),
                    lPropertyName,
                    iDiagnosticSource));

            //  Verify that all visits within the link array have the same GYRO MODE...
            lDiagnostics.addAll(checkForInconsistentGyroModeLinks(iProposal,
                    iProposal.getSequentialWithinLinks(),
                    lPropertyName,
                    iDiagnosticSource));
        } catch (VpDataUnavailableException lException) {
            //  Add the diagnostics from the caught exception...
            lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        return lDiagnostics;
    }

}
