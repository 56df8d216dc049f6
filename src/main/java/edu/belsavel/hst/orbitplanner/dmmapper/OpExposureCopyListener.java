package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.util.TinaConstraintPriorities;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * This DM mapper listens to OpExposureCopy objects and reports changes to them along to the trans level.
 * 
 */
public class OpExposureCopyListener extends DmMapperChangeListener
{
	// maps property names to the methods that handle them
	protected Hashtable<String, Method> fPropMethods = new Hashtable<>(15);
	protected boolean fInitialized = false;
	
	// keeps track by-visit of what exposure copies they may contain.  Used to determine orbit-number eligibility, 
	// which requires knowing what exposure copies are in what visit.
	protected Hashtable<OpVisitSpecification, SortedSet<OpExposureCopy>> fSortedCopies = new Hashtable<>();
	// non-order-sensitive data set of copies by visit, for use in re-generating fSortedCopies in the event that a change has been missed.
	protected Hashtable<OpVisitSpecification, HashSet<OpExposureCopy>> fUnsortedCopies = new Hashtable<>();
	// whether to automatically recalculate orbit number limits when an exposure copy reports a change (ie: automatically invoke
	// this mapper's setOrbitNumberLimits() method).  Set to true initially.
	protected boolean fAutoSetOrbitNumberLimits = true;
	// used to generate SortedSets to keep track of copy orders
	protected Comparator<? super OpExposureCopy> fCopyComparator = null;
	
	private static final String WARNING_KEY = "OpExposureCopyListener Uneditable Warning";
	
