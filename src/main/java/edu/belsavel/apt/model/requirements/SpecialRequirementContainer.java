package edu.belsavel.apt.model.requirements;

import java.util.List;

/**
 * An element that holds special requirements of one kind, in order.
 */
public interface SpecialRequirementContainer<R> {

    List<R> getRequirements();
}
