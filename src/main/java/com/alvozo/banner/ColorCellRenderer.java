/*
 * Paints a table cell as a solid block of its color using one label reused for every cell. When
 * bordered, a matte border of 2 pixels above and below and 5 at the sides, in the table's
 * selection or plain background color, frames the block so a selected cell stands out.
 */
package com.alvozo.banner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class ColorCellRenderer extends JLabel implements TableCellRenderer {
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean bordered = true;

    public ColorCellRenderer(boolean isBordered) {
        this.bordered = isBordered;
        setOpaque(true); //MUST do this for background to show up.
    }

    public Component getTableCellRendererComponent(
                            JTable table, Object color,
                            boolean isSelected, boolean hasFocus,
                            int row, int column) {
        setBackground((Color)color);
        if (bordered) {
            if (isSelected) {
                // Each border is made on first use and reused for every later cell.
                if (selectedBorder == null) {
                    selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }
        return this;
    }
}
