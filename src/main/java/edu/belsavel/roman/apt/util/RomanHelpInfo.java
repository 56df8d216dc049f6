/*
 * Each constant carries the help text of one engineering-requirement field. All of them share the
 * same topic.
 */
package edu.belsavel.roman.apt.util;

import edu.belsavel.tina.util.HelpInfo;

/**
 * Help entries of the Roman proposal fields.
 */
public enum RomanHelpInfo implements HelpInfo {

    ER_FOCUS_ACM_CHANGE("Change of the WFI ACM Z position, -6 to +6 mm."),
    ER_FOCUS_SM_CHANGE("Change of the secondary mirror Z position, -250 to +250 microns."),
    ER_FOCUS_TYPE_OVER("Overrides the focus type (SMALL, MODERATE or LARGE) the focus change would get.");

    private final String fText;

    RomanHelpInfo(String iText) {
        fText = iText;
    }

    @Override
    public String getTopic() {
        // Every constant returns this same topic; only the text differs.
        return "Roman Engineering Requirements";
    }

    @Override
    public String getText() {
        return fText;
    }
}
