package edu.belsavel.tina.util;

/**
 * A help topic that a field or a view can point the user to.
 */
public interface HelpInfo {

    /** The topic, e.g. the tool or form it belongs to. */
    String getTopic();

    /** The entry within the topic. */
    String getText();

    /**
     * Help kept on a web page.
     */
    interface WebHelpInfo extends HelpInfo {

        String getUrl();

        /** The tag that usage tracking records when the help is opened. */
        String getAnalyticsTag();

        /** The address to open. */
        String makeUrl();
    }
}
