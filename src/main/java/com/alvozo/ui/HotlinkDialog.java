/*
 * Modal Swing dialog that edits a Hyperlink's text, tip text and click trigger, and can also edit
 * the text of an AnchorPointMarkup3D shown above the hotlink fields. showCallout and showHotlink
 * store the hotlink and its owner, then call populateFields, which builds the layout on first use
 * only and copies the hotlink's values into the fields. Because the dialog is modal,
 * setVisible(true) blocks until the dialog is hidden. applyAndClose writes the edits back and
 * cancelAndClose discards them; both then clear the shared hotlink, owner and markup references
 * and hide the dialog.
 */
package com.alvozo.ui;

import com.alvozo.extra3d.markup.AnchorPointMarkup3D;
import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Modal dialog for editing a hotlink and, optionally, the text of a callout
 * markup.
 */
public class HotlinkDialog extends JDialog {
	private JTextArea calloutText;
	private JTextField textField;
	private JTextField tipField;
	private JComboBox triggerBox;
	private JLabel titleLabel;
	private JLabel tipLabel;
	private JLabel triggerLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;
	/**
	 * Set by each show call and cleared on close; owner is the object asked to remove the hotlink
	 * when it ends up with no text.
	 */
	private Hyperlink hotlink;
	private HyperlinkMarkup owner;
	private AnchorPointMarkup3D markup;
	private GuiBuilder resources;
	/**
	 * Guards buildLayout so it runs once. Without it, every show would add the trigger items and
	 * the listeners again.
	 */
	private boolean initialized;
	/**
	 * Decides whether closing writes the callout text to markup (apply) or may clear it (cancel).
	 */
	private boolean callout;
	private JPanel contentPanel;
	/**
	 * Read once in the constructor. It decides whether the form panel is added to the layout and
	 * which height showCallout uses.
	 */
	private boolean showHotlinkInfo;

	/**
	 * Raw trigger names in combo-box order. The box shows localized labels, and applyAndClose maps
	 * the selected index back to these names.
	 */
	private String[] triggers = { "DoubleClick", "SingleClick", "CtrlClick" };

	/**
	 * Index of the default trigger, used when the hotlink has no stored action.
	 */
	public static final int DOUBLE_CLICK = 0;

	/**
	 * Compared with multipleClicks in showCallout to pick the callout title rather than the
	 * hotlink title.
	 */
	public static final int SINGLE_CLICK = 1;

	public HotlinkDialog(GuiBuilder resources, Frame frame) {
		super(frame);

		this.resources = resources;

		hotlink = null;
		owner = null;
		markup = null;
		initialized = false;

		calloutText = new JTextArea();

		textField = new JTextField(30);
		tipField = new JTextField(30);
		triggerBox = new JComboBox();

		titleLabel = new JLabel();
		tipLabel = new JLabel();
		triggerLabel = new JLabel();

		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();

		String value = resources.getStringOrDefault(
				"Dialog.Hotlink.ShowHotlinkInfo", "false");
		// Only the exact string "true" turns the info on; null, "TRUE" or any other value leaves
		// it off.
		if (value == null)
			showHotlinkInfo = false;
		else {
			if (!value.equals("true"))
				showHotlinkInfo = false;
			else
				showHotlinkInfo = true;
		}
	}

