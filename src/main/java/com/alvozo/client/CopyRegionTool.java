/*
 * Lets the user drag a rectangle over the document view and copies that region to the system
 * clipboard as a rendered image. Activation swaps in the copy cursor and registers this tool plus
 * a HandleMouseListener on the view component, and deactivation undoes both. A press records the
 * start point and starts the marching-ants outline, and each drag rebuilds a normalized selection.
 * The release renders and copies the region, sends a CopyRegion notification and returns to the
 * default tool. While the handle listener holds a handle, press, drag and release are left to it.
 */
package com.alvozo.client;

import com.alvozo.doc.DocPanel;
import com.alvozo.ui.AbstractTool;
import com.alvozo.ui.HandleMouseListener;
import com.alvozo.util.JREAware;
import com.alvozo.util.MarchingAnts;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

class CopyRegionTool extends AbstractTool implements MouseListener,
        MouseMotionListener, ClipboardOwner {
    public static DataFlavor imageFlavor = new DataFlavor( "image/x-java-image; class=java.awt.Image", "Image" );
    HandleMouseListener regionHandler;
    Cursor copyCursor;
    /**
     * Cursor the view had before activation, put back by onDeactivate.
     */
    Cursor savedCursor;
    Cursor doneCursor;
    /**
     * Selections narrower or shorter than this many pixels are ignored on release instead of
     * copied.
     */
    static int minSize = 5;
    /**
     * Set only by a button-1 press and cleared on deactivation, so a drag with no recorded press
     * does nothing.
     */
    private Point startPoint;
    /**
     * Stays null until the first drag after a press, so a press and release without movement
     * copies nothing.
     */
    private Rectangle selection;
    private MarchingAnts marchingAnts;

    // Initializes the Copy Region Tool for use.
    public CopyRegionTool( ViewCafe cafe, Cursor copyCursor, Cursor doneCursor ) {
        super( cafe );
        this.copyCursor = copyCursor;
        this.doneCursor = doneCursor;
        this.startPoint = null;
        this.selection = null;
    }

    public String getToolName() {
        return "CopyRegion";
    }

    protected void onActivate() {
        savedCursor = currentView.getComponent().getCursor();
        currentView.getComponent().setCursor(copyCursor);
        currentView.getComponent().addMouseListener(this);
        currentView.getComponent().addMouseMotionListener(this);
        // A new handle listener is made on each activation and released again in onDeactivate.
        regionHandler = new HandleMouseListener(currentView);
        currentView.getComponent().addMouseListener(regionHandler);
        currentView.getComponent().addMouseMotionListener(regionHandler);
        marchingAnts = new MarchingAnts();
        JREAware.requestFocusJRE(currentView.getComponent());
    }

    protected void onDeactivate() {
        // marchingAnts is created only in onActivate, so deactivation assumes the tool was
        // activated first.
        marchingAnts.stopMarching();
        startPoint = null;
        selection = null;
        if (savedCursor != null)
            currentView.getComponent().setCursor(savedCursor);
        currentView.getComponent().removeMouseListener(this);
        currentView.getComponent().removeMouseMotionListener(this);
        // regionHandler is nulled below, so a second deactivation stops here instead of releasing
        // twice.
        if (regionHandler == null)
            return;
        regionHandler.release();
        currentView.getComponent().removeMouseListener(regionHandler);
        currentView.getComponent().removeMouseMotionListener(regionHandler);
        regionHandler = null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        //If we have a handle, then let our handle handle it...
        if ((regionHandler != null) && regionHandler.hasHandle())
            return;

        // Only the primary button starts a selection, and any earlier start point is kept.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return; // button not pressed

        startPoint = new Point(e.getX(), e.getY());
        // Dropping the old selection makes a release without a drag hit the null check and copy
        // nothing.
        selection = null;
        marchingAnts.startMarching((Graphics2D) currentView.getComponent().getGraphics());
    }

    // Copies the region set by the user to the system clipboard
    // and notifies the Client of the copy operation. If the copy
    // fails, the stack trace is printed and the default tool is restored.
    public void mouseReleased(MouseEvent e) {
        BufferedImage bi = null;

        if (regionHandler != null) {
            if (regionHandler.hasHandle())
                return; //did we have something to do
            // Turns the handle listener back on after mouseDragged disabled it during the rubber
            // band.
            regionHandler.setEnabled(true);
        }

        // Stopped before the early returns, so the outline never keeps running after a release.
        marchingAnts.stopMarching();

        if (selection == null)
            return;
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return; // button not pressed
        // For example, a 4 by 200 drag fails the 5-pixel minimum and is handled as a click, which
        // does nothing, so the tool stays active.
        if (selection.width < minSize || selection.height < minSize) {
            mouseClicked(e);
            return;
        }

        boolean hasException = false;
        try {
            // A failed cast, render or clipboard call all land in the catch below.
            DocPanel docPanel = (DocPanel) currentView.getComponent();
            docPanel.setCursor(doneCursor);
            bi = docPanel.renderRegion(selection.x, selection.y,
                    selection.width, selection.height, (double) 1.0);
            ImageTransferable sysTransferable = new ImageTransferable(this, bi);
            Clipboard clippy = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as owner means lostOwnership is called when another copy replaces these
            // contents.
            clippy.setContents(sysTransferable, this);
        } catch (Exception err) {
            err.printStackTrace();
            hasException = true;
            currentView.getComponent().repaint();
        }
        // On failure the tool returns to the default tool without sending a notification.
        if (hasException) {
            cafe.setDefaultTool();
            return;
        }

        currentView.getComponent().repaint();
        // For example, a drag from (10,20) to (60,50) sends "CopyRegion.10,20,50,30".
        String commaRegion = new String(selection.x + "," + selection.y + ","
                + selection.width + "," + selection.height);
        sendNotify("View", "CopyRegion." + commaRegion);

        cafe.setDefaultTool();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // Updates the selection rectangle as the cursor is dragged.
    public void mouseDragged(MouseEvent e) {

        if (regionHandler != null) {
            //If we have a handle, then let our handle handle it...
            if (regionHandler.hasHandle())
                return;
            // Disables the handle listener while a rubber band is drawn; mouseReleased enables it
            // again.
            regionHandler.setEnabled(false);
        }

        if (startPoint == null)
            return;
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return; // button not pressed
        // The smaller coordinate becomes the corner and the absolute difference the size, so
        // dragging up or left works: start (60,50) to (10,20) gives x=10, y=20, w=50, h=30.
        selection = new Rectangle(((e.getX() < startPoint.x) ? e.getX() : startPoint.x),
                ((e.getY() < startPoint.y) ? e.getY() : startPoint.y),
                Math.abs(e.getX() - startPoint.x),
                Math.abs(e.getY() - startPoint.y));
        marchingAnts.updateRectangle(selection);
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        //We don't maintain a reference to the transferable in the
        // clipboard, so no need to do anything here.
    }
}
