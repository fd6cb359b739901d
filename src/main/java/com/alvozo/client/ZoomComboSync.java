/*
 * Keeps a zoom combo box in step with the active document view. Events for the view's transform,
 * the active panel or the view refresh the shown percentage, while "enabled" events record the
 * action's state. Items are selected while the action command is temporarily
 * "UpdateZoomFactorOnly", then set back to "comboBoxChanged".
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Utility;

import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

// Updates the combo box when views are changed and enables
// or disables it when actions triggered by it are enabled or disabled.
class ZoomComboSync implements PropertyChangeListener {
    JComboBox comboBox;
    /**
     * Last state reported by the action. A view without a transform disables the box without
     * changing this, so the next view that has one restores it.
     */
    boolean enabled;

    public ZoomComboSync( JComboBox b ) {
        comboBox = b;
        enabled = true;
    }

    public void propertyChange( PropertyChangeEvent evt ) {
        String name = evt.getPropertyName();
        // In viewProperty events the old value carries the option key and the new value carries
        // the view.
        if ( (name.equals( "viewProperty" ))
                && (evt.getOldValue().equals( ViewOption.TRANSFORM )) ) {
            updateZoomLabel( (DocumentView) evt.getNewValue() );
        }

        if ( name.equals( "enabled" ) ) {
            enabled = ((Boolean) evt.getNewValue()).booleanValue();
            comboBox.setEnabled( enabled );
        }
        if ( name.equals( "activeViewPanelChanged" ) ) {
            ViewPanel vp = (ViewPanel) evt.getNewValue();
            if ( vp != null ) {
                updateForView( vp.getView() );
            } else {
                updateForView( null );
            }
        }
        if ( name.equals( "viewChanged" ) ) {
            updateForView( (DocumentView) evt.getNewValue() );
        }
    }

    void updateForView( DocumentView v ) {

        if ( v != null ) {
            if ( v.hasProperty( ViewOption.TRANSFORM ) ) {
                comboBox.setEnabled( enabled );
            } else {
                comboBox.setEnabled( false );
            }
            updateZoomLabel( v );
        } else {
            comboBox.setEnabled( false );
        }
    }

    void updateZoomLabel( DocumentView dv ) {
        AffineTransform aft = (AffineTransform) ViewOption.getOption( dv, ViewOption.TRANSFORM, null );
        if ( aft == null ) {
            // no transform: show the first entry
            String str = (String) comboBox.getItemAt( 0 );
            comboBox.setActionCommand( "UpdateZoomFactorOnly" );
            comboBox.setSelectedItem( " " + str );
            comboBox.setActionCommand( "comboBoxChanged" );
        } else {
            double myScale = Utility.calculateTransformScaleX( aft );
            // This line and the next give round(scale * 100000 / 6) / 10: scale 0.06 gives 100.0
            // and scale 0.003 gives 5.0.
            double myZoomLevelDL = myScale * (100d / 6d);
            myZoomLevelDL = ((int) (myZoomLevelDL * 1000 + .5)) / 10.0d;
            // Capped so the label never goes above 9999.9, which shows as "9999%".
            if ( myZoomLevelDL > 9999.9 ) {
                myZoomLevelDL = 9999.9;
            }
            String myZoomLevelStr = null;
            // Below 10 one decimal is kept, as in "5.0%"; from 10 up the value is truncated, so
            // 123.7 becomes "123%".
            if ( myZoomLevelDL < 10 )
                myZoomLevelStr = Double.toString( myZoomLevelDL );
            else
                myZoomLevelStr = "" + (int) myZoomLevelDL;
            myZoomLevelStr += "%";
            // Switch the action command so the selection change only
            // updates the zoom factor.
            comboBox.setActionCommand( "UpdateZoomFactorOnly" );
            comboBox.setSelectedItem( " " + myZoomLevelStr );
            comboBox.setActionCommand( "comboBoxChanged" );
        }
    }

}
