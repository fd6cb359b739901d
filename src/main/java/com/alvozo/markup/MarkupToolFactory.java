/*
 * Factory creating a MarkupTool2 for a DocumentView and PropertyApplier, and exposing its
 * PropertySet.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;
import com.alvozo.util.PropertySet;

public interface MarkupToolFactory {
    public MarkupTool2 createTool(DocumentView dv, PropertyApplier app);
    
    public PropertySet getProperties();
}
