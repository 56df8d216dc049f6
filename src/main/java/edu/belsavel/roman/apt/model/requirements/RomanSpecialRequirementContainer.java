/*
 * Keeps a survey step's special requirements as its child elements and reports which types are
 * present. Only the Between and Orient Range classes may appear more than once. getCreationAction
 * builds the add action for a requirement class and names it after a throwaway instance of that
 * class.
 */
package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.requirements.SpecialRequirementContainer;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;

/**
 * The special requirements of one survey step, in the order they were added. Between and Orient
 * Range requirements may be given several times, the others once.
 */
public class RomanSpecialRequirementContainer extends AbstractTinaDocumentElement
        implements SpecialRequirementContainer<RomanSpecialRequirement> {

    /**
     * Classes whose requirement may be added more than once; multipleAllowed checks for an exact
     * class match.
     */
    private static final Set<Class<?>> sMultipleAllowed = Set.of(RomanBetweenRequirement.class,
            RomanOrientRangeRequirement.class);

    public RomanSpecialRequirementContainer() {
        Cosi.completeInitialization(this, RomanSpecialRequirementContainer.class);
    }

    @Override
    public String getTypeName() {
        return "Special Requirements";
    }

    @Override
    public List<RomanSpecialRequirement> getRequirements() {
        return getChildren(RomanSpecialRequirement.class);
    }

    public boolean hasRequirement(Class<? extends RomanSpecialRequirement> iClass) {
        // isInstance also matches subclasses, so asking for a base type finds any of its subtypes.
        return getRequirements().stream().anyMatch(iClass::isInstance);
    }

    public boolean multipleAllowed(Class<? extends RomanSpecialRequirement> iClass) {
        // Set membership compares Class objects by equality, so a subclass of a listed class is
        // not allowed multiple times.
        return sMultipleAllowed.contains(iClass);
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        return (RomanProposalSpecification) super.getTinaDocument();
    }

    /** The action that adds a new requirement of the class to the container, named by its type. */
    public static <T extends RomanSpecialRequirement> CreationAction<T> getCreationAction(
            RomanSpecialRequirementContainer iContainer, Class<T> iClass) {
        String lName;
        try {
            // An instance is created only to read its type name; this also runs the class's
            // constructor, including its Cosi initialization.
            lName = iClass.getDeclaredConstructor().newInstance().getTypeName();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException lException) {
            // A class without an accessible no-argument constructor, or one whose constructor
            // throws, is rejected here rather than when the action runs.
            throw new IllegalArgumentException(iClass + " has no public no-argument constructor", lException);
        }
        return new CreationAction<>(iClass, iContainer, lName, null, "Adds a " + lName + " requirement.");
    }
}
