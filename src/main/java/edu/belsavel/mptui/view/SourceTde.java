/*
 * Wraps a catalog source and the exposures chosen for it as an embedded document element, for use
 * as a table row. The source id, weight and exposure count are registered as properties, while the
 * source object and the exposure list are held only in CoSI objects. The constructor registers the
 * properties, fills them through setSource, marks the element embedded, and then completes CoSI
 * initialization.
 */
package edu.belsavel.mptui.view;

import com.google.common.collect.Lists;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedLong;

import java.util.List;

import org.jdom2.Element;

public class SourceTde extends AbstractTinaDocumentElement {

    public static final String SOURCE_ID = "Id";
    public static final String SOURCE_WEIGHT = "Weight";
    public static final String EXPS = "Exposures";

    /**
     * The source itself is not added as a property, so only id, weight and exposure count appear
     * as fields.
     */
    private CosiObject<Source> fSource = new CosiObject<>();
    private final CosiConstrainedInt fSourceId = new CosiConstrainedInt(this, SOURCE_ID, false, 0, null);
    private final CosiConstrainedLong fWeight = new CosiConstrainedLong(this, SOURCE_WEIGHT, false, 0L, null);
    /**
     * Starts as an empty list, so the field holds a list even before setSource runs.
     */
    private final CosiObject<List<PlannedExposure>> fExposures = new CosiObject<>(Lists.newArrayList());
    private final CosiConstrainedInt fNumExps = new CosiConstrainedInt(this, EXPS, false, 0, null);

    public SourceTde(Source iSource, List<PlannedExposure> iSelectedExps) {
        super();

        // Add the source properties.
        addProperty(fSourceId);
        // Properties are registered before setSource fills them, so the values are set on fields
        // that already belong to this element.
        addProperty(fWeight);
        addProperty(fNumExps);

        // Set values of those properties.
        setSource(iSource, iSelectedExps);

        // Make the document element embedded.
        setEmbedded(true);

        // Complete the CoSI initialization.
        Cosi.completeInitialization(this, SourceTde.class);
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }

    public Source getSource() {
        return fSource.get();
    }

    public void setSource(Source iSource, List<PlannedExposure> iSelectedExps) {
        // Both arguments are dereferenced, so neither may be null.
        fSourceId.setValue(iSource.getId());
        fWeight.set(iSource.getWeight());
        fExposures.set(iSelectedExps);
        // The count is the list's size at call time, e.g. three selected exposures give 3.
        fNumExps.set(iSelectedExps.size());
        // The source object is stored last, after the id, weight and counts derived from it.
        fSource.set(iSource);
    }


}
