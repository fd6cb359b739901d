package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

/**
 * Toggles on/off a view attribute based on the view option key.
 */
class ViewToggleAction extends ViewPanelAction {


  /**
   * View option key for the on/off flag.
   */
  Object key;

  /**
   * Flag for current state.
   */
  boolean state;

  /**
   * ViewOptionsManager default state.
   */
  boolean defaultState;

  /**
   * Initial value, fired to listeners by addPropertyChangeListener().
   */
  Boolean initialValue;


  /**
   * Creates the action with the option key used to access
   * the flag's boolean value.
   * Initial value is used to initialize state.
   */
  public ViewToggleAction(ViewCafe cafe, Object key, Boolean initialValue,
                          ToolManager toolManager) {
    super(cafe, toolManager);
    this.key = key;
    this.defaultState = initialValue.booleanValue();
    this.state = initialValue.booleanValue();
    this.initialValue = initialValue;
    viewPanelManager.putAttribute(key, initialValue);
  }


  /**
   * Fires the initial selected state when a listener is added.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);
    firePropertyChange("selected", null, initialValue);
  }


  /**
   * Reads the current state of the option from the view.
   */
  protected void setView(DocumentView view) {
    super.setView(view);
    if (view != null && key != null) {
      state = ViewOption.getBooleanOption(view, key, defaultState);
    }
  }


  /**
   * True if a valid view option is set.
   */
  protected boolean hasView() {
    return view != null && view.hasProperty(key);
  }


  /**
   * Executes the action.
   */
  public void actionPerformed(ActionEvent e) {
    DocumentView view = viewPanelManager.getActiveView().getView();
    if (view == null) {
      return;
    }

    // Only a plain toggle command sends notify()
    boolean changedState = false;

    // Set the state based on the action command
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("View.ScaleToGrayOn") 
        || actionCommand.equals("View.MonochromeOn") 
        || actionCommand.equals("View.BilevelOn") 
        || actionCommand.equals("View.BannersOn") 
        || actionCommand.equals("View.RetainTransformOn")) 
    {

      // Block redundant on
      if (state) {
        return;
      }
      state = true;

    } else if (actionCommand.equals("View.ScaleToGrayOff") 
               || actionCommand.equals("View.MonochromeOff") 
               || actionCommand.equals("View.BilevelOff") 
               || actionCommand.equals("View.BannersOff") 
               || actionCommand.equals("View.RetainTransformOff")) {

      // Block redundant off
      if (!state) {
        return;
      }
      state = false;

    } else {
      state = !state;
      changedState = true;
    }

    if (view instanceof Attributed) {
    // Except for mirroring, the property is set on the active view panel.
      if (actionCommand.indexOf("Mirror") <= 0) {
        viewPanelManager.getActiveView().putProperty(key, new Boolean(state));

      // Retain Transform is also kept in the view manager's attributes.
        if (actionCommand.indexOf("RetainTransform") > 0) {
          viewPanelManager.putAttribute(ViewOption.RETAIN_XFORM, new Boolean(state));
        }
      } else {
        view.putProperty(key, new Boolean(state));
      }
    } else {
      view.putProperty(key, new Boolean(state));
    }

    // Only page views are repainted here.
    if (view instanceof com.alvozo.doc.DocumentView) {
      view.getComponent().repaint();
    }

    commitSelection();

    firePropertyChange( "selected",
                        new Boolean(!state), new Boolean(state));

    // Notify the container
    if (changedState) {
      if (actionCommand.indexOf("ScaleToGray") > 0) {
        notifyView("View", "ToggleScaleToGray");
      } else if (actionCommand.indexOf("Banner") > 0) {
        notifyView("View", "ToggleBanner");
      } else if (actionCommand.indexOf("Monochrome") > 0) {
        notifyView("View", "ToggleMonochrome");
      } else if (actionCommand.indexOf("Bilevel") > 0) {
        notifyView("View", "ToggleBilevel");
      } else if (actionCommand.indexOf("Mirror") > 0) {
        if (actionCommand.indexOf("Horizontal") > 0) {
          notifyView("View", "MirrorHorizontal");
        } else if (actionCommand.indexOf("Vertical") > 0) {
          notifyView("View", "MirrorVertical");
        }
      } else if (actionCommand.indexOf("RetainTransform") > 0) {
        notifyView("View", "ToggleRetainTransform");
      }
    }
  }






}
