/*
 * Setter-only bean for one pointing. PcgXml writes its non-null fields in declaration order as
 * children named without the leading f, so fID becomes ID and fV2 becomes V2.
 */
package edu.belsavel.pcg.model;

/**
 * One pointing of a visit.
 */
public class PCGPointing {

    private String fID;
    /**
     * Written as decimal text; 3 becomes a PointingSequenceNumber element holding 3.
     */
    private Integer fPointingSequenceNumber;
    private String fPointingType;
    private String fApertureName;
    /**
     * Each angle is a nested PCGAngle, so a V2 that is set appears as a V2 element with a Value
     * child.
     */
    private PCGAngle fV2;
    private PCGAngle fV3;
    private PCGAngle fRa;
    private PCGAngle fDec;
    private PCGAngle fRaUncertainty;
    private PCGAngle fDecUncertainty;
    private PCGAngle fRaProperMotion;
    private PCGAngle fDecProperMotion;
    /**
     * A PCGTime bean whose own fields are written nested under an Epoch element.
     */
    private PCGTime fEpoch;
    private PCGAngle fAnnualParallax;

    public void setID(String iID) {
        fID = iID;
    }

    public void setPointingSequenceNumber(Integer iPointingSequenceNumber) {
        fPointingSequenceNumber = iPointingSequenceNumber;
    }

    public void setPointingType(String iPointingType) {
        fPointingType = iPointingType;
    }

    public void setApertureName(String iApertureName) {
        fApertureName = iApertureName;
    }

    public void setV2(PCGAngle iV2) {
        fV2 = iV2;
    }

    public void setV3(PCGAngle iV3) {
        fV3 = iV3;
    }

    public void setRa(PCGAngle iRa) {
        fRa = iRa;
    }

    public void setDec(PCGAngle iDec) {
        fDec = iDec;
    }

    public void setRaUncertainty(PCGAngle iRaUncertainty) {
        fRaUncertainty = iRaUncertainty;
    }

    public void setDecUncertainty(PCGAngle iDecUncertainty) {
        fDecUncertainty = iDecUncertainty;
    }

    public void setRaProperMotion(PCGAngle iRaProperMotion) {
        fRaProperMotion = iRaProperMotion;
    }

    public void setDecProperMotion(PCGAngle iDecProperMotion) {
        fDecProperMotion = iDecProperMotion;
    }

    public void setEpoch(PCGTime iEpoch) {
        fEpoch = iEpoch;
    }

    public void setAnnualParallax(PCGAngle iAnnualParallax) {
        fAnnualParallax = iAnnualParallax;
    }
}
