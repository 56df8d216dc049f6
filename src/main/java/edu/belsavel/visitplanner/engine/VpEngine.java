package edu.belsavel.visitplanner.engine;

import edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;
import edu.belsavel.visitplanner.VpTool;
import edu.belsavel.visitplanner.VpVisitsDataManager;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Interface to a visit planner engine, which computes schedulability and
 * related information for visits.
 */
public interface VpEngine<T> extends Diagnosable, DiagnosticSource {
    /**
     * Allows the user of this interface to specify a listener to pay attention
     * for events or changes in a particular visit. Any changes or events will
     * be dispatched to the specified listener.
     * 
	 * Method to indicate that somebody is interested in hearing about a
     * particular visit. Any changes for this visit will generate events that
     * are then directed to the listener.
     * 
     * @param iListener -- the listener to hear about events
     * @param iVisit    -- the visit in which the user is interested.
     */
    public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException;

    
    /**
     * Generate the schedulability results for these visits.
     * 
     * @param iVisits the visits for which schedulability is to be computed.
     * @return Schedulability results for this visit.
     */
    public StSchedulabilityResults computeVisitSchedulingWindows(List<T> iVisits, Date iStartDate, Date iEndDate, boolean iExpandToOrbit, boolean iReadOnly, boolean iSearchFilePath);

    
    /**
     * Return the list of visit sets to be performed as a unit.
     * 
     * @param iVisits the visits to inquire about.
     * @return the list of visit sets.
     */
    public List<List<VpVisit>> getLinkSets(List<VpVisit> iVisits) throws VpEngineException;;

	/**
	 * Is the specified property a schedulability thing for this visit.
	 * @param iPropertyName Name of the property
	 * @param iVisit The visit it belongs to.
	 * @return True if the schedulability engine has feelings about this property. False if not.
	 */
    public boolean isSchedulabilityPropertyForVisit(String iPropertyName, VpVisit iVisit) throws VpEngineException;

    /**
     * Remove a visit listener.
     * 
     * @param iListener Listener to listen no more.
     * @param iVisit    For this visit.
     */
    public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException;

    /**
     * Validate a visit.
     * 
     * @param iVisit the visit to validate.
     * @return the collection of issues with this visit.
     * 
     * @see Diagnosable
     */
    public Diagnostic[] validate(StVisit iVisit) throws VpEngineException;
    
    /**
     * Validates a collection of visits This is a batch analog of validate(Visit).
     * 
     * @see VpEngine.validate(StVisit iVisit)
     * @param iVisits the visits to validate.
     * @return the broken visit problems! One array of problems per visit.
     */
    public Diagnostic[][] validate(List<VpVisit> iVisits) throws VpEngineException;
    
    /**
     * Gets the version of the engine that created a visit.
     * @param iVisit the visit to query
     * @return a version string
     * @throws VpEngineException if something goes wrong
     */
    public String getVersion(StVisit iVisit) throws VpEngineException;
    
    /**
     * Resets internal state in the engine to force schedulability queries to be rerun.
     */
    public void resetVersion();
    
    /**
     * Generate a Links.af file from a set of links.
     */
    public String generateLinksAF(List<VpVisit> iVisits, SpikeExportHelper.Links_Af_Output iOutputType);
    

    /**
     * Add menu items to the Tools -> Visit Planner menu for the specific engine.
     * @param outMenuItems - The returned per-engine menu items.
     */
    public void setupEngineToolItems(List<VpVisit> visitsFromContext, JMenuItem[] outMenuItems, VpTool vpTool, TinaContext fContext) throws VpEngineException;
    
    /**
     * Consults with the engine to determine whether this Proposal is ready for Submission to the observatory
     */
    public Statusable.StatusIssue isDocumentReadyForSubmission(TinaDocument iDocument, List<VpVisit> lDocumentVisits, VpVisitsDataManager iVisitsDataManager);

    /**
     * Group a list of link sets by planner run set, e.g., a list of scheduling run sets for HST
     * @param iLinkSets List of linked set from a VP tree.
     * @return outer list from iLinkSets inner lists grouped.
     */
    public default List<List<VpVisit>> groupByRunSet(List<List<VpVisit>> iLinkSets) {
    	// By default no grouping is applied: the same list object comes back unchanged. An engine
    	// that has run sets overrides this. Callers such as the manager concatenate what each
    	// engine returns, so an override must keep every link set it was given or that link set
    	// disappears from the combined result.
    	return iLinkSets;
    }
}
