package edu.belsavel.tina.form;

import javax.swing.JTabbedPane;

/**
 * Given to {@link TinaFormBuilder#setSeparatorProvider}, it makes each separator of the form open
 * a tab: the first one places a tabbed pane across the form, and what follows a separator goes
 * on the tab it names.
 */
public class TabbedPaneSeparatorProvider {

    private JTabbedPane fTabs = null;

    /** Forgets the tabs of the form's last build. */
    void reset() {
        fTabs = null;
    }

    void appendSeparator(TinaFormBuilder<?> iBuilder, String iTitle) {
        if (fTabs == null) {
            fTabs = new JTabbedPane();
            iBuilder.nextLine();
            iBuilder.append(fTabs, -1000, true);
            iBuilder.nextLine();
        }
        fTabs.addTab(iTitle, iBuilder.newSectionPanel());
    }
}
