package com.alvozo.ui;

import com.alvozo.client.ViewCafe;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A tool that hands over to another tool while a key is held down (for
 * example, holding Ctrl while panning switches to the magnify tool) and
 * takes over again when the key is released.
 */
public abstract class AbstractKeyTool extends AbstractTool implements KeyListener {

	/** The tool selected while the bound key is held */
	AbstractKeyTool keyTool;

	/** The bound key */
	int keyCode;

	/** The tool to go back to when returnKey is released */
	AbstractKeyTool returnTool;

	int returnKey;

	public AbstractKeyTool(ViewCafe cafe) {
		super(cafe);
	}

	/**
	 * Selects the given tool while the key is held down.
	 */
	public void bindKey(AbstractKeyTool tool, int keyCode) {
		this.keyTool = tool;
		this.keyCode = keyCode;
	}

	protected void onActivate() {
		currentView.getComponent().addKeyListener(this);
	}

	protected void onDeactivate() {
		currentView.getComponent().removeKeyListener(this);
		returnTool = null;
	}

	public void keyPressed(KeyEvent e) {
		if (keyTool != null && e.getKeyCode() == keyCode) {
			keyTool.returnTool = this;
			keyTool.returnKey = keyCode;
			switchTo(keyTool);
		}
	}

	public void keyReleased(KeyEvent e) {
		if (returnTool != null && e.getKeyCode() == returnKey) {
			AbstractKeyTool tool = returnTool;
			returnTool = null;
			switchTo(tool);
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	private void switchTo(AbstractKeyTool tool) {
		try {
			cafe.markupActions.selectTool(tool);
		}
		catch (ViewException ex) {
			ex.printStackTrace();
		}
	}
}
