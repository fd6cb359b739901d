/*
 * Shows several document views as internal frames on a desktop pane. It keeps the frames in
 * viewPanels in the order they were opened and tracks the active view in currentDocument.
 * setActiveView runs a DeferredPageLoad on the event dispatch thread, and addViewPanel wraps a
 * view in a DocumentFrame and makes it current. Frame events arrive through propertyChange.
 * Changes are reported as property change events ("addMenuItem", "selectMenuItem",
 * "deleteMenuItem", "allViewPanelRemoved") and as "DocumentSelected" and "DocumentClosed" notices
 * to the ViewCafe.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DesktopViewManager
    extends AbstractViewBase
    implements PropertyChangeListener
{

    public DesktopViewManager(ViewCafe c, Container owner, boolean suspended, Config config)
    {
        super(owner, c, suspended, config);
        offsetX = 0;
        offsetY = 0;
        cafe2 = c;
        desktop = new OptimizedDesktopPane();
        owner.add(desktop, BorderLayout.CENTER);
        // In "outline" drag mode, Swing draws only an outline while a frame is dragged instead of
        // repainting its contents.
        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
        viewPanels = new LinkedList();
        offsetY = 0;
        offsetX = 0;
    }

    public void setActiveView(ViewPanel view)
    {
        final ViewPanel viewCpy = view;
        try
        {
            // invokeAndWait blocks the caller until the task has run on the event dispatch thread;
            // an interrupt, or an exception thrown by the task, is only printed.
            SwingUtilities.invokeAndWait(new DeferredPageLoad(this, viewCpy));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void addViewPanel(ViewPanel view)
    {
        // The frame size comes from the desktop's great-grandparent container; a width of 0 or
        // less, as before that container is laid out, falls back to 450 by 400.
        Dimension size = desktop.getParent().getParent().getParent().getSize();
        if(size.getWidth() <= 0.0D)
            size.setSize(450, 400);
        try
        {
            // If setting the system look and feel fails, the current look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception exception) { }
        disposeShared();
        DocumentFrame frame = new DocumentFrame(view, this, size);
        frame.setVisible(true);
        frame.selectQuietly(true);
        desktop.add(frame);
        // New frames are appended, so the newest view is last in viewPanels, which is what
        // selectLastViewPanel picks.
        viewPanels.add(frame);
        // The view's title is read as the window state: "maximize", "minimize" or
        // "x,y,width,height", as applied by applyWindowState.
        String windowState = view.getTitle();
        applyWindowState(windowState, frame);
        // This check needs exactly "minimize", while applyWindowState also accepts other letter
        // case and surrounding spaces.
        if(windowState != null && windowState.equals("minimize"))
            view.setPaintEnabled(true);
        view.putAllProperties(properties);
        frame.selectQuietly(true);
        // removeActiveView makes the new view current and reports its index.
        removeActiveView(view);
        // The view must carry a FileName property, or trim throws.
        String filename = ((String)view.getView().getProperty("FileName")).trim();
        changeSupport.firePropertyChange("addMenuItem", null, filename);
        // New frames start enabled only when the manager is ready.
        frame.setEnabled(isReady());
    }

    public synchronized ViewPanel getActiveView()
    {
        return currentDocument;
    }

    /**
     * Makes newDocument the current view: focus leaves the old view, the new one requests focus,
     * and listeners get both in "changeActiveViewPanel". newDocument must not be null, because
     * requestFocus is called on it.
     */
    public synchronized void removeActiveView(ViewPanel newDocument)
    {
        if(currentDocument != null)
            currentDocument.transferFocus();
        ViewPanel oldDocument = currentDocument;
        currentDocument = newDocument;
        container.validate();
        currentDocument.requestFocus();
        changeSupport.firePropertyChange("changeActiveViewPanel", oldDocument, currentDocument);
        // indexOfViewPanel returns the list size when no frame holds the view, so with three
        // frames an unknown view is reported as "#3".
        notifyDocumentSelected(indexOfViewPanel(currentDocument));
    }

    public synchronized void setCaption(String caption)
    {
        // Does nothing when the current view already has this caption; otherwise only the first
        // frame whose untrimmed FileName matches is selected, raised and focused.
        if(caption.equals((String)currentDocument.getView().getProperty("FileName")))
            return;
        for(Iterator it = viewPanels.iterator(); it.hasNext();)
        {
            DocumentFrame frame = (DocumentFrame)it.next();
            if(!caption.equals((String)frame.getDocument().getView().getProperty("FileName")))
                continue;
            frame.selectQuietly(true);
            frame.toFront();
            frame.getDocument().requestFocus();
            notifyDocumentSelected(getViewPanelIndex(frame));
            break;
        }

    }

    /**
     * A valid index brings that frame forward. Any other value, such as -1, walks every frame in
     * order, so the last frame ends up selected and in front, and a "DocumentSelected" notice goes
     * out for each frame.
     */
    public synchronized void setMode(int mode)
    {
        if(mode < 0 || mode >= viewPanels.size())
        {
            for(Iterator it = viewPanels.iterator(); it.hasNext();)
            {
                DocumentFrame frame = (DocumentFrame)it.next();
                frame.selectQuietly(true);
                frame.toFront();
                frame.getDocument().requestFocus();
                notifyDocumentSelected(getViewPanelIndex(frame));
            }

        } else
        {
            DocumentFrame frame = (DocumentFrame)viewPanels.get(mode);
            frame.selectQuietly(true);
            frame.toFront();
            frame.getDocument().requestFocus();
            notifyDocumentSelected(getViewPanelIndex(frame));
        }
    }

    public void reset()
    {
        if(viewPanels.size() > 0)
        {
            // The frames are copied to an array first because removeViewPanel removes each one
            // from viewPanels during the loop.
            DocumentFrame frames[] = new DocumentFrame[viewPanels.size()];
            viewPanels.toArray(frames);
            for(int i = 0; i < frames.length; i++)
                removeViewPanel(frames[i]);

        }
        viewPanels.clear();
        currentDocument = null;
        // Each removal has already fired "deleteMenuItem" and "DocumentClosed"; this final event
        // marks the desktop as empty.
        changeSupport.firePropertyChange("allViewPanelRemoved", null, new Boolean(true));
        System.gc();
    }

    /**
     * states[i] true closes the frame that was at position i when the call began. shift counts
     * earlier removals, because each removal moves later frames one place left. With frames A, B,
     * C and states {true, false, true}: i=0 removes index 0 (A) and shift becomes 1, then i=2
     * removes index 1, which is now C. A flagged index past the last frame throws.
     */
    public synchronized void setFlags(boolean states[])
    {
        int shift = 0;
        for(int i = 0; i < states.length; i++)
            if(states[i])
            {
                removeViewPanel((DocumentFrame)viewPanels.get(i - shift));
                shift++;
            }

        // If the current view was closed, the last remaining frame becomes current, or
        // "allViewPanelRemoved" fires when none are left.
        if(currentDocument == null)
            selectLastViewPanel();
    }

    public LinkedList getHistory()
    {
        // Returns a new list of the views in frame order; changing it does not change viewPanels.
        LinkedList cache = new LinkedList();
        ListIterator it = viewPanels.listIterator();
        while(it.hasNext()) 
        {
            DocumentFrame frame = (DocumentFrame)it.next();
            cache.add(frame.getDocument());
        }
        return cache;
    }

    public void setSuspended(boolean state)
    {
        // Returns early when isReady() already equals state; otherwise every frame's enabled flag
        // is set to state.
        if(isReady() == state)
            return;
        super.setSuspended(state);
        for(int i = 0; i < viewPanels.size(); i++)
            ((DocumentFrame)viewPanels.get(i)).setEnabled(state);

    }

    public int getViewCount()
    {
        return viewPanels.size();
    }

    /**
     * Closes the frame holding the current view, if one exists, and then always selects the last
     * remaining frame.
     */
    public synchronized void removeActiveViewPanel()
    {
        ListIterator it = viewPanels.listIterator();
        do
        {
            if(!it.hasNext())
                break;
            DocumentFrame frame = (DocumentFrame)it.next();
            if(frame.getDocument().equals(currentDocument))
            {
                removeViewPanel(frame);
                break;
            }
        } while(true);
        selectLastViewPanel();
    }

    private void removeViewPanel(DocumentFrame viewPanel)
    {
        // An iconified frame is restored to normal before it is removed.
        if(viewPanel.isIcon())
            try
            {
                viewPanel.setIcon(false);
            }
            catch(PropertyVetoException propertyvetoexception) { }
        ViewPanel viewPanel_ = viewPanel.getDocument();
        String caption = (String)viewPanel_.getView().getProperty("FileName");
        // Markups are saved before the view's server is released and the frame is taken off the
        // desktop.
        saveMarkups(viewPanel_);
        viewPanel_.getServer().release();
        viewPanel.remove(viewPanel_);
        desktop.remove(viewPanel);
        viewPanels.remove(viewPanel);
        if(currentDocument != null && viewPanel_.equals(currentDocument))
            currentDocument = null;
        caption = caption.trim();
        changeSupport.firePropertyChange("deleteMenuItem", null, caption);
        // Notices are switched on just for "DocumentClosed", and the value enableNotifies returned
        // is passed back afterwards to restore the earlier setting.
        boolean enableNotifies = cafe2.enableNotifies(true);
        cafe2.notify("DocumentClosed", caption);
        cafe2.enableNotifies(enableNotifies);
    }

    /**
     * Makes the last frame in viewPanels current and reports its trimmed FileName as
     * "selectMenuItem"; with no frames it fires "allViewPanelRemoved" instead.
     */
    private void selectLastViewPanel()
    {
        if(viewPanels.size() > 0)
        {
            DocumentFrame last = (DocumentFrame)viewPanels.getLast();
            ViewPanel viewPanel = last.getDocument();
            String path = (String)viewPanel.getView().getProperty("FileName");
            last.toFront();
            last.selectQuietly(true);
            removeActiveView(viewPanel);
            path = path.trim();
            changeSupport.firePropertyChange("selectMenuItem", null, path);
        } else
        {
            changeSupport.firePropertyChange("allViewPanelRemoved", null, new Boolean(true));
        }
    }

    /**
     * Handles three frame events: "selectActiveFrame" carries a file name, and
     * "activeFrameChanged" and "activeFrameClosed" carry a DocumentFrame; other names are ignored.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        String propName = event.getPropertyName();
        if(propName.equals("selectActiveFrame"))
        {
            String filename = (String)event.getNewValue();
            ListIterator it = viewPanels.listIterator();
            do
            {
                if(!it.hasNext())
                    break;
                DocumentFrame frame = (DocumentFrame)it.next();
                String name = (String)frame.getDocument().getView().getProperty("FileName");
                // The loop does not stop at a match: every frame whose untrimmed FileName equals
                // the name is selected, and every other selected frame is deselected.
                if(name.equals(filename))
                {
                    try
                    {
                        // If de-iconifying is vetoed, the rest of the selection steps for that
                        // frame are skipped.
                        if(frame.isIcon())
                            frame.setIcon(false);
                        frame.selectQuietly(true);
                        frame.toFront();
                        frame.getDocument().requestFocus();
                    }
                    catch(PropertyVetoException e)
                    {
                    }
                    continue;
                }
                if(frame.isSelected())
                    frame.selectQuietly(false);
            } while(true);
        } else
        if(propName.equals("activeFrameChanged"))
        {
            DocumentFrame frame_ = (DocumentFrame)event.getNewValue();
            frame_.toFront();
            frame_.selectQuietly(true);
            removeActiveView(frame_.getDocument());
            String caption = (String)frame_.getDocument().getView().getProperty("FileName");
            caption = caption.trim();
            changeSupport.firePropertyChange("selectMenuItem", null, caption);
            // Notices are switched off while the check box items are updated, then the earlier
            // setting is restored.
            boolean enableNotifies = cafe2.enableNotifies(false);
            cafe2.handleCheckBoxItems(true);
            cafe2.enableNotifies(enableNotifies);
        } else
        if(propName.equals("activeFrameClosed"))
        {
            removeViewPanel((DocumentFrame)event.getNewValue());
            selectLastViewPanel();
        }
    }

    /**
     * Splits the desktop evenly among the frames. Example: a 900 by 600 desktop with three frames
     * in TILE_HORIZONTAL mode gives each frame 300 by 600 at x = 0, 300 and 600. Any other mode
     * value leaves width and height at 0, so every frame is sized 0 by 0 at the origin.
     */
    public void tileViewPanels(int mode)
    {
        Dimension size = desktop.getSize();
        int width = 0;
        int height = 0;
        if(mode == TILE_HORIZONTAL)
        {
            height = (int)size.getHeight();
            width = (int)(size.getWidth() / (double)getViewCount());
        } else
        if(mode == TILE_VERTICAL)
        {
            height = (int)(size.getHeight() / (double)getViewCount());
            width = (int)size.getWidth();
        }
        int x = 0;
        int y = 0;
        int dx = 0;
        int dy = 0;
        DocumentFrame frame;
        // setLocation sits in the loop's update clause, so it runs after each body, using the
        // position captured in dx and dy before x or y advanced.
        for(Iterator it = viewPanels.iterator(); it.hasNext(); frame.setLocation(dx, dy))
        {
            frame = (DocumentFrame)it.next();
            frame.setSize(width, height);
            dx = x;
            dy = y;
            if(mode == TILE_HORIZONTAL)
                x += width;
            else
            if(mode == TILE_VERTICAL)
                y += height;
        }

    }

    /**
     * Example: "10, 20, 300, 200" places the frame at (10, 20) with size 300 by 200. A non-numeric
     * token leaves the frame untouched. Fewer than four numbers leave the rest at 0, so "10,20"
     * gives size 0 by 0. Tokens after the fourth are ignored.
     */
    private void applyWindowState(String windowState, DocumentFrame view)
    {
        if(windowState == null)
            return;
        windowState = windowState.trim().toLowerCase();
        StringTokenizer kit;
        if(windowState.equals("maximize"))
            try
            {
                view.setMaximum(true);
            }
            catch(PropertyVetoException e)
            {
            }
        else
        if(windowState.equals("minimize"))
            try
            {
                view.setIcon(true);
            }
            catch(PropertyVetoException e)
            {
            }
        else
        {
            // Otherwise the state is read as "x,y,width,height"
            kit = new StringTokenizer(windowState, ",");
            int cashier = 0;
            int shift[] = new int[4];
            boolean option = true;
            while(kit.hasMoreTokens() && cashier < 4) 
            {
                String token = kit.nextToken().trim();
                try
                {
                    shift[cashier++] = Integer.parseInt(token);
                }
                catch(NumberFormatException e)
                {
                    option = false;
                    break;
                }
            }
            if(option == true)
            {
                view.setLocation(shift[0], shift[1]);
                view.setSize(shift[2], shift[3]);
            }
        }
    }

    protected int getViewPanelIndex(DocumentFrame frame)
    {
        return indexOfViewPanel(frame.getDocument());
    }

    /**
     * Returns the frame's position in viewPanels, or the list size when no frame holds the view.
     */
    protected int indexOfViewPanel(ViewPanel view)
    {
        int index = 0;
        for(Iterator it = viewPanels.iterator(); it.hasNext();)
        {
            DocumentFrame frame = (DocumentFrame)it.next();
            if(frame.getDocument().equals(view))
                return index;
            index++;
        }

        return index;
    }

    protected void notifyDocumentSelected(int index)
    {
        // The index is sent as "#" followed by the number, for example "#0" for the first frame.
        cafe2.notify("DocumentSelected", (new StringBuffer()).append("#").append(index).toString());
    }

    /**
     * Holds DocumentFrame objects in the order they were opened.
     */
    LinkedList viewPanels;
    JDesktopPane desktop;
    int offsetX;
    int offsetY;
    ViewCafe cafe2;
    static int TILE_HORIZONTAL = 0;
    static int TILE_VERTICAL = 1;

}
