package com.alvozo.ui;

import com.alvozo.client.ColorChooserPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Builds JPanels.
 */
class PanelBuilder implements ComponentBuilder {

    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            builder for panel sub-components (buttons, toolbars, etc.)
     */
    public PanelBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    /**
     * Construct JPanel from JToolBars and buttons
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            actions contained in the panel
     * @param id
     *            panel id
     * @return the configured JPanel
     */
    public Component buildComponent(Map context, Map actions, String id) {

        // Create panel
        JPanel panel = new JPanel();

        // Construct the top level tool bar for the panel
        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);

        // Tool bars in the panel cannot be floated
        toolBar.setFloatable(false);

        // Components of the panel will be configured with a "Grid Bag Layout"
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);

        // Get the reference IDs for the panel
        String[] panelResources = GuiBuilder.splitList(GuiBuilder
               .fromContext(context).getString("Panel." + id));

        // Configure each sub-component
        for (int i = 0; i < panelResources.length; i++) {

            // If separator (divider) encountered ...
            if (panelResources[i].equals("|")) {

                // Deposit the current tool bar
                if (toolBar.getComponentCount() > 0) {

                    gbc.gridwidth = GridBagConstraints.REMAINDER;
                    gbc.gridheight = 1;
                    gbc.anchor = GridBagConstraints.WEST;

                    panel.add(toolBar, gbc);
                }

                // Make room for a new tool bar
                toolBar = new JToolBar(SwingConstants.HORIZONTAL);
                toolBar.setFloatable(false);

            } else {

                // Construct sub-component
                Component component = delegate.buildComponent(context, actions,
                        panelResources[i]);

                /*
                 * A ColorChooserPanel is placed directly on the panel; other
                 * components go into the current tool bar.
                 */
                if (!(component instanceof ColorChooserPanel)) {
                    toolBar.add(component);

                } else {

                    gbc.gridwidth = GridBagConstraints.REMAINDER;
                    gbc.gridheight = 7;
                    gbc.anchor = GridBagConstraints.WEST;

                    panel.add(component, gbc);
                }
            }
        }

        // Add the final tool bar, if any
        if (toolBar.getComponentCount() > 0) {
            panel.add(toolBar);
        }

        return panel;
    }

}
