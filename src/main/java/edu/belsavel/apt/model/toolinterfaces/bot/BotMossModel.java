package edu.belsavel.apt.model.toolinterfaces.bot;

import java.util.Date;
import java.util.Objects;

/**
 * A Pure Old Java Object representing
 * the MOSS planning interval requested
 * for a single instrument config.
 *
 */
public class BotMossModel {
	
	/** The earliest time for which a plan is desired. */
	private Date fMossStart;
	/** The latest time for which a plan is desired. */
	private Date fMossEnd;
	/** The requested planning interval. */
	private String fStep;
	
	/**
	 * The default constructor, leaving all fields unset.
	 */
	public BotMossModel() {}
	
	/**
	 * A constructor that allows setting of the 
	 * important fields.
	 */
	public BotMossModel(Date iStart, Date iEnd, String iStepValue) {
		// Stores the given references as they are. Any argument may be null, and the model counts
		// as blank only when all three are null.
		fMossStart = iStart;
		fMossEnd = iEnd;
		fStep = iStepValue;
	}
	
	public String getStepIntervalAsString() {
		return fStep;
	}
	
	public void setStepIntervalFromString(String iStep) {
		fStep = iStep;
	}
	
	public Date getMossStart() {
		return fMossStart;
	}

	public void setMossStart(Date iMossStart) {
		fMossStart = iMossStart;
	}
	
	public void setMossStartFromString(String iMossStart) {
		// Parsing uses the Date(String) constructor, which throws IllegalArgumentException on text
		// it cannot parse.
		fMossStart = new Date(iMossStart);
	}

	public Date getMossEnd() {
		return fMossEnd;
	}

	public void setMossEnd(Date iMossEnd) {
		fMossEnd = iMossEnd;
	}
	
	public void setMossEndFromString(String iMossEnd) {
		fMossEnd = new Date(iMossEnd);
	}
	
	/**
	 * Returns true if no values are set for
	 * the MOSS planning interval request.
	 * 
	 * @return <code>true</code> if no interval
	 * 			is defined by the model,
	 * 			<code>false</code> if an interval is defined.
	 */
	public boolean isBlank() {
		// A model with only the step set, or only one date set, is not blank.
		if(fMossStart == null && fMossEnd == null && fStep == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object iMossModel) {
		if(!(iMossModel instanceof BotMossModel)) {
			return false;
		}
		BotMossModel lNewMossModel = (BotMossModel) iMossModel;
		// Two blank models compare equal before any field is compared.
		if(lNewMossModel.isBlank() && this.isBlank()) {
			return true;
		}
		// Every field must match: the dates by millisecond value and the step by string content.
		boolean lStart = Objects.equals(fMossStart, lNewMossModel.getMossStart());
		boolean lEnd = Objects.equals(fMossEnd, lNewMossModel.getMossEnd());
		boolean lStepValue = Objects.equals(fStep, lNewMossModel.getStepIntervalAsString());
		if(lStart && lEnd && lStepValue && lStepValue) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fMossStart, fMossEnd, fStep);
	}

}
