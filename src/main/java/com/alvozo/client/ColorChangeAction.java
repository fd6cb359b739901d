package com.alvozo.client;

import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.util.PropertySet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Changes the background, font, or pincolor based on an event from the
 * corresponding style menu.  <P>
 */
class ColorChangeAction
  extends ViewPanelAction
  implements PropertyChangeListener {

  /** Property name for the access method.  */
  private String propertyName;

  /** For starting color choose.  */
  private GuiBuilder selection;

  /** Color chooser to allow local font styles. */
  private ColorChooser colorChooser;

  /** Set for setting color.  */
  private PropertySet propertySet;

  /** This style menu's color; null if the set has conflicting values. */
  private Color color;


  public ColorChangeAction(
          String propertyName,
          GuiBuilder selection,
          ColorChooser colorChooser,
          ViewContext vcx) {

    super(vcx, null);
    this.propertyName = propertyName;
    this.selection = selection;
    this.colorChooser = colorChooser;
    setEnabled(false);
  }




  public void propertyChange(PropertyChangeEvent e) {

    if (e.getPropertyName().equals(propertyName)) {

      // Update GUI color swatch
      color = (Color) e.getNewValue();
      firePropertyChange("colorChanged", null, color);



    } else if (e.getPropertyName().equals("propertySetChanged")) {

      color = null;
      setEnabled(false);

      // Listen to new current set and get the applicable color
      if (propertySet != null) {
        propertySet.removePropertyChangeListener(this);
      }
      propertySet = (PropertySet) e.getNewValue();
      if (propertySet != null) {

        propertySet.addPropertyChangeListener(this);

        // Get the applicable color based on property NAME: 
        // fontColor, lineColor, pinColor, fillColor
        Object value = propertySet.getProperty(propertyName);
        if (value != null) {
          if (value != PropertySet.CONFLICT) {
            color = (Color) value;
          }
          setEnabled(true);
        }
        // else property is disabled;  selection has none
      }

      // Update GUI color swatch
      firePropertyChange("colorChanged", null, color);
    }
  }


  /** Sets the style given in the menu.  */
  public void actionPerformed(ActionEvent e) {

    // Get the original color
    Color newColor;
    ColorableControl origin = (ColorableControl) e.getSource();
    Object style = null;
    boolean fromChangeColor = false;

    // From button
    if (origin instanceof JToggleButton) {
      newColor = origin.getColor();
      fromChangeColor = true;

    //  From {fontColor, pinColor} button; user must choose color
    } else {
      JButton button = (JButton) origin;
      newColor = colorChooser.chooseColor(button, color);
    }

    // Apply a changed color to the property set
    if (newColor != null && !newColor.equals(color)) {
      color = newColor;
      propertySet.setProperty(propertyName, color);
    }

    // Focus on the page
    if (propertyName.equals("fontColor")) {
      if (!fromChangeColor) {
        origin.requestFocus();
      }
      super.focusView(viewPanelManager, activeViewPanel);
    }
  }




}
