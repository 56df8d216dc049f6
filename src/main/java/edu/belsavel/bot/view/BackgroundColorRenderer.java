/*
 * Renders each summary table cell as text. A cell is colored only when its column name matches,
 * ignoring case, the summary's safe, unknown, science or health-safety header and isPositive
 * accepts its value; other cells take the table's normal or selection colors. Status cells whose
 * text is neither "completed" nor "complete" are shown bold.
 */
package edu.belsavel.bot.view;

import edu.belsavel.bot.tool.BotResultSummary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BackgroundColorRenderer extends DefaultTableCellRenderer {

    Vector vRowFont = null;
    protected boolean bSelected = false;
    protected boolean bHasFocus = false;
    protected boolean bBold = false;
    boolean[] boldRowArray = null;

    protected Color backColor = null;
    protected Color lightBlue = new Color(125, 125, 255);
    protected Color green = new Color(125, 255, 125);
    protected Color orange = Color.orange;
    protected Color red = Color.red;

    BackgroundColorRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int col) {

        // Show the value as text, empty for null
        super.setValue((value == null) ? "" : value.toString());

        // Derive the column header values
        String sUnknown = BotResultSummary.getColumnHeaders()[BotResultSummary.COLUMN_UNKNOWN];
        String sSafe = BotResultSummary.getColumnHeaders()[BotResultSummary.COLUMN_SAFE];
        String sScience = BotResultSummary.getColumnHeaders()[BotResultSummary.COLUMN_SCIENCE];
        String sHealthSafety = BotResultSummary.getColumnHeaders()[BotResultSummary.COLUMN_HEALTH_SAFETY];

        // Positive counts in the result columns get their category color; everything else uses the table colors.
        setForeground(table.getForeground());
        if( table.getColumnName(col).equalsIgnoreCase(sSafe) && isPositive( value ) ) {
        	// A selected cell gets a darker shade of its category color, so the selection stays
        	// visible without losing the category.
        	this.setBackground( isSelected ? green.darker() : green );
        } else if( table.getColumnName(col).equalsIgnoreCase(sUnknown) && isPositive( value ) ) {
        	this.setBackground( isSelected ? lightBlue.darker() : lightBlue );
        } else if( table.getColumnName(col).equalsIgnoreCase(sScience) && isPositive( value ) ) {
        	this.setBackground( isSelected ? orange.darker() : orange );
        } else if( table.getColumnName(col).equalsIgnoreCase(sHealthSafety) && isPositive( value ) ) {
        	this.setBackground( isSelected ? red.darker() : red );
        } else {
        	// Both colors must be reset here because the same renderer instance paints every cell,
        	// so an earlier cell's category background would otherwise carry over.
        	setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        	setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        }

        // Be sure to reset the normal font unless we are coloring a non-completed status BOLD
        Font cellFont = table.getFont().deriveFont(Font.PLAIN, table.getFont().getSize());
        String sStatus = BotResultSummary.getColumnHeaders()[BotResultSummary.COLUMN_STATUS];
        // For example, "Running" gives bold, "COMPLETE" stays plain, and a null status stays
        // plain.
        if( table.getColumnName(col).equalsIgnoreCase(sStatus) && (value!=null) && !(value.toString().equalsIgnoreCase("completed") || value.toString().equalsIgnoreCase("complete")) )
        	cellFont = table.getFont().deriveFont(Font.BOLD, table.getFont().getSize());
        setFont(cellFont);

        // The same component is returned for every cell and is reconfigured on the next call.
        return this;

    }

    /**
     * Trims the text and accepts only integers above zero. For example, " 3 " gives true, while
     * "0", "-1", null and blank give false. "2.5" throws NumberFormatException, which is printed
     * and gives false.
     */
    protected boolean isPositive( Object value ) {
    	boolean bIsPositive = false;
    	if( (value != null) && (value.toString().trim().length() > 0) ) {
    		try {
	    		int iValue = Integer.parseInt(value.toString().trim());
	    		if( iValue > 0 )
	    			bIsPositive = true;
    		} catch( NumberFormatException ex ) {
    			ex.printStackTrace();
    		}
    	}
    	return bIsPositive;
    }

		
}
