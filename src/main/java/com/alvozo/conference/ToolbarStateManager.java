/*
 * Enables and disables three fixed groups of toolbar actions, looked up by name in a GuiBuilder
 * registry. Two flags record whether the view and markup groups are currently on, so repeated
 * enable or disable calls do nothing. The class also listens to the active view panel: when the
 * panel or its view changes, it reapplies whichever groups were off, and it always turns the
 * conference group off again.
 */
package com.alvozo.conference;

import com.alvozo.client.ViewPanelAction;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;

public class ToolbarStateManager implements PropertyChangeListener {

	/**
	 * Shared by all instances; TreeSet iterates the names in alphabetical order, not insertion
	 * order.
	 */
	static TreeSet viewActions;
	static TreeSet markupActions;
	static TreeSet conferenceActions;
	static {
		viewActions = new TreeSet();
		viewActions.add("GotoPage");
		viewActions.add("LaunchDialog.BannerSetup");
		viewActions.add("LaunchDialog.CloseFiles");
		viewActions.add("LaunchDialog.Find");
		viewActions.add("SelectPage.First");
		viewActions.add("SelectPage.Last");
		viewActions.add("SelectPage.Next");
		viewActions.add("SelectPage.Previous");
		viewActions.add("View.MouseWheelRotate");
		viewActions.add("View.Rotate180");
		viewActions.add("View.Rotate90Right");
		viewActions.add("View.Rotate90Left");
		viewActions.add("View.ZoomActualSize");
		viewActions.add("View.ZoomFit");
		viewActions.add("View.ZoomHeight");
		viewActions.add("View.ZoomWidth");
		viewActions.add("View.ZoomMagnify");
		viewActions.add("View.ZoomReduce");
		viewActions.add("View.ToggleBanner");
		viewActions.add("View.BannersOff");
		viewActions.add("View.BannersOn");
		viewActions.add("View.ToggleScaleToGray");
		viewActions.add("View.ScaleToGrayOn");
		viewActions.add("View.ScaleToGrayOff");
		viewActions.add("View.ToggleBilevel");
		viewActions.add("View.BilevelOn");
		viewActions.add("View.BilevelOff");
		viewActions.add("View.ToggleMonochrome");
		viewActions.add("View.MonochromeOn");
		viewActions.add("View.MonochromeOff");
		viewActions.add("View.ToggleRetainTransform");
		viewActions.add("View.RetainTransformOn");
		viewActions.add("View.RetainTransformOff");
		viewActions.add("View.ToggleBlackBackground");
		viewActions.add("View.BlackBackgroundOn");
		viewActions.add("View.BlackBackgroundOff");
		viewActions.add("View.MirrorHorizontal");
		viewActions.add("View.MirrorVertical");
		viewActions.add("View.ToggleLayers");
		viewActions.add("View.LayersOff");
		viewActions.add("View.LayersOn");
		viewActions.add("View.ToggleSymbols");
		viewActions.add("View.SymbolsOn");
		viewActions.add("View.SymbolsOff");
		viewActions.add("View.ToggleToolPanel");
		viewActions.add("View.ToolPanelOff");
		viewActions.add("View.ToolPanelOn");
		viewActions.add("View.ToggleMarkups");
		viewActions.add("View.MarkupsOn");
		viewActions.add("View.MarkupsOff");
		viewActions.add("Window.TileHorizontal");
		viewActions.add("Window.TileVertical");
		viewActions.add("SelectTool.Magnify");
		viewActions.add("ZoomFactor");
		viewActions.add("SelectTool.Pan");
		viewActions.add("LaunchDialog.Print");
		viewActions.add("LaunchDialog.PrintSetup");
		viewActions.add("PrintCurrentPage");
		viewActions.add("PrintCurrentDocument");
		viewActions.add("View.ToggleAutoSelect");
		viewActions.add("View.AutoSelectOn");
		viewActions.add("View.AutoSelectOff");
		
		markupActions = new TreeSet();
		markupActions.add("SaveMarkupSessions");
		
		conferenceActions = new TreeSet();
		conferenceActions.add("LaunchDialog.OpenFiles");
		conferenceActions.add("LaunchDialog.OpenMarkupSessions");
		conferenceActions.add("NewMarkupSession");
	}

