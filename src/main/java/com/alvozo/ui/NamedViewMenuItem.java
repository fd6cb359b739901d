package com.alvozo.ui;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentView;

/** <CODE>NamedViewMenuItem</CODE> is a specialization of the <CODE>
*  ContextMenuItem</CODE> class.
*/

class NamedViewMenuItem extends ContextMenuItem
{
	/** Constructor for a NamedViewMenuItem */
	public NamedViewMenuItem(String name, GuiBuilder factory)
	{
		super(name, factory);
	}

	/** Determines if this view can accept the manipulation operation that is
	*  defined by the <i>viewPanel</i>.  The <i>viewPanel</i> provides the
	*  necessary state information about the current DocumentView and Tool 
	*  settings
	*/
	public boolean accepts (ViewPanel viewPanel)
	{
		DocumentView view = viewPanel.getView();
		if (!(view instanceof Attributed))
			return false;

		// get the view type
		String vtype = viewPanel.getViewType();
		if (vtype == null || vtype.toLowerCase().equals("view"))
			return false;
		
		return true;
	}
}
