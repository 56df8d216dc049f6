/*
 * Routes each visit-planner request to the engine that matches a visit's preferred visit
 * interface, as looked up from VpEngineFactory, and forwards the call to it. Single-visit calls
 * are routed by that visit. Some list calls send the whole list to the engine of its first visit.
 * Others split the list into per-engine groups, call each engine once and merge the answers.
 * Nothing is cached here, so every call looks the engine up again, and schedulability runs are
 * also timed and reported to AnalyticsTracker.
 */
package edu.belsavel.visitplanner.engine;

import edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.factory.FactoryException;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;
import edu.belsavel.visitplanner.VpTool;
import edu.belsavel.visitplanner.VpVisitsDataManager;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.fileengine.CasmFileEngine;
import edu.belsavel.visitplanner.engine.pcg.PcgEngine;
import edu.belsavel.visitplanner.engine.rpcg.RpcgEngine;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

public class ManagerEngine extends VpEngineAdapter<StVisit> {

	public ManagerEngine() {
		super();
	}

	@Override
	public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException {
		// Engine lookup failures reach the caller as VpEngineException; no listener is registered
		// in that case.
		VpEngine lEngine = getEngine(iVisit);
		lEngine.addVisitListener(iListener, iVisit);
	}

	
	/**
	 * The whole list goes to the engine chosen by its first visit, so callers are expected to pass
	 * visits that share one engine; the visits are not regrouped here.
	 */
	@Override
	public StSchedulabilityResults computeVisitSchedulingWindows(List<StVisit> iVisits, Date iStartDate, Date iEndDate,
			boolean iExpandOnly,
			boolean iReadOnly, boolean iSearchFilePath) {
		// Start the timer
		Date lRequestStartDate = new Date();
		StSchedulabilityResults lWindows = null;
		
		// An empty list never reaches an engine and yields a result carrying an error diagnostic
		// instead of throwing.
		if (iVisits.size() > 0) {
			VpEngine lEngine = null;
			// A failed engine lookup becomes a result with an ERROR diagnostic holding the stack
			// trace and no proposal or ancillary data, so callers receive a results object on
			// every path.
			try {
				lEngine = getEngine(iVisits.get(0));
			} catch (VpEngineException lException) {
				lException.printStackTrace();
				Date lRequestEndDate = new Date();
				Diagnostic[] lDiags = { new Diagnostic(this, lEngine, Diagnostic.ERROR, "Error getting schedulability engine!", ExceptionStack.getStackTrace(lException)) };
				lWindows = new StSchedulabilityResults("Manager Engine", lRequestStartDate, lRequestEndDate, new StSchedulabilityProposalResults[0], lDiags, new StSchedulabilityAncillaryData[0]);
				return lWindows;
			}
			// Calculate time taken to process
			long lStartTime = System.currentTimeMillis();
			lWindows = lEngine.computeVisitSchedulingWindows(iVisits, iStartDate, iEndDate, iExpandOnly, iReadOnly, iSearchFilePath);
			// Milliseconds become seconds, e.g. 7500 ms gives 7.5, which the next event reports
			// rounded up as 8.
			double lAppDuration = (System.currentTimeMillis() - lStartTime) / 1000.0;
			
			// Tracking - which engine / time taken for processing
			AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.VP, lEngine.getClass().getSimpleName() + " Processing Complete in secs",
					(int)Math.ceil(lAppDuration));
			
			// Tracking - time taken per visit
			int lDurationPerVisit = (int) Math.ceil(lAppDuration / iVisits.size());
			AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.VP, lEngine.getClass().getSimpleName() + " Processing Time in secs / Number of Visits",
					lDurationPerVisit);
			
