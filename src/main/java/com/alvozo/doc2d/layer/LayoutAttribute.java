/*
 * Defines text layout attribute keys that keep one instance per name, even after deserialization.
 */
package com.alvozo.doc2d.layer;

import java.io.InvalidObjectException;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

/**
 * A type-safe enumeration of attribute names for text layout information
 *
 */
public final class LayoutAttribute extends AttributedCharacterIterator.Attribute {

    /**
     * Declared before the constants so the map already exists when their constructors register
     * them during class initialization.
     */
    private static final Map registry = new HashMap(29);

    protected LayoutAttribute(String name) {
        super(name);
        registry.put(name, this);
    }

    /**
     * Swaps a deserialized copy for the registered instance of the same name, so identity
     * comparisons still match; an unregistered name is rejected.
     */
    protected Object readResolve()
        throws InvalidObjectException {

        LayoutAttribute attr = (LayoutAttribute)
            registry.get(getName());

        if (attr != null) {
            return attr;
        }

        throw new InvalidObjectException("unknown attribute name");
    }

    public static final LayoutAttribute ABSOLUTE_HEIGHT =
        new LayoutAttribute("absolute_height");

    public static final LayoutAttribute ABSOLUTE_WIDTH =
        new LayoutAttribute("absolute_width");

    public static final LayoutAttribute CHARACTER_ROTATION =
        new LayoutAttribute("character_rotation");

    public static final LayoutAttribute INTERCHARACTER_SPACING =
        new LayoutAttribute("intercharacter_spacing");

}
