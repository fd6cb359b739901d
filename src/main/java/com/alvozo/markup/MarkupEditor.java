package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Renderer;
import com.alvozo.cache2.ViewOption;
import com.alvozo.client.ViewCafe;
import com.alvozo.ui.AbstractTool;
import com.alvozo.ui.PropertyApplier;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Tool that creates markups of one type on the active view. A mouse press
 * starts a markup tool of the factory, which takes the mouse and key events
 * until its markup is finished; the markup is then added to the view's
 * markup session and selected.
 */
public class MarkupEditor
		extends AbstractTool
		implements Renderer, MouseListener, MouseMotionListener, KeyListener {

	MarkupToolFactory factory;
	Cursor toolCursor;
	Cursor savedCursor;
	/** Markup under construction, null between two markups */
	MarkupTool2 tool;
	boolean active2;

	public MarkupEditor(ViewCafe _cafe, Cursor toolCursor,
			MarkupToolFactory factory) {
		super(_cafe);
		this.toolCursor = toolCursor;
		this.factory = factory;
	}

	public String getToolName() {
		return ((MarkupFactory) factory).prototype.getTitle();
	}

	public MarkupToolFactory getFactory() {
		return factory;
	}

	/**
	 * Sets the symbol that the tool places: its label and its file name.
	 */
	public void setType(String label, String symbolName) {
		SymbolElement symbol = (SymbolElement) ((MarkupFactory) factory).prototype;
		symbol.setLabel2(label);
		symbol.setSymbolFile(symbolName);
	}

	protected void onActivate() {
		MarkupObject prototype = ((MarkupFactory) factory).prototype;
		if (prototype instanceof SymbolElement) {
			// symbols are drawn from the symbol library of the view's server
			((SymbolElement) prototype).setLoader(activeView.getServer().getSettings());
		}
		Component c = currentView.getComponent();
		currentView.addRenderer(this, 100);
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		c.addKeyListener(this);
		c.requestFocus();
		savedCursor = c.getCursor();
		if (toolCursor != null) {
			c.setCursor(toolCursor);
		}
	}

	protected void onDeactivate() {
		if (tool != null) {
			tool.reset();
			tool = null;
		}
		Component c = currentView.getComponent();
		currentView.removeRenderer(this);
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
		c.removeKeyListener(this);
		c.setCursor(savedCursor);
		c.repaint();
	}

	/**
	 * Adds a finished markup to the view's markup session, on the layer its
	 * label names, and selects it when View > Select After Drawing is on.
	 */
	protected void addMarkup(MarkupObject markup) {
		MarkupSession session = activeView.getMarkup().getSessionFor(activeView);
		if (session == null || !session.isAuthor()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		session.getOrCreateMarkup(currentView.findLayer(markup.getLabel()))
				.addChild(markup);
		if (Boolean.TRUE.equals(viewContext.getAttribute(ViewOption.AUTO_SELECT)))
			cafe.getApi().getMarkupManager().addMarkup(markup, currentView.getDocument());
		cafe.notify("MarkupCreated",
				cafe.getApi().getMarkupProperties(markup, currentView).toString());
	}

	/**
	 * Acts on the state that the markup tool returned.
	 */
	void process(int state) {
		if (state == MarkupTool2.FINISHED) {
			MarkupObject markup = tool.getMarkup();
			tool = null;
			if (markup != null) {
				addMarkup(markup);
			}
		}
		else if (state == MarkupTool2.CANCEL) {
			tool.reset();
			tool = null;
		}
	}

	public void paint(Graphics2D g, DocumentView view) {
		if (tool != null) {
			tool.draw(g, view);
		}
	}

	public void mousePressed(MouseEvent e) {
		MarkupObject prototype = ((MarkupFactory) factory).prototype;
		if (tool == null && prototype instanceof SymbolElement
				&& ((SymbolElement) prototype).getSymbolFile() == null) {
			Toolkit.getDefaultToolkit().beep(); // no symbol picked yet
			return;
		}
		if (tool == null) {
			tool = factory.createTool(currentView,
					(PropertyApplier) viewContext.getProperty("PropertySetEditor"));
		}
		process(tool.handleMouse(e));
	}

	public void mouseReleased(MouseEvent e) {
		if (tool != null) {
			process(tool.handleMouse(e));
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (tool != null) {
			process(tool.handleMouse(e));
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (tool != null) {
			process(tool.handleMouse(e));
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (tool != null) {
			process(tool.handleMouse(e));
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (tool != null) {
			process(tool.handleKey(e));
		}
	}

	public void keyReleased(KeyEvent e) {
		if (tool != null) {
			process(tool.handleKey(e));
		}
	}

	public void keyTyped(KeyEvent e) {
		if (tool != null) {
			process(tool.handleKey(e));
		}
	}

	public boolean isActive() {
		return active2;
	}

	public void setSelectable(boolean f) {
		active2 = f;
	}
}
