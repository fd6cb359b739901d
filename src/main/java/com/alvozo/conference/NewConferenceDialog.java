/*
 * Collects a session name, user name and password in a modal dialog and asks the
 * ConferenceController to start a conference with them. display() builds the layout once and then
 * shows the dialog. Pressing Enter in any field calls createSession(), which checks the inputs in
 * a fixed order. The first failed check writes a message to the status field and leaves the dialog
 * open; the dialog is disposed only after the conference starts. The OK, Cancel and Help buttons
 * each get a listener class that receives this dialog.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * NewConferenceDialog is a dialog for creating conference sessions.
 */
public class NewConferenceDialog extends JDialog implements KeyListener {

    GuiBuilder              context;
    ViewContext  conferenceHelper;
    ConferenceController  conferenceManager;
    JLabel                  sessionNameLabel;
    JTextField              sessionNameField;
    JLabel                  nameLabel;
    JTextField              nameField;
    JLabel                  passwordLabel;
    JPasswordField          passwordField;
    JPanel                  fieldsPanel;
    JButton                 okButton;
    JButton                 cancelButton;
    JButton                 helpButton;
    JPanel                  buttonPanel;
    JPanel                  southPanel;
    JTextField              statusField;
    /**
     * Set to true after the first buildLayout(), so showing the dialog again reuses the components
     * and keeps whatever text is already in the fields.
     */
    boolean                 initialized;

    /**
     * Standard constructor
     */
    public NewConferenceDialog(Frame parentFrame, GuiBuilder context, ConferenceController conferenceManager) {

        // Passing true makes the dialog modal, so setVisible(true) in display() blocks the caller
        // until the dialog is disposed.
        super(parentFrame, true);
        this.context = context;
        this.conferenceManager = conferenceManager;
        initialized = false;
    }

    /**
     * Builds the dialog, contained components and listeners and displays them
     */
    public void display() {

        try {

            // Builds the components only on the first call, which avoids adding a second set of
            // panels to the content pane.
            if (!initialized) {

                buildLayout();
                initialized = true;
            }

            // Runs after the layout is built, so the dialog's size is already set when JREAware
            // positions it against its parent.
            JREAware.setLocationRelativeTo(this, getParent());

            setVisible(true);
         }

         catch (Exception e) {

             // Any failure while building or showing is only printed, so the caller gets no dialog
             // and no exception.
             e.printStackTrace();
         }

    }

    /**
     * Builds the basic dialog.
     */
    private void buildLayout() throws Exception {

        setTitle(context.getStringOrDefault("Dialog.NewConference.Title", "New Conference"));
        getContentPane().setLayout(new BorderLayout());

        fieldsPanel = new JPanel();
        // Six rows and one column put each label directly above its field.
        fieldsPanel.setLayout(new GridLayout(6,1));
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        sessionNameLabel = new JLabel(context.getStringOrDefault("Dialog.NewConference.Session_Name",
              "Session Name :"));
        // Pre-fills a suggested session name, for example "Meeting: bob" when the controller's
        // user name is "bob".
        sessionNameField = new JTextField(context.getStringOrDefault("Dialog.NewConference.Meeting",
              "Meeting:") + " " + conferenceManager.getUserName());
        sessionNameField.addKeyListener(this);

        nameLabel = new JLabel(context.getStringOrDefault("Dialog.NewConference.Name",
              "Name :"));
        nameField = new JTextField(conferenceManager.getUserName());
        nameField.addKeyListener(this);

        passwordLabel = new JLabel(context.getStringOrDefault("Dialog.NewConference.Password",
              "Password :"));
        passwordField = new JPasswordField();
        passwordField.addKeyListener(this);


        fieldsPanel.add(sessionNameLabel);
        fieldsPanel.add(sessionNameField);
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField);

        getContentPane().add(fieldsPanel, "Center");

        southPanel = new JPanel();

        okButton = new JButton(context.getStringOrDefault("Dialog.Button.OK", "OK"));
        okButton.setText(context.getStringOrDefault("Dialog.Button.OK", "OK"));
        okButton.addActionListener(new ViewStartListener(this));
        okButton.setPreferredSize(new Dimension(96, 27));

        cancelButton = new JButton(context.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
        cancelButton.setText(context.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
        cancelButton.addActionListener(new ViewStopListener(this));
        cancelButton.setPreferredSize(new Dimension(96, 27));

        helpButton = new JButton(context.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.setText(context.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.addActionListener(new ViewResetListener(this));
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

        // A fixed 325 by 225 size that cannot be resized, so the six-row grid and the button row
        // keep their proportions.
        setSize(325, 225);
        setResizable(false);

    }

        /**
     * Creates session from entered information
     */
    void createSession() {

        // get values from fields

        String  sessionName = sessionNameField.getText();
        String  name        = nameField.getText();
        // The password is read as a plain String and passed to startConference unchanged, even
        // when it is empty.
        String  password   = passwordField.getText();
        boolean sessionValid = true;
        boolean nameValid = true;

        // check for invalid session name

        if (sessionName == null || sessionName.equals("") ||
            sessionName.indexOf("|") != -1) {

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NameNotValid", 
                   "Name is not valid, please reenter"), 0);

            return;
        }

        // check for name in use

        try {

            // The new session name is compared against existing session names, ignoring case. For
            // example, "meeting: bob" is refused if "Meeting: Bob" already exists.
            String[] conferenceNames = conferenceManager.getSessionNames();

            for (int i=0; i<conferenceNames.length; i++) {

                if (conferenceNames[i].equalsIgnoreCase(sessionName) == true) {

                    sessionValid = false;
                    break;
                }
            }
        }

        catch (Exception e) {

            // do nothing
        }

        if (sessionValid == false) {

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.SessionNameInUse", 
                   "Session name already in use, please reenter"), 0);

            return;
        }

        // check for invalid client name

        if (name == null || name.equals("") ||
            name.indexOf("|") != -1         ||
            name.equals("all")              ) {

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NameNotValid", 
                   "Name is not valid, please reenter"), 0);

            return;
        }

        // check for name in use

        try {

            // Participants are looked up in the session being created. A duplicate name, matched
            // ignoring case, gets the same "not valid" message as a malformed name.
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
                   "Name is not valid, please reenter"), 0);

            return;
        }

        // create session with specified name and close dialog

        try {

            // The conference view is switched on only if startConference returns without throwing.
            conferenceManager.startConference(sessionName, password, name);

            conferenceManager.toggleConferenceView(true);

        }

        catch (Exception e) {

            e.printStackTrace();

            showStatus(context.getStringOrDefault("Dialog.Conference.Error.NoServer", 
                   "Unable to contact conference server"), 1);

            // On failure the dialog stays open with a yellow status message, so the user can retry
            // without re-entering the fields.
            return;
        }

        dispose();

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
        
        // Help is shown by running the "Dialog_NewConference" command through the GuiBuilder's
        // command handler.
        context.getCommandHandler().runCommand("Dialog_NewConference");
    }

    /**
     * Shows status message at bottom of dialog
     */
    private void showStatus(String message, int type) {

        // A type of 1 means a server error and shows yellow; any other value, such as the 0 used
        // for validation errors, shows light gray.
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

        // The key is handled on release, so pressing Enter in any of the three fields submits the
        // form.
        if (keyCode == KeyEvent.VK_ENTER)
            createSession();
    }

    /**
     * KeyListener for key typed
     */
    public void keyTyped(KeyEvent e) {


    }

}
