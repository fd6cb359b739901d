/*
 * Builds the viewer client's command layer. createClientGui chooses a GUI definition from the
 * client's UI profile, installs a help handler and widget factories, and stores the client and its
 * markup profile config in two static fields. The register methods then bind actions, toggles and
 * tools to command names on the returned GuiBuilder. viewer and markupConfig are set only in
 * createClientGui, so it must run before initDialogs, registerViewerCommands, getLineWidth,
 * getColor and getUnitLabel, which read them. Markup drawing tools are built from numbered Tool
 * entries in the markup profile, each as a MarkupEditor wrapped in a ToolSelectionAction.
 */
package com.alvozo.client;

import com.alvozo.banner.Banner;
import com.alvozo.conference.ConferenceController;
import com.alvozo.ui.AbstractKeyTool;
import com.alvozo.ui.AnnotationDialog;
import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.HotlinkDialog;
import com.alvozo.ui.MeasurementPanel;
import com.alvozo.ui.SharedState;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ToolSelectionAction;
import com.alvozo.ui.ViewContext;
import com.alvozo.extra3d.markup.AnchorPointFactory;
import com.alvozo.extra3d.markup.AnchorPointMarkup3D;
import com.alvozo.extra3d.markup.CalloutMO3D;
import com.alvozo.extra3d.markup.DimensionMO3D;
import com.alvozo.extra3d.markup.Measure3DTool;
import com.alvozo.markup.Annotation;
import com.alvozo.markup.AnnotationCallout;
import com.alvozo.markup.BasicMarkupFactory;
import com.alvozo.markup.CloudShape;
import com.alvozo.markup.FillShape;
import com.alvozo.markup.HotlinkTool;
import com.alvozo.markup.LineCap;
import com.alvozo.markup.MarkupEditor;
import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupFactory;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupShape;
import com.alvozo.markup.PolylineFactory;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.markup.RotateTool;
import com.alvozo.markup.SelectTool;
import com.alvozo.markup.SelectableFactory;
import com.alvozo.markup.SketchShape;
import com.alvozo.markup.StandardShapes;
import com.alvozo.markup.SymbolElement;
import com.alvozo.markup.TextCallout;
import com.alvozo.markup.TextElement;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Config;
import com.alvozo.util.JREAware;
import com.alvozo.util.Measurement;
import com.alvozo.util.Utility;
import com.alvozo.cache2.ViewOption;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Holds only static state and static methods. The public constructor does nothing, and instances
 * carry no state of their own.
 */
public class CommandRegistry {
    
    /**
     * Client passed to createClientGui. initDialogs, getUnitLabel and the measure tools in
     * registerViewerCommands read it later, so it is null until createClientGui has run.
     */
    static ViewCafe viewer;
    /**
     * Markup profile config taken from the client in createClientGui. It supplies the ToolN
     * entries and the per-tool Line, Fill and Text settings read by registerViewerCommands,
     * addMarkupTool's callers, getLineWidth and getColor.
     */
    static Config markupConfig;
    
    public CommandRegistry() {
    }

    /**
     * Stores the client and its markup config in the static fields and creates a GuiBuilder for
     * the chosen definition. It then installs a HelpLauncher as the builder's command handler,
     * maps toolbar item types to widget factories and sets banner date and time formats. The
     * returned builder is the one the register methods fill with actions.
     */
    public static GuiBuilder createClientGui(ViewCafe client, String mainTitle, String helpVersion) {
        String profile;
        viewer = client;
        
        // the standard profiles all share the generic client GUI definition
        if( client.uiProfile.equals("markup") ||
        	client.uiProfile.equals("markup_thin") ||
            client.uiProfile.equals("view") ||
        	client.uiProfile.equals("none") ||
            client.uiProfile.equals("thumbnail") ) {
        	
            profile = new String("ClientGui");
        } else {
            // Any other profile name is used directly as the name of its GUI definition. For
            // example, a profile "custom" builds from a definition named "custom" rather than from
            // ClientGui.
            profile = client.uiProfile;
        }
        // Set here, before any register method runs, because getLineWidth and the tool loop read
        // it through the static field rather than through a parameter.
        markupConfig = client.getMarkupProfileConfig();
        GuiBuilder builder = new GuiBuilder(profile);
        java.net.URL url = null;
        AppletContext appletContext;
        // If either call throws, the fallback is a bare file URL and no applet context. When
        // getCodeBase succeeds but getAppletContext throws, the code base already read is replaced
        // by the file URL.
        try {
			url = client.getCodeBase();
			appletContext = client.getAppletContext();			
        } catch (Exception e ) {
			try {
				url = new URL("file://");
			} catch (MalformedURLException e1) {
			}
			appletContext = null;
        }
        // The help window title comes from the GUI definition, and the built-in default is used
        // when the key is absent.
        String helpTitle = builder.getStringOrDefault("Dialog.HelpWin.Title",
        "Document Viewer Help");     
        // Walks up from the client's view panel to its enclosing Frame to give the help window a
        // parent. JOptionPane falls back to its shared root frame when no Frame ancestor exists.
        Frame parentFrame = JOptionPane.getFrameForComponent(client.viewPanel);   
			        
        HelpLauncher helpLauncher = new HelpLauncher(
            url,
            appletContext,
            parentFrame,
            helpTitle,
            mainTitle,
            helpVersion);
        // The HelpLauncher, holding the code base URL, applet context, parent frame and titles,
        // becomes the builder's command handler.
        builder.setCommandHandler(helpLauncher);
        String type = "zoomBox";
        // Each registerDelegate call maps an item type name used in the GUI definition to the
        // factory that builds that widget. The variable type is only a scratch holder for each
        // key.
        builder.toolItemBuilder.registerDelegate(type, new ZoomComboFactory());
        type = "pageNumber";
        builder.toolItemBuilder.registerDelegate(type, new TextFieldFactory());
        type = "totalPage";
        builder.toolItemBuilder.registerDelegate(type, new LabelFactory(builder));
        type = "colorButton";
        builder.toolItemBuilder.registerDelegate(type, new ButtonBuilder());
        type = "lineStyleCombo";
        builder.toolItemBuilder.registerDelegate(type, new StrokeComboFactory());
        type = "lineWidthCombo";
        builder.toolItemBuilder.registerDelegate(type, new ItemComboFactory());
        type = "lineCapsCombo";
        builder.toolItemBuilder.registerDelegate(type, new MarkupComboFactory());
        type = "fillStyleToolBar";
        builder.toolItemBuilder.registerDelegate(type, new ToolBarBuilder());
        type = "fontNameCombo";
        builder.toolItemBuilder.registerDelegate(type, new FontChooserFactory());
        type = "fontSizeCombo";
        builder.toolItemBuilder.registerDelegate(type, new FontSizeChooserFactory());
        type = "stateButton";
        builder.toolItemBuilder.registerDelegate(type, new ToggleButtonFactory());
        type = "colorChooserPanel";
        builder.toolItemBuilder.registerDelegate(type, new PanelBuilder());
        
		// Banner.setFormats is called on the class, so the date and time formats are set globally
		// rather than on this builder.
		String dateFormat = builder.getString("Banner.Variable.Date.Format");
		String timeFormat = builder.getString("Banner.Variable.Time.Format");
		Banner.setFormats(dateFormat, timeFormat);
		
		return builder;
    }

