package edu.belsavel.visitplanner;

import com.google.common.collect.Lists;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StDataListener;
import edu.belsavel.schedulability.model.StDataState;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import edu.belsavel.schedulability.model.StVisitDataList;
import edu.belsavel.schedulability.model.StVisitDataState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class implements StData.  Additionally, it maintains a queue of
 * StDataListeners which it notifies whenever it changes state.
*/

public class VpToolData extends AbstractStProcessingDiagnosable implements StData
	{
	// Methods
	
		public final void addStDataListener(StDataListener iNewListener)
			{
            getListeners().add(iNewListener);
			}
	
		/**
		 * Folds every visit's state into one aggregate. No visits gives NO_VISITS. Otherwise the
		 * first visit's mapped state is the start. A later visit that maps differently changes it
		 * only in these ways: UPDATING returns at once, OUT_OF_DATE forces NOT_ALL_UP_TO_DATE, and
		 * UNSCHEDULABLE gives NOT_ALL_SCHEDULABLE unless NOT_ALL_UP_TO_DATE already holds. A
		 * differing SCHEDULABLE visit never changes the result.
		 */
		private final synchronized StDataState checkState()
			{
            Iterator lVisSet1Visits = fVisitData.keySet().iterator();
            StDataState lStateSoFar = StDataState.NO_VISITS;
            if (lVisSet1Visits.hasNext())
                {
				lStateSoFar = StDataState.ALL_SCHEDULABLE;
                StVisitDataState lVisitDataState = ((StVisitData)fVisitData.get(lVisSet1Visits.next())).getState();
                lStateSoFar = StDataState.getState(lVisitDataState);
                while (lVisSet1Visits.hasNext())
                    {
                    lVisitDataState = ((StVisitData)fVisitData.get(lVisSet1Visits.next())).getState();
                    StDataState lCorrespondingVpDataState = StDataState.getState(lVisitDataState);
                    if (lCorrespondingVpDataState!=lStateSoFar)
                        {
                        if (lVisitDataState==StVisitDataState.UPDATING)
                            {
                            return StDataState.UPDATING;
                            }
                        else
                            {
                            if (lVisitDataState==StVisitDataState.OUT_OF_DATE)
                                {
                                lStateSoFar = StDataState.NOT_ALL_UP_TO_DATE;
                                }
                            else
                                {
                                if (lVisitDataState==StVisitDataState.UNSCHEDULABLE && lStateSoFar!=StDataState.NOT_ALL_UP_TO_DATE)
                                    {
                                    lStateSoFar = StDataState.NOT_ALL_SCHEDULABLE;
                                    }
                                }
                            }
                        }
                    }
                }
            return lStateSoFar;
			}
		
		protected final Collection<StDataListener> getListeners()
			{
            return fListeners;
			}
		
		public final StDataState getState()
			{
            return fState;
			}

        public final synchronized void removeVisitData(StVisit iVisit)
        {
            // Removes the map entry, detaches this object from the visit data and recomputes
            // state.
            StVisitData lRemoved = (StVisitData)fVisitData.remove(iVisit);
            if (lRemoved != null)
                {
                lRemoved.removeListener(this);
                setState(checkState());
                }
        }

	
        /**
       	 * @param iVisit 
      	 * @return StVisitData related to the Visit passed as parameter, or null if no such data found.
     	 */
       	@Override
       	public final synchronized StVisitData getVisitData(StVisit iVisit)
     		{
     		return (StVisitData)fVisitData.get(iVisit);
	    	}
			
		@Override
		public final synchronized List<VpVisit> getVisits()
			{
	        /*	The visits are returned ordered by StName: they are put into a
	        	TreeMap indexed by StName, and the Map's values are then loaded
	        	into a List in key order.
	        */
	        Map<String,VpVisit> lSortedVisits = new TreeMap<String,VpVisit>();
	        Iterator lVisits = fVisitData.keySet().iterator();
	        while (lVisits.hasNext())
	        	{
	        	// Every key must be a VpVisit or this cast throws ClassCastException. Visits
	        	// sharing an StName collapse into one, and the last one put wins.
	        	VpVisit lVisit = (VpVisit)lVisits.next();
	        	lSortedVisits.put(lVisit.getStName(), lVisit);
	        	}
	        	
	       	List<VpVisit> lVisits1 = com.google.common.collect.Lists.newArrayList();
	        Iterator lSortedIterator = lSortedVisits.keySet().iterator();
	        while (lSortedIterator.hasNext())
	        	{
	            lVisits1.add(lSortedVisits.get(lSortedIterator.next()));
	        	}
			return lVisits1;			
			}
	 	
	    private final synchronized void notifyStateChange(StDataState iOldState, StDataState iNewState)
	    	{
	        // Listeners run while this object's lock is held. The Vector iterator is fail-fast, so
	        // a listener that adds or removes listeners from inside stateChanged makes this loop
	        // throw ConcurrentModificationException.
	        Iterator<StDataListener> lListeners = fListeners.iterator();
	        while (lListeners.hasNext())
	            {
	            StDataListener lListener = lListeners.next();
	            lListener.stateChanged(this,iOldState,iNewState);
	            }
	    	}
    
        protected void notifyVisitListChanged()
            {
            Iterator iter = getListeners().iterator();
            while (iter.hasNext()) {
                StDataListener iListener = (StDataListener)iter.next();
                iListener.visitSetChanged(this);
                }          
            }
            
        protected void notifyWindowsChanged(StVisit iVisit)
            {
            Iterator iter = getListeners().iterator();
            while (iter.hasNext())
                {
                StDataListener iListener = (StDataListener)iter.next();
                iListener.visitDataChanged(iVisit,this);
                }
            }
            
        public final void removeStDataListener(StDataListener iListener)
            {
            getListeners().remove(iListener);
            }

        /**
         * @return true if state changes, false if not
         */
	    private final boolean setState(StDataState iNewState)
	    	{
	        boolean lStateChanged = false;
	        StDataState lOldState = fState;
	        // fState is assigned before notifying, so a listener that calls getState sees the new
	        // value.
	        fState = iNewState;
	        if (iNewState!=lOldState)
	            {	            
	            notifyStateChange(lOldState,iNewState);
	            lStateChanged = true;
	            } 
	        else 
	        	{ 
	        	lStateChanged = false; 
	        	}
	        return lStateChanged;
	    	}

        /**
         * Triggers setUpdating() on sub components of data, which keeps the cascade going
         */
		@Override
		public final synchronized void setUpdating()
			{
	        if (getState()!=StDataState.UPDATING)
	            {
	            StDataState lOldState = fState;
	            // fState becomes UPDATING before the visits are told. Any stateChanged(UPDATING)
	            // callbacks arriving during the loop therefore find this object already UPDATING
	            // and skip recomputing. Listeners of this object are notified once, after the
	            // loop, if any visit was put into updating; otherwise the old state is kept.
	            fState = StDataState.UPDATING;
	            boolean lAnyUpdating = false;
	            Iterator iter = fVisitData.keySet().iterator();
	            while (iter.hasNext())
	            	{
	                StVisitData lVisitData = (StVisitData)fVisitData.get(iter.next());
	                // Only OUT_OF_DATE visits are put into updating; visits with current results
	                // keep them.
	                if (lVisitData.getState()==StVisitDataState.OUT_OF_DATE)
	                    {
	                    lVisitData.setUpdating();
	                    lAnyUpdating = true;
	                    }
	                }
	            if (lAnyUpdating)
	                {
	                notifyStateChange(lOldState,StDataState.UPDATING);
	                }
	            else
	                {
	                fState = lOldState;
	                }
	            }
			}
			
    
  	    private final void setVisitData(Map iNewVisitData)
			{
			fVisitData = iNewVisitData;
			}
		
		@Override
		public synchronized void setVisitData(StVisitDataList iVisitData)
			{
	        // Old visit data is detached first, so it no longer drives this object's state after
	        // the replacement.
	        Iterator lOldVisitData = fVisitData.values().iterator();
	        while (lOldVisitData.hasNext())
	            {
	            StVisitData lVisitData = (StVisitData)lOldVisitData.next();
	            lVisitData.removeListener(this);
	            }
	        Map lNewVisitData = new HashMap();
	        Iterator lNewData = iVisitData.iterator();
	        while (lNewData.hasNext())
	            {
	            StVisitData lVisitData = (StVisitData)lNewData.next();
                StVisit lVisit = lVisitData.getVisit();
                // A visit listed twice keeps only its last data in the map, yet every entry gets
                // this object as listener.
                lNewVisitData.put(lVisit,lVisitData);
                lVisitData.addListener(this);		
	            }
	        setVisitData(lNewVisitData);
	        // State is recomputed before visitSetChanged fires, so listeners see the new aggregate
	        // when told the visit set changed.
	        setState(checkState());
            notifyVisitListChanged();
			}
			
		/**
            * The StVisitDataListener interface requires that implementors know to
            * respond by determining whether or not a stateChanged event originating from
            * an StVisitData relates to the collection of data it is responsible
            * for, updating its own state as necessary.
            * We always have to notify our Listeners when our state changes
            */
		@Override
		public void stateChanged(
		    StVisitData iSourceVisitData, 
		    StVisitDataState iOldState, 
		    StVisitDataState iNewState)
		    	{
	    	if (iNewState==StVisitDataState.SCHEDULABLE || iNewState==StVisitDataState.UNSCHEDULABLE)
	    		{
	    		// If the aggregate state does not change, listeners get visitDataChanged for this
	    		// visit instead. If it does change, they get only stateChanged.
	    		if (!setState(checkState()))
	    			{
	    			notifyWindowsChanged(iSourceVisitData.getVisit());
	    			}
	    		}
	        else 
	        	{
	        	if (iNewState==StVisitDataState.OUT_OF_DATE)
	            	{
	                setState(checkState());
	            	}
	        	else 
	        		{
	        		// Skips recomputing while this object is already UPDATING, as during
	        		// setUpdating; any other visit state is ignored.
	        		if (iNewState==StVisitDataState.UPDATING && getState()!=StDataState.UPDATING)
	            		{
	                	setState(checkState());
	            		}	
	        		}            
	        	}
			} 
		
	
	// Instance Variables
	
	    private final List<StDataListener> fListeners = new Vector<StDataListener>();
	    /**
	     * Holds NOT_ALL_UP_TO_DATE until the first setVisitData recomputes it.
	     */
	    private StDataState fState;
	    private Map fVisitData = new HashMap();

	
	// Constructors
		
	    { fState = StDataState.NOT_ALL_UP_TO_DATE; }

	    public VpToolData() { }
	}
