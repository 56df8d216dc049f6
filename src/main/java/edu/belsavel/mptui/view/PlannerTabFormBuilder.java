/*
 * Builds the planner tab's Swing form from a PlannerTabModel by stacking one titled section per
 * sub-model, in a fixed order from candidate lists down to the plan. The layout depends on model
 * state: the pointing mode chooses which search sub-form follows the pointing setup, and developer
 * mode adds a debugging section and a button that prints the serialized specification. The state
 * machine given to the constructor is handed to the plan's child form once that form has been
 * appended. Two nested types give an embedded container element and tree rules that accept a drop
 * only for the exact class its creation action builds.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationSerializer;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;
import edu.belsavel.utilities.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JButton;

import org.jdom2.Element;

public class PlannerTabFormBuilder extends TinaFormBuilder<PlannerTabModel> {

    /**
     * Not used by this builder itself; it is only passed on to the plan sub-form in appendEditors.
     */
    private final GeneratePlanStateMachine fGenerateStateMachine;

    public PlannerTabFormBuilder(GeneratePlanStateMachine iStateMachine) {
        fGenerateStateMachine = iStateMachine;

        Cosi.completeInitialization(this, PlannerTabFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // Eleven columns that alternate content and fixed gaps (5dlu after the label column, 3dlu
        // elsewhere); each content column is at least its preferred width, and only the last one
        // takes extra horizontal space.
        return "right:max(85dlu;pref), 5dlu," +
               "fill:max(80dlu;pref), 3dlu, " +
               "left:max(10dlu;pref), 3dlu, " +
               "left:max(10dlu;pref), 3dlu, " +
               "fill:max(80dlu;pref), " +
               "3dlu, " +
               "left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendSeparatorSameColumnSpec("Candidate Lists");
        appendForm(getFormModel().getCandidateSetModel(), -1000);

        appendSeparatorSameColumnSpec("Plan Angle");
        appendForm(getFormModel().getApaModel(), -1000);

        appendSeparatorSameColumnSpec("Slit Setup");
        appendForm(getFormModel().getSlitSetup(), -1000);

        appendSeparatorSameColumnSpec("Pointing Setup");
        appendForm(getFormModel().getPointingSetup(), -1000);

        // MOS FS mode is checked first, so if both flags were true only the slit search form would
        // appear; if neither is set, no search sub-form is added.
        if (getFormModel().getPointingSetup().isMosFsMode()) {
            appendForm(getFormModel().getSlitSearchModel(), -1000);

        } else if (getFormModel().getPointingSetup().isGridSearchMode()) {
            appendForm(getFormModel().getSearchGrid(), -1000);
        }

        appendSeparatorSameColumnSpec("Exposure Setup");
        appendForm(getFormModel().getGratingFilterModel(), -1000);

        appendSeparatorSameColumnSpec("Masking Setup");
        appendForm(getFormModel().getMaskingModel(), -1000);

        appendSeparatorSameColumnSpec("Wavelength Range Setup");
        appendForm(getFormModel().getWavelengthRangeModel(), -1000);

        appendSeparatorSameColumnSpec("Parameters");
        appendForm(getFormModel().getSearchParameters(), -1000);

        if (SystemProperties.isDeveloperMode()) {
            appendSeparatorSameColumnSpec("Debugging");
            appendForm(getFormModel().getDebuggingParameters(), -1000);
        }

        appendSeparatorSameColumnSpec("Plan");
        appendForm(getFormModel().getPlanModel(), -1000);

        // Runs after the plan form is appended, so the lookup can find its child form; if that
        // child is missing or is not a PlanFormBuilder, no state machine is set.
        getChildForm(getFormModel().getPlanModel()).
                filter(PlanFormBuilder.class::isInstance).
                map(PlanFormBuilder.class::cast).
                ifPresent(f -> f.setGenerateStateMachine(fGenerateStateMachine));

        if (SystemProperties.isDeveloperMode()) {
            JButton lButton = new JButton("Print Specification");
            lButton.addActionListener(e -> {
                // The specification is serialized into an in-memory buffer, and printing the
                // buffer writes its bytes decoded with the platform default charset, followed by a
                // blank line.
                ByteArrayOutputStream lbaos = new ByteArrayOutputStream();
                (new PlannerSpecificationSerializer(getFormModel().getSpecification())).plannerSpecification(lbaos);
                System.out.println(lbaos);
                System.out.println();
            });
            append(lButton);
        }
    }

    @Override
    protected boolean shouldRebuildForm() {
        // Each getter's result is thrown away, so these calls matter only because they read the
        // model. The method returns true whenever a model is attached and false only when it is
        // null.
        if (getFormModel() != null) {
            // Force rebuild when certain conditions change
            getFormModel().getPointingSetup().doesNod();
            getFormModel().getGratingFilterModel().getSelected();
            getFormModel().getSearchGrid().numberOfPointings();
            getFormModel().getCandidateSetModel().isMosFsMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Embedded document element that holds a named group of child elements, with at most one
     * creation action for adding new ones.
     */
    public static class IncludedElementContainer extends AbstractTinaDocumentElement {

        private final String name;
        private final CreationAction<? extends TinaDocumentElement> newElementAction;

        public IncludedElementContainer(CreationAction<? extends TinaDocumentElement> iNewElementAction) {
            // With no name given, the container is named "Exposures".
            this("Exposures", iNewElementAction);
        }

        public IncludedElementContainer(String iName, CreationAction<? extends TinaDocumentElement> iNewElementAction) {
            name = iName;
            newElementAction = iNewElementAction;
            // With a null action, fActions is not assigned and getFactory returns null, so the
            // tree rules below turn down every drop.
            if (newElementAction != null) {
                newElementAction.setContainer(this);
                // The container's action list becomes an immutable list with just this one action.
                fActions = List.of(newElementAction);
            }

            setEmbedded(true);

            // CoSI instrumentation must be last line in constructor.
            Cosi.completeInitialization(this, IncludedElementContainer.class);
        }

        public CreationAction getFactory() {
            return newElementAction;
        }

        public String getTypeName() {
            return name;
        }

        @Override
        public Element getDomElement() {
            throw new UnsupportedOperationException("This method has not been implemented.");
        }

        @Override
        public String toString() {
            // The display text is the container name, the same value getTypeName returns.
            return name;
        }

        @CosiConstraint
        private void cosiChildrenAreNotVisibleInHeirarchy() {
            // Marks every child found with the ALL scope as embedded, so elements added after
            // construction are embedded too whenever this constraint runs.
            for (AbstractTinaDocumentElement lElement : getChildren(AbstractTinaDocumentElement.class, ALL)) {
                lElement.setEmbedded(true);
            }
        }
    }

    public static class IncludedElementContainerTreeRules extends AbstractTinaDocumentElementTreeRules<IncludedElementContainer> {

        @Override
        public boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
            // A drop is accepted only when the element's runtime class is exactly the class the
            // factory creates. A subclass instance is turned down, and iLocation is ignored.
            IncludedElementContainer lDelegate = getDelegate();
            CreationAction lFactory = lDelegate.getFactory();
            if (lFactory == null) {
                return false;
            }
            Class lCreatedClass = lFactory.getCreatedClass();
            return (lCreatedClass == iElement.getClass());
        }
    }
}
