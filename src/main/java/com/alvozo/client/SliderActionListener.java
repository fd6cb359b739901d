/*
 * Reacts to the unit choice in FilePropertiesDialog by matching the action command against the
 * dialog's pixels, centimeters and inches labels to set unit mode 0, 1 or 2. It then refreshes the
 * width and height fields using values[0] and values[1]. An unmatched command leaves the mode as
 * it was but still refreshes both fields.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SliderActionListener implements ActionListener {

    public SliderActionListener(FilePropertiesDialog dialog, double sizes[]) {
        super();
        this.dialog = dialog;
        values = null;
        values = sizes;
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(dialog.pixelsLabel))
            FilePropertiesDialog.setUnitMode(dialog, 0);
        else
        if(e.getActionCommand().equals(dialog.centimetersLabel))
            FilePropertiesDialog.setUnitMode(dialog, 1);
        else
        if(e.getActionCommand().equals(dialog.inchesLabel))
            FilePropertiesDialog.setUnitMode(dialog, 2);
        FilePropertiesDialog.updateField(dialog, dialog.widthField, dialog.pageWidth, values[0]);
        FilePropertiesDialog.updateField(dialog, dialog.heightField, dialog.pageHeight, values[1]);
    }

    double values[];
    private final FilePropertiesDialog dialog;
}
