/*
 * Draws the status column of the conference member table as three white, opaque labels side by
 * side, each showing an icon for one flag of the row. The same panel instance is returned for
 * every cell, so each call sets all three icons again from the MemberTableModel for that row. The
 * value, selection and focus arguments are ignored.
 */
package com.alvozo.conference;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * ParticipantStatusRenderer is a JPanel based renderer used for Status
 * column in the conference MemberTable.
 */
class ParticipantStatusRenderer extends JPanel implements TableCellRenderer {

    MemberTableModel        model;
    JLabel                  listenLabel;
    JLabel                  chatLabel;
    JLabel                  presenterLabel;
    Icon                    onIcon;
    Icon                    chatIcon;
    Icon                    presenterIcon;
    Icon                    requestIcon;
    Icon                    blankIcon;

    /**
     * Constructor
     */
    public ParticipantStatusRenderer(MemberTableModel model,
             Icon onIcon, Icon chatIcon, Icon presenterIcon, Icon requestIcon, Icon blankIcon) {

        // set model

        this.model = model;

        // set properties

        this.onIcon = onIcon;
        this.chatIcon = chatIcon;
        this.presenterIcon = presenterIcon;
        this.requestIcon = requestIcon;
        this.blankIcon = blankIcon;

        // build layout

        setLayout(new GridLayout(1,3));

        listenLabel = new JLabel();
        chatLabel = new JLabel();
        presenterLabel = new JLabel();

        // The labels are made opaque with a white background so every cell paints white, whether
        // or not it is selected.
        listenLabel.setOpaque(true);
        listenLabel.setBackground(Color.white);
        add(listenLabel);

        chatLabel.setOpaque(true);
        chatLabel.setBackground(Color.white);
        add(chatLabel);

        presenterLabel.setOpaque(true);
        presenterLabel.setBackground(Color.white);
        add(presenterLabel);

    }

    /**
     * Sets the rendered content for the specified cell.
     */
    public Component getTableCellRendererComponent(JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row, int column) {

        setBackground(Color.white);

        // set listen icon

        if (model.isHost(row) == true)
            listenLabel.setIcon(onIcon);

        else
            listenLabel.setIcon(null);

        // set chat icon

        if (model.isPresenter(row) == true)
            chatLabel.setIcon(chatIcon);

        else
            chatLabel.setIcon(null);

        // set presenter icon

        if (model.isRequesting(row) == true) {

            presenterLabel.setIcon(presenterIcon);
        }

        else if (model.isListening(row) == true) {

            presenterLabel.setIcon(requestIcon);
        }

        else {

            presenterLabel.setIcon(blankIcon);
        }

        return this;
    }

}
