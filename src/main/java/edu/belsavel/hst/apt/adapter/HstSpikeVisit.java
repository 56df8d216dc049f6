/*
 * Presents an HST visit specification to the Spike scheduling interfaces. setDelegate must run
 * first: it stores the visit, copies its name and subscribes this adapter to the visit's changes.
 * Nearly every getter then reads the visit or its proposal document afresh on each call. The
 * proposal, the scheduling dates and the other visits are reached through the visit's document and
 * adapted with TinaAdapterFactory, and the targets are collected from the visit's exposures. Orbit
 * counts and TIC data both rest on getSpikeOrbitalVisibility, so the CVZ flag changes how many
 * orbits a visit needs.
 */
package edu.belsavel.hst.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.DefaultVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.DefaultSpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeLinkType;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.RollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikePcsModeValue;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikePhase;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeProposerWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeRollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeTicData;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisitStatus;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.adapter.TinaAdapter;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.utilities.jdombinding.JdomBinding;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An HST visit as the CASM engine sees it. Values are read from the visit when asked; the
 * visit's property changes are passed on as this adapter's, so cached results go out of date.
 */
public class HstSpikeVisit extends DefaultVpVisit implements SpikeVisit, TinaAdapter<HstVisitSpecification>, PropertyChangeListener {
    /** Seconds of target visibility per orbit: the whole orbit in the CVZ. */
    private static final int ORBIT_VISIBILITY = 3000;
    /**
     * Seconds per orbit used in place of ORBIT_VISIBILITY when the visit's CVZ flag is true;
     * getSpikeOrbitalVisibility picks between the two.
     */
    private static final int CVZ_VISIBILITY = 5760;
    /** The longest separation an "after" link allows: one cycle. */
    private static final double MAXIMUM_AFTER_SECONDS = 365.0 * 86400.0;

    /**
     * Set by setDelegate and null until then, so any getter that reads the visit throws
     * NullPointerException if called first.
     */
    private HstVisitSpecification fVisit;
    /**
     * Counter raised on each forwarded change, so the value passed to setProperty is new every
     * time.
     */
    private int fChange = 0;

    public HstSpikeVisit() {
        super("Visit", SpikeVisit.class, ST_NAME_PROPERTY_NAME, ST_PREFERRED_VISIT_INTERFACE_PROPERTY_NAME);
    }

    @Override
    public void setDelegate(HstVisitSpecification iVisit) {
        fVisit = iVisit;
        // Requires a non-null visit, whose toString becomes the Vp name.
        setVpName(iVisit.toString());
        // Subscribes this adapter so that propertyChange forwards the visit's edits; a listener is
        // added on every call.
        iVisit.addPropertyChangeListener(this);
    }

    @Override
    public HstVisitSpecification getDelegate() {
        return fVisit;
    }

    /** Passes the visit's change on as this visit's, and keeps the name current. */
    @Override
    public void propertyChange(PropertyChangeEvent iEvent) {
        // The name is refreshed on every change, whatever property changed.
        setVpName(fVisit.toString());
        // A null property name is forwarded as "Visit". Because of the counter, the third event
        // sets its property to 3, so each event carries a different value.
        setProperty(iEvent.getPropertyName() == null ? "Visit" : iEvent.getPropertyName(), ++fChange);
    }

    @Override
    public String toString() {
        return fVisit.toString();
    }

    private HstProposalSpecification getDocument() {
        // Cast to the HST proposal; the result is null when the visit is not in a document, which
        // getAfterLink checks.
        return (HstProposalSpecification) fVisit.getTinaDocument();
    }

