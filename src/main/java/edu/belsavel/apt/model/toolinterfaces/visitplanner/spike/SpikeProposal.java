/*
 * Scheduler-facing view of a proposal, offered only through getters: its id, working directory,
 * visits, phase, cycle, scheduling dates, diagnostics and one array for each link kind. The
 * directory and all seven link arrays each come with a getter for the name of the property that
 * holds them. Through Diagnosable, the proposal itself can also carry diagnostics.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeEphemerisCorrectionLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSaveOffsetLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * A proposal as the CASM scheduling engine sees it: its id, working directory, visits and links.
 */
public interface SpikeProposal extends Diagnosable {
    int getSpikeId();
    File getSpikeDirectory();
    String getSpikeDirectoryPropertyName();
    /**
     * The wildcard element type lets implementations return a list of any SpikeVisit subtype, so
     * callers can read from the list but cannot add visits to it.
     */
    List<? extends SpikeVisit> getSpikeVisits();
    ProposalPhase getSpikeProposalPhase();
    String getSpikeProposalCycle();
    String getGyroModeOperationalDefault();
    Date getSchedulingStart();
    Date getSchedulingEnd();
    List<Diagnostic> getSevereLinkDiagnostics();
    /**
     * Unlike the severe link diagnostics above, this list also gathers the diagnostics of the
     * proposal's child elements.
     */
    List<Diagnostic> getDiagnosticsIncludingChildren();

    /**
     * The link arrays come grouped by kind, and each one is followed by its property-name getter.
     */
    SpikeEphemerisCorrectionLink[] getEphemerisCorrectionLinks();
    String getEphemerisCorrectionLinksPropertyName();
    SpikeGroupWithinLink[] getGroupWithinLinks();
    String getGroupWithinsPropertyName();
    SpikeOrientFromLink[] getOrientFromLinks();
    String getOrientFromLinksPropertyName();
    SpikeSameOrientLink[] getSameOrientLinks();
    String getSameOrientLinksPropertyName();
    SpikeSaveOffsetLink[] getSaveOffsetLinks();
    String getSaveOffsetLinksPropertyName();
    SpikeSequentialLink[] getSequentialLinks();
    String getSequentialLinksPropertyName();
    SpikeSequentialWithinLink[] getSequentialWithinLinks();
    String getSequentialWithinsPropertyName();
}
