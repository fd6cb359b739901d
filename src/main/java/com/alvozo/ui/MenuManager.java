package com.alvozo.ui;

import java.awt.event.ActionListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Class that manages the creation of JMenu instances
 */
public class MenuManager {

    /**
     * Items are keyed by their display text, so when two items share a text, the one registered
     * last (depth-first, in menu order) replaces the earlier one.
     */
    private Map items;
    private JMenuBar menuBar;

    /**
     * Constructor
     */
    public MenuManager(GuiBuilder guiBuilder, Map customComponents, String appName, boolean isModelMode, boolean markupOnly) {
        //load current menubar
        if (appName.equals("view") == true) {
            // Any application name other than "view" selects one of the markup menu bars.
            if (isModelMode == true) {
                menuBar = guiBuilder.buildMenuBar(customComponents, "MainFrameView3D");
            } else {
                menuBar = guiBuilder.buildMenuBar(customComponents, "MainFrameView");
            }
        } else {
            if (isModelMode == true) {
                menuBar = guiBuilder.buildMenuBar(customComponents, "MainFrameMarkup3D");
            } else {
                menuBar = guiBuilder.buildMenuBar(customComponents, "MainFrameMarkup");
            }
        }

        //hash table of items with entries <text,item> for fast access of items
        //based on their text
        items = new HashMap(55);

        //if there is a menu bar to attach
        if (menuBar != null) {
            //add menu bar items to hash table for item lookup
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                // Runs only when a menu bar was built; otherwise the map stays empty and the item
                // setters and getters below fall through to their not-found paths.
                registerItems(menuBar.getMenu(i));
            }
            return;
        }
    }

    /**
     * Gets the menu bar
     * @return The menu bar
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Enables or disables the action of a menu item
     * @param id The text of the item
     * @param enabled True to enable the action
     */
    public void setItemEnabled(String id, boolean enabled) {
        // Looks up by item text, unlike clickItem, which matches the action command.
        JMenuItem item = (JMenuItem)items.get(id);
        if (item == null) {
            return; //ignore if item not found
        }

        //get action of menu item
        Action action = item.getAction();
        // Items may carry their action as a plain listener rather than through setAction, so those
        // listeners are searched as well.
        if (action == null) {
            //fall back to an action registered as listener
            ActionListener[] listeners = item.getActionListeners();
            // The first listener that is an Action wins; any later ones are left unchanged.
            for (int i = 0; i < listeners.length && action == null; i++) {
                if (listeners[i] instanceof Action) {
                    action = (Action)listeners[i];
                }
            }
        }
        // Items with no action at all are left as they are, and their enabled state is not
        // touched.
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    /**
     * Sets the selection state of a menu item
     * @param id The text of the item
     * @param selected The new selection state
     */
    public void setItemSelected(String id, boolean selected) {
        JMenuItem item = (JMenuItem)items.get(id);
        if (item == null) {
            return; //ignore if item not found
        }
        //set item's selection state
        item.setSelected(selected);
    }

    /**
     * Gets the selection state of a menu item
     * @param id The text of the item
     * @return The selection state (false if the item is not found)
     */
    public boolean isItemSelected(String id) {
        JMenuItem item = (JMenuItem)items.get(id);
        if (item == null) {
            return false; //ignore if item not found
        }
        //get item's selection state
        return item.isSelected();
    }

    /**
     * Gets the selection state of a menu item
     * @param id The text of the item
     * @param defaultVal The value returned if the item is not found
     * @return The selection state
     */
    public boolean isItemSelectedOrDefault(String id, boolean defaultVal) {
        JMenuItem item = (JMenuItem)items.get(id);
        if (item == null) {
            return defaultVal; //ignore if item not found
        }
        //get item's selection state
        return item.isSelected();
    }

    /**
     * Clicks a menu item or an item of its submenu
     * @param menu The text of the top-level menu
     * @param itemCmd The action command of the item
     * @param subItemText Optional text of a submenu item
     */
    public void clickItem(String menu, String itemCmd, String subItemText) {
        //get menu (top-level only)
        JMenu castedMenu = findMenu(menuBar, menu);
        if (castedMenu == null) {
            return; //no matching menu found
        }

        //find item by command
        JMenuItem item = findItemByCommand(castedMenu, itemCmd);
        if (item == null) {
            return; //no matching menu item found
        }
        //clicks the item directly or a submenu item
        if (subItemText == null) {
            // When a subitem text is given but the matched item is not a submenu, nothing is
            // clicked.
            item.doClick();
        } else if (item instanceof JMenu) {
            //get submenu item by name
            JMenuItem item1 = findItemByText((JMenu)item, subItemText);
            if (item1 != null) {
                item1.doClick();
            }
        }
    }

    /**
     * Submenus are registered under their own text and then walked recursively, so items at any
     * depth can be reached by text.
     */
    private void registerItems(JMenu menu) {
        //add menu bar items to hash table for item lookup
        for (int j = 0; j < menu.getItemCount(); j++) {
            JMenuItem item = menu.getItem(j);
            if (item == null) {
                continue;
            }
			
            //register the item using its text as key
            items.put(item.getText(), item);
            if (item instanceof JMenu) {
                registerItems((JMenu)item);
            }
        }	
    }

    /**
     * Finds a menu with a given name
     * @param menu The menu which is searched
     * @param name The name of the menu
     * @return The menu with the matching name (null if not found)
     */
    private JMenu findMenu(JMenuBar menu, String name) {
        for (int i = 0; i < menu.getMenuCount(); i++) {
            JMenu menu1 = menu.getMenu(i);
            // Only top-level menus are compared, and the text must match exactly, including case.
            if (menu1.getText().equals(name) == true) {
                return menu1;
            }
        }
        return null;
    }

    /**
     * Finds a menu item with a given text
     * @param menu The menu which is searched
     * @param itemName The text of the item
     * @return The item with the matching text (null if not found)
     */
    private JMenuItem findItemByText(JMenu menu, String itemName) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            JMenuItem menu1 = menu.getItem(i);
            if (menu1 == null) {
                continue;
            }
            if (menu1.getText().equals(itemName) == true) {
                return menu1;
            }
        }

        return null;
    }

    /**
     * Finds a menu with a given action command
     * @param menu The menu which is searched
     * @param cmd The command of the menu
     * @return The menu with the matching command (null if not found)
     */
    private JMenuItem findItemByCommand(JMenu menu, String cmd) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            // getItem returns null for components that are not menu items, such as separators,
            // which is why the loop counts all menu components and skips the nulls.
            JMenuItem menu1 = menu.getItem(i);

            //skip separators and other non-item components
            if (menu1 == null) {
                continue;
            }

            //get action command of menu item
            String cmd2 = menu1.getActionCommand();

            //cut off action group prefix
            int pos = cmd2.indexOf(".");
            // Keeps only what follows the first dot, so "file.open" becomes "open" and "a.b.c"
            // becomes "b.c"; a command with no dot is compared whole.
            if (pos > -1) {
                cmd2 = cmd2.substring(pos + 1);
            }

            //if action ids match
            if (cmd2.equals(cmd) == true) {
                return menu1;
            }
        }
        return null;
    }

    /**
     * Determines the position of the first "gap" (menu item === null) in the given menu
     * @return The position of the gap (the item count if there is none)
     */
    private int findFirstGap(JMenu menu) {
        // For example, items [Open, separator, Save] give 1, and a menu without separators gives 3
        // for three items.
        int count = menu.getItemCount();
        for (int i = 0; i < count; i++) {
            JMenuItem menu1 = menu.getItem(i);

            if (menu1 == null) {
                return i;
            }
        }
        return count;
    }
}
