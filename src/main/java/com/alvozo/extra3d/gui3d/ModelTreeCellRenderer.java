/*
 * Draws each node of a Swing model tree with an icon showing visibility, with icon paths looked up
 * by resource keys from the panel's resources. Each call first lets the default renderer set text,
 * colors and its default icon, then replaces the icon. A node holding a PickObject gets a visible
 * or invisible icon from that object's flag. A node holding a String gets the not-pickable icon
 * when the panel's pickables is null. Otherwise it gets the visible icon if any direct child
 * PickObject is visible, and the hidden icon if none is.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Class that manages rendering of all the tree nodes. */
 class ModelTreeCellRenderer extends DefaultTreeCellRenderer {
 
			private  ImageIcon visibleIcon ;
	
			private ImageIcon hiddenIcon ;
	
			private ImageIcon notPickableIcon ;

	/**
	 * Supplies the resources and the pickables field read on every render call.
	 */
	private final ModelExplorerPanel panel;
	 
	/**
	 * Constructor that sets the icon images for the nodes.
	 */
	public ModelTreeCellRenderer(ModelExplorerPanel panel ) {
		this.panel=panel;		
		visibleIcon= Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.ModelVisible"));					
		hiddenIcon= Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.ModelInvisible"));					
		notPickableIcon= Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.ModelNotPickable"));		
		this.setOpenIcon(visibleIcon);
			this.setClosedIcon(visibleIcon);
		this.setLeafIcon(Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.Visible")));
	}
	public Component
		getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// Must run first: it resets label and colors for this row, since one renderer instance is
		// reused for all rows.
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		// Every node is assumed to be a DefaultMutableTreeNode; any other type throws
		// ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object obj = node.getUserObject();
		if(obj instanceof PickObject) {
			PickObject pNode = (PickObject) obj;
			
			/* If leaf node render as visible or not. */
			if(pNode.isVisible()==true) {
				this.setIcon(Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.Visible")));
			} else {
				this.setIcon(Utility.getIcon(ModelExplorerPanel.getResources(panel).getString("ModelExplorer.Image.Invisible")));
			}			
		}
		else if(obj instanceof String) {
			
			/* If pickables is null then no pickable object. */
			if(panel.pickables==null) {
				this.setIcon(notPickableIcon);
			} else {
				// Stays 1 until a visible child appears, and the loop stops there. For example,
				// children invisible, visible, invisible stop after the second child.
				int notvisible=1;
				PickObject pNode=null;
				// Only direct children are scanned, so a String node with no children gets the
				// hidden icon.
				Enumeration enm=node.children();
				while((enm.hasMoreElements())&&(notvisible==1)) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) enm.nextElement();					
					obj = n.getUserObject();					
					if(obj instanceof PickObject) {
						pNode=(PickObject) obj;
						
						if(pNode.isVisible()==true) {
							notvisible=0;
						}
					}					
				}
				/* If one there are no visible models under the pickable root. */
				if(notvisible==1) {
					this.setIcon(hiddenIcon);
				} else {
					this.setIcon(visibleIcon);
				}
			}			
		}		
		return this;
	}
}
