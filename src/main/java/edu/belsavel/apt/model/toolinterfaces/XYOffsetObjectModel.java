package edu.belsavel.apt.model.toolinterfaces;

/**
 * An X/Y offset (e.g. a POS TARG), each coordinate null when unset.
 */
public interface XYOffsetObjectModel
{
    Double getX();

    Double getY();
}
