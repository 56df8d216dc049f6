package edu.belsavel.bot.tool;

/**
 * A field-level result of a catalog check: a concern about the summed rate of the whole field
 * rather than about one object.
 */
public interface BotCatalogFieldResult {

    BotGalexResult.Concern getConcernEnum();

    /** The reason for the concern, as HTML when iIsHtml. */
    String getReason(boolean iIsHtml);

    /** True for a result of one ephemeris position of a moving target. */
    boolean isMovingTarget();
}
