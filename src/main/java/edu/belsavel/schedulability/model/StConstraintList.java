package edu.belsavel.schedulability.model;

import java.util.ArrayList;

/** The constraints an engine supports. */
public class StConstraintList extends ArrayList<StConstraintDescription> {
}
