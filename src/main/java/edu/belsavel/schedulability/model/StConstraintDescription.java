/*
 * Describes one scheduling constraint: a name, a type, an optional tooltip, and lists of observer
 * requirements and observatory restrictions. The array constructor wraps each string in a
 * description object. The list constructor copies given descriptions and uses the name as the
 * type. The getters hand out the internal lists themselves.
 */
package edu.belsavel.schedulability.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheduling constraint: its name and type, and the observer requirements and observatory
 * restrictions it stands for.
 */
public class StConstraintDescription {
    private final String fName;
    private final String fType;
    private String fToolTipText;
    private final List<StObserverRequirementDescription> fObserverRequirements = new ArrayList<>();
    private final List<StObservatoryRestrictionDescription> fObservatoryRestrictions = new ArrayList<>();

    public StConstraintDescription(String iName, String iType, String[] iObserverRequirements, String[] iObservatoryRestrictions) {
        fName = iName;
        fType = iType;
        // The arrays must not be null; a null array throws NullPointerException here, unlike the
        // list constructor's checked exception.
        for (String lRequirement : iObserverRequirements) {
            fObserverRequirements.add(new StObserverRequirementDescription(lRequirement));
        }
        for (String lRestriction : iObservatoryRestrictions) {
            fObservatoryRestrictions.add(new StObservatoryRestrictionDescription(lRestriction));
        }
    }

    /** @throws StModelException if either list is missing. */
    public StConstraintDescription(String iName, List<StObserverRequirementDescription> iObserverRequirements,
            List<StObservatoryRestrictionDescription> iObservatoryRestrictions) throws StModelException {
        // Only the lists are checked; a null name is accepted and also becomes the type.
        if (iObserverRequirements == null || iObservatoryRestrictions == null) {
            throw new StModelException("Constraint " + iName + " needs its requirements and restrictions.");
        }
        fName = iName;
        fType = iName;
        // The elements are copied into this object's own lists, so later changes to the passed
        // lists do not show here.
        fObserverRequirements.addAll(iObserverRequirements);
        fObservatoryRestrictions.addAll(iObservatoryRestrictions);
    }

    public String getName() {
        return fName;
    }

    public String getType() {
        return fType;
    }

    /** The tip shown over the constraint's row, or null. */
    public String getToolTipText() {
        return fToolTipText;
    }

    public void setToolTipText(String iToolTipText) {
        fToolTipText = iToolTipText;
    }

    public List<StObserverRequirementDescription> getObserverRequirements() {
        // The live internal list is returned, so a caller's additions or removals change this
        // description.
        return fObserverRequirements;
    }

    public List<StObservatoryRestrictionDescription> getObservatoryRestrictions() {
        return fObservatoryRestrictions;
    }

    @Override
    public String toString() {
        return fName + " " + fObserverRequirements + " " + fObservatoryRestrictions;
    }
}
