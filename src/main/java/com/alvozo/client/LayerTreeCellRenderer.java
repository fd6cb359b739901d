/*
 * Draws layer tree rows with icons chosen from the owner's icon set. String nodes get an expanded
 * or collapsed icon according to their current state. LayerInfo nodes get one of four icons,
 * chosen by whether the layer is styled and whether it is visible. Any other node keeps the icon
 * set by the default renderer.
 */
package com.alvozo.client;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class LayerTreeCellRenderer extends DefaultTreeCellRenderer
{
    private final LayersDialogHost layerPanel;

    public LayerTreeCellRenderer(LayersDialogHost layerpanel)
    {
        layerPanel = layerpanel;
        // Leaf nodes are drawn with the closed-folder icon instead of the default leaf icon.
        setLeafIcon(getDefaultClosedIcon());
    }

    public Component getTreeCellRendererComponent(JTree jtree, Object obj, boolean flag, boolean flag1, boolean flag2, int i, boolean flag3)
    {
        super.getTreeCellRendererComponent(jtree, obj, flag, flag1, flag2, i, flag3);
        // Assumes every node in the tree is a DefaultMutableTreeNode.
        DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode)obj;
        Object obj1 = defaultmutabletreenode.getUserObject();
        // The boolean in this position is the expanded flag of the renderer signature.
        if(obj1 instanceof String)
            if(flag1)
                setIcon(layerPanel.expandedIcon);
            else
                setIcon(layerPanel.collapsedIcon);
        if(obj1 instanceof LayerInfo)
        {
            LayerInfo layerinfo = (LayerInfo)obj1;
            // Picks one of four icons. Styled and visible gives styledVisibleIcon; unstyled and
            // hidden gives hiddenIcon.
            if(layerinfo.styled)
            {
                if(layerinfo.visible)
                    setIcon(layerPanel.styledVisibleIcon);
                else
                    setIcon(layerPanel.styledHiddenIcon);
            } else
            if(layerinfo.visible)
                setIcon(layerPanel.visibleIcon);
            else
                setIcon(layerPanel.hiddenIcon);
        }
        return this;
    }
}
