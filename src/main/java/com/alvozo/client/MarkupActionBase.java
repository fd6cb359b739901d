/*
 * Common base for markup editing actions. It listens to the tool manager for bind and unbind of an
 * editor tool, to the markup index for markup changes, and to the current document view. Each of
 * these notifications ends by recomputing enablement from hasView, which subclasses override with
 * their own conditions.
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.markup.MarkupEvent;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupIndexListener;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.ToolManager;

import java.beans.PropertyChangeEvent;

abstract class MarkupActionBase extends ViewPanelAction 
	                          implements MarkupIndexListener
{
	protected MarkupIndex     markupView;
	protected EditorCommands markupSession;


public MarkupActionBase(ViewCafe session, ToolManager selectionManager, 
								MarkupIndex markupHeap)
	{
	super(session, selectionManager);

	selectionManager.addChangeListener(this);
	// Picks up an editor tool that was already bound before this action existed, since no bind
	// event will arrive for it.
	if (selectionManager.getCurrentTool() instanceof EditorCommands)
		setSession((EditorCommands)selectionManager.getCurrentTool());
	markupView = markupHeap;
	markupView.addListener(this);
	// Enabled unconditionally at construction until the first notification recomputes it.
	setEnabled(true);
	}
public void propertyChange(PropertyChangeEvent event)
	{
	super.propertyChange(event);
	// A bind to a tool that is not an editor clears the session, so only an EditorCommands tool
	// can make the action usable.
	if (event.getPropertyName().equals("bind")) 
		{
		if (event.getNewValue() instanceof EditorCommands)
			setSession((EditorCommands)event.getNewValue());
		else
			setSession((EditorCommands)null);
		}
	else if (event.getPropertyName().equals("unbind"))
		setSession((EditorCommands)null);
	setEnabled(hasView());
	}
public void onChange(MarkupEvent event)
   {
	setEnabled(hasView());
	}
protected void setSession(EditorCommands markupSession)
	{
	this.markupSession = markupSession;
	setEnabled(hasView());
	}
protected boolean hasView()
	{
	boolean enabled = super.hasView();
	// Requires a bound session and at least one markup in the active document, on top of the base
	// view check.
	if (enabled)
		enabled = (markupSession != null) && 
					 (markupView.countMarkups(activeViewPanel.getDocument()) > 0);
	return enabled;
	}
protected void setView(DocumentView view)
	{
	// Detaches from the old view first, so a replaced view stops driving this action.
	if (this.view != null)
		this.view.removeChangeListener(this);
	// Both events fire before the field is updated, so a listener that reads this.view during them
	// still sees the old view.
	firePropertyChange("viewChanged", this.view, view);
	firePropertyChange("changedPageNumber", null, activeViewPanel);
	this.view = view;
	if (view != null)
		view.addChangeListener(this);
	}
}
