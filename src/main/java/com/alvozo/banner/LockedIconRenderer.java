/*
 * Draws the lock column with one reused label: a true value leaves the cell blank and a false one
 * shows the locked icon.
 */
package com.alvozo.banner;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class LockedIconRenderer extends JLabel implements TableCellRenderer {

    ImageIcon lockedIcon;

    public LockedIconRenderer(ImageIcon lockedIcon) {
        this.lockedIcon = lockedIcon;
        setOpaque(true); //MUST do this for background to show up.
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col) {

        // The value must be a Boolean, so null or another type fails here; both branches set the
        // icon because the label carries over from the previous cell.
        Boolean b = (Boolean)value;
        if (b.booleanValue()) {
            this.setIcon(null);
        } else {
            this.setIcon(lockedIcon);
        }
        return this;
    }
}
