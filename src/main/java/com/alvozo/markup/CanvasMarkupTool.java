/*
 * Implements the shared behaviour of markup-editing tools on a document view: while active it
 * draws and hit-tests the handles that markups expose for this tool, and it runs clipboard, delete
 * and reordering commands on the current selection. Mouse and key events go to the current
 * MarkupToolSession when one exists, and that session is disposed once its handler reports it is
 * done. Otherwise, presses start a new session from the hovered handle, and keys are passed to
 * each selected markup. The MarkupIndex selection is shared with other listeners; every change to
 * it triggers a repaint through onChange. Repaints after input are limited to the dirty regions
 * gathered from handles, selected markups and the session.
 */
package com.alvozo.markup;

import com.alvozo.client.ViewCafe;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.Renderer;
import com.alvozo.ui.AbstractTool;
import com.alvozo.ui.EditorCommands;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.DefaultEditorKit;

/**
 * Abstract Selection Tool Class Manipulates markup objects.
 */
public abstract class CanvasMarkupTool
    extends AbstractTool
    implements Renderer, MouseListener, MouseMotionListener, KeyListener,
    MarkupIndexListener, EditorCommands {

  /**
   * Selected markups, keyed by document and view; the constructor registers this tool as a
   * listener so that any change to it repaints the view.
   */
  protected MarkupIndex selection;
  /**
   * Cursor shown when no handle is hovered; if null at activation it is replaced by the
   * component's cursor at that time.
   */
  Cursor toolCursor; //SelectionTool's toolCursor
  /**
   * Component cursor captured in onActivate and put back in onDeactivate.
   */
  Cursor savedCursor;
  /**
   * Interaction in progress, or null; while it is set, mouse and key input go to it and the
   * clipboard, delete and ordering commands stand aside.
   */
  protected MarkupToolSession activeOperation;
  /** Mouse over toobox indicator */
  protected MarkupTool hoverHandle = null;
  /**
   * Only read and written through isActive and setSelectable.
   */
  protected boolean active2;
  /**
   * One-shot flag consumed by the next onDeactivate, which then skips its repaint.
   */
  protected boolean repaintSuppressed = false;

  /**
   * Receives the SymbolElement markups handled by cut, copy and paste.
   */
  protected SymbolRegistry undoLog;

  /**
   * Abstract Selection Tool Class Manipulates markup objects.
   */
  public CanvasMarkupTool(ViewCafe _cafe, MarkupIndex objectSet,
                          Cursor toolCursor) {
    // Takes the view panel manager from the same cafe object that is passed in.
    super(_cafe, _cafe.viewPanelManager);
    objectSet.addListener(this);
    selection = objectSet;
    this.toolCursor = toolCursor;
    undoLog = new SymbolRegistry();
  }

  /**
   * Override this method if this tool requires object hover for proper
   * operation.
   */
  protected abstract boolean canHover();

  /**
   * Override this method if this tool requires protection from diverse view
   * changes or similar disruptions. By default this tool allows immediate
   * tool changes.
   */
  protected boolean isInteracting() {
    // Reports interaction while the pointer is over a handle or a session is open, so a subclass
    // that keeps this default blocks tool changes in both cases.
    return hoverHandle != null || activeOperation != null;
  }

  /**
   * Call this method to have the next tool change not repaint. This is
   * necessary if the tool which uses this one will continue to draw graphics.
   */
  public void suppressRepaint() {
    repaintSuppressed = true;
  }

  protected void onActivate() {
    // Registers as a renderer with the value 100, so paint draws the handles into the view.
    currentView.addRenderer(this, 100);
    currentView.getComponent().addKeyListener(this);
    // Focus is requested so that the key listener added above receives typed keys.
    currentView.getComponent().requestFocus();
    currentView.getComponent().addMouseListener(this);
    currentView.getComponent().addMouseMotionListener(this);
    // Saves the cursor before replacing it. If no tool cursor was given, the saved cursor is
    // adopted, so later hover resets set it back instead of passing null.
    savedCursor = currentView.getComponent().getCursor();
    if (toolCursor != null) {
      currentView.getComponent().setCursor(toolCursor);
    }
    else {
      toolCursor = savedCursor;
    }
    currentView.getComponent().repaint();
  }

  protected void onDeactivate() {
    // An open session is disposed first so that it does not outlive the tool's listeners.
    if (activeOperation != null) {
      activeOperation.dispose();
      activeOperation = null;
    }
    currentView.removeRenderer((Renderer) this);
    currentView.getComponent().removeKeyListener(this);
    currentView.getComponent().removeMouseListener(this);
    currentView.getComponent().removeMouseMotionListener(this);
    currentView.getComponent().setCursor(savedCursor);
    // The flag is cleared here, so suppressRepaint affects only this one deactivation.
    if (repaintSuppressed) {
      repaintSuppressed = false;
    }
    else {
      currentView.getComponent().repaint();
    }
  }

  public void onChange(MarkupEvent event) {
    // Events can arrive while no view is current, so the repaint is skipped then.
    if (currentView != null) {
      currentView.getComponent().repaint();
    }
  }

  /**
   * Clicks matter only to an open session; with none, the preceding press already handled hover.
   */
  public void mouseClicked(MouseEvent e) {
    if (activeOperation != null) {
      processMouse(e);
    }
  }

  /**
   * A press inside the open session's shape is forwarded to it. A press elsewhere ends that
   * session and falls through to the hover check, so a new handle can be grabbed with the same
   * press.
   */
  public void mousePressed(MouseEvent e) {
    if (activeOperation != null) {
      Shape s = activeOperation.getShape();
      if (s != null && s.contains(e.getPoint())) {
        if (processMouse(e)) {
          activeOperation.dispose();
          activeOperation = null;
        }
        return;
      }
      else {
        activeOperation.dispose();
        activeOperation = null;
      }
    }
    // Opens a session from the hovered handle over the selected markups of this view. The session
    // is drawn at once with the component's graphics, before the press is forwarded, so it is
    // visible before the next full paint.
    if (hoverHandle != null & canHover()) {
      activeOperation = hoverHandle.createSession(currentView,
                                                  selection.getMarkupsFor(
          currentView));
      activeOperation.draw(
          (Graphics2D) currentView.getComponent().getGraphics());
      if (processMouse(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (activeOperation != null) {
      if (processMouse(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * The session's items are refreshed from the selection on every drag step, so selection changes
   * made during the drag are seen.
   */
  public void mouseDragged(MouseEvent e) {
    if (activeOperation != null) {
      activeOperation.setItems(selection.getMarkupsFor(currentView));
      if (processMouse(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
    }
  }

  /**
   * An open session gets the move first. If it finishes, hover tracking waits for the next move.
   * While the pointer stays inside the session's shape, the hovered handle and cursor are left as
   * they are.
   */
  public void mouseMoved(MouseEvent e) {
    if (activeOperation != null) {
      if (processMouse(e)) {
        activeOperation.dispose();
        activeOperation = null;
        return;
      }
      else {
        Shape s = activeOperation.getShape();
        if (s != null && s.contains(e.getPoint())) {
          return;
        }
      }
    }
    if (canHover()) {
      // Hover is recomputed on every move; the handle's own cursor wins, and a handle without a
      // cursor falls back to the tool cursor.
      hoverHandle = findHandleAt(e.getPoint());
      if (hoverHandle != null) {
        Cursor c = hoverHandle.getCursor();
        // The cursor is set only when it differs, avoiding redundant cursor changes on each move.
        if (c != currentView.getComponent().getCursor()) {
          if (c != null) {
            currentView.getComponent().setCursor(c);
          }
          else {
            currentView.getComponent().setCursor(toolCursor);
          }
        }
      }
      else if (toolCursor != currentView.getComponent().getCursor()) {
        currentView.getComponent().setCursor(toolCursor);
      }
    }
    else {
      hoverHandle = null;
      if (toolCursor != currentView.getComponent().getCursor()) {
        currentView.getComponent().setCursor(toolCursor);
      }
      return;
    }
  }

  /**
   * The session is drawn first, then the handles of read-only markups (matched with true) and of
   * editable markups (matched with false). Each list is walked from its last element back to its
   * first.
   */
  public void paint(Graphics2D g, DocumentView view) {
    if (activeOperation != null) {
      activeOperation.draw(g);
    }
    LinkedList markupList = activeView.getMarkup().
        getReadOnlyMarkups(view);
    if (!markupList.isEmpty()) {
      ListIterator iter = markupList.listIterator(markupList.size());
      while (iter.hasPrevious()) {
        MarkupObject markup = (MarkupObject) iter.previous(); //get the top item from the list
        Vector tools = markup.findItemsIn(this); //get the tools
        for (MarkupTool t : (Vector<MarkupTool>) tools) {
          if (t.matches(selection.getMarkupsFor(view), true)) {
            t.draw(g, view);
          }
        }
      }
    }

    LinkedList markupList2 = activeView.getMarkup().
        getEditableMarkups(view);
    if (!markupList2.isEmpty()) {
      ListIterator iter2 = markupList2.listIterator(markupList2.size());
      while (iter2.hasPrevious()) {
        MarkupObject markup = (MarkupObject) iter2.previous(); //get the top item from the list
        Vector tools = markup.findItemsIn(this); //get the tools
        for (MarkupTool t : (Vector<MarkupTool>) tools) {
          if (t.matches(selection.getMarkupsFor(view), false)) {
            t.draw(g, view);
          }
        }
      }
    }
  }

  /**
   * Toggles the highlight of every selected markup in the current document, but does nothing while
   * a session is open.
   */
  public void setEnabled(boolean enable) {
    if (activeOperation != null) {
      return;
    }
    Vector markups = selection.getMarkups(currentView.getDocument());
    if (markups.size() > 0) {
      for (Iterator i = markups.iterator(); i.hasNext(); ) {
        MarkupObject mo = (MarkupObject) i.next();
        mo.setHighlighted(enable, currentView);
      }
    }
  }

  /**
   * Builds one "(layer,canvas,child) " tuple per selected markup, where layer is the session's
   * position in the document's session array, canvas is the root's canvas index minus one and
   * child is the markup's index among the root's children. For example, session 0, canvas index 3
   * and child 2 give "(0,2,2) ". The string is sent as a MarkupsDeleted notification.
   */
  private void describeSelection() {
    selection.getMarkups(currentView.getDocument());
    Vector selected = selection.getMarkupsFor(currentView);
    String s = "";
    for (Iterator j = selected.iterator(); j.hasNext(); ) {
      int layer = 0;
      MarkupObject mo = (MarkupObject) j.next();
      MarkupSession sessions[] = currentView.getDocument().getMarkupSet().
          getSessions();
      for (int i = 0; i < sessions.length; i++) {
        MarkupRoot roots[] = sessions[i].getMarkups();
        for (int k = 0; k < roots.length; k++) {
          MarkupObject children[] = roots[k].getChildren();
          for (int l = 0; l < children.length; l++) {
            if (mo == children[l]) {
              String rootNum = "" + (roots[k].getCanvas().getIndex() - 1);
              s += "(" + layer + "," + rootNum + "," + l + ") ";
            }
          }
        }
        // Counts sessions, not roots, so every root in one session shares a layer number.
        layer++;
      }
    }
    cafe.notify("MarkupsDeleted",
                s);
  }

  /**
   * Deletes the selected markups. If there is an active operation, does
   * nothing.
   */
  public void delete() {
    if (activeOperation != null) {
      return;
    }
    // Removes each selected markup from its parent container and then clears the selection for the
    // document.
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) {
      // The description is built before removal, because the child positions it reports are read
      // from the still-intact tree.
      describeSelection();
      for (Iterator i = all.iterator(); i.hasNext(); ) {
        MarkupObject mo = (MarkupObject) i.next();
        ( (MarkupContainer) mo.getParent()).removeChild(mo);
      }
      selection.clearMarkups(currentView.getDocument());
    }
  }

  /**
   * Cut: Cuts markups from the current session. If there is an active
   * operation, a text cut action is sent to the view's component instead.
   */
  public void cut() {
    // During a session, the standard Swing cut action runs on the view component, so text being
    // edited inside the session is cut instead of markups.
    if (activeOperation != null) {
      new DefaultEditorKit.CutAction().actionPerformed(new ActionEvent(
          currentView.getComponent(), 401, "Cut"));
      return;
    }
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) {
      // The transferable is built and placed on the system clipboard before the markups are
      // detached. Removed SymbolElement markups are then passed to undoLog.restore.
      MarkupTransferable t = new MarkupTransferable(all);
      describeSelection();
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, t);
      for (Iterator i = all.iterator(); i.hasNext(); ) {
        MarkupObject mo = (MarkupObject) i.next();
        ( (MarkupContainer) mo.getParent()).removeChild(mo);
        if (mo instanceof SymbolElement) {
          undoLog.restore( (SymbolElement) mo);
        }
      }
      selection.clearMarkups(currentView.getDocument());
    }
  }

  /**
   * Copy: Copies markups from the current session. If there is an active
   * operation, a text copy action is sent to the view's component instead.
   */
  public void copy() {
    if (activeOperation != null) {
      new DefaultEditorKit.CopyAction().actionPerformed(new ActionEvent(
          currentView.getComponent(), 401, "Copy"));
      return;
    }
    // Copying leaves the markups in place. It registers them all with the undo log, puts them on
    // the clipboard, and fires a MarkupEvent with id 0 through the selection. This tool also
    // receives that event and repaints.
    Document2 document = currentView.getDocument();
    Vector all = selection.getMarkups(document);
    if (all.size() > 0) {
      undoLog.registerAll(all);
      MarkupTransferable t = new MarkupTransferable(all);
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, t);
      MarkupEvent event = new MarkupEvent(this, 0, null,
                                          document);
      selection.fireEvent(event);
    }
  }

  /**
   * Cached class of the clipboard markup data flavor.
   */
  static Class clipboardClass;

  /**
   * Paste: If there is an active operation, a text paste action is sent to
   * the view's component instead.
   */
  public void paste() {
    if (activeOperation != null) {
      new DefaultEditorKit.PasteAction().actionPerformed(new ActionEvent(
          currentView.getComponent(), 401, "Paste"));
      return;
    }
    // Reads the clipboard. A missing markup flavor, or a view session that is null or not authored
    // by the user, only produces a beep.
    Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().
        getContents(this);
    MarkupTransferable mt;
    try {
      mt = (MarkupTransferable) t.getTransferData(new DataFlavor( (clipboardClass == null) ?
          (clipboardClass       = classForName("com.alvozo.markup.MarkupTransferable")) :
          clipboardClass, "Markups"));
      MarkupSession theSession = activeView.
          getMarkup().getSessionFor(activeView);
      if (theSession == null || !theSession.isAuthor()) {
        Toolkit.getDefaultToolkit().beep();
      }
      else {
        // Pastes into the view's session. For each new markup it notifies MarkupCreated with its
        // properties and widens bounds to the union of all unscaled bounds. SymbolElement markups
        // are registered with the undo log.
        Vector v = mt.pasteTo(theSession, currentView);
        Rectangle2D bounds = null;
        MarkupObject mo;
        for (Iterator i = v.iterator(); i.hasNext(); ) {
          mo = (MarkupObject) i.next();
          Properties eventArg = cafe.getApi().getMarkupProperties(mo, currentView);
          cafe.notify("MarkupCreated",
                      eventArg.toString());
          if (bounds != null) {
            bounds = bounds.createUnion(mo.getUnscaledBounds());
          }
          else {
            bounds = mo.getUnscaledBounds();
          }
          if (mo instanceof SymbolElement) {
            undoLog.register( (SymbolElement) mo);
          }
        }
        // The offset is the larger side of the union divided by 1200. For example, bounds of 600
        // by 2400 give 2400 / 1200 = 2 units.
        double greatestDimension;
        greatestDimension = bounds.getWidth();
        if (bounds.getHeight() > bounds.getWidth()) {
          greatestDimension = bounds.getHeight();
        }

        double amountToMove = greatestDimension / 1200;

        // Each draggable pasted markup is dragged down and right by that offset from its own
        // top-left corner, so a paste is offset from the original. The pasted markups are then
        // added to the selection.
        for (Iterator i = v.iterator(); i.hasNext(); ) {
          mo = (MarkupObject) i.next();
          if (mo instanceof DraggableShape) {
            DraggableShape ds = (DraggableShape) mo;
            Point2D start = new Point2D.Double(mo.getUnscaledBounds().getX(),
                                               mo.getUnscaledBounds().getY());
            Point2D.Double end = new Point2D.Double(start.getX() + amountToMove,
                start.getY() + amountToMove);
            ds.drag(currentView, start, end, false);
          }
        }

        selection.addMarkups(v, currentView.getDocument());
      }
    }
    catch (IOException notReally) {
      notReally.printStackTrace();
      Toolkit.getDefaultToolkit().beep();
    }
    catch (UnsupportedFlavorException urGoodyToo) {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * Select all - if there is an active operation, does nothing.
   */
  public void selectAll() {
    if (activeOperation != null) {
      return;
    }
    // Adds every markup visible in the current view to the selection for the document.
    LinkedList allMarkups = activeView.getMarkup().getVisibleMarkups(
        currentView);
    Vector set = new Vector(allMarkups);
    selection.addMarkups(set, currentView.getDocument());
  }

  /**
   * Moves each selected markup to the end of its parent's child list. Children are visited in
   * their original order, so selected markups keep their relative order at the end, and each move
   * is announced as MarkupsAddChildLast.
   */
  public void moveSelectionToEnd() {
    if (activeOperation != null) {
      return;
    }
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) { //check that there are selected markups
      Set parentList = new HashSet();

      //Build the parent list
      for (Iterator i = all.iterator(); i.hasNext(); ) {
        MarkupObject markupObject = (MarkupObject) i.next();
        // The parent set is built from getStyle and then cast to MarkupRoot, and a HashSet keeps
        // each parent only once.
        parentList.add(markupObject.getStyle());
      }

      for (Iterator i = parentList.iterator(); i.hasNext(); ) {
        MarkupRoot parent = (MarkupRoot) i.next();
        // A parent with one child is skipped because reordering cannot change it.
        if (parent.getChildCount() > 1) {
          MarkupObject sortedChildren[] = parent.getChildren();
          for (int j = 0; j < sortedChildren.length; j++) {
            if (selection.hasMarkup(sortedChildren[j],
                                    currentView.getDocument())) {
              String name = cafe.getApi().getMarkupIndexPath(cafe, sortedChildren[j]);
              parent.removeChild(sortedChildren[j]);
              parent.addChild(sortedChildren[j]);
              cafe.notify("MarkupsAddChildLast", name);
            }
          }
        }
      }
      // The same markups are added back to the selection after the child lists change.
      selection.addMarkups(all, currentView.getDocument()); //revalidate selection
    }
  }

  /**
   * Moves the selected children of each parent to its front, keeping their order. The unselected
   * children are then reinserted after them, also in their original order. Each step is announced
   * as MarkupsAddChildAt with "index.path".
   */
  public void moveSelectionToStart() {
    if (activeOperation != null) {
      return;
    }
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) { //check that there are selected markups
      Set parentList = new HashSet();
      Set alreadyMovedChildren;

      //Build the parent list
      for (Iterator i = all.iterator(); i.hasNext(); ) {
        MarkupObject markupObject = (MarkupObject) i.next();
        parentList.add(markupObject.getStyle());
      }

      for (Iterator i = parentList.iterator(); i.hasNext(); ) {
        MarkupRoot parent = (MarkupRoot) i.next();
        if (parent.getChildCount() > 1) {
          MarkupObject sortedChildren[] = parent.getChildren();
          alreadyMovedChildren = new HashSet();
          int index = 0;
          // The first loop places selected children at positions 0, 1 and so on; index then
          // continues from there for the unselected ones.
          for (int j = 0; j < sortedChildren.length; j++) {
            if (selection.hasMarkup(sortedChildren[j],
                                    currentView.getDocument())) {
              alreadyMovedChildren.add(sortedChildren[j]);
              String name = cafe.getApi().getMarkupIndexPath(cafe, sortedChildren[j]);
              parent.removeChild(sortedChildren[j]);
              // The path is read before removal, and the notified position is index - 1 because
              // index was already advanced.
              parent.insertChild(index++, sortedChildren[j]);
              cafe.notify("MarkupsAddChildAt",
                          (index - 1) + "." +
                          name);
            }
          }
          // Every unselected child is removed and reinserted in its original order, so the final
          // list is fully rebuilt: selected children, then the others.
          for (int j = 0; j < sortedChildren.length; j++) {
            if (!alreadyMovedChildren.contains(sortedChildren[j])) {
              String name = cafe.getApi().getMarkupIndexPath(cafe, sortedChildren[j]);
              parent.removeChild(sortedChildren[j]);
              parent.insertChild(index++, sortedChildren[j]);

              cafe.notify("MarkupsAddChildAt",
                          (index - 1) + "." +
                          name);
            }
          }
        }
      }
      selection.addMarkups(all, currentView.getDocument()); //revalidate selection
    }
  }

  /**
   * Moves each selected markup one step toward the end of its parent's
   * child list.
   */
  public void moveSelectionTowardEnd() {
    if (activeOperation != null) {
      return;
    }
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) { //check that there are selected markups
      Set parentList = new HashSet();

      //Build the parent list
      for (Iterator i = all.iterator(); i.hasNext(); ) {
        MarkupObject markupObject = (MarkupObject) i.next();
        parentList.add(markupObject.getStyle());
      }

      for (Iterator i = parentList.iterator(); i.hasNext(); ) {
        MarkupRoot parent = (MarkupRoot) i.next();
        if (parent.getChildCount() > 1) {
          MarkupObject sortedChildren[] = parent.getChildren();
          // newPositions[p] holds the original index of the child that ends up at position p, with
          // -1 meaning the slot is still free. For example, with children [A,B,C] and only B
          // selected, A takes slot 0, B takes slot 2 and C fills slot 1, giving [0,2,1] and the
          // order A,C,B.
          int newPositions[] = new int[sortedChildren.length];
          int index = 0;
          for (int k = 0; k < newPositions.length; k++) {
            newPositions[k] = -1;
          }
          for (int j = 0; j < sortedChildren.length; j++) { //iterate by item
            if (selection.hasMarkup(sortedChildren[j],
                                    currentView.getDocument())) { //if this item is on the list
              // Skips over following children that are also selected and over slots already taken.
              // If no slot remains, the child keeps its own index.
              int firstMoveToItem = j + 1; //find the first spot to try
              while ( //while
                  firstMoveToItem < sortedChildren.length && /*not at the end of the item list*/
                  selection.hasMarkup(sortedChildren[firstMoveToItem],
                                      currentView.getDocument()))
                //and the next item is on the list (moving item bellow either the last list member or a non list item)
                firstMoveToItem++; //try next
              while (firstMoveToItem < sortedChildren.length &&
                     newPositions[firstMoveToItem] != -1) { //while not at the end of the list and the first try is allready occupied
                firstMoveToItem++; //try next
              }
              if (firstMoveToItem >= sortedChildren.length) { //if it does not exist
                newPositions[j] = j; //keep it in place
              }
              else { //if it does exist
                newPositions[j + 1] = j; //record the move
              }
            }
            else { //if the item is not on the list
              // An unselected child takes the lowest free slot, searching from index but never
              // past the last slot.
              while (index < sortedChildren.length - 1 && newPositions[index] != -1) { //find the next open spot
                index++;
              }
              newPositions[index++] = j; //record the move
            }
          }
          // Rebuilds the list by appending children in newPositions order; each append is notified
          // as MarkupsAddChildLast with the path read before the move.
          for (int j = 0; j < newPositions.length; j++) { //iterate by new postion
            String name = cafe.getApi().getMarkupIndexPath(cafe, sortedChildren[newPositions[j]]);
            parent.removeChild(sortedChildren[newPositions[j]]); //remove the item
            parent.addChild(sortedChildren[newPositions[j]]); //readd it to the end
            cafe.notify("MarkupsAddChildLast", name);
          }
        }
      }
      selection.addMarkups(all, currentView.getDocument()); //revalidate selection
    }
  }

  /**
   * Mirror of moveSelectionTowardEnd that walks from the last child backwards and fills slots from
   * the end. For example, with [A,B,C] and only B selected, C takes slot 2, B takes slot 0 and A
   * takes slot 1, giving [1,0,2] and the order B,A,C.
   */
  public void moveSelectionTowardStart() {
    if (activeOperation != null) {
      return;
    }
    Vector all = selection.getMarkups(currentView.getDocument());
    if (all.size() > 0) { //check that there are selected markups
      Set parentList = new HashSet();

      //Build the parent list
      for (Iterator j = all.iterator(); j.hasNext(); ) {
        MarkupObject markupObject = (MarkupObject) j.next();
        parentList.add(markupObject.getStyle());
      }

      for (Iterator j = parentList.iterator(); j.hasNext(); ) {
        MarkupRoot parent = (MarkupRoot) j.next();
        if (parent.getChildCount() > 1) { //if the parent has multiple children
          MarkupObject sortedChildren[] = parent.getChildren(); //get the children
          int newPositions[] = new int[sortedChildren.length]; //make an int array to recond the new positions
          int index = sortedChildren.length - 1;
          for (int k = 0; k < newPositions.length; k++) { //initalize the new postions array
            newPositions[k] = -1; //set each member to -1
          }
          for (int k = sortedChildren.length - 1; k >= 0; k--) { //iterate backwords by item
            if (selection.hasMarkup(sortedChildren[k],
                                    currentView.getDocument())) { //if this item is on the list
              int firstMoveToItem = k - 1; //find the first spot to try
              while ( //while
                  firstMoveToItem >= 0 && /*not at the start of the item list*/
                  selection.hasMarkup(sortedChildren[firstMoveToItem],
                                      currentView.getDocument()))
                //and the previous item is on the list
                firstMoveToItem--; //try next
              while (firstMoveToItem >= 0 &&
                     newPositions[firstMoveToItem] != -1) { //while not at the start of the list and the first try is allready occupied
                firstMoveToItem--; //try next
              }
              if (firstMoveToItem < 0) { //if it does not exist
                newPositions[k] = k; //keep it in place
              }
              else { //if it does exist
                // The selected child is recorded in the slot just before its own index.
                newPositions[k - 1] = k; //record the move
              }
            }
            else { //if the item is not on the list
              // Unselected children take the highest free slot, searching down from index but
              // never below slot 0.
              while (index > 0 && newPositions[index] != -1) { //find the next open spot
                index--;
              }
              newPositions[index--] = k; //record the move
            }
          }

          // As in the forward case, the list is rebuilt by appending in slot order.
          for (int m = 0; m < newPositions.length; m++) { //iterate by new postion
            String name = cafe.getApi().getMarkupIndexPath(cafe, sortedChildren[newPositions[m]]);
            parent.removeChild(sortedChildren[newPositions[m]]); //remove the item
            parent.addChild(sortedChildren[newPositions[m]]); //readd it to the end
            cafe.notify("MarkupsAddChildLast", name);
          }
        }
      }
      selection.addMarkups(all, currentView.getDocument()); //revalidate selection
    }
  }

  /**
   * Walks editable markups from last to first and considers every tool whose shape contains the
   * point. A tool qualifies if it matches the selection or is a BaseMarkupTool. A later candidate
   * replaces the current one only with a strictly larger margin width, so on ties the first one
   * found is kept. Returns null when nothing is hit.
   */
  MarkupTool findHandleAt(Point2D point) {
    MarkupTool returnMe = null;
    LinkedList markupList = activeView.getMarkup().getEditableMarkups(
        currentView);
    ListIterator iter = markupList.listIterator(markupList.size());
    while (iter.hasPrevious()) {
      MarkupObject markup = (MarkupObject) iter.previous();
      Vector tools = markup.findItemsIn(this);
      for (MarkupTool t : (Vector<MarkupTool>) tools) {
        if (t.matches(selection.getMarkupsFor(currentView), false) &&
            t.getShape(currentView).contains(point)) {
          if (returnMe == null) {
            returnMe = t;
          }
          else if (t.getMarginWidth() > returnMe.getMarginWidth()) {
            returnMe = t;
          }
        }
        if (t instanceof BaseMarkupTool && t.getShape(currentView).contains(point)) {
          if (returnMe == null) {
            returnMe = t;
            // Skips the margin comparison when this tool has just become the first candidate.
            continue;
          }
          if(t.getMarginWidth() > returnMe.getMarginWidth()) {
            returnMe = t;
          }
        }
      }
    }
    return returnMe;
  }

  /**
   * Restricts the view's selection to markups that are also editable in that view, using retainAll
   * on the vector returned by getMarkupsFor.
   */
  public Vector getSelectedMarkups(DocumentView view) {
    Vector selectedMarkups = selection.getMarkupsFor(view);
    selectedMarkups.retainAll(activeView.getMarkup().
                              getEditableMarkups(view));
    return selectedMarkups;
  }

  /**
   * Returns the first visible markup, walking from the end of the list, whose shape contains the
   * point, or null when the list is empty or nothing is hit.
   */
  public MarkupObject markupAt(Point2D pt) {
    LinkedList allMarkups = activeView.getMarkup().getVisibleMarkups(
        currentView);
    if (!allMarkups.isEmpty()) {
      ListIterator iter = allMarkups.listIterator(allMarkups.size());
      while (iter.hasPrevious()) {
        MarkupObject markup = (MarkupObject) iter.previous(); //get the top item from the list
        Shape shape = markup.getShape(currentView);
        if (shape.contains(pt)) {
          return markup;
        }
      }
    }
    return null;
  }

  /**
   * Keys go to the open session, which is disposed when it reports completion. Without a session,
   * each selected markup of the document handles the key itself.
   */
  public void keyTyped(KeyEvent e) {
    if (activeOperation != null) {
      if (processKey(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
      return;
    }
    Vector selectedMarkups = selection.getMarkups(currentView.getDocument());
    for (Iterator markupIter = selectedMarkups.iterator(); markupIter.hasNext(); ) {
      MarkupObject markup = (MarkupObject) markupIter.next();
      markup.handleKey(this, currentView, e);
    }
  }

  public void keyPressed(KeyEvent e) {
    // Escape restarts the tool with deactivate followed by activate, before any session or markup
    // sees the key.
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      deactivate();
      activate();
      return;
    }

    if (activeOperation != null) {
      if (processKey(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
      return;
    }
    Vector selectedMarkups = selection.getMarkups(currentView.getDocument());
    for (Iterator markupIter = selectedMarkups.iterator(); markupIter.hasNext(); ) {
      MarkupObject markup = (MarkupObject) markupIter.next();
      markup.handleKey(this, currentView, e);
    }
  }

  public void keyReleased(KeyEvent e) {
    if (activeOperation != null) {
      if (processKey(e)) {
        activeOperation.dispose();
        activeOperation = null;
      }
      return;
    }
    Vector selectedMarkups = selection.getMarkups(currentView.getDocument());
    for (Iterator markupIter = selectedMarkups.iterator(); markupIter.hasNext(); ) {
      MarkupObject markup = (MarkupObject) markupIter.next();
      markup.handleKey(this, currentView, e);
    }
  }

  /**
   * Last mouse position seen by processMouse. The values are static, so every tool instance shares
   * them, and Integer.MIN_VALUE means no anchor is set yet.
   */
  static int anchorX = Integer.MIN_VALUE, anchorY = Integer.MIN_VALUE;

  /**
   * Forwards the event to the session, then repaints each dirty region shifted back by the pointer
   * movement since the anchor and enlarged by the movement plus a 10-pixel margin. For example, an
   * anchor of (100,100) and an event at (90,105) give an offset of (10,15) and an enlargement of
   * (30,20).
   */
  boolean processMouse(MouseEvent e) {
    Component comp = currentView.getComponent();
    boolean returnMe = activeOperation.handleMouse(e);


    // The first event after a reset uses its own position as the anchor, so its movement is zero.
    if (anchorX == Integer.MIN_VALUE) {
      anchorX = e.getX();
    }
    if (anchorY == Integer.MIN_VALUE) {
      anchorY = e.getY();
    }
    int repX = e.getX() - anchorX;
    int repY = e.getY() - anchorY;
    int repW = 0;
    int repH = 0;
    if (repX < 0) {
      repW -= repX;
      repX = 0;
    }
    if (repY < 0) {
      repH -= repY;
      repY = 0;
    }

    repX += 10;
    repY += 10;
    repW += 20;
    repH += 20;

    // For a component whose class has that exact name, the whole component is repainted instead of
    // each region.
    if (!comp.getClass().getName().equals("com.alvozo.extra3d.doc3d.layer.SimpleCanvas3D")) {
      LinkedList dirtyRegions = new LinkedList();
      dirtyRegions.addAll(getDirtyRegions());
      dirtyRegions.addAll(getDirtyRegions());

      Iterator dirtyIter = dirtyRegions.iterator();

      while (dirtyIter.hasNext()) {
        Rectangle2D dirtyRect = (Rectangle2D) dirtyIter.next();
        int x = (int) dirtyRect.getX();
        int y = (int) dirtyRect.getY();
        int w = (int) dirtyRect.getWidth();
        int h = (int) dirtyRect.getHeight();
        comp.repaint(x - repX, y - repY, w + repW, h + repH);
      }
    }
    else {
      comp.repaint();
    }

    // When the session reports completion the anchor is reset; otherwise it follows the pointer
    // for the next event.
    if (returnMe) {
      anchorX = Integer.MIN_VALUE;
      anchorY = Integer.MIN_VALUE;
    }
    else {
      anchorX = e.getX();
      anchorY = e.getY();
    }

    return returnMe;
  }

  /**
   * Prevents the need to repaint the whole screen on keyboard actions
   */
  boolean processKey(KeyEvent e) {
    // Regions are collected before and after the session handles the key, so both the old and the
    // new look are repainted, each enlarged by one pixel on every side.
    LinkedList dirtyRegions = new LinkedList();
    dirtyRegions.addAll(getDirtyRegions());
    boolean returnMe = activeOperation.handleKey(e);
    dirtyRegions.addAll(getDirtyRegions());

    Iterator dirtyIter = dirtyRegions.iterator();

    while (dirtyIter.hasNext()) {
      Rectangle2D dirtyRect = (Rectangle2D) dirtyIter.next();
      int x = (int) dirtyRect.getX();
      int y = (int) dirtyRect.getY();
      int w = (int) dirtyRect.getWidth();
      int h = (int) dirtyRect.getHeight();
      currentView.getComponent().repaint(x - 1, y - 1, w + 2, h + 2);
    }
    return returnMe;
  }

  /**
   * Collects view bounds from matching handles of read-only and editable markups, handle bounds of
   * the selected markups and the session's bounds. Null bounds are skipped.
   */
  List getDirtyRegions() {
    List dirtyRegions = new LinkedList();

    LinkedList markupList = activeView.getMarkup().
        getReadOnlyMarkups(currentView);
    if (!markupList.isEmpty()) {
      ListIterator iter = markupList.listIterator(markupList.size());
      while (iter.hasPrevious()) {
        MarkupObject markup = (MarkupObject) iter.previous(); //get the top item from the list
        Vector tools = markup.findItemsIn(this); //get the tools
        for (MarkupTool t : (Vector<MarkupTool>) tools) {
          if (t.matches(selection.getMarkupsFor(currentView), true)) {
            Rectangle2D itemBounds = t.getBounds(currentView);
            if (itemBounds != null) {
              dirtyRegions.add(itemBounds);
            }
          }
        }
      }
    }

    LinkedList markupList2 = activeView.getMarkup().
        getEditableMarkups(currentView);
    if (!markupList2.isEmpty()) {
      ListIterator iter2 = markupList2.listIterator(markupList2.size());
      while (iter2.hasPrevious()) {
        MarkupObject markup = (MarkupObject) iter2.previous(); //get the top item from the list
        Vector tools = markup.findItemsIn(this); //get the tools
        for (MarkupTool t : (Vector<MarkupTool>) tools) {
          if (t.matches(selection.getMarkupsFor(currentView), false)) {
            Rectangle2D itemBounds = t.getBounds(currentView);
            if (itemBounds != null) {
              dirtyRegions.add(itemBounds);
            }
          }
        }
      }
    }

    Vector vector = selection.getMarkupsFor(currentView);
    for (Iterator i = vector.iterator(); i.hasNext(); ) {
      MarkupObject markup = (MarkupObject) i.next(); //get the top item from the list
      Rectangle2D bounds = markup.getHandleBounds(currentView);
      if (bounds != null) {
        dirtyRegions.add(bounds);
      }

    }

    if (activeOperation != null) {
      Rectangle2D bounds = activeOperation.getBounds4();
      if (bounds != null) {
        dirtyRegions.add(bounds);
      }
    }

    return dirtyRegions;
  }

  public boolean isActive() {
    return active2;
  }

  public void setSelectable(boolean f) {
    active2 = f;
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so that it can be called
   * inside the flavor expression in paste.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
