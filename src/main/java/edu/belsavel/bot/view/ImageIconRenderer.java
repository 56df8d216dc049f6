package edu.belsavel.bot.view;

import edu.belsavel.bot.images.BotImages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a concern text ("Health", "Science", "Safe", "Unknown") with its icon; any other value
 * is shown as text with no icon.
 */
public class ImageIconRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iSelected, boolean iHasFocus,
            int iRow, int iColumn) {
        super.getTableCellRendererComponent(iTable, iValue, iSelected, iHasFocus, iRow, iColumn);
        setIcon((iValue == null) ? null : BotImages.getConcernIcon(iValue.toString()));
        return this;
    }
}
