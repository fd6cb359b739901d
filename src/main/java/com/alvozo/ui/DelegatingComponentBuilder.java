package com.alvozo.ui;

import java.awt.Component;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Dispatches the building process based on the method invocation format
 * <method>(<resource id>) where method is the name of a registered
 * delegate.
 */
public class DelegatingComponentBuilder implements ComponentBuilder {

    Map delegates;

    ComponentBuilder fallback;

    // Stuff for radio button groups
    ButtonGroup radioGroup;

    LinkedList radioGroups = new LinkedList();

    /**
     * Construct DelegatingComponentBuilder with a fallback delegate.
     * 
     * @param fallback
     *            delegate to fall back upon
     */
    public DelegatingComponentBuilder(ComponentBuilder fallback) {
        delegates = new Hashtable();
        this.fallback = fallback;
    }

    /**
     * Register new delegate.
     * 
     * @param name
     *            delegate name
     * @param delegate
     *            builder strategy
     */
    public void registerDelegate(String name, ComponentBuilder delegate) {
        delegates.put(name, delegate);
    }

    /** {@inheritDoc} */
    public Component buildComponent(Map context, Map actions, String id) {

        Component component;

        // If not a method-call format ...
        if (id.indexOf("(") == -1) {

            component = fallback.buildComponent(context, actions, id);

        } else {

            // Get method name
            String delegateName = id.substring(0, id.indexOf("("));

            // Get parameters
            String componentID = id.substring(id.indexOf("(") + 1, id.length() - 1);

            // Choose delegate based on the method name
            ComponentBuilder delegate = (ComponentBuilder) (delegates.get(delegateName));

            // Check for null
            if (delegate == null) {
                throw new IllegalArgumentException("Build delegate "
                        + delegateName + " not found");
            }

            // Build the component
            component = delegate.buildComponent(context, actions, componentID);

            // Assign the component a name
            component.setName(componentID);

            // Radio Buttons are registered with a group
            if (delegateName.length() >= "radio".length()
                    && delegateName.substring(0, "radio".length()).equals(
                            "radio")) {
                addToRadioGroup(delegateName, (AbstractButton) component);
            }
        }

        return component;

    }

    /*
     * Delegate builder can create radio buttons. These buttons need to be
     * added to groups.
     */
    private void addToRadioGroup(String name, AbstractButton button) {

        if (name.equals("radiostart")) {
            radioGroup = new ButtonGroup();
        }

        if (radioGroup != null)
            radioGroup.add(button);

        if (name.equals("radioend")) {
            radioGroups.add(radioGroup);
        }

    }
}
