/*
 * Holds one integer visibility value together with the (percentage, declination) reference that
 * VisibilityTable uses as its map key; equality and hashing combine both parts.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

class VisibilityTableCell {

    private VisibilityTableCellReference fReference = null;

    private int fValue = -1;

    public VisibilityTableCell(int iPercentage, int iDeclination, int iValue) {
        fReference = new VisibilityTableCellReference(iPercentage, iDeclination);
        fValue = iValue;
    }

    @Override
    public boolean equals(Object iObject) {
        boolean lEquals = false;

        // Passing null throws NullPointerException from getClass(). An object of another class
        // compares unequal.
        if (getClass().equals(iObject.getClass())) {
            VisibilityTableCell lOtherCell = (VisibilityTableCell) iObject;
            lEquals = (lOtherCell.getValue() == fValue)
                      && lOtherCell.getReference().equals(getReference());
        }

        return lEquals;

    }

    public final VisibilityTableCellReference getReference() {
        return fReference;
    }

    public final int getValue() {
        return fValue;
    }

    @Override
    public int hashCode() {
        return fReference.hashCode() + fValue;
    }

    @Override
    public String toString() {
        return fReference + ": " + fValue;
    }

}
