package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * This is the superclass for changes from the OM application. An instance
 * records the source document element, its visit and proposal, and an
 * optional value carried by the change.
 */
public abstract class TransOMEventImpl extends TransEventImpl implements TransOMEvent {
	protected int fObjectId = -1;
	protected OpVisitSpecification fVisitSpecification = null;
	private OpProposalSpecification fProposalSpecification = null;
	// derived from visit spec or defaulted
	private int fVisitId = Integer.MAX_VALUE;
	// redundant convenience
	private String fVisitNumber = null;
	private Class fSourceType;
	private int fSourceParentId = -1;
	private int fProposalId = Integer.MAX_VALUE;
	private boolean fCompleted = false;
	// Force the event to be evaluated for applicability.
	private boolean fForceApplicable = false;
	// When this is set that means that Trans shouldn't do change propagation on the
	// event when it's applied.
	private boolean fDeferForPropagation = false;
	// Default, most changes in the app will invalidate the display.
	private boolean fInvalidatesDisplay = true;
	// This is set to true if the source document element is a target.
	private boolean fIsTargetEvent = false;
	// the part may have a string value where applicable.
	protected String fStringVal = null;
	// part may have a String array
	protected String[][] fStringArrayArray = null;
	// similarly for Integer
	protected Integer fIntegerVal = null;
	// Similarly for double
	protected Double fDoubleVal = null;
	// similarly for int
	protected int fIntVal = 0;
	protected boolean fBoolVal = false;

	/**
	 * A null element leaves every default in place: object and parent ids -1, visit and proposal
	 * ids Integer.MAX_VALUE, visit number, specs and source type null.
	 */
	protected TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay) {
		fInvalidatesDisplay = iInvalidatesDisplay;
		if (iDocElement != null) {
			fObjectId = iDocElement.getObjectId();
			fSourceType = iDocElement.getClass();
			TinaDocumentElement lParent = iDocElement.getParent();
			if (lParent != null) {
				fSourceParentId = lParent.getObjectId();
			}
			// Elements outside any visit get no visit spec here, so the visit id stays
			// Integer.MAX_VALUE and the visit number stays null.
			fVisitSpecification = OrbitPlanner.findVisitAncestor(iDocElement);
			if (fVisitSpecification != null) {
				fVisitId = fVisitSpecification.getObjectId();
				fVisitNumber = fVisitSpecification.getNumber();
			}
			// Same for the proposal: without one, the proposal id stays Integer.MAX_VALUE.
			fProposalSpecification = OrbitPlanner.findProposalAncestor(iDocElement);
			if (fProposalSpecification != null) {
				fProposalId = fProposalSpecification.getObjectId();
			}
			// Only an element that is itself an OpTarget counts; children of a target do not set
			// this flag.
			if (iDocElement instanceof OpTarget) {
				fIsTargetEvent = true;
			}
		}
	}

	/**
	 * Each value constructor fills exactly one value field; the others keep their defaults (null,
	 * 0 or false).
	 */
	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, String iStringVal) {
		this(iDocElement, iInvalidatesDisplay);
		fStringVal = iStringVal;
	}

	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, String[][] iStringArrayArray) {
		this(iDocElement, iInvalidatesDisplay);
		// The array is kept by reference, so the null replacement below also changes the caller's
		// array. Null rows are left as null.
		fStringArrayArray = iStringArrayArray;
		// Replace nulls in the string array with empty strings
		if (fStringArrayArray != null) {
			for (int i = 0; i < fStringArrayArray.length; i++) {
				if (fStringArrayArray[i] != null) {
					for (int j = 0; j < fStringArrayArray[i].length; j++) {
						if (fStringArrayArray[i][j] == null) {
							fStringArrayArray[i][j] = "";
						}
					}
				}
			}
		}
	}

	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, Double iDoubleVal) {
		this(iDocElement, iInvalidatesDisplay);
		fDoubleVal = iDoubleVal;
	}

	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, Integer iIntegerVal) {
		this(iDocElement, iInvalidatesDisplay);
		fIntegerVal = iIntegerVal;
	}

	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, int iIntVal) {
		this(iDocElement, iInvalidatesDisplay);
		fIntVal = iIntVal;
	}

	public TransOMEventImpl(TinaDocumentElement iDocElement, boolean iInvalidatesDisplay, boolean iBoolVal) {
		this(iDocElement, iInvalidatesDisplay);
		fBoolVal = iBoolVal;
	}

	@Override
	public OpVisitSpecification getVisitSpecification() {
		return fVisitSpecification;
	}

	@Override
	public OpProposalSpecification getProposalSpecification() {
		return fProposalSpecification;
	}

	@Override
	public int getVisitId() {
		return fVisitId;
	}

	@Override
	public int getObjectId() {
		return fObjectId;
	}

	@Override
	public boolean getForceApplicable() {
		return fForceApplicable;
	}

	@Override
	public boolean getDeferForPropagation() {
		return fDeferForPropagation;
	}

	@Override
	public String getVisitNumber() {
		return fVisitNumber;
	}

	@Override
	public Class getSourceType() {
		return fSourceType;
	}

	@Override
	public int getSourceParentId() {
		return fSourceParentId;
	}

	@Override
	public int getProposalId() {
		return fProposalId;
	}

	@Override
	public void setForceApplicable(boolean iForce) {
		fForceApplicable = iForce;
	}

	@Override
	public void setDeferForPropagation(boolean iDeferForPropagation) {
		fDeferForPropagation = iDeferForPropagation;
	}

	@Override
	public boolean getInvalidatesDisplay() {
		return fInvalidatesDisplay;
	}

	@Override
	public void setInvalidatesDisplay(boolean iInvalidates) {
		fInvalidatesDisplay = iInvalidates;
	}

	@Override
	public boolean isTargetEvent() {
		return fIsTargetEvent;
	}

	@Override
	public String toString() {
		String lClassName = getClass().toString();
		// Keeps only the text after the last dot, e.g. "class a.b.Foo" gives "Foo, visit: null"
		// when no visit was found.
		return lClassName.substring(lClassName.lastIndexOf('.') + 1) + ", visit: " + fVisitSpecification;
	}
}
