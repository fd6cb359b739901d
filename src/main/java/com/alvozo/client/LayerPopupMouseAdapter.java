/*
 * Handles mouse input on the layers tree, and a popup menu with Show and Hide items, to change
 * whether layers are visible. A single click moves the viewer to the page of the clicked layer. A
 * double click flips the visibility of the selected layers. setSelectedVisibility applies a flag
 * to each selected node and its subtree. setNodeVisibility stores the flag on the LayerInfo,
 * writes it as a "Visible" property into the layer's document, and tells the tree model to redraw
 * that node.
 */
package com.alvozo.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.StyleKey;

class LayerPopupMouseAdapter extends MouseAdapter
{
    JPopupMenu popupMenu;
    private final LayersDialogHost owner;

    LayerPopupMouseAdapter(LayersDialogHost layerspanel)
    {
        owner = layerspanel;
        popupMenu = new JPopupMenu();
        // The menu labels come from the owner's messages, with "Show" and "Hide" as the default
        // text.
        String obj = owner.messages.getString("Layer.Show", "Show");
        JMenuItem jmenuitem = new JMenuItem(obj);
        jmenuitem.addActionListener(new EnableActionListener(this));
        popupMenu.add(jmenuitem);
        obj = owner.messages.getString("Layer.Hide", "Hide");
        jmenuitem = new JMenuItem(obj);
        jmenuitem.addActionListener(new DisableActionListener(this));
        popupMenu.add(jmenuitem);
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        // Presses outside any tree row are ignored. The same check applies on release.
        if(owner.tree.getRowForLocation(mouseevent.getX(), mouseevent.getY()) == -1)
            return;
        if(mouseevent.getClickCount() == 1)
            showSelectedLayer();
        // A double press first delivers a single press, which runs the page change above. The new
        // state is the inverse of the last selected layer's visibility, and it is applied to the
        // whole selection.
        if(mouseevent.getClickCount() == 2)
        {
            DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode)owner.tree.getLastSelectedPathComponent();
            LayerInfo layerinfo = findLayer(defaultmutabletreenode);
            if(layerinfo == null)
                return;
            boolean flag = !layerinfo.visible;
            setSelectedVisibility(flag);
        }
        // Shows the menu on platforms where the popup trigger comes with the press. Unlike the
        // release path, this path does not check the node's level.
        if(mouseevent.isPopupTrigger())
            popupMenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        if(owner.tree.getRowForLocation(mouseevent.getX(), mouseevent.getY()) == -1)
            return;
        if(!mouseevent.isPopupTrigger())
            return;
        boolean flag = true;
        // Selects the row under the pointer before showing the menu, so the menu acts on the
        // right-clicked node.
        TreePath treepath = owner.tree.getClosestPathForLocation(mouseevent.getX(), mouseevent.getY());
        if(treepath != null)
        {
            owner.tree.setSelectionPath(treepath);
            DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode)treepath.getLastPathComponent();
            // Nodes at level 1, directly below the root, get no menu.
            if(defaultmutabletreenode.getLevel() == 1)
                flag = false;
        }
        if(flag)
            popupMenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
    }

    private void showSelectedLayer()
    {
        DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode)owner.tree.getLastSelectedPathComponent();
        LayerInfo layerinfo = findLayer(defaultmutabletreenode);
        if(layerinfo == null)
            return;
        // The viewer changes page only when the layer's document is not the view now shown.
        if(layerinfo.document != owner.viewer.getView())
            owner.viewer.goToPage(layerinfo.index);
    }

    private void setSelectedVisibility(boolean flag)
    {
        TreePath atreepath[] = owner.tree.getSelectionPaths();
        if(atreepath == null)
            return;
label0:
        for(int i = 0; i < atreepath.length; i++)
        {
            DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode)atreepath[i].getLastPathComponent();
            // A selected node that is not a layer stops the whole loop. The remaining paths and
            // the repaints below are then skipped.
            if(findLayer(defaultmutabletreenode) == null)
                return;
            setNodeVisibility(defaultmutabletreenode, flag);
            if(defaultmutabletreenode.getChildCount() <= 0)
                continue;
            // The depth-first enumeration also returns the node itself, last. Child nodes that are
            // not layers are skipped by setNodeVisibility.
            Enumeration enumeration = defaultmutabletreenode.depthFirstEnumeration();
            do
            {
                // When the subtree is used up, processing moves on to the next selected path.
                if(!enumeration.hasMoreElements())
                    continue label0;
                DefaultMutableTreeNode defaultmutabletreenode1 = (DefaultMutableTreeNode)enumeration.nextElement();
                setNodeVisibility(defaultmutabletreenode1, flag);
            } while(true);
        }

        // Repaints the document view so the change shows in it, and repaints the tree for the new
        // icons.
        owner.viewer.getView().getComponent().repaint();
        owner.tree.repaint();
    }

    private void setNodeVisibility(DefaultMutableTreeNode defaultmutabletreenode, boolean flag)
    {
        LayerInfo layerinfo = findLayer(defaultmutabletreenode);
        if(layerinfo == null)
            return;
        layerinfo.visible = flag;
        // Styled layers are keyed by description, style and "Visible". Other layers are keyed by
        // description and "Visible".
        if(layerinfo.styled)
            layerinfo.document.putProperty(new StyleKey(layerinfo.description, layerinfo.style, "Visible"), new Boolean(layerinfo.visible));
        else
            layerinfo.document.putProperty(new NameValuePair(layerinfo.description, "Visible"), new Boolean(layerinfo.visible));
        ((DefaultTreeModel)owner.tree.getModel()).nodeChanged(defaultmutabletreenode);
    }

    /**
     * Returns the node's user object when it is a LayerInfo. Returns null for a null node or any
     * other user object.
     */
    private LayerInfo findLayer(DefaultMutableTreeNode defaultmutabletreenode)
    {
        if(defaultmutabletreenode == null)
            return null;
        Object obj = defaultmutabletreenode.getUserObject();
        if(!(obj instanceof LayerInfo))
            return null;
        else
            return (LayerInfo)obj;
    }

    /**
     * Static entry point that lets other classes in the package call the private
     * setSelectedVisibility.
     */
    static void applyVisibility(LayerPopupMouseAdapter layerpopupmouseadapter, boolean flag)
    {
        layerpopupmouseadapter.setSelectedVisibility(flag);
    }
}
