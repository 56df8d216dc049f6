package edu.belsavel.utilities.linksetmanager;

import java.util.Collection;

/**
 * A link between vertices (for example visits tied by a scheduling requirement).
 *
 * @param <V> the vertex type
 */
public interface LinkableEdge<V> {

    /** The vertices this link joins, as a new collection the caller may change. */
    Collection<V> getLinkedVertices();
}
