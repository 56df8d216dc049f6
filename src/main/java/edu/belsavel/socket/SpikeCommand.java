package edu.belsavel.socket;

/**
 * One line received from the scheduling program: a dispatch word followed by its data, e.g.
 * {@code ServerError {message}}.
 */
public class SpikeCommand {
    private final String fCommand;

    public SpikeCommand(String iCommand) {
        fCommand = iCommand;
    }

    /** The whole line. */
    public String getStringCommand() {
        return fCommand;
    }

    /** The first word of the line. */
    public String getDispatchCommand() {
        String lTrimmed = fCommand.trim();
        int lSpace = lTrimmed.indexOf(' ');
        return lSpace < 0 ? lTrimmed : lTrimmed.substring(0, lSpace);
    }

    /** What follows the first word (empty if nothing does). */
    public String getCommandData() {
        String lTrimmed = fCommand.trim();
        int lSpace = lTrimmed.indexOf(' ');
        return lSpace < 0 ? "" : lTrimmed.substring(lSpace + 1);
    }
}
