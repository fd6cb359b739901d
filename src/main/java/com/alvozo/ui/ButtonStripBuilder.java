/*
 * Builds a drop-down tool strip from the comma-separated command list under ButtonStrip.<id>. Each
 * entry is built through the delegate and added to a new PopupToolBar, which sits in the context
 * under DropDownButton during the loop. The first item's button becomes the main button.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

class ButtonStripBuilder implements ComponentBuilder {
    ComponentBuilder delegate;

    public ButtonStripBuilder(ComponentBuilder delegate_) {
    	super();
        delegate = delegate_;

    }

    public Component buildComponent(Map context, Map actions, String id) {

        int o = ((Integer) context.get("orientation")).intValue();
        GuiBuilder builder = GuiBuilder.fromContext(context);
        Dimension size = builder.getToolBarButtonSize(context);
        Dimension itemSize = new Dimension(size);
        
        // Orientation 1 pads 4 wide and 12 high, orientation 0 the reverse: a 25x25 button gives a
        // 29x37 or 37x29 strip.
        if (o == 1) {
            size.width += 4;
            size.height += 12;
        }

        if (o == 0) {
            size.width += 12;
            size.height += 4;
        }

        PopupToolBar dropdown = new PopupToolBar(new Integer(o), itemSize);
        dropdown.setPreferredSize(size);
        dropdown.setMinimumSize(size);
        dropdown.setMaximumSize(size);
        context.put("DropDownButton", dropdown);

        String commands = builder.getString("ButtonStrip." + id);

        String[] commandlist = GuiBuilder.splitList(commands);
        ToolMenuItem item0 = null;
        
        for (int j = 0; j < commandlist.length; j++) {
            ToolMenuItem item = (ToolMenuItem)delegate.buildComponent(context,
                    actions, commandlist[j]);
            if (item0 == null)
            	item0 = item;
            dropdown.addMenuItem(item); 

        }

        // Removed so later builds with this context attach nothing to this strip.
        context.remove("DropDownButton");
		
		if (item0 != null){
			dropdown.setMainButton(item0.getTarget());
			return dropdown;
		}
		else {
			// An empty command list yields null, not an empty strip.
			return(null);
		}
    }
}
