package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.ToolManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

/**
 * Toggles between black and white background color.
 */
class BlackBackgroundAction extends ViewPanelAction {


  Object key;


  /**
   * Creates the action with the option key used to access
   * the background color.
   */
  public BlackBackgroundAction(ViewCafe cafe, Object key, Color initialValue,
                               ToolManager toolManager) {
    super(cafe, toolManager);
    this.key = key;
    viewPanelManager.putAttribute(key, initialValue);
  }


  /**
   * True if the view is set and has the black background color property.
   */
  protected boolean hasView() {
    return view != null && view.hasProperty(key);
  }


  /**
   * Returns the view background color.
   */
  Color currentColor() {
    Color color = null;
    if (view != null) {
      color = (Color) view.getProperty(key);
      
    }
    // If background color not in the view, use white as default.
    if (color == null) {
      color = Color.white;
    }
    return color;
  }


  /**
   * Always called when listening to a property of an object that might
   * change.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
    if (evt.getPropertyName().equals("viewProperty") && evt.getNewValue().equals(key))
    {
      setEnabled(hasView());
    }
  }


  protected void setView(DocumentView view) {
    super.setView(view);
    if (view != null) {
      firePropertyChange("selected", null, new Boolean(currentColor().equals(Color.black)));
    }
  }


  public void actionPerformed(ActionEvent e) {
    Color newColor;

    commitSelection();

    // Toggle black background.
    Color oldColor = currentColor();
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("View.BlackBackgroundOn")) {
      if (oldColor.equals(Color.black)) {
        return;
      }
      newColor = Color.black;

    } else if (actionCommand.equals("View.BlackBackgroundOff")) {
      if (oldColor.equals(Color.white)) {
        return;
      }
      newColor = Color.white;

    } else {
      if (oldColor.equals(Color.black)) {
        newColor = Color.white;
      } else {
        newColor = Color.black;
      }
    }
    activeViewPanel.putProperty(key, newColor);

    firePropertyChange("selected", null, new Boolean(newColor.equals(Color.black)));

    // Only page views are repainted here.
    if (view instanceof com.alvozo.doc.DocumentView) {
      view.getComponent().repaint();
    }

    notifyView("View", "ToggleBlackBackground");
  }


}
