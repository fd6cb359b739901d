/*
 * Builds and runs a modal print setup dialog that copies values between a PrintSettings object and
 * four tabs of controls: page, what to print, how to print, and banner and highlight options. The
 * constructor first loads the settings and a page-size table from GuiBuilder string resources, and
 * only then builds the UI, because buildUi fills the size combo from that table and reads the
 * region from settings. Each display call clears the print flag, loads settings into the controls,
 * centers the dialog and shows it. OK and Print write the controls back through saveSettings,
 * while Cancel only hides, so edits are dropped on the next load. The table of page-size names is
 * shared by the size label, saving, and putPageSize.
 */
package com.alvozo.client;

import com.alvozo.ui.ErrorDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.JREAware;
import com.alvozo.util.LocaleUtility;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * <p>
 *  Print setup dialog.
 * </p>
 */

public class PrintSetupDialog
    extends JDialog {

    /**
     * Maps each displayed page-size name to its PaperSize. loadPageSizes fills it, updateSizeLabel
     * and saveSettings look names up in it, and putPageSize replaces the custom entry.
     */
    private Hashtable printSettingsHashtable;
    /**
     * Persisted print options: loadSettings reads them into the controls and saveSettings writes
     * the controls back.
     */
    private PrintSettings settings;
    /**
     * Page-size names in resource order with duplicates dropped; this order becomes the order of
     * the sizeCombo entries, so a given combo index always refers to the same position in this
     * list.
     */
    private Vector pageSizeNames;
    private GuiBuilder context;
    /**
     * Prepended to most resource keys, so "Title" is looked up as "Dialog.PrintSetup.Title".
     */
    private String keyPrefix = new String("Dialog.PrintSetup.");
    /**
     * Localized name of the custom page size; putPageSize always stores the custom PaperSize under
     * this key.
     */
    private String customSizeName;
    /**
     * Last region code taken from settings or saved by saveSettings (0 entire page, 1 visible
     * area); setControlsEnabled writes it back when a non-custom size is chosen.
     */
    private int region;
    /**
     * Set only by printPressed and cleared by every display call; callers read it through
     * isPrintRequested after the modal show returns.
     */
    private boolean printRequested = false;
    
    JTabbedPane tabbedPane;
    /**
     * Reassigned to a new group for each set of mutually exclusive radios, so the field ends up
     * holding only the color group; each earlier set stays exclusive because its radios were added
     * before the field moved on.
     */
    ButtonGroup buttonGroup;

    JPanel pagePanel = new JPanel();    // layout - BorderLayout
    JPanel orientationPanel = new JPanel(); // layout - BoxLayout - pagePanel center
    JPanel portraitRow = new JPanel();  // layout - BoxLayout
    JPanel landscapeRow = new JPanel(); // layout - BoxLayout
    JPanel bestFitRow = new JPanel(); //layout - BoxLayout

    JLabel portraitIcon = new JLabel();
    JRadioButton portraitRadio = new JRadioButton();
    JLabel landscapeIcon = new JLabel();
    JRadioButton landscapeRadio = new JRadioButton();
    JLabel bestFitIcon = new JLabel();
    JRadioButton bestFitRadio = new JRadioButton();

    JPanel marginsPanel = new JPanel(); // pagePanel east
    JLabel leftLabel = new JLabel();
    JTextField leftField = new JTextField( 6 );
    JLabel rightLabel = new JLabel();
    JTextField rightField = new JTextField( 6 );
    JLabel topLabel = new JLabel();
    JTextField topField = new JTextField( 6 );
    JLabel bottomLabel = new JLabel();
    JTextField bottomField = new JTextField( 6 );
    /**
     * Index 0 is inches and index 1 is centimeters; loadSettings and saveMarginScale test index 1
     * to detect centimeters.
     */
    JComboBox unitCombo = new JComboBox();

    JPanel sizePanel = new JPanel();   // pagePanel north - layout - BoxLayout
    JLabel sizeLabel = new JLabel();
    /**
     * Lists the names from pageSizeNames; the selected name is the key used to look up the
     * PaperSize in printSettingsHashtable.
     */
    JComboBox sizeCombo = new JComboBox();
    /**
     * Shows the selected paper's width x height and unit, filled by updateSizeLabel.
     */
    JLabel customSizeInfoLabel = new JLabel();

    JPanel printWhatPanel = new JPanel(); // layout - FlowLayout
    JPanel regionPanel = new JPanel(); // printWhatPanel - layout - GridLayout(3, 1)
    JLabel regionLabel = new JLabel(); // Region:
    JRadioButton entirePageRadio = new JRadioButton();
    JRadioButton visibleAreaRadio = new JRadioButton();

    JPanel layersPanel = new JPanel(); // printWhatPanel - layout - GridLayout(3, 1)
    JLabel layersLabel = new JLabel(); // Layers:
    JRadioButton allLayersRadio = new JRadioButton();
    JRadioButton visibleLayersRadio = new JRadioButton();

    JPanel markupsPanel = new JPanel(); // printWhatPanel - layout - GridLayout(3, 1)
    JLabel markupsLabel = new JLabel(); // Markups:
    JRadioButton allMarkupRadio = new JRadioButton();
    JRadioButton visibleMarkupRadio = new JRadioButton();

    JPanel howPanel = new JPanel(); // layout - BorderLayout
    JPanel topRow = new JPanel(); // layout - FlowLayout(FlowLayout.LEFT, 30, 20)
    JPanel bottomRow = new JPanel(); // layout - FlowLayout(FlowLayout.LEFT, 30, 20)

    JPanel qualityLabelPanel = new JPanel();
    JPanel qualityComboPanel = new JPanel();
    JPanel qualityRow = new JPanel(); // topRow - layout - BorderLayout(5, 5)
    JPanel checkRow = new JPanel(); // bottomRow - layout - GridLayout(2, 0)
    JCheckBox rasterizeCheck = new JCheckBox();
    JLabel scaleLabel = new JLabel();
    /**
     * Created in buildUi rather than here because its items come from the "ZoomFactor" resource,
     * which needs the context.
     */
    JComboBox zoomCombo;
    JCheckBox centerCheck = new JCheckBox();

    JPanel colorRow = new JPanel(); // topRow - layout - BorderLayout(5, 5)
    JLabel colorLabel = new JLabel();
    JPanel colorLabelPanel = new JPanel();
    JPanel colorRadioPanel = new JPanel();
    JRadioButton bilevelRadio = new JRadioButton();
    JRadioButton colorRadio = new JRadioButton();

    JLabel qualityLabel = new JLabel();
    /**
     * Entries 0, 1 and 2 correspond to stored print quality codes 1, 2 and 3.
     */
    JComboBox qualityCombo = new JComboBox();

    JPanel translucentPanel = new JPanel();
    JPanel hatchPanel = new JPanel();
    JPanel bannerPanel = new JPanel();
    JCheckBox hatchCheck = new JCheckBox();
    JCheckBox outlineCheck = new JCheckBox();
    JLabel bannerWidthLabel = new JLabel();
    JTextField bannerWidthField = new JTextField();

    JPanel buttonPanel = new JPanel(); // -- layout - BoxLayout(X_AXIS)
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    /**
     * Its visibility is set on each display call, so the same dialog can be shown with or without
     * a Print option.
     */
    JButton printButton = new JButton();
    
    /**
     * <p>
     * Creates a new PrintSetupDialog.
     * </p>
     * 
     * @param owner a <code>Frame</code> value
     * @param context a <code>GuiBuilder</code> value
     */
    public PrintSetupDialog( Frame owner, GuiBuilder context ) {
        // Modal, so show blocks the caller until one of the closing handlers hides the dialog.
        super( owner, true );
        this.context = context;

        // Any exception while loading or building is printed and swallowed, which can leave the
        // dialog partly built.
        try {
            // Settings and page sizes must be loaded before buildUi, since buildUi reads
            // settings.getRegion and iterates pageSizeNames.
            settings = new PrintSettings();
            settings.loadSettings( context );
            loadPageSizes();
            buildUi();
            // Sizes the dialog to its preferred layout; buildUi turned off resizing, so this size
            // stays fixed.
            pack();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog with no owner frame.
     */
    public PrintSetupDialog( GuiBuilder context ) {
        this( null, context );
    }

    /**
     *  Display the Print Setup dialog.
     */
    public void display( boolean isPrintVisible ) {
        // Cleared so a Print press from an earlier showing does not carry over into this one.
        printRequested = false;
        printButton.setVisible( isPrintVisible );
        // Controls are refreshed from settings on each showing, so edits abandoned with Cancel do
        // not reappear.
        loadSettings();
        centerDialog();
        // Blocks until the dialog is hidden, because the dialog is modal.
        this.show();
    }

    /**
     * <p>
     * Centers this dialog in its parent.
     * 
     */
    private void centerDialog() {
        // Positions the dialog relative to its parent through the JREAware helper.
        JREAware.setLocationRelativeTo( this, this.getParent() );
    }

    /**
     * <p>
     * Load the Page Size list.  Format = PageSizes=Letter,Legal,...
     * Each PageSize.name entry holds name,width,height,unit.
     * </p>
     */
    
    private void loadPageSizes() {

        // Both collections are recreated, so a second call starts from an empty table.
        printSettingsHashtable = new Hashtable();
        pageSizeNames = new Vector();

        // The list is a comma-separated string of keys; a missing entry leaves both collections
        // empty and the size combo without items.
        String sizeListString = context.getString("PageSizes");
        
        if (sizeListString == null)
            return;

        StringTokenizer tokenizer = new StringTokenizer( sizeListString, "," );
        
        while (tokenizer.hasMoreTokens()) {
            String name = tokenizer.nextToken();
            // Each listed name is looked up as "PageSize.<name>"; names that have no entry are
            // skipped.
            String sizeString = context.getString( "PageSize."+name );
                    
            if( sizeString != null ) {
                StringTokenizer sizeTokenizer = new StringTokenizer(
                        sizeString, "," );
                        
                // Only values with exactly four comma-separated fields are accepted, for example
                // "Letter,8.5,11,1" as name, width, height and unit; any other count is ignored.
                if( sizeTokenizer.countTokens() == 4 ) {
                                            
                    String sizeName = new String( sizeTokenizer.nextToken() );
                    // A non-numeric width, height or unit throws NumberFormatException out of this
                    // method, which the constructor catches before buildUi runs.
                    Double sizeWidth = new Double( sizeTokenizer.nextToken() );
                    Double sizeHeight = new Double( sizeTokenizer.nextToken() );
                    Integer sizeUnit = new Integer( sizeTokenizer.nextToken() );

                    // load i18n string or original string
                    if( sizeName.equals( "Letter" ) )
                        sizeName = context.getStringOrDefault(keyPrefix +
                                "PageSize.Letter", sizeName );
                    else if( sizeName.equals( "Legal" ) )
                        sizeName = context.getStringOrDefault(keyPrefix +
                                "PageSize.Legal", sizeName );
                    else if( sizeName.equals( "Custom" ) )
                        sizeName = context.getStringOrDefault(keyPrefix +
                                "PageSize.Custom", sizeName );
            
                    // Names are compared after localization, so if two entries map to the same
                    // display name, the first one wins. The table key is the name inside the
                    // value, not the token from the list.
                    if( !pageSizeNames.contains( sizeName ) ) {
                        double width = sizeWidth.doubleValue();
                        double height = sizeHeight.doubleValue();
                        int unit = sizeUnit.intValue();
                        PaperSize paperSize = new PaperSize( sizeName, width,
                                height, unit );
                        printSettingsHashtable.put( sizeName, paperSize );
                        pageSizeNames.addElement( sizeName );
                    }
                }
            }
        }
    }

    void buildUi() throws Exception {
        // Captured so setControlsEnabled can restore the region after a custom size forced it to
        // the visible area.
        region = settings.getRegion();

        setTitle(context.getStringOrDefault(keyPrefix + "Title", "Print Setup"));
        // Handles key events on the dialog itself through PrintSetupKeyAdapter.
        addKeyListener( new PrintSetupKeyAdapter(this));
        // Fixed size; pack in the constructor sets it once.
        setResizable( false );

        //page panel
        pagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Leaves 20-pixel gaps between the orientation, margins and size areas.
        pagePanel.setLayout(new BorderLayout(20, 20));

        //page - orientation panel
        buttonGroup = new ButtonGroup();
        // Icons come from Utility.getIcon by file name; each row is icon, 7-pixel gap, radio, then
        // glue that pushes the pair to the left.
        portraitIcon.setIcon( Utility.getIcon( "Portrait.gif" ) );
        portraitRadio.setText(context.getStringOrDefault(keyPrefix +
                "Portrait.Radio", "Portrait"));
        portraitRadio.addActionListener(
            new LoadListener(this ));

        portraitRow.setLayout( new BoxLayout( portraitRow, BoxLayout.X_AXIS ) );
        portraitRow.add( portraitIcon );
        portraitRow.add( Box.createRigidArea( new Dimension( 7, 0 )));
        portraitRow.add( portraitRadio );
        portraitRow.add( Box.createHorizontalGlue() );

        // The three orientation radios share one group, so exactly one can be selected at a time.
        buttonGroup.add( portraitRadio );

        landscapeIcon.setIcon( Utility.getIcon( "Landscape.gif" ) );
        landscapeRadio.setText(context.getStringOrDefault(keyPrefix +
                "Landscape.Radio", "Landscape"));
        landscapeRadio.addActionListener(
            new SaveListener( this ) );
        landscapeRow.setLayout( new BoxLayout( landscapeRow, BoxLayout.X_AXIS ) );
        landscapeRow.add( landscapeIcon );
        landscapeRow.add( Box.createRigidArea( new Dimension( 7, 0 ) ) );
        landscapeRow.add( landscapeRadio );
        landscapeRow.add( Box.createHorizontalGlue() );
        
        buttonGroup.add( landscapeRadio );
       
        bestFitIcon.setIcon( Utility.getIcon( "BestFit.gif" ) );
        bestFitRadio.setText(context.getStringOrDefault(keyPrefix +
                "BestFit.Radio", "Best fit") );
        bestFitRadio.addActionListener(
            new OkListener( this ) );
        buttonGroup.add( bestFitRadio );

        bestFitRow.setLayout( new BoxLayout( bestFitRow, BoxLayout.X_AXIS ) );
        bestFitRow.add( bestFitIcon );
        bestFitRow.add( Box.createRigidArea( new Dimension( 7, 0 ) ) );
        bestFitRow.add( bestFitRadio );
        bestFitRow.add( Box.createHorizontalGlue() );

        orientationPanel.setBorder(BorderFactory.createTitledBorder(
            context.getStringOrDefault(keyPrefix + "Orientation.Label",
            "Orientation:")));
        // Stacks the three orientation rows vertically inside the titled border.
        orientationPanel.setLayout( new BoxLayout(orientationPanel, BoxLayout.Y_AXIS) );
        orientationPanel.add( portraitRow );
        orientationPanel.add( landscapeRow );
        orientationPanel.add( bestFitRow );


        //page - size panel
        sizePanel.setLayout( new BoxLayout(sizePanel, BoxLayout.X_AXIS) );
        // The 20-pixel top padding separates the size row from the tab header.
        sizePanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

        sizeLabel.setText(context.getStringOrDefault(keyPrefix +
                "Size.Label", "Size:"));
        // 4 is SwingConstants.RIGHT.
        sizeLabel.setHorizontalAlignment(4); // align right
        sizePanel.add( sizeLabel );
        sizePanel.add( Box.createRigidArea(new Dimension(3, 0)) );

        // Adds entries in pageSizeNames order, which isCustomSize relies on when it tests for
        // index 2.
        Iterator it = pageSizeNames.iterator();

        while( it.hasNext() ) {
            String sizeName = (String) it.next();
            sizeCombo.addItem( sizeName );
        }

        // get i18n custom name and add listener to update the size label
        customSizeName = context.getStringOrDefault(keyPrefix + "PageSize.Custom", "Custom" );
        
        sizeCombo.addActionListener(
        new ClearListener(this));
        
        sizePanel.add( sizeCombo );
        sizePanel.add( Box.createRigidArea( new Dimension( 3, 0 ) ) );

        // The literal key equals keyPrefix + "CustomSize"; the trailing "..." marks that the
        // button opens another dialog.
        String customSizeText = context.getStringOrDefault(
            "Dialog.PrintSetup.CustomSize","Custom Size") + "...";
        JButton customSizeButton = new JButton();

        customSizeButton.setText(customSizeText);
        customSizeButton.addActionListener(
            new PrintListener(this));
        
        // 2 is SwingConstants.LEFT.
        customSizeInfoLabel.setHorizontalAlignment(2);
        sizePanel.add( customSizeInfoLabel );
        sizePanel.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
        sizePanel.add( customSizeButton );
        sizePanel.add( Box.createHorizontalGlue() );

        //page - margins panel
        Border marginsMarginBorder = BorderFactory.createEmptyBorder(
            0, 3, 3, 3 );
        // A grid of 4 rows by 3 columns with 5-pixel gaps; the fill order below sets which control
        // lands in which cell.
        marginsPanel.setLayout( new GridLayout( 4, 3, 5, 5 ) );
        marginsPanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(context.getStringOrDefault(
                keyPrefix + "Margins.Label", "Margins (inches):")), marginsMarginBorder ) );

        // The same resource keys are used for the unit labels in updateSizeLabel, so both places
        // show matching text.
        String inches = context.getStringOrDefault("Dialog.Units.in", "in.");

        unitCombo.addItem( inches );
        
        String cm = context.getStringOrDefault("Dialog.Units.cm", "cm");

        unitCombo.addItem( cm );

        // The default margin unit follows the default locale: centimeters when LocaleUtility
        // reports it as metric, otherwise inches.
        if( LocaleUtility.isMetric( Locale.getDefault() ))
            unitCombo.setSelectedItem( cm );
        else
            unitCombo.setSelectedItem( inches );
            
        // Must run after the unit selection above because it reads the combo: with centimeters the
        // unit scale becomes 2.54, otherwise 1.
        saveMarginScale( 2.54 );
        
        leftLabel.setText(context.getStringOrDefault(keyPrefix +
                "Left.Label", "Left:"));
        // The four margin fields each get a key, focus and action listener, all constructed with
        // this dialog.
        leftField.addKeyListener(
            new KeyTypeForwarderOne(this));
        leftField.addFocusListener(
            new FocusLossListener(this));
        leftField.addActionListener(
            new FitScaleListener(this));

        rightLabel.setText(context.getStringOrDefault(keyPrefix +
                "Right.Label", "Right:"));
        rightField.addKeyListener(
            new KeyTypeForwarderTwo(this));
        rightField.addFocusListener(
            new FocusLostAdapter(this));
        rightField.addActionListener(
            new ZoomInListener(this));

        topLabel.setText(context.getStringOrDefault(keyPrefix +
                "Top.Label", "Top:"));
        topField.addKeyListener(
            new KeyTypeForwarderThree(this));
        topField.addFocusListener(
            new FocusLostListener(this));
        topField.addActionListener(
            new ZoomOutListener(this));

        bottomLabel.setText(context.getStringOrDefault(keyPrefix +
                "Bottom.Label", "Bottom:"));
        bottomField.addKeyListener(
            new KeyTypeForwarderFour(this));
        bottomField.addFocusListener(
            new FocusLostListener2(this));
        bottomField.addActionListener(
            new ZoomScaleListener(this));

        // The cells fill row by row: top label, field and unit combo; bottom label, field and a
        // blank panel; left label, field and a blank panel; right label and field. The last cell
        // stays empty.
        marginsPanel.add( topLabel );
        marginsPanel.add( topField );
        marginsPanel.add( unitCombo );
        marginsPanel.add( bottomLabel );
        marginsPanel.add( bottomField );
        marginsPanel.add( new JPanel() );
        marginsPanel.add( leftLabel );
        marginsPanel.add( leftField );
        marginsPanel.add( new JPanel() );
        marginsPanel.add( rightLabel );
        marginsPanel.add( rightField );

        // Orientation takes the center, margins the east side, and the size row the top of the
        // Page tab.
        pagePanel.add( orientationPanel, BorderLayout.CENTER );
        pagePanel.add( marginsPanel, BorderLayout.EAST );
        pagePanel.add( sizePanel, BorderLayout.NORTH );
        
        //Print What panel.
        
        printWhatPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 50, 50) );

        //Printable Region panel.
        
        regionPanel.setLayout( new GridLayout(3, 1) );
        // The three column panels of the "Print what" tab each hold a label and two radios in a 3
        // x 1 grid.
        printWhatPanel.add( regionPanel );

        regionLabel.setText(context.getStringOrDefault(keyPrefix +
                "Region.Label", "Region:"));
        regionPanel.add( regionLabel );
        
        // A new group per column keeps the region, layers and markups choices independent of each
        // other and of orientation.
        buttonGroup = new ButtonGroup();
        entirePageRadio.setText(context.getStringOrDefault(keyPrefix +
                "EntirePage.Radio", "Entire page"));
        buttonGroup.add( entirePageRadio );
        regionPanel.add( entirePageRadio );
        
        visibleAreaRadio.setText(context.getStringOrDefault(keyPrefix +
                "VisibleArea.Radio", "Visible area"));
        buttonGroup.add( visibleAreaRadio );
        regionPanel.add( visibleAreaRadio );

        //Layers panel.
        
        layersPanel.setLayout( new GridLayout(3, 1) );
        printWhatPanel.add( layersPanel );

        layersLabel.setText(context.getStringOrDefault(keyPrefix +
                "Layers.Label", "Layers:"));
        layersPanel.add( layersLabel );
        
        buttonGroup = new ButtonGroup();
        allLayersRadio.setText(context.getStringOrDefault(keyPrefix +
                "All.Radio", "All"));
        buttonGroup.add( allLayersRadio );
        layersPanel.add( allLayersRadio );
        
        visibleLayersRadio.setText(context.getStringOrDefault(keyPrefix +
                "Visible.Radio", "Visible"));
        buttonGroup.add( visibleLayersRadio );
        layersPanel.add( visibleLayersRadio );

        //Markups panel.
        
        markupsPanel.setLayout( new GridLayout(3, 1) );
        printWhatPanel.add( markupsPanel );

        markupsLabel.setText(context.getStringOrDefault(keyPrefix +
                "Markups.Label", "Markups:"));
        markupsPanel.add( markupsLabel );
        
        buttonGroup = new ButtonGroup();
        allMarkupRadio.setText(context.getStringOrDefault(keyPrefix +
                "AllMarkup.Radio", "All"));
        buttonGroup.add( allMarkupRadio );
        markupsPanel.add( allMarkupRadio );
        
        visibleMarkupRadio.setText(context.getStringOrDefault(keyPrefix +
                "VisibleMarkup.Radio", "Visible"));
        buttonGroup.add( visibleMarkupRadio );
        markupsPanel.add( visibleMarkupRadio );

        //Print How panel.

        howPanel.setLayout( new BorderLayout() );
        
        // Quality, scale and color options sit in the top row; the check boxes sit in the bottom
        // row.
        howPanel.add( topRow, BorderLayout.NORTH );

        howPanel.add( bottomRow, BorderLayout.SOUTH );

        topRow.setLayout( new FlowLayout( FlowLayout.LEFT, 30, 20) );
        topRow.add( qualityRow );
        topRow.add( colorRow );

        bottomRow.setLayout( new FlowLayout( FlowLayout.LEFT, 30, 20) );
        bottomRow.add( checkRow );
        
        //Print quality layout.

        qualityLabel.setText(context.getStringOrDefault(keyPrefix +
                "PrintQuality.Label", "Print Quality:"));
        qualityLabel.setHorizontalAlignment(4); // align right
        
        qualityCombo.addItem(context.getStringOrDefault(keyPrefix +
                "PrintQuality.Full", "Full Print"));
        qualityCombo.addItem(context.getStringOrDefault(keyPrefix +
                "PrintQuality.Smart", "Smart Print"));
        qualityCombo.addItem(context.getStringOrDefault(keyPrefix +
                "PrintQuality.Quick", "Quick Print"));

        scaleLabel.setText(context.getStringOrDefault(keyPrefix +
                "Scale.Label", "Scale:"));
        scaleLabel.setHorizontalAlignment(4); // align right

        // Items come from the "ZoomFactor" resource split by GuiBuilder.splitList; loadSettings
        // and saveSettings treat the first three indexes as the special scale values -1, 0 and -2.
        zoomCombo = new JComboBox(GuiBuilder.splitList(context.getString("ZoomFactor")));
        // Editable so a percentage can be typed; typed text that is not in the list gives selected
        // index -1.
        zoomCombo.setEditable( true );
        // The listeners go on the editor component because typed keys and focus changes reach the
        // editor, not the combo itself.
        zoomCombo.getEditor().getEditorComponent().addKeyListener(
            new KeyTypeSecondaryForwarder(this));
        zoomCombo.getEditor().getEditorComponent().addFocusListener(
            new PrintSetupDialog_zoomCombo_FocusAdapter(this));
        zoomCombo.addActionListener(
            new CancelListener(this));

        // Two rows with the column count derived from the component count; labels and combos sit
        // in parallel grids so each label lines up with its combo.
        qualityLabelPanel.setLayout( new GridLayout(2, 0, 5, 5) );
        qualityLabelPanel.add( qualityLabel );
        qualityLabelPanel.add( scaleLabel );
        
        qualityComboPanel.setLayout( new GridLayout(2, 0, 5, 5) );
        qualityComboPanel.add( qualityCombo );
        qualityComboPanel.add( zoomCombo );

        qualityRow.setLayout( new BorderLayout(5, 5) );
        qualityRow.add( qualityLabelPanel, BorderLayout.WEST );
        qualityRow.add( qualityComboPanel, BorderLayout.CENTER );
        
        // Two rows: rasterize on top and center-on-page below. The second add of the same check
        // box only moves it within this panel.
        checkRow.setLayout(new GridLayout(2, 0) );
        checkRow.add(rasterizeCheck);
        rasterizeCheck.setText(context.getStringOrDefault(keyPrefix +
                "RasterizePrint.Check", "Rasterize"));
        checkRow.add(rasterizeCheck);
        centerCheck.setText(context.getStringOrDefault(keyPrefix +
                "CenterOnPage.Check", "Center on page"));
        checkRow.add( centerCheck );

        //Color Layout.
        
        colorLabelPanel.setLayout( new GridLayout(2, 0) );
        colorRadioPanel.setLayout( new GridLayout(2, 0) );

        colorRow.setLayout( new BorderLayout(5, 5) );
        colorLabel.setText(context.getStringOrDefault(keyPrefix +
                "Color.Label", "Color:"));
        colorLabel.setHorizontalAlignment(4); // align right

        colorRow.add( colorLabelPanel, BorderLayout.WEST );
        colorLabelPanel.add(colorLabel);

        // The color group makes bilevel and color mutually exclusive.
        buttonGroup = new ButtonGroup();
        bilevelRadio.setText(context.getStringOrDefault(keyPrefix +
                "Bilevel.Radio", "Bilevel"));
        buttonGroup.add(bilevelRadio);
        
        colorRow.add( colorRadioPanel, BorderLayout.CENTER );

        colorRadio.setText(context.getStringOrDefault(keyPrefix +
                "ColorOrGrayscale.Radio", "Color or grayscale"));
        buttonGroup.add(colorRadio);

        colorRadioPanel.add(bilevelRadio);
        colorRadioPanel.add(colorRadio);

        //Translucent print options
        
        translucentPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 50, 50) );
        hatchCheck.setText(context.getStringOrDefault(keyPrefix +
                "HatchPattern.Check", "Use Hatch Pattern"));
        translucentPanel.add( hatchPanel );
        hatchPanel.setLayout( new GridLayout(2, 1) );
        hatchPanel.add( hatchCheck );
        
        outlineCheck.setText(context.getStringOrDefault(keyPrefix +
                "OutlinedBanner.Check", "Outline Banner"));
        // The outline check box gets its own action listener, constructed with this dialog.
        outlineCheck.addActionListener(
                new ApplyListener(this));
        hatchPanel.add( outlineCheck );
        
        bannerWidthLabel.setHorizontalAlignment(4);
        bannerWidthLabel.setText(context.getStringOrDefault(keyPrefix +
                "BannerOutlineWidth.Label", "Banner Outline Weight:"));
        // The banner weight field gets a key listener constructed with this dialog.
        bannerWidthField.addKeyListener(
            new PrintSetupDialog_bannerWidthField_keyAdapter(this));
        
        bannerPanel.setLayout( new GridLayout( 2, 1 ) );
        bannerPanel.add( bannerWidthLabel );
        bannerPanel.add( bannerWidthField );
        
        translucentPanel.add( bannerPanel );
                
        //Bottom button panel.
        
        okButton.setText(context.getStringOrDefault("Dialog.Button.OK", "OK"));
        // The OK, Cancel, Help and Print buttons each get a listener constructed with this dialog.
        okButton.addActionListener(
            new BrowseListener(this));

        cancelButton.setText(context.getStringOrDefault( "Dialog.Button.Cancel", "Cancel" ));
        cancelButton.addActionListener(
            new PreviewListener(this));
        
        helpButton.setText(context.getStringOrDefault("Dialog.Button.Help", "Help..."));
        helpButton.addActionListener(
            new HelpListener(this));
        
        printButton.setText(context.getStringOrDefault("Dialog.Button.Print", "Print..."));
        printButton.addActionListener(
            new ResetListener(this));

        //Compose dialog.
        
        tabbedPane = new JTabbedPane();

        // Tabs appear in this order: Page, Print what, Print how, Banner & Highlight Options.
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        tabbedPane.addTab( context.getStringOrDefault( keyPrefix +
                "Page.Border", "Page"), pagePanel );
        tabbedPane.addTab( context.getStringOrDefault( keyPrefix +
                "PrintWhat.Border", "Print what"), printWhatPanel );
        tabbedPane.addTab(context.getStringOrDefault(keyPrefix +
                "PrintHow.Border", "Print how"), howPanel);
        tabbedPane.addTab( context.getStringOrDefault(keyPrefix +
                "TranslucentPrint.Border", "Banner & Highlight Options"), translucentPanel);
        
        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ));
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 0, 7, 7, 7 ));
        
        // Leading glue right-aligns the buttons, with 7-pixel spacing between them.
        buttonPanel.add( Box.createHorizontalGlue() );
        buttonPanel.add( printButton );
        buttonPanel.add( Box.createRigidArea( new Dimension( 7, 0 ) ));
        buttonPanel.add( okButton );
        buttonPanel.add( Box.createRigidArea( new Dimension( 7, 0 ) ));
        buttonPanel.add( cancelButton );
        buttonPanel.add( Box.createRigidArea( new Dimension( 7, 0 ) ));
        buttonPanel.add( helpButton );

        // The tabs take the west side of the content pane and the buttons take the bottom.
        this.getContentPane().add( tabbedPane, BorderLayout.WEST );
        this.getContentPane().add( buttonPanel, BorderLayout.SOUTH );

        // Window events go to FocusOnCloseListener, constructed with this dialog.
        this.addWindowListener(
            new FocusOnCloseListener(this));
    }

    /**
     *  KeyTypedHandler - make sure key is valid new margin value
     */
    
    void filterNumericKey( KeyEvent e ) {
        // Called for typed keys; consuming the event drops the character, so only digits and '.'
        // reach a margin field. Signs, commas and letters are blocked, but repeated dots are not,
        // and normalizeField handles text that will not parse.
        char key = e.getKeyChar();

        if( !Character.isDigit( key ) && key != '.' ) {
            e.consume();
        }
    }
    
    /**
     *  FocusLostHandler - make sure margin(s) is valid
     */
    
    void normalizeOnFocus( FocusEvent e, double defValue){
        // The event source is assumed to be a JTextField; other sources fail the cast.
        JTextField marginField = (JTextField)e.getSource();

        normalizeField( marginField, defValue );
    }
    
    /**
     * <p>
     * Checks field contents in case user bails without
     * validating.
     * </p>
     * 
     * @param e an <code>ActionEvent</code> value
     */
    void normalizeOnAction( ActionEvent e, double defValue ) {
        // Same normalization as the focus path, triggered when Enter fires the field's action.
        JTextField marginField = (JTextField)e.getSource();

        normalizeField( marginField, defValue );
    }

    /**
     * Parses the text as a double and writes back its canonical form, so "1" becomes "1.0" and
     * ".5" becomes "0.5".
     */
    void normalizeField( JTextField field, double defValue ) {
        try {
            String value = field.getText();
            double doubleValue = new Double( value ).doubleValue();

            value = String.valueOf( doubleValue );
            field.setText( value );
        }
        catch( NumberFormatException n ) {
            // Unparseable text such as "" or "1.2.3" is replaced with the given default.
            field.setText( String.valueOf( defValue ) );
        }
    }

    /**
     *  sizeCombo listener.
     */

    void onSizeChanged( ActionEvent e ) {
        // Handles size combo changes by refreshing the dimension label.
        updateSizeLabel( e );
    }

    void updateSizeLabel( ActionEvent e ) {
        // A selected name with no table entry, or no selection, leaves the label unchanged.
        PaperSize paperSize = (PaperSize) printSettingsHashtable.get(
            sizeCombo.getSelectedItem() );
            
        if( paperSize != null ) {

            double width, height;
            
            // Landscape swaps the dimensions, so Letter at 8.5 x 11 in. shows as "11.0 x 8.5 in.".
            if( landscapeRadio.isSelected() ) {
                width = paperSize.getHeight();
                height = paperSize.getWidth();
            }
            else {
                width = paperSize.getWidth();
                height = paperSize.getHeight();
            }
                
            String unitLabel;
                
            // unit 1 is inches, anything else centimeters
            if( paperSize.getUnit() == 1 )
                unitLabel = context.getStringOrDefault("Dialog.Units.in", "in.");
            else
                unitLabel = context.getStringOrDefault("Dialog.Units.cm", "cm");
                
            customSizeInfoLabel.setText( width + " x " + height + " " +
                unitLabel );
        }
    }

    /**
     *  KeyTypedHandler for zoomCombo - allows digits, '.' and '%' only.
     */
    
    void filterZoomKey( KeyEvent e ) {
        // Like filterNumericKey, but '%' is also allowed so percentages can be typed.
        char key = e.getKeyChar();

        if( !Character.isDigit( key ) && key != '.' && key != '%' ) {
            e.consume();
        }
    }

    /**
     *  ActionEvent and FocusLost handler for zoomCombo. Ensures 
     *  proper zoom input.
     */

    void validateZoomOnFocus( FocusEvent e ) {
        // Focus loss and action events both run the same zoom validation.
        validateZoom();
    }

    void validateZoomOnAction( ActionEvent e ) {
        validateZoom();
    }

    void validateZoom() {
        // Reads the current selection or edited text; a percentage is validated and an entry
        // without '%' gets the sign appended.
        String zoomText = (String) zoomCombo.getSelectedItem();
        
        // The '%' is stripped before parsing, so "250%" parses as 250.0 and is reselected as
        // "250%".
        if( zoomText.endsWith( "%" ) ) {
            zoomText = zoomText.substring( 0, zoomText.length()-1 );
            
            try {
                Double zoom = new Double( zoomText );
                
                // Values below 0.5 are clamped to "0.5%" and values above 9999.9 to "9999.9%",
                // each with an error keyed "ZoomFactor"; for example "0.2%" becomes "0.5%".
                if( zoom < .5 ){
				    zoomCombo.setSelectedItem( "0.5%" );
				    ErrorDialog.showSimpleError( this, context, "ZoomFactor" );
                }		
                else if( zoom > 9999.9 ){
                    zoomCombo.setSelectedItem( "9999.9%" );
                    ErrorDialog.showSimpleError( this, context, "ZoomFactor" );
                }
                else
                    zoomCombo.setSelectedItem( zoomText + "%" );
            }
            catch( NumberFormatException n ) {
                //possible listener just set to selected index
                //which starts loop again - watch out for
                //that condition.
                zoomCombo.setSelectedIndex( 0 );
            }
        }
        else if( zoomCombo.getSelectedIndex() == -1 )
            zoomCombo.setSelectedItem( zoomText + "%" );
        else 
            zoomCombo.setSelectedIndex( zoomCombo.getSelectedIndex() );
    }

    /**
     *  Outline banner checkbox listener. 
     */

    void updateBannerControls( ActionEvent e ) {
        // The banner weight label and field are enabled only while outline banner is checked;
        // repaint refreshes their look right away.
        if( outlineCheck.isSelected() ) {
            bannerWidthLabel.enable();
            bannerWidthField.enable();
            bannerWidthLabel.repaint();
            bannerWidthField.repaint();
        }
        else {
            bannerWidthLabel.disable();
            bannerWidthField.disable();
            bannerWidthLabel.repaint();
            bannerWidthField.repaint();
        }
    }
    
    /**
     * <p>
     * Pop the Custom Paper Size dialog.
     * </p>
     * 
     * @param e an <code>ActionEvent</code> value
     */
    void showCustomSizeDialog( ActionEvent e ) {
        // The owner frame is found by JOptionPane.getFrameForComponent from this dialog; this
        // dialog and the localized custom name are also passed in.
        CustomPaperSizeDialog dialog = new CustomPaperSizeDialog( this, 
                JOptionPane.getFrameForComponent( this ),
                context,
                customSizeName );
        dialog.centerOnParent();
        dialog.show();
    }
 
    /**
     *  OK button listener.
     */
    
    void okPressed( ActionEvent e ) {
        // Settings are saved before hiding, so they are up to date by the time the modal show call
        // returns.
        saveSettings();
        portraitRadio.requestFocus();
        hide();
    }

    /**
     *  Cancel button listener.
     */
    
    void cancelPressed( ActionEvent e ) {
        // Hides without saving, so settings keep their old values and the next display reloads
        // them into the controls.
        portraitRadio.requestFocus();
        hide();
    }

    /**
     *  Help button listener.
     */
    
    void showHelp( ActionEvent e ) {
        // Help runs the "Dialog_PrintSetup" command through the context's command handler; the
        // dialog stays open.
        context.getCommandHandler().runCommand("Dialog_PrintSetup");
    }
    
    /**
     *  Print button listener.
     */
    
    void printPressed( ActionEvent e ) {
        // Saves first, then sets the flag, so a caller that sees isPrintRequested true also has
        // the settings for this print.
        saveSettings();
        printRequested = true;
        portraitRadio.requestFocus();
        hide();
    }
 
    
    /*
    *  settings dialog handlers
    */
    /**
     *  Load settings into dialog form.
     */
    
    void loadSettings() {

        // Set default button
        getRootPane().setDefaultButton( okButton );
        
        //  set orientation.
        
        int orientation = settings.getOrientation();
        
        // Orientation codes: 0 portrait, 1 landscape, anything else best fit. saveSettings writes
        // 2 for best fit.
        if( orientation == 0 )
            portraitRadio.setSelected(true);
        else if( orientation == 1 )
            landscapeRadio.setSelected(true);
        else
            bestFitRadio.setSelected(true);
            
        // Load margins.
        
        int unit = 1;

        // The margin unit code is 1 for inches (combo index 0) and 0 for centimeters (index 1),
        // the same coding PaperSize uses in the defaults below.
        if( unitCombo.getSelectedIndex() == 1 )
            unit = 0;

        // Concatenating with "" turns the double into text, for example 0.5 becomes "0.5".
        String leftMargin = "" + settings.getLeftMargin( unit ) ;

        leftField.setText( leftMargin );
        String rightMargin = "" + settings.getRightMargin( unit ) ;

        rightField.setText( rightMargin );
        String topMargin = "" +settings.getTopMargin( unit );

        topField.setText( topMargin );
        String bottomMargin = "" + settings.getBottomMargin( unit );
        
        bottomField.setText(bottomMargin);

        // Fall back to a locale dependent default page size.
        PaperSize defaultPageSize = settings.getPageSize();

        // With no saved page size, metric locales get ISO A4 at 21.0 x 29.7 cm and others get
        // Letter at 8.5 x 11 in.
        if( defaultPageSize == null ) {
            if( LocaleUtility.isMetric( Locale.getDefault() ) ) {
                defaultPageSize = new PaperSize("ISO A4", 21.0,
                    29.7, 0);
            }
            else{
                defaultPageSize = new PaperSize("Letter", 8.5,
                    11.0, 1);

            }
        }
        
        // Selection is by name; since the size combo is not editable, a name missing from the list
        // leaves the current selection unchanged.
        sizeCombo.setSelectedItem( defaultPageSize.getName() );
        
        // Set region.
        
        if( settings.getRegion() == 1 )
            visibleAreaRadio.setSelected( true );
        else
            entirePageRadio.setSelected( true );
        
        // Set which layers to print.
        
        if( settings.getLayers() == 0 )
            allLayersRadio.setSelected( true );
        else
            visibleLayersRadio.setSelected( true );
            
        // Set which markups to print.
        
        if( settings.getMarkups() == 1 )
            visibleMarkupRadio.setSelected( true );
        else
            allMarkupRadio.setSelected( true );
            
        // Set color / black and white.
        
        if( settings.getColor() == 0 )
            bilevelRadio.setSelected( true );
        else
            colorRadio.setSelected( true );
            
        // Set Scale - the special values -1, 0 and -2 map to the first three zoom entries
        
        double scale = settings.getScale();
        
        // Whole-number scales are shown without a fraction, so 150.0 becomes "150%" and 12.5
        // becomes "12.5%". A value not in the list becomes the edited text with index -1.
        if( scale == -1.0 )
            zoomCombo.setSelectedIndex( 0 );
        else if( scale == 0.0 )
            zoomCombo.setSelectedIndex( 1 );
        else if( scale == -2.0 )
            zoomCombo.setSelectedIndex( 2 );
        else if( Math.ceil(scale) == Math.floor(scale) )
            zoomCombo.setSelectedItem( (int) scale + "%" );
        else
            zoomCombo.setSelectedItem( scale + "%" );

        // Set center on page.
        
        boolean centered = settings.isCenterOnPage();
        centerCheck.setSelected( centered );

        boolean rasterized = settings.isRasterize();
        rasterizeCheck.setSelected( rasterized );

        // Set print quality.
            
        int printQuality = settings.getPrintQuality();
        
        // Quality 1 and 2 select entries 0 and 1; any other value selects entry 2.
        if( printQuality == 1 )
            qualityCombo.setSelectedIndex( 0 );
        else if( printQuality == 2 )
            qualityCombo.setSelectedIndex( 1 );
        else
            qualityCombo.setSelectedIndex( 2 );

        // Set use hatch pattern (translucent printing).
        
        boolean useHatchPattern = settings.isUseHatchPattern();
        hatchCheck.setSelected( useHatchPattern );

        // Set outline banner (translucent printing).

        boolean outlineBanner = settings.isOutlineBanner();
        outlineCheck.setSelected( outlineBanner );

        // Set outline banner weight (translucent printing).

        String outlineWeightString = settings.getOutlineBannerWeightString();
        bannerWidthField.setText( outlineWeightString );
    }

    /**
     *  Save settings after dialog exit with OK.
     */
    
    void saveSettings() {
        // Starts at best fit (2) and is overwritten when the portrait or landscape radio is
        // selected.
        int orientation = 2;
        
        if( portraitRadio.isSelected() )
            orientation = 0;
        else if( landscapeRadio.isSelected() )
            orientation = 1;
            
        settings.setOrientation( orientation );

        // Save margin scale factor
        saveMarginScale( 0.39370078740157477 );
        
        // Save margins.
        
        String leftMargin = leftField.getText();
        
        // Margins are passed as raw field text; PrintSettings does the parsing.
        settings.setLeftMargin( leftMargin );
 
        String rightMargin = rightField.getText();
        
        settings.setRightMargin( rightMargin );
        
        String topMargin = topField.getText();
        
        settings.setTopMargin( topMargin );
        
        String bottomMargin = bottomField.getText();
        
        settings.setBottomMargin( bottomMargin );

        // Save page size. 

        PaperSize size = (PaperSize) printSettingsHashtable.get(
            sizeCombo.getSelectedItem() );
            
        settings.setPageSize( size );

        // Save region.
        
        int entirePage = 0;

        if( visibleAreaRadio.isSelected() )
            entirePage = 1;

        // The region field is updated along with settings, so a later setControlsEnabled for a
        // non-custom size restores this choice.
        region = entirePage;
        settings.setRegion( entirePage );

        // Save which layers to print.
        
        int uservisible = 1;

        // Layers are stored as 0 for all and 1 for visible.
        if( allLayersRadio.isSelected() )
            uservisible = 0;

        settings.setLayers( uservisible );
        
        // Save which markups to print.
        
        int allmarkups = 0;

        // Markups are stored as 0 for all and 1 for visible.
        if( visibleMarkupRadio.isSelected() )
            allmarkups = 1;

        settings.setMarkups( allmarkups );
        
        // Save color / black and white.

        int color = 1;

        // Color is stored as 0 for bilevel and 1 for color or grayscale.
        if( bilevelRadio.isSelected() )
            color = 0;

        settings.setColor( color );
        
        // Save Scale
        
        double scale;
        
        // Indexes 0, 1 and 2 store the special scales -1, 0 and -2 that loadSettings maps back;
        // any other entry, including typed text at index -1, is parsed as a percentage.
        if( zoomCombo.getSelectedIndex() == 0 )
            scale = -1.0;
        else if( zoomCombo.getSelectedIndex() == 1 )
            scale = 0.0;
        else if( zoomCombo.getSelectedIndex() == 2 )
            scale = -2.0;
        else {
            // get the scale text ie. 50.00%
            String scaleText = (String) zoomCombo.getSelectedItem();
            
            // remove % symbol
            if( scaleText.endsWith( "%" ) )
                scaleText = scaleText.substring( 0, scaleText.length() - 1 );

            // get the scale value.
            scale = Double.parseDouble( scaleText );
        }

        settings.setScale( scale );
        
        // Save center on page.

        boolean centered = centerCheck.isSelected();

        settings.setCenterOnPage( centered );
        
        boolean rasterized = rasterizeCheck.isSelected();

        settings.setRasterize( rasterized );
        
        // Save print quality.

        int printQuality;
        
        // Combo entries 0, 1 and 2 are stored as print quality codes 1, 2 and 3, the reverse of
        // loadSettings.
        if( qualityCombo.getSelectedIndex() == 0 )
            printQuality = 1;
        else if( qualityCombo.getSelectedIndex() == 1 )
            printQuality = 2;
        else
            printQuality = 3;

        settings.setPrintQuality( printQuality );
        
        // Save use hatch pattern (translucent printing).
        
        boolean useHatchPattern = hatchCheck.isSelected();

        settings.setUseHatchPattern( useHatchPattern );

        // Save outline banner (translucent printing).

        boolean outlineBanner = outlineCheck.isSelected();

        settings.setOutlineBanner( outlineBanner );

        // Save outline banner weight (translucent printing).

        String outlineWeightString = bannerWidthField.getText();

        // The banner weight is passed as field text, matching the string getter used when loading.
        settings.setOutlineBannerWeight( outlineWeightString );
    }

    /**
     * <p>
     * Stores the margin unit scale: coeff when centimeters are
     * selected, else 1.
     *</p>
     *
     *@param coeff scale used for centimeters
     */
    private void saveMarginScale( double coeff ) {
        // The unit scale is 1 for inches; the centimeter coefficient is used only when combo index
        // 1 is selected.
        double scale = 1.0;

        if( unitCombo.getSelectedIndex() == 1 )
            scale = coeff;

        settings.setUnitScale( scale );
    }
    
    /**
     * <p>
     * Returns true if the current Page Size combo selection is the
     * custom size, taken to be the third entry.
     * </p>
     * 
     * @return a <code>boolean</code> value
     */
    public boolean isCustomSize() {

        // True only for the third combo entry, so the custom size must be third in the resource
        // page-size list.
        if( sizeCombo.getSelectedIndex() == 2 )
            return true;

        return false;
    }
 
    /**
     * <p>
     * Returns whether or not the user requested printing
     * by pressing the Print button.
     * </p>
     * 
     * @return a <code>boolean</code> value
     */
    public boolean isPrintRequested() {
        // Valid after the modal display returns; false unless Print closed the dialog this time.
        return printRequested;
    }
    
    /**
     * <p>
     * Enables/disables controls based on the enable parameter.
     * For custom sizes the settings are set to scale to fit and
     * the visible area region, otherwise the saved region is restored.
     * </p>
     * 
     * @param enable a <code>boolean</code> value
     * @param custom a <code>boolean</code> value
     */
    public void setControlsEnabled( boolean enable, boolean custom ) {

        // A custom size forces scale to fit and the visible-area region in settings; the region
        // radios themselves are not reselected here.
        if( custom ) {
            settings.setScaleToFit();
            entirePageRadio.setEnabled( enable );
            visibleAreaRadio.setEnabled( enable );
            settings.setRegion( 1 );
        }
        else {
            // For other sizes the region saved in the field is written back, undoing the forced
            // visible area.
            settings.setRegion(region);
            entirePageRadio.setEnabled( enable );
            visibleAreaRadio.setEnabled( enable );
        }

        // These controls follow the enable flag whether or not the size is custom.
        allLayersRadio.setEnabled( enable );
        visibleLayersRadio.setEnabled( enable );
        zoomCombo.setEnabled( enable );
        bilevelRadio.setEnabled( enable );
        colorRadio.setEnabled( enable );
        hatchCheck.setEnabled( enable );
        outlineCheck.setEnabled( enable );
        bannerWidthField.setEnabled( enable );
        centerCheck.setEnabled( enable );
    }

    /**
     * <p>
     * Stores the PaperSize provided under the existing
     * "Custom" name.  This way we accept only one custom
     * paper size.
     * </p>
     * 
     * @param name a <code>String</code> value
     * @param paperSize a <code>PaperSize</code> value
     */
    public void putPageSize(String name, PaperSize paperSize) {
        // Always stored under the localized custom name, so the table keeps one custom entry and
        // selecting that name later resolves to the newest size; settings take the same size at
        // once.
        printSettingsHashtable.put(customSizeName, paperSize);
        settings.setPageSize(paperSize);
    }

    /**
     * Static accessor that returns the dialog's GuiBuilder for code holding a dialog reference.
     */
    static GuiBuilder getContext(PrintSetupDialog psDialog)
    {
        return psDialog.context;
    }
}