    /**
     * Creates a drawing tool for a closed-shape markup type and registers it as "SelectTool." +
     * type. Styles are read from the markup profile under the tool's name. For example, name "Box"
     * reads Box.Fill.Style, Box.Fill.Color, Box.Line.Color, Box.Line.Style and Box.Line.Width. The
     * resulting shape goes into a MarkupFactory used by a crosshair MarkupEditor.
     */
    static void addMarkupTool(
        ViewCafe client,
        Shape shape,
        String name,
        String type,
        Config markupProfileConfig,
        ViewContext context,
        ToolManager manager,
        GuiBuilder builder) {
                
        Color lineColor;
        String lineStyleName;
        int fillStyle = 0;
        int lineStyle;
        Measurement lineWidth = new Measurement(0.0f, 3);
        Color fillColor = Color.yellow;
        MarkupShape markupShape;
        
        Color cutoutFillColor = Color.red;
        // Crossout has no fill at all, so it gets fill style -1 and a null fill color. Its line
        // settings are still read in the else branch below.
        if( type.equals("Crossout")) {
            fillStyle = -1;
            fillColor = null;
        } else {
            // Highlight skips parsing a fill style because the branch below forces the style to -1
            // anyway. Its fill color is still read on the next step.
            if(!type.equals("Highlight")) {
                String fillStyleName = markupProfileConfig.getString(name + ".Fill.Style");
                fillStyle = client.api.parseFillStyle(fillStyleName);
            }
            fillColor = ColorUtil.parseColor(markupProfileConfig.getString(name + ".Fill.Color"));
        }
        // Highlight keeps only the fill color. Line color and style name stay null, both styles
        // become -1, and a FillShape is used in place of a MarkupShape, so no Line entries are
        // read for it.
        if(type.equals("Highlight")) {
            lineColor = null;
            lineStyleName = null;
            fillStyle = -1;
            lineStyle = fillStyle;
            markupShape = new FillShape(shape, fillColor, new AffineTransform(), name);
        } else {
            // Every other type reads line color, line style and line width. getLineWidth returns
            // null when Line.Width is missing, and that null is passed into MarkupShape as given.
            lineColor = ColorUtil.parseColor(markupProfileConfig.getString(name + ".Line.Color"));
            lineStyleName = markupProfileConfig.getString(name + ".Line.Style");
            lineStyle = client.api.parseLineStyle(lineStyleName);
            lineWidth = getLineWidth(name);
            markupShape = new MarkupShape(
                    shape,
                    lineColor,
                    lineStyle,
                    lineWidth,
                    fillColor,
                    fillStyle,
                    new AffineTransform(),
                    name);
        }
        // The action key uses the type rather than the tool name. Two profile tools with the same
        // type therefore share the key "SelectTool." + type.
        MarkupFactory factory = new MarkupFactory(markupShape);
        MarkupEditor tool = new MarkupEditor(
            client,
            Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
            factory);
        ToolSelectionAction action = new ToolSelectionAction(context, manager, tool);
        builder.putAction("SelectTool." + type, action);
    }
    
    /**
     * Builds the annotation and hotlink dialogs, both parented to the viewer's frame, and
     * publishes them through the SharedState fields resourceManager and mainFrame. viewer must
     * already be set by createClientGui.
     */
    static void initDialogs(GuiBuilder builder) {
        AnnotationDialog ulDialog;
        HotlinkDialog mfDialog;
        Frame parentFrame = JOptionPane.getFrameForComponent(viewer);
        
        ulDialog = new AnnotationDialog(builder, parentFrame);
        SharedState.resourceManager = ulDialog;
        mfDialog = new HotlinkDialog(builder, parentFrame);
        SharedState.mainFrame = mfDialog;
        
    }
    
    /**
     * Registers three launch commands: opening files, help and the about dialog.
     */
    public static void registerLaunchCommands(GuiBuilder builder,
        ViewCafe client,
        ViewContext context,
        ToolManager manager) {
    					                						
        Action a = new OpenFilesAction(client, manager);
		builder.putAction("LaunchDialog.OpenFiles", a);
                
        a = new HelpAction(builder, manager);
        builder.putAction("Launch.Help", a);
        
        a = new ShowDialogAction(client, builder, context, manager);
        builder.putAction("LaunchDialog.About", a);
                
    }
    
