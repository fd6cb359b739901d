/*
 * Renders each text cell with that row's own text area, loading the value first (null becomes
 * empty) so its height fitting applies to the row.
 */
package com.alvozo.banner;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TextAreaRenderer implements TableCellRenderer {

    private BannerTextArea[] editors;

    public TextAreaRenderer(BannerTextArea[] editors) {
        this.editors = editors;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        editors[row].setText(value == null ? "" : (String)value);
        return editors[row];
    }
}
