/*
 * Renders each row of the markup explorer tree from the node's user object. Sessions get the
 * session icon and their name, in bold when the session is editable and is the one its owner
 * returns for this explorer's view panel. Pages, either a MarkupRoot's canvas or a Layer, get the
 * set icon and a localized label. Markups get their text, or a localized label, and an icon whose
 * file name is built from the title, a hotlink flag and whether the markup hits the current view.
 * getLeafIcon builds the same icon from the selected node instead of from the row being drawn.
 */
package com.alvozo.markup;

import com.alvozo.cache2.Layer;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Utility;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree icons for markup view tree.
 */
class MarkupTreeCellRenderer
    extends DefaultTreeCellRenderer
{
    private GuiBuilder config;
    private String pageLabel;
    private ImageIcon sessionIcon;
    private ImageIcon markupSetIcon;

    private Font selectedFont;
    
    private final MarkupExplorerPanel owner;

    public
    MarkupTreeCellRenderer(MarkupExplorerPanel owner, GuiBuilder config_)
    {
        this.owner = owner;
        config = config_;
        // Prefix for ordinary layer names, e.g. layer "3" shows as "Page 3".
        pageLabel = config.getStringOrDefault("Dialog.Markups.Page.Label",
                                     "Page");
        sessionIcon = Utility.getIcon("MarkupSession.gif");
        markupSetIcon = Utility.getIcon("MarkupSet.gif");
        
        // Sessions use one icon whether expanded or not; leaves get no default icon.
        setOpenIcon(sessionIcon);
        setClosedIcon(sessionIcon);
        setLeafIcon(null);
        // Makes the focus border the same colour as the selection background, so it does not stand
        // out.
        setBorderSelectionColor(getBackgroundSelectionColor());
    }

    public Component
    getTreeCellRendererComponent(JTree tree, Object value,
                                 boolean isSelected, boolean expanded,
                                 boolean leaf, int row, boolean hasFocus)
    {
        boolean is_session = false;
        boolean is_page = false;
        boolean is_markup = false;

        // Dynamically create the selected font based on font.
        if (getFont() != null)
        {
            Font f = getFont();
            // The bold variant is taken from the font in effect before the reset below.
            selectedFont = new Font(f.getName(),
                                    f.getStyle() | Font.BOLD,
                                    f.getSize());
        }
        // This one component draws every row, so the font is reset here to drop any bold left from
        // the previous row.
        setFont(null);

        Object obj = ((DefaultMutableTreeNode)value).getUserObject();

        if (obj instanceof MarkupSession)
            is_session = true;
        else if (obj instanceof MarkupRoot || obj instanceof Layer)
            is_page = true;
        else if (obj instanceof MarkupObject)
            is_markup = true;

        // Sessions and pages are never drawn as selected; they show a focus border only while
        // exactly one row is selected.
        if (isSelected && !is_markup)    // Turn off hilitting for sessions and pages
        {
            isSelected = false;
            if (tree.getSelectionCount() == 1)
                hasFocus = true;
            else
                hasFocus = false;
        }

        super.getTreeCellRendererComponent(tree, value, isSelected,
                                           expanded, leaf, row, hasFocus);

        if (is_session)
        {
            MarkupSession session = (MarkupSession) obj;

            // Set the font only if the markup session is editable...
            if (session.canEdit() &&
                session == session.getOwner().getSessionFor(MarkupExplorerPanel.getViewPanel(owner)))
            {
                setFont(selectedFont);
            }
            

            setText(session.getName());

            setIcon(sessionIcon);
        }
        else if (is_page)
        {
            Layer layer;
            
            // Get the layer or markup layer.
            if (obj instanceof MarkupRoot)
                layer = ((MarkupRoot)obj).getCanvas();
            else
                layer = (Layer)obj;

            // If the name is model or projection get the localized
            // strings for these names
            if (layer.getName().equals("projection"))
                setText(config.getStringOrDefault("Dialog.Markups.PageProjection.Label", "Page Projection"));
            else if (layer.getName().equals("model"))
                setText(config.getStringOrDefault("Dialog.Markups.PageModel.Label", "Page Model"));
            else
                setText(pageLabel + " " + layer.getName());
    
            setIcon(markupSetIcon);
        }
        else if (is_markup)
        {
            MarkupObject markup = (MarkupObject)obj;
            
            String text, title;

            // Empty markup text falls back to the label keyed by title; unlike the page labels,
            // this lookup has no default.
            if (!markup.getText().equals(""))
                text = markup.getText();
            else
            {
                // Get the localized name...
                title = markup.getTitle();
                text = config.getString("Dialog.Markups." + title + ".Label");
            }

            setText(text);

            // get marup icon
            setIcon(visibilityIcon(markup.getTitle(),
                                   isHotlink(markup),
                                   markup.hitTest(MarkupExplorerPanel.getViewPanel(owner).getView())));
        }
                        
        return this;
    }


    public Icon
    getLeafIcon()
    {
        // Any failure, such as having no selected path, ends in the catch below and returns null.
        try
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                owner.tree.getSelectionPath().getLastPathComponent();
            
            if (node == null)
                return(null); // control passes to toolkit
            
            Object obj = node.getUserObject();
            
            if (!(obj instanceof MarkupObject))
                return(null); // control passes to toolkit

            MarkupObject markup = (MarkupObject)obj;

            // get marup icon
            return(visibilityIcon(markup.getTitle(),
                                  isHotlink(markup),
                                  markup.hitTest(MarkupExplorerPanel.getViewPanel(owner).getView())));
        }
        catch (Exception e)
        {
            return(null);
        }
    }


    private ImageIcon
    visibilityIcon(String title, boolean isHotlink, boolean visible)
    {
        String iconString = null;
        ImageIcon icon = null;
        
        // Example: title "Arrow", a hotlink and visible gives "ArrowHotlinkShow.gif"; neither a
        // hotlink nor visible gives "ArrowHide.gif".
        if (visible)
        {
            if (isHotlink)
                iconString = title + "HotlinkShow.gif";
            else
                iconString = title + "Show.gif";
        }
        else
        {
            if (isHotlink)
                iconString = title + "HotlinkHide.gif";
            else
                iconString = title + "Hide.gif";
        }

        icon = Utility.getIcon(iconString);
        return(icon);
    }


    private boolean
    isHotlink(MarkupObject markup)
    {
        // A HyperlinkMarkup counts as a hotlink only while its hyperlink object is non-null.
        return((markup instanceof HyperlinkMarkup)
               && (((HyperlinkMarkup)markup).getHyperlinkObj() != null)
               ? true
               : false);
    }
}
