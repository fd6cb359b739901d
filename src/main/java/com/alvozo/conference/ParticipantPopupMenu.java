/*
 * Builds a right-click menu for one participant row from its MemberTableModel and row index. The
 * menu has two chat items, a separator and a presenter item. An item gets a listener only when it
 * is enabled; otherwise it is disabled with no listener. Labels and icon names come from
 * GuiBuilder string keys.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Utility;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * ParticipantPopupMenu is a JPopupMenu for a MemberTable
 */
public class ParticipantPopupMenu extends JPopupMenu  {

    /**
     * Constructor for table and row number
     */
    public ParticipantPopupMenu(GuiBuilder context,
                               MemberTableModel model,
                               int row) {

        // add listen on menu item

        String menuOn = context.getStringOrDefault("Dialog.Conference.Chat.Popup.ChatOn",
              "Chat On");
        // getString may return null, in which case the item is created without an icon.
        String iconName = context.getString("Dialog.Conference.Icon.ListenOn");
        ImageIcon icon = null;

        if (iconName != null)
            icon = Utility.getIcon(iconName);

        JMenuItem onRead = new JMenuItem(menuOn, icon);

        // The chat items are disabled while the row's participant is requesting.
        if (model.isRequesting(row) == false)
            onRead.addActionListener(new MarkupOnListener(this, model, row));
        else
            onRead.setEnabled(false);

        add(onRead);

        // add listen off menu item

        menuOn = context.getStringOrDefault("Dialog.Conference.Chat.Popup.ChatOff", 
              "Chat Off");
        iconName = context.getString("Dialog.Conference.Icon.ListenOff");
        icon = null;

        if (iconName != null)
            icon = Utility.getIcon(iconName);

        // The onRead variable is reused for the second item; the first item has already been
        // added, so it is not affected.
        onRead = new JMenuItem(menuOn, icon);

        if (model.isRequesting(row) == false)
            onRead.addActionListener(new MarkupOffListener(this, model, row));
        else
            onRead.setEnabled(false);

        add(onRead);

        addSeparator();

        // add make presenter menu item

        menuOn = context.getStringOrDefault("Dialog.Conference.Chat.Popup.MakePresenter", 
              "Make Presenter");
        iconName = context.getString("Dialog.Conference.Icon.MakePresenter");
        icon = null;

        if (iconName != null)
            icon = Utility.getIcon(iconName);

        JMenuItem presentOn = new JMenuItem(menuOn, icon);

        // Make Presenter additionally requires the model's session to report isPresenter().
        if (model.isRequesting(row) == false && model.session.isPresenter() == true)
            presentOn.addActionListener(new MarkupCopyListener(this, model, row));
        else
            presentOn.setEnabled(false);

        add(presentOn);


    }


}
