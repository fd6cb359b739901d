package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.JComboBox;

// Factory class that allows a ComboBox to be embedded in the tool bar
class ZoomComboFactory implements ComponentBuilder {

    // Retrieves combo box values from the context map and creates the
    // associated combo box from a list of strings in the GUI resource
    // bundle. Hooks the combo box to the mapped action and
    // creates a custom zoom listener object to update combo box values
    // in response to zoom actions on the DocPanel.
    public Component buildComponent( Map context, Map actionMap, String key ) {
        String valueArray[] =
                GuiBuilder.splitList( GuiBuilder.fromContext( context )
                        .getString( key ) );
        valueArray[0] = GuiBuilder
                .fromContext( context )
                .getStringOrDefault( "Command.Fit.Label", "Fit" );
        JComboBox comboBox = new JComboBox( valueArray );
        comboBox.setEditor( new SelectAllComboEditor() );
        comboBox.setMaximumRowCount( valueArray.length );
        comboBox.setToolTipText( GuiBuilder.fromContext( context ).getString(
                "Command." + key + ".TipText" ) );
        String actionKey = GuiBuilder.fromContext( context ).getString(
                "Command." + key + ".Action" );
        if ( actionKey == null )
            throw new MissingResourceException( "Command " + key + " not found",
                    null, key );
        Action action = (Action) actionMap.get( actionKey );

        comboBox.setActionCommand( actionKey );
        if ( action != null ) {
            comboBox.addActionListener( action );
            action
                    .addPropertyChangeListener( new ZoomComboSync( comboBox ) );

            comboBox.setEnabled( action.isEnabled() );
        } else {
            GuiBuilder builder = (GuiBuilder) context.get( "GUIBuilder" );
            builder.actionBinder.bind( actionKey, comboBox,
                    new ZoomComboSync( comboBox ) );
            comboBox.setEnabled( false );

        }

        comboBox.setEditable( true );
        comboBox.setSelectedIndex( 0 );
        comboBox.setMaximumSize( new Dimension( 90, 25 ) );
        comboBox.addPropertyChangeListener( new ComboPopupHider( this, comboBox ) );
        return comboBox;
    }

}
