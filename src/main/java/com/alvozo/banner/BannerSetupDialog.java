/*
 * Shows a modal dialog with a table of a view's banners, where each row has a lock column, a
 * variable label, multi-line text, a font size and a color. The first open builds the layout and
 * reads the variable list from resources, and every open rebuilds the table model and per-row text
 * areas from the view context. Text is edited in BannerTextArea components shared by the text
 * column's renderer and editor, and the combo box inserts variables as "[$label]" tokens. OK
 * copies each text area back to the model, saves the banners and disposes the dialog.
 */
package com.alvozo.banner;

import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.util.JREAware;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class BannerSetupDialog extends JDialog {

    private GuiBuilder resources;
    private ColorChooser colorChooser;

    private boolean initialized;
    private BannerTableModel model;
    private BannerTextArea[] editors;

    /**
     * Both maps are filled by buildUi from the resources, one from display label to variable name
     * and one back; they stay null until the first open.
     */
    Map labelToVariable;
    Map variableToLabel;
    private JComboBox variableCombo;
    private JLabel insertLabel;
    private JTable table;
    private JScrollPane scrollPane;
    private JComboBox fontSizeCombo;
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    private ImageIcon lockedIcon;

    /**
     * Offered in the editable font size column, so a size not listed can also be typed.
     */
    public static final String[] FONT_SIZES = {
        "100%", "90%", "80%", "70%", "60%", "50%", "40%", "30%", "20%", "10%", "10pt", "12pt", "14pt", "18pt", "24pt"
    };

    /**
     * Creates only the bare components; layout, listeners and the variable maps wait for the first
     * open.
     */
    public BannerSetupDialog(Component parent, GuiBuilder resources, ColorChooser colorChooser) throws HeadlessException {
        super(JOptionPane.getFrameForComponent(parent));
        this.resources = resources;
        this.colorChooser = colorChooser;
        this.table = new JTable();
        this.table.getTableHeader().setReorderingAllowed(false);
        this.scrollPane = new JScrollPane(table);
        this.variableCombo = new JComboBox();
        this.insertLabel = new JLabel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.helpButton = new JButton();
        this.initialized = false;
        this.lockedIcon = Utility.getIcon(resources.getString("Dialog.BannerSetup.Locked.Image"));
    }

    public void open(ViewContext viewContext) {
        // buildUi must run before loadModel, since the model and text areas need the variable maps
        // it fills.
        if (!initialized) {
            buildUi();
            initialized = true;
        }

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new SelectionHandler(this, table));
        loadModel(viewContext);
        setControlsEnabled(false);
        setVisible(true);
        JREAware.requestFocusJRE(cancelButton);
    }

    /**
     * Reloads the banners of the active view into the table while the dialog is open.
     */
    public void refresh() {
        // Reuses the view context of the current model; before the first open there is no model,
        // so nothing happens.
        if (isVisible() && model != null) {
            loadModel(model.context);
        }
    }

    private void loadModel(ViewContext viewContext) {
        // JTable.setModel rebuilds the columns from the new model, so every renderer, editor and
        // width below must be applied again after it.
        this.model = new BannerTableModel(resources, viewContext, labelToVariable, variableToLabel);
        table.setModel(model);
        table.getColumnModel().getColumn(0).setCellRenderer(new LockedIconRenderer(lockedIcon));

        // assign gray background and black foreground to Variable column
        DefaultTableCellRenderer varRenderer = new DefaultTableCellRenderer();
        varRenderer.setBackground(Color.lightGray);
        varRenderer.setForeground(Color.black);
        table.getColumnModel().getColumn(1).setCellRenderer(varRenderer);

        // editors uses the model to determine the number of rows
        this.editors = new BannerTextArea[model.getRowCount()];
        for (int i = 0; i < model.getRowCount(); i++) {
            // Each row gets its own text area bound to column 2; the renderer and editor both
            // index this array by row, so its length must match the model's row count.
            editors[i] = new BannerTextArea(table, resources, variableToLabel, i, 2);
        }
        TableColumn fsColumn = table.getColumnModel().getColumn(2);
        fsColumn.setCellEditor(new TextCellEditor(editors, 2));
        fsColumn.setCellRenderer(new TextAreaRenderer(editors));

        fontSizeCombo = new JComboBox(FONT_SIZES);
        fontSizeCombo.setEditable(true);
        table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(fontSizeCombo));
        TableColumn fontColColumn = table.getColumnModel().getColumn(4);
        fontColColumn.setCellEditor(new ColorCellEditor(resources, colorChooser));
        fontColColumn.setCellRenderer(new ColorCellRenderer(true));

        setColumnWidths();
    }

    private void buildUi() {
        Container parentPanel = getContentPane();
        parentPanel.setLayout( new BorderLayout() );
        setTitle(resources.getStringOrDefault("Dialog.BannerSetup.Title", "Banner Setup"));
        JPanel padPanel = new JPanel(new BorderLayout());
        JPanel insertPanel = new JPanel(new FlowLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout());
        okButton.setText(resources.getStringOrDefault("Dialog.Button.OK",     "OK"));
        // Each mnemonic is the first character of its resource string, so these strings must not
        // be empty.
        okButton.setMnemonic(resources.getStringOrDefault("Dialog.OKBtn.Mnemonic",   "k").charAt(0));
        okButton.addActionListener( new OkListener(this) );

        cancelButton.setText(resources.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
        cancelButton.setMnemonic(resources.getStringOrDefault("Dialog.CancelBtn.Mnemonic", "c").charAt(0));
        cancelButton.addActionListener( new CancelListener(this) );

        helpButton.setText(resources.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.setMnemonic(resources.getStringOrDefault("Dialog.HelpBtn.Mnemonic",   "h").charAt(0));
        helpButton.addActionListener( new HelpListener(this) );

        // load up list of variables
        labelToVariable = new Hashtable();
        variableToLabel = new Hashtable();
        // The resource holds comma-separated variable names, and each name's label comes from
        // "Banner.Variable.<name>.Name", e.g. name X is shown with the string under
        // "Banner.Variable.X.Name".
        String variables = resources.getString("Banner.Variables");
        for (StringTokenizer st = new StringTokenizer(variables, ","); st.hasMoreTokens();) {
            String name = st.nextToken();
            String english = resources.getString("Banner.Variable." + name + ".Name");
            // The combo box lists labels rather than names; a repeated label replaces its earlier
            // entry in labelToVariable but appears twice in the combo box.
            labelToVariable.put(english, name);
            variableToLabel.put(name, english);
            variableCombo.addItem(english);
        }
        insertLabel = new JLabel(resources.getStringOrDefault("Dialog.BannerSetup.ListButton", "Insert Variable"));
        variableCombo.addActionListener(new InsertVariableListener(this));

        insertPanel.add(insertLabel);
        insertPanel.add(variableCombo);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        padPanel.add(insertPanel, BorderLayout.WEST);
        padPanel.add(buttonPanel, BorderLayout.EAST);
        parentPanel.add(padPanel, BorderLayout.SOUTH);
        parentPanel.add(scrollPane, BorderLayout.CENTER);

        // Closing the window disposes it without saving; only OK calls commitEdits.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(600, 320);
        JREAware.setLocationRelativeTo(this, getParent());
        setResizable(true);
        // Being modal, the setVisible call in open blocks its caller until the dialog is disposed.
        setModal(true);
    }

    void applyAndClose() {
        // Pushes each text area's current text into the model first, so text not yet written by a
        // key event still reaches saveBanners.
        for (int i = 0; i < editors.length; i++) {
            editors[i].saveToTable();
        }
        commitEdits();
        dispose();
    }
    /**
     * Disposes without calling commitEdits, so saveBanners does not run.
     */
    void cancel() {
        dispose();
    }
    void showHelp() {
        resources.commandHandler.runCommand("Dialog_BannerSetup");
    }
    void insertSelectedVariable() {
        insertVariable((String)variableCombo.getSelectedItem());
    }

    public void commitEdits() {
        if (model != null) {
            model.saveBanners();
        }
    }

    void insertVariable(String variableName) {
        // The label goes in at the caret of the selected row's text area as a token, e.g. label
        // Date becomes "[$Date]"; rows the model reports as not enabled are left alone.
        int r = table.getSelectedRow();
        if (model.isRowEnabled(r)) {
            String temp = "[$" + variableName + "]";
            BannerTextArea editor = editors[r];
            editor.insertText(temp);
        }
    }
    /**
     * Only the insert label and combo box follow this flag; the table and buttons stay usable.
     */
    protected void setControlsEnabled(boolean b) {
        insertLabel.setEnabled(b);
        variableCombo.setEnabled(b);
    }

    /**
     * Column 2 gets no width limit, so it takes the space the other columns leave.
     */
    private void setColumnWidths() {

        TableColumn enabledCol = table.getColumnModel().getColumn(0);
        enabledCol.setMaxWidth(20);
        enabledCol.setHeaderRenderer(new IconHeaderRenderer(lockedIcon));

        TableColumn varCol = table.getColumnModel().getColumn(1);
        varCol.setPreferredWidth(120);
        varCol.setMaxWidth(120);

        TableColumn roCol = table.getColumnModel().getColumn(3);
        roCol.setPreferredWidth(60);
        roCol.setMaxWidth(120);

        TableColumn boCol = table.getColumnModel().getColumn(4);
        boCol.setMaxWidth(60);
    }

}