	/**
	 * Shows the dialog with the text of the given markup above the hotlink
	 * fields.
	 */
	public void showCallout(Hyperlink hotlink, HyperlinkMarkup owner,
			AnchorPointMarkup3D markup, boolean enabled, boolean callout,
			int multipleClicks) {
		try {
			this.hotlink = hotlink;
			this.owner = owner;

			// Must run before contentPanel is used, because buildLayout creates contentPanel on
			// the first call.
			populateFields(enabled);

			this.markup = markup;
			this.callout = callout;

			contentPanel.setVisible(true);

			// markup must be non-null here. Otherwise the exception is caught below and the dialog
			// is not shown.
			Border line = BorderFactory.createLineBorder(markup.getLineColor());
			Border margin = BorderFactory.createEmptyBorder(3, 3, 1, 3);
			// The margin sits outside and the line, drawn in the markup's line color, sits inside
			// it.
			contentPanel.setBorder(BorderFactory.createCompoundBorder(margin,
					line));

			calloutText.setBackground(markup.getFillColor());
			calloutText.setForeground(markup.getFontColor());
			calloutText.setText(markup.getText());
			// The text is editable only when both enabled and callout are true.
			if (enabled) {
				if (callout) {
					calloutText.setEditable(true);
					calloutText.setCaretPosition(0);
					calloutText.requestFocus();
				} else
					calloutText.setEditable(false);
			} else
				calloutText.setEditable(false);

			// cancelAndClose later compares the title with the callout title to decide whether to
			// clear the markup text.
			if (multipleClicks == HotlinkDialog.SINGLE_CLICK)
				this.setTitle(resources.getStringOrDefault(
						"Dialog.Callout.Title", "Enter Callout Text"));
			else
				this.setTitle(resources.getStringOrDefault(
						"Dialog.Hotlink.Title", "Hotlink"));

			// Height 235 leaves room for the hotlink form; 135 shows only the callout text and the
			// buttons.
			if (showHotlinkInfo)
				setSize(403, 235);
			else
				setSize(403, 135);

			JREAware.setLocationRelativeTo(this, this.getParent());
			setVisible(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shows the dialog with the hotlink fields only.
	 */
	public void showHotlink(Hyperlink hotlink, HyperlinkMarkup owner,
			boolean enabled) {
		try {
			this.hotlink = hotlink;
			this.owner = owner;

			populateFields(enabled);

			this.callout = false;

			contentPanel.setVisible(false);

			textField.requestFocus();

			setTitle(resources.getStringOrDefault("Dialog.Hotlink.Title",
					"Hotlink"));

			setSize(403, 171);

			JREAware.setLocationRelativeTo(this, this.getParent());
			setVisible(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Builds the layout on first use and fills the fields from the current
	 * hotlink.
	 */
	private void populateFields(boolean enabled) throws Exception {
		if (!initialized) {
			buildLayout();
			initialized = true;
		}

		// hotlink must be non-null. Callers catch and print any failure here.
		textField.setText(this.hotlink.getHyperlinkText());
		tipField.setText(this.hotlink.getTipText());

		String action = this.hotlink.getSelectedAction();
		// A null or empty action selects double click. Otherwise the key "Dialog.Hotlink." plus
		// the action, for example "Dialog.Hotlink.CtrlClick", is looked up and falls back to the
		// raw action, so the result matches the label added in buildLayout.
		if (action == null || action.equals("")) {
			triggerBox.setSelectedIndex(DOUBLE_CLICK);
		} else {
			String resource = new StringBuffer().append("Dialog.Hotlink.")
					.append(action).toString();
			triggerBox.setSelectedItem(resources.getStringOrDefault(resource,
					action));
		}

		tipField.setEnabled(enabled);
		textField.setEnabled(enabled);
		triggerBox.setEnabled(enabled);
	}

	private void buildLayout() throws Exception {
		String prefix = new String("Dialog.Hotlink.");

		// Default colors only; showCallout replaces them with the markup's fill and font colors.
		calloutText.setBackground(new Color(255, 255, 200));
		calloutText.setEditable(true);
		calloutText.setFont(new Font("SansSerif", Font.PLAIN, 12));
		calloutText.setLineWrap(true);
		calloutText.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane(calloutText);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// Both this panel and fieldsPanel use three rows with the same gaps, so each label lines
		// up with its field.
		JPanel labelPanel = new JPanel(new GridLayout(3, 1, 7, 7));

		StringBuffer buf = new StringBuffer(resources.getStringOrDefault(
				prefix + "Title", "Hotlink")).append(": ");
		titleLabel.setText(buf.toString());
		buf = new StringBuffer(resources.getStringOrDefault(prefix + "TipText",
				"TipText")).append(": ");
		tipLabel.setText(buf.toString());
		buf = new StringBuffer(resources.getStringOrDefault(prefix + "Trigger",
				"Trigger")).append(": ");
		triggerLabel.setText(buf.toString());

		labelPanel.add(titleLabel);
		labelPanel.add(tipLabel);
		labelPanel.add(triggerLabel);

		JPanel fieldsPanel = new JPanel(new GridLayout(3, 1, 7, 7));

		// Labels are added in the same order as triggers, which keeps index i pointing to
		// triggers[i].
		for (int i = 0; i < triggers.length; i++) {
			buf = new StringBuffer(prefix).append(triggers[i]);
			String value = resources.getStringOrDefault(buf.toString(),
					triggers[i]);
			triggerBox.addItem(value);
		}

		JPanel triggerPanel = new JPanel();
		triggerPanel.setLayout(new BoxLayout(triggerPanel, BoxLayout.X_AXIS));
		triggerPanel.add(triggerBox);
		triggerPanel.add(Box.createHorizontalGlue());

		fieldsPanel.add(textField);
		fieldsPanel.add(tipField);
		fieldsPanel.add(triggerPanel);

		JPanel formPanel = new JPanel(new BorderLayout());
		formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		formPanel.add(labelPanel, BorderLayout.WEST);
		formPanel.add(fieldsPanel, BorderLayout.CENTER);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(contentPanel, BorderLayout.CENTER);

		// Without this flag the form is never added; the fields are still filled but stay hidden.
		if (showHotlinkInfo)
			centerPanel.add(formPanel, BorderLayout.SOUTH);

		okButton.setText(resources.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.addActionListener(new BackActionListener(this));
		okButton.setPreferredSize(new Dimension(96, 27));

		cancelButton.setText(resources.getStringOrDefault(
				"Dialog.Button.Cancel", "Cancel"));
		cancelButton.addActionListener(new NextActionListener(this));
		cancelButton.setPreferredSize(new Dimension(96, 27));

		helpButton.setText(resources.getStringOrDefault("Dialog.Button.Help",
				"Help..."));
		helpButton.addActionListener(new StopActionListener(this));
		helpButton.setPreferredSize(new Dimension(96, 27));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		JPanel southPreviewPanel = new JPanel();
		southPreviewPanel.setLayout(new BorderLayout());
		southPreviewPanel
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 7));
		southPreviewPanel.add(buttonPanel, BorderLayout.EAST);

		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(southPreviewPanel, BorderLayout.SOUTH);

		addKeyListener(new AcceleratorKeyAdapter(this));

		addWindowListener(new FrameCloseAdapter(this));

		setResizable(false);
		// Modality makes setVisible(true) in the show methods block until one of the close methods
		// hides the dialog.
		setModal(true);
	}

	/**
	 * Stores the entered values, or clears the hotlink if no text was
	 * entered, and hides the dialog.
	 */
	void applyAndClose() {
		if (hotlink != null) {
			// An empty text field removes the hotlink through its owner. Otherwise the raw trigger
			// name is stored; for example, selected index 2 stores "CtrlClick".
			if (textField.getText().equals(""))
				this.owner.clearHyperlink(this.hotlink);
			else
				this.hotlink.setTexts(textField.getText(), tipField.getText(),
						triggers[triggerBox.getSelectedIndex()]);
		}

		if (this.callout) {
			this.markup.setText(calloutText.getText());
		}

		// References are released so the next show starts clean and the close methods do not act
		// on a stale hotlink.
		this.hotlink = null;
		this.owner = null;
		this.markup = null;

		setVisible(false);
	}

	/**
	 * Discards the edits, removing a hotlink that has no text, and hides the
	 * dialog.
	 */
	public void cancelAndClose() {
		// This checks the hotlink's stored text, not the field, so a hotlink that never had text
		// is removed on cancel.
		if (this.hotlink != null) {
			String text = hotlink.getHyperlinkText();
			if (text == null || text.equals(""))
				this.owner.clearHyperlink(this.hotlink);
		}

		// The markup text is cleared only when the dialog was opened with the callout title, that
		// is, through showCallout with SINGLE_CLICK.
		if (this.callout) {
			String title = this.getTitle();
			boolean calloutTitle = title.equals(resources.getStringOrDefault(
					"Dialog.Callout.Title", "Enter Callout Text"));
			if (calloutTitle) {
				if (markup != null)
					markup.setText(null);
			}
		}

		this.hotlink = null;
		this.owner = null;
		this.markup = null;

		setVisible(false);
	}

	void showHelp() {
		resources.getCommandHandler().runCommand("Dialog_Hotlink");
	}

	/**
	 * Static accessor for the dialog's resources.
	 */
	static GuiBuilder getResources(HotlinkDialog dialog) {
		return dialog.resources;
	}
}
