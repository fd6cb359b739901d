/*
 * Turns changes in the active view, the bound tool and the markup index into "propertySetChanged"
 * events. It listens to a view context, a tool manager and a markup index, and each event from
 * them goes through updatePropertySet. That method builds a PropertySetGroup from the current view
 * and tool and publishes it through applyProperties. With an EditorCommands tool the group holds
 * the editable markups of the active document; with a MarkupEditor it holds its factory's
 * properties; in any other case it is null.
 */
package com.alvozo.markup;

import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.PropertyApplier;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.PropertySet;
import com.alvozo.util.PropertySetGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Publishes the property set of the current selection or current markup editor
 * as "propertySetChanged" events
 */
public class SelectionPropertyBridge implements PropertyApplier, PropertyChangeListener, MarkupIndexListener
{
    private PropertyChangeSupport changeSupport;

    private ViewPanel viewPanel;

    private ToolManager documentView;

    private Tool selection;

    private MarkupIndex viewRegistry;

    /**
     * @param topPropertyBridge   Source of the active view panel
     * @param downPropertyBridge  Source of the current tool
     * @param viewRegistry        Index of the markup per document
     */
    public SelectionPropertyBridge(ViewContext topPropertyBridge, ToolManager downPropertyBridge
                                                 , MarkupIndex viewRegistry)

    {
        super();

        this.viewRegistry = viewRegistry;

        // This must be created before the setViewPanel and setSelection calls below, because each
        // of them ends in a firePropertyChange on this object.
        changeSupport = new PropertyChangeSupport(this);

        topPropertyBridge.addChangeListener(this);

        // Listeners can only be added once construction is done, so the events fired from here and
        // from setSelection reach nobody; callers must read the state from a later event.
        setViewPanel(topPropertyBridge.getActiveView());

        documentView = downPropertyBridge;

        downPropertyBridge.addChangeListener(this);

        setSelection(downPropertyBridge.getCurrentTool());

        viewRegistry.addListener(this);
    }

    /**
     * Tracks the active view panel and the current tool
     *
     * @param  propertyChangeEvent  Event to be handled
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        // Events from both sources come through this one handler and are told apart by property
        // name alone; any other name is ignored.
        if (propertyChangeEvent.getPropertyName().equals("changeActiveViewPanel"))
        {
            setViewPanel((ViewPanel) propertyChangeEvent.getNewValue());
        } else if (propertyChangeEvent.getPropertyName().equals("allViewPanelRemoved"))
        {
            setViewPanel(null);
        } else if (propertyChangeEvent.getPropertyName().equals("bind"))
        {
            setSelection((Tool) propertyChangeEvent.getNewValue());
        } else if (propertyChangeEvent.getPropertyName().equals("unbind"))
        {
            setSelection(null);
        }
    }

    /**
     * Update property set when the markup index changes
     *
     * @param markupEvent
     */
    public void onChange(MarkupEvent markupEvent) {
        updatePropertySet();
    }

    private void setViewPanel(ViewPanel viewPanel)
    {
        this.viewPanel = viewPanel;
        updatePropertySet();
    }

    private void setSelection(Tool selection)
    {
        this.selection = selection;
        updatePropertySet();
    }

    private void updatePropertySet()
    {
        // A null group stands for "nothing to edit" and is published as is.
        PropertySetGroup group = null;
        if (viewPanel != null && selection != null) {
            if (selection instanceof EditorCommands) {
                Vector markupVector = viewRegistry.getMarkups(viewPanel.getDocument());

                // An empty index leaves the group null. If there are markups but none can be
                // edited, the group is created but stays empty. For example, 3 markups with 1
                // editable give a group of 1 set.
                if (markupVector.size() > 0) {
                    group = new PropertySetGroup(false);
                    for (int iterator = 0; iterator < markupVector.size(); iterator++) {
                        MarkupObject markupObject = (MarkupObject) markupVector.elementAt(iterator);
                        if (markupObject.getState().canEdit())
                            group.addPropertySet(markupObject.getPropertySet());
                    }
                }
            }
            else if (selection instanceof MarkupEditor)
            {
                MarkupToolFactory markupToolFactory = ((MarkupEditor) selection).getFactory();

                // An editor without a factory leaves the group null.
                if (markupToolFactory != null) {
                    group = new PropertySetGroup(false);
                    group.addPropertySet(markupToolFactory.getProperties());
                }
            }
        }

        applyProperties(group, true);
    }

    /**
     * Publish the newly selected PropertySet
     *
     * @param set
     * @param itemSelected
     */
    public void applyProperties(PropertySet set, boolean itemSelected)
    {
        // The old value is always null, so PropertyChangeSupport fires on every call, even when
        // the same set, or null, is published twice in a row.
        changeSupport.firePropertyChange("propertySetChanged", null, set);
    }

    /**
     * Adds a PropertyChangeListener
     *
     * @param listener Listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener
     *
     * @param listener Listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }
}
