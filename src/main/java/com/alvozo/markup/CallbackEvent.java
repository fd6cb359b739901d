package com.alvozo.markup;

import java.util.EventObject;

/**
 * Asks the host page to run the named script function with the given
 * arguments.
 */
public class CallbackEvent extends EventObject {
    private String name;
    private Object[] args;

    public CallbackEvent(Object source, String name, Object[] args) {
        super(source);
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Object[] getArgs() {
        return args;
    }
}
