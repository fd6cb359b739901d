package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewException;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;
import com.alvozo.util.JREAware;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * Base class for any action that performs an operation on the active view or
 * its containing document.
 */
public abstract class ViewPanelAction 
  extends AbstractAction
  implements PropertyChangeListener {

  /** The view manager invoking this action. */
  public ViewContext viewPanelManager;

  /** The current viewer. */
  public ViewPanel activeViewPanel;

  /** The current view. */
  public DocumentView view;

  /** Reference to ViewCafe to call notify(). */
  public ViewCafe cafe;

  /** Maintains graphical tool selection (e.g., pan, selector, zoom). */
  protected ToolManager selector;

  /** Format for external format file. */
  static String markupFormat;

  /** Configuration information. */
  static Config config;

  /**
  * Set a boolean flag that indicates that this action should not be
  * available.  This action takes precedence over other enabling which may
  * occur. I.e, disable() will clear this and setEnabled(true) will then be
  * ignored.
  */
  private boolean available;

  static {
    config = Config.load("Document");
    markupFormat = config.getString("MarkupFileFormat", "svg");
  }




//----------------------------------------------------------------------------
// Public Constructors
//----------------------------------------------------------------------------

  /**
   * Constructs a ViewPanelAction within a ViewCafe.
   */
  public ViewPanelAction (ViewCafe cafe, ToolManager toolManager) {
    this.cafe = cafe;
    this.viewPanelManager = cafe.viewPanelManager;
    this.selector = toolManager;
    viewPanelManager.addChangeListener(this);
    available = true;
    if (viewPanelManager.getActiveView() != null) {
      setActiveViewPanel(viewPanelManager.getActiveView());
    } else {
      setEnabled(false);
    }
  }




  /**
   * Constructs a ViewPanelAction without a ViewCafe container.
   */
  public ViewPanelAction (ViewContext viewPanelManager, 
                          ToolManager toolManager) {
    this.cafe = null;
    this.viewPanelManager = viewPanelManager;
    this.selector = toolManager;
    viewPanelManager.addChangeListener(this);
    available = true;
    if (viewPanelManager.getActiveView() != null) {
      setActiveViewPanel(viewPanelManager.getActiveView());
    } else {
      setEnabled(false);
    }
  }


 
  /**
   * Notifies listener of activity.
   */
  public void notifyView(String action, String command) {
    if(cafe!=null)
      cafe.notify(action, command);
  }

 

//----------------------------------------------------------------------------
// Methods for Private Use
//----------------------------------------------------------------------------

  /**
   * Always called when listening to a property of an object that might
   * change.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("changeActiveViewPanel")) {
      setActiveViewPanel((ViewPanel) evt.getNewValue());
    } else if (evt.getPropertyName().equals("allViewPanelRemoved")) {
      setActiveViewPanel( (ViewPanel) null);
    } else if (evt.getPropertyName().equals("changeView")) {
      setView( (DocumentView) evt.getNewValue());
    } else if (evt.getPropertyName().equals("viewProperty")) {
      firePropertyChange("viewProperty", evt.getNewValue(), this.view);
    }
  }

  /**
   * Commits a graphical tool selection if necessary, for example, a
   * rectangular selection becomes unselected.
   */
  protected void commitSelection() {
    Boolean notifies = null;

    // Turn off notifies while the tool selection is committed.
    if (cafe != null) {
      notifies = new Boolean(cafe.enableNotifies(false));
    }

    try {
      Tool currentTool = selector.getCurrentTool();
      if (currentTool != null) {
        selector.reselectTool();
        selector.selectTool(currentTool);
      }
    } catch (ViewException ex) { }

    // Reset notification state
    if (cafe != null && notifies != null) {
      cafe.enableNotifies(notifies.booleanValue());
    }
  }






  /**
   * Sets the active viewPanel and view to the given, and maintains
   * key change listener on viewerPanel for changes to view.
   */
  protected void setActiveViewPanel(ViewPanel viewPanel) {

    // Disconnect from prior viewPanel
    if (activeViewPanel != null) {
      activeViewPanel.removePropertyChangeListener(this);
    }

    // Set and connect to new viewPanel
    this.activeViewPanel = viewPanel;
    if (viewPanel != null) {
      viewPanel.addPropertyChangeListener(this);
    }
    firePropertyChange("activeViewPanelChanged", null, viewPanel);

    // Set the view, either null or active page
    if (viewPanel != null) {
      setView(viewPanel.getView());
    } else {
      setView((DocumentView) null);
    }
  }




  /**
   * Sets the view to the given and maintains a
   * ViewOption change listener.  Disables the option if
   * the view is not set.
   */
  protected void setView(DocumentView view) {

    // Disconnect from prior view
    if (this.view != null) {
      this.view.removeChangeListener(this);
    }
    firePropertyChange("viewChanged", this.view, view);
    firePropertyChange("changedPageNumber", null, activeViewPanel);

    // Set current view and register change listener
    this.view = view;
    if (view != null) {
      view.addChangeListener(this);
    }

    // Enable action if view exists and it has property
    setEnabled(hasView());
  }




  /**
   * True if the view is set.
   */
  protected boolean hasView() { return view != null; }




  /**
   * Refreshes the given ViewPanelAction to reflect change in view attributes.
   */
  public void refreshEnabled() {
    setEnabled(hasView());
  }




  /**
   * An Action superclass variable indicates whether the action is enabled.
   * This method is here to catch if the user tries to enable and action that
   * is not available.
   */
  public void setEnabled(boolean b) {
    if (!available) {
      super.setEnabled(false);
    } else {
      super.setEnabled(b);
    }
  }


  void focusView(ViewContext viewCentral, ViewPanel viewPanel) {

    if (viewPanel == null && viewCentral != null) {
      viewPanel = viewCentral.getActiveView();
    }
    if (viewPanel == null) {
      return;
    }

    DocumentView view = viewPanel.getView();
    if (view != null) {
      JREAware.requestFocusJRE(view.getComponent());
    }
  }




  /**
   * This ViewPanelAction should not be available.
   */
  public void disable() {
    this.available = false;
    this.setEnabled(hasView());
  }




  /**
   * Reverses the effect of ViewPanelAction.disable().
   */
   public void enable() {
    this.available = true;
    this.setEnabled(hasView());
  }




}
