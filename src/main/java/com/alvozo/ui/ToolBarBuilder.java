package com.alvozo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * Class for building a JToolBar
 */
class ToolBarBuilder implements ComponentBuilder {

    /** Delegate builder for sub-components */
    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            builder for components of the JToolBar
     */
    public ToolBarBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    /**
     * Construct JToolBar
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            toolbar id
     * @return the configured JToolBar
     */
    public Component buildComponent(Map context, Map actions, String id) {

        NamedToolBar toolBar;
        Dimension separator = null;

        // These tool bars are vertical with fixed-size separators
        if (id.equals("Interact2D") || id.equals("Markup2D")
                || id.equals("Interact3D") || id.equals("Markup3D")
                || id.equals("Toggle3D") || id.equals("Navigate3D")) {
            toolBar = new NamedToolBar(SwingConstants.VERTICAL);
            separator = new Dimension(5, 11);

        } else {
            toolBar = new NamedToolBar(SwingConstants.HORIZONTAL);
        }

        // Record the orientation in the context
        context.put("orientation", new Integer(toolBar.getOrientation()));

        // The tool bar cannot be floated
        toolBar.setFloatable(false);

        // Build the toolbar components
        String[] toolBarResources = GuiBuilder.splitList(GuiBuilder.fromContext(
                context).getString("Toolbar." + id));
        for (int i = 0; i < toolBarResources.length; i++) {

            // If separator required, add separator
            if (toolBarResources[i].equals("-")) {
                if (separator == null)
                    toolBar.addSeparator();
                else
                    toolBar.addSeparator(separator);

                // Add toolbar component
            } else
                toolBar.add(delegate.buildComponent(context, actions,
                        toolBarResources[i]));
        }

        return toolBar;
    }

}
