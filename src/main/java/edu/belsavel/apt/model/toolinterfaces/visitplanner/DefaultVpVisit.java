/*
 * Gives a minimal VpVisit whose only live state is a name and a preferred visit interface, kept as
 * properties in the inherited property dispatcher under key names supplied to the constructor,
 * plus a diagnostic map that the add, remove and key lookup calls go to. The constructor stores
 * the key names before calling the two setters, since each setter writes under those keys. Most
 * other query methods return null, an empty list, false or zero, and the schedulability setters do
 * nothing.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner;

import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.utilities.PropertyChangeDispatcherAdapter;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JPopupMenu;

public class DefaultVpVisit extends PropertyChangeDispatcherAdapter implements VpVisit {

	public String getNameForDiagnostic() {
		return null;
	}

	private String fNamePropertyName = null;
	private String fPreferredVisitInterfacePropertyName = null;

	/**
	 * Holds diagnostics keyed by caller-chosen objects; only the three map methods below use it,
	 * while getDiagnostics, hasErrors and the severity query return fixed values regardless of its
	 * contents.
	 */
	private final DiagnosableMapSupport fDiagnosticMap = new DiagnosableMapSupport("Default VP Visit");

	public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
		return fDiagnosticMap.addDiagnostic(iKey, iDiagnostic);
	}

	public void removeDiagnostic(Object iKey) {
		fDiagnosticMap.removeDiagnostic(iKey);
	}

	public Object getDiagnosticKey(Diagnostic iFindMyKey) {
		return fDiagnosticMap.getKey(iFindMyKey);
	}

	public void diagnosticAdded(Object key, Diagnostic diag) {
	}

	public void diagnosticRemoved(Object key, Diagnostic diag) {
	}

	public String getDiagnosticSourceName() {
		return "";
	}

	public DiagnosticConstraintTextSource getIdentifier() {
		return null;
	}

	/**
	 * Both key names must be assigned before setVpName and setVpPreferredVisitInterface run,
	 * because those setters store their values under these keys; an empty name or a class not
	 * assignable to VpVisit makes construction fail with IllegalArgumentException.
	 */
	public DefaultVpVisit(String iName, Class iPreferredVisitInterface, String iNamePropertyName, String iPreferredVisitInterfacePropertyName) throws IllegalArgumentException {

		fNamePropertyName = iNamePropertyName;
		fPreferredVisitInterfacePropertyName = iPreferredVisitInterfacePropertyName;

		setVpName(iName);
		setVpPreferredVisitInterface(iPreferredVisitInterface);
	}

	/**
	 * Rejects only the empty string; a null name fails here with NullPointerException from the
	 * length() call instead.
	 */
	private static void checkName(String iName) throws IllegalArgumentException {
		if (iName.length() == 0) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Accepts VpVisit itself or any type extending or implementing it, so DefaultVpVisit.class
	 * passes while String.class throws.
	 */
	private static void checkPreferredVisitInterface(Class iPreferredVisitInterface) throws IllegalArgumentException {
		if (!VpVisit.class.isAssignableFrom(iPreferredVisitInterface)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Reads back whatever setVpName stored under the name key; the cast throws ClassCastException
	 * if something else put a non-String under that key.
	 */
	final public String getStName() {
		return (String) getProperty(getStNamePropertyName());
	}

	final public String getStNamePropertyName() {
		return fNamePropertyName;
	}
	
	final public String getStId() {
		return (String) getProperty(getStIdPropertyName());
	}

	final public String getStIdPropertyName() {
		return null;
	}

	final public Class getStPreferredVisitInterface() {
		return (Class) getProperty(getStPreferredVisitInterfacePropertyName());
	}

	final public String getStPreferredVisitInterfacePropertyName() {
		return fPreferredVisitInterfacePropertyName;
	}

	/**
	 * Validation runs before the write, so a rejected name leaves the previously stored value
	 * unchanged.
	 */
	final public void setVpName(String iNewName) throws IllegalArgumentException {
		checkName(iNewName);
		setProperty(getStNamePropertyName(), iNewName);
	}

	final public void setVpPreferredVisitInterface(Class iNewPreferredVisitInterface) throws IllegalArgumentException {
		checkPreferredVisitInterface(iNewPreferredVisitInterface);
		setProperty(getStPreferredVisitInterfacePropertyName(), iNewPreferredVisitInterface);
	}

	public Vector getStVisitDiagnostics() {
		return null;
	}

	public StDoubleSchedulingWindows getPropagatedPlanWindows() {
		return null;
	}

	public StDoubleSchedulingWindows getSpacecraftWindows() {
		return null;
	}

	public List<Diagnostic> getDiagnostics() {
		return new Vector<>();
	}

	public boolean shouldDisplay(Diagnostic iDiagnostic) {
		return false;
	}

	public Severity getMaximumDiagnosticSeverity() {
		return Diagnostic.NONE;
	}

	public boolean hasErrors() {
		return false;
	}

	public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {
	}

	public Vector getStVisitComments() {
		return null;
	}

	public StDoubleSchedulingWindows getPlanWindows() {
		return null;
	}

	public StDoubleSchedulingWindows getColorMapWindows() {
		return null;
	}

	/**
	 * Every property except the one named Diagnostics counts as affecting the visit planner;
	 * equals is called on the argument, so a null name throws NullPointerException.
	 */
	@Override
	public boolean doesPropertyAffectVp(String iPropertyName) {
		return !iPropertyName.equals("Diagnostics");
	}

	@Override
	public void putToolData(String iKey, JdomBinding iValue) {
	}

	@Override
	public JdomBinding getToolData(String iKey) {
		return null;
	}

	@Override
	public ToolData getToolToolData() {
		return null;
	}

	public Vector getComponentPcfs() {
		return null;
	}

	public Date getStartDate() {
		return null;
	}

	public Date getEndDate() {
		return null;
	}

	public JPopupMenu getPopup() {
		return null;
	}

	public StVisitGroup getVisitGroup() {
		return null;
	}

	@Override
	public int getMaximumLinkSetSize() {
		return 0;
	}

	@Override
	public boolean isUnschedulabilityExplained() {
		return false;
	}

	@Override
	public void setSchedulable(boolean isSchedulable) {
	}

	@Override
	public void setMaximumSchedulingWindowDuration(long iSeconds) {
	}

	@Override
	public void setSchedulableWindows(List<VpSchedulableWindow> iWindows) {
	}

	/**
	 * Unlike the neighbouring stubs, which return defaults, this one throws
	 * UnsupportedOperationException on every call.
	 */
	public int getIntNumber() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
