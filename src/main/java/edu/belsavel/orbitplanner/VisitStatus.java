/*
 * Holds the flags and servant for one visit; VisitManager creates each status and listens to it.
 * Only the two up-to-date flags raise events, through PropertyChangeSupport, which drops a set
 * that leaves the value unchanged; the search flag and the servant change silently.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The orbit-planner state of one visit: whether its plan and its display are up to date, whether
 * Trans has searched it, and its servant. Changes of the two up-to-date flags are fired as
 * "VisitUpToDate" and "DisplayUpToDate" with this status as source.
 */
public class VisitStatus
{
    public static final String VISIT_UP_TO_DATE = "VisitUpToDate";
    public static final String DISPLAY_UP_TO_DATE = "DisplayUpToDate";

    private final OpVisitSpecification fVisit;
    /**
     * All flags start false, so a new status reads as out of date and not yet searched.
     */
    private boolean fVisitUpToDate = false;
    private boolean fDisplayUpToDate = false;
    private boolean fTransSearched = false;
    /**
     * Null until VisitManager.getOrbitPlannerServant builds one; the setter is package-private.
     */
    private OrbitPlannerServantImpl fOrbitPlannerServant = null;
    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

    public VisitStatus(OpVisitSpecification iVisit)
    {
        fVisit = iVisit;
    }

    public OpVisitSpecification getVisit()
    {
        return fVisit;
    }

    public boolean getVisitUpToDate()
    {
        return fVisitUpToDate;
    }

    public void setVisitUpToDate(boolean iUpToDate)
    {
        boolean lOld = fVisitUpToDate;
        fVisitUpToDate = iUpToDate;
        // PropertyChangeSupport skips the event when old and new are equal, so setting true twice
        // notifies listeners once.
        fChangeSupport.firePropertyChange(VISIT_UP_TO_DATE, lOld, iUpToDate);
    }

    public boolean getDisplayUpToDate()
    {
        return fDisplayUpToDate;
    }

    public void setDisplayUpToDate(boolean iUpToDate)
    {
        boolean lOld = fDisplayUpToDate;
        fDisplayUpToDate = iUpToDate;
        fChangeSupport.firePropertyChange(DISPLAY_UP_TO_DATE, lOld, iUpToDate);
    }

    public boolean getTransSearched()
    {
        return fTransSearched;
    }

    public void setTransSearched(boolean iSearched)
    {
        // No event is fired, so neither VisitManager nor its listeners hear of this change.
        fTransSearched = iSearched;
    }

    public OrbitPlannerServantImpl getOrbitPlannerServant()
    {
        return fOrbitPlannerServant;
    }

    void setOrbitPlannerServant(OrbitPlannerServantImpl iServant)
    {
        fOrbitPlannerServant = iServant;
    }

    public void addPropertyChangeListener(PropertyChangeListener iListener)
    {
        fChangeSupport.addPropertyChangeListener(iListener);
    }

    @Override
    public String toString()
    {
        // String.valueOf gives "null" when the visit is null.
        return String.valueOf(fVisit);
    }
}
