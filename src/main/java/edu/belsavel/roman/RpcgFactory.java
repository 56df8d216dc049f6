/*
 * Converts planning-model visits into PCG data types. Each object passed in is first adapted to
 * RpcgVpVisit, and private setters then copy one part each into a PCGVisit or a PCGPassPlan.
 * makePCGParameters builds run-wide parameters from two dates, a proposal number and system
 * properties. createPCGLinkList gathers the links held by a list of visits into one sorted
 * PCGLinkList. The class keeps no state: every method is static and the constructor is private.
 */
package edu.belsavel.roman;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSequenceLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgTimeSeriesLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit.RpcgPointing;
import edu.belsavel.pcg.roman.model.PCGAbsoluteOrientInterval;
import edu.belsavel.pcg.roman.model.PCGAbsoluteOrientIntervalList;
import edu.belsavel.pcg.roman.model.PCGAngle;
import edu.belsavel.pcg.roman.model.PCGAngleRange;
import edu.belsavel.pcg.roman.model.PCGBncOpticalElementList;
import edu.belsavel.pcg.roman.model.PCGBncTarget;
import edu.belsavel.pcg.roman.model.PCGBncTargetList;
import edu.belsavel.pcg.roman.model.PCGDuration;
import edu.belsavel.pcg.roman.model.PCGIDList;
import edu.belsavel.pcg.roman.model.PCGInstrument;
import edu.belsavel.pcg.roman.model.PCGLink;
import edu.belsavel.pcg.roman.model.PCGLinkList;
import edu.belsavel.pcg.roman.model.PCGParameters;
import edu.belsavel.pcg.roman.model.PCGPassPlan;
import edu.belsavel.pcg.roman.model.PCGPointing;
import edu.belsavel.pcg.roman.model.PCGPointingList;
import edu.belsavel.pcg.roman.model.PCGProperty;
import edu.belsavel.pcg.roman.model.PCGPropertyList;
import edu.belsavel.pcg.roman.model.PCGRequiredTimingInterval;
import edu.belsavel.pcg.roman.model.PCGRequiredTimingIntervalList;
import edu.belsavel.pcg.roman.model.PCGSegmentPointing;
import edu.belsavel.pcg.roman.model.PCGSegmentPointingList;
import edu.belsavel.pcg.roman.model.PCGTime;
import edu.belsavel.pcg.roman.model.PCGVisit;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RpcgFactory {
	
	private RpcgFactory(){}

	private static final String TARGET_TYPE_REGION  = "REGION_TARGET";
	private static final String TARGET_TYPE_FIXED = "SINGLE_FIXED_TARGET";
	private static final String TARGET_TYPE_MULTIPLE = "MULTIPLE_FIXED_TARGET";

	/**
	 * Returns a list holding one PCGVisit, or an empty list when the object cannot be adapted to
	 * RpcgVpVisit. The visit ID is used as both the visit ID and the pass plan ID, which ties this
	 * visit to the PCGPassPlan that makePCGPassPlan builds from the same object.
	 */
	public static List<PCGVisit> makePCGVisits(Object iVisit) {

		RpcgVpVisit iPcgVpVisit = TinaAdapterFactory.adaptTo(iVisit, RpcgVpVisit.class);

		List<PCGVisit> lPCGVisits = new ArrayList<>();
		PCGVisit lPCGVisit = null;
		if (iPcgVpVisit != null){
			lPCGVisit = new PCGVisit();
			lPCGVisit.setID(iPcgVpVisit.getID());
			lPCGVisit.setPassPlanId(iPcgVpVisit.getID());
			lPCGVisit.setSurveyStepNumber(iPcgVpVisit.getSurveyStepNumber());
			lPCGVisit.setFirstPassNumber(iPcgVpVisit.getFirstPassNumber());
			lPCGVisit.setRepeats(iPcgVpVisit.getNumberOfRepeats());
			lPCGVisit.setNonInterruptiblePasses(iPcgVpVisit.isNonInterruptiblePasses());
			lPCGVisit.setBackgroundLimited(iPcgVpVisit.isBackgroundLimited());
			// The planned angle is optional, and a null value leaves the field unset rather than
			// being unboxed into a NullPointerException.
			Double lRegionTargetPlannedV3pa = iPcgVpVisit.getRegionTargetPlannedAngle();
			if (lRegionTargetPlannedV3pa != null) {
				lPCGVisit.setRegionTargetPlannedOrient(makePCGAngle(lRegionTargetPlannedV3pa));
			}
			// setBetween and setAbsOrients leave their fields unset when the source list is null
			// or empty; setDuration always sets a value.
			setDuration(lPCGVisit, iPcgVpVisit);
			setBetween(lPCGVisit, iPcgVpVisit);
			setAbsOrients(lPCGVisit, iPcgVpVisit);
			lPCGVisits.add(lPCGVisit);
		}
		return lPCGVisits;
	}

	/**
	 * Returns null, not an empty plan, when adaptation fails, so callers must check the result
	 * before using it.
	 */
	public static PCGPassPlan makePCGPassPlan(Object iVisit){

		RpcgVpVisit iPcgVpVisit = TinaAdapterFactory.adaptTo(iVisit, RpcgVpVisit.class);

		PCGPassPlan lPCGPassPlan = null;
		if (iPcgVpVisit != null){
			lPCGPassPlan = new PCGPassPlan();
			lPCGPassPlan.setID(iPcgVpVisit.getID());
			setSegmentPointings(lPCGPassPlan, iPcgVpVisit);
			setPaReferencePoint(lPCGPassPlan, iPcgVpVisit);
			setBncInputData(lPCGPassPlan, iPcgVpVisit);
			lPCGPassPlan.setRegionTargetId(iPcgVpVisit.getRegionTargetId());
			lPCGPassPlan.setTargetType(iPcgVpVisit.getTargetTypeString());
			// The instrument is always WFI, whatever the visit holds.
			PCGInstrument lInst = new PCGInstrument();
			lInst.setID("WFI");
			lPCGPassPlan.setInstrument(lInst);
			lPCGPassPlan.setExternalTarget(iPcgVpVisit.hasExternalTarget());
		}
		return lPCGPassPlan;
	}

	/**
	 * For example, a visit duration of 250 is sent as 1000, while 5000 passes unchanged.
	 */
	private static void setDuration(PCGVisit oPCGVisit, RpcgVpVisit iPcgVpVisit) {
		PCGDuration lDuration = new PCGDuration();
		//the duration is never set below a minimum of 1000
		lDuration.setValue(Math.max(iPcgVpVisit.getDuration(), 1000L));
		oPCGVisit.setDuration(lDuration);
	}

	/**
	 * Groups the visit's pointings by region segment and appends one PCGSegmentPointing per group,
	 * in ascending segment order. An empty segment list is set before the early return, so a visit
	 * with no pointings still gets an empty list rather than none. In that case
	 * segments-per-fixed-target-pass stays unset.
	 */
	private static void setSegmentPointings(PCGPassPlan oPCGPassPlan, RpcgVpVisit iPcgVpVisit) {
		Integer lFixTargSegmentsPerPass = iPcgVpVisit.getNumberOfSegmentsPerFixedTargetPass();
		final List<? extends RpcgPointing> lPointingAreaPoints;
		lPointingAreaPoints = iPcgVpVisit.getPointingAreaPoints();
// All the PCGPointings with a given regionSegment value must be entered into a single PCGSegmentPointing
		oPCGPassPlan.setSegmentPointings(new PCGSegmentPointingList());
		if (lPointingAreaPoints == null || lPointingAreaPoints.isEmpty()) {
			return;
		}
		// groupingBy keeps each group's pointings in their original order, e.g. pointings a, b, c
		// in segments 2, 1, 2 give the groups 1:[b] and 2:[a, c].
		final Map<Integer, ? extends List<? extends RpcgPointing>> lPointingsBySegment = lPointingAreaPoints.stream().collect(Collectors.groupingBy(RpcgPointing::regionSegment));
		lPointingsBySegment.entrySet().stream()
			.sorted(Map.Entry.comparingByKey())
			.map(segPointings-> {
				// groupingBy never yields an empty group, so getFirst cannot fail. Only that first
				// pointing decides the segment number, so each non-region group is numbered 1;
				// groups from segments 3 and 5 both come out as segment 1.
				final int lSegmentFromApt = segPointings.getKey();
				final List<? extends RpcgPointing> lPointings = segPointings.getValue();
				// Region pointings keep their segment number from APT;
				// all other pointings are put into segment 1 for PCG
				final int lSegmentForPcg = lPointings.getFirst().isRegion() ? lSegmentFromApt : 1;
				final PCGPointingList pointingList = new PCGPointingList();
				// Each pointing is converted in group order, so the PCG list keeps the order the
				// pointings had in the visit.
				lPointings.stream()
					.map(RpcgFactory::makePcgPointing)
					.forEach(pointingList.getPointing()::add);
				return makePcgSegmentPointing(lSegmentForPcg, pointingList);
			})
			.forEach(oPCGPassPlan.getSegmentPointings().getSegmentPointing()::add);
			// This is reached only when at least one pointing exists, because the empty case
			// returned earlier.
			oPCGPassPlan.setSegmentsPerFixedTargetPass(lFixTargSegmentsPerPass);
	}

	/**
	 * Converts the reference coordinates to degree angles. When the visit has none, the new
	 * PCGPointing is dropped and the plan's reference point stays unset.
	 */
	private static void setPaReferencePoint(PCGPassPlan oPCGPassPlan, RpcgVpVisit iPcgVpVisit) {


		PCGPointing lReferencePointing = new PCGPointing();
		Coords lPassPlanRefPoint = iPcgVpVisit.getReferenceCoordinates();
		if (lPassPlanRefPoint != null){
			PCGAngle lRa = makePCGAngle(lPassPlanRefPoint.ra().inDegrees());
			PCGAngle lDec = makePCGAngle(lPassPlanRefPoint.dec().inDegrees());
			lReferencePointing.setRa(lRa);
			lReferencePointing.setDec(lDec);
			oPCGPassPlan.setPaReferencePoint(lReferencePointing);
		}
	}

	/**
	 * Each null source leaves its field unset. Targets are flattened, so every coordinate becomes
	 * one PCGBncTarget tagged with its segment key. For example, {1:[a, b], 2:[c]} gives three
	 * entries numbered 1, 1, 2, with segments in the map's iteration order.
	 */
	private static void setBncInputData(PCGPassPlan oPCGPassPlan, RpcgVpVisit iPcgVpVisit) {
		Map<Integer, List<Coords>> lBncTargetCoords = iPcgVpVisit.getBncTargetCoords();
		List<String> lBncOpticalElements = iPcgVpVisit.getOpticalElements();
		PCGBncOpticalElementList lPcgOpticalElementList = new PCGBncOpticalElementList(); 
		if (lBncOpticalElements != null){
			lPcgOpticalElementList.getBncOpticalElement().addAll(lBncOpticalElements);
			oPCGPassPlan.setBncOpticalElements(lPcgOpticalElementList);
		}
		if (lBncTargetCoords != null){
			PCGBncTargetList lTargetList = new PCGBncTargetList();
			for (Map.Entry<Integer, List<Coords>> lSegmentCoords : lBncTargetCoords.entrySet()){
				for (Coords lCoords : lSegmentCoords.getValue()){
					PCGBncTarget lEntry = new PCGBncTarget();
					lEntry.setSegmentNumber(lSegmentCoords.getKey());
					lEntry.setRa(lCoords.ra().inDegrees());
					lEntry.setDec(lCoords.dec().inDegrees());
					lTargetList.getBncTarget().add(lEntry);
				}
			}
			oPCGPassPlan.setBncTargets(lTargetList);
		}
	}

	/**
	 * Each inner list is read by position as [step number (Integer), start (Date), end (Date)]. A
	 * shorter list or different types throw, and so does a null date. Dates are sent as epoch
	 * milliseconds.
	 */
	private static void setBetween(PCGVisit oPCGVisit, RpcgVpVisit iPcgVpVisit) {
		List<List<Object>> lBetweenList = iPcgVpVisit.getBetweens();
		if (lBetweenList == null || lBetweenList.isEmpty()){
			return;
		}
		PCGRequiredTimingIntervalList lPcgBetweens = new PCGRequiredTimingIntervalList();
		for (List<Object> lBetween : lBetweenList){
			PCGRequiredTimingInterval lPcgBetween = new PCGRequiredTimingInterval();
			PCGTime lStart = new PCGTime();
			PCGTime lEnd = new PCGTime();
			Integer lStepNumber = (Integer)lBetween.get(0);
			Date lStartDate = (Date)lBetween.get(1);
			Date lEndDate = (Date)lBetween.get(2);
			lStart.setValue(lStartDate.getTime());
			lEnd.setValue(lEndDate.getTime());
			lPcgBetween.setStart(lStart);
			lPcgBetween.setEnd(lEnd);
			lPcgBetween.setStepNumber(lStepNumber);
			lPcgBetweens.getWindow().add(lPcgBetween);
		}
		oPCGVisit.setBetween(lPcgBetweens);
	}

	/**
	 * Uses the same positional layout as setBetween, with the low and high angles as Doubles at
	 * indexes 1 and 2; both are copied as given.
	 */
	private static void setAbsOrients(PCGVisit oPCGVisit, RpcgVpVisit iPcgVpVisit) {
		List<List<Object>> lOrientRangeList = iPcgVpVisit.getOrientRanges();
		if (lOrientRangeList == null || lOrientRangeList.isEmpty()){
			return;
		}
		PCGAbsoluteOrientIntervalList lPcgAbsOrients = new PCGAbsoluteOrientIntervalList();
		for (List<Object> lOrientRange : lOrientRangeList){
			PCGAbsoluteOrientInterval lPcgAbsOrient = new PCGAbsoluteOrientInterval();
			PCGAngle lLowAngle = new PCGAngle();
			PCGAngle lHighAngle = new PCGAngle();
			Integer lStepNumber = (Integer)lOrientRange.get(0);
			lLowAngle.setValue((Double)lOrientRange.get(1));
			lHighAngle.setValue((Double)lOrientRange.get(2));
			lPcgAbsOrient.setLow(lLowAngle);
			lPcgAbsOrient.setHigh(lHighAngle);
			lPcgAbsOrient.setStepNumber(lStepNumber);
			lPcgAbsOrients.getInterval().add(lPcgAbsOrient);
		}
		oPCGVisit.setAbsOrients(lPcgAbsOrients);
	}

	private static PCGAngle makePCGAngle(double iDegrees){
		PCGAngle lAngle = new PCGAngle();
		lAngle.setValue(iDegrees);
		return lAngle;
	}

	private static PCGSegmentPointing makePcgSegmentPointing(int iSegment, PCGPointingList iPcgPointingList) {
		PCGSegmentPointing lSegPointing = new PCGSegmentPointing();
		lSegPointing.setPointings(iPcgPointingList);
		lSegPointing.setSegmentNumber(iSegment);
		return lSegPointing;
	}

	/**
	 * Sky coordinates and V2/V3 offsets are filled separately. A null or zero pair leaves both of
	 * its angles unset, so a pointing may carry either pair, both or neither. All angles are in
	 * degrees.
	 */
	private static PCGPointing makePcgPointing(RpcgPointing iPointing) {
		PCGPointing lRet = new PCGPointing();
		if(iPointing.raDec()!=null && !iPointing.raDec().isZero()) {
			PCGAngle lRa = new PCGAngle();
			lRa.setValue(iPointing.raDec().ra().inDegrees());
			lRet.setRa(lRa);

			PCGAngle lDec = new PCGAngle();
			lDec.setValue(iPointing.raDec().dec().inDegrees());
			lRet.setDec(lDec);
		}
		if(iPointing.v2v3()!=null && !iPointing.v2v3().isZero()) {
			PCGAngle lV2 = new PCGAngle();
			lV2.setValue(iPointing.v2v3().v2().inDegrees());
			lRet.setV2(lV2);

			PCGAngle lV3 = new PCGAngle();
			lV3.setValue(iPointing.v2v3().v3().inDegrees());
			lRet.setV3(lV3);
		}
		return lRet;
	}

	/**
	 * Dates become epoch milliseconds, and null dates throw. The proposal number is zero-padded to
	 * five digits, e.g. 1234 becomes 01234, while a number with more digits is kept whole.
	 */
	public static PCGParameters makePCGParameters(Integer iPropNumber, Date iStartDate, Date iEndDate){
		PCGParameters parameters = new PCGParameters();
		PCGTime start = new PCGTime();
		PCGTime end = new PCGTime();
		start.setValue(iStartDate.getTime());
		end.setValue(iEndDate.getTime());
		parameters.setStart(start);
		parameters.setEnd(end);
		parameters.setProposalId(String.format("%05d", iPropNumber));
		// Each database property is null when that system property is not set.
		parameters.setRpsDbName(System.getProperty("rps.db.name"));
		parameters.setRpsDbServer(System.getProperty("rps.db.server"));
		parameters.setPrdName("UNKNOWN PRD VERSION");
		parameters.setVersion(AbstractTinaController.getController().getApplicationShortVersion());
		PCGPropertyList lProperties = new PCGPropertyList();
		// Every system property whose name starts with pcgparameters is passed on with its first
		// 14 characters removed, i.e. the prefix plus one separator, so pcgparameters.mode becomes
		// mode. Properties appear in the enumeration's order, which is not fixed.
		Enumeration e = System.getProperties().propertyNames();
		while ( e.hasMoreElements() ) {
			String key = (String)e.nextElement();
			if ( key.startsWith( "pcgparameters" ) ) {
				String value = System.getProperty( key );
				PCGProperty lProperty = new PCGProperty();
				lProperty.setPropertyName(key.substring(14));
				lProperty.setPropertyValue(value);
				lProperties.getProperty().add(lProperty);
			}
		}
		parameters.setProperties(lProperties);
		return parameters;
	}

	/**
	 * Gathers every link of every visit, type by type, into one list and then sorts it. Nothing is
	 * de-duplicated, so a link returned by two visits appears twice. An empty visit list returns
	 * an empty PCGLinkList.
	 */
	public static PCGLinkList createPCGLinkList(List<RpcgVpVisit> iVisits) {

		PCGLinkList lLinks = new PCGLinkList();
		if (iVisits.isEmpty()) return lLinks;

		// First, do :after Links
		List<RpcgAfterLink> lVisitsAfterLinks = iVisits.stream().map(v -> v.getVisitAfterLinks()).flatMap(list -> list.stream()).toList();
		for (RpcgAfterLink lAfter : lVisitsAfterLinks) {
			PCGLink lAfterLink = new PCGLink();
			// The IDs go in the order first visit, then second visit, and both separations are
			// copied unchanged.
			lAfterLink.setLinkType(":after-by");
			PCGIDList lIdList = new PCGIDList();
			lIdList.getIds().add(lAfter.getFirstVisit().getID());
			lIdList.getIds().add(lAfter.getSecondVisit().getID());
			lAfterLink.setIDs(lIdList);
			PCGDuration lMinSep = new PCGDuration();
			lMinSep.setValue(lAfter.getMinInterval());
			lAfterLink.setMinSeparation(lMinSep);
			PCGDuration lMaxSep = new PCGDuration();
			lMaxSep.setValue(lAfter.getMaxInterval());
			lAfterLink.setMaxSeparation(lMaxSep);
			lLinks.getLinks().add(lAfterLink);
		}
		// Second, do :orient-from Links
		List<RpcgOrientFromLink> lVisitsOFLinks = iVisits.stream().map(v -> v.getVisitOrientFromLinks()).flatMap(list -> list.stream()).toList();
		for(RpcgOrientFromLink lOF : lVisitsOFLinks) {
			PCGLink lOFLink = new PCGLink();
			lOFLink.setLinkType(":orient-from");
			PCGIDList lIdList = new PCGIDList();
			// The reference visit's ID comes first and the oriented visit's second; the two angles
			// become the low and high ends of the range.
			lIdList.getIds().add(lOF.getReferenceVisit().getID());
			lIdList.getIds().add(lOF.getOrientedVisit().getID());
			lOFLink.setIDs(lIdList);
			PCGAngleRange lAngleRange = new PCGAngleRange();
			PCGAngle lMinAngle = new PCGAngle();
			lMinAngle.setValue(lOF.getMinAngle());
			PCGAngle lMaxAngle = new PCGAngle();
			lMaxAngle.setValue(lOF.getMaxAngle());
			lAngleRange.setLow(lMinAngle);
			lAngleRange.setHigh(lMaxAngle);
			lOFLink.setAngleRange(lAngleRange);
			lLinks.getLinks().add(lOFLink);
		}
		// Third, do :same-orient Links
		List<RpcgSameOrientLink> lVisitsSOLinks = iVisits.stream().map(v -> v.getVisitSameOrientLinks()).flatMap(list -> list.stream()).toList();
		for(RpcgSameOrientLink lSO : lVisitsSOLinks) {
			PCGLink lSOLink = new PCGLink();
			lSOLink.setLinkType(":same-orient");
			PCGIDList lIdList = new PCGIDList();
			// Lists every visit of the link in the link's own order; this link type carries no
			// separation or angle.
			for(RpcgVpVisit lVpVisit : lSO.getVisits()) {
				lIdList.getIds().add(lVpVisit.getID());
			}
			lSOLink.setIDs(lIdList);
			lLinks.getLinks().add(lSOLink);
		}
		// Fourth, do :time-series Links
		List<RpcgTimeSeriesLink> lVisitsTSLinks = iVisits.stream().map(RpcgVpVisit::getVisitTimeSeriesLinks).flatMap(Collection::stream).toList();
		for(RpcgTimeSeriesLink lTS : lVisitsTSLinks) {
			PCGLink lTSLink = new PCGLink();
			lTSLink.setLinkType(":time-series");
			PCGIDList lIdList = new PCGIDList();
			// Any exception from getOrderedVpVisits is rethrown unchecked, which aborts building
			// the whole link list.
			try {
				List<String> lIDs = lTS.getOrderedVpVisits().stream().map(RpcgVpVisit::getID).toList();
				lIdList.getIds().addAll(lIDs);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			lTSLink.setIDs(lIdList);
			// The time-series period and tolerance become the link's sequence spacing and sequence
			// tolerance.
			PCGDuration lPeriod = new PCGDuration();
			lPeriod.setValue(lTS.getTimeSeriesPeriod());
			lTSLink.setSequenceSpacing(lPeriod);
			PCGDuration lTolerance = new PCGDuration();
			lTolerance.setValue(lTS.getTimeSeriesTolerance());
			lTSLink.setSequenceTolerance(lTolerance);
			lLinks.getLinks().add(lTSLink);
		}
		// Lastly, do :sequence Links
		List<RpcgSequenceLink> lVisitsSeqLinks = iVisits.stream().map(RpcgVpVisit::getVisitSequenceLinks).flatMap(Collection::stream).toList();
		for(RpcgSequenceLink lSeq : lVisitsSeqLinks) {
			PCGLink lSeqLink = new PCGLink();
			lSeqLink.setLinkType(":sequence");
			PCGIDList lIdList = new PCGIDList();
			// Sequence links carry only the ordered visit IDs.
			List<String> lIDs = lSeq.getOrderedVpVisits().stream().map(RpcgVpVisit::getID).toList();
			lIdList.getIds().addAll(lIDs);
			lSeqLink.setIDs(lIdList);
			lLinks.getLinks().add(lSeqLink);
		}

		// Sort the Links based on the IDs in each Link so that the output is the same from run to run
		lLinks.getLinks().sort(Comparator.comparing(l -> l.getIDs().getIds().toString()));

		// The sort key is the toString of each ID list, so the order is by text, e.g. [V10, V2]
		// sorts before [V2, V3]. List.sort is stable, so links with equal ID lists keep their
		// build order, :after-by before :orient-from and so on.
		return lLinks;
	}
}
