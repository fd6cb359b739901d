package com.alvozo.client;

import com.alvozo.ui.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

/**
 * An MDI window of the desktop view manager, holding the view panel of one
 * document. The windows cascade from the top left corner of the desktop,
 * each three quarters of the viewer area given (at most the desktop's).
 * The manager listens to it: "activeFrameChanged" when the user activates it,
 * "activeFrameClosed" when the user closes it (new value: this frame).
 */
class DocumentFrame extends JInternalFrame {
	static final int CASCADE_STEP = 20;

	private final ViewPanel document;

	DocumentFrame(ViewPanel document, DesktopViewManager manager, Dimension size) {
		super(((String)document.getView().getProperty("FileName")).trim(), true, true, true, true);
		this.document = document;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().add(document, BorderLayout.CENTER);
		Dimension desktop = manager.desktop.getSize();
		if (desktop.width > 0 && desktop.height > 0) {
			size = new Dimension(Math.min(size.width, desktop.width), Math.min(size.height, desktop.height));
		}
		int width = size.width * 3 / 4;
		int height = size.height * 3 / 4;
		if (manager.offsetX + width > size.width || manager.offsetY + height > size.height) {
			manager.offsetX = 0;
			manager.offsetY = 0;
		}
		setBounds(manager.offsetX, manager.offsetY, width, height);
		manager.offsetX += CASCADE_STEP;
		manager.offsetY += CASCADE_STEP;
		addPropertyChangeListener(manager);
	}

	/** The view panel shown in this window. */
	public ViewPanel getDocument() {
		return document;
	}

	/** Selects or deselects the window, ignoring a veto. */
	public void selectQuietly(boolean selected) {
		try {
			setSelected(selected);
		} catch (PropertyVetoException e) {
		}
	}

	protected void fireInternalFrameEvent(int id) {
		super.fireInternalFrameEvent(id);
		if (id == InternalFrameEvent.INTERNAL_FRAME_ACTIVATED) {
			firePropertyChange("activeFrameChanged", null, this);
		} else if (id == InternalFrameEvent.INTERNAL_FRAME_CLOSING) {
			firePropertyChange("activeFrameClosed", null, this);
		}
	}
}
