/*
 * Mouse listener for the explorer panel's tree that shows one of two popup menus. objectMenu
 * appears for nodes whose user object is a PickObject and offers Show, Hide and Reset Part.
 * groupMenu appears for all other nodes and offers Show All, Hide All and Reset All. Menu labels
 * come from the panel's resources, with English defaults. Each item's action listener is handed
 * this instance and goes through the static helpers to reach the panel or to set the visibility of
 * the selected or all pickables, and the tree is repainted afterwards.
 */
package com.alvozo.extra3d.gui3d;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ModelExplorerMenuListener extends MouseAdapter
{
    /**
     * Both menus are built once here and reused for every popup, so item order and separators are
     * fixed at construction.
     */
    ModelExplorerMenuListener(ModelExplorerPanel modelexplorerpanel)
    {
        explorer = modelexplorerpanel;

        objectMenu = new JPopupMenu();
        String s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.Show", "Show");
        JMenuItem jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new PickingOnActionListener(this));
        objectMenu.add(jmenuitem);
        s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.Hide", "Hide");
        jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new PickingOffActionListener(this));
        objectMenu.add(jmenuitem);

        objectMenu.addSeparator();
        s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.ResetPart", "Reset Part");
        jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new RevertTransformActionListener(this));
        objectMenu.add(jmenuitem);

        groupMenu = new JPopupMenu();

        s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.ShowAll", "Show All");
        jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new ShowBoundsActionListener(this));
        groupMenu.add(jmenuitem);
        s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.HideAll", "Hide All");
        jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new ExplorerOffListener(this));
        groupMenu.add(jmenuitem);

        groupMenu.addSeparator();
        s = ModelExplorerPanel.getResources(explorer).getStringOrDefault("ModelExplorer.PopupMenu.ResetAll", "Reset All");
        jmenuitem = new JMenuItem(s);
        jmenuitem.addActionListener(new com.alvozo.extra3d.gui3d.RefreshListener(this));
        groupMenu.add(jmenuitem);
    }

    @Override
   public void mousePressed(MouseEvent mouseevent)
    {
        // getRowForLocation returns -1 when the press falls outside every row, so clicks on empty
        // tree space show no menu.
        int i = explorer.tree.getRowForLocation(mouseevent.getX(), mouseevent.getY());
        if(i == -1)
        {
            return;
        } else
        {
            if(mouseevent.getClickCount() == 1);
            if(mouseevent.getClickCount() == 2);
            // The popup trigger is checked on both press and release because Swing platforms
            // differ in which of the two events reports it.
            if(mouseevent.isPopupTrigger())
                showPopup(mouseevent);
            return;
        }
    }

    @Override
   public void mouseReleased(MouseEvent mouseevent)
    {
        int i = explorer.tree.getRowForLocation(mouseevent.getX(), mouseevent.getY());
        if(i == -1)
            return;
        if(mouseevent.isPopupTrigger())
            showPopup(mouseevent);
    }

    private void showPopup(MouseEvent mouseevent)
    {
        TreePath treepath = explorer.tree.getPathForLocation(mouseevent.getX(), mouseevent.getY());
        if(treepath == null)
            return;
        // Assumes every tree node is a DefaultMutableTreeNode; any other node type would throw
        // ClassCastException here.
        Object obj = ((DefaultMutableTreeNode)treepath.getLastPathComponent()).getUserObject();
        if(!(obj instanceof PickObject))
        {
            // Every group item, separator included, is enabled only when the panel has a pickables
            // collection. With none loaded, the menu still opens but all entries are greyed.
            Component acomponent[] = groupMenu.getComponents();
            for(int i = 0; i < acomponent.length; i++)
                acomponent[i].setEnabled(explorer.pickables != null);

            groupMenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
            return;
        } else
        {
            objectMenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
            return;
        }
    }

    private void setSelectedVisibility(boolean flag)
    {
        TreePath atreepath[] = explorer.tree.getSelectionPaths();
        // A null array means nothing is selected, so the call does nothing.
        if(atreepath == null)
            return;
        for(int i = 0; i < atreepath.length; i++)
        {
            Object obj = ((DefaultMutableTreeNode)atreepath[i].getLastPathComponent()).getUserObject();
            if(obj instanceof PickObject)
                ((PickObject)obj).setVisibility(flag);
            // Repaint runs once per selected path, including paths whose node holds no PickObject.
            explorer.tree.repaint();
        }

    }

    private void setAllVisibility(boolean flag)
    {
        // With no pickables collection loaded, the call changes nothing and skips the repaint.
        if(explorer.pickables == null)
            return;
        for(Iterator iterator = explorer.pickables.getObjectsIterator(); iterator.hasNext();)
        {
            // Assumes the collection's iterator yields only PickObjects.
            PickObject pickobject = (PickObject)iterator.next();
            pickobject.setVisibility(flag);
        }

        explorer.tree.repaint();
    }

    /**
     * These static accessors let the separate action-listener classes, which hold this listener,
     * reach its private visibility methods and the panel.
     */
    static void applySelectedVisibility(ModelExplorerMenuListener modelexplorermenulistener, boolean flag)
    {
        modelexplorermenulistener.setSelectedVisibility(flag);
    }

    static ModelExplorerPanel getExplorer(ModelExplorerMenuListener modelexplorermenulistener)
    {
        return modelexplorermenulistener.explorer;
    }

    static void applyAllVisibility(ModelExplorerMenuListener modelexplorermenulistener, boolean flag)
    {
        modelexplorermenulistener.setAllVisibility(flag);
    }

    /**
     * Shown for nodes holding a PickObject, while groupMenu serves every other node. Both are
     * assigned only in the constructor.
     */
    JPopupMenu objectMenu;
    JPopupMenu groupMenu;
    private final ModelExplorerPanel explorer;
}
