package com.alvozo.ui;

import com.alvozo.client.LineWidthComboBox;
import com.alvozo.util.Measurement;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Dialog for editing the lists of line widths per unit and choosing one.
 */
public class LineWidthDialog extends JDialog {

    public LineWidthDialog(Component parent, GuiBuilder which, LineWidthComboBox w) {
        super(JOptionPane.getFrameForComponent(parent), true);
        resources = which;
        settings = w;

        unitIndex = w.getSelectedUnit();
        selectedValue = null;

        buildLayout(parent);
    }

    /**
     * Opens this dialog for a modal interaction with the user and
     * returns the chosen measurement.
     */
    public Measurement chooseMeasurement() {
        // Select a button that matches the selected unit
        switch (unitIndex) {
        case 0:
            mmButton.doClick();
            break;
        case 1:
            inButton.doClick();
            break;
        case 2:
            ptButton.doClick();
            break;
        case 3:
            pxButton.doClick();
            break;
        }

        // Wait for user to close the dialog
        setVisible(true);

        // Assemble the selected value and its units
        Measurement selection = null;
        if (selectedValue != null)
            selection = new Measurement(selectedValue, unitIndex);
        return selection;
    }

    /**
     * Builds and lays out the user interface.
     */
    private void buildLayout(Component parent) {
        Container cont = getContentPane();
        cont.setLayout(new BorderLayout());

        setTitle(resources.getStringOrDefault(
                "Dialog.MeasurementChooser.LineWidth.Title", "Line Width"));

        // Tables of line widths
        mmTable = new JTable(
                new MeasurementTableModel(0,
                        settings.getWidths(0)));
        inTable = new JTable(
                new MeasurementTableModel(1,
                        settings.getWidths(1)));
        ptTable = new JTable(
                new MeasurementTableModel(2,
                        settings.getWidths(2)));
        pxTable = new JTable(
                new MeasurementTableModel(3,
                        settings.getWidths(3)));
        mmTable.setTableHeader(null);
        inTable.setTableHeader(null);
        ptTable.setTableHeader(null);
        pxTable.setTableHeader(null);
        FloatField ff = new FloatField(0,5);
        FloatCellEditor fce = new FloatCellEditor(ff);
        IntegerField fi = new IntegerField(0,5);
        IntegerCellEditor ice = new IntegerCellEditor(fi);
        mmTable.setDefaultEditor((floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass), fce);
        inTable.setDefaultEditor((floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass), fce);
        ptTable.setDefaultEditor((integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass), ice);
        pxTable.setDefaultEditor((floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass), fce);
        mmScroll = new JScrollPane(mmTable);
        inScroll = new JScrollPane(inTable);
        ptScroll = new JScrollPane(ptTable);
        pxScroll = new JScrollPane(pxTable);
        cards = new JPanel(new CardLayout());
        cards.add(mmScroll, new String("MM"));
        cards.add(inScroll, new String("IN"));
        cards.add(ptScroll, new String("PT"));
        cards.add(pxScroll, new String("PX"));
        cont.add(cards, BorderLayout.CENTER);

        JPanel east = new JPanel();
        east.setLayout(new GridLayout(2,1));
        Dimension bdims = new Dimension(85, 25);

        // Radio buttons for units
        String xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Millimeters.Item", "mm");
        mmButton = new JRadioButton(xx);
        mmButton.addActionListener(
                new LineWidthUnitListener(this, 0,
                        this));
        xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Inches.Item", "inches");
        inButton = new JRadioButton(xx);
        inButton.addActionListener(
                new LineWidthUnitListener(this, 1, this));
        xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Points.Item", "points");
        ptButton = new JRadioButton(xx);
        ptButton.addActionListener(
                new LineWidthUnitListener(this, 2, this));
        xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Pixels.Item", "pixels");
        pxButton = new JRadioButton(xx);
        pxButton.addActionListener(
                new LineWidthUnitListener(this, 3, this));
        JPanel unitsPanel = new JPanel();
        unitsPanel.setLayout(new GridLayout(4,1));
        unitsPanel.setBorder(
                BorderFactory.createTitledBorder(
                        resources.getStringOrDefault(
                                "Dialog.MeasurementChooser.Units.Label", "Units")));
        unitGroup = new ButtonGroup();
        unitGroup.add(mmButton);
        unitGroup.add(inButton);
        unitGroup.add(ptButton);
        unitGroup.add(pxButton);
        unitsPanel.add(mmButton);
        unitsPanel.add(inButton);
        unitsPanel.add(ptButton);
        unitsPanel.add(pxButton);
        east.add(unitsPanel);

        // Add and Remove buttons for indexing line widths
        xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Add.Label", "Add");
        addButton = new JButton(xx);
        addButton.setPreferredSize(bdims);
        addButton.setMinimumSize(bdims);
        addButton.setMaximumSize(bdims);
        addButton.addActionListener(new LineWidthAddListener(this));
        xx = resources.getStringOrDefault(
                "Dialog.MeasurementChooser.Remove.Label", "Remove");
        removeButton = new JButton(xx);
        removeButton.setPreferredSize(bdims);
        removeButton.setMinimumSize(bdims);
        removeButton.setMaximumSize(bdims);
        removeButton.addActionListener(new LineWidthRemoveListener(this));
        JPanel buttons = new JPanel();
        buttons.setLayout(new GridLayout(2, 1));
        JPanel addPanel = new JPanel();
        addPanel.add(addButton);
        JPanel removePanel = new JPanel();
        removePanel.add(removeButton);
        buttons.add(addPanel);
        buttons.add(removePanel);
        east.add(buttons);
        cont.add(east, BorderLayout.EAST);

        // Add buttons for closing the dialog
        okButton = new JButton(
                resources.getStringOrDefault("Dialog.Button.OK", "OK") );
        okButton.addActionListener( new LineWidthOkListener( this) );
        okButton.setPreferredSize( new Dimension( 83,27));
        cancelButton = new JButton( resources.getStringOrDefault(
                "Dialog.Button.Cancel", "Cancel") );
        cancelButton.addActionListener( new LineWidthCancelListener( this ) );
        cancelButton.setPreferredSize( new Dimension( 83,27));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add( okButton);
        buttonPanel.add( cancelButton);
        JPanel loweastPanel = new JPanel();
        loweastPanel.setLayout(new  BorderLayout());
        loweastPanel.setBorder( BorderFactory.createEmptyBorder(2,5,3,5));
        loweastPanel.add( buttonPanel, BorderLayout.EAST);
        cont.add(loweastPanel, BorderLayout.SOUTH);

        if (parent != null) {
            Point p = parent.getLocationOnScreen();
            p.x -= 95;
            setLocation(p);
        }
        setResizable(true);

        pack();

        setSize(200, 280);
    }

