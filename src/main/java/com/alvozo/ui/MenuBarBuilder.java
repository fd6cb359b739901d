package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

import javax.swing.JMenuBar;

/**
 * Class for building the menubar.
 */
class MenuBarBuilder implements ComponentBuilder {

    /** Delegate builder for sub-components */
    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            builder for menubar sub-components (menu, menu items, etc.)
     */
    public MenuBarBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    /**
     * Construct the menubar
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            menubar id
     * @return the configured menubar
     */
    public Component buildComponent(Map context, Map actions, String id) {

        // Create menu bar
        JMenuBar menuBar = new JMenuBar();

        // Get group of resources in the menubar
        String[] resources = GuiBuilder.splitList(GuiBuilder.fromContext(
                context).getString("Menubar." + id));

        // Get the UI profile
        String profile = (String) (context.get("UIProfile"));

        // Configure the menubar
        for (int i = 0; i < resources.length; i++) {

            /*
             * Include the Conference menu only if the conference servlet is
             * set
             */
            if (!resources[i].equals("Conference")
                    || (((Boolean) (context.get("ConferenceServletSet")))
                           .booleanValue())) {

                /*
                 * In the view profile, the edit menu is left out.
                 */
                if (!profile.equals("view") || !resources[i].equals("edit")) {

                    menuBar.add(delegate.buildComponent(context, actions,
                            resources[i]));

                }
            }
        }

        return menuBar;
    }

}
