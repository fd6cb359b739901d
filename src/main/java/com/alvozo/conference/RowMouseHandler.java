/*
 * Handles mouse input on the member table. The platform popup gesture opens a participant menu for
 * the row under the pointer, and a plain click that is not a right click toggles that row's
 * listening flag, unless the member is requesting. The model is changed directly and then told to
 * refresh that row.
 */
package com.alvozo.conference;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class RowMouseHandler extends MouseAdapter {

    MemberTableModel model;
    MemberTable table;

    public RowMouseHandler(MemberTableModel model, MemberTable table) {
        this.model = model;
        this.table = table;
    }

    /** The popup trigger comes with the press on Linux, with the release on Windows. */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            mouseReleased(e);
    }

    public void mouseReleased(MouseEvent e) {
        Point point = e.getPoint();
        int row = table.rowAtPoint(point);
        if (e.isPopupTrigger()) {
            if (row > -1) {
                ParticipantPopupMenu popup = new ParticipantPopupMenu(table.strings,
                        model, row);
                Component component = e.getComponent();
                popup.show(component, e.getX(), e.getY());
            }
        } else if (!SwingUtilities.isRightMouseButton(e)) {
            // rowAtPoint gives -1 below the last row; getEntry then returns null, so isRequesting
            // and isListening report false and setListening does nothing.
            if (!model.isRequesting(row)) {
                Boolean oldValue = new Boolean(model.isListening(row));
                Boolean newValue = oldValue.booleanValue() ? Boolean.FALSE
                        : Boolean.TRUE;
                model.setListening(row, newValue.booleanValue());
                model.rowUpdated(row);
            }
        }

    }

}
