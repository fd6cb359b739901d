/*
 * Opens or closes a layer's annotation dialog on a plain left double-click in a document view. The
 * dialog is built on the first such click, at the click point converted to screen coordinates, and
 * is reused afterwards, so later clicks only toggle its visibility and it keeps its first position
 * and text.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Tool;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class AnnotationTool extends Tool {

    ExternalAnnotation layer;

    AnnotationDialog annotationDialog;

    private final ExternalAnnotation owner;

    public AnnotationTool(ExternalAnnotation owner,ExternalAnnotation layer) {
        this.owner = owner;
        this.layer = layer;
    }

    public void handleMouse(MouseEvent e, DocumentView view) {
        // Exact equality on the modifiers means a double-click with Shift, Ctrl or Alt held does
        // nothing.
        if ((e.getID()==MouseEvent.MOUSE_CLICKED)&&(e.getClickCount()==2)&&(e.getModifiers()==InputEvent.BUTTON1_MASK)) {
            if (annotationDialog == null) {
                int x = (int) (view.getComponent().getLocationOnScreen().getX() + e.getX());
                int y = (int) (view.getComponent().getLocationOnScreen().getY() + e.getY());
                annotationDialog = new AnnotationDialog(this, JOptionPane.getFrameForComponent(view.getComponent()), "Annotation",layer.text,x,y);
            }
            if (!annotationDialog.isShowing()) {
                annotationDialog.setVisible(true);
            } else {
                annotationDialog.setVisible(false);
            }
        }
    }

}
