package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A selection field whose legal values are computed: a constraint sets them from the supplier,
 * and re-runs when the Cosi values the supplier reads change.
 */
public class AutoConstrainedSelection<T> extends CosiConstrainedSelection<T> {

    AutoConstrainedSelection(TinaDocumentElement iContainer, String iName, boolean iRequired,
            Function<? super T, String> iUIdGenerator, Supplier<? extends Collection<? extends T>> iLegalValues) {
        super(iContainer, iName, iRequired, iUIdGenerator);
        Propagator.addConstraint(new Constraint(this, "legal values of " + iName) {
            @Override
            public void run() {
                setLegalValues(iLegalValues.get());
            }
        });
    }
}
