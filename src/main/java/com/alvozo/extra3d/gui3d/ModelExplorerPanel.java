package com.alvozo.extra3d.gui3d;

import com.alvozo.client.EventHandler;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.extra3d.doc3d.layer.Layer3DViewProperty;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Utility;
import com.sun.j3d.utils.picking.PickResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Class speficies the GUI behavior of the model browser panel that shows the
 * composite objects of the loaded model. The browser shows a list of
 * all the defined objects in a tree format. If an object is selected in the
 * tree that object definition will highlighted in the 3D Viewer.
 */
public class ModelExplorerPanel  extends JPanel implements EventHandler, PropertyChangeListener, MouseListener, TreeSelectionListener {
	
	private GuiBuilder config;
	
	/**
	 * The view whose document and first layer this panel is subscribed to, or null when there is
	 * none.
	 */
	private ViewPanel viewContext;
	/** The JTree object used for the model browser panel */
	public JTree tree;

	/** The root node of the JTree */
	DefaultMutableTreeNode rootNode;

	/** Collection of objects that are available for picking */
	PickableObjects pickables = null;

	/** Center of the selected parts, expressed in each part's local coordinates */
	Point3d[] partCenters;

	/**
	 * The overall world bounding box for all objects currently being displayed
	 * in the 3DViewer
	 */
	BoundingBox totalBounds = null;

	/** A flag that determines state of mouse pick mode */
	public boolean freeRotateEnabled=false;
	
	/** A value that determines if picking is possible/relevant. If false picking is SKIPPED. */
	boolean interactive=false;

/** Logical assertions that state/conditions are present for allowing picking actions.*/
	boolean pickingEnabled=false;
	/** The material used to highlight the selected object */
	private Material highlightMaterial;

	/** Total number of selected objects */
	private int selectedCount = 0;

	/** List of bounding volumes for all the currently selected objects */
	private BoundingBox[] selectedBounds;

	/** List of forward exploded view transforms organized by tree index */
	private Transform3D[] explodeTransforms;

	/** List of backwards exploded view transforms organized by tree index */
	private Transform3D[] restoreTransforms;

	/* Buttons in the tool panel at the top of the model explorer */
	JButton resetButton = null;
	JToggleButton rotateButton = null;
	JToggleButton magnifyButton = null;
	JToggleButton panButton = null;
	JToggleButton explodeButton = null;
	/**
	 * Constructor that builds the UI components.
	 */
	public ModelExplorerPanel( GuiBuilder guiBuilder) {
		// The toolbar goes north and the tree scroller fills the center.
		super(new BorderLayout());
		this.config = guiBuilder;
		buildUi();
	}

