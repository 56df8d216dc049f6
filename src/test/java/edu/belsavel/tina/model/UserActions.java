package edu.belsavel.tina.model;

import javax.swing.Action;

/**
 * What a user does to a document in the tree and the forms, for the example makers and the tests.
 */
public final class UserActions {

    private UserActions() {
    }

    /** Runs the creation action of that name on the element and returns the new child. */
    @SuppressWarnings("unchecked")
    public static <T extends TinaDocumentElement> T create(TinaDocumentElement iParent, String iActionName) {
        return (T) iParent.getCreationActions().stream()
                .filter(a -> iActionName.equals(a.getValue(Action.NAME)))
                .findFirst().orElseThrow()
                .createElement();
    }

    /** Types the text into the element's field, as its form does. */
    public static void set(TinaDocumentElement iElement, String iField, String iText) {
        iElement.getProperty(iField).setValueFromString(iText);
    }
}
