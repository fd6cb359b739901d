/*
 * Holds one ZoomWheelListener bound to a ZoomAreaTool, so the same instance can be added to a
 * component and later removed from it again.
 */
package com.alvozo.client;

import java.awt.Component;

class WheelListenerHolder {
    ZoomWheelListener listener;

    public WheelListenerHolder( ZoomAreaTool zoomTool ) {
        super();
        listener = new ZoomWheelListener( zoomTool );
    }

    public void removeWheelListener( Component c ) {
        c.removeMouseWheelListener( listener );
    }

    public void addWheelListener( Component c ) {
        c.addMouseWheelListener( listener );
    }
}
