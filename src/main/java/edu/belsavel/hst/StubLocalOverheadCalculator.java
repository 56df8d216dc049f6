/*
 * Gives fixed overhead estimates without a server. Each exposure gets 110 seconds before it and 10
 * seconds after it. The orbit startup overhead depends on the orbit number last passed to
 * setOrbitNumber.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.overheads.OverheadCalculator;
import gov.nasa.gsfc.sea.science.Exposure;

import java.util.ArrayList;
import java.util.List;

import jsky.science.Time;

/**
 * Local overhead calculator that returns fixed overhead estimates.
 */
public class StubLocalOverheadCalculator implements OverheadCalculator {

    /**
     * Stays -1 until setOrbitNumber is called.
     */
    private int fOrbitNumber = -1;

    public StubLocalOverheadCalculator () {
    }

    public Time getPreOverhead (Exposure finishing, Exposure starting) {
        return new Time (110, Time.SECOND); //constant 110 seconds overhead
    }

    /**
     * The single detail item matches the 110 seconds from getPreOverhead.
     */
    public List getPreOverheadDetails (Exposure finishing, Exposure starting) {
        List list = new ArrayList(1);
        OverheadCalculator.OverheadItem item = new OverheadCalculator.OverheadItem("General Estimate", new Time (110, Time.SECOND));
        list.add (item);
        return list;
    }

    public Time getPostOverhead (Exposure finishing, Exposure starting) {
        return new Time (10, "Seconds"); //10 second overhead
    }

    public List getPostOverheadDetails (Exposure finishing, Exposure starting) {
        List list = new ArrayList(1);
        OverheadCalculator.OverheadItem item = new OverheadCalculator.OverheadItem ("General Estimate", new Time (10, Time.SECOND));
        list.add(item);
        return list;
    }

    /**
     * Always reports no server, since every value here comes from constants.
     */
    public boolean isServerAvailable() { return false; }

    public List getOrbitStartupOverheads() {
        List result = new ArrayList(1);
        OverheadCalculator.OverheadItem item;
        // Orbit 1 gets a 6-minute GS Acquisition. Any other number, including the initial -1, gets
        // a 3-minute Target Acquisition.
        if (fOrbitNumber == 1)
            item = new OverheadCalculator.OverheadItem("GS Acquisition", new Time (6, Time.MINUTE));
        else
            item = new OverheadCalculator.OverheadItem("Target Acquisition", new Time (3, Time.MINUTE));

        result.add(item);
        return result;
    }

    /**
     * Gives no ending overheads, returning null rather than an empty list.
     */
    public List getOrbitEndingOverheads() {return null;}

    public void setOrbitNumber(int num) {fOrbitNumber = num;}

    public int getOrbitNumber() {return fOrbitNumber;}
} // StubLocalOverheadCalculator
