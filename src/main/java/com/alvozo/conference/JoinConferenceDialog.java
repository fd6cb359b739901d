/*
 * Modal dialog in which the user picks an active session, enters its password and a display name,
 * and joins it through the conference controller. display builds the components only the first
 * time, tracked by initialized, and reloads the session list each time it is shown, so one
 * instance can be reused. joinSession checks the name locally, then against the session's current
 * participants, then checks the password, before calling joinConference; on success it turns the
 * conference view on and disposes the dialog. Releasing Enter in the password or name field also
 * calls joinSession, and every outcome is reported in the status field at the bottom.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * JoinConferenceDialog is a JDialog for joining sessions.
 */
public class  JoinConferenceDialog extends JDialog implements KeyListener {

    GuiBuilder              context;
    ConferenceController  conferenceManager;
    JLabel                  sessionLabel;
    JComboBox               sessionList;
    JLabel                  passwordLabel;
    JPasswordField          passwordField;
    JLabel                  nameLabel;
    JTextField              nameField;
    JPanel                  fieldsPanel;
    JButton                 okButton;
    JButton                 cancelButton;
    JButton                 helpButton;
    JPanel                  buttonPanel;
    JPanel                  southPanel;
    JTextField              statusField;
    boolean                 initialized;

    /**
     * Standard constructor
     */
    public JoinConferenceDialog(Frame parentFrame, GuiBuilder context, ConferenceController conferenceManager) {

        // Passing true makes the dialog modal, so setVisible in display blocks its caller until
        // the dialog is disposed.
        super(parentFrame, true);
        this.context = context;
        this.conferenceManager = conferenceManager;
        // Stays false until buildLayout completes, so a failed build is attempted again on the
        // next display.
        initialized = false;
    }

        /**
     * Builds the dialog, contained components and listeners and displays them
     */
    public void display() {

        // An exception from building or loading is printed and the dialog is not shown.
        try {

            if (!initialized) {

                buildLayout();
                initialized = true;
            }

            // Reloaded on every showing so the list matches the sessions active at that moment.
            loadSessions();

            JREAware.setLocationRelativeTo(this, getParent());

            setVisible(true);
         }

         catch (Exception e) {

             e.printStackTrace();
         }

    }

