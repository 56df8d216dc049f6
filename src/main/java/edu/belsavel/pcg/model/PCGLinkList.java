package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a request.
 */
public class PCGLinkList {

    private final List<PCGLink> fLink = new ArrayList<>();

    /** The live list. */
    public List<PCGLink> getLink() {
        return fLink;
    }
}