    /**
     * Creates one ThumbnailsViewPanel and registers it under the toggle, on and off keys, so all
     * three commands act on the same panel and its state. The initial state comes from the
     * Thumbnails entry.
     */
    public static void registerThumbnailCommands(
        GuiBuilder builder,
        ViewCafe client,
        ToolManager manager,
        Container container) {
        
        Boolean state = builder.getBoolean("Thumbnails");
        ThumbnailsViewPanel thumbnailPanel =
                new ThumbnailsViewPanel(client, builder, container, state, manager);
        builder.putAction("View.ToggleThumbnails",thumbnailPanel);
        builder.putAction("View.ThumbnailsOn",thumbnailPanel);
        builder.putAction("View.ThumbnailsOff", thumbnailPanel);
    }
    
    /**
     * Registers the main viewer actions, view toggles, page navigation and tools, then builds one
     * markup drawing tool for each ToolN entry in the markup profile. Several instances are
     * registered under more than one key, so those keys share one object and its state. Later
     * steps read objects made earlier, such as the zoom scalars and the measurement panel, so the
     * order matters.
     */
    public static void registerViewerCommands(GuiBuilder builder,
        ViewCafe client,
        ViewContext context,
        ConferenceController konf,
        ToolManager manager,
        MarkupIndex index,
        ColorChooser colorChooser,
        Container container) {
        
        // One PrintAction instance is bound to all four print keys.
        Action a = new PrintAction(client, builder, manager);
        builder.putAction("LaunchDialog.Print", a);
        builder.putAction("LaunchDialog.PrintSetup", a);
        builder.putAction("PrintCurrentPage", a);
        builder.putAction("PrintCurrentDocument", a);
        
        // Markup session commands follow: new session, save sessions and open sessions.
        a = new NewMarkupAction(client, manager);
        builder.putAction("NewMarkupSession", a);
        
        a = new SaveSessionAction(client, builder, manager);
        builder.putAction("SaveMarkupSessions", a);
        
        a = new OpenMarkupAction(client, builder, manager);
        builder.putAction("LaunchDialog.OpenMarkupSessions", a);
        
        a = new OpenDialogAction(client, builder, manager);
        builder.putAction("LaunchDialog.CloseFiles", a);
        
        a = new ShowDialogAction2(client, builder, manager);
        builder.putAction("LaunchDialog.FileProperties", a);
        
        // The join, new, quit and presenter conference actions all receive the same
        // ConferenceController.
        a = new ShowDialogAction3(client, builder, manager, konf);
        builder.putAction("LaunchDialog.JoinConference", a);
        
        a = new NewConferenceAction(client, builder, manager, konf);
        builder.putAction("LaunchDialog.NewConference", a);
        
        a = new QuitConferenceAction(client, builder, manager, konf);
        builder.putAction("Conference.QuitConference", a);
        
        a = new ConferenceStartAction(client, builder, manager, konf);
        builder.putAction("Conference.MakeHostPresenter", a);
        
        // The edit and stacking-order actions below all receive the same MarkupIndex.
        a = new CutMarkupAction(client, manager, index);
        builder.putAction("Edit.Cut", a);
        
        a = new CopyMarkupAction(client, manager, index);
        builder.putAction("Edit.Copy", a);
        
        a = new PasteMarkupAction(client, manager, index);
        builder.putAction("Edit.Paste", a);
        
        a = new DeleteMarkupAction(client, manager, index);
        builder.putAction("Edit.Delete", a);
        
        a = new ShowMarkupsAction2(client, manager, index);
        builder.putAction("Edit.Show", a);
        
        a = new HideMarkupsAction(client, manager, index);
        builder.putAction("Edit.Hide", a);
        
        a = new MarkupListAction(client, manager, index);
        builder.putAction("SelectAll", a);
        
        a = new BackAction(client, manager, index);
        builder.putAction("BringToFront", a);
        
        a = new ExportAction(client, manager, index);
        builder.putAction("SendToBack", a);
        
        a = new ForwardAction(client, manager, index);
        builder.putAction("BringForward", a);
        
        a = new PrintAction2(client, manager, index);
        builder.putAction("SendBackward", a);
        
        
        a = new OpenDialogAction2(client, builder, context, manager);
        builder.putAction("LaunchDialog.Find", a);
        
        a = new OpenPropertiesAction(context, builder, manager, colorChooser);
        builder.putAction("LaunchDialog.BannerSetup",a);
        
        // Rotations are given in degrees, and Rotate90Left uses 270. Each 90-degree rotation is
        // also registered under a .2D key with the same instance.
        a = new RotateAction(client, 90.0, manager);
        builder.putAction("View.Rotate90Right", a);
        builder.putAction("View.Rotate90Right.2D", a);
        
        a = new RotateAction(client, 270.0, manager);
        builder.putAction("View.Rotate90Left", a);
        builder.putAction("View.Rotate90Left.2D", a);
        
        a = new RotateAction(client, 180.0, manager);
        builder.putAction("View.Rotate180", a);
        
        // Zoom step from the GUI definition: reduce uses the value as given and magnify uses its
        // reciprocal. For example, "0.8" gives 0.8 for reduce and 1.25 for magnify. The entry must
        // parse as a double, otherwise parseDouble throws and the rest of this method does not
        // run.
        String zoomOutPct = builder.getString("Command.ZoomOut.Multiply");
        double scalar = Double.parseDouble(zoomOutPct);
        double scalar2 = 1 / scalar;
        a = new ZoomAction2(client, scalar2, false, manager);
        builder.putAction("View.ZoomMagnify", a);
        
        a = new ZoomAction2(client, scalar, false, manager);
        builder.putAction("View.ZoomReduce", a);
        
        // Actual size passes factor 1.0 with the flag set to true, while magnify and reduce pass
        // false.
        a = new ZoomAction2(client, 1.0, true, manager);
        builder.putAction("View.ZoomActualSize", a);
        
        a = new FitZoomAction(client, context, manager);
        builder.putAction("View.ZoomFit", a);
        
        a = new ApplyDocumentAction(context, manager);
        builder.putAction("View.ZoomWidth", a);
        
        a = new ShowMarkupAction(context, manager);
        builder.putAction("View.ZoomHeight", a);
        
        a = new MouseWheelScrollAction(client, manager);
        builder.putAction("View.MouseWheelRotate", a);
        
        // Page navigation codes used here: 0 is first, 1 is previous, 2 is next and 3 is last.
        a = new PageNavigationAction(client, 0, manager);
        builder.putAction("SelectPage.First", a);
        
        a = new PageNavigationAction(client, 3, manager);
        builder.putAction("SelectPage.Last", a);
        
        a = new PageNavigationAction(client, 1, manager);
        builder.putAction("SelectPage.Previous", a);
        
        a = new PageNavigationAction(client, 2, manager);
        builder.putAction("SelectPage.Next", a);
        
        a = new GotoPageAction(client, builder, manager);
        builder.putAction("GotoPage", a);
        
        a = new NoOpAction(client, manager);
        builder.putAction("TestAPICommand", a);
        
        // user defined commands are numbered from 1 until the first missing entry
        int index2 = 1;
        // For example, entries UserDefined1, UserDefined2 and UserDefined4 register only the first
        // two, since the loop stops at the missing 3. Each action is keyed by its own configured
        // name, so a name equal to a built-in command uses that same key.
        for(;; index2++) {
            String commandName2 = builder.getStringOrDefault("Command.UserDefined" + index2 + ".Action", null);
                if(commandName2 == null) {
                    break;
                }
            SelectToolAction a2 = new SelectToolAction(client, commandName2, manager);
            builder.putAction(commandName2, a2);
        }
        
        Color defaultColor;
        boolean defaultState;
        
        // The BlackBackground entry picks the initial background color: true gives black and false
        // gives white.
        defaultState = builder.getBoolean("BlackBackground").booleanValue();
        defaultColor = defaultState ? Color.black : Color.white;
        a = new BlackBackgroundAction(client, ViewOption.BACKGROUND_COLOR, defaultColor, manager);
        builder.putAction("View.ToggleBlackBackground", a);
        builder.putAction("View.BlackBackgroundOn", a);
        builder.putAction("View.BlackBackgroundOff", a);
                
		// Each ViewToggleAction is bound as one instance to its toggle, on and off keys, so the
		// three commands share its state. Banners, Bilevel, Monochrome and RetainTransform start
		// from their GUI entries, while scale-to-gray always starts false.
		Boolean defaultBoolean = builder.getBoolean("Banners");
		a = new ViewToggleAction(client, ViewOption.BANNERS, defaultBoolean, manager);
		builder.putAction("View.ToggleBanner", a);
		builder.putAction("View.BannersOn", a);
		builder.putAction("View.BannersOff", a);
		
		defaultBoolean = Boolean.FALSE;
		a = new ViewToggleAction(client, ViewOption.SCALE_TO_GRAY, defaultBoolean, manager);
		builder.putAction("View.ToggleScaleToGray", a);
		builder.putAction("View.ScaleToGrayOn", a);
		builder.putAction("View.ScaleToGrayOff", a);
		
		defaultBoolean = builder.getBoolean("Bilevel");
		a = new ViewToggleAction(client, ViewOption.BILEVEL, defaultBoolean, manager);
		builder.putAction("View.ToggleBilevel", a);
		builder.putAction("View.BilevelOn", a);
		builder.putAction("View.BilevelOff", a);
		                    
		defaultBoolean = builder.getBoolean("Monochrome");
		a = new ViewToggleAction(client, ViewOption.MONOCHROME, defaultBoolean, manager);
		builder.putAction("View.ToggleMonochrome", a);
		builder.putAction("View.MonochromeOn", a);
		builder.putAction("View.MonochromeOff", a);
		
		defaultBoolean = builder.getBoolean("RetainTransform");
		a = new ViewToggleAction(client, ViewOption.RETAIN_XFORM, defaultBoolean, manager);
		builder.putAction("View.ToggleRetainTransform", a);
		builder.putAction("View.RetainTransformOn", a);
		builder.putAction("View.RetainTransformOff", a);
                
		// ToolPanel and AutoSelect default to true when their entries are absent, unlike the
		// toggles above, which read the entry with getBoolean.
		defaultBoolean = builder.getBooleanOrDefault("ToolPanel", Boolean.TRUE);
		ToolPanelAction a2 = new ToolPanelAction(client, ViewOption.TOOL_PANEL, defaultBoolean, manager);
		builder.putAction("View.ToggleToolPanel", a2);
		builder.putAction("View.ToolPanelOn", a2);
		builder.putAction("View.ToolPanelOff", a2);
		
		defaultBoolean = builder.getBooleanOrDefault("AutoSelect", Boolean.TRUE);
		AutoSelectAction autoSelectAction = new AutoSelectAction(client, ViewOption.AUTO_SELECT, defaultBoolean, manager);
		builder.putAction("View.ToggleAutoSelect", autoSelectAction);
		builder.putAction("View.AutoSelectOn", autoSelectAction);
		builder.putAction("View.AutoSelectOff", autoSelectAction);
		                    
		// Mirroring has a single toggle key per axis, and both axes start off.
		a = new ViewToggleAction(client, ViewOption.MIRROR_HORIZONTAL, Boolean.FALSE, manager);
		builder.putAction("View.MirrorHorizontal", a);
		                    
		a = new ViewToggleAction(client, ViewOption.MIRROR_VERTICAL, Boolean.FALSE, manager);
		builder.putAction("View.MirrorVertical", a);
		
		defaultBoolean = builder.getBoolean("Layers");
		// Layers, markups and symbols each get a panel-backed action built with the container and
		// bound to toggle, on and off keys. Only the markups panel also receives the markup index.
		LayersViewAction b = new LayersViewAction(client, builder, container, defaultBoolean, manager);
		builder.putAction("View.ToggleLayers", b);
		builder.putAction("View.LayersOff", b);
		builder.putAction("View.LayersOn", b);
		
		defaultBoolean = builder.getBoolean("Markups");
		MarkupViewPanel c = new MarkupViewPanel(client, builder, container, defaultBoolean, manager, index);
		builder.putAction("View.ToggleMarkups", c);
		builder.putAction("View.MarkupsOn", c);
		builder.putAction("View.MarkupsOff", c);
                
		defaultBoolean = builder.getBoolean("Symbols");
        SymbolsViewPanel d = new SymbolsViewPanel(client, builder, container, defaultBoolean, manager);
        builder.putAction("View.ToggleSymbols", d);
        builder.putAction("View.SymbolsOn", d);
        builder.putAction("View.SymbolsOff", d);
        // Thumbnails are registered here only when no toggle exists yet, so an earlier
        // registerThumbnailCommands call is not replaced.
        if (builder.getAction("View.ToggleThumbnails") == null) {
            registerThumbnailCommands(builder, client, manager, container);
        }
                
		defaultBoolean = builder.getBoolean("Measurement");
		// The measurement panel built here is read back below through getPanel for MeasureTool, so
		// this step must come before it.
		MeasurementViewPanel e = new MeasurementViewPanel(client, builder, container, defaultBoolean, manager);
		builder.putAction("View.ToggleMeasurement", e);
		builder.putAction("View.MeasurementOff", e);
		builder.putAction("View.MeasurementOn", e);
		
		defaultBoolean = builder.getBoolean("Conference");
		ConferenceViewAction f = new ConferenceViewAction(client, builder, container, defaultBoolean, manager);
		builder.putAction("View.ToggleConference", f);
		builder.putAction("View.ConferenceOff", f);
		builder.putAction("View.ConferenceOn", f);
								
		// Each tiling key gets its own ViewPanelSelectAction carrying one DesktopViewManager
		// layout constant.
		ViewPanelSelectAction tileAction = new ViewPanelSelectAction(client, DesktopViewManager.TILE_VERTICAL, manager);
		builder.putAction("Window.TileHorizontal", tileAction);
		
		tileAction = new ViewPanelSelectAction(client, DesktopViewManager.TILE_HORIZONTAL, manager);
		builder.putAction("Window.TileVertical", tileAction);
                
        // The pan tool takes two cursors, named by Command.Pan.Cursor and Command.Pan.GrabCursor
        // in the GUI definition.
        Cursor panTool = Utility.getCursor(builder.getString("Command.Pan.Cursor"), new Point(5,5));
        Cursor grabTool = Utility.getCursor(builder.getString("Command.Pan.GrabCursor"), new Point(5,5));
        AbstractKeyTool panKeyTool = new PanTool(client, panTool, grabTool);
        ToolSelectionAction panAction = new ToolSelectionAction(context, manager, panKeyTool);
        builder.putAction("SelectTool.Pan", panAction);
        
        Cursor zoomAreaTool = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        // The zoom area tool's initial size falls back to 100 when the entry is missing.
        int zoomSize = builder.getInt("Command.ZoomArea.InitialSize", 100);
        ZoomAreaTool zoomKeyTool = new ZoomAreaTool(client, zoomAreaTool, zoomSize);
        ToolSelectionAction zoomAction = new ToolSelectionAction(context, manager, zoomKeyTool);
        builder.putAction("SelectTool.ZoomArea", zoomAction);
        
        // The copy region tool is registered only when the JRE version check for 1.4 passes.
        // Otherwise SelectTool.CopyRegion has no action.
        if( JREAware.compareJREVersion("1.4") ) {
            Cursor copyTool = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            Cursor waitTool = Utility.getCursor(builder.getString("Command.CopyRegion.WaitCursor"), new Point(11,11));
            CopyRegionTool copyKeyTool = new CopyRegionTool(client, copyTool, waitTool);
            ToolSelectionAction copyAction = new ToolSelectionAction(context, manager, copyKeyTool);
            builder.putAction("SelectTool.CopyRegion", copyAction);
        }
        
        Cursor zoomInTool = Utility.getCursor(builder.getString("Command.ZoomIn.Cursor"), new Point(5,5));
        // The magnify and reduce tools reuse the reciprocal pair computed for the zoom commands:
        // mode 0 gets scalar2 and mode 1 gets scalar.
        AbstractKeyTool zoomInKeyTool = new ZoomTool(client, 0, zoomInTool, scalar2);
        ToolSelectionAction zoomInAction = new ToolSelectionAction(context, manager, zoomInKeyTool);
        builder.putAction("SelectTool.Magnify", zoomInAction);

        Cursor zoomOutTool = Utility.getCursor(builder.getString("Command.ZoomOut.Cursor"), new Point(5,5));
        AbstractKeyTool zoomOutKeyTool = new ZoomTool(client, 1, zoomOutTool, scalar);
        ToolSelectionAction zoomOutAction = new ToolSelectionAction(context, manager, zoomOutKeyTool);
        builder.putAction("SelectTool.Reduce", zoomOutAction);
            
        // holding Ctrl while panning switches to the magnify tool
        panKeyTool.bindKey(zoomInKeyTool, KeyEvent.VK_CONTROL);
        
        // ZoomFactor gets a ZoomAction built with the builder, separate from the fixed-step
        // ZoomAction2 instances above.
        ZoomAction zoomFactorAction = new ZoomAction(client, builder, manager);
        builder.putAction("ZoomFactor", zoomFactorAction);
                   
        // The cast requires getPanel on the MeasurementViewPanel above to return a
        // MeasurementPanel. MeasureTool takes the static viewer, which is the client only if
        // createClientGui was called with this same client.
        MeasurementPanel measurementPanel = (MeasurementPanel)e.getPanel();
        MeasureTool measure = new MeasureTool(viewer, measurementPanel);
        ToolSelectionAction measureAction = new ToolSelectionAction(context, manager, measure);
        builder.putAction("View.Measure", measureAction);
        // 3D measuring uses a DimensionMO3D template with no units, a red line, black text and
        // white fill, following the argument order used for Dimension tools further down.
        Measure3DTool measure3D = new Measure3DTool(viewer, Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                new AnchorPointFactory(new DimensionMO3D(null, Color.red, Color.black, Color.white, null)));
        builder.putAction("View.Measure3D", new ToolSelectionAction(context, manager, measure3D));
        
        // The select, rotate and hotlink tools all work on the markup index, and each takes its
        // own cursor named in the GUI definition.
        Cursor markupTool = Utility.getCursor(builder.getString("Command.SelectTool.Cursor"), new Point(5, 1));
        SelectTool sketchKeyTool = new SelectTool(client, index, markupTool);
        ToolSelectionAction sketchAction = new ToolSelectionAction(context, manager, sketchKeyTool);
        builder.putAction("SelectTool.Select", sketchAction);
        
        Cursor selectTool = Utility.getCursor(builder.getString("Command.RotateTool.Cursor"), new Point(1, 1));
        RotateTool selectKeyTool = new RotateTool(client, index, selectTool);
        ToolSelectionAction selectAction = new ToolSelectionAction(context, manager, selectKeyTool);
        builder.putAction("SelectTool.Rotate", selectAction);
        
        Cursor hotlinkTool = Utility.getCursor(builder.getString("Command.HotlinkTool.Cursor"), new Point(1, 1));
        HotlinkTool hotlinkKeyTool = new HotlinkTool(client, index, hotlinkTool);
        ToolSelectionAction hotlinkAction = new ToolSelectionAction(context, manager, hotlinkKeyTool);
        builder.putAction("SelectTool.Hotlink", hotlinkAction);
        
        // Each style action or listener is bound to a named property on the view context. For
        // example, LineColor edits "lineColor" through the color chooser, and FontStyleBold
        // toggles "bold".
        ColorChangeAction colorAction = new ColorChangeAction("lineColor", builder, colorChooser, context);
        builder.putAction("LineColor", colorAction);
        
        colorAction = new ColorChangeAction("fillColor", builder, colorChooser, context);
        builder.putAction("FillColor", colorAction);
        
        colorAction = new ColorChangeAction("fontColor", builder, colorChooser, context);
        builder.putAction("FontColor", colorAction);
        
        IndexComboListener indexAction = new IndexComboListener("lineStyle", context);
        builder.putAction("LineStyle", indexAction);
                
        IntegerPropertyAction fillAction = new IntegerPropertyAction("fillStyle", context);
        builder.putAction("FillStyle", fillAction);
        
        MeasurementComboListener mcAction = new MeasurementComboListener("lineWidth", builder, context);
        builder.putAction("LineWidth", mcAction);
                
        ItemComboListener icAction = new ItemComboListener("lineCaps", context);
        builder.putAction("LineCaps", icAction);
        
        StringComboListener scAction = new StringComboListener("fontName", context);
        builder.putAction("FontName", scAction);
                
        MinimumValueComboListener mvcAction = new MinimumValueComboListener("fontSize",context);
        builder.putAction("FontSize", mvcAction);
        
        PropertyToggleAction ptAction = new PropertyToggleAction("bold", context);
        builder.putAction("FontStyleBold", ptAction);
        
        ptAction = new PropertyToggleAction("italic", context);
        builder.putAction("FontStyleItalic", ptAction);
        
        // markup tools are read from the ToolN entries of the markup profile
        int count;
        // Reads Tool1, Tool2 and so on until a ToolN.Name entry is missing. For each name, its
        // Type entry selects a branch: Tool1.Name=Box with Box.Type=Rectangle registers
        // SelectTool.Rectangle. A type that matches no branch registers nothing.
        for(count = 1; true; count++) {
        	            
            String name = markupConfig.getString("Tool" + count + ".Name");
            String type = markupConfig.getString(name + ".Type");
            if(name == null) {
                break;
            }
            // Rectangle, Circle, Triangle, Diamond, Crossout and Highlight all go through
            // addMarkupTool, and Highlight reuses the rectangle shape.
            if(type.equals("Rectangle"))
                addMarkupTool(client, StandardShapes.rectangle, name, type, markupConfig, context, manager, builder);
            if(type.equals("Circle"))
                addMarkupTool(client, StandardShapes.circle, name, type, markupConfig, context, manager, builder);
            if(type.equals("Triangle")) {
                addMarkupTool(client, StandardShapes.triangle, name, type, markupConfig, context, manager, builder);
	        }
            if(type.equals("Diamond")) {
                addMarkupTool(client, StandardShapes.diamond, name, type, markupConfig, context, manager, builder);
            }
            if(type.equals("Crossout")) {
                addMarkupTool(client, StandardShapes.crossout, name, type, markupConfig, context, manager, builder);
            }
            if(type.equals("Highlight")) {
                addMarkupTool(client, StandardShapes.rectangle, name, type, markupConfig, context, manager, builder);
            }
            if(type.equals("Sketch")) {
                // Sketch builds a SketchShape with no fill (null color, style -1) and line color,
                // style and width from the tool's entries. It is made by a PolylineFactory rather
                // than a MarkupFactory.
                SketchShape sketchShape = new SketchShape(
                    null,
                    ColorUtil.parseColor(markupConfig.getString(name + ".Line.Color")),
                    client.api.parseLineStyle(markupConfig.getString(name + ".Line.Style")),
                    getLineWidth(name),
                    null,
                    -1,
                    new AffineTransform());
                PolylineFactory factory2 = new PolylineFactory(sketchShape);
                MarkupEditor editor2 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                    factory2);
                ToolSelectionAction action2 = new ToolSelectionAction(context, manager, editor2);
                builder.putAction("SelectTool." + type, action2);
            }
            if(type.equals("Cloud")) {
                // Cloud reads only line width and line color, and is built around the standard
                // rectangle.
                CloudShape cloudShape = new CloudShape(
                    StandardShapes.rectangle,
                    getLineWidth(name),
                    ColorUtil.parseColor(markupConfig.getString(name + ".Line.Color")),
                    new AffineTransform());
                MarkupFactory factory3 = new MarkupFactory(cloudShape);
                MarkupEditor editor3 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                    factory3);
                ToolSelectionAction cloudAction = new ToolSelectionAction(context, manager, editor3);
                builder.putAction("SelectTool." + type, cloudAction);
            }
            if(type.equals("Line")) {                        	
                // The start and end cap entries are joined with one space for LineCap.parse. A
                // missing entry becomes the text "null" in that string.
                LineCap cap = LineCap.parse(markupConfig.getString(name + ".Line.StartCap") +
                        " " + markupConfig.getString(name + ".Line.EndCap"));
                // A Line tool carries line settings, the parsed cap and fill color and style. It
                // is made by a BasicMarkupFactory.
                PolylineMarkup polyLine = new PolylineMarkup(
                        null,
                        ColorUtil.parseColor(markupConfig.getString(name + ".Line.Color")),
                        client.api.parseLineStyle(markupConfig.getString(name + ".Line.Style")),
                        getLineWidth(name),
                        cap,
                        ColorUtil.parseColor(markupConfig.getString(name + ".Fill.Color")),
                        client.api.parseFillStyle(markupConfig.getString(name + ".Fill.Style")),
                        new AffineTransform(),
                        false);
                BasicMarkupFactory factory4 = new BasicMarkupFactory(polyLine);
                MarkupEditor editor4 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                    factory4);
                ToolSelectionAction action2 = new ToolSelectionAction(context, manager, editor4);
                builder.putAction("SelectTool." + type, action2);
            }
            // Annotation starts with empty text and uses the AnnotationCursor.gif cursor. It reads
            // no entries of its own.
            if (type.equals("Annotation")) {
                Annotation annotation = new Annotation("");
                MarkupFactory factory5 = new MarkupFactory(annotation);
                Cursor pen = Utility.getCursor("AnnotationCursor.gif",
                        new Point(1,1));
                MarkupEditor editor5 = new MarkupEditor(client, pen, factory5);
                ToolSelectionAction action2 = new ToolSelectionAction(context,
                        manager, editor5);
                builder.putAction("SelectTool." + type, action2);
                            }

            // The callout variant also starts empty and uses the same cursor, but it reads the
            // tool's line color.
            if (type.equals("AnnotationCallout")) {
                AnnotationCallout annotation2 = new AnnotationCallout("",
                        ColorUtil.parseColor(markupConfig.getString(name
                                + ".Line.Color")));
                MarkupFactory factory6 = new MarkupFactory(annotation2);
                Cursor pen = Utility.getCursor("AnnotationCursor.gif",
                        new Point(1,1));
                MarkupEditor editor6 = new MarkupEditor(client, pen, factory6);
                ToolSelectionAction action3 = new ToolSelectionAction(context,
                        manager, editor6);
                builder.putAction("SelectTool." + type, action3);
            }
            
            if(type.equals("Text")) {
                // Text.Size must be an integer string, or new Integer throws
                // NumberFormatException. new Boolean is true only for "true" in any letter case,
                // so a missing or other Bold or Italic value means false.
                TextElement text = new TextElement(
                    new AffineTransform(),
                    markupConfig.getString(name + ".Text.Font"),
                    new Integer(markupConfig.getString(name + ".Text.Size")),
                    ColorUtil.parseColor(markupConfig.getString(name + ".Text.Color")),
                    new Boolean(markupConfig.getString(name + ".Text.Bold")),
                    new Boolean(markupConfig.getString(name + ".Text.Italic")));
                // Text tools are made by a SelectableFactory and drawn with the text cursor.
                SelectableFactory factory7 = new SelectableFactory(text);
                MarkupEditor editor7 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
                    factory7);
                ToolSelectionAction action5 = new ToolSelectionAction(context, manager, editor7);
                builder.putAction("SelectTool." + type, action5);
            }
                        			
			if(type.equals("TextCallout")) {
                // TextCallout reads the same Text entries as Text, plus a line color.
                TextCallout textCallout = new TextCallout(
                    new AffineTransform(),
                    markupConfig.getString(name + ".Text.Font"),
                    new Integer(markupConfig.getString(name + ".Text.Size")),
                    ColorUtil.parseColor(markupConfig.getString(name + ".Text.Color")),
                    new Boolean(markupConfig.getString(name + ".Text.Bold")),
                    new Boolean(markupConfig.getString(name + ".Text.Italic")),
                    ColorUtil.parseColor(markupConfig.getString(name + ".Line.Color")));
                SelectableFactory factory8 = new SelectableFactory(textCallout);
               	MarkupEditor editor8 = new MarkupEditor(
               		client,
               	    Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
               	    factory8);
                ToolSelectionAction action6 = new ToolSelectionAction(context, manager, editor8);
               	builder.putAction("SelectTool." + type, action6);
            }
            
            // Symbol reads only its fill color. The same editor is registered under both
            // SelectTool.Symbol and SetTool.Symbol, each key with its own ToolSelectionAction.
            if(type.equals("Symbol")) {
                SymbolElement symbol = new SymbolElement(
                    new AffineTransform(),
                    ColorUtil.parseColor(markupConfig.getString(name + ".Fill.Color")),
                    null,
                    null,
                    null,
                    null);
                MarkupFactory factory9 = new MarkupFactory(symbol);
                MarkupEditor editor9 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                    factory9);
                ToolSelectionAction action7 = new ToolSelectionAction(context, manager, editor9);
                builder.putAction("SelectTool." + type, action7);
                action7 = new ToolSelectionAction(context, manager, editor9);
                builder.putAction("SetTool." + type, action7);
            }

            // Callout and Dimension share line, text and fill color reading and register under
            // "Select3DTool." + type. Callout builds a CalloutMO3D with empty text, and Dimension
            // builds a DimensionMO3D that also reads the tool's Units entry.
            if (type.equals("Callout") || type.equals("Dimension")) {
                Color line3D = ColorUtil.parseColor(markupConfig.getString(name + ".Line.Color"));
                Color text3D = ColorUtil.parseColor(markupConfig.getString(name + ".Text.Color"));
                Color fill3D = ColorUtil.parseColor(markupConfig.getString(name + ".Fill.Color"));
                // The cast gives both arms of the conditional the common type AnchorPointMarkup3D.
                AnchorPointFactory factory10 = new AnchorPointFactory(type.equals("Callout")
                        ? (AnchorPointMarkup3D) new CalloutMO3D(line3D, text3D, fill3D, null, "")
                        : new DimensionMO3D(markupConfig.getString(name + ".Units"), line3D, text3D, fill3D, null));
                MarkupEditor editor10 = new MarkupEditor(
                    client,
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
                    factory10);
                builder.putAction("Select3DTool." + type, new ToolSelectionAction(context, manager, editor10));
            }
        }

    }
    
    /**
     * Registers markup explorer commands. Most of them act through the explorer panel, and the
     * show-all, hide-all and delete-all actions also take the markup index and editor commands.
     */
    public static void registerMarkupExplorerCommands(
        GuiBuilder builder,
        ViewCafe client,
        ViewContext context,
        ToolManager manager,
        MarkupIndex markupIndex,
        MarkupExplorerPanel markupExplorerPanel,
        EditorCommands editorCommands) {
        
        ToggleVisibleAction tvAction = new ToggleVisibleAction(client, manager, markupIndex, editorCommands);
        builder.putAction("View.ToggleMarkupSession", tvAction);
        
        ShowMarkupsAndLogAction smAction = new ShowMarkupsAndLogAction(client,manager,markupIndex,markupExplorerPanel, editorCommands);
        builder.putAction("MarkupExplorer.ShowAll", smAction);
        
        HideMarkupsAndLogAction hmAction = new HideMarkupsAndLogAction(client,manager,markupIndex,markupExplorerPanel, editorCommands);
        builder.putAction("MarkupExplorer.HideAll", hmAction);
        
        DeleteMarkupsAction deleteAction = new DeleteMarkupsAction(client, manager, markupIndex, markupExplorerPanel, editorCommands);
        builder.putAction("MarkupExplorer.DeleteAll", deleteAction);
        
        SelectMarkupsAction selectAction = new SelectMarkupsAction(markupExplorerPanel);
        builder.putAction("MarkupExplorer.SelectAll", selectAction);
        
        DeleteMarkupSessionAction dmsAction = new DeleteMarkupSessionAction(client,markupExplorerPanel);
        builder.putAction("MarkupExplorer.DeleteSession", dmsAction);
        
        ActivateSessionAction activateAction = new ActivateSessionAction(markupExplorerPanel);
        builder.putAction("MarkupExplorer.ActivateSession", activateAction);
        
        RenameMarkupAction renameAction = new RenameMarkupAction(markupExplorerPanel);
        builder.putAction("MarkupExplorer.RenameObject", renameAction);
        
        LaunchMarkupAction launchAction = new LaunchMarkupAction(context, markupExplorerPanel);
        builder.putAction("MarkupExplorer.LaunchObject", launchAction);
        
        EditHotlinkAction hotlinkAction = new EditHotlinkAction(context, markupExplorerPanel);
        builder.putAction("MarkupExplorer.EditHotlink", hotlinkAction);
        
        SaveSessionLocallyAction saveAction = new SaveSessionLocallyAction(client, markupExplorerPanel);
        builder.putAction("MarkupExplorer.SaveSessionLocally", saveAction);
        
        
    }
	
	/**
	 * Reads name + ".Line.Width" from the markup config and parses it as a Measurement. When the
	 * entry is absent it returns null without calling the parser.
	 */
	public static Measurement getLineWidth(String name) {
		String svalue = markupConfig.getString(name + ".Line.Width");
		if(svalue == null) {
			return null;
		}
		return Measurement.parseMeasurement(svalue);
	}
	
	/**
	 * Looks up a full config key, not a tool name, in the markup config and parses the value as a
	 * color.
	 */
	public static Color getColor(String name) {
    	return ColorUtil.parseColor(markupConfig.getString(name));
	}
	
	/**
	 * Maps a unit code to a label from the viewer's GUI builder, with built-in defaults: 0 is
	 * inches, 1 feet, 2 cm and 3 m, and any other code returns null. For example, 2 with no
	 * Command.Units.cm entry gives "cm". viewer must already be set by createClientGui.
	 */
	public static String getUnitLabel(int value) {
    	if(value == 0) {
			return viewer.getGuiBuilder().getStringOrDefault("Command.Units.inch", "in.");
    	}
    	if(value == 1) {
			return viewer.getGuiBuilder().getStringOrDefault("Command.Units.feet", "ft.");
    	}
    	if(value == 2) {
			return viewer.getGuiBuilder().getStringOrDefault("Command.Units.cm", "cm");
    	}
    	if(value == 3) {
			return viewer.getGuiBuilder().getStringOrDefault("Command.Units.m", "m");
    	}
    	return null;

	}

}
