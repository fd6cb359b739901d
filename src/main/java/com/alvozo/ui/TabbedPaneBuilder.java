/*
 * Builds a JTabbedPane from the resource string keyed "TabbedPane." plus the id, which is split
 * into panel ids. Each panel's component comes from the injected delegate, and its tab title and
 * tooltip are read from "Panel.<id>.Label" and "Panel.<id>.TipText".
 */
package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * Configures JTabbedPanes.
 */
class TabbedPaneBuilder implements ComponentBuilder {

    /**
     * Builds the content of every tab, so a null delegate throws on the first panel.
     */
    ComponentBuilder delegate;

    public TabbedPaneBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    public Component buildComponent(Map context, Map actions, String id) {

        JTabbedPane tabbedPane;

        // Create Tabbed Pane
        tabbedPane = new JTabbedPane();

        // Construct panels
        String[] panelResources = GuiBuilder.splitList(GuiBuilder
               .fromContext(context).getString("TabbedPane." + id));

        // Tabs are added in list order, so for panel ids a then b, tab index 0 holds panel a.
        for (int i = 0; i < panelResources.length; i++) {

            // Add each panel as a tab with label and tip text, without icon
            tabbedPane
                   .addTab(
                            GuiBuilder.fromContext(context).getString(
                                    "Panel." + panelResources[i] + ".Label"),
                            null, delegate.buildComponent(context, actions,
                                    panelResources[i]), GuiBuilder.fromContext(
                                    context).getString(
                                    "Panel." + panelResources[i] + ".TipText"));

        }

        return tabbedPane;
    }

}
