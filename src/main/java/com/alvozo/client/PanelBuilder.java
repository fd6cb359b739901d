/*
 * Builds a ColorChooserPanel from shared objects looked up by fixed keys in the context map,
 * passing the actions map and id through unchanged.
 */
package com.alvozo.client;

import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

import java.awt.Component;
import java.util.Map;

class PanelBuilder
    implements ComponentBuilder
{

    PanelBuilder()
    {
    }

    public Component buildComponent(Map context, Map actions, String id)
    {
        // A value of another type under these keys throws ClassCastException, while an absent key
        // simply passes null on to the panel.
        GuiBuilder guiBuilder = (GuiBuilder)context.get("GUIBuilder");
        SelectionPropertyBridge selectionManager = (SelectionPropertyBridge)context.get("MarkupManager");
        ColorChooser colorChooser = (ColorChooser)context.get("PaletteManager");
        boolean toolBar3D = false;
        Object obj = context.get("3D Tool Bar");
        // Only a Boolean is honoured, so a missing or non-Boolean value leaves toolBar3D false.
        if(obj != null && (obj instanceof Boolean))
            toolBar3D = ((Boolean)obj).booleanValue();
        ColorChooserPanel panel = new ColorChooserPanel(actions, id, guiBuilder, selectionManager, colorChooser, toolBar3D);
        return panel;
    }
}
