package com.alvozo.markup;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;

/**
 * Supplies labels for symbols.
 */

public class LabelProvider { 
    public LabelProvider(GuiBuilder builder, ViewPanel panel) { }

    /**
     * Returns the label for the given symbol name; always empty.
     */
    public String getLabel(String symbolName) { return ""; }
}
