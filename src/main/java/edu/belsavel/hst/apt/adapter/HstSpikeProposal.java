/*
 * Presents an HST proposal to the CASM engine, reading the id, cycle, file and visits from the
 * proposal specification it wraps. registerAdapters must run first so that visits and targets are
 * adapted into the HST classes here; getSequentialLinks casts each visit to HstSpikeVisit. The
 * scheduling window is derived from the cycle text. Of the link kinds, only sequential links are
 * filled, from each visit's after link; every other kind is a shared empty array.
 */
package edu.belsavel.hst.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeEphemerisCorrectionLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSaveOffsetLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.hst.apt.model.HstFixedTarget;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstSolarSystemTarget;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An HST proposal as the CASM engine sees it. Its visits are scheduled over its cycle, which runs
 * from 1 October of year 1992 + cycle for one year; CASM works in the folder of the proposal file.
 */
public class HstSpikeProposal extends DiagnosableAdapter<HstProposalSpecification> implements SpikeProposal {

    /** The operational gyro mode HST visits are planned in. */
    private static final String GYRO_MODE = "1G";

    /**
     * Zero-length arrays cannot be changed, so one instance can be returned from every call
     * without callers affecting each other.
     */
    private static final SpikeEphemerisCorrectionLink[] NO_EPHEMERIS_LINKS = {};
    private static final SpikeGroupWithinLink[] NO_GROUP_LINKS = {};
    private static final SpikeOrientFromLink[] NO_ORIENT_LINKS = {};
    private static final SpikeSameOrientLink[] NO_SAME_ORIENT_LINKS = {};
    private static final SpikeSaveOffsetLink[] NO_OFFSET_LINKS = {};
    private static final SpikeSequentialWithinLink[] NO_SEQUENTIAL_WITHIN_LINKS = {};

    /** Registers the HST visit, proposal and target adapters. */
    public static void registerAdapters() {
        // Fixed and solar system targets are both registered under SpikeTarget as well as their
        // specific interface, so a target lookup by the general type finds either.
        TinaAdapterFactory.registerTinaAdapter(HstSpikeProposal.class, HstProposalSpecification.class, SpikeProposal.class);
        TinaAdapterFactory.registerTinaAdapter(HstSpikeVisit.class, HstVisitSpecification.class, SpikeVisit.class);
        TinaAdapterFactory.registerTinaAdapter(HstSpikeFixedTarget.class, HstFixedTarget.class, SpikeTarget.class, SpikeFixedTarget.class);
        TinaAdapterFactory.registerTinaAdapter(HstSpikeMovingTarget.class, HstSolarSystemTarget.class, SpikeTarget.class, SpikeMovingTarget.class);
    }

    @Override
    public int getSpikeId() {
        Integer lId = getDelegate().getProposalInformation().getPhase2ID();
        // A proposal with no Phase II id yet is given id 1.
        return lId == null ? 1 : lId;
    }

    /** The folder of the proposal file, or ~/.VisitPlanner for an unsaved proposal. */
    @Override
    public File getSpikeDirectory() {
        File lFile = getDelegate().getFile();
        // An unsaved proposal (null file), or a file with no parent folder, falls back to a folder
        // in the user's home directory.
        if (lFile != null && lFile.getAbsoluteFile().getParentFile() != null) {
            return lFile.getAbsoluteFile().getParentFile();
        }
        File lDirectory = new File(System.getProperty("user.home"), ".VisitPlanner");
        // Creates the fallback folder if absent; when it already exists this does nothing.
        lDirectory.mkdirs();
        return lDirectory;
    }

    @Override
    public String getSpikeDirectoryPropertyName() {
        return "File";
    }

    @Override
    public List<? extends SpikeVisit> getSpikeVisits() {
        // Only children of type HstVisitSpecification are adapted, in the order the visits
        // container returns them.
        return TinaAdapterFactory.adaptAll(getDelegate().getVisits().getChildren(HstVisitSpecification.class), SpikeVisit.class);
    }