	/**
	 * Source of Action objects; a name it does not know is skipped everywhere below.
	 */
	GuiBuilder actionRegistry;
	/**
	 * True while the view group is enabled; the disable and enable methods test and flip it.
	 */
	boolean panelsVisible;
	boolean markupsVisible;
	ViewPanel viewPanel;

	public ToolbarStateManager(GuiBuilder actionRegistry) {
		this.actionRegistry = actionRegistry;
		panelsVisible = true;
		markupsVisible = true;
		viewPanel = null;
	}
public void propertyChange(PropertyChangeEvent event) {
	boolean changed = false;
	if (event.getPropertyName().equals("changeActiveViewPanel")) {
		setViewPanel((ViewPanel) event.getNewValue());
		changed = true;
	}
	else if (event.getPropertyName().equals("allViewPanelRemoved")) {
		setViewPanel(null);
		changed = true;
	}
	else if (event.getPropertyName().equals("changeView")) {
		changed = true;
	}

	// Setting a flag back to true before disabling makes the guarded disable method run again.
	// Example: with panelsVisible false, it becomes true, disableViewActions disables the group,
	// replays the Off actions and sets it false again.
	if (changed) {
		// reapply the disabled actions to the changed view
		if (! panelsVisible) {
			panelsVisible = true;
			disableViewActions();
		}
		if (! markupsVisible) {
			markupsVisible = true;
			disableMarkupActions();
		}
		// Runs on every handled change, so conference actions enabled by resetActions are switched
		// off again here.
		disableConferenceActions();
	}
}
/**
 * Moves this listener from the old panel to the new one, so only the current panel's changes
 * arrive; null just detaches.
 */
public void setViewPanel(ViewPanel viewPanel) {
	if (this.viewPanel != null)
		this.viewPanel.removePropertyChangeListener(this);
	this.viewPanel = viewPanel;
	if (viewPanel != null)
		viewPanel.addPropertyChangeListener(this);
}
/**
 * The group is disabled first, then the layers, markups, symbols and tool panel Off actions are
 * performed through the registry.
 */
public void disableViewActions() {
	if (panelsVisible) {
		disableActions(viewActions);
		performAction("View.LayersOff");
		performAction("View.MarkupsOff");
		performAction("View.SymbolsOff");
		performAction("View.ToolPanelOff");
		panelsVisible = false;
	}
}
/**
 * Only View.ToolPanelOn is performed on the way back; the layers, markups and symbols actions are
 * not replayed.
 */
public void enableViewActions() {
	if (! panelsVisible) {
		enableActions(viewActions);
		performAction("View.ToolPanelOn");
		panelsVisible = true;
	}
}
public void disableMarkupActions() {
	if (markupsVisible) {
		disableActions(markupActions);
		markupsVisible = false;
	}
}
public void enableMarkupActions() {
	if (! markupsVisible) {
		enableActions(markupActions);
		markupsVisible = true;
	}
}
/**
 * Not guarded by a flag, so every call repeats the disable pass.
 */
public void disableConferenceActions() {
	disableActions(conferenceActions);
}
/**
 * Turns all three groups back on; the view and markup groups change only if their flags show them
 * off.
 */
public void resetActions() {
	enableViewActions();
	enableMarkupActions();
	enableActions(conferenceActions);
}
/**
 * ViewPanelAction instances are switched with their own enable method instead of setEnabled.
 */
private void enableActions(Set actionNames) {
	Action action;
	
	Iterator items = actionNames.iterator();
	while (items.hasNext()) {
		action = actionRegistry.getAction((String) items.next());
		if (action == null)
			continue;
		if (action instanceof ViewPanelAction)
			((ViewPanelAction) action).enable();
		else
			action.setEnabled(true);
	}
}
/**
 * ViewPanelAction instances are switched with their own disable method instead of setEnabled.
 */
private void disableActions(Set actionNames) {
	Action action;
	
	Iterator items = actionNames.iterator();
	while (items.hasNext()) {
		action = actionRegistry.getAction((String) items.next());
		if (action == null)
			continue;
		if (action instanceof ViewPanelAction)
			((ViewPanelAction) action).disable();
		else
			action.setEnabled(false);
	}
}
/**
 * Calls the action directly with a synthetic event whose source is this manager, id 0, and command
 * the action name; unknown names are ignored.
 */
private void performAction(String actionName) {
	Action action = actionRegistry.getAction(actionName);
	if (action != null)
		action.actionPerformed(new ActionEvent(this, 0, actionName));
}
}
