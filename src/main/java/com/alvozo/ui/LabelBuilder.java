/*
 * Builds a JLabel whose text comes from the resource string keyed "Label." plus the id; the
 * actions map is not used.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Configures Labels.
 */
class LabelBuilder implements ComponentBuilder {

    public Component buildComponent(Map context, Map actions, String id) {

        // Create label
        JLabel label = new JLabel();

        // Assign label text, if any
        String text = GuiBuilder.fromContext(context).getString("Label." + id);
        // A null lookup leaves the label without text.
        if (text != null) {
            label.setText(text);
        }

        return label;
    }

}
