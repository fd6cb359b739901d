package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each file of the Close Files dialog as a check box that is ticked when the file is selected to close
 */
class CloseFilesCellRenderer extends JCheckBox implements ListCellRenderer
{
    private final CloseFilesDialog dialog;

    CloseFilesCellRenderer(CloseFilesDialog dialog, GuiBuilder localizer)
    {
        this.dialog = dialog;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        setText(String.valueOf(value));
        setSelected(dialog.selected[index]);
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setEnabled(list.isEnabled());
        return this;
    }
}
