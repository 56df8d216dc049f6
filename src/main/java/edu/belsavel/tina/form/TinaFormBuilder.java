package edu.belsavel.tina.form;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Lays out the form of a model (a document element, usually) on a JGoodies FormLayout with the
 * columns of {@link #getColumnSpec()}. Subclasses place the model's fields, found by name, and
 * other components in {@link #appendEditors()}; without a subclass every field of the element
 * gets a row.
 * <p>
 * Components are placed left to right: {@link #append(Component, int)} puts one at the current
 * column, spanning that many columns (a negative span reaches the end of the row), and moves on
 * past one more column, the gap column that follows. A row that is full goes on in the next one;
 * {@link #nextLine()} starts the next row at the leading column offset.
 * <p>
 * The form is built when {@link #getForm} first gives the builder a model, and built anew
 * whenever a Cosi value read by {@link #shouldRebuildForm()} changes (the model, at least).
 * Field labels show the field's diagnostics as an icon with a tool tip.
 */
public class TinaFormBuilder<T extends FormModel> {

    private static final String DEFAULT_COLUMN_SPEC = "right:max(85dlu;pref), 5dlu, fill:max(150dlu;pref):grow";

    private final CosiObject<T> fFormModel = new CosiObject<>();
    private final JPanel fForm = new JPanel(new BorderLayout());
    private TinaActionPerformer fPerformer = null;
    private boolean fStarted = false;
    private TabbedPaneSeparatorProvider fSeparatorProvider = null;

    /** Counts the builds; the labels of an older build stop following the model. */
    private int fBuild = 0;
    private final List<TinaFieldEditor> fEditors = new ArrayList<>();
    private final Map<FormModel, TinaFormBuilder<?>> fChildForms = new IdentityHashMap<>();

    private JPanel fPanel;
    private FormLayout fLayout;
    private int fRow = 0;
    private int fColumn = 1;
    private boolean fRowUsed = false;
    private int fLeadingColumnOffset = 0;
    private DiagnosticLabel fCurrentLabel = null;
    private DiagnosticLabel fCurrentSeparator = null;

    /**
     * The form of the model: the same panel for every model given to this builder, laid out for
     * the last one. iPerformer carries out the actions of the form (see {@link #performAction}).
     */
    public JComponent getForm(T iModel, TinaActionPerformer iPerformer) {
        fPerformer = iPerformer;
        fFormModel.set(iModel);
        if (!fStarted) {
            fStarted = true;
            Propagator.addConstraint(new Constraint(this, "rebuild form") {
                @Override
                public void run() {
                    rebuild();
                }
            });
        }
        return fForm;
    }

    /** The model the form shows, or null; a constraint calling this re-runs when it changes. */
    public T getFormModel() {
        return fFormModel.get();
    }

    /**
     * True when there is a form to lay out. A subclass reads here the Cosi values whose change
     * must lay the form out anew (values read in appendEditors do not do that); here they are
     * the model and the element's list of fields.
     */
    protected boolean shouldRebuildForm() {
        T lModel = getFormModel();
        if (lModel instanceof TinaDocumentElement lElement) {
            lElement.getProperties();
        }
        return lModel != null;
    }

    /** The FormLayout column specification. */
    protected String getColumnSpec() {
        return DEFAULT_COLUMN_SPEC;
    }

    /** Places the components of the form; by default a row for every field of the element. */
    protected void appendEditors() {
        if (getFormModel() instanceof TinaDocumentElement lElement) {
            for (TinaField<?> lField : lElement.getProperties()) {
                appendFieldRow(lField.getName(), -1000);
            }
        }
    }

    /** Carries out the action through the performer given with the model. */
    protected void performAction(TinaAction iAction) {
        if (fPerformer != null) {
            fPerformer.performAction(iAction);
        }
    }

    /** The field of the model with that name, or null. */
    protected TinaField<?> getTinaField(String iName) {
        return (getFormModel() instanceof TinaDocumentElement lElement) ? lElement.getProperty(iName) : null;
    }

    // Building ////////////////////////////////////////////////////////////////////////////////

    private void rebuild() {
        boolean lBuild = shouldRebuildForm();
        int lThisBuild = ++fBuild;
        for (TinaFieldEditor lEditor : fEditors) {
            lEditor.dispose();
        }
        fEditors.clear();
        if (!lBuild) {
            show(null);
            return;
        }
        // The build runs in a constraint of its own, so that what appendEditors reads does not
        // make the form rebuild. That constraint builds once; later runs read nothing.
        Propagator.addConstraint(new Constraint(this, "build form") {
            private boolean fDone = false;

            @Override
            public void run() {
                if (!fDone && lThisBuild == fBuild) {
                    fDone = true;
                    build();
                }
            }
        });
    }

    private void build() {
        fChildForms.clear();
        fLeadingColumnOffset = 0;
        fCurrentLabel = null;
        fCurrentSeparator = null;
        if (fSeparatorProvider != null) {
            fSeparatorProvider.reset();
        }
        JPanel lRoot = newSectionPanel();
        try {
            appendEditors();
        } finally {
            show(lRoot);
        }
    }

    private void show(JPanel iContent) {
        fForm.removeAll();
        if (iContent != null) {
            fForm.add(iContent, BorderLayout.CENTER);
        }
        fForm.revalidate();
        fForm.repaint();
    }

    /** Starts a new panel with the builder's columns; later components go there. */
    JPanel newSectionPanel() {
        fLayout = new FormLayout(getColumnSpec());
        fPanel = new JPanel(fLayout);
        fRow = 0;
        fRowUsed = false;
        fColumn = fLeadingColumnOffset + 1;
        return fPanel;
    }

    // Placing components //////////////////////////////////////////////////////////////////////

    public void append(Component iComponent) {
        append(iComponent, 1);
    }

    public void append(Component iComponent, int iColumnSpan) {
        append(iComponent, iColumnSpan, false);
    }

    /**
     * Places the component at the current column, spanning iColumnSpan columns (a negative span:
     * to the end of the row). With iGrow the row takes the extra height of the form.
     */
    public void append(Component iComponent, int iColumnSpan, boolean iGrow) {
        int lColumns = fLayout.getColumnCount();
        if (fColumn > lColumns) {
            nextLine();
            fColumn = Math.min(fColumn, lColumns);
        }
        if (!fRowUsed) {
            appendRow();
            fRowUsed = true;
        }
        if (iGrow) {
            fLayout.setRowSpec(fRow, RowSpec.decode("fill:pref:grow"));
        }
        int lSpan = (iColumnSpan < 0) ? lColumns - fColumn + 1 : Math.min(Math.max(iColumnSpan, 1), lColumns - fColumn + 1);
        fPanel.add(iComponent, CC.xyw(fColumn, fRow, lSpan));
        fColumn += lSpan + 1;
    }

    /** Goes on at the start of the next row. */
    public void nextLine() {
        fRowUsed = false;
        fColumn = fLeadingColumnOffset + 1;
    }

    public void nextLine(int iLines) {
        for (int i = 0; i < iLines; i++) {
            if (i > 0) {
                appendRow();
            }
            nextLine();
        }
    }

    /** Appends a row, after a 3dlu gap when rows stand above it, and makes it the current row. */
    private void appendRow() {
        if (fRow > 0) {
            fLayout.appendRow(RowSpec.decode("3dlu"));
        }
        fLayout.appendRow(RowSpec.decode("center:pref"));
        fRow = fLayout.getRowCount();
    }

    /** Rows start after this many columns (from the next row, or this one if it is empty). */
    public void setLeadingColumnOffset(int iOffset) {
        fLeadingColumnOffset = iOffset;
        if (!fRowUsed) {
            fColumn = iOffset + 1;
        }
    }

    /** With a provider, separators open tabs; without one (the default) they are titled lines. */
    public void setSeparatorProvider(TabbedPaneSeparatorProvider iProvider) {
        fSeparatorProvider = iProvider;
    }

    /** The label iName; if the model has a field of that name, the label shows its diagnostics. */
    public void appendFieldLabel(String iName) {
        appendFieldLabel(iName, 1);
    }

    public void appendFieldLabel(String iName, int iColumnSpan) {
        JLabel lLabel = new JLabel(iName);
        lLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        fCurrentLabel = new DiagnosticLabel(lLabel);
        TinaField<?> lField = getTinaField(iName);
        if (lField != null) {
            fCurrentLabel.addSource(lField::getDiagnostics);
        }
        append(lLabel, iColumnSpan);
    }

    /** The editor of the field iName; returns its component. */
    public Component appendFieldEditor(String iName, int iColumnSpan) {
        TinaField<?> lField = getTinaField(iName);
        Component lEditor;
        if (lField == null) {
            MessageLogger.getInstance().writeError(this, "The form model has no field \"" + iName + "\".");
            lEditor = new JLabel();
        } else {
            lEditor = prepareFormCellEditor(lField);
        }
        append(lEditor, iColumnSpan);
        return lEditor;
    }

    /** The label of the field, then its editor. */
    public void appendEditorAndLabel(String iName, int iColumnSpan) {
        appendFieldLabel(iName);
        appendFieldEditor(iName, iColumnSpan);
    }

    /** A row of its own with the label and the editor of the field. */
    public void appendFieldRow(String iName, int iColumnSpan) {
        if (fRowUsed) {
            nextLine();
        }
        appendEditorAndLabel(iName, iColumnSpan);
        nextLine();
    }

    /** The check box editor of a yes/no field, with the field's name as its text. */
    public void appendCheckboxWithLabel(String iName, int iColumnSpan) {
        Component lEditor = appendFieldEditor(iName, iColumnSpan);
        if (lEditor instanceof AbstractButton lButton) {
            lButton.setText(iName);
        }
    }

    /** A short grey note at the current column. */
    public void appendExplanatoryText(String iText, int iColumnSpan) {
        JLabel lLabel = new JLabel(iText);
        lLabel.setForeground(Color.DARK_GRAY);
        lLabel.setFont(lLabel.getFont().deriveFont(Font.ITALIC));
        append(lLabel, iColumnSpan);
    }

    /** A note on a row of its own, under the editors (past the label column and its gap). */
    public void appendExplanatoryTextRow(String iText) {
        if (fRowUsed) {
            nextLine();
        }
        if (fLayout.getColumnCount() > fColumn + 1) {
            fColumn += 2;
        }
        appendExplanatoryText(iText, -1000);
        nextLine();
    }

    /** A titled separator, or with a {@link TabbedPaneSeparatorProvider} a new tab. */
    public void appendSeparator(String iTitle) {
        if (fSeparatorProvider != null) {
            fSeparatorProvider.appendSeparator(this, iTitle);
        } else {
            appendSeparatorSameColumnSpec(iTitle);
        }
    }

    /** A titled separator line across the form; the columns go on as they are. */
    public void appendSeparatorSameColumnSpec(String iTitle) {
        if (fRowUsed) {
            nextLine();
        }
        fColumn = 1;
        JComponent lSeparator = DefaultComponentFactory.getInstance().createSeparator(iTitle);
        for (Component lPart : lSeparator.getComponents()) {
            if (lPart instanceof JLabel lLabel) {
                lLabel.setHorizontalTextPosition(SwingConstants.LEFT);
                fCurrentSeparator = new DiagnosticLabel(lLabel);
            }
        }
        append(lSeparator, -1000);
        nextLine();
    }

    /**
     * Makes the current label (and separator) also show the diagnostics of the element and its
     * descendants, e.g. of a table of the element's children placed beside the label.
     */
    public void addTdeToCurrentLabelAndSeparator(TinaDocumentElement iElement) {
        for (DiagnosticLabel lLabel : Arrays.asList(fCurrentLabel, fCurrentSeparator)) {
            if (lLabel != null) {
                lLabel.addSource(iElement::getDiagnosticsIncludingChildren);
            }
        }
    }

    /** The form of another model (its registered builder's, or the default), placed here. */
    @SuppressWarnings("unchecked")
    public void appendForm(FormModel iModel, int iColumnSpan) {
        TinaFormBuilder<FormModel> lBuilder = (TinaFormBuilder<FormModel>) FormFactory.getFormBuilder(iModel);
        fChildForms.put(iModel, lBuilder);
        append(lBuilder.getForm(iModel, fPerformer), iColumnSpan);
    }

    /** The builder of a form placed with {@link #appendForm} in the current build. */
    public Optional<TinaFormBuilder<?>> getChildForm(FormModel iModel) {
        return Optional.ofNullable(fChildForms.get(iModel));
    }

    /**
     * The editor component of a field (not necessarily one of the model's): the editor the
     * builder's {@link FormCellEditorProvider} gives, else the default one for the kind of field.
     */
    protected JComponent prepareFormCellEditor(TinaField<?> iField) {
        TinaFieldEditor lEditor = null;
        FormCellEditorProvider lProvider = TinaAdapterFactory.adaptTo(this, FormCellEditorProvider.class);
        if (lProvider != null) {
            lEditor = lProvider.getFormCellEditor(iField);
        }
        if (lEditor == null) {
            lEditor = TinaFieldEditor.createDefaultEditor(iField);
        }
        lEditor.setField(iField);
        fEditors.add(lEditor);
        return lEditor.getComponent();
    }

    /**
     * A label that shows, as an icon and tool tip, the diagnostics of its sources, while the
     * build it belongs to is the current one.
     */
    private final class DiagnosticLabel {

        private final JLabel fLabel;
        private final int fLabelBuild = fBuild;
        private final CosiObject<List<Supplier<List<Diagnostic>>>> fSources = new CosiObject<>(List.of());
        private boolean fFollowing = false;

        DiagnosticLabel(JLabel iLabel) {
            fLabel = iLabel;
        }

        void addSource(Supplier<List<Diagnostic>> iSource) {
            List<Supplier<List<Diagnostic>>> lSources = new ArrayList<>(fSources.get());
            lSources.add(iSource);
            fSources.set(lSources);
            if (!fFollowing) {
                fFollowing = true;
                Propagator.addConstraint(new Constraint(fLabel, "show diagnostics") {
                    @Override
                    public void run() {
                        if (fLabelBuild == fBuild) {
                            showDiagnostics();
                        }
                    }
                });
            }
        }

        private void showDiagnostics() {
            List<Diagnostic> lDiagnostics = new ArrayList<>();
            for (Supplier<List<Diagnostic>> lSource : fSources.get()) {
                lDiagnostics.addAll(lSource.get());
            }
            Severity lWorst = Severity.NONE;
            for (Diagnostic lDiagnostic : lDiagnostics) {
                if (lDiagnostic.getSeverity() != null && lDiagnostic.getSeverity().compareTo(lWorst) > 0) {
                    lWorst = lDiagnostic.getSeverity();
                }
            }
            fLabel.setIcon(lWorst == Severity.NONE ? null : new SeverityIcon(lWorst));
            fLabel.setToolTipText(TinaFieldEditor.getToolTipText(lDiagnostics));
        }
    }

    /** A small round mark in the colour of the severity. */
    private record SeverityIcon(Severity fSeverity) implements Icon {

        @Override
        public void paintIcon(Component iComponent, Graphics iGraphics, int iX, int iY) {
            Graphics2D lGraphics = (Graphics2D) iGraphics.create();
            lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            lGraphics.setColor(fSeverity.compareTo(Severity.ERROR) >= 0 ? Color.RED
                    : fSeverity == Severity.WARNING ? Color.ORANGE : new Color(70, 110, 200));
            lGraphics.fillOval(iX, iY, getIconWidth(), getIconHeight());
            lGraphics.setColor(Color.WHITE);
            lGraphics.setFont(iComponent.getFont().deriveFont(Font.BOLD, 9f));
            lGraphics.drawString(fSeverity == Severity.INFORMATION ? "i" : "!", iX + 4, iY + 9);
            lGraphics.dispose();
        }

        @Override
        public int getIconWidth() {
            return 11;
        }

        @Override
        public int getIconHeight() {
            return 11;
        }
    }
}
