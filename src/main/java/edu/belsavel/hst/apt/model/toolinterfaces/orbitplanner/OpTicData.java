/*
 * Orbit-planner results held on a visit: a current flag, orbit and overrun counts, and the TIC
 * file text, all of which can be set. It also offers java.beans listener registration and the
 * names of the current and update-requested properties.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import java.beans.PropertyChangeListener;

/**
 * The orbit-planner results (TIC data) kept on a visit.
 */
public interface OpTicData
{
    boolean isTicDataCurrent();

    void setTicDataCurrent(boolean iCurrent);

    int getNumOrbits();

    void setNumOrbits(int iNumOrbits);

    void setNumOverruns(int iNumOverruns);

    int getNumOverruns();

    void setTicFileString(String iTicFile);

    OpVisitSpecification getOpVisitSpecification();

    void addPropertyChangeListener(PropertyChangeListener iListener);

    void removePropertyChangeListener(PropertyChangeListener iListener);

    String getTicDataCurrentPropertyName();

    String getTicUpdateRequestedPropertyName();
}