    /**
     * Displays the given units in a card showing.
     */
    public void showUnits(int units) {
        unitIndex = units;
        CardLayout cl = (CardLayout)(cards.getLayout());
        switch (units) {
        case 0:
            cl.show(cards, new String("MM"));
            break;
        case 1:
            cl.show(cards, new String("IN"));
            break;
        case 2:
            cl.show(cards, new String("PT"));
            break;
        case 3:
            cl.show(cards, new String("PX"));
            break;
        }

        // Select the first row in the current table.
        JTable table = currentTable();
        if (table.getRowCount() > 0) {
            table.clearSelection();
            table.addRowSelectionInterval(0, 0);
        }

        // Disable the Remove button if there's only one row.
        if (table.getRowCount() == 1)
            removeButton.setEnabled(false);

        // Enable the Remove button if there's more than one row.
        else
            removeButton.setEnabled(true);
    }

    /**
     * Gets the table that's displayed in the current view.
     */
    private JTable currentTable() {
        switch (unitIndex) {
        case 0:
            return mmTable;
        case 1:
            return inTable;
        case 2:
            return ptTable;
        case 3:
            return pxTable;
        }
        return null;
    }

    /**
     * Adds a row to the table in the current view.
     */
    private void addRow() {
        // Get the current table
        JTable table = currentTable();
        if (table == null)
            return;
        MeasurementTableModel model = (MeasurementTableModel)table.getModel();

        // Insert a row
        int row = table.getSelectedRow();
        row = (row == -1) ? 0: row;
        model.insertRow(row);
        if (row > -1) {
            table.clearSelection();
            table.editCellAt(row, 0);
        }

        // Enable the Remove button if there's more than one row.
        if (table.getRowCount() > 1)
            removeButton.setEnabled(true);
    }

