/*
 * Edits the markup explorer tree in place, renaming sessions and markups. isCellEditable first
 * lets the base editor accept the event, then allows editing only for editable sessions and for
 * markups whose state permits it, and it caches that node. getTreeCellEditorComponent fills the
 * base class's text field with the current name. getCellEditorValue writes the typed text back
 * into the node's user object, adding a numeric suffix to session names that clash. All three rely
 * on the base class's lastPath and on its editing component being a JTextField.
 */
package com.alvozo.markup;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * Editor for markup view tree.
 *
 * Editable markup sessions.
 * Editable markup text.
 *
 */
class MarkupTreeCellEditor
    extends DefaultTreeCellEditor
{
    /**
     * Fallback node for getCellEditorValue when lastPath has been cleared by the time editing
     * stops.
     */
    DefaultMutableTreeNode editingNode;
    private final MarkupExplorerPanel owner;

    public
    MarkupTreeCellEditor(MarkupExplorerPanel owner, JTree tree_,
                         MarkupTreeCellRenderer renderer)
    {
        super(tree_, renderer);
        this.owner = owner;
    }

    public boolean
    isCellEditable(EventObject event)
    {
        // The base class judges the event itself, and sets lastPath, before the node's content is
        // consulted; a rejected event never reaches the checks below.
        boolean retval = super.isCellEditable(event);

        if (retval)
        {
            retval = false;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                lastPath.getLastPathComponent();

            // Cache away the node we are editing
            editingNode = node;

            // A MarkupRoot node, and any user object that is neither a session nor a markup, stays
            // non-editable.
            Object obj = node.getUserObject();

            if (obj instanceof MarkupSession)
            {
                // Only let the user edit if they have the right
                // to edit the markup session
                //
                if (((MarkupSession)obj).canEdit())
                    retval = true;
            }
            else if (!(obj instanceof MarkupRoot))
            {
                // Only let the user edit markups whose state
                // allows editing
                //    
                if (obj instanceof MarkupObject &&
                    ((MarkupObject)obj).getState().canEdit())
                {
                    retval = true;
                }
            }
        }
        return(retval);
    }

    public Component
    getTreeCellEditorComponent(JTree tree_, Object value, boolean isSelected,
                               boolean expanded, boolean leaf, int row)
    {
        // The base class builds the editor; its initial text is replaced below for sessions and
        // markups.
        Component retval = super.getTreeCellEditorComponent(tree_,
                                                            value,
                                                            isSelected,
                                                            expanded,
                                                            leaf,
                                                            row);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj  = node.getUserObject();

        if (obj instanceof MarkupSession)
        {
            MarkupSession session = (MarkupSession) obj;
            ((JTextField)editingComponent).setText(session.getName());
        }
        else if (!(obj instanceof MarkupRoot) && obj instanceof MarkupObject)
        {
            MarkupObject markup  = (MarkupObject) obj;
            ((JTextField)editingComponent).setText
                (
                    markup.getText().equals("") ?
                    MarkupExplorerPanel.getActions(owner).getString("Dialog.Markups." + markup.getTitle() + ".Label") :
                    markup.getText()
                );
        }
        return(retval);
    }

    public Object
    getCellEditorValue()
    {
        DefaultMutableTreeNode node = null;

        // The path of the node being edited is preferred; the cached node is used only when no
        // path is set.
        if (lastPath != null)
            node = (DefaultMutableTreeNode) lastPath.getLastPathComponent();

        if (node == null)
            node = editingNode;

        Object value = null;

        if (node != null)
        {
            Object obj  = node.getUserObject();

            if (obj instanceof MarkupSession)
            {
                value  = obj;
            
                // Holds the text the user typed, not the session's previous name.
                String old_name =
                    (String)super.getCellEditorValue();
            
                MarkupSession[] views =
                    MarkupExplorerPanel.getViewPanel(owner).getMarkup().getSessions();

                String new_name = old_name;
            
                // make sure new name is not taken
                boolean have_conflict = true;
                // Suffixes are always added to the typed text, not stacked: typing "Review" while
                // other sessions are named "Review" and "Review-1" tries "Review-1" and then
                // settles on "Review-2".
                int counter = 1;
                while (have_conflict)
                {
                    have_conflict = false;
                    for (int i = 0; i < views.length; ++i)
                    {
                        // The session being renamed is skipped by identity, so keeping its own
                        // name is never a conflict.
                        if ((views[i] != (MarkupSession)obj) &&
                            new_name.equals(views[i].getName()))
                        {
                            have_conflict = true;
                        }
                    }
                    if (have_conflict)
                    {
                        new_name = old_name + "-" + counter;
                        ++counter;
                    }
                }
                ((MarkupSession)obj).setName(new_name);
            }
            else if (!(obj instanceof MarkupRoot) && obj instanceof MarkupObject)
            {
                value  = obj;
                // Typed text for a markup is stored as its title.
                String text = (String)super.getCellEditorValue();            
                ((MarkupObject)obj).setTitle(text);
            }
        }

        // Nodes other than sessions and markups hand back the raw editor text.
        if (value == null)
            value = super.getCellEditorValue();

        return(value);
    }
}
