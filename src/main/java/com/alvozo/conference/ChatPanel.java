/*
 * Shows a participant table above a chat transcript in a vertical split, with an input row beneath
 * holding a text field, a send button, an icon-only presenter button and a read-only status field.
 * The constructor registers the panel with the controller as a chat listener and creates the
 * transcript pane, which buildLayout then wraps in a scroll pane. Conference events reach
 * handleEvent, which keeps the controller's member list, the transcript's per-name styles and the
 * table model's rows in step. Releasing Enter in the input field calls sendMessage, which echoes
 * the text locally and then forwards it through the controller.
 */
package com.alvozo.conference;

import com.alvozo.client.EventHandler;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.JREAware;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.DefaultStyledDocument;

/**
 * ChatPanel is a JPanel for the ChatWindow
 */
public class ChatPanel extends JPanel implements EventHandler, ChatListener, KeyListener {

    ConferenceController conferenceManager;
    GuiBuilder            context;
    JPanel                  listPanel;
    MemberTableModel        listModel;
    MemberTable             participantList;
    JScrollPane             listScroll;
    JPanel                  messagePanel;
    ChatPane                transcriptPane;
    JScrollPane             transcriptScroll;
    JPanel                  inputPanel;
    JTextField              inputField;
    JButton                 sendButton;
    JButton                 presenterButton;
    JPanel                  buttonPanel;
    /**
     * Both icons stay null unless the GUI resources name an image, and a JButton given a null icon
     * simply shows none.
     */
    Icon                    sendIcon;
    Icon                    presenterIcon;
    JTextField              statusField;

    /**
     * Constructs a ChatWindow for specified session
     */
    public ChatPanel(GuiBuilder context, ConferenceController conferenceManager) {

        // The context and controller must be stored before buildLayout runs, because it reads
        // labels from the context and hands the controller to the table model.
        this.conferenceManager = conferenceManager;
        this.context = context;

        sendIcon = null;
        presenterIcon = null;

        // register as listener

        this.conferenceManager.addChatListener(this);

        // create transcript pane

        transcriptPane = new ChatPane(new DefaultStyledDocument(), context, conferenceManager);

        // build layout

        buildLayout();

    }

    /**
     * EventHandler callback, not used by this panel
     */
    public void onEvent(ViewPanel panel) {

    }

    /**
     * Builds the layout of the panel
     */
    private void buildLayout() {

        // set layout

        setLayout(new BorderLayout());

        // build listPanel

        listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());

        // The table model reads its rows from the controller; handleEvent later tells it which row
        // index changed.
        listModel = new MemberTableModel(context, conferenceManager);
        participantList = new MemberTable(listModel, context);
        listScroll = new JScrollPane(participantList);

        listPanel.add(listScroll, "Center");

        // build message panel

        messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());

        transcriptPane.setBorder(BorderFactory.createEtchedBorder());
        transcriptScroll = new JScrollPane(transcriptPane);
        // The vertical scrollbar is always shown, so the transcript's viewport width does not
        // change when the text starts to overflow.
        transcriptScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        messagePanel.add(transcriptScroll, "Center");

        // build split pane

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listPanel, messagePanel);
        splitPane.setOneTouchExpandable(true);
        // The participant table gets the top 150 pixels; the one-touch arrows let the user
        // collapse either side.
        splitPane.setDividerLocation(150);

        add(splitPane, "Center");

        // build inputPanel

        Dimension dim = new Dimension(28,28);

        inputPanel = new JPanel();
        inputPanel.setLayout(new BorderLayout());

        String sendLabel = context.getStringOrDefault("Dialog.Conference.Send", "Send");
        // When this key is missing the name is null and the send button is built from its label
        // alone.
        String sendIconName = context.getString("Dialog.Conference.Icon.Send");

        if (sendIconName != null)
           sendIcon = Utility.getIcon(sendIconName);


        inputField = new JTextField();
        // Only keyReleased acts on these key events: Enter sends the typed text.
        inputField.addKeyListener(this);

        sendButton = new JButton(sendLabel, sendIcon);
        sendButton.addActionListener(new ConferenceStartListener(this));

        String presenterIconName = context.getString("Dialog.Conference.Icon.RequestPresenter");

        if (presenterIconName != null)
           presenterIcon = Utility.getIcon(presenterIconName);

        // A missing key gives a null tooltip, which leaves the button without one.
        String presenterTip = context.getString("Dialog.Conference.ToolTip.RequestPresenter");

        // The presenter button has no text, and equal preferred, minimum and maximum sizes pin it
        // at 28 by 28 pixels.
        presenterButton = new JButton(presenterIcon);
        presenterButton.setToolTipText(presenterTip);
        presenterButton.setPreferredSize(dim);
        presenterButton.setMinimumSize(dim);
        presenterButton.setMaximumSize(dim);
        presenterButton.addActionListener(new ConferenceStopListener(this));

        inputPanel.add(inputField, "Center");

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(sendButton, "East");
        // In the BorderLayout, presenter sits West and send East, leaving Center for the status
        // field added below, which takes the width between them.
        buttonPanel.add(presenterButton, "West");

        inputPanel.add(buttonPanel, "South");

        add(inputPanel, "South");

        statusField = new JTextField();
        statusField.setEditable(false);
        buttonPanel.add(statusField, "Center");

     }

    /**
     * Calls the appropriate event handler method based on the event received
     */
    public void handleEvent(ConferenceEvent event) {

        // Event types are plain int codes, named only by the case comments; codes not listed, such
        // as 5 to 7, fall to default and change nothing.
        int     eventType = event.getEventType();
        MemberList participants = null;
        int     participantIndex = -1;
        int     presenterIndex = -1;

        switch (eventType) {

            case 1 : // member joined

                // A null member list means there is no session to update, so the event is ignored.
                participants = conferenceManager.getMarkupSessions();

                if (participants != null) {

                    // add participant name style before updating transcript

                    transcriptPane.addStyle(event.getName(), event.getColor());

                    // The name is only looked up here, never added, so rowInserted receives the
                    // position the controller's list already holds for the new member.
                    participantIndex = participants.indexOfName(event.getName());

                    // update list model to reflect changes

                    if (listModel != null) {

                        listModel.rowInserted(participantIndex);
                    }

                    // reset presenter

                    setPresenterEnabled(!(conferenceManager.isPresenter()));
                }

                break;

            case 2 : // member left

                participants = conferenceManager.getMarkupSessions();

                if (participants != null) {

                    // The index is taken before removeEntry, since once the name is gone it can no
                    // longer be found and rowDeleted needs its old position.
                    participantIndex = participants.indexOfName(event.getName());

                    // remove from list

                    participants.removeEntry(event.getName());

                    // update transcript then remove name style

                    transcriptPane.showQuit(event.getName());
                    transcriptPane.removeStyle(event.getName());

                    // update list model to reflect changes

                    if (listModel != null) {

                        listModel.rowDeleted(participantIndex);
                    }

                }

                break;

            case 3 : // member speech

                // Arguments follow the same order as the local echo in sendMessage: sender,
                // message text, recipient names.
                transcriptPane.showMessage(event.getName(), event.getSecondName(), event.getNames());

                break;

            case 4 : // member request

                transcriptPane.showRequest(event.getName());

                break;

            case 8 : // new host
            case 9 : // new presenter

                participants = conferenceManager.getMarkupSessions();

                if (participants != null) {

                    if (eventType == 8) {

                        // The previous holder's index is read before setHost or setPresenter
                        // changes it, so both rows get repainted: if presenter moves from row 2 to
                        // row 0, rows 0 and 2 are updated.
                        presenterIndex = participants.indexOfHost();
                        participants.setHost(event.getName());
                    }

                    else if (eventType == 9) {

                        presenterIndex = participants.indexOfPresenter();
                        participants.setPresenter(event.getName());
                        // Only presenter changes affect the request button, which is enabled
                        // exactly when the local user is not the presenter.
                        setPresenterEnabled(!(conferenceManager.isPresenter()));
                    }

                    participantIndex = participants.indexOfName(event.getName());

                    // update list model to reflect changes

                    if (listModel != null) {

                        // An index of -1 means no previous holder or an unknown name, and that row
                        // is skipped.
                        if (participantIndex != -1)
                            listModel.rowUpdated(participantIndex);

                        if (presenterIndex != -1)
                            listModel.rowUpdated(presenterIndex);
                    }
                }

                break;

            case 10 : // session closed

                // A closed session clears only the transcript; the member table is left as it is.
                transcriptPane.clear();

                break;

            case 11 : // joining

                transcriptPane.showJoined(event.getName());

                break;

            default :

                break;

        }
    }

    /**
     * Shows the user's request in the transcript and notifies the controller
     */
    void reload() {

        // Writes the request-sent line under the local user's name, then asks the controller to
        // clear its session.
        transcriptPane.showRequestSent(conferenceManager.getUserName());

        conferenceManager.clearSession();
    }

    /**
     * Enables/disables the presenter request button
     */
    public void setPresenterEnabled(boolean newState) {

        presenterButton.setEnabled(newState);
    }

    /**
     * Enables/disables the send button
     */
    public void setSendEnabled(boolean newState) {

        sendButton.setEnabled(newState);
    }

    /**
     * Sends message to participants in listen list
     */
    void sendMessage() {

        String message = inputField.getText();

        // Empty or whitespace-only input returns early without clearing the field.
        if (message == null || message.trim().equals("")) {

            return;
        }

        // get listening list and update transcript

        String[] names = conferenceManager.getMarkupSessions().getListeningNames();

        // The echo is written before sending, so it stays in the transcript even when the send
        // fails.
        transcriptPane.showMessage(conferenceManager.getUserName(), message, names);

        // send message to listeners

        try {

            // When the first listening name is "all", only the text is passed to
            // removeParticipant; a null list or any other names go to setParticipants with the
            // explicit recipients.
            if (names != null && names[0].equals("all"))
                conferenceManager.removeParticipant(message);

            else
                conferenceManager.setParticipants(message, names);
        }

        catch (Exception ee) {

            // Any exception from either call is reported as an unreachable server, in yellow, with
            // a beep.
            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NoServer", 
                  "Unable to contact collaboration server"), 1);
      }

        // The field is cleared after every non-blank attempt, including a failed one, so the text
        // is not kept for a retry.
        inputField.setText("");
        JREAware.requestFocusJRE(inputField);

    }

    /**
     * Shows status message and beeps
     */
    private void showStatus(String message, int type) {

        // Type 1 marks an error in yellow, and any other value uses light gray; the beep sounds in
        // both cases.
        if (type == 1)
            statusField.setBackground(Color.yellow);

        else
            statusField.setBackground(Color.lightGray);

        statusField.setText(message);

        // beep

        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * KeyListener for key pressed
     */
    public void keyPressed(KeyEvent e) {


    }

    /**
     * KeyListener for key released
     */
    public void keyReleased(KeyEvent e) {

        int keyCode = e.getKeyCode();

        // Checking the send button means that disabling it through setSendEnabled also blocks
        // sending with Enter.
        if (keyCode == KeyEvent.VK_ENTER && sendButton.isEnabled())
            sendMessage();
    }

    /**
     * KeyListener for key typed
     */
    public void keyTyped(KeyEvent e) {


    }

    /**
     * Returns the chat transcript
     */
    public String getTranscript() {

        // Returns the pane's full text, which setTranscript can load back into it later.
        return transcriptPane.getText();
    }

    /**
     * Sets the chat transcript
     */
    public void setTranscript(String transcript) {

        transcriptPane.setText(transcript);
    }

    /**
     * Clears the chat transcript
     */
    public void clearTranscript() {

        transcriptPane.clear();
    }

}
