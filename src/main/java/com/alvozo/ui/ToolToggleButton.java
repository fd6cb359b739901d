/*
 * The arrow toggle of a PopupToolBar: it carries a black ArrowIcon for the enabled state and a
 * gray one for the disabled state. It uses its own mouse listener to record whether the pointer is
 * over it.
 */
package com.alvozo.ui;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JToggleButton;

class ToolToggleButton extends JToggleButton
									implements MouseListener {
	
	/**
	 * True between mouseEntered and mouseExited; read through isHovered.
	 */
	private boolean hovered;
	
	private final PopupToolBar owner;
	
	public ToolToggleButton(PopupToolBar owner) {
		super();
		this.owner = owner;
		setIcon(new ArrowIcon(owner, Color.black, this));
		setDisabledIcon(new ArrowIcon(owner, Color.gray, this));
		this.addMouseListener(this);
		hovered = false;
	}
	
	public boolean isHovered() {
		return hovered;
	}
	
	public void mouseClicked(MouseEvent e) {
		
	}
	
	public void mouseEntered(MouseEvent e) {
		hovered = true;
	}
	
	public void mouseExited(MouseEvent e) {
		hovered = false;
	}
	
	public void mousePressed(MouseEvent e) {
		
	}
	
	public void mouseReleased(MouseEvent e) {
		
	}
}
