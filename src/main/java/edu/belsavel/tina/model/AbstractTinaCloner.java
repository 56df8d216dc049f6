package edu.belsavel.tina.model;

import edu.belsavel.tina.adapter.AbstractTinaAdapter;

/**
 * The base of cloners: an adapter of the element class it copies.
 */
public abstract class AbstractTinaCloner<T> extends AbstractTinaAdapter<T> implements Cloner<T> {
}
