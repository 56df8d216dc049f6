package edu.belsavel.aladin.controller;

/**
 * One "set" command that Aladin sends back when the user changes a plane:
 * {@code set <name> Prop=value}, where the name is double-quoted (with \" inside) when it holds a
 * space or another special character, and a trailing " ..." marks a drag still in progress.
 */
class SetCommand {

    private static final String IN_PROGRESS = " ...";

    boolean fValid = false;
    /** False while the change is still in progress (the command ends with " ..."). */
    boolean fComplete = true;
    String fObjectName = null;
    String fPropertyName = null;
    String fValue = null;

    SetCommand(String iCommand) {
        String lRest = iCommand.trim();
        if (!lRest.startsWith("set ")) {
            return;
        }
        lRest = lRest.substring(4).trim();
        if (lRest.endsWith(IN_PROGRESS)) {
            fComplete = false;
            lRest = lRest.substring(0, lRest.length() - IN_PROGRESS.length());
        }
        int lEnd;
        if (lRest.startsWith("\"")) {
            StringBuilder lName = new StringBuilder();
            lEnd = 1;
            while (lEnd < lRest.length() && lRest.charAt(lEnd) != '"') {
                if (lRest.charAt(lEnd) == '\\' && lEnd + 1 < lRest.length()) {
                    lEnd++;
                }
                lName.append(lRest.charAt(lEnd));
                lEnd++;
            }
            if (lEnd >= lRest.length()) {
                return;
            }
            fObjectName = lName.toString();
            lEnd++;
        } else {
            lEnd = lRest.indexOf(' ');
            if (lEnd < 0) {
                return;
            }
            fObjectName = lRest.substring(0, lEnd);
        }
        String lAssignment = lRest.substring(lEnd).trim();
        int lEquals = lAssignment.indexOf('=');
        if (fObjectName.isEmpty() || lEquals <= 0) {
            return;
        }
        fPropertyName = lAssignment.substring(0, lEquals).trim();
        fValue = lAssignment.substring(lEquals + 1).trim();
        fValid = true;
    }
}
