package edu.belsavel.tina.controller;

import edu.belsavel.apt.model.toolinterfaces.bot.BotVisitSpecification;
import edu.belsavel.tina.model.TinaDocument;

import java.util.List;

/**
 * A tool that can say what is still to be done on a document before it is submitted.
 */
public interface Statusable {

    /** The issue the tool sees with the document, or null when there is none. */
    StatusIssue getStatusIssue(TinaDocument iDocument);

    /**
     * The issue the tool sees with these visits, or null when there is none; a tool that does not
     * check visits sees none.
     */
    default StatusIssue getStatusIssue(List<BotVisitSpecification> iVisits) {
        return null;
    }

    /**
     * An issue: a short text for a status line and a longer (HTML) explanation.
     */
    class StatusIssue {

        private final String fShortMessage;
        private final String fLongMessage;

        public StatusIssue(String iShortMessage, String iLongMessage) {
            fShortMessage = iShortMessage;
            fLongMessage = iLongMessage;
        }

        public String getShortMessage() {
            return fShortMessage;
        }

        public String getLongMessage() {
            return fLongMessage;
        }

        @Override
        public String toString() {
            return fShortMessage;
        }
    }
}