    /** The "after" link of this visit, or null when it names no other visit. */
    SpikeSequentialLink getAfterLink() {
        String lAfter = fVisit.getAfterVisit();
        // No link is made for a null, blank or whitespace-only after value, or for a visit outside
        // any document.
        if (lAfter == null || lAfter.isBlank() || getDocument() == null) {
            return null;
        }
        for (HstVisitSpecification lOther : getDocument().getVisits().getChildren(HstVisitSpecification.class)) {
            // Matches the trimmed value exactly against the other visits' numbers and skips this
            // visit, so " 07 " finds visit "07" but a visit naming itself gets no link; the first
            // match wins.
            if (lOther != fVisit && lAfter.trim().equals(lOther.getNumber())) {
                // The allowed separation runs from 0 to 31,536,000 seconds (365 days), and the
                // named visit's adapter is passed before this one.
                return new DefaultSpikeSequentialLink(SpikeLinkType.AFTER, 0.0, MAXIMUM_AFTER_SECONDS,
                        TinaAdapterFactory.adaptTo(lOther, SpikeVisit.class), this);
            }
        }
        // An after value that names no existing visit also gives null.
        return null;
    }

    @Override
    public Date getStartDate() {
        // Both dates are the proposal's scheduling window; a visit has none of its own.
        return getSpikeProposal().getSchedulingStart();
    }

    @Override
    public Date getEndDate() {
        return getSpikeProposal().getSchedulingEnd();
    }

    @Override
    public SpikeRollRange[] getSpikeAbsoluteOrients() {
        Double lOrient = fVisit.getOrient();
        // A set orient becomes a zero-width range, so 45.0 gives 45.0 to 45.0; an unset orient
        // gives an empty array, not null.
        return lOrient == null ? new SpikeRollRange[0] : new SpikeRollRange[] {new RollRange(lOrient, lOrient)};
    }

    @Override
    public String getSpikeAbsoluteOrientsPropertyName() {
        return HstVisitSpecification.ORIENT;
    }

    @Override
    public boolean getSpikeCvz() {
        // An unset (null) CVZ counts as false.
        return Boolean.TRUE.equals(fVisit.getCvz());
    }

    @Override
    public String getSpikeCvzPropertyName() {
        return HstVisitSpecification.CVZ;
    }

    @Override
    public boolean getSpikeDark() {
        return false;
    }

    @Override
    public String getSpikeDarkPropertyName() {
        return "Dark";
    }

    @Override
    public String getSpikeId() {
        return fVisit.getNumber();
    }

    @Override
    public String getSpikeIdPropertyName() {
        return HstVisitSpecification.NUMBER;
    }

    @Override
    public boolean getSpikeLowSky() {
        return false;
    }

    @Override
    public String getSpikeLowSkyPropertyName() {
        return "Low Sky";
    }

    @Override
    public SpikeRollRange getSpikeOrientFromNominal() {
        return null;
    }

    @Override
    public String getSpikeOrientFromNominalPropertyName() {
        return "Orient From Nominal";
    }

    @Override
    public boolean getSpikeParallel() {
        return false;
    }

    @Override
    public String getSpikeParallelPropertyName() {
        return "Parallel";
    }

    @Override
    public SpikePcsModeValue getSpikePcsMode() {
        // Only the exact, case-sensitive text "Gyro" selects GYRO; null or any other value gives
        // FGS.
        return "Gyro".equals(fVisit.getPcsMode()) ? SpikePcsModeValue.GYRO : SpikePcsModeValue.FGS;
    }

    @Override
    public String getSpikePcsModePropertyName() {
        return HstVisitSpecification.PCS_MODE;
    }

    @Override
    public SpikePhase getSpikePhase() {
        return null;
    }

    @Override
    public String getSpikePhasePropertyName() {
        return "Phase";
    }

    @Override
    public SpikeProposerWindow[] getSpikeProposerWindows() {
        return new SpikeProposerWindow[0];
    }

    @Override
    public String getSpikeProposerWindowsPropertyName() {
        return "Proposer Windows";
    }

    @Override
    public SpikeProposal getSpikeProposal() {
        // Adapted anew on each call from the visit's document.
        return TinaAdapterFactory.adaptTo(getDocument(), SpikeProposal.class);
    }

    @Override
    public String getSpikeProposalPropertyName() {
        return "Proposal";
    }

    @Override
    public SpikeVisitStatus getSpikeStatus() {
        return SpikeVisitStatus.ACTIVE;
    }

    @Override
    public String getSpikeStatusPropertyName() {
        return "Status";
    }

