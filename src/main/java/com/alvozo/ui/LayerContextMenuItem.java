package com.alvozo.ui;

import com.alvozo.markup.CanvasMarkupTool;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentView;

/** <CODE>LayerContextMenuItem</CODE> is a specialization of the <CODE>
*  ContextMenuItem</CODE> class that defines an interface for objects that 
*  match layers.
*/

class LayerContextMenuItem extends ContextMenuItem
{
	/** A matching object */
	MarkupIndex layerFilter;
	/** A matching object */
	ToolManager viewContext;

	/** Constructor for a LayerContextMenuItem */
	public LayerContextMenuItem(String name, 
	                            GuiBuilder factory, 
	                            MarkupIndex layerFilter, 
	                            ToolManager viewContext)
	{
		super(name, factory);
		this.layerFilter = layerFilter;
		this.viewContext = viewContext;
	}

	/** Determines if this layer can accept the manipulation operation that is
	*  defined by the <i>viewPanel</i>.  The <i>viewPanel</i> provides the 
	*  necessary state information about the current DocumentView and Tool settings
	*/
	public boolean accepts (ViewPanel viewPanel)
	{
		DocumentView view = viewPanel.getView();
		if (!(view instanceof Attributed))
			return false;

		if (!(viewContext.getCurrentTool() instanceof CanvasMarkupTool) ||
		    layerFilter.countMarkups(view.getDocument()) <= 0)
			return false;

		// get the view type
		String vtype = viewPanel.getViewType();
		if (vtype == null || vtype.toLowerCase().equals("view"))
			return false;
		
		return true;
	}
}
