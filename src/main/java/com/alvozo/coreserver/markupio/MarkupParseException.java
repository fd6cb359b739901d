package com.alvozo.coreserver.markupio;

/**
 * A class for representing parsing exceptions
 *
 */
public class MarkupParseException
    extends Exception {

    /**
     * Constructs a new MarkupParseException with a default message.
     */
    public MarkupParseException() {
        super();
    }

    /**
     * Constructs a new MarkupParseException with a message string.
     *
     * @param s the message
     */
    public MarkupParseException(String s) {
        super(s);
    }
}
