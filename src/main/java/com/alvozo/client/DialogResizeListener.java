/*
 * Keeps a dialog from being resized below a minimum size. After each resize, any dimension of the
 * watched dialog that fell short is raised to its minimum and the owner is resized, keeping the
 * other dimension as it was.
 */
package com.alvozo.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

//----------------------------------------------------------------------
class DialogResizeListener
     	extends ComponentAdapter
{
	JDialog dialog;
	int minWidth;
	int minHeight;

	private final CloseFilesDialog owner;

	//----------------------------------------------------------------------
	public DialogResizeListener(
	    CloseFilesDialog owner, JDialog dialog, 
	    int minWidth, int minHeight)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	//----------------------------------------------------------------------
	public void componentResized(ComponentEvent e)
	{
		int width = dialog.getWidth();
		int height = dialog.getHeight();

		boolean bWidth = false;
		boolean bHeight = false;

		if (width < minWidth)
			bWidth = true;

		if (height < minHeight)
			bHeight = true;

		// Example: with minimum 400x300, a drag to 350x320 gives setSize(400, 320). When both
		// dimensions meet their minimums no size is set. The size is read from the dialog but
		// applied to the owner.
		if (bWidth == true && bHeight == true)
		{
			owner.setSize(minWidth, minHeight);
		}
		if (bWidth == true && bHeight == false)
		{
			owner.setSize(minWidth, height);
		}
		if (bWidth == false && bHeight == true)
		{
			owner.setSize(width, minHeight);
		}
	}
}