	public void setupPropertyMap(OpExposureCopy iSpec)
	{
		Class<?> lThisClass = this.getClass();
		Class[] lArgs = { OpExposureCopy.class };
		// The map is built once per listener, on the first event. getMethod only finds public
		// methods, so every handler named here must stay public and take exactly one
		// OpExposureCopy.
		if (!fInitialized)
		{
			try
			{
				fPropMethods.put("Actual Duration", lThisClass.getMethod("doSetProperties", lArgs));
				fPropMethods.put("Orbit Number", lThisClass.getMethod("doSetProperties", lArgs));
				// An "Exists" change is sent to the trans layer without invalidating the display.
				fPropMethods.put("Exists", lThisClass.getMethod("doSetPropertiesNoInvalidate", lArgs));
				// Pattern, split and copy numbers set the sort order, so the visit's set is
				// rebuilt before the properties are sent.
				fPropMethods.put("Primary Pattern Point", lThisClass.getMethod("doResetOrderAndSetProperties", lArgs));
				fPropMethods.put("Secondary Pattern Point", lThisClass.getMethod("doResetOrderAndSetProperties", lArgs));
				fPropMethods.put("SplitNumber", lThisClass.getMethod("doResetOrderAndSetProperties", lArgs));
				fPropMethods.put("Copy Number", lThisClass.getMethod("doResetOrderAndSetProperties", lArgs));
			}
			catch (NoSuchMethodException e)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setupPropertyMap in OpExposureListener");
				e.printStackTrace();
			}
			fInitialized = true;
		}
	}
	
	public void propertyChange(PropertyChangeEvent iEvent)
	{
        // Ordinary change events are never treated as unsets.
        processProperty(iEvent.getSource(), iEvent.getPropertyName(), false);
	}
	
	public void processProperty(Object iSpec, String iPropName, boolean iUnset)
	{
		Object[] lArgs = {iSpec};
		setupPropertyMap((OpExposureCopy) iSpec);
		// Property names with no handler are ignored. The name must match the event's property
		// name exactly.
		Method lMethod = fPropMethods.get(iPropName);
		MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Exposure Copy property change: " + iPropName + ", from: " + iSpec);
		if (lMethod != null)
		{
			try
			{
				lMethod.invoke(this, lArgs);
			}
			catch (InvocationTargetException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch exposure property: " + iPropName);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch exposure property: " + iPropName);
			}
		}
	}
	
	/**
	 * Utilities for copy listener to get data in the trans expected format.
	 * Gets a Java primitive integer from an Integer object, returns a 0 value if null.
	 * @param iIndex -- The Integer object
	 * @return iRetval -- the corresponding ordinary integer
	 */
	protected static int getExposureCopyPropertyInt(Integer iIndex)
	{
		int lRetval = 0;
		if (iIndex != null)
		{
			lRetval = iIndex;
		}
		return lRetval;
	}

	/**
	 * Gets an HstTime value in whole seconds, returns 0 if the time or its value is null.
	 * @param iTime -- the HstTime value
	 * @return the time in seconds, without decimals.
	 */
	protected static int getExposureCopyPropertyInt(HstTime iTime)
	{
		int lRetval = 0;
		if (iTime != null)
		{
			Double lSeconds = iTime.getValueInUnits("Secs");
			if (lSeconds != null)
			{
				// intValue truncates toward zero, e.g. 12.9 s becomes 12.
				lRetval = lSeconds.intValue();
			}
		}
		return lRetval;
	}

	/**
	 * Gets an HstTime value in seconds, returns 0 if the time or its value is null.
	 * @param iTime -- the HstTime value
	 * @return the time in seconds.
	 */
	protected static double getExposureCopyPropertyDouble(HstTime iTime)
	{
		double lRetval = 0;
		if (iTime != null)
		{
			Double lSeconds = iTime.getValueInUnits("Secs");
			if (lSeconds != null)
			{
				lRetval = lSeconds;
			}
		}
		return lRetval;
	}
	
	/**
	 * Convenience method to return a SubexposureIdentifier record, complete with exposure specification to make a reasonably
	 * unique primary key, from an OpExposureCopy object.  This key can be used as a reference back to the exposure copy
	 * for various queries and data retrieval purposes without having to retain a full java object reference.
	 * @param iSpec -- the exposure copy
	 * @return iSubexposureIdentifier -- the subexposure ID
	 */
	public static SubexposureIdentifier getSubexposureIdentifier(OpExposureCopy iSpec)
	{
		int lPrimaryPatternPos = getExposureCopyPropertyInt(iSpec.getPrimaryPatternPosition());
		int lCopyNum = getExposureCopyPropertyInt(iSpec.getCopyNumber());
		int lSplitNum = getExposureCopyPropertyInt(iSpec.getSplitNumber());
		// The secondary pattern position counts only for copies with a subpattern. Otherwise it
		// stays 0, as do null indices.
		int lSecondaryPatternPos = 0;
		OpExposureSpecification lExpSpec = iSpec.getOpExposureSpecification();
		int lExpSpecId = lExpSpec.getObjectId();
		String lExpSpecKey = Integer.toString(lExpSpecId);
		if (iSpec.hasSubpattern())
		{
			lSecondaryPatternPos = getExposureCopyPropertyInt(iSpec.getSecondaryPatternPosition());
		}
		// Built from the same fields and rules as the key in doSetProperties, so it names the same
		// subexposure that was sent to the trans layer.
		SubexposureIdentifier lSubexposureIdentifier = new SubexposureIdentifier(lExpSpecKey, lCopyNum, lSplitNum, lPrimaryPatternPos, lSecondaryPatternPos, iSpec.getScanDirection());
		return(lSubexposureIdentifier);
	}
	
	public void doSetProperties(OpExposureCopy iSpec)
	{
		doSetProperties(iSpec, fEventsInvalidateDisplay);
	}
	
	public void doSetPropertiesNoInvalidate(OpExposureCopy iSpec)
	{
		doSetProperties(iSpec, false);
	}
	
	private void doSetProperties(OpExposureCopy iSpec, boolean iInvalidateDisplay)
	{
		// gather up the exposure specification ID and copy indices needed to make a reasonably unique key
		double lActualTime = getExposureCopyPropertyDouble(iSpec.getActualTime());
		int lOrbitNumber = getExposureCopyPropertyInt(iSpec.getOrbitNumber());
		int lPrimaryPatternPos = getExposureCopyPropertyInt(iSpec.getPrimaryPatternPosition());
		int lCopyNum = getExposureCopyPropertyInt(iSpec.getCopyNumber());
		int lSplitNum = getExposureCopyPropertyInt(iSpec.getSplitNumber());
		int lSecondaryPatternPos = 0;
		
		// lAptId is the copy's own object id. lExpSpecKey below is the id of its parent exposure
		// specification.
		String lAptId = Integer.valueOf(iSpec.getObjectId()).toString();
		OpExposureSpecification lExpSpec = iSpec.getOpExposureSpecification();
		int lExpSpecId = lExpSpec.getObjectId();
		String lExpSpecKey = Integer.toString(lExpSpecId);
		if (iSpec.hasSubpattern())
		{
			lSecondaryPatternPos = getExposureCopyPropertyInt(iSpec.getSecondaryPatternPosition());
		}
				
		TransOMEvent lTransEvent = new SetPropertiesEvent(iSpec, lExpSpecKey, lCopyNum, lSplitNum, lPrimaryPatternPos, lSecondaryPatternPos, 
				lActualTime, lOrbitNumber, lAptId, iInvalidateDisplay, iSpec.getScanDirection());
		OrbitPlanner.putTransEvent(lTransEvent);
		
		// Every property send also recomputes the orbit number limits of the copy's whole visit,
		// unless auto limits have been turned off.
		if (fAutoSetOrbitNumberLimits)
		{
			OpVisitSpecification lVisitSpec = OrbitPlanner.findVisitAncestor(iSpec);
			setOrbitNumberLimitsDeferred(lVisitSpec);
		}
	}
	
	public void doResetOrderAndSetProperties(OpExposureCopy iCopy)
	{
		OpVisitSpecification lVisitSpec = OrbitPlanner.findVisitAncestor(iCopy);
		reorderSubexposuresForVisit(lVisitSpec);
		this.doSetProperties(iCopy, fEventsInvalidateDisplay);
	}
	
	protected class SetPropertiesEvent extends TransOMEventImpl
	{
		double fActualTime;
		int fOrbitNumber;
		String fAptId;
		String fExpSpecKey;
		int fCopyNumber;
		int fSplitNumber;
		int fPrimaryPatternPosition;
		int fSecondaryPatternPosition;
		String fScanDirection;
		
		public SetPropertiesEvent(OpExposureCopy iSpec, String iExpSpecKey, int iCopyNumber, int iSplitNumber, 
				int iPrimaryPatternPosition, int iSecondaryPatternPosition, double iActualTime, int iOrbitNumber, 
				String iAptId, boolean iEventInvalidatesDisplay, String iScanDirection)
		{
			super(iSpec, iEventInvalidatesDisplay);
			fActualTime = iActualTime;
			fOrbitNumber = iOrbitNumber;
			fAptId = iAptId;
			fExpSpecKey = iExpSpecKey;
			fCopyNumber = iCopyNumber;
			fSplitNumber = iSplitNumber;
			fPrimaryPatternPosition = iPrimaryPatternPosition;
			fSecondaryPatternPosition = iSecondaryPatternPosition;
			fScanDirection = iScanDirection;
			setDeferForPropagation(true);
			
			// CVZ visits send no orbit number
			if (getVisitSpecification() != null)
			{
				Boolean lCvz = this.getVisitSpecification().getCvz();
				if (lCvz != null && lCvz)
				{
					// This overrides any orbit number the copy holds. It matches the 0 that an
					// unset orbit number already becomes.
					fOrbitNumber = 0;
				}
			}
		}
		
		/**
		 * Calls the trans setSubexposureProperties() method to pass the subexposure data to the trans layer.
		 */
		public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
		{
			iTrans.setSubexposureProperties(fExpSpecKey, fCopyNumber, fSplitNumber,
					fPrimaryPatternPosition, fSecondaryPatternPosition, fActualTime, fOrbitNumber, fScanDirection, fAptId);
		}
	}
	
	/**
	 * Invokes orbit number limiting (required-ness and allowed range of orbit numbers) --setOrbitNumberLimits()-- with
	 * batch constraint priorities disabled.
	 *
	 * Always do this on an aggregate set of exposures, such as a visit, so that the method can use the collection to
	 * make orbit-number decisions.
	 * @param iVisitSpec -- the visit whose copies are to have their limits set.
	 */
	public void setOrbitNumberLimitsDeferred(OpVisitSpecification iVisitSpec)
	{
		try
		{
			// The finally block re-enables batch priorities even if limit setting throws.
			TinaConstraintPriorities.disableBatchPriorities();
			setOrbitNumberLimits(iVisitSpec);			
		}
		finally 
		{
			TinaConstraintPriorities.enableBatchPriorities();
		}
	}

	/**
	 * Iterates through the visit's sorted copies to determine their orbit number limits.  If any copy has an orbit
	 * number, every copy without one is marked as requiring one.  Each copy's allowed range goes from the previous
	 * copy's orbit number (or 1 for parallels in the CVZ, or for the first copies) to the previous orbit number PLUS one.
	 * @param iVisitSpec -- the visit in which to restrict orbit numbers.
	 */
	protected synchronized void setOrbitNumberLimits(OpVisitSpecification iVisitSpec)
	{
		// Two iterators over the same live set: j finds out whether any copy has an orbit number
		// at all, then i assigns requirement and range to every copy in sorted order.
		SortedSet lCopiesForVisit = getCopiesForVisit(iVisitSpec);
		SortedSet lCopiesForVisit1 = getCopiesForVisit(iVisitSpec);
		if ((lCopiesForVisit != null) && (lCopiesForVisit1 != null))
		{
			Iterator i = lCopiesForVisit.iterator();
			Iterator j = lCopiesForVisit1.iterator();
			OpExposureCopy lCurrentCopy = null;
			Integer lCurrentOrbitNumber = null;
			int lPreviousNumber = 0;
			boolean lOrbitSpecified = false;

			/* first, run through the set up to the first orbit number to see if an orbit number has been assigned
			for any of the copies.  if so, the rest must be considered required. */
			while (j.hasNext() && !lOrbitSpecified)
			{
				lCurrentCopy = (OpExposureCopy) j.next();
				lCurrentOrbitNumber = lCurrentCopy.getOrbitNumber();
				if (lCurrentOrbitNumber != null)
				{
					lOrbitSpecified = true;
				}
			}

			// now, loop through again and determine whether orbit numbers are still required (should they be specified)
			// and whether they should be either greater than or equal to the last orbit number.
			while (i.hasNext())
			{
				lCurrentCopy = (OpExposureCopy) i.next();
				lCurrentOrbitNumber = lCurrentCopy.getOrbitNumber();
				boolean isCvzParallel = false;
				
				if (iVisitSpec != null)
				{
					Boolean lCvz = iVisitSpec.getCvz();
					if (lCvz != null && lCvz && lCurrentCopy.isParallel())
					{
						isCvzParallel = true;	// parallels in the CVZ can repeat the previous orbit number
					}
				}
				
				// Once any copy has an orbit number, every copy without one is required to get
				// one. Example: orbit numbers 1, none, 2, none give ranges 1-1, 1-2 (required),
				// 1-2, 2-3 (required).
				lCurrentCopy.setOrbitNumberRequired(lOrbitSpecified && (lCurrentOrbitNumber == null));
				// No numbered non-parallel copy has been seen yet, so the copy is pinned to orbit
				// 1.
				if (lPreviousNumber == 0)
				{
					lCurrentCopy.setOrbitNumberRange(1, 1);
				}
				else
				{
					int min = isCvzParallel ? 1 : lPreviousNumber;	// parallels can be placed in the first orbit in the CVZ
					lCurrentCopy.setOrbitNumberRange(min, lPreviousNumber + 1);
				}
				// Unnumbered copies and CVZ parallels leave lPreviousNumber unchanged, so they
				// never raise the minimum for the copies after them.
				if (lCurrentOrbitNumber != null && !isCvzParallel)
				{
					lPreviousNumber = lCurrentOrbitNumber;
				}
			}
		}
	}
	
	public void setAutoSetOrbitNumberLimits(boolean iAutoSetOrbitNumberLimits)
	{
		this.fAutoSetOrbitNumberLimits = iAutoSetOrbitNumberLimits;
	}
	
	public void resetActualDurations(OpVisitSpecification iVisitSpec)
	{
		if (checkEditableAndWarn(iVisitSpec))
		{
			SortedSet lCopiesForVisit = getCopiesForVisit(iVisitSpec);
			if (lCopiesForVisit != null)
			{
				Iterator i = lCopiesForVisit.iterator();
				while (i.hasNext())
				{
					((OpExposureCopy) i.next()).setActualTime((Double) null);
				}
			}
		}
	}
	
	public void resetOrbitNumbers(OpVisitSpecification iVisitSpec)
	{
		// Unlike resetActualDurations, this declines an uneditable visit silently, without a
		// warning dialog.
		if (isEditable(iVisitSpec))
		{
			SortedSet lCopiesForVisit = getCopiesForVisit(iVisitSpec);
			// Auto limits are off while the copies are cleared, so changes they report do not
			// recompute the visit's limits once per copy. The limits are computed once after the
			// loop.
			setAutoSetOrbitNumberLimits(false);
			if (lCopiesForVisit != null)
			{
				Iterator i = lCopiesForVisit.iterator();
				while (i.hasNext())
				{
					OpExposureCopy lCopy = (OpExposureCopy) i.next();
					lCopy.setOrbitNumberRequired(false);
					lCopy.setOrbitNumber(null);
				}
				setOrbitNumberLimitsDeferred(iVisitSpec);
			}
			setAutoSetOrbitNumberLimits(true);
		}
	}
	
	/**
	 * Checks to see if a visit is editable.  A null visit-spec is treated as editable.
	 * @param iVisitSpec
	 * @return true if the visit is null or is editable
	 */
	private boolean isEditable(OpVisitSpecification iVisitSpec)
	{
		boolean lEditable = true;
		if (iVisitSpec != null)
		{
			lEditable = iVisitSpec.isEditable();
		}		
		return(lEditable);
	}
	
	/**
	 * Checks to see if a visit is editable, and pops up a warning dialog if not.  The dialog complains about a user's trying to
	 * clear either the orbit number or the actual time field.
	 * @param iVisitSpec
	 * @return true if it's editable
	 */
	private boolean checkEditableAndWarn(OpVisitSpecification iVisitSpec)
	{
		boolean lEditable = isEditable(iVisitSpec);
		if (!lEditable)
		{
			TinaOptionPane.showMessageDialog(null, "Cannot clear Orbit Numbers or Actual Durations on an uneditable visit (" + iVisitSpec + ").", "Visit Not Editable", JOptionPane.WARNING_MESSAGE, WARNING_KEY, new Action[0]);
		}
		return(lEditable);
	}

	/**
	 * For CVZ visits, resends the properties of every copy in the visit so that their orbit numbers are refreshed.
	 * @param iVisitSpec -- the visit for which the orbit numbers are to be reset.
	 */
	public synchronized void refreshOrbitNumbersForCvz(OpVisitSpecification iVisitSpec)
	{
		// Resending each copy builds a SetPropertiesEvent, which zeroes the orbit number for CVZ
		// visits. The display is not invalidated.
		SortedSet lCopiesForVisit = getCopiesForVisit(iVisitSpec);
		if (lCopiesForVisit != null)
		{
			Iterator i = lCopiesForVisit.iterator();
			while (i.hasNext())
			{
				OpExposureCopy lCopy = (OpExposureCopy) i.next();
				this.doSetProperties(lCopy, false);
			}
		}
	}
	
	/**
	 * returns the set of exposure copies found in a visit 
	 * @param iVisitSpec
	 */
	protected synchronized SortedSet getCopiesForVisit(OpVisitSpecification iVisitSpec)
	{
		// Returns the live set held in the map, or null if no copy of the visit is tracked.
		return fSortedCopies.get(iVisitSpec);
	}
	
	/**
	 * Reorders the elements of the visit's SortedSet of copies, then resolves their orbit number limits.
	 * @param iVisitSpec -- the visit whose copies are to be reordered.
	 */
	public void reorderSubexposuresForVisit(OpVisitSpecification iVisitSpec)
	{
		reorderCopiesForVisit(iVisitSpec);
		setOrbitNumberLimitsDeferred(iVisitSpec);
	}
	
	/**
	 * This particular subroutine may be called to reorder the copies but without the orbit number ripple.
	 * @param iVisitSpec
	 */
	public synchronized void reorderCopiesForVisit(OpVisitSpecification iVisitSpec)
	{
		// A TreeSet fixes each element's position when it is inserted. After a sort-key change the
		// set has to be rebuilt from the order-free HashSet. If the visit has no unsorted set, its
		// sorted set is left as it was.
		HashSet<OpExposureCopy> lUnsortedCopiesForVisit = fUnsortedCopies.get(iVisitSpec);
		SortedSet<OpExposureCopy> lCopiesForVisit = null;
		if (lUnsortedCopiesForVisit != null)
		{
			lCopiesForVisit = Collections.synchronizedSortedSet(new TreeSet<OpExposureCopy>(this.fCopyComparator));
			// The new set is published before it is filled. This is safe from the other
			// synchronized accessors because the whole rebuild holds this object's lock.
			this.fSortedCopies.put(iVisitSpec, lCopiesForVisit);
			lCopiesForVisit.addAll(lUnsortedCopiesForVisit);
		}
	}
	
	/**
	 * Adds a copy to the ordered set of copies by visit.  If the copy could not be added to the sorted set,
	 * the visit's copies are reordered.
	 * @param iCopy
	 * @param iVisitSpec
	 */
	protected synchronized void addCopyForVisit(OpExposureCopy iCopy, OpVisitSpecification iVisitSpec)
	{
		HashSet<OpExposureCopy> lUnsortedCopiesForVisit = fUnsortedCopies.get(iVisitSpec);
		SortedSet<OpExposureCopy> lCopiesForVisit = fSortedCopies.get(iVisitSpec);
		
		// make sure the (unsorted) set exists, and if not, then create it.
		if (lUnsortedCopiesForVisit == null)
		{
			lUnsortedCopiesForVisit = new HashSet<OpExposureCopy>();
			fUnsortedCopies.put(iVisitSpec, lUnsortedCopiesForVisit);
		}
		
		lUnsortedCopiesForVisit.add(iCopy);

		// same goes for the sorted set, however this needs the comparator to make it.
		if (lCopiesForVisit == null)
		{
			lCopiesForVisit = Collections.synchronizedSortedSet(new TreeSet<OpExposureCopy>(this.fCopyComparator));
			fSortedCopies.put(iVisitSpec, lCopiesForVisit);
		}
		
		// add returns false when the comparator finds an equal element already present. The set is
		// then rebuilt from the unsorted copies and the limits are recomputed.
		boolean lAddSuccessful = lCopiesForVisit.add(iCopy);
		if (!lAddSuccessful) // reorder if the copy could not be added.
		{
			this.reorderSubexposuresForVisit(iVisitSpec);
		}
	}

	/**
	 * Removes a copy from the ordered set of copies by visit.  If the copy could not be removed from the sorted set,
	 * the visit's copies are reordered.
	 * @param iCopy
	 * @param iVisitSpec
	 */
	protected synchronized void removeCopyForVisit(OpExposureCopy iCopy, OpVisitSpecification iVisitSpec)
	{
		HashSet<OpExposureCopy> lUnsortedCopiesForVisit = fUnsortedCopies.get(iVisitSpec);
		SortedSet lCopiesForVisit = fSortedCopies.get(iVisitSpec);
		
		boolean lRemoveSuccessful = false;
		// do the simple unsorted set first.  It must exist to remove something from it.
		if (lUnsortedCopiesForVisit != null)
		{
			lUnsortedCopiesForVisit.remove(iCopy);
			
				if (lUnsortedCopiesForVisit.isEmpty())
				{
					fUnsortedCopies.remove(iVisitSpec); // clean up when empty.
				}
		}
		// now the same for the sorted set
		if (lCopiesForVisit != null)
		{
			// Removal fails when the copy's sort keys changed after insertion, because the TreeSet
			// then searches in the wrong place. The rebuild that follows uses the unsorted set,
			// which no longer holds the copy.
			lRemoveSuccessful = lCopiesForVisit.remove(iCopy);
			
			if (lCopiesForVisit.isEmpty())
			{
				this.fSortedCopies.remove(iVisitSpec); // clean up when empty.
			}
		}
		if (!lRemoveSuccessful)
		{
			this.reorderSubexposuresForVisit(iVisitSpec);
		}
	}
	
	public void printSet(Collection iSet)
	{
		Iterator i = iSet.iterator();
		while (i.hasNext())
		{
			System.err.println("Member: " + i.next());
		}
	}
	
	/**
	 * Sets all properties of the given exposure copy.
	 */
	public void doAllProperties(TinaDocumentElement iSpec, boolean iEventsInvalidateDisplay)
	{
		MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "doAllExposureCopy props");
		this.doSetProperties((OpExposureCopy) iSpec, iEventsInvalidateDisplay);
	}
	
	public void addAsListenerTo(TinaDocumentElement iDocElement)
	{
		OpExposureCopy lCopy = (OpExposureCopy) iDocElement;
		OpVisitSpecification lVisitSpec = OrbitPlanner.findVisitAncestor(lCopy);
				
		// The comparator comes from the first copy seen and is used for every visit's sorted set
		// afterwards. It must be set before addCopyForVisit creates a set.
		if (this.fCopyComparator == null)
		{
			// pick up the comparator used by the copy object for cataloging copies
			this.fCopyComparator = lCopy.getNaturalOrderComparator();
		}
		
		// A copy with no visit ancestor is neither listened to nor tracked.
		if (lVisitSpec != null)
		{
			super.addAsListenerTo(iDocElement);
			this.addCopyForVisit(lCopy, lVisitSpec);
		}
		else
		{
			MessageLogger.getInstance().writeError(Opms.getSource(), "Detected ExposureCopy with no visit ancestor: " + iDocElement);
		}
	}
	
	public void removeAsListenerFrom(TinaDocumentElement iDocElement)
	{
		OpExposureCopy lCopy = (OpExposureCopy) iDocElement;
		OpVisitSpecification lVisitSpec = OrbitPlanner.findVisitAncestor(lCopy);
		
		// The listener is detached even when the copy has no visit ancestor. Only the by-visit
		// tracking depends on finding one.
		super.removeAsListenerFrom(iDocElement);
		
		if (lVisitSpec != null)
		{
			this.removeCopyForVisit(lCopy, lVisitSpec);
		}
	}
	
}