    @Override
    public ProposalPhase getSpikeProposalPhase() {
        return getDelegate().getProposalPhase();
    }

    @Override
    public String getSpikeProposalCycle() {
        return getDelegate().getProposalInformation().getCycle();
    }

    @Override
    public String getGyroModeOperationalDefault() {
        return GYRO_MODE;
    }

    @Override
    public Date getSchedulingStart() {
        return cycleStart(0);
    }

    @Override
    public Date getSchedulingEnd() {
        // The end is exactly one year after the start, so the window covers one cycle.
        return cycleStart(1);
    }

    private Date cycleStart(int iYearsLater) {
        int lYear;
        try {
            // The cycle text is trimmed and added to 1992. For example, " 30 " gives 1992 + 30 =
            // 2022, so the start is 1 October 2022 UTC.
            lYear = 1992 + Integer.parseInt(getSpikeProposalCycle().trim());
        } catch (RuntimeException lException) {
            // A null cycle (NullPointerException from trim) or non-numeric text
            // (NumberFormatException) falls back to the current UTC year. Start and end each parse
            // the cycle separately.
            lYear = LocalDate.now(ZoneOffset.UTC).getYear();
        }
        return Date.from(LocalDate.of(lYear + iYearsLater, 10, 1).atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    @Override
    public List<Diagnostic> getSevereLinkDiagnostics() {
        // A new empty list on each call, so a caller adding to it changes nothing here.
        return new ArrayList<>();
    }

    @Override
    public List<Diagnostic> getDiagnosticsIncludingChildren() {
        return getDelegate().getDiagnosticsIncludingChildren();
    }

    @Override
    public SpikeEphemerisCorrectionLink[] getEphemerisCorrectionLinks() {
        return NO_EPHEMERIS_LINKS;
    }

    @Override
    public String getEphemerisCorrectionLinksPropertyName() {
        return "Ephemeris Correction Links";
    }

    @Override
    public SpikeGroupWithinLink[] getGroupWithinLinks() {
        return NO_GROUP_LINKS;
    }

    @Override
    public String getGroupWithinsPropertyName() {
        return "Group Within Links";
    }

    @Override
    public SpikeOrientFromLink[] getOrientFromLinks() {
        return NO_ORIENT_LINKS;
    }

    @Override
    public String getOrientFromLinksPropertyName() {
        return "Orient From Links";
    }

    @Override
    public SpikeSameOrientLink[] getSameOrientLinks() {
        return NO_SAME_ORIENT_LINKS;
    }

    @Override
    public String getSameOrientLinksPropertyName() {
        return "Same Orient Links";
    }

    @Override
    public SpikeSaveOffsetLink[] getSaveOffsetLinks() {
        return NO_OFFSET_LINKS;
    }

    @Override
    public String getSaveOffsetLinksPropertyName() {
        return "Save Offset Links";
    }

    /** The "after" links of the visits. */
    @Override
    public SpikeSequentialLink[] getSequentialLinks() {
        List<SpikeSequentialLink> lLinks = new ArrayList<>();
        for (SpikeVisit lVisit : getSpikeVisits()) {
            // The cast relies on the HstSpikeVisit adapter registered in registerAdapters. Visits
            // with no after link are skipped, and the result follows visit order; no visits gives
            // an empty array.
            SpikeSequentialLink lLink = ((HstSpikeVisit) lVisit).getAfterLink();
            if (lLink != null) {
                lLinks.add(lLink);
            }
        }
        return lLinks.toArray(new SpikeSequentialLink[0]);
    }

    @Override
    public String getSequentialLinksPropertyName() {
        // Reports the visit's "after" property name, since these links come from that field of
        // each visit.
        return HstVisitSpecification.AFTER_VISIT;
    }

    @Override
    public SpikeSequentialWithinLink[] getSequentialWithinLinks() {
        return NO_SEQUENTIAL_WITHIN_LINKS;
    }

    @Override
    public String getSequentialWithinsPropertyName() {
        return "Sequential Within Links";
    }
}
