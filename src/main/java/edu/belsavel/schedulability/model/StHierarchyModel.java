package edu.belsavel.schedulability.model;

import javax.swing.tree.TreeModel;

/** The tree model of a schedulability display. */
public interface StHierarchyModel extends TreeModel {
}
