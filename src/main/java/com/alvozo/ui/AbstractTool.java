package com.alvozo.ui;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.ViewCafe;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of the tools that work on the view of the active view panel. While
 * active, the tool follows the active view panel and its page changes: it is
 * detached from the old view (onDeactivate) and attached to the new one
 * (onActivate).
 */
public abstract class AbstractTool extends Tool implements PropertyChangeListener {

	/** The viewer */
	protected ViewCafe cafe;

	/** The view panel manager */
	protected ViewContext viewContext;

	/** The view panel the tool works on, null if none */
	protected ViewPanel activeView;

	/** The view the tool works on, null if none */
	protected DocumentView currentView;

	boolean active;

	public AbstractTool(ViewCafe cafe) {
		this(cafe, cafe.viewPanelManager);
	}

	public AbstractTool(ViewCafe cafe, ViewContext viewContext) {
		this.cafe = cafe;
		this.viewContext = viewContext;
		active = false;
	}

	public void activate() {
		if (active) {
			return;
		}
		active = true;
		viewContext.addChangeListener(this);
		setViewPanel(viewContext.getActiveView());
	}

	public void deactivate() {
		if (!active) {
			return;
		}
		active = false;
		viewContext.removeChangeListener(this);
		setViewPanel(null);
	}

	/**
	 * Follows the active view panel and the page shown in it.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (!active) {
			return;
		}
		String name = e.getPropertyName();
		if (name.equals("changeActiveViewPanel")) {
			setViewPanel((ViewPanel)e.getNewValue());
		}
		else if (name.equals("allViewPanelRemoved")) {
			setViewPanel(null);
		}
		else if (name.equals("changeView") && e.getSource() == activeView) {
			setView((DocumentView)e.getNewValue());
		}
	}

	/**
	 * Called when the tool is attached to currentView.
	 */
	protected void onActivate() {
	}

	/**
	 * Called when the tool is detached from currentView.
	 */
	protected void onDeactivate() {
	}

	/**
	 * Notifies the viewer's listeners of a tool action.
	 */
	public void sendNotify(String action, String command) {
		cafe.notify(action, command);
	}

	private void setViewPanel(ViewPanel panel) {
		if (activeView != null) {
			activeView.removePropertyChangeListener(this);
		}
		setView(null);
		activeView = panel;
		if (activeView != null) {
			activeView.addPropertyChangeListener(this);
			setView(activeView.getView());
		}
	}

	private void setView(DocumentView view) {
		if (currentView != null) {
			onDeactivate();
		}
		currentView = view;
		if (currentView != null) {
			onActivate();
		}
	}
}
