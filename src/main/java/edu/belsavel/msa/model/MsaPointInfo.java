/*
 * Holds one point's position relative to a shutter of an MSA aperture: its shutter coordinates,
 * offset from the shutter center in percent, open-area flag, status and target flag.
 */
package edu.belsavel.msa.model;

import java.awt.Point;
import java.awt.geom.Point2D;

public class MsaPointInfo
{
	int fApertureNumber = 0;
	public String fStatus = "Unknown";
	public Point fShutter = null;
	public Point2D.Double fPercentFromShutterCenter = null; //(%x, %y)
	public Point2D.Double fShutterCenter = null;
	public boolean fInOpenArea = false;
	public boolean fIsTarget = true;

	/**
	 * Creates the point info for a position within an MSA aperture.
	 */
	public MsaPointInfo(int iApertureNumber, Point iShutter, Point2D.Double iPercentFromShutterCenter, Point2D.Double iShutterCenter, boolean iInOpenArea, String iStatus, boolean iIsTarget)
	{
		this.fApertureNumber = iApertureNumber;
		this.fShutter = iShutter;
		this.fPercentFromShutterCenter = iPercentFromShutterCenter;
		this.fShutterCenter = iShutterCenter;
		this.fInOpenArea = iInOpenArea;
		this.fStatus = iStatus;
		this.fIsTarget = iIsTarget;
	}

	/**
	 * The label joins aperture number and shutter coordinates, e.g. aperture 3, shutter (12, 40)
	 * gives MSA3:12-40. It throws NullPointerException while fShutter is null.
	 */
	public String getName()
	{
		return "MSA" + this.fApertureNumber + ":" + this.fShutter.x + "-" + this.fShutter.y;
	}
}
