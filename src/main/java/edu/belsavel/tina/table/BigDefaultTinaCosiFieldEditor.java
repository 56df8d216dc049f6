package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Edits a long text field in a scrolled, wrapping text area; the text is written to the field
 * when the area loses the focus.
 */
public class BigDefaultTinaCosiFieldEditor extends DefaultTinaCosiFieldEditor {

    /** Makes a big text editor for any field. */
    public static final Function<TinaField<?>, TinaFieldEditor> DEFAULT_BIG_STRING_EDITOR_FACTORY =
            iField -> new BigDefaultTinaCosiFieldEditor();

    private JScrollPane fScrollPane;

    @Override
    protected JTextComponent createTextComponent() {
        JTextArea lArea = new JTextArea(4, 30);
        lArea.setLineWrap(true);
        lArea.setWrapStyleWord(true);
        fScrollPane = new JScrollPane(lArea);
        return lArea;
    }

    @Override
    public JComponent getComponent() {
        return fScrollPane;
    }
}
