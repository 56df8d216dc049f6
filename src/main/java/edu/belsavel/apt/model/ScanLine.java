package edu.belsavel.apt.model;

import edu.belsavel.util.coords.Coords;

/**
 * POJO to store the scan line endpoints for plotting OrientOverlays 
 * 
 */

public class ScanLine {

	/**
	 * Both endpoints are public and can be reassigned; the constructor keeps the references it is
	 * given and does not check them for null.
	 */
	public Coords fBegin;
	public Coords fEnd;

	/**
	 * This class is most useful if it hold Coords objects representing the
	 * endpoints for a scan.
	 * 
	 * @param iBegin
	 * @param iEnd
	 */
	public ScanLine(Coords iBegin,Coords iEnd){
		fBegin = iBegin;
		fEnd = iEnd;
	}
	
}