    /** The targets of the visit's exposures, each once. */
    @Override
    public SpikeTarget[] getSpikeTargets() {
        List<SpikeTarget> lTargets = new ArrayList<>();
        // Each exposure's target is adapted. An exposure whose adapter equals one already
        // collected adds nothing, and null adapters are skipped.
        for (HstExposureSpecification lExposure : fVisit.getChildren(HstExposureSpecification.class)) {
            SpikeTarget lSpikeTarget = TinaAdapterFactory.adaptTo(lExposure.getTarget(), SpikeTarget.class);
            if (lSpikeTarget != null && !lTargets.contains(lSpikeTarget)) {
                lTargets.add(lSpikeTarget);
            }
        }
        // The targets keep the order of their first use across the exposures.
        return lTargets.toArray(new SpikeTarget[0]);
    }

    @Override
    public String getSpikeTargetsPropertyName() {
        return HstExposureSpecification.TARGET;
    }

    /** Estimated from the visit's orbits. */
    @Override
    public SpikeTicData getSpikeTicData() {
        // Rebuilt on each call from this visit's seconds per orbit and orbit count, so it follows
        // edits to the exposures and to the CVZ flag.
        return new SpikeTicData(SpikeTicData.makeEstimatedTicDataString(this, getSpikeOrbitalVisibility(), getSpikeNumPrimeOrbits()), false);
    }

    @Override
    public String getSpikeTicDataPropertyName() {
        return "TIC Data";
    }

    @Override
    public boolean isSpikeTicDataAcceptable() {
        return true;
    }

    /** The share of the cycle (percent) the visit may be scheduled in: all of it. */
    @Override
    public int getSpikeTransEfficiencyLevel() {
        return 100;
    }

    @Override
    public String getSpikeTransEfficiencyLevelPropertyName() {
        return "Trans Efficiency Level";
    }

    /** The orbits needed for the visit's exposure time. */
    @Override
    public int getSpikeNumPrimeOrbits() {
        double lSeconds = 0;
        for (HstExposureSpecification lExposure : fVisit.getChildren(HstExposureSpecification.class)) {
            Double lTime = lExposure.getExposureTime();
            Integer lIterations = lExposure.getNumberOfIterations();
            // An unset time counts as 0 s and unset iterations as 1, so an exposure with no time
            // adds nothing.
            lSeconds += (lTime == null ? 0 : lTime) * (lIterations == null ? 1 : lIterations);
        }
        // The result is rounded up and is never below 1. Exposures of 1200 s x 2 and 1000 s make
        // 3400 s, which is 2 orbits at 3000 s each or 1 orbit in the CVZ at 5760 s. A visit with
        // no exposures still needs 1.
        return Math.max(1, (int) Math.ceil(lSeconds / getSpikeOrbitalVisibility()));
    }

    /** The HST visit names no gyro mode: "" (unspecified), so the proposal's default holds. */
    @Override
    public String getSpikeGyroMode() {
        return "";
    }

    @Override
    public String getSpikeGyroModePropertyName() {
        return "Gyro Mode";
    }

    @Override
    public boolean getSpikeIsInternal() {
        // True when no exposure yields a target, which includes a visit with no exposures.
        return getSpikeTargets().length == 0;
    }

    @Override
    public Comparator<SpikeVisit> getVisitComparator() {
        // Compares the ids as text, so visit "10" sorts before "9".
        return Comparator.comparing(SpikeVisit::getSpikeId);
    }

    @Override
    public int getSpikeOrbitalVisibility() {
        // Feeds both getSpikeNumPrimeOrbits and getSpikeTicData.
        return getSpikeCvz() ? CVZ_VISIBILITY : ORBIT_VISIBILITY;
    }

    // Tool data lives on the visit, so it is saved with the proposal.

    @Override
    public void putToolData(String iKey, JdomBinding iValue) {
        // Stored on the HST visit itself, not on this adapter, so a new adapter for the same visit
        // sees the same data.
        fVisit.putToolData(iKey, iValue);
    }

    @Override
    public JdomBinding getToolData(String iKey) {
        return fVisit.getToolData(iKey);
    }

    @Override
    public ToolData getToolToolData() {
        return fVisit.getToolToolData();
    }
}
