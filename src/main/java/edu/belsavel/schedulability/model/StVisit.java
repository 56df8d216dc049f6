package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnosable;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Vector;
import javax.swing.JPopupMenu;

/**
 * A visit whose schedulability is computed and displayed.
 */
public interface StVisit extends Diagnosable {
    String getStName();
    String getStNamePropertyName();
    String getStId();
    String getStIdPropertyName();
    Class getStPreferredVisitInterface();
    String getStPreferredVisitInterfacePropertyName();

    /** The earliest date to consider, or null for no limit. */
    Date getStartDate();
    /** The latest date to consider, or null for no limit. */
    Date getEndDate();

    Vector getStVisitDiagnostics();
    Vector getStVisitComments();
    Vector getComponentPcfs();
    StDoubleSchedulingWindows getPlanWindows();
    StDoubleSchedulingWindows getPropagatedPlanWindows();
    StDoubleSchedulingWindows getSpacecraftWindows();
    StDoubleSchedulingWindows getColorMapWindows();
    JPopupMenu getPopup();
    /** The group (observation) the visit belongs to, or null. */
    StVisitGroup getVisitGroup();
    int getIntNumber();

    void addPropertyChangeListener(PropertyChangeListener iListener);
}
