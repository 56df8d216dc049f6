/*
 * Setter-only bean; PcgXml reads its Ra, Dec and Radius angles by reflection when writing the
 * region.
 */
package edu.belsavel.pcg.model;

/**
 * A circle on the sky.
 */
public class PCGCircularRegion {

    private PCGAngle fRa;
    private PCGAngle fDec;
    private PCGAngle fRadius;

    public void setRa(PCGAngle iRa) {
        fRa = iRa;
    }

    public void setDec(PCGAngle iDec) {
        fDec = iDec;
    }

    public void setRadius(PCGAngle iRadius) {
        fRadius = iRadius;
    }
}
