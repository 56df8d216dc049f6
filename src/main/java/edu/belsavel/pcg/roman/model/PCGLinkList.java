package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The links between the visits of a request.
 */
public class PCGLinkList {

    private final List<PCGLink> fLink = new ArrayList<>();

    /** The live list. */
    public List<PCGLink> getLinks() {
        return fLink;
    }
}
