/*
 * Shows at most one document view, placed in the center of the owner container. setActiveView
 * installs a view as currentDocument. reset saves its markups, removes and closes it, and sends
 * "DocumentClosed". setCaption and setMode always throw, and suspension switches both the enabled
 * state and the control visibility of the current view.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.LinkedList;

class SingleViewManager extends AbstractViewBase
{

    public SingleViewManager(ViewCafe c, Container owner, boolean suspended, Config config)
    {
        super(owner, c, suspended, config);
        cafe3 = c;
        setProperty(new String("count"), new String("1"));
    }

    public void setActiveView(ViewPanel view)
    {
        disposeShared();
        view.putAllProperties(properties);
        removeActiveView(view);
    }

    public synchronized ViewPanel getActiveView()
    {
        return currentDocument;
    }

    public synchronized void removeActiveView(ViewPanel newDocument)
    {
        currentDocument = newDocument;
        container.add(currentDocument, BorderLayout.CENTER);
        container.validate();
        // The view is enabled and its controls are shown only when the manager is ready.
        currentDocument.setEnabled(isReady());
        currentDocument.setControlsVisible(isReady());
        JREAware.requestFocusJRE(currentDocument);
        // With null as the old value, PropertyChangeSupport fires the event even when the same
        // view is set again.
        changeSupport.firePropertyChange("changeActiveViewPanel", null, newDocument);
    }

    public void setCaption(String caption)
    {
        throw new UnsupportedOperationException();
    }

    public void setMode(int mode)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing when no view is shown. The caption is read before the view is cleared, so
     * "DocumentClosed" can still name it.
     */
    public void reset()
    {
        if(currentDocument != null)
        {
            String caption = (String)currentDocument.getView().getProperty("FileName");
            saveMarkups(currentDocument);
            container.remove(currentDocument);
            container.validate();
            container.repaint();
            currentDocument.close();
            currentDocument = null;
            changeSupport.firePropertyChange("allViewPanelRemoved", null, new Boolean(true));
            boolean enableNotifies = cafe3.enableNotifies(true);
            cafe3.notify("DocumentClosed", caption);
            cafe3.enableNotifies(enableNotifies);
            System.gc();
        }
    }

    public void setFlags(boolean states[])
    {
        // Only the first flag is read, so states must have at least one element.
        if(states[0])
            reset();
    }

    public LinkedList getHistory()
    {
        LinkedList l = new LinkedList();
        if(currentDocument != null)
            l.add(currentDocument);
        return l;
    }

    public int getViewCount()
    {
        return currentDocument != null ? 1 : 0;
    }

    public void setSuspended(boolean state)
    {
        // Returns early when isReady() already equals state; otherwise the current view's enabled
        // flag and control visibility follow state.
        if(isReady() == state)
        {
            return;
        } else
        {
            super.setSuspended(state);
            if(currentDocument != null)
            {
                currentDocument.setEnabled(state);
                currentDocument.setControlsVisible(state);
            }
            return;
        }
    }

    ViewCafe cafe3;
}
