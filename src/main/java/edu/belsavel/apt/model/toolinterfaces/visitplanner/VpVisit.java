package edu.belsavel.apt.model.toolinterfaces.visitplanner;

import edu.belsavel.apt.utilities.AngleRange;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.utilities.PropertyChangeDispatcher;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.util.List;

/**
 * Default methods below discard cached angles and field-of-regard windows, so a visit that needs
 * them must override those setters.
 */
public interface VpVisit extends Diagnosable, DiagnosticSource, PropertyChangeDispatcher, StVisit {

    // Does the specified property change affect the status of the visit
    // as far as visit planner is concerned?
    public boolean doesPropertyAffectVp(String iPropertyName);

    /**
     * DefaultVpVisit ignores puts and returns null from getToolData.
     */
    public void putToolData(String iKey, JdomBinding iValue);

    public JdomBinding getToolData(String iKey);

    public ToolData getToolToolData();

    /**
     * Max link set size for this visit
     * @return
     */
    public int getMaximumLinkSetSize();

    public boolean isUnschedulabilityExplained();
    
    /**
     * Defaults to false; only visits that override this report support.
     */
    public default boolean isSmartAccountingSupported() { return false; }

    /**
     * Set the schedulable flag in the model.
     */
    public void setSchedulable(boolean isSchedulable);

    /**
     * Set the maximum scheduling window duration, in seconds.
     */
    public void setMaximumSchedulingWindowDuration(long iSeconds);

    /**
     * Cache the list of schedulable windows.
     *
     * @param iWindows Windows to cache in a list
     *
     */
    public void setSchedulableWindows(List<VpSchedulableWindow> iWindows);

    /**
     * Cache the list of schedulable angle ranges.
     *
     * @param iOrients Angle ranges to cache in a list
     *
     */
    public default void setSchedulableAngles(List<AngleRange> iOrients) {};
    
	/**
	 * Set whether it is believed the FOR windows and schedulable
	 * windows are up to date regarding the current specification of
	 * the target and instruments etc.
	 * @param upToDate
	 */
	public default void setWindowsUpToDate(boolean upToDate) {}
	
	/**
	 * Return whether it is believed the FOR windows and schedulable
	 * windows are up to date regarding the current specification of
	 * the target and instruments etc.
	 * @return
	 */
	public default boolean getWindowsUpToDate() {
		// Paired with the no-op setter above: a visit that overrides neither always reports its
		// windows as up to date, whatever was set.
		return true;
	}
	
    /**
     * Cache the list of UTC date/time-range windows in which the spacecraft can
     * observe an array specified by the method-receiving visit's ObservationTarget.
     * That window is defined by the target's location during the obs' allowed 
     * dates/time and by the field-of-regard of the obs' instruments. 
     *
     * @param iWindows Windows to cache in a list
     *
     */
    public default void setFieldOfRegardWindows(List<VpSchedulableWindow> iWindows) {};
}
