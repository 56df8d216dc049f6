/*
 * Setter-only limits that PcgXml writes as Bright and Faint children, each left out when null.
 */
package edu.belsavel.pcg.model;

/**
 * Guide star brightness limits.
 */
public class PCGGuideStarLimits {

    private Double fBright;
    private Double fFaint;

    public void setBright(Double iBright) {
        fBright = iBright;
    }

    public void setFaint(Double iFaint) {
        fFaint = iFaint;
    }
}
