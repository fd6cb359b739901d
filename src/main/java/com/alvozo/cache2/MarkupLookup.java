/*
 * Resolves a Markup from its name through one lookup method.
 */
package com.alvozo.cache2;

public interface MarkupLookup {
    public abstract Markup findMarkupByName(String markupName);
}
