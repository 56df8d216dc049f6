/*
 * One link of a request's Links list, filled through setters. PcgXml writes each non-null field as
 * a child in declaration order: LinkType, MinSeparation, MaxSeparation, AngleRange, NonInt,
 * VisitIDs.
 */
package edu.belsavel.pcg.model;

/**
 * A link between visits, by visit IDs.
 */
public class PCGLink {

    private String fLinkType;
    private PCGDuration fMinSeparation;
    private PCGDuration fMaxSeparation;
    private PCGAngleRange fAngleRange;
    private Boolean fNonInt;
    private PCGVisitIDList fVisitIDs;

    public void setLinkType(String iLinkType) {
        fLinkType = iLinkType;
    }

    public void setMinSeparation(PCGDuration iMinSeparation) {
        fMinSeparation = iMinSeparation;
    }

    public void setMaxSeparation(PCGDuration iMaxSeparation) {
        fMaxSeparation = iMaxSeparation;
    }

    public void setAngleRange(PCGAngleRange iAngleRange) {
        fAngleRange = iAngleRange;
    }

    public void setNonInt(Boolean iNonInt) {
        fNonInt = iNonInt;
    }

    public void setVisitIDs(PCGVisitIDList iVisitIDs) {
        fVisitIDs = iVisitIDs;
    }
}
