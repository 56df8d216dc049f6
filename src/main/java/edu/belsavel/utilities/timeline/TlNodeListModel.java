package edu.belsavel.utilities.timeline;

import javax.swing.ListModel;

/**
 * The list of nodes of a timeline.
 */
public interface TlNodeListModel extends ListModel<TimeLineNodeModel>
{
    TimeLineNodeModel getTlNodeAt(int iIndex);
}
