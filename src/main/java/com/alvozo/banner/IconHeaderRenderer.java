/*
 * Draws a table header cell as a fixed icon with no text; value, selection and focus are ignored,
 * so every header it renders looks the same.
 */
package com.alvozo.banner;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class IconHeaderRenderer  extends JLabel implements TableCellRenderer {

    ImageIcon icon;
    public IconHeaderRenderer(ImageIcon icon) {
        this.icon = icon;
        setOpaque(true);
    }
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col) {
        this.setIcon(icon);
        return this;
    }
}
