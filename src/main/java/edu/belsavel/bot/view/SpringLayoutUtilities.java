package edu.belsavel.bot.view;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out components in a compact grid with a SpringLayout: each column as wide as its widest
 * component, each row as high as its highest.
 */
public final class SpringLayoutUtilities {

    private static final int PAD = 4;

    private SpringLayoutUtilities() {
    }

    /**
     * A panel with the components placed row by row in iRows rows of iColumns columns.
     *
     * @throws IllegalArgumentException if there are fewer components than cells
     */
    public static JPanel createSpringPanel(List<? extends Component> iComponents, int iRows, int iColumns) {
        if (iComponents.size() < iRows * iColumns) {
            throw new IllegalArgumentException(iComponents.size() + " components for " + iRows + "x" + iColumns + " cells");
        }
        SpringLayout lLayout = new SpringLayout();
        JPanel lPanel = new JPanel(lLayout);
        for (int i = 0; i < iRows * iColumns; i++) {
            lPanel.add(iComponents.get(i));
        }

        Spring lX = Spring.constant(PAD);
        for (int c = 0; c < iColumns; c++) {
            Spring lWidth = Spring.constant(0);
            for (int r = 0; r < iRows; r++) {
                lWidth = Spring.max(lWidth, lLayout.getConstraints(lPanel.getComponent(r * iColumns + c)).getWidth());
            }
            for (int r = 0; r < iRows; r++) {
                SpringLayout.Constraints lCell = lLayout.getConstraints(lPanel.getComponent(r * iColumns + c));
                lCell.setX(lX);
                lCell.setWidth(lWidth);
            }
            lX = Spring.sum(lX, Spring.sum(lWidth, Spring.constant(PAD)));
        }

        Spring lY = Spring.constant(PAD);
        for (int r = 0; r < iRows; r++) {
            Spring lHeight = Spring.constant(0);
            for (int c = 0; c < iColumns; c++) {
                lHeight = Spring.max(lHeight, lLayout.getConstraints(lPanel.getComponent(r * iColumns + c)).getHeight());
            }
            for (int c = 0; c < iColumns; c++) {
                SpringLayout.Constraints lCell = lLayout.getConstraints(lPanel.getComponent(r * iColumns + c));
                lCell.setY(lY);
                lCell.setHeight(lHeight);
            }
            lY = Spring.sum(lY, Spring.sum(lHeight, Spring.constant(PAD)));
        }

        SpringLayout.Constraints lPanelConstraints = lLayout.getConstraints(lPanel);
        lPanelConstraints.setConstraint(SpringLayout.SOUTH, lY);
        lPanelConstraints.setConstraint(SpringLayout.EAST, lX);
        return lPanel;
    }
}
