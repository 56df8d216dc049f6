/*
 * Stands in for JSky's jsky.science.ScienceObjectNodeModel (outside code that no registry serves):
 * a named science object.
 */
package jsky.science;

/** A science object with a name. */
public interface ScienceObjectNodeModel {

    String getName();
}
