/*
 * Holds the display data for one layer, and toString returns the name so list widgets show it. The
 * styled flag records whether a style was supplied: only the longer constructor sets it true.
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;

class LayerInfo
{
    DocumentView document;
    String name;
    int index;
    String description;
    short style;
    boolean styled;
    boolean visible;
    boolean locked;

    private final LayersDialogHost owner;
    
    public LayerInfo(LayersDialogHost o, DocumentView document, String name, int index, String description, short style, boolean visible, boolean locked)
    {
	// Delegating sets the shared fields and styled false first, and the lines after it overwrite
	// the style and the flag.
	this(o, document, name, index, description, visible, locked);
	this.style = style;
	styled = true;
    }
    
    public LayerInfo(LayersDialogHost o, DocumentView document, String name, int index, String description, boolean visible, boolean locked)
    {
        this.owner = o;
	this.document = document;
	this.name = name;
	this.index = index;
	this.description = description;
	this.visible = visible;
	this.locked = locked;
	styled = false;
    }

    public String toString()
    {
	return name;
    }
}
