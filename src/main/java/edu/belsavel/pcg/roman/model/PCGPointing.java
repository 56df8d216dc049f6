package edu.belsavel.pcg.roman.model;

/**
 * A sky position (RA/Dec) and/or a V2/V3 offset; absent parts are null.
 */
public class PCGPointing {

    private PCGAngle fRa;
    private PCGAngle fDec;
    private PCGAngle fV2;
    private PCGAngle fV3;

    public void setRa(PCGAngle iRa) {
        fRa = iRa;
    }

    public void setDec(PCGAngle iDec) {
        fDec = iDec;
    }

    public void setV2(PCGAngle iV2) {
        fV2 = iV2;
    }

    public void setV3(PCGAngle iV3) {
        fV3 = iV3;
    }
}
