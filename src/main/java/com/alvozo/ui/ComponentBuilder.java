package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

/**
 * AWT/SWING component builder interface. Objects that build GUI components.
 * These GUI components are specified by resource names.
 */
public interface ComponentBuilder {

    /**
     * Construct and return a GUI component.
     * 
     * @param context
     *            properties describing where the component will reside
     * @param actions
     *            actions that the component will trigger
     * @param id
     *            component unique identification code
     * @return a GUI component
     */
    public Component buildComponent(Map context, Map actions, String id);

}
