package edu.belsavel.utilities.timeline;

import java.beans.PropertyChangeListener;

/**
 * The data of a timeline: rows of equal duration holding nodes.
 */
public interface TimeLineModel
{
    /** Fired when the number of rows changes. */
    String NUM_ROWS_PROPERTY = "NumRowsProperty";

    String getTitle();

    TlNodeListModel getNodeList();

    /** Duration of one row, in time units. */
    int getRowDuration();

    int getNumRows();

    void addPropertyChangeListener(PropertyChangeListener iListener);

    void removePropertyChangeListener(PropertyChangeListener iListener);
}
