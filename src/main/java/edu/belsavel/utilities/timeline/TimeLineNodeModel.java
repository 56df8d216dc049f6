package edu.belsavel.utilities.timeline;

import java.beans.PropertyChangeListener;

/**
 * The data of one node of a timeline: its row, its start within the row and its duration.
 */
public interface TimeLineNodeModel
{
    int getDuration();

    int getStartTimeInRow();

    int getTimeLineRow();

    boolean getFirstInContinuation();

    void setFirstInContinuation(boolean iFirstInContinuation);

    /** Whether pieces continued from an earlier row are marked as such. */
    boolean getShowFirstInContinuation();

    void setShowFirstInContinuation(boolean iShowFirstInContinuation);

    void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener);

    void addPropertyChangeListener(PropertyChangeListener iListener);

    void removePropertyChangeListener(PropertyChangeListener iListener);
}
