package edu.belsavel.utilities.timeline;

import javax.swing.DefaultListModel;

/**
 * A list of timeline nodes that tells its listeners about additions and removals.
 */
public class DefaultTlNodeListModel extends DefaultListModel<TimeLineNodeModel> implements TlNodeListModel
{
    @Override
    public TimeLineNodeModel getTlNodeAt(int iIndex)
    {
        return get(iIndex);
    }
}
