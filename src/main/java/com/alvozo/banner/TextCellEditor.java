/*
 * Edits the text column by handing out the row's own text area, keeping at most one area expanded.
 * Starting an edit collapses any other expanded area, expands the chosen one, loads the cell value
 * and resizes its row.
 */
package com.alvozo.banner;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TextCellEditor extends AbstractCellEditor implements TableCellEditor {

    private BannerTextArea[] areas;
    private int selectedRow;
    private int column;

    public TextCellEditor(BannerTextArea[] areas, int column) {
        this.areas = areas;
        this.column = column;
        selectedRow = 0;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    //Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
        // Reads the row last passed to getTableCellEditorComponent, which is row 0 before any edit
        // starts.
        return areas[selectedRow].getText();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int rowIndex,
                                                 int columnIndex) {

        selectedRow = rowIndex;

        // collapse other editors
        for (int i = 0; i < areas.length; i++) {
            // E.g. starting an edit on row 2 while row 0 is expanded shrinks row 0 back to its
            // preferred height.
            if (i != rowIndex && areas[i].getExpanded()) {
                areas[i].setExpanded(false);
                areas[i].fitRowHeight();
            }
        }

        // expand selected editor
        if (areas[rowIndex].getExpanded() == false) {
            areas[rowIndex].setExpanded(true);
        }

        // A null cell leaves the area's current text unchanged.
        if (table.getValueAt(rowIndex, columnIndex) != null) {
            areas[rowIndex].setText(table.getValueAt(rowIndex, columnIndex).toString());
        }
        areas[rowIndex].fitRowHeight();
        return areas[rowIndex];
    }
}
