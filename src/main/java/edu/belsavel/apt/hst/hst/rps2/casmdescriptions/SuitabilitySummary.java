package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * Day counts of a visit's scheduling suitability, with a visibility verdict.
 */
public interface SuitabilitySummary
{
    int getDaysHigh();

    int getDaysHighMed();

    int getDaysLowMed();

    int getDaysLow();

    String getMessages();

    /**
     * @return "NO", "LOW", "HARD", or "" when the visit is easy to schedule
     */
    String getVisibility();
}
