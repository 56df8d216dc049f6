package edu.belsavel.fov.model;

/**
 * The root of the field-of-view tree.
 */
public class AllFovModel extends AllFovMember {

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getUniqueLabel() {
        return "All FoVs";
    }
}
