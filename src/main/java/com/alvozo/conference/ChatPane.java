/*
 * Renders a read-only, append-only conference chat log into a styled Swing document. Each show
 * method appends text and inline icons or buttons at the document's end and then moves the caret
 * there, so the view follows the newest line. Text and icon attribute sets share one table keyed
 * by user name, with a user's icon set stored under the name plus "_ICON". The constructor loads
 * labels and icons before building styles, because those styles capture the icons already loaded.
 * Registering as a chat listener lets session events re-enable or disable the presenter buttons
 * embedded in earlier request lines.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Utility;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ChatPane extends JTextPane implements ChatListener {

    /**
     * Keys for the built-in entries in styles; they share that table with the per-user keys added
     * by addStyle.
     */
    static final String normalTextKey = "Normal_Text_Black";

    static final String alertIconKey = "Alert_Icon";

    static final String alertButtonKey = "Alert_Button";

    static final String messageIconKey = "Message_Icon";

    static final String presenterIconKey = "Presenter_Icon";

    static final String memberIconKey = "Member_Icon";

    /**
     * Indexes into labels; slot 0 is never filled, which is why labelCount is one more than the
     * highest index.
     */
    static final int fromLabel = 1;

    static final int toLabel = 2;

    static final int allLabel = 3;

    static final int requestLabel = 4;

    static final int makeLabel = 5;

    static final int presenterLabel = 6;

    static final int sentRequestLabel = 7;

    static final int joinedLabel = 8;

    static final int quitLabel = 9;

    static final int labelCount = 10;

    GuiBuilder strings;

    ConferenceController session;

    StyledDocument document;

    /**
     * Maps a user name or fixed key to a text attribute set, and name + "_ICON" to an attribute
     * set holding that user's StatusIcon.
     */
    Hashtable styles;

    Icon alertIcon;

    Icon messageIcon;

    Icon presenterIcon;

    Icon makePresenterIcon;

    Icon memberIcon;

    String labels[];

    /**
     * Every make-presenter button inserted so far, kept so updateButtons can re-evaluate them
     * after session events.
     */
    ArrayList buttons;

    public ChatPane(StyledDocument document, GuiBuilder strings,
            ConferenceController session) {
        super(document);
        this.strings = strings;
        this.document = document;
        this.session = session;
        setEditable(false);
        // Light gray background
        setBackground(new Color(225, 225, 225));
        styles = new Hashtable();
        buttons = new ArrayList();
        labels = new String[labelCount];
        // Labels and icons must exist before addStyle and initIconStyles run, since both read the
        // loaded icons, including memberIcon.
        initLabels();
        addStyle(ChatPane.normalTextKey, Color.black);
        // Icon styles initialization
        initIconStyles();
        // Registered last, so handleEvent cannot run before styles and buttons exist.
        session.addChatListener(this);
    }

    /**
     * Fills each used label slot from the GuiBuilder, passing an English default as the second
     * argument. An icon is loaded only when its key returns a name; otherwise the field stays
     * null.
     */
    private void initLabels() {
        labels[fromLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.From",
                "From");
        labels[toLabel] = strings.getStringOrDefault("Dialog.Conference.Chat.to",
                "to");
        labels[allLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.all",
                "all");
        labels[requestLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.Request",
                "requests presenter status:");
        labels[makeLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.Make",
                "Make");
        labels[presenterLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.Presenter",
                "Presenter");
        labels[sentRequestLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.SentRequest",
                "Request for presenter status sent");
        labels[joinedLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.Joined",
                "has joined the session.");
        labels[quitLabel] = strings.getStringOrDefault(
                "Dialog.Conference.Chat.Quit",
                "has left the session.");
        alertIcon = null;
        String alertIconName = strings.getString("Dialog.Conference.Icon.Alert");
        if (alertIconName != null) {
            alertIcon = Utility.getIcon(alertIconName);
        }
        messageIcon = null;
        String messageIconName = strings.
                getString("Dialog.Conference.Icon.Message");
        if (messageIconName != null) {
            messageIcon = Utility.getIcon(messageIconName);
        }
        presenterIcon = null;
        String presenterIconName = strings.
                getString("Dialog.Conference.Icon.Presenter");
        if (presenterIconName != null) {
            presenterIcon = Utility.getIcon(presenterIconName);
        }
        makePresenterIcon = null;
        String makePresenterIconName = strings.
                getString("Dialog.Conference.Icon.MakePresenter");
        if (makePresenterIconName != null) {
            makePresenterIcon = Utility.getIcon(makePresenterIconName);
        }
        memberIcon = null;
        String memberIconName = strings.getString(
                "Dialog.Conference.Icon.Member");
        if (memberIconName != null) {
            memberIcon = Utility.getIcon(memberIconName);
        }
    }

    /**
     * A fresh SimpleAttributeSet is built for each key because the table keeps references; reusing
     * one set would leave every key showing the last icon put into it.
     */
    private void initIconStyles() {
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_JUSTIFIED);
        StyleConstants.setIcon(s, alertIcon);
        styles.put(alertIconKey, s);
        s = new SimpleAttributeSet();
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_JUSTIFIED);
        StyleConstants.setIcon(s, messageIcon);
        styles.put(messageIconKey, s);
        s = new SimpleAttributeSet();
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_JUSTIFIED);
        StyleConstants.setIcon(s, presenterIcon);
        styles.put(presenterIconKey, s);
        s = new SimpleAttributeSet();
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_JUSTIFIED);
        StyleConstants.setIcon(s, memberIcon);
        styles.put(memberIconKey, s);
    }

    /**
     * After setText("") the length is 0, so the caret goes to the start of the now empty log.
     */
    public void clear() {
        setText("");
        setCaretPosition(document.getLength());
    }

    /**
     * Stores two entries for name: the text style under name and an icon style under name +
     * "_ICON". The normal-text key keeps plain black and ignores color; any other name gets bold
     * text in the given color. Example: addStyle("ann", Color.red) stores "ann" and "ann_ICON",
     * the latter a member icon marked red. Calling again replaces both entries.
     */
    public void addStyle(String name, Color color) {
        if (name == null) {
            return;
        }
        SimpleAttributeSet nbs = new SimpleAttributeSet();
        if (name.equals(normalTextKey)) {
            StyleConstants.setForeground(nbs, Color.black);
        } else {
            StyleConstants.setBold(nbs, true);
            StyleConstants.setForeground(nbs, color);
        }
        styles.put(name, nbs);
        SimpleAttributeSet ibs = new SimpleAttributeSet();
        StyleConstants.setAlignment(ibs, StyleConstants.ALIGN_JUSTIFIED);
        StatusIcon icon = new StatusIcon(memberIcon);
        icon.setMarkColor(color);
        StyleConstants.setIcon(ibs, icon);
        styles.put(name + "_ICON", ibs);
    }

    /**
     * Removes only the text entry; the name + "_ICON" entry stays, so getIconStyle keeps returning
     * that user's marked icon.
     */
    public void removeUserStyle(String name) {
        styles.remove(name);
    }

    /**
     * Appends a blank line, a header naming sender and recipients, and the body in plain black.
     * With toNames null the recipient text is the all label; otherwise each recipient other than
     * the sender is added with a leading space, the literal "all" becomes the label, and a comma
     * follows every entry but the last index. Example: from "ann", toNames {"bob","carl"} gives "
     * bob, carl". Any insert failure skips the rest of the entry and is only printed.
     */
    public void showMessage(String from, String message, String[] toNames) {

        // show (from) to (to): body\n
        StringBuffer toString = new StringBuffer();
        if (toNames != null) {
            for (int i = 0; i < toNames.length; i++) {
                if (!toNames[i].equals(from)) {
                    if (toNames[i].equals("all")) {
                        toString.append(" " + labels[allLabel]);
                    } else {
                        toString.append(" " + toNames[i]);
                    }
                    if (i != toNames.length - 1) {
                        toString.append(",");
                    }
                }
            }
        } else {
            toString.append(labels[allLabel]);
        }
        try {
            AttributeSet alert = getTextStyle(from);
            AttributeSet icon = getIconStyle(from);
            // The leading newline separates this entry from the previous one, so the icon lands at
            // the start of the header line.
            document.insertString(document.getLength(), "\n", alert);
            if (icon != null) {
                document.insertString(document.getLength(), " ", icon);
            }
            document.insertString(document.getLength(),
                    " " + labels[fromLabel] + " " + from + " " + labels[toLabel] +
                    " " +
                    toString + " : \n",
                    alert);
            // Get the normal style
            AttributeSet nb = (AttributeSet) styles.get(normalTextKey);
            document.insertString(document.getLength(),
                    message + "\n",
                    nb);
            // Scroll to the bottom of the document
            setCaretPosition(document.getLength());
        } catch (BadLocationException ble) {
            // Squash this error
            ble.printStackTrace();
        }
    }

    /**
     * Appends the requester's icon and request line, then a line holding a make-presenter button
     * built for that user. The icon style has no null check here; getIconStyle falls back to the
     * memberIconKey entry that initIconStyles stores.
     */
    public void showRequest(String from) {
        // (from) requests presenter status \n
        // (make presenter) (icon)
        try {
            AttributeSet alert = getTextStyle(from);
            AttributeSet icon = getIconStyle(from);
            document.insertString(document.getLength(), " ", icon);
            // Show the chat message
            document.insertString(document.getLength(),
                    " " + from + " " + labels[requestLabel] + "\n",
                    alert);
            // A new attribute set and button per request, so each button keeps its own user name;
            // createMakePresenterStyle also records it in buttons.
            AttributeSet button = createMakePresenterStyle(from);
            document.insertString(document.getLength(), " ", button);
            document.insertString(document.getLength(), "\n", button);
            // Scroll to the bottom of the document
            setCaretPosition(document.getLength());
        } catch (BadLocationException ble) {
            // Squash this error
            ble.printStackTrace();
        }
    }

    /**
     * from selects only the icon and text color; the appended text is just the sent-request label.
     */
    public void showRequestSent(String from) {
        // show Request for Presenter status sent
        try {
            AttributeSet alert = getTextStyle(from);
            AttributeSet icon = getIconStyle(from);
            document.insertString(document.getLength(), " ", icon);
            document.insertString(document.getLength(),
                    " " + labels[sentRequestLabel] + "\n",
                    alert);
            // Scroll to the bottom of the document
            setCaretPosition(document.getLength());
        } catch (BadLocationException ble) {
            // Squash this error
            ble.printStackTrace();
        }

    }

    /**
     * Appends "<icon> name has joined the session." in the user's color; a name never passed to
     * addStyle gets null text attributes and the plain member icon.
     */
    public void showJoined(String from) {
        // show (from) has joined the session.
        try {
            AttributeSet alert = getTextStyle(from);
            AttributeSet icon = getIconStyle(from);
            document.insertString(document.getLength(), " ", icon);
            document.insertString(document.getLength(),
                    " " + from + " " + labels[joinedLabel] + "\n",
                    alert);
            // Scroll to the bottom of the document
            setCaretPosition(document.getLength());
        } catch (BadLocationException ble) {
            // Squash this error
            ble.printStackTrace();
        }
    }

    /**
     * Same layout as showJoined, using the quit label.
     */
    public void showQuit(String from) {
        // (from) has left the session.
        try {
            AttributeSet alert = getTextStyle(from);
            AttributeSet icon = getIconStyle(from);
            document.insertString(document.getLength(), " ", icon);
            document.insertString(document.getLength(),
                    " " + from + " " + labels[quitLabel] + "\n",
                    alert);
            // Scroll to the bottom of the document
            setCaretPosition(document.getLength());
        } catch (BadLocationException ble) {
            // Squash this error
            ble.printStackTrace();
        }
    }

    /**
     * A null user maps to the normal black style; an unknown non-null user yields null.
     */
    private AttributeSet getTextStyle(String user) {
        AttributeSet ret = null;
        if (user != null) {
            ret = (AttributeSet) styles.get(user);
        } else {
            ret = (AttributeSet) styles.get(normalTextKey);
        }
        return ret;
    }

    /**
     * A null user becomes the key "null_ICON" through string concatenation, which normally misses
     * and falls back to the plain member icon style.
     */
    private AttributeSet getIconStyle(String user) {
        AttributeSet ret = null;
        ret = (AttributeSet) styles.get(user + "_ICON");
        if (ret == null) {
            ret = (AttributeSet) styles.get(memberIconKey);
        }
        return ret;
    }

    /**
     * Builds a button whose tooltip reads, with default labels, "Make ann Presenter". Its
     * UserActionListener carries the user name that a click passes to changeOwner and that
     * updateButtons reads back.
     */
    private AttributeSet createMakePresenterStyle(String userName) {
        SimpleAttributeSet ret = new SimpleAttributeSet();
        StyleConstants.setAlignment(ret, StyleConstants.ALIGN_JUSTIFIED);
        JButton button = new JButton();
        button.setIcon(this.makePresenterIcon);
        button.setToolTipText(labels[makeLabel] + " " + userName + " " +
                              labels[presenterLabel]);
        button.addActionListener(new UserActionListener(this, userName));
        StyleConstants.setComponent(ret, button);
        buttons.add(button);
        return ret;
    }

    // -----------------------//
    // ChatListener Interface
    // -----------------------//

    public void handleEvent(ConferenceEvent event) {
        // Only event types 2 and 9 trigger a refresh; all other events are ignored.
        switch (event.getEventType()) {
            case 2:
            case 9:
                // Update the make presenter buttons
                updateButtons();
                break;
        }
    }

    /**
     * For each stored button, the user name is read from its first action listener. The button is
     * enabled only when that user is still in the session's member list and the local user is
     * presenter; otherwise it is disabled.
     */
    private void updateButtons() {
        Iterator it = buttons.iterator();
        while (it.hasNext()) {
            JButton button = (JButton) it.next();
            ActionListener[] listeners = button.getActionListeners();
            String UserName = null;
            if (listeners[0] != null &&
                listeners[0] instanceof UserActionListener) {
                UserName = ((UserActionListener) listeners[0]).getUserName();
            }
            if (session.getMarkupSessions().containsEntry(UserName)) {
                button.setEnabled(session.isPresenter());
            } else {
                button.setEnabled(false);
            }
        }
    }
}
