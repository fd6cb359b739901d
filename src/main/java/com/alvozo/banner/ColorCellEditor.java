/*
 * Edits a color cell with a borderless button that opens the color chooser when pressed. The table
 * hands in the cell's color through getTableCellEditorComponent, the chooser's answer replaces it,
 * and ending the edit lets the table read it back through getCellEditorValue.
 */
package com.alvozo.banner;

import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.ColorChooserDialog;
import com.alvozo.ui.GuiBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    GuiBuilder resources;
    ColorChooser colorChooser;
    Color color;
    JButton button;
    ColorChooserDialog popup;

    public ColorCellEditor(GuiBuilder resources, ColorChooser colorChooser) {
        this.resources = resources;
        this.colorChooser = colorChooser;
        this.button = new JButton();
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    public void actionPerformed(ActionEvent e) {
        button.setBackground(color);
        // Whatever chooseColor returns becomes the cell's value once editing stops.
        color = colorChooser.chooseColor(button,color);
        fireEditingStopped();  //Make the renderer reappear.
        return;
    }

    //Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
        return color;
    }

    //Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // The cell value must be a Color or null, or this cast fails.
        color = (Color)value;
        return button;
    }
}
