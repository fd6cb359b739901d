/*
 * Turns mouse-wheel rotation into one ZoomAreaTool call per notch. With Ctrl held, rolling down
 * enlarges and rolling up shrinks the box; otherwise rolling down calls zoomIn and rolling up
 * calls zoomOut.
 */
package com.alvozo.client;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class ZoomWheelListener implements MouseWheelListener {
    ZoomAreaTool zoomTool;

    protected ZoomWheelListener(ZoomAreaTool ZoomAreaTool) {
        super();
        zoomTool = ZoomAreaTool;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        int rotation = e.getWheelRotation();
        boolean zoomOut = false;

        if (rotation > 0)
            zoomOut = true;
        // Negative rotation is made positive so the loop runs once per notch either way; -3 gives
        // three zoomOut calls, and 0 does nothing.
        if (rotation < 0)
            rotation = Math.abs(rotation);

        for (int i = 0; i < rotation; i++) {
            if (e.isControlDown()) {
                if (zoomOut)
                    zoomTool.enlargeBox();
                else
                    zoomTool.shrinkBox();
            } else {
                if (zoomOut)
                    zoomTool.zoomIn();
                else
                    zoomTool.zoomOut();
            }
        }
    }
}
