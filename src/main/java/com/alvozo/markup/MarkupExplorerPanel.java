/*
 * Shows a document's markups in a Swing tree and keeps that tree, the markup selection index and
 * the document view in step. The tree is rebuilt from the MarkupManager of whichever view arrives
 * through onEvent. It is grouped either by session (session, markup root, markup object) or by
 * page (page, session, objects). Structure events from the manager, sessions and containers patch
 * the tree in place or rebuild it. Tree selection changes feed the MarkupIndex, and markup events
 * received by onChange are mirrored back as tree selection. Navigation buttons, double clicks and
 * popup menus route through selectNodeAndNotify, which switches the view to a markup's page and
 * reports page changes to ViewCafe.
 */
package com.alvozo.markup;

import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolSelectionAction;
import com.alvozo.ui.ViewPanel;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.Markup;
import com.alvozo.client.DocumentApi;
import com.alvozo.client.EventHandler;
import com.alvozo.client.ViewCafe;
import com.alvozo.doc2d.Doc2DViewEssence;
import com.alvozo.extra3d.markup.AnchorPointMarkup3D;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * One instance handles tree mouse and selection input, markup structure events, markup selection
 * events and property changes, so every handler below shares the tree, the current view and the
 * grouping mode.
 */
public class MarkupExplorerPanel extends JPanel implements EventHandler, PropertyChangeListener, com.alvozo.markup.MarkupListener,
		MouseListener, TreeSelectionListener, MarkupIndexListener {
	/**
	 * True groups the tree by session, false groups it by page; findNode and buildTreeRoot both
	 * branch on it, so it must match the tree currently shown.
	 */
	private boolean sessionMode;
	private GuiBuilder actions;
	private MarkupIndex selectionManager;
	private ViewPanel documentView;
	private MarkupManager markupSet;
	/**
	 * The last tool passed to setSelectedObject; null means no tool is active, which mousePressed
	 * and selectNodeAndNotify use to switch the select tool on.
	 */
	private EditorCommands activeTool;
	/**
	 * Read only by filterMenu: "none" empties every popup and "view" strips the editing commands.
	 */
	private String displayMode;
	/**
	 * The four popup menus are built lazily on first use and then reused.
	 */
	private JPopupMenu blankMenu;
	private JPopupMenu sessionMenu;
	private JPopupMenu setMenu;
	private JPopupMenu objectMenu;
	public JTree tree;
	private ViewCafe viewCafe;

	/**
	 * The grouping mode starts as session mode, matching the first combo entry.
	 */
	public MarkupExplorerPanel(ViewCafe viewCafe, GuiBuilder actions, MarkupIndex selectionManager, String displayMode) {
		super(new BorderLayout());
		this.sessionMode = true;
		this.viewCafe = viewCafe;
		this.actions = actions;
		this.selectionManager = selectionManager;
		this.displayMode = displayMode;

		// buildUi reads actions and registers with selectionManager, so both fields must be
		// assigned before this call.
		buildUi();
	}

	public JTree getTree() {
		return this.tree;
	}

	public void collectSelectedMarkups() {

		// Needs a selected node: getSelectionPath returns null when nothing is selected and the
		// chained call then throws. depthFirstEnumeration walks the subtree in postorder,
		// including the selected node itself, so selecting a session gathers every object under
		// all its markup roots.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		Vector markups = new Vector();

		// Build up collection recursively
		Enumeration nodes = selectedNode.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			Object value = node.getUserObject();
			// Container nodes are skipped, so only non-container markup objects reach the index; a
			// selected plain object contributes just itself.
			if (value instanceof MarkupObject && !(value instanceof MarkupContainer)) {
				markups.add(value);
			}
		}

		// The whole batch is handed to the index in one call, keyed by the current view's
		// document.
		selectionManager.addMarkups(markups, this.documentView.getDocument());
	}

	public void activateSelectedSession() {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

		Object value = selectedNode.getUserObject();
		// Other node kinds are ignored, so activation happens only when a session row is selected.
		if (value instanceof MarkupSession) {
			MarkupSession session = (MarkupSession) value;
			// Makes the session the active one for this view; the one-argument selectNode then
			// scrolls each node of its subtree into view without navigating.
			this.markupSet.setSessionFor(this.documentView, session);
			selectNode(selectedNode);
			this.tree.repaint();

			/* notify ViewCafe */
			int selectedIdx = 0;
			// The index sent is the session's position in getSessions(), since idx always equals
			// i. Example: with sessions [A, B, C] and B selected, "1" is sent; if no entry
			// matches, "0" is sent.
			int idx = 0;
			MarkupSession[] sessions = this.markupSet.getSessions();
			for (int i = 0; i < sessions.length; i++) {
				if (sessions[i] == this.getSelectedSession()) {
					selectedIdx = idx;
				}
				idx++;
			}
			this.viewCafe.notify("ActivateMarkupSession", "" + selectedIdx);
		}
	}

	public void activateFirstSession() {

		// In session mode the sessions are the root's children; in page mode they are looked up
		// only under the first page node.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
		Enumeration sessions;
		if (sessionMode == true) {
			sessions = root.children();
		} else {
			if (root.getChildCount() == 0) {
				return;
			}
			DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) root.getFirstChild();
			sessions = firstChild.children();
		}
		while (sessions.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) sessions.nextElement();
			Object value = node.getUserObject();
			// The first session whose isAuthor is true is activated and the loop stops; if none
			// qualifies, nothing changes.
			if (value instanceof MarkupSession) {
				if (((MarkupSession) value).isAuthor()) {
					markupSet.setSessionFor(this.documentView, (MarkupSession) value);
					this.selectNode(node);
					this.tree.repaint();
					break;
				}
			}
		}
	}

	/**
	 * Returns null when the selected node holds anything other than a session; like the other
	 * selection readers, it needs a selection to exist.
	 */
	public MarkupSession getSelectedSession() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		Object value = node.getUserObject();
		if (value instanceof MarkupSession) {
			return (MarkupSession) value;
		}
		return null;
	}

	public void deleteSelected() {
		DefaultMutableTreeNode selection = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		Object value = selection.getUserObject();
		// Only sessions whose canEdit is true are removed. A removed session that is disabled and
		// backed by a file has that file's path handed to the view as a temporary file.
		if (value instanceof MarkupSession) {
			MarkupSession session = (MarkupSession) value;
			if (session.canEdit()) {
				this.markupSet.removeSession((MarkupSession) value);
				if (!session.isEnabled() && session.getFile() != null) {
					this.documentView.addTempFile(session.getFile().getPath());
				}
			}
		}
		// Runs whatever was selected: if the view is left without an active session while others
		// remain, the first authored session is activated.
		if (this.markupSet.getSessionFor(this.documentView) == null && markupSet.getSessions().length > 0) {
			activateFirstSession();
		}
	}

	public void startEditing() {
		TreePath lastPath = tree.getSelectionPath();
		DefaultMutableTreeNode last = (DefaultMutableTreeNode) lastPath.getLastPathComponent();
		Object selectedObject = last.getUserObject();
		// Inline editing is offered for sessions and for markup objects other than markup roots;
		// for any other node the tree starts no editor.
		if ((!(selectedObject instanceof MarkupRoot) && selectedObject instanceof MarkupObject) || selectedObject instanceof MarkupSession) {
			tree.startEditingAtPath(lastPath);
		}
	}

	public void activateObject(DocumentView viewPanel) {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

		Object value = selectedNode.getUserObject();
		// A value that is both a hyperlink markup and an Annotation gets both actions, the
		// hyperlink first. Hyperlink markups whose hyperlinkObj is null do nothing.
		if (!(value instanceof MarkupRoot) && value instanceof MarkupObject) {
			if (value instanceof HyperlinkMarkup) {
				HyperlinkMarkup hm = (HyperlinkMarkup) value;
				if (hm.hyperlinkObj != null) {
					hm.hyperlinkObj.activate(viewPanel, hm);
				}
			}
			if (value instanceof Annotation) {
				((Annotation) value).onDoubleClick(viewPanel, null);
			}
		}
	}

	public void editSelected(DocumentView viewPanel) {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

		Object selected = selectedNode.getUserObject();
		// Hyperlink markups of the two named 3D classes open their data editor through
		// AnchorPointMarkup3D, and any other hyperlink markup activates its hyperlink. Annotations
		// then react as to a double click.
		if ((!(selected instanceof MarkupRoot))) {
			if (selected instanceof HyperlinkMarkup) {
				String className = selected.getClass().getName();
				if (className.equals("com.alvozo.extra3d.markup.CalloutMO3D")
						|| className.equals("com.alvozo.extra3d.markup.DimensionMO3D")) {
					((AnchorPointMarkup3D) selected).editData(viewPanel);
				} else {
					((HyperlinkMarkup) selected).activateHyperlink(viewPanel);
				}
			}
			if (selected instanceof Annotation) {
				((Annotation) selected).onDoubleClick(viewPanel, null);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only events whose new value is a PropertyKey trigger a repaint; the tree structure is
		// not touched.
		if (event.getNewValue() instanceof PropertyKey) {
			tree.repaint();
		}
	}

	// method from 'EventHandler' interface
	public void onEvent(ViewPanel viewPanel) {
		// Listeners are detached from the old view's document and markup manager before the fields
		// are replaced, so the old sources stop calling this panel. A null view leaves markupSet
		// null, and the tree gets a childless root.
		if (documentView != null && documentView.getDocument() != null) {
			documentView.getDocument().removeChangeListener(this);
		}
		this.documentView = viewPanel;
		if (markupSet != null) {
			markupSet.removeMarkupListener(this);
		}
		if (viewPanel != null) {
			viewPanel.getDocument().addChangeListener(this);
			markupSet = viewPanel.getServer().getMarkups();

			markupSet.addMarkupListener(this);
		} else {
			markupSet = null;
		}
		// The whole tree is rebuilt in the current grouping mode for the new manager.
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.setRoot(buildTreeRoot(markupSet));
	}

	public void setSelectedObject(EditorCommands object) {
		// Only a change of tool acts. Null clears the tree selection; otherwise the index's
		// markups for the current document are added to the tree selection. Paths that are already
		// selected are kept, and each addSelectionPath fires valueChanged, whose hasMarkup check
		// keeps a markup the index already holds from being attached twice.
		if (activeTool != object) {
			activeTool = object;
			if (object == null) {
				tree.clearSelection();
			} else if (documentView != null) {
				Vector markups = selectionManager.getMarkups(documentView.getDocument());
				for (int i = 0; i < markups.size(); i++) {
					DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(),
							markups.elementAt(i));
					if (node != null) {
						TreePath path = new TreePath(node.getPath());
						tree.addSelectionPath(path);
					}
				}
			}
		}
	}

	private void buildUi() {
		// Registers with the index before any widget exists, which is why the constructor assigns
		// selectionManager first.
		selectionManager.addListener(this);

		JComboBox modeSelect = new JComboBox();
		modeSelect.addItem(actions.getStringOrDefault("Dialog.Markups.Session.Label", "Session"));
		modeSelect.addItem(actions.getStringOrDefault("Dialog.Markups.Order.Label", "Order"));
		// The first combo entry selects session grouping and the second page grouping;
		// onViewModeChanged reads the selected index through the relay.
		modeSelect.addActionListener(new FirstActionRelay(this));
		add(modeSelect, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Starts with a placeholder root that onEvent replaces. The root stays hidden, so the top
		// level shows sessions or pages.
		tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setEditable(true);

		// The same renderer instance is handed to the cell editor below.
		MarkupTreeCellRenderer r = new MarkupTreeCellRenderer(this, actions);
		tree.setCellRenderer(r);
		tree.setCellEditor(new MarkupTreeCellEditor(this, tree, r));
		tree.addMouseListener(this);
		tree.addTreeSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(tree);
		// A preferred width of 0 leaves the width to the enclosing BorderLayout; only the height
		// of 200 acts as a preference.
		scrollPane.setPreferredSize(new Dimension(0, 200));
		panel.add(scrollPane, BorderLayout.CENTER);

		JToolBar movePanel = new JToolBar();
		movePanel.setFloatable(false);
		Dimension buttonSize = new Dimension(25, 25);

		// Each navigation button gets its own relay object holding this panel, which calls one of
		// the private select methods through the static relays at the end.
		JButton firstButton = new JButton();
		firstButton.setIcon(Utility.getIcon("FirstMarkup.gif"));
		firstButton.setPreferredSize(buttonSize);
		firstButton.addActionListener(new SecondActionRelay(this));
		movePanel.add(firstButton);

		JButton prevButton = new JButton();
		prevButton.setIcon(Utility.getIcon("PreviousMarkup.gif"));
		prevButton.setPreferredSize(buttonSize);
		prevButton.addActionListener(new ThirdActionRelay(this));
		movePanel.add(prevButton);

		JButton nextButton = new JButton();
		nextButton.setIcon(Utility.getIcon("NextMarkup.gif"));
		nextButton.setPreferredSize(buttonSize);
		nextButton.addActionListener(new FourthActionRelay(this));
		movePanel.add(nextButton);

		JButton lastButton = new JButton();
		lastButton.setIcon(Utility.getIcon("LastMarkup.gif"));
		lastButton.setPreferredSize(buttonSize);
		lastButton.addActionListener(new FifthActionRelay(this));
		movePanel.add(lastButton);

		panel.add(movePanel, BorderLayout.SOUTH);

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Every click reports "MarkupsSelected" to ViewCafe. A double click on a row also navigates to
	 * that node, switching the page and adding the node to the index.
	 */
	public void mouseClicked(MouseEvent event) {
		this.viewCafe.NotifyEventOnSelection("MarkupsSelected");
		if (event.getClickCount() == 2) {
			TreePath path = tree.getPathForLocation(event.getX(), event.getY());
			if (path != null) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
				selectNode(selectedNode, true);
			}
		}
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Rows that are not markup objects, and markup roots, are selected here explicitly; plain
	 * markup objects rely on the tree's own selection handling.
	 */
	public void mousePressed(MouseEvent event) {
		TreePath path = tree.getPathForLocation(event.getX(), event.getY());
		if (path != null) {
			Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (!(value instanceof MarkupObject) || value instanceof MarkupRoot) {
				tree.setSelectionPath(path);
			}
			// The select tool is switched on when no tool is active and either the row is a markup
			// object other than a root, or the event's modifiers contain no bit besides
			// BUTTON3_MASK.
			if (((value instanceof MarkupObject && !(value instanceof MarkupRoot)) || (event.getModifiers() | InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
					&& activeTool == null) {
				((ToolSelectionAction) actions.getAction("SelectTool.Select")).actionPerformed(null);
			}
		}
		// Popup triggers are checked on both press and release because platforms raise them on
		// different mouse events.
		showPopup(event);
	}

	public void mouseReleased(MouseEvent event) {
		showPopup(event);
	}

	public void showPopup(MouseEvent event) {
		if (event.isPopupTrigger()) {
			TreePath path = tree.getPathForLocation(event.getX(), event.getY());
			// Each menu is built once and cached, and filterMenu edits that cached instance, so
			// items it removes stay removed. Empty menus are never shown.
			if (path == null) {
				// Clicked on an empty part of the tree

				if (blankMenu == null) {
					blankMenu = actions.buildPopupMenu((Map) null, "MarkupExplorer");
				}
				filterMenu(blankMenu);
				if (blankMenu.getComponentCount() > 0) {
					blankMenu.show(event.getComponent(), event.getX(), event.getY());
				}
			} else {
				Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (value instanceof MarkupSession) {
					if (sessionMenu == null) {
						sessionMenu = actions.buildPopupMenu((Map) null, "MarkupExplorerSession");
					}

					MarkupSession session = (MarkupSession) value;
					// Action states are set before filtering. ActivateSession is enabled only for
					// sessions whose isAuthor is true and that containsSession does not report;
					// HideAll and ShowAll follow canView.
					boolean editable = session.canEdit();
					boolean anon = session.canView();
					boolean active = session.isAuthor();
					if (active) {
						active = !markupSet.containsSession(session);
					}
					actions.getAction("MarkupExplorer.DeleteSession").setEnabled(editable);
					actions.getAction("MarkupExplorer.ActivateSession").setEnabled(active);
					actions.getAction("MarkupExplorer.RenameObject").setEnabled(editable);
					actions.getAction("MarkupExplorer.HideAll").setEnabled(anon);
					actions.getAction("MarkupExplorer.ShowAll").setEnabled(anon);
					filterMenu(sessionMenu);
					if (sessionMenu.getComponentCount() > 0) {
						sessionMenu.show(event.getComponent(), event.getX(), event.getY());
					}
					return;
				}
				// A markup root takes its rights from its own session, while a page node uses the
				// manager-wide checks.
				if (value instanceof MarkupRoot || value instanceof Layer) {
					if (setMenu == null) {
						setMenu = actions.buildPopupMenu((Map) null, "MarkupExplorerSet");
					}

					boolean editable, anon;
					if (value instanceof MarkupRoot) {
						MarkupSession session = ((MarkupRoot) value).getState();
						editable = session.canEdit();
						anon = session.canView();
					} else {
						editable = this.markupSet.allEditable();
						anon = this.markupSet.allNonForced();
					}
					actions.getAction("MarkupExplorer.DeleteAll").setEnabled(editable);
					actions.getAction("MarkupExplorer.HideAll").setEnabled(anon);
					actions.getAction("MarkupExplorer.ShowAll").setEnabled(anon);
					filterMenu(setMenu);
					if (setMenu.getComponentCount() > 0) {
						setMenu.show(event.getComponent(), event.getX(), event.getY());
					}
					return;
				}
				// A right click on an unselected object replaces the selection with it, and a
				// click inside a multi-selection keeps the selection. Rename is disabled whenever
				// more than one row is selected.
				if (value instanceof MarkupObject) {
					// If the object isn't currently selected, then select it
					if (!tree.getSelectionModel().isPathSelected(path)) {
						tree.getSelectionModel().setSelectionPath(path);
					}
					if (objectMenu == null) {
						objectMenu = actions.buildPopupMenu((Map) null, "MarkupExplorerObject");
					}

					boolean editable;
					if (tree.getSelectionCount() > 1) {
						editable = false;
					} else {
						editable = ((MarkupObject) value).getState().canEdit();
					}
					actions.getAction("MarkupExplorer.RenameObject").setEnabled(editable);

					// EditHotlink is offered only for editable Annotations and editable objects of
					// the CalloutMO3D class.
					boolean hotlinkEditable = false;
					if (editable) {
						if (value instanceof Annotation) {
							hotlinkEditable = true;
						}
						String className = ((MarkupObject) value).getClass().getName();
						if (className.equals("com.alvozo.extra3d.markup.CalloutMO3D")) {
							hotlinkEditable = true;
						}
					}
					actions.getAction("MarkupExplorer.EditHotlink").setEnabled(hotlinkEditable);

					filterMenu(objectMenu);
					if (objectMenu.getComponentCount() > 0) {
						objectMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				}
			}
		}
	}

	/**
	 * Ignores events when there is no view. The NullPointerException catch returns when the
	 * getView().getDocument() chain hits a null.
	 */
	public void onChange(com.alvozo.markup.MarkupEvent event) {

		if (this.documentView == null) {
			return;
		}

		Document2 document = null;
		try {
			document = this.documentView.getView().getDocument();
		} catch (java.lang.NullPointerException e) {
			return;
		}

		// Only events for the document currently shown are applied. Type 2 clears the whole tree
		// selection, type 0 adds the markup's path and type 1 removes it; markups with no tree
		// node are ignored.
		if (event.getLayer() == document) {
			if (event.getType() == 2) {
				// Deselect all markups
				tree.clearSelection();
			} else {
				DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), event.getMarkup());

				if (node != null) {
					TreePath path = new TreePath(node.getPath());
					if (event.getType() == 0) {
						tree.addSelectionPath(path);
					} else if (event.getType() == 1) {
						tree.removeSelectionPath(path);
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the event source: manager events change the sessions, session events change
	 * their markup roots and container events change the objects.
	 */
	public void handleMarkupEvent(com.alvozo.markup.StructureEvent e) {
		if (e.getSource() instanceof MarkupManager) {
			handleSetEvent(e);
		} else if (e.getSource() instanceof MarkupSession) {
			handleSessionEvent(e);
		} else if (e.getSource() instanceof MarkupContainer) {
			handleObjectEvent(e);
		}
	}

	public void handleSetEvent(com.alvozo.markup.StructureEvent e) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		// Type 0 is an addition and type 1 a removal.
		if (e.getType() == 0) {
			// In page mode the value is appended under every child of the node holding the source.
			// With the manager as source that node is the root, so each page gets a node for the
			// added value.
			if (!this.sessionMode) {
				DefaultMutableTreeNode pageNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getSource());

				for (int i = 0; i < pageNode.getChildCount(); i++) {
					DefaultMutableTreeNode sessionNode = (DefaultMutableTreeNode) pageNode.getChildAt(i);
					model.insertNodeInto(new DefaultMutableTreeNode(e.getValue()), sessionNode, sessionNode.getChildCount());
				}
				selectNode(pageNode, false);
			} else {
				// In session mode the value is inserted and then the whole tree is rebuilt from
				// markupSet.
				DefaultMutableTreeNode parentNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getSource());
				if (parentNode != null) {
					model.insertNodeInto(new DefaultMutableTreeNode(e.getValue()), parentNode, parentNode.getChildCount());

					model.setRoot(buildTreeRoot(this.markupSet));
				}
				selectNode(parentNode, false);
			}
		} else if (e.getType() == 1) {
			DefaultMutableTreeNode removedNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getValue());
			if (removedNode != null) {
				// Session mode removes the single node; page mode rebuilds, because a session
				// appears under every page.
				if (this.sessionMode) {
					model.removeNodeFromParent(removedNode);
				} else {
					model.setRoot(buildTreeRoot(this.markupSet));
				}
			}
		}
	}

	public void handleSessionEvent(com.alvozo.markup.StructureEvent e) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		if (e.getType() == 0) {
			if (this.sessionMode) {
				// Session mode keeps a session's markup roots sorted by canvas: the new root goes
				// before the first one whose canvas compares greater. Example: with existing
				// canvases 1 and 3 and new canvas 2, insertIdx is 1.
				DefaultMutableTreeNode parentNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getSource());
				if (parentNode != null) {
					Enumeration pages = parentNode.children();
					int insertIdx = 0;
					while (pages.hasMoreElements()) {
						MarkupRoot page = (MarkupRoot) ((DefaultMutableTreeNode) pages.nextElement()).getUserObject();
						if (((MarkupRoot) e.getValue()).getCanvas().compareTo(page.getCanvas()) < 0) {
							break;
						}
						insertIdx++;
					}
					model.insertNodeInto(new DefaultMutableTreeNode(e.getValue()), parentNode, insertIdx);
				}
			} else {
				// Does page exist ?
				DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getValue());
				// In page mode findNode resolves the root to its session row on its page, so null
				// means the page or that row is missing.
				if (node == null) {
					// Page doesn't exist. Create it and add all sessions to page

					// Find insert location in page list
					Enumeration pages = ((DefaultMutableTreeNode) model.getRoot()).children();
					// Page nodes are kept in canvas order, matching the TreeSet order that
					// buildTreeRoot uses.
					int insertIdx = 0;
					while (pages.hasMoreElements()) {
						Layer page = (Layer) ((DefaultMutableTreeNode) pages.nextElement()).getUserObject();
						if (((MarkupRoot) (e.getValue())).getCanvas().compareTo(page) < 0) {
							break;
						}
						insertIdx++;
					}
					// Create new page node
					DefaultMutableTreeNode newPage = new DefaultMutableTreeNode(((MarkupRoot) (e.getValue())).getCanvas());
					model.insertNodeInto(newPage, (DefaultMutableTreeNode) model.getRoot(), insertIdx);

					// Add sessions to page
					MarkupSession[] sessions = this.markupSet.getSessions();
					for (int i = 0; i < sessions.length; i++) {
						newPage.add(new DefaultMutableTreeNode(sessions[i]));
					}

					// When this is the only page, the tree is rebuilt from the manager.
					if (((DefaultMutableTreeNode) model.getRoot()).getChildCount() == 1) {
						model.setRoot(buildTreeRoot(this.markupSet));
					}
				}
			}
		} else if (e.getType() == 1) {
			if (this.sessionMode) {
				DefaultMutableTreeNode removedNode = findNode(
						(DefaultMutableTreeNode) tree.getModel().getRoot(), e.getValue());

				if (removedNode != null) {
					model.removeNodeFromParent(removedNode);
				}
			} else {
				// In page mode the root's session row on its page is removed, and the page node
				// goes too once it has no children left.
				DefaultMutableTreeNode removedNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getValue());

				if (removedNode != null) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) removedNode.getParent();
					model.removeNodeFromParent(removedNode);

					if (parentNode.getChildCount() == 0) {
						model.removeNodeFromParent(parentNode);
					}
				}
			}
		}
	}

	public void handleObjectEvent(com.alvozo.markup.StructureEvent e) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		// Additions append the object at the end of its container's node and scroll to it without
		// navigating. Removals drop the object's node, and type 2 repaints only for objectId or
		// hyperlinkObj changes.
		if (e.getType() == 0) {
			DefaultMutableTreeNode parentNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getSource());

			if (parentNode != null) {
				model.insertNodeInto(new DefaultMutableTreeNode(e.getValue()), parentNode, parentNode.getChildCount());
				selectNode(findNode(parentNode, e.getValue()), false);
			}
		} else if (e.getType() == 1) {
			DefaultMutableTreeNode removedNode = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), e.getValue());

			if (removedNode != null) {
				model.removeNodeFromParent(removedNode);
			}
		} else if (e.getType() == 2) {
			PropertyChangeEvent event = e.getPropertyEvent();
			if (event.getPropertyName().equals("objectId") || event.getPropertyName().equals("hyperlinkObj")) {
				tree.repaint();
			}
		}
	}

	/**
	 * Searches the subtree in postorder, compares user objects with equals and returns the first
	 * match or null. In page mode a markup root has no node of its own, so the search finds its
	 * canvas's page node first. Within that page it then finds the node of the root's session
	 * (getState).
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode rootNode, Object value) {
		Object findObject = value;
		if (!this.sessionMode && value instanceof MarkupRoot) {
			findObject = ((MarkupRoot) value).getCanvas();
		}
		Enumeration nodes = rootNode.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject().equals(findObject)) {
				if (!this.sessionMode && value instanceof MarkupRoot) {
					node = findNode(node, ((MarkupRoot) value).getState());
				}
				return node;
			}
		}
		return null;
	}

	/**
	 * The root holds the manager, and a null manager yields a childless root. In either layout
	 * only sessions whose canView is true appear.
	 */
	private MutableTreeNode buildTreeRoot(MarkupManager manager) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(manager);

		DefaultMutableTreeNode sessionNode = null;
		DefaultMutableTreeNode objectsNode = null;

		DefaultMutableTreeNode pageNode = null;
		if (manager == null) {
			return rootNode;
		} else if (this.sessionMode) {
			// Add sessions node
			MarkupSession[] sessions = manager.getSessions();
			// Session layout: each session, then each of its markup roots, then that root's child
			// objects.
			for (int i = 0; i < sessions.length; i++) {
				if (sessions[i].canView()) {
					sessionNode = new DefaultMutableTreeNode(sessions[i]);
					rootNode.add(sessionNode);

					// Add markups node
					MarkupRoot[] markups = sessions[i].getMarkups();
					for (int j = 0; j < markups.length; j++) {
						objectsNode = new DefaultMutableTreeNode(markups[j]);
						sessionNode.add(objectsNode);

						// Add markup objects node
						MarkupObject[] objects = markups[j].getChildren();
						for (int k = 0; k < objects.length; k++) {
							DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(objects[k]);
							objectsNode.add(objectNode);
						}
					}
				}
			}
		} else {
			// Create sorted set of pages
			MarkupSession[] sessions = manager.getSessions();
			// Page layout: the TreeSet keeps each distinct canvas once, in natural order, so the
			// Layer values must be comparable.
			Set pages = new TreeSet();
			for (int i = 0; i < sessions.length; i++) {
				if (sessions[i].canView()) {
					MarkupRoot[] markups = sessions[i].getMarkups();
					for (int j = 0; j < markups.length; j++) {
						pages.add(markups[j].getCanvas());
					}
				}
			}
			// Add page nodes
			Iterator iter = pages.iterator();
			while (iter.hasNext()) {
				Layer page = (Layer) iter.next();
				pageNode = new DefaultMutableTreeNode(page);
				rootNode.add(pageNode);
				// Add session nodes
				for (int j = 0; j < sessions.length; j++) {
					// Every viewable session is listed under every page, even one with no markups
					// there.
					if (sessions[j].canView()) {
						sessionNode = new DefaultMutableTreeNode(sessions[j]);
						pageNode.add(sessionNode);
					}
				}
			}
			// Add objects
			for (int i = 0; i < sessions.length; i++) {
				// Objects go under the session row of the page matching each root's canvas.
				// Example: session A with roots on pages 1 and 2 and session B on page 2 gives
				// page 1 with A filled and B empty, and page 2 with both filled.
				if (sessions[i].canView()) {
					MarkupRoot[] markups = sessions[i].getMarkups();
					for (int j = 0; j < markups.length; j++) {
						Layer page = markups[j].getCanvas();
						for (int k = 0; k < rootNode.getChildCount(); k++) {
							pageNode = (DefaultMutableTreeNode) rootNode.getChildAt(k);
							if (page.equals(pageNode.getUserObject())) {
								for (int l = 0; l < pageNode.getChildCount(); l++) {
									// Search for the session node on this page
									sessionNode = (DefaultMutableTreeNode) pageNode
											.getChildAt(l);
									// Session rows are matched by identity; the inner break stops
									// at the first match and the outer break at the matching page.
									if (sessionNode.getUserObject() == sessions[i]) {
										// Add markup objects node
										MarkupObject[] objects = markups[j].getChildren();
										for (int q = 0; q < objects.length; q++) {
											DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(objects[q]);
											sessionNode.add(objectNode);
										}
										break;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		return rootNode;
	}

	/**
	 * Mirrors tree selection into the index for markup objects only. Added paths are attached
	 * unless the index already holds them; removed paths are dropped only while a tool is active
	 * and a view exists.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		TreePath[] paths = event.getPaths();
		for (int i = 0; i < paths.length; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			Object userObject = node.getUserObject();
			if (userObject instanceof MarkupObject && !(userObject instanceof MarkupRoot)) {
				if (event.isAddedPath(paths[i])) {
					if (!selectionManager.hasMarkup(
							(MarkupObject) userObject, documentView.getDocument())) {
						selectionManager.attachMarkup(
								(MarkupObject) userObject, documentView.getDocument());
					}
				} else if (activeTool != null && documentView != null) {
					selectionManager.removeMarkup(
							(MarkupObject) userObject, this.documentView.getDocument());
				}
			}
		}
	}

	/**
	 * The tree is rebuilt only when the mode actually changes, so choosing the current entry again
	 * does nothing.
	 */
	private void onViewModeChanged(ActionEvent e) {
		JComboBox select = (JComboBox) e.getSource();
		if (select.getSelectedIndex() == 0) {
			if (sessionMode == false) {
				sessionMode = true;
				((DefaultTreeModel) tree.getModel()).setRoot(buildTreeRoot(markupSet));
			}
		} else if (select.getSelectedIndex() == 1) {
			if (sessionMode == true) {
				sessionMode = false;
				((DefaultTreeModel) tree.getModel()).setRoot(buildTreeRoot(markupSet));
			}
		}
	}

	/**
	 * Starts at the first leaf and skips session leaves, which are sessions without markups; if
	 * every leaf is a session, node becomes null and nothing is selected. Notification is off in
	 * selectNodeAndNotify and sent here instead, so a page change sends one "SelectPage" and a
	 * page number of 0 sends none.
	 */
	private void selectFirstPage(ActionEvent event) {
		DefaultMutableTreeNode node = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
		Object value = node.getUserObject();
		while (value instanceof MarkupSession) {
			node = node.getNextLeaf();
			if (node == null) {
				break;
			}
			value = node.getUserObject();
		}
		int pageNumber = selectNodeAndNotify(node, true, false);
		this.viewCafe.NotifyEventOnSelection("MarkupsSelected");
		if (pageNumber != 0) {
			this.viewCafe.notify("SelectPage", "" + pageNumber);
		}
	}

	private void selectPreviousPage(ActionEvent event) {
		int pageNumber = 0;
		DefaultMutableTreeNode selectedNode = null;
		// Without a selection the search starts from the root, and when no earlier leaf exists it
		// falls back to the first leaf.
		TreePath selection = tree.getSelectionPath();
		if (selection == null) {
			selectedNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		} else {
			selectedNode = (DefaultMutableTreeNode) selection.getLastPathComponent();
		}
		DefaultMutableTreeNode node = selectedNode.getPreviousLeaf();
		if (node != null) {
			Object value = node.getUserObject();
			while (value instanceof MarkupSession) {
				node = node.getPreviousLeaf();
				if (node == null) {
					break;
				}
				value = node.getUserObject();
			}
		} else {
			node = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
		}
		pageNumber = selectNodeAndNotify(node, true, false);
		this.viewCafe.NotifyEventOnSelection("MarkupsSelected");
		if (pageNumber != 0) {
			this.viewCafe.notify("SelectPage", "" + pageNumber);
		}
	}

	private void selectNextPage(ActionEvent event) {
		int pageNumber = 0;
		DefaultMutableTreeNode selectedNode = null;
		TreePath selection = tree.getSelectionPath();
		if (selection == null) {
			selectedNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		} else {
			selectedNode = (DefaultMutableTreeNode) selection.getLastPathComponent();
		}
		DefaultMutableTreeNode node;
		// From a selected branch node the walk starts at its own first leaf, and from a leaf it
		// moves to the next one; with no later leaf it falls back to the last leaf.
		if (selectedNode.isLeaf()) {
			node = selectedNode.getNextLeaf();
		} else {
			node = selectedNode.getFirstLeaf();
		}
		if (node != null) {
			Object value = node.getUserObject();
			while (value instanceof MarkupSession) {
				node = node.getNextLeaf();
				if (node == null) {
					break;
				}
				value = node.getUserObject();
			}
		} else {
			node = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getLastLeaf();
		}
		pageNumber = selectNodeAndNotify(node, true, false);
		this.viewCafe.NotifyEventOnSelection("MarkupsSelected");
		if (pageNumber != 0) {
			this.viewCafe.notify("SelectPage", "" + pageNumber);
		}
	}

	private void selectLastPage(ActionEvent event) {
		// Walks backward from the last leaf, skipping session leaves.
		DefaultMutableTreeNode node = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getLastLeaf();
		Object value = node.getUserObject();
		while (value instanceof MarkupSession) {
			node = node.getPreviousLeaf();
			if (node == null) {
				break;
			}
			value = node.getUserObject();
		}
		int pageNumber = selectNodeAndNotify(node, true, false);
		this.viewCafe.NotifyEventOnSelection("MarkupsSelected");
		if (pageNumber != 0) {
			this.viewCafe.notify("SelectPage", "" + pageNumber);
		}
	}

	/**
	 * Used by the tree handlers: navigate true also changes the view's page and the index, and
	 * selectNodeAndNotify reports any page change itself.
	 */
	private int selectNode(DefaultMutableTreeNode node, boolean navigate) {
		return selectNodeAndNotify(node, navigate, true);
	}

	/**
	 * Returns the page index when navigation switched to a non-editable view, else 0. Navigation
	 * acts only on markup objects with a non-null getStyle() root. If the view already shows that
	 * page's markup it just repaints; otherwise it sets the view and reads the page index from the
	 * loaded view's "2D" layer.
	 */
	private int selectNodeAndNotify(DefaultMutableTreeNode node, boolean navigate, boolean notify) {
		int pageNumber = 0;
		if (node == null) {
			return pageNumber;
		}
		Object value = node.getUserObject();
		if (value instanceof MarkupObject) {
			MarkupRoot markups = ((MarkupObject) value).getStyle();
			if (markups != null) {
				if (navigate) {
					Markup view = this.documentView.getDocument().findMarkup(markups.getCanvas());
					DocumentView currentView = this.documentView.getView();
					boolean hasView = false;

					if (currentView != null && currentView.getCurrentMarkup().equals(view)) {
						hasView = true;
					}
					// Any exception while switching views is swallowed, and pageNumber keeps
					// whatever value it had reached.
					try {
						if (hasView == true) {
							this.documentView.repaint();
						} else {
							this.documentView.setView(view);
							this.documentView.updateComponent();
							if (!view.isEditable()) {
								Doc2DViewEssence document = (Doc2DViewEssence) this.documentView.loadView(view).findLayer("2D");
								pageNumber = document.getIndex();
								if (notify) {
									this.viewCafe.notify("SelectPage", "" + pageNumber);
								}
							}
						}
					} catch (Exception e) {
					}
				}
				// Scrolling happens even without navigation, and it is all that the subtree
				// selectNode overload does for each node.
				TreePath path = new TreePath(node.getPath());
				tree.scrollPathToVisible(path);
				if (navigate) {

					// Navigation makes sure the select tool is active and adds plain objects, not
					// roots, to the index.
					if (activeTool == null) {
						((ToolSelectionAction) actions.getAction("SelectTool.Select"))
								.actionPerformed(null);
					}
					if (!(value instanceof MarkupRoot)) {
						selectionManager.addMarkup((MarkupObject) value, documentView.getDocument());
					}
				}
			}
		}
		// The document is scrolled to the markup whenever navigating to a markup object, including
		// one whose getStyle() is null.
		if (navigate) {
			MarkupObject mo = value instanceof MarkupObject ? (MarkupObject) value : null;
			DocumentView view = this.documentView.getView();
			if (view != null && mo != null) {
				DocumentApi.scrollToMarkup(view, mo);
			}
		}
		return pageNumber;
	}

	/**
	 * Walks the whole subtree in postorder with navigate false, so each node is only scrolled into
	 * view and the selection and view stay as they are.
	 */
	private void selectNode(DefaultMutableTreeNode node) {
		Enumeration nodes = node.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode cur = (DefaultMutableTreeNode) nodes.nextElement();
			this.selectNode(cur, false);
		}
	}

	/**
	 * "none" empties the menu, and "view" removes the editing commands listed below and then
	 * tidies the separators; other modes leave the menu as built.
	 */
	private void filterMenu(JPopupMenu menu) {

		if (this.displayMode.equals("none")) {
			menu.removeAll();
		}

		if (this.displayMode.equals("view")) {
			// The index advances only when nothing is removed, because a removal shifts the next
			// component into the current slot; compCount shrinks to match.
			for (int compCount = menu.getComponentCount(), compIdx = 0; compIdx < compCount;) {
				Component comp = menu.getComponent(compIdx);
				if (comp instanceof JMenuItem) {
					String command = ((JMenuItem) comp).getActionCommand();
					if (command.equals("Edit.Delete")
							|| command.equals("NewMarkupSession")
							|| command.equals("MarkupExplorer.DeleteAll")
							|| command.equals("MarkupExplorer.ActivateSession")
							|| command.equals("MarkupExplorer.DeleteSession")
							|| command.equals("MarkupExplorer.EditHotlink") || command.equals("MarkupExplorer.RenameObject") || command.equals("MarkupExplorer.RenameSession")) {
						menu.remove(comp);
						--compCount;
					} else {
						++compIdx;
					}
				} else {
					++compIdx;
				}
			}

			// Remove unnecessary separator bars
			for (int compCount = menu.getComponentCount(), compIdx = 0; compIdx < compCount;) {
				Component comp1 = menu.getComponent(compIdx);
				if (comp1 instanceof JPopupMenu.Separator) {
					// A separator in the first or last slot is removed. Example: [Separator, Show,
					// Hide] loses the leading separator and index 0 is checked again. An inner
					// separator stays unless the component after it is a JToolBar.Separator, which
					// is removed instead.
					if (compIdx == 0 || compIdx == compCount - 1) {
						menu.remove(comp1);
						--compCount;
					} else {
						Component comp2 = menu.getComponent(compIdx + 1);
						if (comp2 instanceof javax.swing.JToolBar.Separator) {
							menu.remove(comp2);
							--compCount;
						} else {
							++compIdx;
						}
					}
				} else {
					++compIdx;
				}
			}
		}
	}

	// Accessors for the listener and tree cell helper classes
	static void relayViewModeChanged(MarkupExplorerPanel panel, ActionEvent event) {
		panel.onViewModeChanged(event);
	}

	static void relaySelectFirst(MarkupExplorerPanel panel, ActionEvent event) {
		panel.selectFirstPage(event);
	}

	static void relaySelectPrevious(MarkupExplorerPanel panel, ActionEvent event) {
		panel.selectPreviousPage(event);
	}

	static void relaySelectNext(MarkupExplorerPanel panel, ActionEvent event) {
		panel.selectNextPage(event);
	}

	static void relaySelectLast(MarkupExplorerPanel panel, ActionEvent event) {
		panel.selectLastPage(event);
	}

	/**
	 * Returns the current view, which is null before onEvent supplies one or after it passes null.
	 */
	static ViewPanel getViewPanel(MarkupExplorerPanel panel) {
		return panel.documentView;
	}

	static GuiBuilder getActions(MarkupExplorerPanel panel) {
		return panel.actions;
	}
}
