/*
 * Shows the page count of the active view panel, as text such as " of 12 ", and keeps the label's
 * enabled state in step with the events it receives.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

class PageLabelListener implements PropertyChangeListener {
    JLabel label;
    GuiBuilder commands;
    /**
     * Last enabled value received, so switching to a multi-page panel restores it instead of
     * forcing the label on.
     */
    boolean enabled;

    public PageLabelListener(GuiBuilder commands, JLabel label) {
        this.label = label;
        this.commands = commands;
        this.enabled = true;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("activeViewPanelChanged")) {
            ViewPanel panel = (ViewPanel) evt.getNewValue();
            // With 12 pages and the default string, the text becomes " of 12 ". A null or
            // single-page panel blanks and disables the label without changing the stored flag.
            if (panel != null && panel.isMultiPage()) {
                String text = " " + commands.getStringOrDefault ("Dialog.GotoPage.Of", "of") + " " + Integer.toString (panel.getPageCount()) + " ";
                label.setText(text);
                label.setEnabled(enabled);
            } else {
                label.setText ("");
                label.setEnabled(false);
            }
        }
        // Not an else branch: both property names are checked on every event, and an enabled event
        // must carry a non-null Boolean.
        if (propertyName.equals("enabled")) {
            enabled = ((Boolean) evt.getNewValue()).booleanValue();
            label.setEnabled(enabled);
        }        
    }
}
