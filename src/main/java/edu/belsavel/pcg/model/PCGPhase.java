/*
 * Setter-only phase bean: ZeroPhase and Period are nested time and duration beans, while Start and
 * End are Doubles written as plain text.
 */
package edu.belsavel.pcg.model;

/**
 * Phase requirement: zero phase, period and the allowed phase range.
 */
public class PCGPhase {

    private PCGTime fZeroPhase;
    private PCGDuration fPeriod;
    private Double fStart;
    private Double fEnd;

    public void setZeroPhase(PCGTime iZeroPhase) {
        fZeroPhase = iZeroPhase;
    }

    public void setPeriod(PCGDuration iPeriod) {
        fPeriod = iPeriod;
    }

    public void setStart(Double iStart) {
        fStart = iStart;
    }

    public void setEnd(Double iEnd) {
        fEnd = iEnd;
    }
}
