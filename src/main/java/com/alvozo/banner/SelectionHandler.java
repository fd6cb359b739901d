package com.alvozo.banner;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
* Enables the variable insertion controls only for rows the model marks as enabled
*/
class SelectionHandler implements ListSelectionListener {
    BannerSetupDialog dialog;
    JTable table;
    public SelectionHandler(BannerSetupDialog dialog, JTable table) {
        this.dialog = dialog; this.table = table;
    }
    public void valueChanged(ListSelectionEvent e) {
        BannerTableModel model = (BannerTableModel)table.getModel();
        dialog.setControlsEnabled(model.isRowEnabled(table.getSelectedRow()));
    }
}
