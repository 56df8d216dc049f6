package edu.belsavel.bot.tool;

/**
 * A GSC2 field-level result: a concern text ("Health", "Science", "Safe" or "Unknown"), its
 * reason and the date of the ephemeris position ("---" for a fixed target). It has no object,
 * so the object columns are empty.
 */
public class BotFieldResult extends BotResult implements BotCatalogFieldResult {

    public BotFieldResult(String iConcernType, String iReason, String iDate) {
        super(iConcernType, "", "", "", "", "", "", "", "", "", "", "", "", "", "", iReason, iDate);
    }

    @Override
    public boolean isMovingTarget() {
        return false;
    }

    /** Unique per concern, reason and date, so results of different ephemeris dates are all kept. */
    @Override
    public String toString() {
        return getConcern() + ", " + getReason() + ", " + getDateResult();
    }
}
