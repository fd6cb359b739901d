package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Builds a Divider component, a fixed-size label with optional tool tip and
 * image.
 */
class DividerBuilder implements ComponentBuilder {

    public Component buildComponent(Map context, Map actions, String id) {

        // Create label
        JLabel label = new JLabel();

        // Set label tool tip
        String tipText = GuiBuilder.fromContext(context).getString(
                "Divider." + id + ".TipText");
        if (tipText != null) {
            label.setToolTipText(tipText);
        }

        // Set label icon
        String imageName = GuiBuilder.fromContext(context).getString(
                "Divider." + id + ".Image");
        if (imageName != null) {
            label.setIcon(Utility.getIcon(imageName));
        }

        // Define overall dimensions
        label.setMaximumSize(new Dimension(100, 10));
        label.setMinimumSize(new Dimension(100, 10));
        label.setPreferredSize(new Dimension(100, 10));

        return label;
    }

}
