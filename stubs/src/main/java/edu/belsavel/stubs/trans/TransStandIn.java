/*
 * Stand-in for Trans, the external orbit-scheduling program that the Orbit Planner starts
 * (stubs/trans-apt/trans-apt) and talks to over the cobra connection. Like PseudoTrans it reads
 * ":port <n>" and connects back to the Orbit Planner's broker; unlike it, it keeps what the
 * Orbit Planner sends (the specs' setters, the subexposure properties, the exposures' targets)
 * and lays the current visit out from it:
 *   - a PCS acquisition opens the first orbit, a reacquisition each later one;
 *   - each copy of each exposure follows, in exposure and copy order; its duration is its Actual
 *     Duration when one is set, else the exposure time plus a per-exposure overhead;
 *   - an orbit ends when its visible part is full (the whole orbit in the CVZ), and a copy with
 *     an Orbit Number goes into that orbit;
 *   - exposures that can't fit in an orbit or have no positive time, and a visit without
 *     exposures, get diagnostics.
 * autoAdjust stretches or shrinks the actual durations of the given subexposures so that their
 * orbits are filled. The orbit lengths and overheads are made-up constants.
 */
package edu.belsavel.stubs.trans;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.OrbImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbInit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMember;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposure;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVis;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnostic;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ParallelSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.interruptException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransStandIn implements Trans
{
    static final int ORBIT_SECONDS = 5760;
    static final int VISIBLE_SECONDS = 3200;
    static final int ACQUISITION_SECONDS = 390;
    static final int REACQUISITION_SECONDS = 300;
    static final int EXPOSURE_OVERHEAD_SECONDS = 120;

    /** The specs the Orbit Planner made, by type and key ("ExposureSpec 12"). */
    private final Map<String, Object> fSpecs = new ConcurrentHashMap<>();
    /** The visit key each exposure spec was made for. */
    private final Map<String, String> fExposureVisits = new ConcurrentHashMap<>();
    /** The subexposures of each exposure spec, by exposure key and then by copy, split and pattern positions. */
    private final Map<String, Map<String, Copy>> fCopies = new ConcurrentHashMap<>();
    private volatile OrbitPlanner fOrbitPlanner = null;
    private volatile String fVisitKey = null;
    private volatile boolean fInterrupted = false;

    /** What the Orbit Planner sent for one subexposure. */
    private record Copy(String expKey, int copyNum, int splitNum, int primaryPatternPos, int secondaryPatternPos,
            double actualDuration, int orbitNumber, String aptId)
    {
        String key()
        {
            return copyNum + "/" + splitNum + "/" + primaryPatternPos + "/" + secondaryPatternPos;
        }
    }

    /** One member of a plan; exposures carry their exposure spec and copy. */
    private record Member(String kind, int orbit, int start, int duration, Spec exposure, Copy copy) {}

    /** A visit's layout and its diagnostics (severity code, text, explanation). */
    private record Plan(List<Member> members, List<String[]> diagnostics)
    {
        int orbits()
        {
            return members.stream().mapToInt(Member::orbit).max().orElse(1);
        }
    }

    /** Arguments as TransClient passes them; only ":port <n>" is used. */
    public static void main(String[] iArgs) throws IOException
    {
        int lPort = -1;
        for (int i = 0; i + 1 < iArgs.length; i++) {
            if (":port".equals(iArgs[i])) {
                lPort = Integer.parseInt(iArgs[i + 1]);
            }
        }
        if (lPort < 0) {
            System.out.println("No :port was specified: Exiting.");
            return;
        }
        ORB lOrb = new OrbImpl(0, lPort);
        lOrb.initServer(new TransStandIn(), "trans");
        OrbInit.registerTypes(lOrb);
    }

    /** A spec: keeps the last value each setter was given, and gives it back from the getter. */
    private static final class Spec implements InvocationHandler
    {
        private final Map<String, Object> fValues = new ConcurrentHashMap<>();

        @Override
        public Object invoke(Object iProxy, Method iMethod, Object[] iArgs)
        {
            String lName = iMethod.getName();
            if (iMethod.getDeclaringClass() == Object.class) {
                return switch (lName) {
                    case "equals" -> iProxy == iArgs[0];
                    case "hashCode" -> System.identityHashCode(iProxy);
                    default -> "Spec" + fValues;
                };
            }
            if (iArgs == null) {
                Object lValue = fValues.get(lName);
                Class<?> lType = iMethod.getReturnType();
                if (lValue != null || !lType.isPrimitive()) {
                    return lValue;
                }
                return (lType == boolean.class) ? Boolean.FALSE : (lType == double.class) ? (Object) 0.0 : (Object) 0;
            }
            if ("setOptionalParameter".equals(lName)) {
                put((String) iArgs[0], iArgs[1]);
            } else {
                put(lName, (iArgs.length == 1) ? iArgs[0] : Arrays.asList(iArgs));
            }
            return null;
        }

        void put(String iName, Object iValue)
        {
            if (iValue == null) {
                fValues.remove(iName);
            } else {
                fValues.put(iName, iValue);
            }
        }

        Object get(String iName)
        {
            return fValues.get(iName);
        }

        /** A number sent as a Number or as text; 0 when absent or not a number. */
        double number(String iName)
        {
            Object lValue = fValues.get(iName);
            if (lValue instanceof Number lNumber) {
                return lNumber.doubleValue();
            }
            try {
                return (lValue == null) ? 0.0 : Double.parseDouble(lValue.toString().trim());
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
    }

    private <T> T spec(Class<T> iType, String iKey)
    {
        return iType.cast(fSpecs.computeIfAbsent(iType.getSimpleName() + " " + iKey,
                k -> Proxy.newProxyInstance(iType.getClassLoader(), new Class<?>[] {iType}, new Spec())));
    }

    /** What was sent to a spec made earlier, or null. */
    private Spec sent(Class<?> iType, String iKey)
    {
        Object lSpec = fSpecs.get(iType.getSimpleName() + " " + iKey);
        return (lSpec == null) ? null : (Spec) Proxy.getInvocationHandler(lSpec);
    }

    @Override
    public String getTransVersion()
    {
        return "Trans stand-in 1.0";
    }

    @Override
    public String testMethod(String iMessage)
    {
        return iMessage;
    }

    @Override
    public void setOrbitPlannerServer(OrbitPlanner iOrbitPlanner)
    {
        fOrbitPlanner = iOrbitPlanner;
    }

    @Override
    public void initializeTrans(String iProposal, String iVisit)
    {
        fVisitKey = iVisit;
    }

    @Override
    public void propagate()
    {
    }

    @Override
    public void interruptSearch()
    {
        fInterrupted = true;
    }

    @Override
    public void fullTransSearch() throws interruptException
    {
        fInterrupted = false;
        send(plan());
    }

    @Override
    public String[] autoAdjust(SubexposureIdentifier[] iExposures, fitModeValue iFitMode, int iPrecision, int iTries,
            int[] iOrbits, boolean iDoSearch) throws interruptException
    {
        List<List<Object>> lSubexposures = new ArrayList<>();
        for (SubexposureIdentifier lSub : iExposures) {
            lSubexposures.add(Arrays.asList(lSub.expKey, lSub.copyNum, lSub.splitNum, lSub.primaryPatternPos,
                    lSub.secondaryPatternPos, lSub.scanDirection));
        }
        return autoAdjust(lSubexposures, null, iPrecision, iTries, null, iDoSearch).toArray(new String[0]);
    }

    /**
     * The form the Orbit Planner sends: each subexposure as [expKey, copyNum, splitNum,
     * primaryPatternPos, secondaryPatternPos, scanDirection]. In each orbit holding some of them,
     * their durations are scaled together until the orbit's visible part is full, rounded down to
     * iPrecision seconds; they become the copies' actual durations and the visit is laid out
     * again.
     */
    public List<String> autoAdjust(List<List<Object>> iExposures, String iFitMode, int iPrecision, int iTries,
            List<Object> iOrbits, boolean iDoSearch) throws interruptException
    {
        fInterrupted = false;
        Plan lPlan = plan();
        Spec lVisit = sent(VisitSpec.class, fVisitKey);
        String lResult = "DONE";
        if (lVisit != null && Boolean.TRUE.equals(lVisit.get("srCVZ"))) {
            lResult = "DONE-NULL-CVZ";
        } else {
            Map<Integer, List<Member>> lAdjusted = new HashMap<>();
            int[] lEnds = new int[lPlan.orbits() + 1];
            for (Member lMember : lPlan.members()) {
                if (List.of("PcsAcq", "PcsReacq", "Exposure").contains(lMember.kind())) {
                    lEnds[lMember.orbit()] = Math.max(lEnds[lMember.orbit()], lMember.start() + lMember.duration());
                }
                if (lMember.copy() != null && lMember.copy().aptId() != null && isListed(lMember.copy(), iExposures)) {
                    lAdjusted.computeIfAbsent(lMember.orbit(), k -> new ArrayList<>()).add(lMember);
                }
            }
            if (lAdjusted.isEmpty()) {
                lResult = "DONE-NULL-NO-ORBIT-FITTERS";
            }
            int lWindow = window(lVisit);
            List<Copy> lNewCopies = new ArrayList<>();
            for (Map.Entry<Integer, List<Member>> lOrbit : lAdjusted.entrySet()) {
                int lUsed = lOrbit.getValue().stream().mapToInt(Member::duration).sum();
                int lFree = lWindow - Math.min(lEnds[lOrbit.getKey()], ORBIT_SECONDS);
                for (Member lMember : lOrbit.getValue()) {
                    double lSeconds = lMember.duration() + (double) lFree * lMember.duration() / lUsed;
                    lSeconds = (iPrecision > 1) ? Math.floor(lSeconds / iPrecision) * iPrecision : Math.floor(lSeconds);
                    if (lSeconds <= EXPOSURE_OVERHEAD_SECONDS) {
                        lResult = "DONE-NULL-IMPOSSIBLE-SHRINK";
                    }
                    Copy lCopy = lMember.copy();
                    lNewCopies.add(new Copy(lCopy.expKey(), lCopy.copyNum(), lCopy.splitNum(), lCopy.primaryPatternPos(),
                            lCopy.secondaryPatternPos(), lSeconds, lCopy.orbitNumber(), lCopy.aptId()));
                }
            }
            if (lResult.equals("DONE") && !lNewCopies.isEmpty()) {
                for (Copy lCopy : lNewCopies) {
                    fCopies.get(lCopy.expKey()).put(lCopy.key(), lCopy);
                }
                lPlan = plan();
            }
        }
        send(lPlan);
        return List.of(lResult);
    }

    private static boolean matches(Copy iCopy, List<Object> iSub)
    {
        return iCopy.expKey().equals(String.valueOf(iSub.get(0))) && iCopy.copyNum() == ((Number) iSub.get(1)).intValue()
                && iCopy.splitNum() == ((Number) iSub.get(2)).intValue();
    }

    private static boolean isListed(Copy iCopy, List<List<Object>> iExposures)
    {
        return iExposures.stream().anyMatch(s -> matches(iCopy, s));
    }

    /** The visible part of an orbit: all of it in the CVZ, else the visit's visibility interval. */
    private static int window(Spec iVisit)
    {
        if (iVisit != null && Boolean.TRUE.equals(iVisit.get("srCVZ"))) {
            return ORBIT_SECONDS;
        }
        double lVisibility = (iVisit == null) ? 0.0 : iVisit.number("srVisibilityInterval");
        return (lVisibility > ACQUISITION_SECONDS && lVisibility < ORBIT_SECONDS) ? (int) lVisibility : VISIBLE_SECONDS;
    }

    /** The copy's actual duration, else the exposure time plus the overhead; 0 when neither is positive. */
    private static double seconds(Copy iCopy, Spec iExposure)
    {
        if (iCopy.actualDuration() > 0) {
            return iCopy.actualDuration();
        }
        double lTime = (iExposure == null) ? 0.0 : iExposure.number("timePerExposure");
        return (lTime > 0) ? lTime + EXPOSURE_OVERHEAD_SECONDS : 0.0;
    }

    private static int exposureNumber(Spec iExposure)
    {
        return (int) iExposure.number("originalExp");
    }

    /** Lays the current visit out from what the Orbit Planner sent. */
    private Plan plan() throws interruptException
    {
        List<String[]> lDiagnostics = new ArrayList<>();
        Spec lVisit = sent(VisitSpec.class, fVisitKey);
        int lWindow = window(lVisit);
        boolean lCvz = lWindow == ORBIT_SECONDS;
        List<Map.Entry<String, Spec>> lExposures = new ArrayList<>();
        fExposureVisits.forEach((iKey, iVisitKey) -> {
            if (iVisitKey.equals(fVisitKey) && sent(ExposureSpec.class, iKey) != null) {
                lExposures.add(Map.entry(iKey, sent(ExposureSpec.class, iKey)));
            }
        });
        lExposures.sort(Comparator.comparingInt((Map.Entry<String, Spec> e) -> exposureNumber(e.getValue()))
                .thenComparing(Map.Entry::getKey));
        if (lExposures.isEmpty()) {
            lDiagnostics.add(new String[] {"2", "The visit has no exposures.",
                    "Add exposures to the visit so that its orbits can be planned."});
        }
        List<Member> lPlan = new ArrayList<>();
        lPlan.add(new Member("PcsAcq", 1, 0, ACQUISITION_SECONDS, null, null));
        int lOrbit = 1;
        int lTime = ACQUISITION_SECONDS;
        for (Map.Entry<String, Spec> lEntry : lExposures) {
            Spec lExposure = lEntry.getValue();
            int lNumber = exposureNumber(lExposure);
            int lIterations = (lExposure.get("numbOfExp") == null) ? 1 : (int) lExposure.number("numbOfExp");
            List<Copy> lCopies = new ArrayList<>(fCopies.getOrDefault(lEntry.getKey(), Map.of()).values());
            lCopies.removeIf(c -> c.copyNum() > lIterations);
            lCopies.sort(Comparator.comparingInt(Copy::copyNum).thenComparingInt(Copy::splitNum)
                    .thenComparingInt(Copy::primaryPatternPos).thenComparingInt(Copy::secondaryPatternPos));
            if (lCopies.isEmpty()) {
                lCopies.add(new Copy(lEntry.getKey(), 1, 0, 0, 0, 0.0, 0, null));
            }
            boolean lReported = false;
            for (Copy lCopy : lCopies) {
                if (fInterrupted) {
                    throw new interruptException("The search was interrupted.");
                }
                double lSeconds = seconds(lCopy, lExposure);
                String lName = "Exposure " + lNumber + ((lCopies.size() > 1) ? " copy " + lCopy.copyNum() : "");
                if (lSeconds <= 0) {
                    if (!lReported) {
                        lDiagnostics.add(new String[] {"3", "Exposure " + lNumber + " has no positive exposure time.",
                                "Its time is " + lExposure.get("timePerExposure") + " s; give it a positive exposure time or an Actual Duration."});
                    }
                    lReported = true;
                    continue;
                }
                int lDuration = (int) Math.ceil(lSeconds);
                if (lDuration > lWindow - ACQUISITION_SECONDS) {
                    lDiagnostics.add(new String[] {"3", lName + " does not fit in an orbit.",
                            "It takes " + lDuration + " s, but an orbit leaves " + (lWindow - ACQUISITION_SECONDS)
                                    + " s of visibility after the acquisition."});
                    continue;
                }
                boolean lPinned = lCopy.orbitNumber() > 0 && lCopy.orbitNumber() == lOrbit;
                while (lOrbit < lCopy.orbitNumber() || (!lPinned && lTime + lDuration > lWindow)) {
                    endOrbit(lPlan, lOrbit, lTime, lWindow, lCvz);
                    lOrbit++;
                    lPlan.add(new Member("PcsReacq", lOrbit, 0, REACQUISITION_SECONDS, null, null));
                    lTime = REACQUISITION_SECONDS;
                    lPinned = lCopy.orbitNumber() == lOrbit;
                }
                lPlan.add(new Member("Exposure", lOrbit, lTime, lDuration, lExposure, lCopy));
                lTime += lDuration;
            }
        }
        endOrbit(lPlan, lOrbit, lTime, lWindow, lCvz);
        return new Plan(lPlan, lDiagnostics);
    }

    /** Closes an orbit: its unused visibility or overrun, then the Earth occultation. */
    private static void endOrbit(List<Member> iPlan, int iOrbit, int iTime, int iWindow, boolean iCvz)
    {
        if (iTime < iWindow) {
            iPlan.add(new Member("UnusedVis", iOrbit, iTime, iWindow - iTime, null, null));
        } else if (iTime > iWindow) {
            iPlan.add(new Member("Overrun", iOrbit, iWindow, Math.min(iTime, ORBIT_SECONDS) - iWindow, null, null));
        }
        if (!iCvz && iTime < ORBIT_SECONDS) {
            iPlan.add(new Member("Occultation", iOrbit, Math.max(iTime, iWindow), ORBIT_SECONDS - Math.max(iTime, iWindow), null, null));
        }
    }

    /** Hands the plan and its diagnostics to the Orbit Planner. */
    private void send(Plan iPlan)
    {
        Spec lVisitSpec = sent(VisitSpec.class, fVisitKey);
        Object lNumber = (lVisitSpec == null) ? null : lVisitSpec.get("visitNumber");
        OrbitPlannerVisit lVisit = fOrbitPlanner.makeOrbitPlannerVisit((lNumber == null || "".equals(lNumber)) ? fVisitKey : lNumber.toString());
        lVisit.updateId(fVisitKey);
        lVisit.orbitDuration(ORBIT_SECONDS);
        lVisit.numLayers(1);
        lVisit.numOrbits(iPlan.orbits());
        lVisit.visitTime(iPlan.members().stream().mapToInt(m -> (m.orbit() - 1) * ORBIT_SECONDS + m.start() + m.duration()).max().orElse(0));
        for (Member lMember : iPlan.members()) {
            OrbitMember lNode = switch (lMember.kind()) {
                case "PcsAcq" -> lVisit.makeOrbitMemberPcsAcq();
                case "PcsReacq" -> lVisit.makeOrbitMemberPcsReacq();
                case "Occultation" -> lVisit.makeOrbitMemberOccultation();
                case "Exposure" -> exposure(lVisit.makeOrbitMemberExposure(), lMember);
                default -> {
                    OrbitMemberUnusedVis lUnused = lVisit.makeOrbitMemberUnusedVis();
                    lUnused.isOverrun("Overrun".equals(lMember.kind()));
                    yield lUnused;
                }
            };
            lNode.setLayer(0);
            lNode.startOffset(lMember.start());
            lNode.duration(lMember.duration());
            lNode.setOrbitNumber(lMember.orbit());
        }
        for (String[] lDiagnostic : iPlan.diagnostics()) {
            OrbitPlannerDiagnostic lNode = lVisit.makeOrbitPlannerDiagnostic();
            lNode.setType("Orbit Planner");
            lNode.setSeverity(Integer.parseInt(lDiagnostic[0]));
            lNode.setText(lDiagnostic[1]);
            lNode.setExplanation(lDiagnostic[2]);
        }
    }

    private static OrbitMember exposure(OrbitMemberExposure iNode, Member iMember)
    {
        Spec lExposure = iMember.exposure();
        Copy lCopy = iMember.copy();
        if (lCopy.aptId() != null) {
            iNode.setExposureKey(lCopy.aptId());
        }
        iNode.setExposureNum(exposureNumber(lExposure));
        iNode.setCopyNum(lCopy.copyNum());
        iNode.setExposureTime(lExposure.number("timePerExposure"));
        iNode.setSubtype("true".equals(lExposure.get("internal")) ? "internal" : "external");
        if (lExposure.get("config") != null) {
            iNode.setConfig(lExposure.get("config").toString());
        }
        if (lExposure.get("opmode") != null) {
            iNode.setOpmode(lExposure.get("opmode").toString());
        }
        if (lExposure.get("spectralElements") instanceof String[] lElements && lElements.length > 0) {
            iNode.setSpectralElements(lElements);
        }
        if (lCopy.actualDuration() > 0) {
            iNode.setActualDuration(lCopy.actualDuration());
        }
        return iNode;
    }

    @Override
    public void setSubexposureProperties(String iExpKey, int iCopyNum, int iSplitNum, int iPrimaryPatternPos,
            int iSecondaryPatternPos, double iActualDuration, int iOrbitNumber, String iScanDirection, String iAptId)
    {
        Copy lCopy = new Copy(iExpKey, iCopyNum, iSplitNum, iPrimaryPatternPos, iSecondaryPatternPos, iActualDuration,
                iOrbitNumber, iAptId);
        fCopies.computeIfAbsent(iExpKey, k -> new ConcurrentHashMap<>()).put(lCopy.key(), lCopy);
    }

    @Override
    public ExposureSpec ensureExposureSpec(String iKey, String iVisitKey)
    {
        fExposureVisits.put(iKey, iVisitKey);
        return spec(ExposureSpec.class, iKey);
    }

    @Override
    public void deleteExposureSpec(String iKey)
    {
        fSpecs.remove("ExposureSpec " + iKey);
        fExposureVisits.remove(iKey);
        fCopies.remove(iKey);
    }

    @Override
    public void relateExposureSpecToTarget(String iExpSpec, String iTargetKey, String iInternal)
    {
        Spec lExposure = sent(ExposureSpec.class, iExpSpec);
        if (lExposure != null) {
            lExposure.put("target", iTargetKey);
            lExposure.put("internal", iInternal);
        }
    }

    @Override
    public ProposalSpec ensureProposalSpec(String iKey)
    {
        return spec(ProposalSpec.class, iKey);
    }

    @Override
    public TargetSpec ensureTargetSpec(String iKey)
    {
        return spec(TargetSpec.class, iKey);
    }

    @Override
    public TargetFluxSpec ensureTargetFluxSpec(String iKey, String iTargetKey)
    {
        return spec(TargetFluxSpec.class, iKey);
    }

    @Override
    public void deleteTargetFluxSpec(String iKey)
    {
        fSpecs.remove("TargetFluxSpec " + iKey);
    }

    @Override
    public VisitSpec ensureVisitSpec(String iKey)
    {
        return spec(VisitSpec.class, iKey);
    }

    @Override
    public PatternLayerSpec ensurePatternLayerSpec(String iKey)
    {
        return spec(PatternLayerSpec.class, iKey);
    }

    @Override
    public PatternSpec ensurePatternSpec(String iKey)
    {
        return spec(PatternSpec.class, iKey);
    }

    @Override
    public ParallelSpec ensureParallelSpec(String iKey)
    {
        return spec(ParallelSpec.class, iKey);
    }

    @Override
    public ExposureGroup ensureExposureGroup(String iKey, int iTypeCode)
    {
        return spec(ExposureGroup.class, iKey);
    }

    @Override
    public void deleteExposureGroup(String iKey)
    {
        fSpecs.remove("ExposureGroup " + iKey);
    }

    // Patterns, parallels and links don't change this layout.

    @Override
    public void setPrimaryPattern(String iPatternSpecKey, String iPrimaryKey)
    {
    }

    @Override
    public void setSecondaryPattern(String iPatternSpecKey, String iSecondaryKey)
    {
    }

    @Override
    public void unsetSecondaryPattern(String iPatternSpecKey)
    {
    }

    @Override
    public void unsetSamePosAs(String iSource)
    {
    }

    @Override
    public void setSamePosAs(String iSourceKey, String iDestinationKey)
    {
    }

    @Override
    public void setAfterBy(String iSourceKey, Object iEndToStartOffset, Object iEndToEndOffset)
    {
    }
}
