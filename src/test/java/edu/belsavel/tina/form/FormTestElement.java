package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.List;

/** A small element for the form tests: a required name, a yes/no flag and a menu. */
public class FormTestElement extends AbstractTinaDocumentElement {

    final TinaCosiStringField fName = new TinaCosiStringField(this, "Name", true);
    final CosiBooleanField fFlag = new CosiBooleanField(this, "Flag", false);
    final CosiConstrainedSelection<String> fMode = CosiConstrainedSelection.<String>builder(this, "Mode", true)
            .setLegalValues("Fast", "Slow").setInitialValue("Fast").build();

    public FormTestElement() {
        setProperties(fName, fFlag, fMode);
        Cosi.completeInitialization(this, FormTestElement.class);
    }

    @Override
    public String getTypeName() {
        return "Test Element";
    }

    /** A subclass with a builder of its own. */
    public static class Special extends FormTestElement {
        public Special() {
            Cosi.completeInitialization(this, Special.class);
        }
    }

    /** An element whose children of this class are made by its creation action. */
    public static class Parent extends FormTestElement {
        public final CreationAction<FormTestElement> fNewChild =
                new CreationAction<>(FormTestElement.class, this, "New Row", null, "Adds a row.");

        public Parent() {
            fActions = List.of(fNewChild);
            Cosi.completeInitialization(this, Parent.class);
        }
    }
}
