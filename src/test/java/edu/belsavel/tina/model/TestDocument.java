/*
 * A small TinaDocument for the model tests. A static block binds the names TestDocument, Folder
 * and Item to their classes through JdomBindingFactory. The constructor registers the title and
 * count as properties and adds the single Folder. It then calls Cosi.completeInitialization, after
 * which the doubleCount constraint keeps fDoubled at twice fCount. The Folder's creation action
 * makes Items, each with an optional name.
 */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.util.List;

/**
 * A tiny document for the model tests: a required title, a count that a constraint copies into
 * a doubled count, a fixed folder made by the constructor, and items added to the folder.
 */
public class TestDocument extends TinaDocument {

    static {
        JdomBindingFactory.addJdomBinding("TestDocument", TestDocument.class);
        JdomBindingFactory.addJdomBinding("Folder", Folder.class);
        JdomBindingFactory.addJdomBinding("Item", Item.class);
    }

    final TinaCosiStringField fTitle = new TinaCosiStringField(this, "Title", true);
    /**
     * Bounded to 0 to 10: setting 11 leaves an error diagnostic on the field, as the model tests
     * show.
     */
    final CosiConstrainedInt fCount = new CosiConstrainedInt(this, "Count", false, 0, 10);
    /**
     * Not passed to setProperties below; only doubleCount writes it.
     */
    final CosiConstrainedInt fDoubled = new CosiConstrainedInt(this, "Doubled", false, null, null);

    public TestDocument() {
        setProperties(fTitle, fCount);
        add(new Folder());
        Cosi.completeInitialization(this, TestDocument.class);
    }

    Folder getFolder() {
        // The constructor adds exactly one Folder, so index 0 is always that folder.
        return getChildren(Folder.class).get(0);
    }

    @CosiConstraint
    private void doubleCount() {
        Integer lCount = fCount.get();
        // A null count gives a null doubled count; a count of 5 gives 10.
        fDoubled.set(lCount == null ? null : 2 * lCount);
    }

    @Override
    public ObservatoryName getObservatoryName() {
        return ObservatoryName.HST;
    }

    @Override
    public ProposalPhase getProposalPhase() {
        return ProposalPhase.PHASE_I;
    }

    @Override
    public String getTypeName() {
        return "Test Document";
    }

    /** A folder holding items. */
    public static class Folder extends AbstractTinaDocumentElement {

        public Folder() {
            fActions = List.of(new CreationAction<>(Item.class, this, "New Item", null, "Creates an item."));
            Cosi.completeInitialization(this, Folder.class);
        }

        @Override
        public String getTypeName() {
            return "Folder";
        }
    }

    /** An item with a name. */
    public static class Item extends AbstractTinaDocumentElement {

        final TinaCosiStringField fName = new TinaCosiStringField(this, "Name", false);

        public Item() {
            setProperties(fName);
            Cosi.completeInitialization(this, Item.class);
        }

        @Override
        public String getTypeName() {
            return "Item";
        }
    }
}
