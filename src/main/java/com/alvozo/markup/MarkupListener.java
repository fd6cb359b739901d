package com.alvozo.markup;

/**
 * Interface which defines the handling of structure events
 */
public interface MarkupListener
{
    void handleMarkupEvent(StructureEvent event);
}
