/*
 * Plain mutable holder that names one subexposure by exposure key, copy and split numbers, primary
 * and secondary pattern positions and scan direction.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

public final class SubexposureIdentifier
{
	public String expKey = null;
	public int copyNum = 0;
	public int splitNum = 0;
	public int primaryPatternPos = 0;
	public int secondaryPatternPos = 0;
	public String scanDirection = null;
	
	/**
	 * Leaves every field at its default, so the keys are null and the counters are zero.
	 */
	public SubexposureIdentifier(){}
	public SubexposureIdentifier(String _expKey, int _copyNum, int _splitNum,
			int _primaryPatternPos, int _secondaryPatternPos, String _scanDirection)
	{
		this.expKey = _expKey;
		this.copyNum = _copyNum;
		this.splitNum = _splitNum;
		this.primaryPatternPos = _primaryPatternPos;
		this.secondaryPatternPos = _secondaryPatternPos;
		this.scanDirection = _scanDirection;
	}
}
