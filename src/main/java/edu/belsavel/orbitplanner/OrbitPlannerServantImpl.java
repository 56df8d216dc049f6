/*
 * Holds at most one visit servant for the proposal id given at construction and tells listeners
 * registered for the "visits" property whenever it changes. makeOrbitPlannerVisit builds a new
 * OrbitPlannerVisitImpl, from an XML element when one is given, links it to its tie, cleans up the
 * previous visit and fires a change from null to the new servant. removeFromContainer and cleanup
 * clear the held visit, while writeTVDesc and getVisitImpl act on whichever visit is current.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.OrbitPlannerVisitImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerOperations;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitPlannerVisit_Tie;
import edu.belsavel.tina.controller.TinaContext;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jdom2.Element;

/**
 * OrbitPlannerServantImpl implements the OrbitPlanner operations and
 * holds the current visit, notifying listeners when it changes.
 */
public class OrbitPlannerServantImpl extends OrbitPlannerCobraImpl
	implements  OrbitPlannerContainer,
                    OrbitPlannerOperations
{

    private OrbitPlannerVisitImpl fVisit = null;
    private String fId = null;
    private OpVisitSpecification fVisitSpec = null;
    private TinaContext fContext = null;

    /**
     * Every change event fired here uses this property name, so listeners must register under it
     * to hear when a visit is replaced or removed.
     */
    public static final String VISITS = "visits".intern();
    protected PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

    
    public OrbitPlannerServantImpl(String iId, OpVisitSpecification iVisitSpec, TinaContext iContext) {
        fId = iId;
        fVisitSpec = iVisitSpec;
        fContext = iContext;
        
        MessageLogger.getInstance().writeDebug(Opms.getSource(),
                                               "Creating OrbitPlannerServant with id: " +
                                               fId);
    }

    @Override
    public void finalize() throws Throwable {
         super.finalize();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Runs after the superclass cleanup, and nulling the field makes later calls to
        // writeTVDesc or removeFromContainer do nothing for this visit.
        if (fVisit != null) {
            fVisit.cleanup();
            fVisit = null;
        }
    }

    public OrbitPlannerVisitImpl getVisitImpl() {
        return fVisit;
    }
    
    public OpVisitSpecification getVisitSpec() {
    	return fVisitSpec;
    }

    public String getProposalNumber() {
            return fId;
    }

    public void printMessage(String iMessage) {
        System.out.println(iMessage);
    }
    
    public OrbitPlannerVisit makeOrbitPlannerVisit(String iId) {
        return makeOrbitPlannerVisit(iId, null);
    }

    public OrbitPlannerVisit makeOrbitPlannerVisit(String iId, Element iElement) {
        OrbitPlannerVisit_Tie tie = null;
        try {
            OrbitPlannerVisitImpl lServant;
            if (iElement == null) {
                lServant = new OrbitPlannerVisitImpl(iId, this);
            }
            else {
                lServant = new OrbitPlannerVisitImpl(iId, this, iElement);
            }
            // wrap the servant in its tie
            tie = new OrbitPlannerVisit_Tie(lServant);
            // The servant gets its tie before it becomes current and before listeners are told, so
            // an event receiver sees a visit already linked to its tie.
            lServant.setTie(tie);

            // replace any previous visit with the new one
            if (fVisit != null) {
                // The old visit is cleaned up without its own event; listeners get a single event
                // whose old value is null and whose new value is the new servant.
                fVisit.cleanup();
            }
            fVisit = lServant;
            fChangeSupport.firePropertyChange(VISITS, null, lServant);
            
        } catch (Exception e) {
            System.out.println("Exception making visit");
            e.printStackTrace();
        }
        // If building the servant or its tie throws, tie is still null here, so the caller gets
        // null and the previous visit stays current.
        return (OrbitPlannerVisit) tie;
    }

    @Override
     public void removeFromContainer(Object iObject) {
        // Compares by reference, so only the exact current visit object clears the field and fires
        // an event; any other object is ignored.
        if (iObject == fVisit) {
            fVisit = null;
            fChangeSupport.firePropertyChange(VISITS, iObject, null);
        }
    }

    @Override
    public String toString() {
        String lRetVal = "OrbitPlannerServant.  Visit: " + fVisit;

        return lRetVal;
    }

    public void writeTVDesc(String iOutputDir) {
        // With no current visit, nothing is written.
        if (fVisit != null) {
            fVisit.writeTvDesc(iOutputDir);
        }
    }

    public void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(iPropertyName, iListener);
    }

    public void removePropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(iPropertyName, iListener);
    }

    @Override
    public TinaContext getContext() {
		return fContext;
	}
}
