package com.alvozo.ui;

import com.alvozo.cache2.Attributed;

/** <CODE>ViewTypeMenuItem</CODE> is a specialization of the <CODE>
*  ContextMenuItem</CODE> class.
*/

class ViewTypeMenuItem extends ContextMenuItem
{
	/** Constructor for a ViewTypeMenuItem */
	public ViewTypeMenuItem(String name, GuiBuilder factory)
	{
		super(name, factory);
	}

	/** Determines if this view definition can accept the manipulation operation 
	*  that is defined by the <i>viewPanel</i>.  The <i>viewPanel</i> provides 
	*  the necessary state information about the current DocumentView and Tool 
	*  settings
	*/
	public boolean accepts (ViewPanel viewPanel)
	{
		if (viewPanel.getView() instanceof Attributed)
			return true;

		return false;
	}
}
