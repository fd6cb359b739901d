package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ErrorDialog;
import com.alvozo.ui.SharedState;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This class is intended to hold the common GUI code for implementation of
 * the client view container implementations.
 * 
 */
public abstract class AbstractViewBase implements ViewContext {

    /**
     * The parent container for this object.
     */
    Container container;
    /**
     * The command collection used by this view.
     */
    GuiBuilder commandSet;
    /**
     * The coffee bar used by this view.
     */
    ViewCafe cafe;
    /**
     * A flag indicating the markup enabled status.
     */
    static boolean markupEnabled;
    /**
     * A global configuration object for the application.
     */
    static Config config;
    /**
     * The change support object used for managing property change events for
     * this class.
     */
    PropertyChangeSupport changeSupport;
    /**
     * The document associated with this view.
     */
    ViewPanel currentDocument;
    /**
     * Set this flag to indicate that saving is permitted of auto-saved
     * markups.
     */
    static boolean savePermitted;
    /**
     * Client properties set with setProperty.
     */
    Map attributes;
    /**
     * Client properties set with putAttribute and passed on to each view.
     */
    Map properties;
    /**
     * The active tool.
     */
    Tool viewState;
    /**
     * The transform associated with the active document.
     */
    AffineTransform transform;
    /**
     * A flag indicating the enabled status.
     */
    boolean enabled;

    /**
     * AbstractViewBase constructor comment.
     * 
     * @param aContainer
     * @param aCoffeeBar
     * @param isBusy
     * @param conf
     */
    public AbstractViewBase(Container aContainer, ViewCafe aCoffeeBar, boolean isBusy,
        Config conf) {
        super();

        container = aContainer;
        // Replaces whatever layout the caller had set on the container.
        container.setLayout(new BorderLayout());
        commandSet = aCoffeeBar.guiBuilder;
        cafe = aCoffeeBar;
        // These three fields are static, so constructing any view overwrites the busy flag,
        // configuration and save permission for every existing view as well.
        markupEnabled = isBusy;
        config = conf;
        changeSupport = new PropertyChangeSupport(this);
        // Each new view turns saving back on, even if an earlier view had turned it off.
        savePermitted = true;
        attributes = new Hashtable();
        properties = new Hashtable();
        viewState = null;
        currentDocument = null;
        transform = null;

        enabled = true;
    }

    public abstract void setActiveView(ViewPanel page);

    public abstract void reset();

    public abstract void setFlags(boolean[] flags);

    public abstract ViewPanel getActiveView();

    public abstract void removeActiveView(ViewPanel page);

    public abstract void setCaption(String newCaption);

    /**
     * Sets the mouse control mode.
     * 
     * @param mode the mouse control mode
     */
    public abstract void setMode(int mode);

    public abstract LinkedList getHistory();

    public abstract int getViewCount();

    /*************************************************************************
     * Indicates if the document handler permits the saving of markups.
     *************************************************************************/
    public void setSavePermitted(boolean flag) {
        savePermitted = flag;
    }

    public boolean isSavePermitted() {
        return savePermitted;
    }

    public GuiBuilder getViewPanel() {
        return commandSet;
    }

    public boolean isBusy() {
        return markupEnabled;
    }

    /**
     * Puts a property value into the current document properties associated
     * with this backboard.
     * 
     * @param key the name of the property to set. The name should not contain
     *        spaces or the "=" character.
     * @param value the new value of the property.
     */
    public void putAttribute(Object key, Object value) {
        // Hashtable rejects null keys and values with a NullPointerException.
        properties.put(key, value);

        // The value is pushed only to pages already in the history. Pages added later get nothing
        // from this call, and with an empty history the value is only stored here.
        LinkedList history = getHistory();
        ViewPanel page = null;
        for (Object o : history) {
            page = (ViewPanel)o;
            page.putProperty(key, value);
        }
    }

