/*
 * Configures a headerless, single-selection JTable over a MemberTableModel. The flag column gets a
 * fixed 57-pixel width and a status renderer fed with five icons, the name column gets a name
 * renderer, and a RowMouseHandler turns clicks into listening toggles or a popup menu. The
 * GuiBuilder is kept so that handler can hand its strings to the popup.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Utility;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class MemberTable extends JTable {

    GuiBuilder strings;

    public MemberTable(MemberTableModel model, GuiBuilder strings) {

        super(model);
        this.strings = strings;
        this.setGridColor(Color.white);
        setTableHeader(null);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The handler reads this table's strings field when it builds a popup; the field is
        // assigned above, before any click can arrive.
        addMouseListener(new RowMouseHandler(model, this));
        ImageIcon listenOnIcon = Utility.getIcon(strings.
                                                 getString("Dialog.Conference.Icon.ListenOn"));
        ImageIcon listenOffIcon = Utility.getIcon(strings.
                                                  getString("Dialog.Conference.Icon.ListenOff"));
        ImageIcon currentUserIcon = Utility.getIcon(strings.
                                                    getString("Dialog.Conference.Icon.CurrentUser"));
        ImageIcon hostIcon = Utility.getIcon(strings.
                                             getString("Dialog.Conference.Icon.Host"));
        ImageIcon presenterIcon = Utility.getIcon(strings.
                                                  getString("Dialog.Conference.Icon.Presenter"));

        // Set up the flag column
        TableColumn flagcolumn = this.getColumnModel().getColumn(model.
                columnFlag);
        // Preferred, maximum and minimum width are all set to this value and resizing is disabled,
        // so the flag column stays exactly 57 pixels wide whatever the table's width.
        int FIXED_WIDTH = 57;
        flagcolumn.setPreferredWidth(FIXED_WIDTH);
        flagcolumn.setMaxWidth(FIXED_WIDTH);
        flagcolumn.setMinWidth(FIXED_WIDTH);
        // Make sure user cannot adjust the column size
        flagcolumn.setResizable(false);
        flagcolumn.setCellRenderer(new ParticipantStatusRenderer(
                model, hostIcon, presenterIcon, currentUserIcon,
                listenOnIcon, listenOffIcon));

        // Set up the rendering for the name column
        getColumnModel().getColumn(model.
                                   columnName).
                setCellRenderer(new ParticipantNameRenderer(model));

    }
}