	/**
	 * Sets the picking state; disabling picking while free rotate is on triggers the free rotate action.
	 * @param enable
	 */
	public void setPickingEnabled(boolean enable) {
		pickingEnabled=enable;
		// Turning picking off while free rotate is on runs the free rotate action.
		if((enable==false) && (freeRotateEnabled==true)) {
			Action actionFreeRotate = config.getAction("Select3DTool.FreeRotate");
			actionFreeRotate.actionPerformed(new ActionEvent( this, 0, "Select3DTool.FreeRotate"));
		}
	}
	public void onEvent(ViewPanel context) {
		
		
		/* Unsubscribe from the previous view. */
		if ((viewContext!=null)&&(viewContext.getDocument() instanceof Doc3D)) {
			((Doc3D)viewContext.getDocument()).removeEventHandler(this);
			
			// The listener was added to layer 0 of the old view, so it is removed from that same
			// layer.
			Layer3D layer=(Layer3D) viewContext.getView().getLayers().get(0);			
			layer.removeViewPropertyChangeListener(this);			
		}
		this.viewContext=context;
		// Cleared so the button state set below reflects only the new context.
		pickables=null;

		/* Clear the tree and reset the root node. */		
		rootNode.removeAllChildren();
		((DefaultTreeModel)tree.getModel()).setRoot(rootNode);		
		
		/* If we have a view and it is a 3D view, subscribe for updates and populate tree. */
		if((context!=null)&&(context.getDocument() instanceof Doc3D)) {
			((Doc3D)context.getDocument()).addEventHandler(this);
		
			// Only the first layer of the view is considered for picking.
			if(context.getView().getLayers().get(0) instanceof Layer3D) {
				Layer3D layer=(Layer3D) context.getView().getLayers().get(0);
				layer.addViewPropertyChangeListener(this);
				pickables=layer.getPickableObjects();
				
				if(pickables!=null) {
					pickables.setModelExplorer(this);
					populateTree(pickables);
					layer.getModelModeCanvas().addMouseListener(this);
				}
			}
			
			/* Label the root node with the document's file name. */
			String filename = context.getDocument().getProperty("FileName").toString();
			
			// The root node is labeled with the text of the document's FileName property.
			String u = new String(filename);
			rootNode.setUserObject(u);			
		}
		
		/* Turn off the buttons if the context does not have pickable objects. */
		if(pickables==null) {
			resetButton.setEnabled(false);
			rotateButton.setEnabled(false);
			magnifyButton.setEnabled(false);
			panButton.setEnabled(false);
			explodeButton.setEnabled(false);
		}
		
		/* Turn on the buttons if the context HAS pickable objects. */
		else {
			resetButton.setEnabled(true);
			rotateButton.setEnabled(true);
			magnifyButton.setEnabled(true);
			panButton.setEnabled(true);
			explodeButton.setEnabled(true);			
			pickables.setModelExplorer(this);
		}
		
		// Revalidate and repaint so the rebuilt tree and button states show.
		validate();
		repaint();
	}
	/**
	 * Build the contents of the panel, the JTree object and the toolbar
	 * buttons.
	 */
	private void buildUi() {

		rootNode = new DefaultMutableTreeNode("Pickable Objects");
		tree = new JTree(rootNode);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		// This panel listens to both the tree and the 3D canvas, and the mouse handlers branch on
		// the event source.
		tree.addMouseListener(this);
		tree.addTreeSelectionListener(this);
		ModelTreeCellRenderer renderer = new ModelTreeCellRenderer( this);		
		tree.setCellRenderer(renderer);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		String bwStr = config.getStringOrDefault("Toolbar.ButtonWidth", "25");
		// A non-numeric setting throws NumberFormatException out of the constructor.
		int bw = new Integer(bwStr).intValue();
		String bhStr = config.getStringOrDefault("Toolbar.ButtonHeight", "25"); ;
		int bh = new Integer(bhStr).intValue();
		Dimension d = new Dimension(bw, bh);

		JScrollPane scroller = new JScrollPane(tree);
		// The scroll height is six button widths but never below 200. A width of 25 gives 150,
		// raised to 200; a width of 40 gives 240. Width 0 lets the BorderLayout stretch it.
		int preferredHeight = bw*6 < 200 ? 200 : bw*6;		
		scroller.setPreferredSize(new Dimension(0, preferredHeight));
		add(scroller, BorderLayout.CENTER);

		/*
		 * Tool bar contains the following buttons to manipulate model view or
		 * exploded view.
		 */
		resetButton = new JButton();		
		resetButton.setToolTipText(config.getStringOrDefault("ModelExplorer.ToolTip.ResetAll", "Reset All Transformations"));
		resetButton.setIcon(Utility.getIcon( config.getString("ModelExplorer.Image.ResetAll")));
		resetButton.setPreferredSize(d);
		resetButton.setMinimumSize(d);
		resetButton.setMaximumSize(d);
		resetButton.addActionListener(new ResetActionListener(this));
		toolBar.add(resetButton);
		
		rotateButton = new JToggleButton();		
		rotateButton.setToolTipText(config.getStringOrDefault("ModelExplorer.ToolTip.Rotate", "Rotate Selected Part"));
		rotateButton.setIcon(Utility.getIcon( config.getString("ModelExplorer.Image.RotatePart")));
		rotateButton.setPreferredSize(d);
		rotateButton.setMinimumSize(d);
		rotateButton.setMaximumSize(d);
		Action a1 = config.getAction("Select3DTool.PartFreeRotate");		
		a1.setEnabled(false);
		rotateButton.setActionCommand("Select3DTool.PartFreeRotate");		
		if(a1!=null) {
			rotateButton.addActionListener(a1);
			a1.addPropertyChangeListener(new ActiveStateSync(this, rotateButton));
		}
		toolBar.add(rotateButton);
		
		magnifyButton = new JToggleButton();		
		magnifyButton.setToolTipText(config.getStringOrDefault("ModelExplorer.ToolTip.Magnify", "Magnify Selected Part"));
		magnifyButton.setIcon(Utility.getIcon( config.getString("ModelExplorer.Image.MagnifyPart")));
		magnifyButton.setPreferredSize(d);
		magnifyButton.setMinimumSize(d);
		magnifyButton.setMaximumSize(d);
		Action a2 = config.getAction("Select3DTool.PartFreeZoom");		
		a2.setEnabled(false);
		magnifyButton.setActionCommand("Select3DTool.PartFreeZoom");
		if(a2!=null) {
			magnifyButton.addActionListener(a2);		
			a2.addPropertyChangeListener(new ActiveStateSync(this, magnifyButton));
		}
		toolBar.add(magnifyButton);
		
		panButton = new JToggleButton();		
		panButton.setToolTipText(config.getStringOrDefault("ModelExplorer.ToolTip.Pan", "Pan Selected Part"));
		panButton.setIcon(Utility.getIcon( config.getString("ModelExplorer.Image.PanPart")));
		panButton.setPreferredSize(d);
		panButton.setMinimumSize(d);
		panButton.setMaximumSize(d);
		Action a3 = config.getAction("Select3DTool.PartFreePan");		
		a3.setEnabled(false);
		panButton.setActionCommand("Select3DTool.PartFreePan");
		if(a3!=null) {
			panButton.addActionListener(a3);		
			a3.addPropertyChangeListener(new ActiveStateSync(this, panButton));
		}
		toolBar.add(panButton);
		
		explodeButton = new JToggleButton();		
		explodeButton.setToolTipText(config.getStringOrDefault("ModelExplorer.ToolTip.Explode", "Explode Model"));
		explodeButton.setIcon(Utility.getIcon( config.getString("ModelExplorer.Image.Explode")));
		explodeButton.setPreferredSize(d);
		explodeButton.setMinimumSize(d);
		explodeButton.setMaximumSize(d);
		Action a4 = config.getAction("Select3DTool.Explode");		
		a4.setEnabled(false);
		explodeButton.setActionCommand("Select3DTool.Explode");
		if(a4!=null) {
			explodeButton.addActionListener(a4);		
			a4.addPropertyChangeListener(new ActiveStateSync(this, explodeButton));
		}
		toolBar.add(explodeButton);
		
		add(toolBar, BorderLayout.NORTH);

		/* Add the model explorer menu mouse listener. */
		tree.addMouseListener(new ModelExplorerMenuListener(this));

		/*
		 * We must now draw a highlighted object in the three dimensional
		 * viewer. Set up the material appearance we wish to use for the
		 * highlighted effect.
		 */
		Color3f rgbColor = new Color3f(1.0f, 0.9f, 0.4f);
		String svgColorValue = config.getStringOrDefault("ModelExplorer.SelectedPart.Color", "#FFEE66");
		// Only the exact form "#RRGGBB" is parsed; "#FFEE66" gives red 1.0, green 0.933, blue 0.4.
		// Any other form, or a bad hex digit, keeps the fallback of (1.0, 0.9, 0.4).
		if (svgColorValue.startsWith("#") && (svgColorValue.length() == 7)) {
			try {
				int rgb = Integer.parseInt(svgColorValue.substring(1), 16);
				Color color = new Color(rgb);
				rgbColor = new Color3f(color);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		highlightMaterial = new Material();
		highlightMaterial.setDiffuseColor(rgbColor);
		highlightMaterial.setSpecularColor(rgbColor);
		highlightMaterial.setAmbientColor(rgbColor);
		// 128 is the top of the shininess range Java 3D accepts, which runs from 1 to 128.
		highlightMaterial.setShininess(128.0f);		
	}

	/**
	 * Using this expression, convert the mouse event to a valid Shape3D target
	 * object in the scene graph.
	 */
	Shape3D pickShapeAt(MouseEvent e) {
		
		if(!interactive) return  null;
		
		Layer3D layer=(Layer3D) this.viewContext.getView().getLayers().get(0);
		
		/* Check for picking enabled first. */
		if (pickingEnabled==false) return null;

		// Picking needs the layer to allow it and the pickables to be linked to an explorer, which
		// onEvent and propertyChange set up.
		if(layer.pickingAllowed()==false) return null;
		if(layer.getPickableObjects().hasModelExplorer()==false) return null;
		
		/*
		 * In Java 3D we must have the Pick Canvas set the origin of our pick
		 * ray before it can be used. This call will set this up properly.
		 */
		layer.getPickCanvas().setShapeLocation(e);
		
		PickResult node = null;
		// Any failure during the pick is treated as a miss.
		try {
			node = layer.getPickCanvas().pickClosest();
		} catch (Exception ex) {
			node = null;
		}
		if (node == null)
			return null;		
		return (Shape3D) node.getNode(PickResult.SHAPE3D);
	}
	/** Must implement mouse events. */
	public void mousePressed(MouseEvent e) {
		
		/*
		 * Check to see if empty tree and remove the selection. User has moved
		 * to an empty space in the tree.
		 */
		if (e.getSource() instanceof JTree) {
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			if (selPath == null) {
				tree.clearSelection();
			}
		}
		
		/* Handle the picking logic that merges the tree into picking actions. */
		else if (e.getSource() instanceof Canvas3D) {
			Shape3D shape = pickShapeAt(e);
			if (shape == null) return;
			// A plain press replaces the selection, while Ctrl or Shift adds the shape to it.
			if ((e.isControlDown() == false) && (e.isShiftDown() == false)) {
				selectShape(shape);
			} else {
				addShapeToSelection(shape);
			}
		}		
	}
	/**
	 * Handle the mouse clicked event by, selecting the associated node, double clicking the associated node
	 * and selecting an associated Shape3d and activating it in the tree.
	 */
	public void mouseClicked(MouseEvent e) {
		
		/*
		 * Check for a selection event and take the node that is clicked and
		 * make it visible.
		 */
		if (e.getSource() instanceof JTree) {
			if (e.getClickCount() == 1) {
	
				/*
				 * Use the location and determine which node was selected and
				 * trigger the bounding box of the 3D Viewer
				 */
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				selectNode(node);
			}
			/*
			 * Check for a double click event and take the Pick Object and
			 * toggle the visible state.
			 */
			if (e.getClickCount() == 2) {
	
				/* Use the location and determine which node was selected. */
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object obj = node.getUserObject();
				// A double click first arrives as a click with count 1, so the branch above has
				// already selected the node before its visibility toggles here.
				if (obj instanceof PickObject) {
					((PickObject) obj).toggleVisibility();
	
					/*
					 * Fire an event to show we selected the node and turned on
					 * BB.
					 */
					selectNode(node);
				}
	
				/* Force a redraw so show/not show changes are implemented. */
				tree.repaint();
			}
		}
		/*
		 * Add logic that allows us to select a node from picking a 3D object.
		 */
		else if (e.getSource() instanceof Canvas3D) {			
			
			if(interactive==false) return;
			Shape3D shape = pickShapeAt(e);
			if (shape != null) {
				if ((e.isControlDown() == false) && (e.isShiftDown() == false)) {
					selectShape(shape);
				} else {
					addShapeToSelection(shape);
				}
			} else {
				// A click on empty canvas clears the tree selection.
				selectShape((Shape3D) null);
			}
		}		
	}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	/** Remove inside the tree all the selected transforms that have been used to assign position. */
	public void revertSelectedTransforms() {
		TreePath[] selection = tree.getSelectionPaths();
		if (selection == null)
			return;
		for (int i = 0; i < selection.length; i++) {
			DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) selection[i].getLastPathComponent();
			// Every selected path must end at a PickObject node. The root holds a String and would
			// fail this cast.
			PickObject node = (PickObject) thisNode.getUserObject();
			node.revertTransform();
		}
	}

	/**
	 * Traverse the PickableObjects list and call revert transform on those.
	 */
	public void revertAllTransforms() {
		// pickables must not be null when this is called.
		if (pickables.size() > 0) {
			Iterator itr = pickables.getObjectsIterator();
			while (itr.hasNext()) {
				PickObject node = (PickObject) itr.next();
				node.revertTransform();
			}
		}
	}

	/**
	 * Revert the transforms of all pickable objects and recompute the part centers.
	 */
	private void resetAll(ActionEvent e) {
		revertAllTransforms();
		// Centers depend on the group transforms, so they are recomputed after the reset.
		computePartCenters();
	}

	private void onRotateAction(ActionEvent e) {
		
	}

	private void onMagnifyAction(ActionEvent e) {
		

	}
	private void onPanAction(ActionEvent e) {
		
	}

	private void onExplodeAction(ActionEvent e) {
		
	}
	/**
	 * Method that selects a Shape as a node.
	 * 
	 * @param shape
	 *            The Shape3D selected.
	 */
	public void selectShape(Shape3D shape) {

		if(pickables==null) return;
		if (shape == null) {
			tree.clearSelection();
		}
		if (pickables.size() > 0) {
			Iterator itr = pickables.getObjectsIterator();
			while (itr.hasNext()) {
				PickObject node = (PickObject) itr.next();
				if (node.representsShape(shape)) {
					// Only the first object that represents the shape is selected.
					selectNode(node.getNode());
					return;
				}
			}
		}
	}
	/**
	 * Method that adds the node of a Shape to the current tree selection.
	 * 
	 * @param shape
	 *            The Shape3D to add.
	 */
	public void addShapeToSelection(Shape3D shape) {
		// pickables must not be null here, unlike in selectShape, which returns early.
		if (pickables.size() > 0) {			
			Iterator itr = pickables.getObjectsIterator();
			while (itr.hasNext()) {
				PickObject node = (PickObject) itr.next();
				if (node.representsShape(shape)) {
					TreePath newPath = new TreePath(node.getNode().getPath());
					tree.addSelectionPath(newPath);
					return;
				}
			}
		}
	}
	/**
	 * Method that highlights the selected user object and triggers an event.
	 * 
	 * @param node
	 *            The selected tree node.
	 */
	private void selectNode(DefaultMutableTreeNode node) {
		if (node == null)
			return;
		TreePath path = new TreePath(node.getPath());
		// Replacing the selection fires valueChanged, which applies the highlight and recomputes
		// bounds, centers and explode transforms.
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		// When not interactive, selecting a node also runs the part pan action.
		if(interactive==false) {
			Action a1 = config.getAction("Select3DTool.PartFreePan");
			a1.actionPerformed(new ActionEvent( this, 0, "Select3DTool.PartFreePan"));
		}
	}
	/**
	 * Method that returns an array of all transform groups in the currently
	 * selected nodes.
	 * 
	 * @return Array of all Java3D transforms of the selected objects.
	 */
	public TransformGroup[] getSelectedTransformGroups() {

		TreePath tp = tree.getSelectionPath();
		if (tp == null)
			return null;
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
		Object o = tn.getUserObject();
		// Null is returned when the lead selection is the root, when nothing is selected, or when
		// no selected part is visible.
		if (o instanceof String)
			return null;
		TreePath selection[] = tree.getSelectionPaths();
		if (selection == null)
			return null;
		// The first pass counts visible parts so the array is sized exactly. The second pass fills
		// it in the same path order and skips hidden parts.
		int num = 0;
		for (int i = 0; i < selection.length; i++) {
			TreePath p = selection[i];
			Object[] path = p.getPath();
			// The tree has only two levels, so path[1] is the top-level node that holds the
			// PickObject for this path.
			DefaultMutableTreeNode tn2 = (DefaultMutableTreeNode) path[1];
			Object obj = (Object) tn2.getUserObject();
			PickObject node = (PickObject) obj;
			if (node.isVisible())
				num++;
		}
		if (num == 0)
			return null;
		TransformGroup tgs[] = new TransformGroup[num];
		int index = 0;
		for (int i = 0; i < selection.length; i++) {
			TreePath p = selection[i];
			Object[] path = p.getPath();
			DefaultMutableTreeNode tn2 = (DefaultMutableTreeNode) path[1];
			Object obj = (Object) tn2.getUserObject();
			PickObject node = (PickObject) obj;
			if (node.isVisible()) {
				TransformGroup tg = node.getTransformGroup();
				tgs[index++] = tg;
			}
		}
		return tgs;
	}
	/**
	 * Method that computes the forward and backward exploded view transform
	 * based on the currently selected bounds. The backward transform undoes
	 * the forward one.
	 */
	public void computeExplodeTransforms() {		
		// With nothing selected, the arrays from the previous selection are kept as they are.
		if (selectedCount <= 0)
			return;

		/* Alloc the transform matrices. Size is based on group count already. */
		explodeTransforms = new Transform3D[selectedCount];
		restoreTransforms = new Transform3D[selectedCount];

		/* Loop through the selected objects and displace the part centers. */
		for (int i = 0; i < selectedCount; i++) {

			/* Each part has a different center or displacement. */
			Point3d up = new Point3d();
			Point3d lo = new Point3d();
			BoundingBox b = (BoundingBox)selectedBounds[i].clone();
			b.getUpper(up);
			b.getLower(lo);
			// The center is the box midpoint. Lower (0, 0, 0) and upper (2, 4, 6) give (1, 2, 3),
			// so the explode transform translates by (1, 2, 3) and the restore transform by (-1,
			// -2, -3).
			Point3d partCenter = new Point3d((up.x + lo.x) / 2.0, (up.y + lo.y) / 2.0, (up.z + lo.z) / 2.0);

			/* Forward translation to the part center and its inverse. */
			Vector3d displacement = new Vector3d(partCenter.x, partCenter.y, partCenter.z);
			Vector3d newDisplacement = new Vector3d(-displacement.x, -displacement.y, -displacement.z);
			explodeTransforms[i] = new Transform3D();
			restoreTransforms[i] = new Transform3D();
			explodeTransforms[i].setTranslation(displacement);
			restoreTransforms[i].setTranslation(newDisplacement);
		}		
	}
	/**
	 * Method that returns the matrix in used to expplode the current selected
	 * transform groups.
	 * 
	 * @return The computed exploded view transform.
	 */
	public Transform3D[] getExplodeTransforms() {
		return explodeTransforms;
	}
	/**
	 * Method that returns the matrix used to undo the explode of the current
	 * selected transform groups.
	 * 
	 * @return The computed backward exploded view transform.
	 */
	public Transform3D[] getRestoreTransforms() {
		return restoreTransforms;
	}
	/**
	 * Return the total number of selected objects.
	 * 
	 * @return Integer number of selected ojects.
	 */
	public int getSelectedCount() {
		return selectedCount;
	}
	/**
	 * Method that returns all the bounds of the selected objects.
	 * 
	 * @return The list of bounding boxes.
	 */
	public BoundingBox[] getSelectedBounds() {
		return selectedBounds;
	}

	/**
	 * Method that updates the selected bounding box array based on tree
	 * selection path
	 */
	public void updateSelectedBounds() {

		/* Get the selection path and if null return. */
		TreePath selection[] = tree.getSelectionPaths();
		if (selection == null) {
			selectedCount = 0;
			selectedBounds = null;
			return;
		}

		/* Copy the bounds based on the paths into an array. */
		selectedCount = 0;
		BoundingBox b[] = new BoundingBox[selection.length];
		for (int i = 0; i < selection.length; i++) {
			DefaultMutableTreeNode node = null;
			TreePath p = selection[i];
			Object[] path = p.getPath();
			// A path of length 1 is the root alone and holds no PickObject, so it is not counted.
			if (path.length > 1) {
				node = (DefaultMutableTreeNode) path[1];
				PickObject obj = (PickObject) node.getUserObject();
				b[i] = obj.getBounds();
				selectedCount++;
			}
		}
		// Bounds are kept only when the first path gave a box. The first selectedCount entries are
		// copied.
		if (b[0] != null) {
			selectedBounds = new BoundingBox[selectedCount];
			for (int i = 0; i < selectedCount; i++) {
				selectedBounds[i] = (BoundingBox) b[i];
			}
			return;
		}
		selectedBounds = null;
	}
	/**
	 * Get the overall bounding box of all visible objects.
	 * 
	 * @return The overall bounding box of all visible objects.
	 */
	public BoundingBox getTotalBounds() {
		return totalBounds;
	}
	/**
	 * Method that computes the total bounding box for all visible objects in
	 * the current model. We simply run down the pickable objects list and add
	 * the boundingBox after applying the Transform3D to it.
	 */
	void computeTotalBounds() {

		totalBounds = null;
		if(pickables==null) return;
		Iterator itr = pickables.getObjectsIterator();
		while (itr.hasNext()) {
			PickObject o = (PickObject) itr.next();
			BoundingBox b = o.getBounds();
			Transform3D t = new Transform3D();
			o.getTransform(t);
			// Each box is moved into world space by its object's current transform before the
			// union. With no objects the result stays null.
			b.transform(t);
			if (totalBounds == null) {
				totalBounds = b;
			} else {
				totalBounds.combine(b);
			}
		}
	}
	/**
	 * Method that returns the part centers of each of the parts that are the
	 * currently selected objects.
	 * 
	 * @return The list of part centers.
	 */
	public Point3d[] getPartCenters() {
		return partCenters;
	}
	/**
	 * Method that computes the centers of all the transform groups in the
	 * currently selected nodes.
	 */
	void computePartCenters() {

		if (selectedCount <= 0)
			return;
		BoundingBox[] b = getSelectedBounds();
		TransformGroup[] tg = getSelectedTransformGroups();
		if (tg == null)
			return;
		BoundingBox ub = null;
		for (int i = 0; i < tg.length; i++) {
			// Bounds and groups are paired by index, so both arrays must list the selected parts
			// in the same order. The clone keeps the transform from altering the stored box.
			BoundingBox b2 = (BoundingBox) b[i].clone();
			Transform3D t = new Transform3D();
			tg[i].getTransform(t);
			b2.transform(t);
			if (ub == null) {
				ub = b2;
			} else {
				ub.combine(b2);
			}
		}
		Point3d up = new Point3d();
		Point3d lo = new Point3d();
		ub.getUpper(up);
		ub.getLower(lo);
		Transform3D t = new Transform3D();
		// The union box center is found in world space, then mapped back into each part's own
		// frame through the inverse of that part's group transform. For example, a group
		// translated by (10, 0, 0) with a world center of (12, 1, 1) gives a local center of (2,
		// 1, 1).
		Point3d global_center = new Point3d((up.x + lo.x) / 2.0, (up.y + lo.y) / 2.0, (up.z + lo.z) / 2.0);
		partCenters = new Point3d[tg.length];
		for (int i = 0; i < tg.length; i++) {
			Point3d pcp = new Point3d(global_center);
			tg[i].getTransform(t);
			t.invert();
			t.transform(pcp);
			partCenters[i] = pcp;
		}
	}
	/**
	 * Implementation of the Tree Selection Listener.
	 * 
	 * @param e
	 *            The Tree Selection Event.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		
		TreePath path = e.getPath();
		if (path == null)
			return;		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();		
		// getPaths holds only the paths whose state changed. Added paths get the highlight
		// material, removed ones get their original appearance back, and nodes that stay selected
		// are not touched.
		TreePath[] selPaths = e.getPaths();
		for (int i = 0; i < selPaths.length; i++) {
			node = (DefaultMutableTreeNode) selPaths[i].getLastPathComponent();
			Object obj = node.getUserObject();
			if (obj instanceof PickObject) {
				PickObject pickObject = (PickObject) obj;
				/* If a node was selected.. */
				if (e.isAddedPath(selPaths[i]) == true) {
					pickObject.setNewAppearance(pickObject.createNewAppearance(highlightMaterial));
				} else {
					pickObject.resetAppearance();
				}
			}
		}
		// Order matters here. Centers read selectedCount and selectedBounds as set by
		// updateSelectedBounds, and the explode transforms read the same bounds.
		updateSelectedBounds();
		computePartCenters();
		computeExplodeTransforms();
	}
	/* Event added by the controller for Picking behaviors etc.*/
	public void propertyChange(PropertyChangeEvent evt) {
		
		if(evt.getPropertyName().equals(Layer3DViewProperty.LAYER_3D_VIEW_PROPERTY)) {
			Object value =evt.getNewValue();			
			// This assumes a view context is set, which onEvent does before registering this
			// listener.
			Layer3D layer=(Layer3D) this.viewContext.getView().getLayers().get(0);
			layer.getViewProperty(value);
			
			// On a model load the tree is rebuilt from the layer's new pickable objects and the
			// canvas gets this mouse listener.
			if(value.equals(Layer3DViewProperty.MODEL_DATA_LOADED)) {
				pickables=layer.getPickableObjects();				
				if(pickables!=null) {
					pickables.setModelExplorer(this);
					populateTree(pickables);
					layer.getModelModeCanvas().addMouseListener(this);
				}
			}			
		}		
	}
	/**
	 * Method that populates the model browser with new nodes based on some
	 * unknown list of parts. These are assumed to be the 3D objects in the
	 * scene.
	 * @param po The Collection of PickableObjects.
	 */
	private void populateTree(PickableObjects po) {
		
		MutableTreeNode rn = null;
		rootNode.removeAllChildren();
		// Buttons stay disabled for a null or empty collection and are enabled only after at least
		// one node is added.
		resetButton.setEnabled(false);
		rotateButton.setEnabled(false);
		magnifyButton.setEnabled(false);
		panButton.setEnabled(false);
		explodeButton.setEnabled(false);
		
		if(po==null) return;
		if (po.size() > 0) {
			Iterator itr = po.getObjectsIterator();
			while (itr.hasNext()) {
				PickObject object = (PickObject) itr.next();
				rn = new DefaultMutableTreeNode(object);
				rootNode.add((DefaultMutableTreeNode) rn);
				// The back-reference lets selectShape and addShapeToSelection find the tree node
				// for a picked shape.
				object.setNode((DefaultMutableTreeNode) rn);
			}
			resetButton.setEnabled(true);
			rotateButton.setEnabled(true);
			magnifyButton.setEnabled(true);
			panButton.setEnabled(true);
			explodeButton.setEnabled(true);
		}
		((DefaultTreeModel)tree.getModel()).setRoot(rootNode);
	}
	/**
	 * Lets same-package code run the private resetAll.
	 */
	static void dispatchReset(ModelExplorerPanel panel, ActionEvent event) {
		panel.resetAll(event);
		
	}
	/**
	 * Lets same-package code read the private GuiBuilder.
	 */
	static GuiBuilder getResources(ModelExplorerPanel panel) {
		return panel.config;
	}
}
