package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.Iterator;

/**
 * A roll range is given either as start and end degrees or as a symbol. A symbol range leaves both
 * degree fields at 0.0, and a numeric range leaves the symbol null.
 */
public class RollRange
{
	//////////////////////////////////////////////////////////////////////////////
	// Private instance fields.
	//////////////////////////////////////////////////////////////////////////////
	
	private double fRangeEndDegrees = 0.0;
	
	private double fRangeStartDegrees = 0.0;
	
	private LispSymbol fSymbol = null;
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructor(s).
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor.
	 * 
	 * @param iStartDegrees The start degrees value.
	 * @param iEndDegrees The end degrees value.
	 */
	public RollRange(double iStartDegrees, double iEndDegrees)
	{
		// Neither value is checked or normalized, so start may exceed end.
		fRangeStartDegrees = iStartDegrees;
		fRangeEndDegrees = iEndDegrees;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param iRollRangeLispList The LispList that describes the roll range.
	 * 
	 * @exception CasmDescriptionException Thrown if there's a problem with the
	 * fields.
	 */
	public RollRange(LispList iRollRangeLispList) throws CasmDescriptionException
	{
		initialize(iRollRangeLispList);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param iSymbol The LispSymbol that describes the roll range.
	 */
	public RollRange(LispSymbol iSymbol)
	{
		// No degrees are parsed here, so both degree fields stay at 0.0.
		fSymbol = iSymbol;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Public instance methods.
	//////////////////////////////////////////////////////////////////////////////
	
	public final double getRangeEndDegrees() { return fRangeEndDegrees; }
	
	public final double getRangeStartDegrees() { return fRangeStartDegrees; }
	
	public final LispSymbol getSymbol() { return fSymbol; }
	
	//////////////////////////////////////////////////////////////////////////////
	// Private instance methods.
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initializes the object based upon the specified list.
	 * 
	 * @param iRollRangeLispList The LispList.
	 * 
	 * @exception CasmDescriptionException Thrown if there's a problem
	 * interpreting the list.
	 */
	private final void initialize(LispList iRollRangeLispList) throws CasmDescriptionException
	{
		// Only the first two elements are read, and any further elements are ignored. A list with
		// fewer than two elements fails.
		Iterator lRangeElements = iRollRangeLispList.iterator();
		
		// Start range.
		if (lRangeElements.hasNext())
		{
			Object lStartRangeElement = lRangeElements.next();
			
			// Numbers arrive as LispSymbols, so the value is parsed from the symbol's text. Any
			// other element type is rejected.
			if (lStartRangeElement instanceof LispSymbol)
			{
				try
				{
					fRangeStartDegrees = Double.parseDouble(
					lStartRangeElement.toString());
				}
				catch (Throwable lError)
				{
					throw new CasmDescriptionException(
					"Can't parse range value: " + lStartRangeElement);
				}
			}
			else
			{
				throw new CasmDescriptionException(
				"Can't parse start range value: " + lStartRangeElement);
			}
		}
		else
		{
			throw new CasmDescriptionException(
			"Range must have two elements!");
		}
		
		// End range.
		if (lRangeElements.hasNext())
		{
			Object lEndRangeElement = lRangeElements.next();
			
			if (lEndRangeElement instanceof LispSymbol)
			{
				try
				{
					fRangeEndDegrees = Double.parseDouble(
					lEndRangeElement.toString());
				}
				catch (Throwable lError)
				{
					throw new CasmDescriptionException(
					"Can't parse end range value: " + lEndRangeElement);
				}
			}
			else
			{
				throw new CasmDescriptionException(
				"Can't parse end range value: " + lEndRangeElement);
			}
		}
		else
		{
			throw new CasmDescriptionException(
			"Range must have two elements!");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Public overridden methods.
	//////////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A set symbol takes precedence over the degrees in the printed form.
		if (getSymbol() == null)
		{
			return
			"(" + fRangeStartDegrees + " " + fRangeEndDegrees + ")";
		}
		else
		{
			return
			getSymbol().toString();
		}
	}
}
