/*
 * Relays property changes fired by an OpTicData object to the orbit planner and visit manager
 * given at construction. Each event first resolves the two watched property names from its source,
 * then compares the event's name against them. An update request of true starts a Trans update for
 * the source's visit. A data-current change records the visit's up-to-date state, and also clears
 * the display flag when the data is no longer current; other property names are ignored.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.orbitplanner.VisitManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TicDataListener implements PropertyChangeListener
{

  protected OrbitPlanner fOrbitPlanner = null;
  protected VisitManager fVisitManager = null;


  /**
   * Static, so every instance shares these names; each call to initializePropertyNames reads them
   * from the event's OpTicData while the flag is false.
   */
  protected static boolean sPropertyNamesInitialized = false;
  protected static String sTicUpdateRequestedProperty = null;
  protected static String sTicDataCurrentProperty = null;



  public TicDataListener(OrbitPlanner iOrbitPlanner,
    VisitManager iVisitManager)
  {
    fOrbitPlanner = iOrbitPlanner;
    fVisitManager = iVisitManager;
  }

  public void propertyChange(PropertyChangeEvent iEvent)
  {

    // The source must be an OpTicData, or the cast throws ClassCastException.
    OpTicData lTicData = (OpTicData)iEvent.getSource();
    OpVisitSpecification lVisit = lTicData.getOpVisitSpecification();
    String lProp = iEvent.getPropertyName();

    // Must run before the comparisons below, which call equals on the static names and would throw
    // if they were still null.
    initializePropertyNames(lTicData);

    if (sTicUpdateRequestedProperty.equals(lProp))
    {
      // The new value must be a Boolean; false is ignored, so only a request going to true
      // triggers an update.
      boolean lUpdateRequested = ((Boolean)iEvent.getNewValue()).booleanValue();
      if (lUpdateRequested)
      {
        fOrbitPlanner.updateTrans(lVisit, false);
      }
    }

    else if (sTicDataCurrentProperty.equals(lProp))
    {
      boolean lTicDataCurrent = ((Boolean)iEvent.getNewValue()).booleanValue();
      fVisitManager.setVisitUpToDate(lVisit, lTicDataCurrent);
      // Only a change to not-current touches the display flag; becoming current leaves it
      // unchanged.
      if (!lTicDataCurrent)
      {
        fVisitManager.setDisplayUpToDate(lVisit, lTicDataCurrent);
      }
    }
  }

  protected void initializePropertyNames(OpTicData iTicData)
  {
    if (!sPropertyNamesInitialized)
    {
      sTicUpdateRequestedProperty = iTicData.getTicUpdateRequestedPropertyName();
      sTicDataCurrentProperty = iTicData.getTicDataCurrentPropertyName();
    }
  }
}
