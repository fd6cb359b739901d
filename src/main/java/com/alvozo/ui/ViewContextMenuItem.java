package com.alvozo.ui;

import com.alvozo.markup.CanvasMarkupTool;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentView;

/** <CODE>ViewContextMenuItem</CODE> is a specializations of the <CODE>
*  ContextMenuItem</CODE> class.
*/

class ViewContextMenuItem extends ContextMenuItem
{
	/** A matching object */
	ToolManager viewContext;

	/** Constructor for a ViewContextMenuItem. */
	public ViewContextMenuItem(String name, 
	                           GuiBuilder factory, 
	                           ToolManager viewContext)
	{
		super(name, factory);
		this.viewContext = viewContext;
	}

	/** Determines if this view can accept the manipulation operation that is
	*  defined by the <i>viewPanel</i>.  The <i>viewPanel</i> provides the
	*  necessary state information about the current DocumentView and Tool 
	*  settings
	*/
	public boolean accepts (ViewPanel viewPanel)
	{
		DocumentView view = viewPanel.getView();
		if (!(view instanceof Attributed) || 
		    !(viewContext.getCurrentTool() instanceof CanvasMarkupTool))
			return false;

		String vtype = viewPanel.getViewType();
		if (vtype == null || vtype.toLowerCase().equals("view"))
			return false;

		return true;
	}
}
