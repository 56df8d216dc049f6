package edu.belsavel.bot.tool;

/**
 * The four concerns a bright object result can have, as indices into count arrays and as the
 * texts results and files use ("Health", "Science", "Safe", "Unknown"), in the same order.
 */
public final class BotConcerns {

    public static final int CONCERN_ID_HEALTH = 0;
    public static final int CONCERN_ID_SCIENCE = 1;
    public static final int CONCERN_ID_SAFE = 2;
    public static final int CONCERN_ID_UNKNOWN = 3;
    public static final int CONCERN_COUNT = 4;

    private BotConcerns() {
    }

    /** The concern texts, indexed by the CONCERN_ID_ constants (a new array on each call). */
    public static String[] getConcernTypes() {
        return new String[]{"Health", "Science", "Safe", "Unknown"};
    }
}