    /**
     * Removes a row from the table in the current view.
     */
    private void removeRow() {
        // Get the current table
        JTable table = currentTable();
        if (table == null)
            return;
        int row = table.getSelectedRow();
        if (row == -1)
            return;
        MeasurementTableModel model = (MeasurementTableModel)table.getModel();

        // Remove the row
        model.removeRow(row);

        // Select the nearest row or the last row if there are any.
        int rowCount = model.getRowCount();
        int next = -1;
        if (rowCount > 0) {
            if (row < rowCount)
                next = row;
            else
                next = rowCount - 1;
            table.clearSelection();
            table.setEditingRow(next);
            table.addRowSelectionInterval(next, next);
        }

        // Disable the Remove button if there's only one row.
        if (table.getRowCount() == 1)
            removeButton.setEnabled(false);
    }

    /**
     * Copies the widths from the table model to the given width list.
     */
    private void storeWidths(int units, MeasurementTableModel model, List widths) {
        // Commit the width values that we display to the widths.
        widths.clear();
        int c = model.getRowCount();
        for (int i = 0; i < c; i++) {
            Object x = model.getValueAt(i, 0);
            float w = 0;
            if (x instanceof Number) {
                Number n = (Number)x;
                w = n.floatValue();
            }
            widths.add(i, new Measurement(w, units));
        }
    }

    /**
     * Copies everything to the settings and closes the dialog.
     */
    private void commit() {
        // Remember the selected width
        JTable table = currentTable();
        TableCellEditor editor = table.getCellEditor();
        if (editor != null)
            editor.stopCellEditing();
        int row = table.getSelectedRow();
        MeasurementTableModel model = (MeasurementTableModel)table.getModel();

        // Get the selected value from the table
        if (row == -1 && model.getRowCount() > 0)
            row = 0;
        if (row != -1) {
            Object x = model.getValueAt(row, 0);
            if (x instanceof Number) {
                Number n = (Number)x;
                selectedValue = new Float(n.floatValue());
            }
        }

        // Copy all the values from the tables to the settings.
        storeWidths(0,
                (MeasurementTableModel)mmTable.getModel(),
                settings.getWidths(0));
        storeWidths(1,
                (MeasurementTableModel)inTable.getModel(),
                settings.getWidths(1));
        storeWidths(2,
                (MeasurementTableModel)ptTable.getModel(),
                settings.getWidths(2));
        storeWidths(3,
                (MeasurementTableModel)pxTable.getModel(),
                settings.getWidths(3));
        dispose();
    }

    /**
     * Closes the dialog without storing the widths.
     */
    private void cancel() {
        dispose();
    }


    /**
     * The units of the currently showing table.
     */
    int unitIndex;

    /**
     * The value chosen by the user.
     */
    Float selectedValue;

    /**
     * The tables of line widths.
     */
    JTable mmTable, inTable, ptTable, pxTable;
    JScrollPane mmScroll, inScroll, ptScroll, pxScroll;
    JPanel cards;

    /**
     * Buttons for adding and removing rows from the tables.
     */
    JButton addButton, removeButton;

    /**
     * Radio buttons for choosing a unit.
     */
    ButtonGroup unitGroup;
    JRadioButton mmButton, inButton, ptButton, pxButton;

    /**
     * Buttons to accept or discard any changes to the line widths.
     */
    JButton okButton;
    JButton cancelButton;

    private GuiBuilder resources;
    private LineWidthComboBox settings;

    static Class floatClass;
    static Class integerClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    static void doAddRow(LineWidthDialog dialog) {
        dialog.addRow();
    }

    static void doRemoveRow(LineWidthDialog dialog) {
        dialog.removeRow();
    }

    static void doCommit(LineWidthDialog dialog) {
        dialog.commit();
    }

    static void doCancel(LineWidthDialog dialog) {
        dialog.cancel();
    }

}
