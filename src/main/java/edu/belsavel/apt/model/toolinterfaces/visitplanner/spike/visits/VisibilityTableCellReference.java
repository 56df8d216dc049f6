/*
 * Key pairing a percentage with a declination, which VisibilityTable uses to find cells in its
 * HashMap. No method here changes either field after construction.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

class VisibilityTableCellReference {

    private int fDeclination = -1;

    private int fPercentage = -1;

    public VisibilityTableCellReference(int iPercentage, int iDeclination) {
        fPercentage = iPercentage;
        fDeclination = iDeclination;
    }

    @Override
    public boolean equals(Object iObject) {
        boolean lEquals = false;

        if (getClass().equals(iObject.getClass())) {
            VisibilityTableCellReference lOtherReference = (VisibilityTableCellReference) iObject;
            lEquals = (lOtherReference.getPercentage() == fPercentage)
                      && (lOtherReference.getDeclination() == fDeclination);
        }

        return lEquals;
    }

    public final int getPercentage() {
        return fPercentage;
    }

    public final int getDeclination() {
        return fDeclination;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the two ints, so equal keys always hash alike. (10, 30) and (30,
        // 10) share a hash, but equals still tells them apart.
        return fPercentage + fDeclination;
    }

    @Override
    public String toString() {
        return "(" + fPercentage + ", " + fDeclination + ")";
    }

}
