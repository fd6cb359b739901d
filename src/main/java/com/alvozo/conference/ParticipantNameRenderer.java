package com.alvozo.conference;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * ParticipantNameRenderer is the renderer used for Participant Name column
 * in the conference MemberTable.
 */
class ParticipantNameRenderer extends JLabel implements TableCellRenderer {

    MemberTableModel model;

    /**
     * Constructs a ParticipantNameRenderer with specified model
     */
    public ParticipantNameRenderer(MemberTableModel model) {
        this.model = model;

        setOpaque(true);
    }

    /**
     * Sets the rendered content for the specified cell.
     */
    public Component getTableCellRendererComponent(JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row, int column) {


        // set values

        setText(model.getRowName(row));
        setForeground(model.getRowColor(row));
        setBackground(Color.white);

        return this;
    }
}
