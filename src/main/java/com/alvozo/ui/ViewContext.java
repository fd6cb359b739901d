package com.alvozo.ui;

import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

/**
 * The view panel manager: holds the view panels of the viewer (a single view
 * or the windows of an MDI desktop) and the active one among them.
 * <p>
 * Change listeners are told of "changeActiveViewPanel" (new value: the active
 * ViewPanel), "allViewPanelRemoved", "addMenuItem", "deleteMenuItem",
 * "selectMenuItem" (new value: the title of a view panel) and "enabled".
 * </p>
 */
public interface ViewContext {

	public void setActiveView(ViewPanel page);

	public ViewPanel getActiveView();

	public void removeActiveView(ViewPanel page);

	public void reset();

	public void setFlags(boolean[] flags);

	public void setCaption(String newCaption);

	/**
	 * Sets the mouse control mode.
	 * 
	 * @param mode the mouse control mode
	 */
	public void setMode(int mode);

	/**
	 * A raw list: callers cast its elements themselves.
	 */
	public LinkedList getHistory();

	public int getViewCount();

	/**
	 * Indicates if the document handler permits the saving of markups.
	 */
	public void setSavePermitted(boolean flag);

	public boolean isSavePermitted();

	public boolean isBusy();

	/**
	 * Puts a property value that is passed on to each view panel.
	 */
	public void putAttribute(Object key, Object value);

	/**
	 * Reads the values put with putAttribute, the ones passed on to the view panels; getProperty
	 * reads the manager's own settings instead.
	 */
	public Object getAttribute(Object key);

	/**
	 * Sets a property of the manager itself.
	 */
	public void setProperty(Object key, Object value);

	public Object getProperty(Object key);

	/**
	 * The listener tells the events apart by the property name, one of those listed for this type.
	 */
	public void addChangeListener(PropertyChangeListener listener);

	public void removeChangeListener(PropertyChangeListener listener);

	/**
	 * Sets the enabled state and notifies the change listeners ("enabled").
	 */
	public void setSuspended(boolean status);

	public boolean isReady();

	/**
	 * Read back through getActiveTool.
	 */
	public void setActiveTool(Tool tool);

	public Tool getActiveTool();

	public void setTransform(AffineTransform af);

	public AffineTransform getTransform();
}