    /**
     * Builds the basic dialog.
     */
    private void buildLayout() throws Exception {

        this.setTitle(context.getStringOrDefault("Dialog.JoinConference.Title", "Join Meeting"));
        getContentPane().setLayout(new BorderLayout());

        fieldsPanel = new JPanel();
        // Six rows hold the three label and field pairs in the order they are added below.
        fieldsPanel.setLayout(new GridLayout(6,1));
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        sessionLabel = new JLabel(context.getStringOrDefault("Dialog.JoinConference.Current_Sessions", 
              "Current Session :"));
        sessionList = new JComboBox();

        passwordLabel = new JLabel(context.getStringOrDefault("Dialog.JoinConference.Password",
              "Password :"));
        passwordField = new JPasswordField();
        passwordField.addKeyListener(this);

        nameLabel = new JLabel(context.getStringOrDefault("Dialog.JoinConference.Name",
              "Name :"));
        // The name field starts with the controller's current user name.
        nameField = new JTextField(conferenceManager.getUserName());
        nameField.addKeyListener(this);

        fieldsPanel.add(sessionLabel);
        fieldsPanel.add(sessionList);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField);
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField);

        getContentPane().add(fieldsPanel, "Center");

        southPanel = new JPanel();

        okButton = new JButton(context.getStringOrDefault("Dialog.Button.OK", "OK"));
        okButton.setText(context.getStringOrDefault("Dialog.Button.OK", "OK"));
        okButton.addActionListener(new ParticipantAddListener(this));
        okButton.setPreferredSize(new Dimension(96, 27));

        cancelButton = new JButton(context.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
        cancelButton.setText(context.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
        cancelButton.addActionListener(new ParticipantRemoveListener(this));
        cancelButton.setPreferredSize(new Dimension(96, 27));

        helpButton = new JButton(context.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.setText(context.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.addActionListener(new ParticipantRefreshListener(this));
        helpButton.setPreferredSize(new Dimension(96, 27));

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        statusField = new JTextField();
        statusField.setEditable(false);

        southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.setBorder(BorderFactory.createEmptyBorder(2,5,3,5));

        southPanel.add(buttonPanel, "East");
        southPanel.add(statusField, "South");

        getContentPane().add(southPanel, "South");

        // A fixed 325 by 225 size fits the six field rows plus the button and status rows.
        setSize(325, 225);
        setResizable(false);

    }

    /**
     * Loads current sessions
     */
    public void loadSessions() {

       String[] sessionNames = null;
       boolean sessionsFound = false;
       boolean serverOkay = false;

       // load sessions

       try {

           // serverOkay is set only if this call returns without throwing, so a null or empty
           // result counts as a reachable server with no sessions.
           sessionNames = conferenceManager.getSessionNames();

           if (sessionNames != null && sessionNames.length > 0)
               sessionsFound = true;

           serverOkay = true;

        }

        catch (Exception e) {

            // nothing now
        }

        // if sessions found, add to list

        sessionList.removeAllItems();

        // The enabling branch leaves sessionList's editable flag as it is.
        if (sessionsFound == true) {

           sessionLabel.setEnabled(true);
           passwordLabel.setEnabled(true);
           passwordField.setEditable(true);
           nameLabel.setEnabled(true);
           nameField.setEditable(true);
           okButton.setEnabled(true);

           for (int i=0; i<sessionNames.length; i++) {

               sessionList.addItem(sessionNames[i]);
           }
        }

        else {

            // With no sessions the OK button and the fields are switched off, but Enter in the
            // fields still reaches joinSession through keyReleased.
            sessionLabel.setEnabled(false);
            sessionList.setEditable(false);
            passwordLabel.setEnabled(false);
            passwordField.setEditable(false);
            nameLabel.setEnabled(false);
            nameField.setEditable(false);
            okButton.setEnabled(false);

            // inform user

            if (serverOkay == false) {

                // serverOkay separates a failed lookup from a server that answered with no
                // sessions, and each case gets its own message.
                showStatus(context.getStringOrDefault("Dialog.Conference.Error.NoServer", 
                      "Unable to contact conference server"), 1);
            }

            else {

                showStatus(context.getStringOrDefault("Dialog.Conference.Error.NoActiveSessions", 
                      "No currently active sessions"), 1);
            }
        }
    }

    /**
     * Joins session using selected name
     */
    void joinSession() {

        // get values from fields

        String  sessionName = (String) sessionList.getSelectedItem();
        String  name        = nameField.getText();
        String  password    = passwordField.getText();
        boolean joinedSession = false;
        boolean nameValid = true;

        // Names that are empty, contain "|" or equal "all" are refused; "all" is the recipient
        // value that ChatPanel.sendMessage treats as a broadcast. This message uses type 0, the
        // gray style.
        if (name == null || name.equals("") ||
            name.indexOf("|") != -1         ||
            name.equals("all")) {

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NameNotValid", 
                  "Name is not valid, please reenter"), 0);

            return;
        }

        // check for invalid name

        try {

            // The duplicate check ignores case, so "Bob" is refused when "bob" is already present;
            // if the lookup throws, nameValid stays true and the name passes.
            String[] participants = conferenceManager.getParticipants(sessionName);

            for (int i=0; i<participants.length; i++) {

                if (participants[i].equalsIgnoreCase(name) == true) {

                    nameValid = false;
                    break;
                }
            }
        }

        catch (Exception e) {

            // do nothing
        }

        if (nameValid == false) {

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NameNotValid", 
                  "Name is not valid, please reenter"), 1);

            return;
        }

        // check for invalid password

        if (password.equals(conferenceManager.getPassword(sessionName)) == false) {

            // A null stored password never equals the typed text, so a session without one rejects
            // every entry here.
            showStatus(context.getStringOrDefault("Dialog.Conference.Error.PasswordNotValid", 
                  "Password is not valid, please reenter"), 1);

            return;
        }

        // join session and close dialog

        try {

            // An exception leaves joinedSession false, which is then handled as a failed join.
            joinedSession =  conferenceManager.joinConference(sessionName, password, name);

        } catch (Exception e) {

        }

        if (joinedSession == true) {

            // The conference view is switched on before dispose, so the chat is shown once this
            // modal dialog closes.
            conferenceManager.toggleConferenceView(true);

            dispose();

        } else {

            // The session name is appended after a space, so the status names the session that
            // could not be joined.
            showStatus(context.getStringOrDefault("Dialog.Conference.Error.UnableToJoin", 
                  "Unable to join ") + " " + sessionName, 1);
        }

    }

    /**
     * Closes dialog
     */
    void closeDialog() {

        dispose();
    }

    /**
     * Shows help on dialog
     */
    void showHelp() {
        // Help is delegated to the context's command handler under the dialog's command name.
        context.getCommandHandler().runCommand("Dialog_JoinConference");
    }

    /**
     * Shows status message at bottom of dialog
     */
    private void showStatus(String message, int type) {

        // Same color rule as the chat panel's status, but without a beep.
        if (type == 1)
            statusField.setBackground(Color.yellow);

        else
            statusField.setBackground(Color.lightGray);

        statusField.setText(message);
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

        // Enter in either field attempts to join at once, using the current combo box selection.
        if (keyCode == KeyEvent.VK_ENTER)
            joinSession();
    }

    /**
     * KeyListener for key typed
     */
    public void keyTyped(KeyEvent e) {


    }

}
