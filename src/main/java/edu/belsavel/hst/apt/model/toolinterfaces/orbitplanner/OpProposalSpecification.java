package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;
import java.io.File;

/**
 * An HST proposal document as the orbit planner sees it.
 */
public interface OpProposalSpecification extends TinaDocumentElement
{
    File getFile();

    Integer getPhase2ID();

    void setTicDataCurrent(boolean iCurrent);
}