    /**
     * Retrieves the value of the property with the specified key. Only
     * properties added with the <code>putAttribute( Object, Object )</code>
     * method are returned.
     * 
     * @param key the Name of the desired property
     * @return The property value
     */
    public Object getAttribute(Object key) {
        // This map is separate from the one used by getProperty, so a key set through setProperty
        // is not found here.
        return properties.get(key);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Sets a property associated with this backboard. There is no restriction
     * that the key or property be of any particular type. Once an object has
     * been defined for a property it stays the same until it is replaced.
     * 
     * @param key the name of the property value to be set
     * @param value the new value of the specified property
     */
    public void setProperty(Object key, Object value) {
        // Hashtable rejects null keys and values. The values go into the map read by getProperty,
        // not the one read by getAttribute.
        attributes.put(key, value);
    }

    /**
     * Returns a property associated with this backboard.
     * 
     * @param key the name of the property to be returned
     * @return the property value
     */
    public Object getProperty(Object key) {
        return attributes.get(key);
    }

    /**
     * Sets the enabled state and notifies the change listeners.
     */
    public void setSuspended(boolean status) {
        // The old value is read before the assignment so the event carries the previous state.
        // PropertyChangeSupport sends no event when the old and new values are equal.
        boolean oldValue = isReady();
        this.enabled = status;
        changeSupport.firePropertyChange("enabled", oldValue, status);
    }

    /**
     * Returns the enabled state.
     * 
     * @return true if enabled - else false
     */
    public boolean isReady() {
        return enabled;
    }

    public void setActiveTool(Tool tool) {
        viewState = tool;
    }

    public Tool getActiveTool() {
        return viewState;
    }

    public void setTransform(AffineTransform af) {
        transform = af;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * The first non-null value wins: the page's event sink property "AutoSave", then the shared
     * config entry, then "true". This relies on the static config set by a constructor.
     */
    static String readAutoSave(ViewPanel page) {
        String autoSave = null;
        autoSave = (String)page.getServer().getEventSink().getProperties().get("AutoSave");
        if (autoSave == null) {
            autoSave = config.getString("AutoSave");
        }
        if (autoSave == null) {
            autoSave = "true";
        }
        return autoSave;
    }

    /**
     * Gives the user an opportunity to save the markup document.
     * 
     * @param page the render control component showing the current page
     * @return true if the markups were saved - else false
     */
    public boolean saveMarkups(ViewPanel page) {
        boolean retVal = false;

        //
        // If the document has indicated that markups are prohibited then
        // we don't save the markups.
        //
        if (!savePermitted) {
            Status.log(1, "No permission from the document handler to save markups.");
            return retVal;
        }

        String originalFiles;
        String autoSave;

        if (page == null) {
            return retVal;
        }

        // The original file names are used only as the title of the confirmation dialog.
        originalFiles = (String)page.getServer().getEventSink().getProperties().get("OriginalFiles");
        autoSave = readAutoSave(page);

        try {
            // While a conference is active, the auto-save setting is ignored. Only the owner
            // exports markups, and the result stays false even then.
            if (cafe.conference.isConferenceActive()) {
                //
                // If we have an active conference and we are the owner then
                // export the markups for the conference.
                //
                if (cafe.conference.isOwner()) {
                    String conferenceName = cafe.conference.getConferenceName();
                    String annotationName = ((ConferenceViewAction)commandSet.
                        getAction("View.ToggleConference")).getConferenceName();

                    page.getServer().saveMarkups(true, conferenceName, annotationName);
                }
            }
            else if (autoSave.equals("true")) {
                page.saveMarkupFiles();
                page.getServer().saveMarkups(false, null, null);
                retVal = true;
            }
            else if (autoSave.equals("ask") && (page.getMarkupListener().hasChanges())) {
                int yesno = JOptionPane.showConfirmDialog(page,
                    commandSet.getStringOrDefault("Warning.saveMarkups", "saveMarkups?"), originalFiles,
                    JOptionPane.YES_NO_OPTION);

                if (yesno == JOptionPane.YES_OPTION) {
                    page.saveMarkupFiles();
                    page.getServer().saveMarkups(false, null, null);
                    retVal = true;
                }
                else {
                    retVal = false;
                }
            }
        }
        catch (Exception exception) {
            ErrorDialog.reportError(page, cafe, "RemoteException", exception);
            Status.update("Client", 1, "");
        }

        // This runs after every path through the try block, whether it saved, was declined or
        // failed. The page stops tracking markup changes from here on. The two early returns above
        // skip this step.
        page.getMarkupListener().reset();
        page.getServer().getMarkups().removeMarkupListener(page.getMarkupListener());
        return retVal;
    }

    protected void disposeShared() {
        if (SharedState.resourceManager != null) {
            SharedState.resourceManager.dispose();
        }
        if (SharedState.mainFrame != null) {
            SharedState.mainFrame.dispose();
        }
    }
}
