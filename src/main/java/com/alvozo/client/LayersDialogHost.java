/*
 * Builds and rebuilds a tree of the active view's pages, each page's layers and each layer's
 * numbered styles. onEvent is called from the constructor and for each new view panel. It replaces
 * the model's whole root and then expands every row. Each layer or style node holds a LayerInfo
 * with its label, page, layer name, visibility and frozen flag. These values are read first from
 * the view's properties and then from the layer's own. The renderer, mouse and key listeners are
 * given this panel.
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.StyleKey;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The Layers window: a tree of the pages of the active document, the layers
 * of each page and their CAD layers (styles). A double click or the popup
 * menu shows or hides the chosen layers; a click on a layer of another page
 * turns to that page.
 */
public class LayersDialogHost extends JPanel implements EventHandler
{
    JTree tree;
    ViewPanel viewer;
    Config messages;
    GuiBuilder dialogManager;
    ViewCafe cafe;
    Icon expandedIcon;
    Icon collapsedIcon;
    Icon visibleIcon;
    Icon hiddenIcon;
    Icon styledVisibleIcon;
    Icon styledHiddenIcon;

    public LayersDialogHost(GuiBuilder resources, ViewPanel viewPanel, ViewCafe cafe)
    {
        super(new BorderLayout());
        this.dialogManager = resources;
        this.messages = resources.config;
        this.cafe = cafe;
        expandedIcon = Utility.getIcon("LayerGroupOpen.gif");
        collapsedIcon = Utility.getIcon("LayerGroupClosed.gif");
        visibleIcon = Utility.getIcon("LayerVisible.gif");
        hiddenIcon = Utility.getIcon("LayerHidden.gif");
        styledVisibleIcon = Utility.getIcon("LayerStyleVisible.gif");
        styledHiddenIcon = Utility.getIcon("LayerStyleHidden.gif");
        // The tree starts with an empty root so that its model is a DefaultTreeModel, which
        // onEvent casts to when it swaps the root.
        tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
        tree.setCellRenderer(new LayerTreeCellRenderer(this));
        tree.addMouseListener(new LayerPopupMouseAdapter(this));
        tree.addKeyListener(new LayersWindowKeyListener(this, "LayersWindow"));
        add(new JScrollPane(tree), BorderLayout.CENTER);
        // The first tree is built through onEvent, so the tree is built in one place only.
        onEvent(viewPanel);
    }

    public void onEvent(ViewPanel viewPanel)
    {
        // The panel is stored even when null, so viewer always holds the panel given last.
        viewer = viewPanel;
        DefaultMutableTreeNode root;
        // With no panel or no document, the tree is a single "Layers" title node.
        if(viewPanel == null || viewPanel.getView() == null)
        {
            root = new DefaultMutableTreeNode(messages.getString("Layer.Title", "Layers"));
        } else
        {
            root = new DefaultMutableTreeNode(viewPanel.getTitle());
            String pageLabel = messages.getString("Layer.Page", "Page");
            // Pages are numbered from 1 through getPageCount() inclusive, with labels such as
            // "Page 3".
            for(int page = 1; page <= viewPanel.getPageCount(); page++)
            {
                // A page that throws is printed and left out, and the other pages are still added.
                try
                {
                    // A view that is not multi-page gives the same view for every page number.
                    DocumentView view = viewPanel.isMultiPage() ? viewPanel.getPage(page) : viewPanel.getView();
                    DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(pageLabel + " " + page);
                    addLayers(pageNode, view, page);
                    root.add(pageNode);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        ((DefaultTreeModel)tree.getModel()).setRoot(root);
        // The row count is read again on each pass. Expanding a row adds its children as new rows,
        // so the loop reaches them as well and every level ends up expanded.
        for(int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
    }

    /** A node for each layer of the page view, with a node for each of its CAD layers */
    private void addLayers(DefaultMutableTreeNode pageNode, DocumentView view, int page)
    {
        for(Iterator i = view.getLayers().iterator(); i.hasNext();)
        {
            Object obj = i.next();
            // Entries of the layer list that are not Layer objects are skipped.
            if(!(obj instanceof Layer))
                continue;
            Layer layer = (Layer)obj;
            String name = layer.getName2();
            // The name key pairs the layer name with "Name". Without a value, the raw layer name
            // is shown.
            Object label = lookup(view, layer, new NameValuePair(name, "Name"));
            // Layers and styles are visible unless set otherwise, and not frozen unless set
            // otherwise.
            boolean visible = isSet(view, layer, new NameValuePair(name, "Visible"), true);
            DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(
                new LayerInfo(this, view, label == null ? name : label.toString(), page, name, visible, false));
            // Styles are numbered from 0 to getCounter() minus 1. With a counter of 3, the styles
            // 0, 1 and 2 are labelled "0", "1" and "2" when they have no Name property.
            for(short style = 0; style < layer.getCounter(); style++)
            {
                Object styleLabel = lookup(view, layer, new StyleKey(name, style, "Name"));
                boolean styleVisible = isSet(view, layer, new StyleKey(name, style, "Visible"), true);
                boolean frozen = isSet(view, layer, new StyleKey(name, style, "Frozen"), false);
                layerNode.add(new DefaultMutableTreeNode(
                    new LayerInfo(this, view, styleLabel == null ? Integer.toString(style) : styleLabel.toString(),
                                  page, name, style, styleVisible, frozen)));
            }
            pageNode.add(layerNode);
        }
    }

    /** The value the view holds for the key, else the one the layer was read with */
    private static Object lookup(DocumentView view, Layer layer, Object key)
    {
        // A value held by the view takes precedence. If the view holds Visible false, the value
        // the layer was read with is ignored.
        Object value = view.getProperty(key);
        if(value == null)
            value = layer.getProperties().get(key);
        return value;
    }

    private static boolean isSet(DocumentView view, Layer layer, Object key, boolean defaultValue)
    {
        Object value = lookup(view, layer, key);
        // Any value that is not a Boolean, null included, falls back to the default.
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : defaultValue;
    }
}
