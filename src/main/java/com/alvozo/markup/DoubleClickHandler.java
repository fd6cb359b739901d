/*
 * Passes a plain left-button double click on an annotation to the target annotation, with the view
 * and the click point.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Tool;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/** Opens the note of an annotation on a double click. */
class DoubleClickHandler extends Tool {

	Annotation target;

	private final Annotation owner;

	public DoubleClickHandler(Annotation owner, Annotation target) {
		this.owner = owner;
		this.target = target;
	}

	public void handleMouse(MouseEvent e, DocumentView view) {
		// The modifiers must equal BUTTON1_MASK exactly, so a double click with Ctrl or Shift
		// held, or with another button, does nothing.
		if ((e.getID()==MouseEvent.MOUSE_CLICKED)&&(e.getClickCount()==2)&&(e.getModifiers()==InputEvent.BUTTON1_MASK)) {
			target.onDoubleClick(view, e.getPoint());
		}
	}

}