			// Tracking - Actual number of visits processed
			AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.VP, lEngine.getClass().getSimpleName() + " Number of Visits for Process", iVisits.size());
			
			return lWindows;
			
		} else {
			Date lRequestEndDate = new Date();
			Diagnostic[] lDiags = { new Diagnostic(this, this, Diagnostic.ERROR, "No Visits", "There must be at least one visit to compute schedulability") };
			// Same empty result shape as the lookup failure, with this manager given as both the
			// source and the subject of the diagnostic.
			lWindows = new StSchedulabilityResults("Manager Engine", lRequestStartDate, lRequestEndDate, new StSchedulabilityProposalResults[0], lDiags,new StSchedulabilityAncillaryData[0]);
			return lWindows;
		}
	}
	
	/**
	 * Only a CasmFileEngine, chosen by the first visit, writes export files. Other engines and an
	 * empty list return silently without writing.
	 */
	public void createExportFiles(File iOutputDir, List<SpikeVisit> iVisits) throws VpEngineException, IOException {
		if (iVisits.size() > 0) {
			VpEngine lEngine = null;
			lEngine = getEngine(iVisits.get(0));
			
			if (lEngine instanceof CasmFileEngine) {
				((CasmFileEngine)lEngine).createExportFiles(iOutputDir, iVisits);
			}
		}
	}
	
	
	@Override
	public List<List<VpVisit>> getLinkSets(List iVisits) throws VpEngineException, VpDataUnavailableException {
		// Visits whose engines compare equal share one group, keeping their input order within
		// that group.
		List<List<VpVisit>> lLinkSets = new Vector<List<VpVisit>>();

		// Build a mapping of engines to the visits they are responsible for.
		Map<VpEngine, List<StVisit>> lEnginesVisits = new HashMap<VpEngine, List<StVisit>>();

		for (int i = 0; i < iVisits.size(); i++) {
			VpEngine lEngine = getEngine((StVisit) iVisits.get(i));

			// A new list is created the first time an engine is seen.
			if (!lEnginesVisits.keySet().contains(lEngine)) {
				lEnginesVisits.put(lEngine, new Vector<StVisit>());
			}
			List<StVisit> lEngineVisits = lEnginesVisits.get(lEngine);
			lEngineVisits.add((StVisit) iVisits.get(i));
		}

		// Go through the engines and ask them for the linksets.
		Iterator iter = lEnginesVisits.keySet().iterator();
		while (iter.hasNext()) {
			VpEngine lEngine = (VpEngine) iter.next();
			List lVisits = lEnginesVisits.get(lEngine);
			List<List<VpVisit>> lEnginesLinkSets = lEngine.getLinkSets(lVisits);

			// Add the linkset from each engine to the return result.
			for (int i = 0; i < lEnginesLinkSets.size(); i++) {
				lLinkSets.add(lEnginesLinkSets.get(i));
			}
		}

		return lLinkSets;
	}	

	/**
	 * Routed by the single visit, like the other per-visit calls here.
	 */
	@Override
	public boolean isSchedulabilityPropertyForVisit(String iPropertyName, VpVisit iVisit) throws VpEngineException {
		return getEngine(iVisit).isSchedulabilityPropertyForVisit(iPropertyName, iVisit);
	}
	
	/**
	 * Return the correct engine.
	 */
	private VpEngine getEngine(StVisit iVisit) throws VpEngineException {
		// The engine is picked by the class returned from the visit's
		// getStPreferredVisitInterface.
		return VpEngineFactory.getFactory().makeEngine(iVisit);
	}

	@Override
	public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException {
		VpEngine lEngine = getEngine(iVisit);
		lEngine.removeVisitListener(iListener, iVisit);
	}

	@Override
	public Diagnostic[] validate(StVisit iVisit) throws VpEngineException {
		VpEngine lEngine = getEngine(iVisit);
		return lEngine.validate(iVisit);
	}


	@Override
	public Diagnostic[][] validate(List<VpVisit> iVisits) throws VpEngineException {
		// Visits are grouped by engine the same way as in getLinkSets, so that each engine
		// validates its subset in one batch.
		Map<VpEngine, List<VpVisit>> lVisitsByEngine = new HashMap<VpEngine, List<VpVisit>>();

		// Find engine for each visit
		for (int i = 0; i < iVisits.size(); i++) {
			VpEngine lEngine = getEngine(iVisits.get(i));
			if (!lVisitsByEngine.containsKey(lEngine)) {
				lVisitsByEngine.put(lEngine, new ArrayList<VpVisit>());
			}
			List<VpVisit> lEngineVisits = lVisitsByEngine.get(lEngine);
			lEngineVisits.add(iVisits.get(i));
		}

		// Validate
		Iterator<VpEngine> lEngines = lVisitsByEngine.keySet().iterator();
		// Keyed by visit object, so the answers can be placed back in the caller's order after
		// each engine has run on its own subset.
		Map lVisitsDiagnostics = new HashMap();
		while (lEngines.hasNext()) {
			VpEngine lEngine = lEngines.next();
			List<VpVisit> lEngineVisits = lVisitsByEngine.get(lEngine);
			Diagnostic[][] lVisitDiagnostics = lEngine.validate(lEngineVisits);
			// This relies on each engine returning one diagnostic array per visit, in the order of
			// the list it was given.
			for (int i = 0; i < lEngineVisits.size(); i++) {
				lVisitsDiagnostics.put(lEngineVisits.get(i), lVisitDiagnostics[i]);
			}
		}

		// Order by input
		Diagnostic[][] lDiagnostics = new Diagnostic[iVisits.size()][];
		for (int i = 0; i < iVisits.size(); i++) {
			lDiagnostics[i] = (Diagnostic[]) lVisitsDiagnostics.get(iVisits.get(i));
		}
		return lDiagnostics;
	}

	@Override
    public String generateLinksAF(List<VpVisit> iVisits, SpikeExportHelper.Links_Af_Output iOutputType)
	{
		try
		{
			MessageLogger.getInstance().writeDebug(this, "Manager Engine Generate called.");
			// An empty list returns a message string rather than throwing.
			if(iVisits.isEmpty())
			{
				return "Can't generate Links.af. Proposal has no Visits!";
			}
			// The whole list goes to the engine of the first visit.
			return getEngine(iVisits.get(0)).generateLinksAF(iVisits, iOutputType);
			
		}
		catch (CasmEngineException e)
		{
			e.printStackTrace();
		}
		catch(VpEngineException e)
		{
			e.printStackTrace();
		}
		// Any engine lookup or CASM failure ends as the literal string "FAILURE"; the exception is
		// only printed.
		return "FAILURE";
    }
	@Override
	public void setupEngineToolItems(List<VpVisit> visitsFromContext, JMenuItem[] outMenuItems, VpTool vpTool, TinaContext fContext) throws VpEngineException {
		// A null or empty visit list adds no menu items.
		if (visitsFromContext != null && visitsFromContext.size() > 0) {
			VpEngine<?> engine = getEngine(visitsFromContext.get(0));
			if (engine != null) engine.setupEngineToolItems(visitsFromContext, outMenuItems, vpTool, fContext);
		}
	}
	
	@Override
	public Statusable.StatusIssue isDocumentReadyForSubmission(TinaDocument iDocument, List<VpVisit> lDocumentVisits, VpVisitsDataManager iVisitsDataManager) {
		// Null is returned both when there are no visits and when the engine lookup fails; a
		// failed lookup also logs an error against the document.
		if (lDocumentVisits != null && lDocumentVisits.size() > 0) {
			VpEngine<?> engine;
			try {
				engine = getEngine(lDocumentVisits.get(0));
				return engine.isDocumentReadyForSubmission(iDocument, lDocumentVisits, iVisitsDataManager);
			} catch (VpEngineException e) {
				MessageLogger.getInstance().writeError(iDocument, "Failed to get the engine for visits in this document.");
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public List<List<VpVisit>> groupByRunSet(List<List<VpVisit>> iLinkSets) {
		// Link sets are bucketed by the engine of each set's first visit. A set whose lookup fails
		// is logged and left out of the result.
		final Map<VpEngine<?>, List<List<VpVisit>>> fEngineMap = new HashMap<>();
		for (List<VpVisit> ls : iLinkSets) {
			try {
				VpEngine lEngine = getEngine(ls.get(0));
				fEngineMap.putIfAbsent(lEngine, new ArrayList<List<VpVisit>>());
				fEngineMap.get(lEngine).add(ls);
			} catch (VpEngineException e) {
				MessageLogger.getInstance().writeError(ls, "Failed to find VpEngine instance for this link set.");
				e.printStackTrace();
			}
		}
		// Each engine regroups only its own link sets, and the interface default returns them
		// unchanged. The per-engine results are concatenated in HashMap order.
		return fEngineMap.entrySet().stream().flatMap(entry -> entry.getKey().groupByRunSet(entry.getValue()).stream()).collect(Collectors.toList());
	}


	/**
	 * Reports the version from the visit's own engine, not from this manager.
	 */
	@Override
	public String getVersion(StVisit iVisit) throws VpEngineException {
		return getEngine(iVisit).getVersion(iVisit);
	}
	
	
	@Override
	public void resetVersion() {
		// Only the PCG and RPCG engines, fetched by name, are reset. If fetching the PCG engine
		// fails, the RPCG reset is skipped as well, because both calls share one try block.
		try {
			((PcgEngine)VpEngineFactory.getFactory().get(VpEngineFactory.PCG_ENGINE)).resetVersion();
			((RpcgEngine)VpEngineFactory.getFactory().get(VpEngineFactory.RPCG_ENGINE)).resetVersion();
		} catch (FactoryException e) {
			e.printStackTrace();
		}
	}
}
