/*
 * Hosts a document viewer as a Swing applet that can also run as a desktop window through main. It
 * reads settings from a client config, applet parameters and system properties, builds the menus,
 * toolbars and view panels, connects to a server, and opens documents into view panels. init reads
 * parameters and starts timers. start loads the markup profile and opens the initial files,
 * waiting until guiBuilder or viewPanelManager is set. openDocument connects, logs in, picks the
 * first markup and installs a ViewPanel under openLock. The public API methods either call
 * DocumentApi directly or route through an ApiCallDispatcher. Events reach script callbacks and
 * listeners only once started is set, and are further gated by notifiesEnabled.
 */
package com.alvozo.client;

import com.alvozo.banner.Banner;
import com.alvozo.conference.ConferenceController;
import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.ClientMonitor;
import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.MarkupStateTracker;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.coreserver.ServerIOException;
import com.alvozo.doc2d.Markup2D;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.MarkupLookup;
import com.alvozo.cache2.PageList;
import com.alvozo.cache2.ViewOption;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.gui3d.GUI3D;
import com.alvozo.extra3d.gui3d.UpdateUI;
import com.alvozo.jdl.ClientWrapperServer;
import com.alvozo.license.LicenseException;
import com.alvozo.markup.CallbackEvent;
import com.alvozo.markup.CallbackListener;
import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupEditor;
import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupListener;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.markup.StructureEvent;
import com.alvozo.markup.Symbol;
import com.alvozo.markup.SymbolCache;
import com.alvozo.markup.SymbolElement;
import com.alvozo.markup.TextElement;
import com.alvozo.serverapi.APIException;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentFileClient;
import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.ErrorDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.LocaleFontManager;
import com.alvozo.ui.MenuManager;
import com.alvozo.ui.NamedToolBar;
import com.alvozo.ui.PopupMenuManager;
import com.alvozo.ui.ToolBarPanel2;
import com.alvozo.ui.ToolBarPanel;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ToolSelectionAction;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewException;
import com.alvozo.ui.ViewPanel;
import com.alvozo.ui.ViewPanelCallbacks;
import com.alvozo.ui.ViewToolBar;
import com.alvozo.util.Config;
import com.alvozo.util.JREAware;
import com.alvozo.util.PropertySetChain;
import com.alvozo.util.Status;
import com.alvozo.util.StatusListener;
import com.alvozo.util.Utility;
import com.alvozo.util.Version;
import com.alvozo.util.WrapperInvocationHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Listens to Status for status-bar text, saves four settings through Externalizable, and as
 * MarkupListener and CallbackListener forwards markup changes and hyperlink script calls to the
 * page's callbacks. The constructor stores each new object in the static instance, so that field
 * holds the most recently built viewer.
 */
public class ViewCafe extends JApplet implements
	StatusListener, Externalizable, MarkupListener, CallbackListener {

	/* Global flag - creates own status bar */
	
	boolean ownStatusBar = false;
	/**
	 * When true, views go into a DesktopViewManager and start opens every numbered OriginalFilesN
	 * parameter; check3D also returns false, so 3D support is off in this mode.
	 */
	public boolean mdi = false;

	/**
	 * Names of page script functions, read in init; an empty parameter is stored as null so that
	 * each later null check skips the call.
	 */
	String getPropertyCallback = null;
	String getMarkupsCallback = null;
	String startupCallback = null;
	/**
	 * Set once buildUI finishes or fails, and by each error path of openDocument; until then
	 * notify and dispatchNotification drop every event.
	 */
	boolean started = false;
	/**
	 * Toggled through enableNotifies; while false, notify lets only "ViewCafeStarted" through, so
	 * bulk UI changes can run without flooding scripts with events.
	 */
	private boolean notifiesEnabled = false;

 	/* set when run as an application */

	static boolean standalone = false;

   	/**
   	 * Chooses the layout in buildUI: "none" and "thumbnail" build no toolbars or menus,
   	 * "markup_thin" gives the classic left toolbar, "view" drops the property bar, and any other
   	 * value gets the right-hand panel.
   	 */
   	public String uiProfile = null;
   	String markupProfile = "Markup";

	String thumbnailCallback = null;
	String symbolCallback = null;
	String notifyCallback = null;

	/**
	 * Counts the numbered files start found; the arrays are filled from index 1 because the loop
	 * starts at 1, so slot 0 stays unused and at most 31 files fit.
	 */
	int mdiFileCount = 0;
	boolean[] mdiFileLoaded = new boolean[32];
	Properties[] mdiFileProperties = new Properties[32];

	/**
	 * is3D runs check3D only while check3DPending is true and afterwards returns cached3D, so the
	 * class probe happens at most once.
	 */
	boolean check3DPending = true;
	boolean cached3D = true;

	public static ViewCafe instance;

	/**
	 * Both readers must be set before filesToMarkups runs; it joins the markups of the primary
	 * reader and then the secondary reader into one list.
	 */
	transient AbstractMarkupSession primaryFileReader;
	transient AbstractMarkupSession secondaryFileReader;
	transient MarkupManager document;
    /**
     * Reset at the start of each openDocument and set by every connect or open failure.
     */
    public transient boolean failed = false;
	transient boolean startRequested = false;
	transient JTextField statusField;
	public transient JPanel viewPanel;
	public transient MenuManager menuManager;
	public transient ToolBarPanel toolbar;
	public transient ViewToolBar leftPanel = null;
	transient NamedToolBar bottomPanel;
	transient ToolBarPanel2 rightPanel;
	transient boolean classic;
	transient ColorChooser paletteManager;
	transient Container contentPane;
	transient JPanel statusBarPanel = new JPanel(new BorderLayout());
	/**
	 * Created lazily by connect and reused for later opens; destroy and clientDisconnect null them
	 * so that the next connect builds a new connection.
	 */
	transient Connection  connection;
	transient ClientMonitor clientMonitor;
	/**
	 * Built once, on the first connect, and merged last into every login so that its values
	 * override those of the caller.
	 */
	transient Properties sessionProperties;
	public transient ViewContext viewPanelManager = null;
	public transient ConferenceController conference = null;
	/**
	 * buildUI holds this lock for its whole UI construction, and openDocument holds it while
	 * installing a view; start waits on an empty synchronized block over it until construction
	 * releases it.
	 */
	transient Object openLock = new Object();
	public  transient Object publicLock = new Object();
	/**
	 * openDocument waits on this lock until InitialViewMode is set, and buildUI calls notifyAll
	 * after the 3D UI is initialized.
	 */
	transient Object initLock = new Object();
	public transient ToolManager markupActions;
	public transient GuiBuilder guiBuilder;
	transient JSplitPane splitPane;
	transient Locale locale;
	transient DocumentApi api = new DocumentApi();
	transient MarkupExplorerPanel markupExplorer;
	transient LocaleFontManager localeManager;
	/**
	 * The identity hash of this viewer. It keys the connection manager's cached wrapper and is
	 * passed to the proxy handler of non-direct connections.
	 */
	transient Integer vcKey;

	public transient PopupMenuManager popupMenus;

	/**
	 * GC task timer and ping timer, both started in init, plus the optional Swing timer that polls
	 * script commands every 500 ms.
	 */
	transient Timer pollTimer;
	transient TimerTask pollTask;
	transient javax.swing.Timer pollSwingTimer;

	/**
	 * Guarded by synchronizing on the vector itself in the add and remove methods.
	 */
	transient Vector/*<ViewCafeEventListener>*/ viewCafeListeners = new Vector();

  	/**
  	 * Progress flags reset by openDocument; cancelRequested is checked after each short sleep, and
  	 * a set value makes openDocument return false without an error dialog.
  	 */
  	transient boolean cancelRequested = false;
  	transient boolean phaseTwoStarted = false;
  	transient boolean documentFetched = false;
  	transient ProgressMonitor progressMonitor;
  	transient javax.swing.Timer progressTimer;
  	transient boolean initialized;
  
  	/**
  	 * The system event queue, captured in init and handed to every ApiCallDispatcher when
  	 * directApi is false.
  	 */
  	transient EventQueue eventQueue;
	transient boolean directApi = false;

	transient Timer statusTimer;
	transient TimerTask statusTask;

	public transient UpdateUI updateUI = null;

	static Config clientGuiConfig;
	static Config markupConfig = null;
	static Config clientConfig = null;
	static Config documentConfig;
	static String markupFileFormat;
	static boolean convertMarkupFileFormat;

   	static {
   		// ClientGui falls back to an empty config when loading throws, and ClientConfig falls back
   		// to null so that getParameter skips it. Document has no fallback, so a failure there
   		// propagates out of class initialization.
   		try {
	   		clientGuiConfig = Config.load("ClientGui");
   		} catch (Exception e) {
	   		clientGuiConfig = new Config("ClientGui",new Properties());
   		}
   		try {
	   		clientConfig = Config.load("ClientConfig");
   		} catch (Exception e) {
   			clientConfig = null;
   		}
   		documentConfig = Config.load("Document");
		markupFileFormat = documentConfig.getString("MarkupFileFormat","xms");
		// new Boolean(String) is true only for "true" in any case, so any other value leaves
		// conversion off.
		convertMarkupFileFormat = new Boolean(
			documentConfig.getString("ConvertMarkupFileFormat", "false")).booleanValue();
	}

	/**
	 * Returns the static profile config, which every viewer in the JVM shares and which the last
	 * loadMarkupProfile replaced.
	 */
	public Config getMarkupProfileConfig() {
		return markupConfig;
	}

	/**
	 * A null profile or the name "Markup" both load the Document config; any other name loads the
	 * config of that name. The stored profile name becomes "Markup" when the argument is null.
	 */
	public void loadMarkupProfile(String markupProfile) {
		if(markupProfile == null) {
			markupConfig = Config.load("Document");
			this.markupProfile = "Markup";
		} else {
			if(markupProfile.equals("Markup"))
				markupConfig = Config.load("Document");
			else markupConfig = Config.load(markupProfile);
			this.markupProfile = markupProfile;
		}
	}

   	/**
   	 * A failure to apply the system look and feel is ignored, so the default look stays in use.
   	 */
   	public ViewCafe() {
		try {
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		instance = this;
		// Boxed once so that the same key object is used for every connection manager and proxy
		// call.
		vcKey = new Integer(hashCode());
   	}

	public void addViewCafeEventListener(
		com.alvozo.client.ViewCafeEventListener viewCafeEventListener) {
			synchronized(viewCafeListeners) {
				viewCafeListeners.addElement(viewCafeEventListener);
			}
	}

	public void removeViewCafeEventListener(
		com.alvozo.client.ViewCafeEventListener viewCafeEventListener) {
			synchronized(viewCafeListeners) {
				viewCafeListeners.removeElement(viewCafeEventListener);
			}
	}

	public void removeAllViewCafeEventListeners() {
		synchronized(viewCafeListeners) {
			viewCafeListeners.removeAllElements();
		} 
	}

	/**
	 * May be set only once. The first call registers the explorer commands and rebinds actions
	 * through guiBuilder; a second call throws and leaves the existing explorer in place.
	 */
	public void setMarkupExplorer(MarkupExplorerPanel markupExplorer, MarkupIndex markupIndex, EditorCommands commands) throws Exception {
		if(this.markupExplorer == null) {
			this.markupExplorer = markupExplorer;			
			CommandRegistry.registerMarkupExplorerCommands(
				guiBuilder, this, viewPanelManager, markupActions, markupIndex, markupExplorer, commands);
			guiBuilder.initActionBinder();
		} else throw new Exception("Attempt made the recreate the Markups window");

	}

	public MarkupExplorerPanel getMarkupExplorer() {
		return markupExplorer;
	}

	public DocumentApi getApi() {
		return api;
	}

	/**
	 * Returns the previous state so that a caller can restore it after a batch of UI changes.
	 */
	public boolean enableNotifies(boolean enable) {
		boolean currentState = notifiesEnabled;
		notifiesEnabled = enable;
		return currentState;
	}

	/**
	 * Classic layout returns leftPanel, otherwise rightPanel; either is null for the "none" and
	 * "thumbnail" profiles, so callers check for null.
	 */
	public ViewPanelCallbacks getToolsInterface() {
		if(classic) return leftPanel;
		else return rightPanel;
	}

	public boolean isClassic() {
		return classic;
	}

   	/**
   	 * DirectConnection must be exactly "true" to try a direct connection; the API then stays on
   	 * the dispatcher path.
   	 */
   	public void init() {
   		boolean tryDirect = getParameter("DirectConnection", "false").equals("true");
		init(tryDirect);
	}

   	public void init(boolean tryDirect) {
   		init(tryDirect, false);
   	}

   	/**
   	 * Sets up parameters, connection settings and timers only; the UI and documents come later
   	 * from buildUI and start.
   	 */
   	public void init(boolean tryDirect, boolean directApi) {

    	eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		this.directApi = directApi;
	
		uiProfile = getParameter("UIProfile", "markup");

		mdi = getParameter("MDI", "false").equals("true");

		initialized = true; 

		String serverList = getParameter("AppServer.Name","");

		// Configured before setupHttpTunneling, which asks the connection manager whether an app
		// server is in use.
		connectionManager.configure(tryDirect, serverList);

		setupHttpTunneling();

    	JPopupMenu.setDefaultLightWeightPopupEnabled(true);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);

		// Each callback parameter defaults to "" and is then mapped to null, so an unset parameter
		// and an empty one behave the same.
		getPropertyCallback = getParameter("GetPropertyCallback","");
		if (getPropertyCallback.equals("")) getPropertyCallback = null;

		startupCallback = getParameter("StartupCallback","");
		if (startupCallback.equals("")) startupCallback = null;

		getMarkupsCallback = getParameter("GetMarkupsCallback","");
		if (getMarkupsCallback.equals("")) getMarkupsCallback = null;

		thumbnailCallback = getParameter("ThumbnailCallback","");
		if (thumbnailCallback.equals("")) thumbnailCallback = null;

		symbolCallback = getParameter("SymbolCallback","");
		if (symbolCallback.equals("")) symbolCallback = null;

		notifyCallback = getParameter("NotifyCallback","");
		if (notifyCallback.equals("")) notifyCallback = null;

		// With polling on, a Swing timer fires ScriptCommandListener every 500 ms, and the API
		// methods pass false as the dispatcher's last argument.
		if(getParameter("PollParameters", "false").equals("true")) {
			pollParameters = true;
			pollSwingTimer = new javax.swing.Timer(500, new ScriptCommandListener(this));
			pollSwingTimer.start();
		}

		// The GC task first runs after 90 seconds and then every 90 seconds.
		pollTimer = new Timer();
		pollTask = new GcTimerTask ();	   
		pollTimer.scheduleAtFixedRate(pollTask, 1000 * 90, 1000 * 90);	   

		// The ping task first runs after 5 minutes and then every 10 minutes.
		statusTimer = new Timer();
		statusTask = new PingTimerTask(this);
		statusTimer.scheduleAtFixedRate(statusTask, 1000 * 60 * 5, 1000 * 60 * 10);	   

   	}

	/**
	 * Runs only when HTTPTunneling is not "false" and no app server is in use. It installs a
	 * tunneling RMI socket factory, and TryDirect must be exactly "true" to let the factory try
	 * direct sockets. If a factory is already set, the IOException is swallowed and the existing
	 * one stays.
	 */
	void setupHttpTunneling() {

   		if (getParameter("HTTPTunneling", "false").equals("false"))
   			return;

		Status.log(4, "HTTPTunneling");

		if (!connectionManager.isUseAppServer()) {
			boolean tryDirect = false;
			if(getParameter("TryDirect", "false").equals("true"))
				tryDirect = true;
			TunnelingSocketFactory sf = new TunnelingSocketFactory(tryDirect);
			try {
			RMISocketFactory.setSocketFactory(sf);
			} catch (SocketException e) {
			} catch (IOException e) { }
		}
	}

	/**
	 * Field initializers run before the constructor body, so this manager exists before init or
	 * readExternal use it, even though it is declared below them.
	 */
	ConnectionManager connectionManager = new ConnectionManager();

	/**
	 * When the tools panel already has a panel for this icon, nothing changes; otherwise the main
	 * toolbar updates the tool image.
	 */
	public void updateComponentImage(String icon) {
		if(getToolsInterface() != null) {
			if(getToolsInterface().hasPanel(icon)) return;
		}
		if(toolbar != null) {
			toolbar.updateToolImage(icon);
		}
	}

	public void doClickOnSelect3DMode() {
		if(toolbar != null) {
			toolbar.selectTool("3DModel");
		}
	}

	/**
	 * Searches the toolbar, then the tools panel, then the bottom property bar, and returns the
	 * first match or null.
	 */
	public Component getComponent(String id) {
		Component component = null;
		if(toolbar != null) {
			component = toolbar.findToolComponent(id);
			if(component != null) return component;
		}
		if(getToolsInterface() != null) {
			component = getToolsInterface().findComponent(id);
			if(component != null) return component;
		}
		if(bottomPanel != null) {
			component = bottomPanel.findComponent(id);
			if(component != null) return component;
		}
		return null;
	}

	public void updateMenuItem(String category, String id, String text) {
		if(menuManager == null) return;
		menuManager.clickItem(category, id, text);
	}

	/**
	 * Probes for the 3D classes by building a throwaway Doc3D; a NoClassDefFoundError means they
	 * are absent. It clears the pending flag, so is3D caches whatever this returns.
	 */
	public boolean check3D() { // returns true on success
		check3DPending = false;
		if(mdi) return false;
		try {
			Doc3D doc3D = new Doc3D();
			doc3D = null;
			return true;
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}

	public boolean is3D() { // caches state
		if(check3DPending) cached3D = check3D();
		return cached3D;
	}

	public boolean isActiveMode(int mode) {
		if(getActiveMode() == mode) return true;
		return false;
	}

	// 0 = no active view, 1 = 2D, 2 = 3D model, 3 = projection
	public int getActiveMode() {
		ViewContext viewPanelManager = getViewPanelManager();
		if(viewPanelManager != null) {
			ViewPanel panel = viewPanelManager.getActiveView();
			if(panel != null) {
				DocumentView view = panel.getView();
				if(view != null) {
					Markup markup = view.getCurrentMarkup();
					if(markup != null) {
						// For example, a markup named "model" gives 2 and one named "projection"
						// gives 3. Any other markup that is not a Markup2D also gives 3, and a
						// Markup2D gives 1.
						if(markup.toString().equals("model")) {
							return 2;
						}
						else {
							if(markup.toString().equals("projection")) {
								return 3;
							} else {
								if(!(markup instanceof Markup2D)) 
									return 3;
							}
							return 1;
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Builds the whole UI inside openLock. On any exception it marks failed and started, sends
	 * "ViewCafeStarted", reports the error and returns without running the startup callback.
	 */
	void buildUI() {

		Dimension size;

		try {

			synchronized(openLock) {

		// The applet is sized to its preferred size first; the end of the method resizes to 0,0
		// and back to force a full relayout.
		size = getPreferredSize();
		setSize(size);
		setVisible(true);
		String language = getParameter("Locale.Language","");
		String country = getParameter("Locale.Country","");

		// Locale.Language overrides the default locale for the whole JVM, and its fonts are
		// applied; without that parameter the default locale stays.
		try {
			locale = Locale.getDefault();
			localeManager = new LocaleFontManager(Locale.getDefault());
		} catch (Exception e) { e.printStackTrace(); }

	if (!language.equals("")) {
			locale = new Locale(language,country);
		try { 
			Locale.setDefault(locale);
			localeManager.applyFonts(Locale.getDefault());
				} catch (Exception e) { e.printStackTrace(); }
		}

		guiBuilder = CommandRegistry.createClientGui(this, language, country);


		markupExplorer = null;
		viewPanel      = new JPanel();
		

		// MDI gets a desktop manager for several views, and other modes a single-view manager; a
		// "view" profile is passed to both as a flag.
		if (mdi) viewPanelManager = new DesktopViewManager(this, viewPanel, 
			uiProfile.equals("view"), markupConfig);
		else
			viewPanelManager = new SingleViewManager(this, viewPanel, 
				uiProfile.equals("view"), markupConfig);

		conference = new ConferenceController(this, guiBuilder,
			getParameter("Userid", System.getProperty("user.name")));

		viewPanelManager.setProperty("NewSessionsLocal", 
			getParameter("NewSessionsLocal", "false"));
		// Saving stays off until openDocument opens a session whose isEnabled is true.
		viewPanelManager.setSavePermitted(false);

		/* Create a hashtable to carry key components of the ui */
		Hashtable panels = new Hashtable();
		panels.put("ViewPanelManager", viewPanelManager);
		panels.put("UIProfile", uiProfile);

		/* Define all the actions for the UI */
		markupActions = new ToolManager(this);


		/* Build and assemble the UI */
		contentPane = getContentPane();

		// The divider starts at 1 pixel, so the markup tab pane begins almost collapsed; one-touch
		// expansion lets the user open it.
		ClosableTabbedPane markupDocument = new ClosableTabbedPane();


		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, markupDocument, viewPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		splitPane.setDividerLocation(1);
		splitPane.setContinuousLayout(true);

		// The index is handed to api first, because the viewer commands and popup menus below read
		// it back as api.markupIndex.
		MarkupIndex markupIndex = new MarkupIndex();
		api.setMarkupManager(markupIndex);
		CommandRegistry.registerLaunchCommands(guiBuilder, this, viewPanelManager, markupActions);
		paletteManager = new ColorChooser(guiBuilder);
		panels.put("PaletteManager", paletteManager);

		CommandRegistry.initDialogs(guiBuilder);
		CommandRegistry.registerViewerCommands(guiBuilder, this, 
			viewPanelManager, conference, markupActions, api.markupIndex, paletteManager,
			(uiProfile.equals("thumbnail") ? contentPane : splitPane));

		popupMenus = new PopupMenuManager(guiBuilder, api.markupIndex, markupActions);

		// 3D actions and popups are registered only when 3D classes exist, MDI is off and the
		// profile is not "thumbnail".
		if (is3D() && !mdi) {
			if(!uiProfile.equals("thumbnail")) {
				GUI3D.createActions(guiBuilder, this, viewPanelManager, markupActions, splitPane);
				GUI3D.addPopupMenus(popupMenus, guiBuilder, api.markupIndex);
			}
		}

		guiBuilder.initKeyBindings(uiProfile.equals("none"));

		contentPane.setLayout(new BorderLayout());
		contentPane.setBackground(Color.white);
		viewPanel.setBorder(BorderFactory.createEtchedBorder());

		// In thumbnail mode the thumbnail panel fills the content pane; other profiles place the
		// split pane in the centre.
		if (uiProfile.equals("thumbnail")) {
			CommandRegistry.registerThumbnailCommands(guiBuilder, this, markupActions,contentPane);
			((ThumbnailsViewPanel)guiBuilder.getAction("View.ToggleThumbnails")).showPanel();
		}
		else
			contentPane.add(splitPane, BorderLayout.CENTER);

		// Any value other than "false", in any case, turns on the built-in status bar.
		ownStatusBar = !guiBuilder.getStringOrDefault("OwnStatusBar", "false")
			.equalsIgnoreCase("false");

		Status.addStatusListener(this, "Doc2D,Client");

		if (!uiProfile.equals("none") && !uiProfile.equals("thumbnail")) {

			// With 3D present, popups are made heavyweight so that they can show above heavyweight
			// components; the classic branch and the later 3D setup switch this again.
			if (is3D()) {
				JPopupMenu.setDefaultLightWeightPopupEnabled(false);
			}
			classic = uiProfile.equals("markup_thin");

			toolbar = new ToolBarPanel(panels, guiBuilder, classic);

			// With its own status bar, the toolbar sits WEST inside the north status panel and
			// setOwnStatusBar puts the text field in its centre.
			if(ownStatusBar) {
				contentPane.add(statusBarPanel, BorderLayout.NORTH);
				statusBarPanel.add(toolbar, BorderLayout.WEST);
			} else {
				contentPane.add(toolbar, BorderLayout.NORTH);
			}

			setOwnStatusBar(ownStatusBar);
			
			// Classic mode adds a left toolbar plus a bottom property bar, except for the "view"
			// profile. Other modes put tools and properties in a right panel. Both register the
			// property bridge as PropertySetEditor.
			if (classic) {
				leftPanel = new ViewToolBar(null, uiProfile, guiBuilder);
				contentPane.add(leftPanel, BorderLayout.WEST);
				if (!uiProfile.equals("view")) {
					if (is3D()) {
						JPopupMenu.setDefaultLightWeightPopupEnabled(true);
					}
					SelectionPropertyBridge propertyBridge = new SelectionPropertyBridge(viewPanelManager, markupActions, markupIndex);

					viewPanelManager.setProperty("PropertySetEditor", propertyBridge);
					panels.put("MarkupManager", propertyBridge);
					bottomPanel = guiBuilder.buildToolBar(panels,"MarkupProperties");
					contentPane.add(bottomPanel, BorderLayout.SOUTH);
				}
			} else {
					SelectionPropertyBridge propertyBridge = new SelectionPropertyBridge(viewPanelManager, markupActions, markupIndex);

					viewPanelManager.setProperty("PropertySetEditor", propertyBridge);
					panels.put("MarkupManager", propertyBridge);

				rightPanel = new ToolBarPanel2(panels, uiProfile, guiBuilder);     
				contentPane.add(rightPanel, BorderLayout.EAST);
			}
		}

		// Thumbnail and MDI modes start 3D documents in projection. Otherwise the 3D UI is
		// initialized under initLock, and notifyAll wakes an openDocument waiting for
		// InitialViewMode. The "none" profile then forces "model".
		if (is3D()) {
			if(uiProfile.equals("thumbnail")) {
				viewPanelManager.setProperty("InitialViewMode", "projection");
			} else if(mdi) {
				viewPanelManager.setProperty("InitialViewMode", "projection");
			} else {
				JPopupMenu.setDefaultLightWeightPopupEnabled(false);
				synchronized(initLock) {
					GUI3D.initialize3DUI(viewPanelManager, guiBuilder);
					initLock.notifyAll();
				}
				if (!uiProfile.equals("none")){ 
					if(getToolsInterface() != null) {
						getToolsInterface().reset();
					}
					if(toolbar != null) {
						toolbar.loadModeBars();
					}
				}
			}
			if (uiProfile.equals("none"))
				viewPanelManager.setProperty("InitialViewMode", "model");
		}

		// Conferencing is offered only when the ConferenceServlet parameter exists and the JRE
		// check for 1.4 passes.
		if (!uiProfile.equals("none") && !uiProfile.equals("thumbnail")) {
		    if (getParameter("ConferenceServlet",null)==null)
		    	panels.put("ConferenceServletSet", new Boolean(false));
		    else
		    	panels.put("ConferenceServletSet", new Boolean(true));
			//Check if the JRE version actually supports conferencing . . .
			if(!JREAware.compareJREVersion("1.4")) { 
				panels.put("ConferenceServletSet", new Boolean(false));
			}
		    menuManager = new MenuManager(guiBuilder, panels, uiProfile, is3D(), mdi);
		    setJMenuBar(menuManager.getMenuBar());
		}

		// The session binding and action binder run after menus and toolbars exist, so that they
		// see every registered action.
		api.bindSession(guiBuilder);
		guiBuilder.initActionBinder();

		setSize(0,0);
		setSize(size);

	    getContentPane().repaint();

	} // end sync clause 

	}  catch (Exception e) {

			e.printStackTrace();
			failed = true;
			started = true;
			notify("ViewCafeStarted", "");
			
			ErrorDialog.reportError(this, this, "Init", e);
			Status.update("Client",1,"");
		return;
	}
		// The startup callback runs only on success; the failure path returned above.
		if(startupCallback != null)  {
			runCallback(startupCallback);
		}
		started = true;
		notify("ViewCafeStarted", "");
	}

	/**
	 * Passes the page number to the script callback on its own thread, then raises
	 * "ThumbnailSelected" with the page as text.
	 */
	public void thumbnailClicked(int page) {
		if(thumbnailCallback != null)  {
			Integer[] params = new Integer[1];
			params[0] = new Integer(page);
			invokeCallback(thumbnailCallback,params);
		}
		notify("ThumbnailSelected", ""+page);
	}

	public void symbolClicked(int index) {
		if(symbolCallback != null)  {
			Integer[] params = new Integer[1];
			params[0] = new Integer(index);
			invokeCallback(symbolCallback,params);
		}
		notify("SymbolSelected", ""+index);
	}

	/**
	 * Drops everything before started; afterwards, with notifications off, only "ViewCafeStarted"
	 * gets through.
	 */
	public synchronized void notify(String event, String name) {
		if(started) {	
			if(notifiesEnabled) {
				notifyImpl(event,name);
			} else {
				if(event.equals("ViewCafeStarted")) notifyImpl(event,name);
			}
		}
	}

	/**
	 * Script calls run on new threads so that the caller, often the event thread, does not block
	 * on the page.
	 */
	void invokeCallback(String callback, Object[] args) {
		(new JsCallThread(this, this, callback, args)).start();
	}

	void runCallback(String callback) {
		(new JsCallNoArgsThread(this, this, callback)).start();
	}

	/**
	 * Logs the event, calls the script notify callback with event and extra text, then hands the
	 * event to dispatchNotification, which applies the same gating again before notifying
	 * listeners asynchronously.
	 */
	public void notifyImpl(String event, String name) {
		
		Status.log(3, "Event="+event+", extra="+name);

		if(notifyCallback != null)  {
			String params[] = new String[2];
			params[0] = event;
			params[1] = name;
			invokeCallback(notifyCallback,params);
		}
		dispatchNotification(event,name);
	}

	void notifyAsync(String event, String name) {
		(new EventNotifyThread(this, event, name)).start();
	}

	void dispatchNotification(String event, String name) {
		if(started) {	
			if(notifiesEnabled) {
				notifyAsync(event,name);
			} else {
				if(event.equals("ViewCafeStarted")) notifyAsync(event,name);
			}
		}
	}

	/**
	 * Runs only once. After loading the markup profile, it has three paths: with MDI, it opens the
	 * numbered OriginalFilesN files; with no files, it waits for the UI; with OriginalFiles set,
	 * it opens that one file and reports the load on another thread.
	 */
	public void start() {
		if (startRequested) return;
		startRequested = true;

		String markupProfile = getParameter("MarkupProfile",null);
		loadMarkupProfile(markupProfile);
		api.setConfig(markupConfig);

       	new ViewCafeRunnable(this).start(); 

		Properties properties = new Properties();

		if (getParameter("OriginalFiles","").equals("")) {

			if (getParameter("MDI","false").equals("true")) {

				int count = 1;
				String itemSuffix = new String(""+count);
				String prop = new String("OriginalFiles"+itemSuffix);

				// For example, with OriginalFiles1 and OriginalFiles2 set and OriginalFiles3
				// empty, files 1 and 2 are opened, count ends at 3, and mdiFileCount becomes 2.
				while ( !getParameter(prop, "").equals("") ) {

					properties = new Properties();
					api.collectParameters(this, properties, itemSuffix);
					mdiFileLoaded[count] = openDocument(properties, false, null);
					mdiFileProperties[count] = properties;
		     		++count;

		     		prop = new String("OriginalFiles" + count);
		     		itemSuffix = new String(""+count);

				}
				mdiFileCount = count - 1;
               	// With no files, it spins until guiBuilder exists, then enters and leaves openLock
               	// at once, which blocks until buildUI has released the lock.
               	if (mdiFileCount == 0) {
               		while(guiBuilder == null)
						api.pauseBriefly();
					synchronized(openLock) {};
               	}

			} else {

				while (viewPanelManager == null) api.pauseBriefly();
				synchronized(openLock) {
				   	setVisible(true);
	            	}
	            if(standalone)preLoadPages(1);
	            else startConferenceFromParameters();
			}

		} else {

			api.collectParameters(this, properties, "");
			runDocumentLoadedAsync(openDocument(properties, false, null), properties);

		}

		// Fills the parent container, which exists once the applet has been added to a frame or
		// page.
		setSize(getParent().getSize());

		// Only when at least one numbered file was opened does a loader thread run for the MDI
		// files.
		if (getParameter("MDI","false").equals("true") && mdiFileCount > 0) {
			new DocumentLoaderThread(this).start();
		}

	}

	/**
	 * Ends any conference, stops notifications and drops the script callbacks so that late events
	 * call no page code. It then stops the poll timer and the session timeout thread before
	 * releasing the connection.
	 */
	public void destroy() {
		if (conference != null)
			conference.endConference();

		enableNotifies(false);
       	notifyCallback = null;
       	startupCallback = null;
       	thumbnailCallback = null;
       	symbolCallback = null;

		if(pollSwingTimer != null) pollSwingTimer.stop();
		pollSwingTimer = null;

		SessionTimeoutThread.shutdown();
		connection = null;
		clientMonitor = null;

    	System.gc();
    	System.runFinalization();
	}

	/**
	 * Disconnect errors are ignored; since connection becomes null, the next connect opens a fresh
	 * one.
	 */
	public void clientDisconnect() {
		if ( viewPanelManager != null ) {
			viewPanelManager.reset();
			viewPanelManager = null;
		}
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
			}
			connection = null;
		}	   
		clientMonitor = null;
	}

	/* Begin DocumentApi methods */

	public String assign(String property, String value) {
		// Each API method either runs DocumentApi on the caller's thread when directApi is set, or
		// passes an operation code to ApiCallDispatcher: 1 execute, 2 assign, 3 setMarkups, 4
		// getMarkups, 5 open, 6 openParameter, 7 handleMessage, 8 getProperty. The last argument
		// is false while parameter polling is on.
		Status.log(3, "API: assign: "+property+","+value);
		if(directApi) return api.assignProperty(this, property, value);
		ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
		return (String) dispatcher.dispatch(2, 
			new Object[]{property, value}, !pollParameters);
	}

	/**
	 * Set by init when PollParameters is "true"; also flips the last argument of every dispatcher
	 * call.
	 */
	boolean pollParameters = false;

	public void execute(String command) {
		Status.log(3, "API: execute: "+command);
		if(directApi) api.dispatchCommand(this, command, uiProfile);
		else {
			ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
			dispatcher.dispatch(1, 
				new Object[]{command, uiProfile}, !pollParameters);
		}
	}

	public String getMarkups() {
		Status.log(3, "API: getMarkups");
		if(directApi) return new PropertiesTextCall().formatProperties(api.getAllMarkupProperties(this));
		ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
		return (String) dispatcher.dispatch(4, null, !pollParameters);
	}

	public boolean setMarkups(String description) {
		Status.log(3, "API: setMarkups");
		if(directApi) {
			Properties[] props = getApi().parseMarkupProperties(description);
			return api.createMarkups(this, props);
		} else {
			ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
			return ((Boolean) dispatcher.dispatch(3, 
				new Object[]{description}, !pollParameters)).booleanValue();
		}
	}

	public void open() {
		Status.log(3, "API: open");
		if(directApi) api.startLoading(this);
		else {
			ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
			dispatcher.dispatch(5, 
				null, !pollParameters);
		}
	}

	public void openParameter(String property, String value) {
		Status.log(3, "API: openParameter: "+property+", "+value);
		if(directApi) api.setProperty2(property,value);
		else {
			ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
			dispatcher.dispatch(6, 
				new Object[]{property, value}, !pollParameters);
		}
	}

    public Object handleMessage(Object message) {
		Status.log(3, "API: handleMessage: "+message);
		if(directApi) return api.handleMessage2(this, message);
		ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
		return (String) dispatcher.dispatch(7, new Object[]{message}, !pollParameters);
	}

    public String getProperty(String property) {
		Status.log(3, "API: getProperty: "+property+" is "+api.getProperty2(this,property));
		if(directApi) return api.getProperty2(this, property);
		ApiCallDispatcher dispatcher = new ApiCallDispatcher(this, eventQueue);
		return (String) dispatcher.dispatch(8, new Object[]{property}, !pollParameters);
	}

    /* End DocumentApi Methods */

	public void preLoadPages(int startPage) {

		int pageCount = 0;

	   	String temp = documentConfig.getString("PreLoadPages","0");

		try {
			pageCount = Integer.parseInt(temp);
		} catch (NumberFormatException e) {
	    	pageCount = 0;
		}

		if( pageCount > 0 ) SwingUtilities.invokeLater(new PreviewRenderThread(this, startPage, pageCount));

	}

   	/**
   	 * Returns true when a view was installed. Connection, license, remote, memory and other errors
   	 * are caught, reported in a dialog and turned into false. Cancellation and a declined print
   	 * prompt also return false, but without a dialog.
   	 */
   	boolean openDocument(Properties properties, boolean wait, ClientFile[] files) {
   		boolean ret = true;
   		RemoteSessionApi session = null;

		cancelRequested = false;
		phaseTwoStarted = false;
		documentFetched = false;

		failed = false; // start off each open assuming a good one

		boolean dataSet = false;
		// Files passed in mark the open as local, and further down they force a local session
		// regardless of NewSessionsLocal.
		if(files!=null) {
			properties.setProperty("LocalFile","true");
		}

		// Outside a conference, the toggle action's conference is ended. Inside one, the markup
		// file prefix is removed so that markups are not saved locally.
		updateConferenceToggle(false);
		if (isConferenceActive())
			properties.remove("MarkupFileNamePrefix"); /* can't save local markups if we're in a conference */

		try {

 			while(guiBuilder == null) {
				api.pauseBriefly();
 			}

			// A print job in progress needs confirmation. "No" abandons the open; "Yes" cancels
			// the job, reports "PrintAborted" with its name and clears it.
			if ( PrintAction.getPrinterJob() != null) { // i.e. we're printing
				String message = guiBuilder.getString("Warning.openSession");
				if( message == null ) message  = new StringBuffer().append(guiBuilder.getString("Dialog.Button.Cancel")).append(" ").append(guiBuilder.getString("Status.Client.Printing")).toString();
				if ( JOptionPane.showConfirmDialog(this, message, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					return false;
				else {
					if (PrintAction.getPrinterJob() != null) PrintAction.getPrinterJob().cancel();
					notify("PrintAborted", PrintAction.getPrinterJob().getJobName());
					PrintAction.setPrinterJob((PrinterJob) null);
				}
			}

			// ProgressMonitors must be "on". On Windows the second word of os.name is checked, so
			// for example "Windows 98" splits into "Windows" and "98" and turns progress off.
			boolean statusOn = guiBuilder.getStringOrDefault("ProgressMonitors","off").equalsIgnoreCase("on")?true:false;
            StringTokenizer tokenizer = new StringTokenizer(java.lang.System.getProperty("os.name")," ");
			if(tokenizer.nextToken().equals("Windows")) {
                String os = tokenizer.nextToken();
				if ( os.equals("95") || os.equals("98") || os.equals("Me")) {
					statusOn = false;
				}
			}
			if (statusOn) {
				// The progress timer fires every 500 ms; each 50 ms sleep gives it a chance to run
				// and set cancelRequested before the next step.
				progressTimer = new javax.swing.Timer(500, new ProgressAction(this));
				progressTimer.start();
				Thread.sleep(50); // ensure the monitor has started before continuing
				if (cancelRequested) {
					return false;
				}
			}

			// Notifications go off and the current tool is cancelled. In single-view mode the old
			// view is reset here, while MDI keeps its views.
			enableNotifies(false);
			if (markupActions != null)
				markupActions.cancelCurrentTool();
			if( ! mdi && viewPanelManager != null) {
				viewPanelManager.reset();
			}
			connect();
			if (statusOn) {
				Thread.sleep(50);
				if (cancelRequested) {
					return false;
				}
			}

			// Merge order decides precedence: collected standalone parameters, then the caller's
			// properties, then sessionProperties. For example, a Userid in both properties and
			// sessionProperties ends up with the session value.
			Properties p = new Properties();
			if(standalone) api.collectParameters(this, p, "");
			p.putAll(properties);
			p.putAll(sessionProperties);

			String edition = getParameter("Edition","Automatic");

			// Only "Standard" and "Technical" pass through; anything else becomes "Automatic".
			if(!edition.equals("Standard") && !edition.equals("Technical"))
				edition = new String("Automatic");
		    p.put("Edition", edition);
		   Status.update("Client",1,"OpenSession");
		   session = connection.login(p, files);

		   if(files!=null) {
				dataSet = true;
			}

			if (statusOn) {
				Thread.sleep(50);
				if (cancelRequested) {
					return false;
				}
			}
			documentFetched = true;
			Status.update("Client", 1, "GetDocument");
		    Document2 doc = session.getEventSink();
		    // A 3D document is refused during an active conference; the status is cleared here
		    // because this early return skips the final clear.
		    if (conference != null && conference.isConferenceActive() &&
		    	is3D() && (doc instanceof Doc3D)) {
				JOptionPane.showConfirmDialog(this, 
					guiBuilder.getStringOrDefault("Dialog.Conference.Error.3DNotSupported", "3D files cannot be viewed while conferencing"),
					null, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
				Status.update("Client",1,"");
				return false;
			}
		   	document = session.getMarkups();
		    doc.setMarkupSet(document);

		    // This viewer hears markup structure events through handleMarkupEvent; the tracker is
		    // added as a second listener.
		    document.addMarkupListener(this);                                          
			document.addMarkupListener(new MarkupStateTracker());

/* wait for viewPanelManager to be constructed */
		    if(uiProfile.equals("thumbnail")) {
 				while(guiBuilder == null) {
					api.pauseBriefly();
		    	}	
				} else
 				while(viewPanelManager == null) {
					api.pauseBriefly();
		    	}	

			Markup initialMarkup = null;
			int pno = 1;
			// Paged documents start at InitialPage, clamped to the page count, so InitialPage 7 in
			// a 5-page file opens page 5. A non-numeric value throws and is reported as an open
			// error.
			if (doc instanceof PageList) {
			String pageProp = p.getProperty("InitialPage","1");
			pno = new Integer(pageProp).intValue();
			int max = ((PageList) doc).getPageCount();
			if (pno > max) pno = max;
			initialMarkup = ((PageList) doc).getMarkup(pno);
		    } else
		    if (doc instanceof MarkupLookup) {

		    	if (statusOn) {
					phaseTwoStarted = true;
				    Thread.sleep(50);

					if (cancelRequested) {
						return false;
					}
		    	}

				// Lookup documents are treated as Doc3D. The code waits on initLock in 2-second
				// slices until InitialViewMode is set. A 2D document with a model, or one with no
				// model, starts in "projection"; otherwise it starts in the initial view mode.
				Doc3D doc3D = (Doc3D) doc;
				String initialViewMode = (String) viewPanelManager.getProperty("InitialViewMode");
				synchronized(initLock) {
		   	 		while (initialViewMode == null) {
		       			initLock.wait(2000);
		       			initialViewMode = (String) viewPanelManager.getProperty("InitialViewMode"); 
						}
					}
				String initialMarkupName = doc3D.is2DDocWithModel() ? "projection" :
							doc3D.hasModel() ? initialViewMode : "projection";
				initialMarkup = ((MarkupLookup) doc).findMarkupByName(initialMarkupName);
		    }
			// Without an initial markup there is nothing to show, so the open fails through the
			// generic handler.
			if (initialMarkup == null) {
				failed = true;
				throw new Exception("Unable to create initial view");
			}

			// Scans from the last session down, so the newest session that the user authored and
			// may view becomes active.
			MarkupSession[] sessions = document.getSessions();
			MarkupSession activeSession = null;
			for (int i = sessions.length - 1; i >= 0; i--)
				if (sessions[i].isAuthor() && sessions[i].canView()) {
					activeSession = sessions[i];
					break;
				}
			// Every child of every root is visited: symbols get the session's settings as their
			// loader, and loaded hyperlinks get this viewer as listener so that their script calls
			// reach handleCallbackEvent.
			for (int i = 0; i < sessions.length; i++) {
				MarkupRoot[] rootsTemp = sessions[i].getMarkups();
				for (int j = 0; j < rootsTemp.length; j++) {
					MarkupObject[] temp = rootsTemp[j].getChildren();
					for (int k = 0; k < temp.length; k++) {
						if (temp[k] instanceof SymbolElement)
							((SymbolElement)temp[k]).setLoader(session.getSettings());
						if (temp[k] instanceof HyperlinkMarkup && ((HyperlinkMarkup)temp[k]).hyperlinkObj != null)
							((HyperlinkMarkup)temp[k]).hyperlinkObj.addListener(this); // a loaded hotlink's "javascript:" calls
					}
				}
			}
			if (statusOn) { 
				phaseTwoStarted = true;
				Thread.sleep(50);
			}

			ViewPanel viewPanel;

		  	synchronized(openLock) {

   		    	// Each view setting takes the property value first and the GUI config second. The
   		    	// defaults are "fit", "middle", "middle", wheel 8 and rotation "0". An unparsable
   		    	// wheel speed keeps 8.
   		    	String sizeType = p.getProperty("InitialZoomFactor",null);
   		    	String rcType = p.getProperty("ZoomFactorWidthType", null);
				String rhType = p.getProperty("ZoomFactorHeightType", null);
   		    	String placement = p.getProperty("InitialPlacement", null);
   		    	String scrollWheelFactor = p.getProperty("MouseWheelSpeed", null);
   		    	String rotationType = p.getProperty("InitialRotation", null);
				String localType = dataSet ? new String("true") : p.getProperty("NewSessionsLocal", "false");
				boolean local = localType.equals("true");
   		    	if (sizeType == null) sizeType = guiBuilder.getStringOrDefault("InitialZoomFactor", "fit");
   		    	if (rcType == null) rcType = guiBuilder.getStringOrDefault("ZoomFactorWidthType", "middle");
				if (rhType == null) rhType = guiBuilder.getStringOrDefault("ZoomFactorHeightType", "middle");
   		    	if (scrollWheelFactor == null) scrollWheelFactor = guiBuilder.getStringOrDefault("MouseWheelSpeed", "8");
   		    	if (rotationType == null) rotationType = guiBuilder.getStringOrDefault("InitialRotation", "0");
   		    	Integer wheel = new Integer(8);
				try {
					wheel = new Integer(Integer.parseInt(scrollWheelFactor));
    			} catch (NumberFormatException e) {
					// keep the default speed
    			}

		    viewPanel = new ViewPanel(this, guiBuilder, uiProfile, 
		    session, initialMarkup, true, sizeType, placement, local, wheel, p);

				viewPanel.putProperty(ViewOption.ZOOM_TO_HEIGHT_TYPE, rhType);
				viewPanel.putProperty(ViewOption.ZOOM_TO_WIDTH_TYPE, rcType);
				if(!rotationType.equals("0")) {
					viewPanel.putProperty(ViewOption.INITIAL_ROTATION, rotationType);
				}

				// The old view is repainted. When wait is set and the profile is not "thumbnail",
				// the code blocks until the old view has finished loading before replacing it.
				ViewPanel oldViewPanel = viewPanelManager.getActiveView();
				if (oldViewPanel != null) {
					oldViewPanel.repaintPage();
					if (!uiProfile.equals("thumbnail")) {
						if(wait)	{
							while (!oldViewPanel.isLoaded())
								api.pauseBriefly();
						}						
					}
				}
				try {

					// An old 3D document makes the manager reset before the new view goes in;
					// errors from this step are ignored.
					if(oldViewPanel != null && is3D()) {
						Document2 oldDoc = oldViewPanel.getDocument();
						if(oldDoc instanceof Doc3D) {
								viewPanelManager.reset();
							}
					}

				} catch (Exception e) {
				}

				// In 3D model mode the layer, markup, thumbnail and symbol windows are switched
				// off. The UpdateUI listener is created and registered only once per viewer.
				if(is3D()) {
					if (isActiveMode(2)) {
						PrintSettings settings = new PrintSettings();
						settings.setScaleToFit();

					    api.fireAction(this, "View.LayersOff");
					    api.fireAction(this, "View.MarkupsOff");
					    api.fireAction(this, "View.ThumbnailsOff");
					    api.fireAction(this, "View.SymbolsOff");
					}
					if(!uiProfile.equals("thumbnail") && !uiProfile.equals("none") && !mdi) {
						UpdateUI.setModeSwitched(false);
						if (updateUI == null) {
							updateUI = new UpdateUI(this, viewPanelManager);
							viewPanelManager.addChangeListener(updateUI);
						}
					}
				}

                   // Saving follows the session: enabled sessions may save and others may not.
                   if (session.isEnabled()) {
                    viewPanelManager.setSavePermitted(true);
                   } else {
                    viewPanelManager.setSavePermitted(false);
                   }
				// Notifications stay off while the view is activated and the default tool chosen,
				// so these steps raise no script events.
				enableNotifies(false);
				viewPanelManager.setActiveView(viewPanel);
				setDefaultTool();
				viewPanel.updateComponent();
				enableNotifies(true);

				// For 2D, or MDI, the tools panel reflects save permission, and the toolbar, which
				// buildUI always creates before either tools panel, shows mode bar 1.
				if (getToolsInterface() != null && (!is3D() || mdi)) {

					getToolsInterface().setItemChecked(1, viewPanelManager.isSavePermitted());
					getToolsInterface().setBusy(viewPanelManager.isSavePermitted());
					getToolsInterface().repaint();

					toolbar.showModeBar(1);
				}

				// Any session timeout thread restarts its countdown for the new session.
				SessionTimeoutThread timeoutThreadImpl = SessionTimeoutThread.getInstance(this);
				if (timeoutThreadImpl != null) {
					timeoutThreadImpl.refresh();
				}
				
				if (activeSession != null) {
					document.setSessionFor(viewPanel, activeSession);

					api.markupIndex.clearMarkups(doc);

					MarkupRoot roots[] = activeSession.getMarkups();
					if (roots.length > 0) {
						MarkupObject[] mo = roots[0].getChildren();
						if (mo.length > 0) {
							api.markupIndex.attachMarkup(mo[0], doc);
							api.markupIndex.clearMarkups(doc);
						}
					}
				}

				// With wait set, the new view must finish loading before the lock is released.
				if(!uiProfile.equals("thumbnail")) {
						if(wait) {
							while (!viewPanel.isLoaded()) {
								api.pauseBriefly();
							}
					    }
				}
		} 
		
		// With Markups set to "auto", markups are shown only when an authored session exists and
		// no conference is active.
		if(!uiProfile.equals("thumbnail")) {
			enableNotifies(false);
			String markupString = guiBuilder.getStringOrDefault("Markups","auto");
			if(markupString.equalsIgnoreCase("auto")) {
				if (activeSession != null && !isConferenceActive())
			    	api.fireAction(this, "View.MarkupsOn");
				else
			    	api.fireAction(this, "View.MarkupsOff");
			}
			enableNotifies(true);
		}

	   	// Outside a conference, a session markup name starts one. The document name is then used
	   	// as the type for setDocumentUI, which only reacts to "Technical" or "Standard".
	   	applyConferenceName(session);

	    handleCheckBoxItems(false);
    	setDocumentUI(session.getDocumentName());	

		Color bgColor = null;
		// Only the text "Color.black", in any case, sets a black background; other values leave it
		// unchanged.
		String bgColorStr = p.getProperty("ViewProperty.BACKGROUND_COLOR", null);
		if(bgColorStr != null) {
    		if(bgColorStr.equalsIgnoreCase("Color.black")) {
    			bgColor = Color.black;
    		}
    		if(bgColor != null) viewPanel.putProperty(ViewOption.BACKGROUND_COLOR, bgColor);
		}

 			// Banners outside the page are handled later on the event thread by ViewerRunnable.
 			if (Banner.hasOutsideBanners(viewPanel.getView())) {	
				SwingUtilities.invokeLater(new ViewerRunnable(this, viewPanel));
			}	    

			MenuSelectionManager.defaultManager().clearSelectedPath();
		}

	catch (APIException e) {
		failed = true;
			synchronized(openLock) {
				started = true;
				ErrorDialog.reportError(this, this, "OpenException", e);
				ret = false;
			}
		} 
	catch (LicenseException le) {
		failed = true;
			synchronized(openLock) {
				started = true;
				ErrorDialog.reportError(this, this, "NoLicenseAvailable", le);
				ret = false;
			}

		} 
	catch (RemoteException e) {
		failed = true;
			synchronized(openLock) {
				started = true;
				ErrorDialog.reportError(this, this, "RemoteException", e);
				ret = false;
			}
		} 
	
	catch (ServerIOException e) {
		failed = true;
		synchronized(openLock) {
		started = true;
		ErrorDialog.reportError(this, this, "LowMemoryException", e);
		}
		// Close document to free up memory.
		closeDocument();
		ret = false;
	}
	catch (Exception e) {
		failed = true;
			synchronized(openLock) {
				started = true;
				ErrorDialog.reportError(this, this, "OpenException", e);
				ret = false;
			}
		} 
	   // Clears the client status on normal completion and after each caught error; the early
	   // returns inside the try skip this.
	   Status.update("Client",1,"");

	   return ret;	
	}

	public boolean isConferenceActive() {
		return conference != null && conference.isConferenceActive();
	}

	public void setConferenceActive(boolean active) {
		conference.setConferenceActive(active);
	}

	/**
	 * Ends the conference on the toggle action when none is active, or whenever checked is true.
	 */
	protected void updateConferenceToggle(boolean checked) {
		ConferenceViewAction cf = getConferenceAction();
		if (!isConferenceActive() || checked) {
			if (cf != null)
				cf.endConference();
		}
	}

	/**
	 * Starts a conference named after the session's markup only when none is active and both the
	 * name and the toggle action exist.
	 */
	protected void applyConferenceName(RemoteSessionApi session) throws RemoteException {
		ConferenceViewAction ct = getConferenceAction();
		String name = session.getMarkupName();
		if(!isConferenceActive()) {
			if (name != null && ct != null) {
				ct.startConference(name);
			}
		}	
	}

	/**
	 * Returns null when guiBuilder is not built yet or the toggle action is of another type.
	 */
	protected ConferenceViewAction getConferenceAction() {
		if (guiBuilder != null) {
			Action action = guiBuilder.getAction("View.ToggleConference");
			if (action instanceof ConferenceViewAction)
				return (ConferenceViewAction)action;
		}
		return null;
	}

	/**
	 * Chooses between reporting the load on a new thread and reporting it on the caller's thread.
	 */
	void fireDocumentLoaded(boolean success, Properties props, boolean runUpdalert) {
		if (runUpdalert) {
			runDocumentLoadedAsync(success, props);
		} else {
			handleDocumentLoaded(success, props);
		}
	}

	void runDocumentLoadedAsync(boolean success, Properties props) { // ASYNCH
		(new LoadPropertiesThread(this, success, props)).start();
	}

	/**
	 * With ScaleToGray on, it waits for a loaded view and switches gray scaling on. It then calls
	 * DocumentLoadedCallback, from the properties or else the parameters, after adding page counts
	 * and a DocumentLoaded flag, and finally raises "DocumentLoaded".
	 */
	void handleDocumentLoaded(boolean success, Properties props) {
		Status.log(3, "DocumentLoadedCallback properties="+props);
		Status.log(9, "Success="+success);

	 	String scaleToGray = "";
		scaleToGray = clientGuiConfig.getString("ScaleToGray","off");
		if ((scaleToGray.equalsIgnoreCase("on"))) {
			viewPanelManager.putAttribute(ViewOption.SCALE_TO_GRAY, new Boolean(true));
			if(success) {
 				while(viewPanelManager.getActiveView() == null) {
					api.pauseBriefly();
		    	}
				if(!uiProfile.equals("thumbnail")) {
					while (!viewPanelManager.getActiveView().isLoaded()) {
						api.pauseBriefly();
					}
				}
		    	api.fireAction(this, "View.ScaleToGrayOn");
    			if(menuManager != null) {
    				menuManager.setItemSelected(guiBuilder.getString("Command.ScaleToGray.Label"), true);
    			}
			}
		}

		if (props != null) {
			String callback = props.getProperty("DocumentLoadedCallback");
			if (callback == null) callback = getParameter("DocumentLoadedCallback",null);
	if (callback != null) {
			if (success) {
 				while(viewPanelManager.getActiveView() == null) {
					api.pauseBriefly();
		    	}
				if(!uiProfile.equals("thumbnail")) {
					while (!viewPanelManager.getActiveView().isLoaded()) {
						api.pauseBriefly();
					}
				}
			}
			ViewPanel vp = viewPanelManager.getActiveView();
			int[] pageCounts = null;
			if( vp != null && vp.getDocument() instanceof VectorDocument) {
				VectorDocument vdoc = (VectorDocument)  vp.getDocument() ;
				try {
					pageCounts = vdoc.getPageCounts();
				} catch (Exception e) {
				}
			}
			// For example, page counts {3, 10} add PageCountFile0=3 and PageCountFile1=10 to the
			// properties passed to the script.
			if(pageCounts != null ) {
				for(int i = 0 ; i < pageCounts.length; i++) {
					String pageCountKey =	"PageCountFile"+i;
					props.setProperty(pageCountKey, ""+pageCounts[i]);
				}
			}
			Properties[] params = new Properties[1];
			props.setProperty("DocumentLoaded", ""+success);
			params[0] = props;
			invokeCallback(callback, params);
		}

		System.gc();
		enableNotifies(true);
		notify("DocumentLoaded", (new StringBuffer()).append(""+success).append(",").append(props.toString()).toString());

	}

	startConferenceFromParameters();
	preLoadPages(1);
	System.gc();
	}

	/**
	 * CreateConference wins over JoinConference, and neither runs while a conference is active;
	 * the value is appended to the command name, as in "CreateConference.<value>".
	 */
	void startConferenceFromParameters() {
		
// 		Handle "create" and "join".
		String how = getParameter("CreateConference",null);

		String joinParam = getParameter("JoinConference",null);

		if ((how != null) && !conference.isConferenceActive()) {
			api.executeCommand(this,"CreateConference."+how);
		} else if ((joinParam != null) && !conference.isConferenceActive()) {
			api.executeCommand(this,"JoinConference."+joinParam);
		}
	}

	/**
	 * Each call first makes the connection manager connect, which must succeed every time. Lookup
	 * IOExceptions are reported and rethrown, and other errors are rethrown with ":Can't
	 * connect:". The connection itself is opened only once, while connection is null.
	 */
	Connection connect() throws Exception {

		try {
			int attemptsLeft = 0;	
			// This local holds the Standalone parameter as text; it hides the static flag of the
			// same name within this method.
			String standalone = getParameter("Standalone","false");
			String algorithm = getParameter("AppServer.Selection","sequential");

			boolean wrapperCached = connectionManager.connect(standalone, algorithm, vcKey, api);
			if(! wrapperCached ) {
				failed = true;
				throw new Exception("Unable to connect");
			}
		} catch(IOException e) {
			failed = true;
			synchronized(openLock) {
				ErrorDialog.reportError(this, this, "AppServerLookup", e);
			}		
			throw e;
		} 
		catch (Exception e) {
				failed = true;
			e.printStackTrace();
				throw new Exception(e.getMessage()+":Can't connect:");
		}

	if (connection == null) {

		   Status.update("Client",1,"OpenConnection");

		   // The session properties are user id and name, license permissions, local host,
		   // computer id, whether an app server is in use, the version, and the MDI flag.
		   sessionProperties = new Properties();
		   api.copySimpleParameter(this, "Userid", sessionProperties);
		   api.copySimpleParameter(this, "UserName", sessionProperties);
		   api.copySimpleParameter(this, "License.Permissions", sessionProperties);	   

		   String host = "Unknown";
			try {
				host = InetAddress.getLocalHost().toString();
			} catch (Exception e) {
			}
		   sessionProperties.setProperty("Host", host);
		   sessionProperties.setProperty("ComputerID",Utility.getClientID());	   	   
		   
	       boolean isUseAppServer = connectionManager.isUseAppServer();

	       boolean directConnection = isUseAppServer ;

		   sessionProperties.setProperty( "DirectConnection",
		   "" + directConnection );
	       sessionProperties.setProperty( "r4-d5", Version.getVersion() );

		    if(mdi) sessionProperties.setProperty("MDI", "true");
		    else sessionProperties.setProperty("MDI", "false");
		    
		    try {
				connection = connectionManager.openConnection(sessionProperties, vcKey, api);
				if(connection == null) {
					failed = true;
					throw new Exception("Unable to connect");
				}
				// Without a direct connection, the connection is a dynamic proxy whose handler
				// needs this viewer's key.
				if(!directConnection) {
					WrapperInvocationHandler invocationHandler = (WrapperInvocationHandler) 
						Proxy.getInvocationHandler(connection);
					invocationHandler.setVCKey(vcKey);
				}
				clientMonitor = connection.createMonitor();

		} catch (RemoteException e) {
		    // A remote error is reported only if no earlier step already marked the open as
		    // failed. LicenseException passes through unchanged so that openDocument reports it as
		    // a license error.
		    if(!failed) {
				failed = true;
			    synchronized(openLock) {
					ErrorDialog.reportError(this, this, "OpenConnection", e);
		    	}
		    }
		    Status.update("Client", 1, "");
			throw e;
		}
		   catch (LicenseException le) {
			throw le;
		} 
				catch (Exception e) {
				failed = true;
				e.printStackTrace();
					throw new Exception(e.getMessage()+":Can't connect:");
				}
			}

 		return connection;
	}

	/**
	 * A null symbol is ignored. Otherwise the symbol text goes into caption slot 4 of the tools
	 * panel and into the Symbol tool's editor, and the symbol name is recorded as the "Source"
	 * property.
	 */
	void applySymbol(Symbol symbol) {
		if(symbol == null)return;
		String text = symbol.getText();
		if (getToolsInterface() != null) {
			getToolsInterface().setCaption(4, "SymbolTool", text);
		} 
		((MarkupEditor)((ToolSelectionAction)(guiBuilder.getAction("SelectTool.Symbol"))).getTool()).setType(text, symbol.getName());
		api.setAssignedProperty("Source", symbol.getName());
	}

   	/**
   	 * The symbol is looked up by name in the active view's symbol cache, and a "changeSymbol"
   	 * property change is fired with the symbol at index -1 as the old value. Any failure,
   	 * including no active view, is printed and ignored.
   	 */
   	public void setSymbol(String name) {
		try {
	    	SymbolCache symbolCache = viewPanelManager.getActiveView().getServer().getSettings();	 
	    	Symbol symbol = symbolCache.getSymbolByName(name);
			firePropertyChange("changeSymbol", symbolCache.getSymbolByIndex(-1), symbol);
	    	applySymbol(symbol);
		} catch (Exception e) {
			e.printStackTrace();	    
		}
	}


		public void setSymbol(int index) {
		try {
	    	SymbolCache symbolCache = viewPanelManager.getActiveView().getServer().getSettings();
	    	Symbol symbol = symbolCache.getSymbolByIndex(index);
			firePropertyChange("changeSymbol", symbolCache.getSymbolByIndex(-1), symbol);
	    	applySymbol(symbol);
		} catch (Exception e) {
			e.printStackTrace();	    
		}
	}

    /**
     * Unlike setSymbol, no property change is fired, and errors are ignored silently.
     */
    public void setSymbolFromSymbolWindow(int index) {
		try {
	    	SymbolCache symbolCache = viewPanelManager.getActiveView().getServer().getSettings();
	    	applySymbol(symbolCache.getSymbolByIndex(index));
		} catch (Exception e) {
		}

	}

	/**
	 * Precedence is ClientConfig first, then the applet parameter, then the system property, then
	 * the default. Running without an applet stub throws NullPointerException, and a security
	 * manager may refuse system properties; both fall through to the next source.
	 */
	public String getParameter(String name, String defaultValue) {
		
		if(clientConfig != null) {
			String prop = clientConfig.getString(name);
			if(prop != null) return prop;
		}

		try {
			String prop = getParameter(name);

			if(prop != null) return prop;
			
		} catch (NullPointerException e) { }
		
		try {
			return System.getProperty(name, defaultValue);
		} catch (SecurityException e) {}
		return defaultValue;
	}

	/* implement the StatusListener interface */

	public void statusUpdated(String type, int level, String message, String extra) {

		if(message.equals("")) {

			if(extra == null) {
				showStatus(" ");
			}
			else {
				showStatus(extra);
			}
			return;
		}

		String str = guiBuilder.getString("Status."+type+"."+message);

		if (message.equalsIgnoreCase("Get3DModel")){
				str += " ";
			}

		if (message.equalsIgnoreCase("Menu.Page.Label")){
			String temp = guiBuilder.getString(message);
				str = temp + " ";
			}	

		if (str == null) str = "";
			
		if (extra != null) str += extra;

		if (str != null) {
			showStatus(str);
		}
	}

	/**
	 * A view manager that is not single-view is cast to DesktopViewManager, so only these two
	 * kinds are expected here.
	 */
	public void closeDocument() {
		if ( viewPanelManager instanceof SingleViewManager) {
			viewPanelManager.reset();
		} else {
			((DesktopViewManager) viewPanelManager).reset();
		}           		
	}

	public static ClientWrapperServer getClientWrapperServer(Integer key) {
		return ConnectionManager.getWrapper(key);
	}

	/**
	 * Marks the open as failed, shows the error under the given type and clears the client status.
	 */
	public void exceptionThrown(String who, String type, Exception e) {
		failed = true;
		ErrorDialog.reportError(this, this, type, e);
		Status.update("Client", 1, "");
	}

	// not synchronized: Status.update calls it under Status's lock, and notify logs through Status under the viewer's
	public void showStatus(String message) {
		// With its own bar, text goes to the status field, which is skipped if not yet created;
		// otherwise it goes to the applet context, and the missing context of a standalone run is
		// ignored.
		if (ownStatusBar) {
			if(statusField == null) return;
			statusField.setText(message);
			statusField.repaint(100);
		} else {
			try {
				getAppletContext().showStatus(message);
			} catch (NullPointerException e) {}
		}
	}

	/**
	 * Runs the viewer in a window. Setting standalone before init and start makes start preload
	 * pages and openDocument merge the collected parameters. Each argument is then opened in turn
	 * through the OriginalFiles parameter.
	 */
	public static void main(String[] args) {
		ViewCafe frame = new ViewCafe();	   
		frame.ownStatusBar = false;
		JFrame vcApp = new JFrame();
		vcApp.addWindowListener(new ExitOnCloseListener());
		standalone = true;

 			vcApp.setTitle("Northwind ViewCaf\u00e9");
 			vcApp.setIconImage(Utility.getIcon("ViewCafe32x32.gif").getImage());
 			vcApp.getContentPane().add(frame, BorderLayout.CENTER );

			frame.init();

			vcApp.setSize( 800, 600 );
			vcApp.setLocation(0, 0);
			frame.start();
			vcApp.setVisible(true);

				if(args.length>0) {
					// each command line argument is opened as a file
					for(int i=0; i<args.length; i++) {

						frame.openParameter("OriginalFiles", args[i]);
						frame.runDocumentLoadedAsync(frame.openDocument(frame.api.getProperties(),false,null), frame.api.getProperties());

				}
		}
				vcApp.show();

	}

	/**
	 * Turning the bar on creates the field once; turning it off removes both the field and the
	 * status panel from the content pane.
	 */
	public void setOwnStatusBar(boolean ownStatusBar) {
		this.ownStatusBar = ownStatusBar;
		if ((statusField == null) && this.ownStatusBar) {
			statusField = new ViewerTextField(this);
			statusField.setEditable(false);
			statusField.setForeground(Color.black);
			statusField.setBackground(Color.lightGray);
			statusBarPanel.add(statusField, BorderLayout.CENTER);
		} else if (statusField != null && !this.ownStatusBar) {
			statusBarPanel.remove(statusField);
			contentPane.remove(statusBarPanel);
			statusField = null;
		}
	}

	public boolean getOwnStatusBar() {
		return ownStatusBar;
	}

	/**
	 * Changing the mode after start rebuilds the whole UI immediately; before start it only takes
	 * effect when the UI is built.
	 */
	public void setMDI(boolean mdi) {
		this.mdi = mdi;
		if (startRequested)
			buildUI();
	}
	
	public boolean getMDI() {
		return mdi;
	}
	
	public void setUIProfile(String uiProfile) {
		this.uiProfile = uiProfile;
		if (startRequested) 
			buildUI();
	}

	public String getUIProfile() {
		return uiProfile;
	}
	

	/**
	 * loadMarkupProfile runs after the assignment and resets the name to "Markup" when given null.
	 */
	public void setMarkupProfile(String markupProfile) {
		this.markupProfile = markupProfile; 
		loadMarkupProfile(markupProfile);
	}

	public String getMarkupProfile() {
		return markupProfile; 
	}

	public void setEdition(String edition) {
	}

	/**
	 * Both accessors pass straight through to the connection manager's app server setting.
	 */
	public void setDirectConnection(boolean direct) {
		connectionManager.setUseAppServer(direct);
	}

	public boolean getDirectConnection() {
		return connectionManager.isUseAppServer(); 
	}

	public void setAppServerName(String name) {
		connectionManager.setServerList(name);
	}

	public String getAppServerName() {
		return connectionManager.getServerList(); 
	}

	public GuiBuilder getGuiBuilder() {
		return guiBuilder;
	}

	public ViewContext getViewPanelManager() {
		return viewPanelManager;
	}

	//---------------- Externalizable methods ----------------//
    public void writeExternal(ObjectOutput oo) throws IOException {
		// Order matters: readExternal reads the same four values in the same order, ownStatusBar,
		// mdi, server list and UI profile.
		oo.writeBoolean(ownStatusBar);
		oo.writeBoolean(mdi);
		oo.writeUTF(connectionManager.getServerList());
		oo.writeUTF(uiProfile);
		}

	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		ownStatusBar = oi.readBoolean();
		mdi = oi.readBoolean();
		String serverList = oi.readUTF();
		connectionManager.setServerList(serverList);
		uiProfile = oi.readUTF();
		// Tunneling is set up again because the restored server list can change whether an app
		// server is used.
		setupHttpTunneling();
		}

	/**
	 * For any event other than "MarkupsChanged", the extra text is the index paths of every markup
	 * on the current page's document, joined with nothing between them; for "MarkupsChanged" the
	 * info is passed through.
	 */
	public void NotifyEventOnSelection(String event) {
		NotifyEventOnSelection(event, null);
	}

	public void NotifyEventOnSelection(String event, String info) {
		if(!event.equals("MarkupsChanged")) {
			DocumentView dv = api.getCurrentPage(this);

			Vector markups = api.markupIndex.getMarkups(dv.getDocument());
			
			String properties = "";
			String path = "";
			for (MarkupObject markup : (Vector<MarkupObject>) markups) {
				path = api.getMarkupIndexPath(this, markup);
				properties += path;
			}
			notify( event,  properties);
		} else {
			notify( event,  info);
		}
	}

	/**
	 * Only type 2 events are handled. A hyperlink object newly set on a hyperlink markup gains
	 * this viewer as listener once. A changed markup, or a text element whose property set
	 * changed, is reported as "MarkupsChanged" with its path followed by its properties.
	 */
	public void handleMarkupEvent(StructureEvent e) {
		if(e.getType() == 2) {

			DocumentView dv = viewPanelManager.getActiveView().getView();
			PropertyChangeEvent evt = e.getPropertyEvent();
			boolean special = (evt.getSource() instanceof HyperlinkMarkup && evt.getPropertyName().equals("hyperlinkObj") && evt.getOldValue() == null && evt.getNewValue() !=null);

			if(special) {
				Hyperlink hl = (Hyperlink) evt.getNewValue();
				if(!hl.hasListener(this)) hl.addListener(this);
			}
			if (evt.getSource() instanceof MarkupObject) {
				MarkupObject markupObject = (MarkupObject) evt.getSource();
				
				String path = api.getMarkupIndexPath(this, markupObject);

				String properties  = api.getMarkupProperties(markupObject, dv).toString();

				NotifyEventOnSelection("MarkupsChanged",path+properties);
			} else {
				if (evt.getSource() instanceof PropertySetChain) {
					Vector v = api.markupIndex.getMarkups(dv.getDocument());
			
					for (MarkupObject markupObject : (Vector<MarkupObject>) v) {
						if(markupObject instanceof TextElement) {
							if(((TextElement) markupObject).getPropertySet() == evt.getSource()) {
								String path = api.getMarkupIndexPath(this, markupObject);
								String properties = api.getMarkupProperties(markupObject, dv).toString();
								NotifyEventOnSelection("MarkupsChanged",path+properties);
							}
						}
					}
		
				}
			}
		}
	}

	/**
	 * Events without a name are ignored; otherwise the named script function runs with the event's
	 * arguments.
	 */
	public void handleCallbackEvent(CallbackEvent e) 	{
		if(e.getName() != null) invokeCallback(e.getName(), e.getArgs());
	}
   	/**
   	 * 2D views, and 3D outside model mode, use DefaultButton, with SelectTool.Magnify as fallback;
   	 * model mode uses DefaultButton3D, with Select3DTool.FreeRotate as fallback. Outside mode 1 it
   	 * returns null when the active tool's name appears after the first character, so
   	 * "SelectTool.Magnify" with tool "Magnify" keeps the current tool.
   	 */
   	public String getDefaultTool() {
		String defaultTool = null;
		int activeMode = getActiveMode();
		if ((!is3D()) || (activeMode != 2)) {
			defaultTool = guiBuilder.getStringOrDefault("DefaultButton","SelectTool.Magnify");
			if( defaultTool == null) defaultTool = new String("SelectTool.Magnify");
			else if( guiBuilder.getAction(defaultTool) == null) defaultTool = new String("SelectTool.Magnify");
		} else {
			defaultTool = guiBuilder.getString("DefaultButton3D");
			if( defaultTool == null) defaultTool = new String("Select3DTool.FreeRotate");
			else if( guiBuilder.getAction(defaultTool) == null)defaultTool = new String("Select3DTool.FreeRotate");
		}
		if (viewPanelManager.getActiveTool() != null && 
			defaultTool.indexOf(viewPanelManager.getActiveTool().getToolName()) > 0 && activeMode != 1)
			return null;           	 		
		return defaultTool;
	}

	/**
	 * Does nothing without an active view. A non-presenter in a conference gets no tool at all.
	 * Otherwise the part after the first dot names the button, for example "Magnify" from
	 * "SelectTool.Magnify", and the full name fires the action.
	 */
	public void setDefaultTool() {
		int activeMode = getActiveMode();
		if (activeMode == 0) return;
		if ((conference != null) && conference.isConferenceActive() &&
			(!conference.isPresenter())) {
			try {
				markupActions.selectTool(null);
				return;
		} catch (ViewException e) {}
		}
		String defaultTool = getDefaultTool();	    
		if (defaultTool == null) return;
		String buttonName = defaultTool;
		if (defaultTool.indexOf(".") > 0 && defaultTool.indexOf(".") < defaultTool.length()) {
	    	buttonName = defaultTool.substring((defaultTool.indexOf(".")+1), defaultTool.length());
	    }
   	updateComponentImage(buttonName);                   
	api.fireAction(this, defaultTool); 
	}

   	/**
   	 * Needs an active view even for the thumbnail and "none" profiles, which otherwise skip
   	 * everything. With flush, the values come from the view's preferences; without it, they come
   	 * from the manager's attributes, with menu checkmarks overriding once the view has loaded. 3D
   	 * model mode forces the page options off. The results drive the view actions and menu
   	 * checkmarks.
   	 */
   	public void handleCheckBoxItems(boolean flush) {

   		Boolean toolPanel = null, autoSelect = null, modeSwitched = null;
   		DocumentView preferenceStore = viewPanelManager.getActiveView().getView();
   		if ((!uiProfile.equals("thumbnail")) && (!uiProfile.equals("none"))) {

	    
	    enableNotifies(false);

			Boolean layers, thumbnails, symbols;
		    Boolean scaleToGray, monochrome, blackAndWhite, banners, 
		    		wallpaper, retain;
		    if (flush) {
				layers = (Boolean) preferenceStore.getProperty(ViewOption.LAYERS_WINDOW);
				thumbnails = (Boolean) preferenceStore.getProperty(ViewOption.THUMBNAILS_WINDOW);
				symbols = (Boolean) preferenceStore.getProperty(ViewOption.SYMBOLS_WINDOW);
				scaleToGray = (Boolean) preferenceStore.getProperty(ViewOption.SCALE_TO_GRAY);
				monochrome = (Boolean) preferenceStore.getProperty(ViewOption.MONOCHROME);
				blackAndWhite = (Boolean) preferenceStore.getProperty(ViewOption.BILEVEL);
				banners = (Boolean) preferenceStore.getProperty(ViewOption.BANNERS);
				wallpaper = preferenceStore.getProperty(ViewOption.BACKGROUND_COLOR) == Color.black ? Boolean.TRUE : Boolean.FALSE;
				retain = (Boolean) preferenceStore.getProperty(ViewOption.RETAIN_XFORM);
			} else {
				layers = (Boolean) viewPanelManager.getAttribute(ViewOption.LAYERS_WINDOW);
				thumbnails = (Boolean) viewPanelManager.getAttribute(ViewOption.THUMBNAILS_WINDOW);
				symbols = (Boolean) viewPanelManager.getAttribute(ViewOption.SYMBOLS_WINDOW);
				scaleToGray = (Boolean) viewPanelManager.getAttribute(ViewOption.SCALE_TO_GRAY);
				monochrome = (Boolean) viewPanelManager.getAttribute(ViewOption.MONOCHROME);
				blackAndWhite = (Boolean) viewPanelManager.getAttribute(ViewOption.BILEVEL);
				banners = (Boolean) viewPanelManager.getAttribute(ViewOption.BANNERS);
				wallpaper = viewPanelManager.getAttribute(ViewOption.BACKGROUND_COLOR) == Color.black ? Boolean.TRUE : Boolean.FALSE;
				retain = (Boolean) viewPanelManager.getAttribute(ViewOption.RETAIN_XFORM);
				toolPanel = (Boolean) viewPanelManager.getAttribute(ViewOption.TOOL_PANEL);
				autoSelect = (Boolean) viewPanelManager.getAttribute(ViewOption.AUTO_SELECT);
			}

			if ((is3D() && !mdi)) {
				modeSwitched = new Boolean(UpdateUI.getModeSwitched());
				if (isActiveMode(2)) {
					layers = Boolean.FALSE;
					thumbnails = Boolean.FALSE;
					symbols = Boolean.FALSE;
					scaleToGray = Boolean.FALSE;
					monochrome = Boolean.FALSE;
					blackAndWhite = Boolean.FALSE;
					banners = Boolean.FALSE;
					retain = Boolean.FALSE;
					api.fireAction(this, "View.LayersOff");
					api.fireAction(this, "View.ThumbnailsOff");
					api.fireAction(this, "View.SymbolsOff");
					api.fireAction(this, "View.ScaleToGrayOff");
					api.fireAction(this, "View.MonochromeOff");
					api.fireAction(this, "View.BilevelOff");
					api.fireAction(this, "View.BannersOff");
					api.fireAction(this, "View.RetainTransformOff");
					menuManager.setItemSelected(guiBuilder.getString("Command.Layer.Label"), layers);
					menuManager.setItemSelected(guiBuilder.getString("Command.Thumbnails.Label"), thumbnails);
					menuManager.setItemSelected(guiBuilder.getString("Command.Symbols.Label"), symbols);
					
					if (guiBuilder.getStringOrDefault("ModelExplorer","auto").equalsIgnoreCase("auto")) {
						api.fireAction(this, "View.ModelExplorerOn");
						menuManager.setItemSelected(guiBuilder.getString("Command.ModelExplorer.Label"), true);
					}

				} else {
					api.fireAction(this, "View.ModelExplorerOff");
					menuManager.setItemSelected(guiBuilder.getString("Command.ModelExplorer.Label"), false);
				}
			}
			if (viewPanelManager.getActiveView().isLoaded() && !flush) {
				scaleToGray = 
					new Boolean(menuManager.isItemSelectedOrDefault(guiBuilder.getString("Command.ScaleToGray.Label"), scaleToGray.booleanValue()));
				monochrome = 
					new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Monochrome.Label")));
				blackAndWhite = 
					new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Bilevel.Label")));
				banners = 
					new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Banner.Label")));
				wallpaper = 
					new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.ToggleBackground.Label")));
				retain = 
					new Boolean(menuManager.isItemSelectedOrDefault(guiBuilder.getString("Command.RetainTransform.Label"), retain.booleanValue()));
				new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Layer.Label")));
				new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Thumbnails.Label")));
				new Boolean(menuManager.isItemSelected(guiBuilder.getString("Command.Symbols.Label")));
			}

			// The view actions fire unless flushing, and they also fire while flushing after a 3D
			// mode switch.
			if (!flush || modeSwitched != null && modeSwitched.booleanValue()) {
				if (scaleToGray != null && (scaleToGray.booleanValue())) api.fireAction(this, "View.ScaleToGrayOn");
				else api.fireAction(this, "View.ScaleToGrayOff");
				OpenPropertiesAction ppa = (OpenPropertiesAction) guiBuilder.getAction("LaunchDialog.BannerSetup");
				if(ppa != null && ppa.dialog!=null) ppa.dialog.refresh();
				if (banners != null && (banners.booleanValue())) api.fireAction(this, "View.BannersOn");
				else api.fireAction(this, "View.BannersOff");
				if (retain != null && (retain.booleanValue())) api.fireAction(this, "View.RetainTransformOn");
				else api.fireAction(this, "View.RetainTransformOff");
			}
			if (scaleToGray != null)
				menuManager.setItemSelected(guiBuilder.getString("Command.ScaleToGray.Label"), scaleToGray.booleanValue());
			if (blackAndWhite != null)
				menuManager.setItemSelected(guiBuilder.getString("Command.Bilevel.Label"), blackAndWhite.booleanValue());
			if (monochrome != null)
				menuManager.setItemSelected(guiBuilder.getString("Command.Monochrome.Label"), monochrome.booleanValue());
			if (banners != null)
			    menuManager.setItemSelected(guiBuilder.getString("Command.Banner.Label"), banners.booleanValue() );
			if (wallpaper != null) {
				menuManager.setItemSelected(guiBuilder.getString("Command.BlackBackground.Label"), 
					wallpaper.booleanValue());
			}

			if (retain != null)	{
				menuManager.setItemSelected(guiBuilder.getString("Command.RetainTransform.Label"), retain.booleanValue());
			}

			if (toolPanel != null)
			    menuManager.setItemSelected(guiBuilder.getString("Command.ToolPanel.Label"), toolPanel.booleanValue());
			if (autoSelect != null)
			    menuManager.setItemSelected(guiBuilder.getString("Command.AutoSelect.Label"), autoSelect.booleanValue());

        	enableNotifies(true);
        	refreshUI();

	    } 
	}

	/**
	 * The repaint runs later on the event thread, so callers on other threads may use this.
	 */
	public void refreshUI() {
		SwingUtilities.invokeLater(new RepaintTask(this));
	}

	/**
	 * "Technical" enables the layer and measurement controls, and "Standard" or null disables them
	 * and turns layers off; any other type leaves them unchanged.
	 */
	public void setDocumentUI(String documentType) {
		if (uiProfile.equals("none")) return;
		new HashSet();
		String documentTypeCopy = documentType == null ? null : new String(documentType);
		if (documentTypeCopy == null) documentTypeCopy = new String("Standard");
		if (documentTypeCopy.equals("Technical")) {
			if (toolbar != null) toolbar.setToggleEnabled("Measurement", true);
			guiBuilder.setActionEnabled("View.ToggleLayers", true);
			guiBuilder.setActionEnabled("View.ToggleMeasurement", true);
			guiBuilder.setActionEnabled("View.ToggleLayers", true);
		} else if (documentTypeCopy.equals("Standard")) {
			if (toolbar != null) toolbar.setToggleEnabled("Measurement", false);
			guiBuilder.setActionEnabled("View.ToggleLayers", false);
			guiBuilder.setActionEnabled("View.ToggleMeasurement", false);
			guiBuilder.setActionEnabled("View.ToggleLayers", false);
			if (menuManager != null) {
				menuManager.setItemSelected(guiBuilder.getString("Command.Layer.Label"), false);
			}
			api.fireAction(this, "View.LayersOff");
		}
	}

	/**
	 * Wraps each client file as a document file named by path plus name, loads markups through
	 * both readers into one vector, then cleans up every wrapper. Errors while wrapping are
	 * ignored.
	 */
	public Vector filesToMarkups(ClientFile[] files) {
		Vector markups;
		DocumentFile[] documentFiles = new DocumentFile[files.length];	    
		try {
		    for(int i=0; i < files.length;i++) {
				Properties props = new Properties();
				documentFiles[i] = new DocumentFileClient(
					files[i].getPath()+files[i].getName(), files[i].getName(), files[i], props);	    
			 }
		} catch (Exception e) {}

		markups = primaryFileReader.loadMarkupsFromFiles(documentFiles);
		markups.addAll(secondaryFileReader.loadMarkupsFromFiles(documentFiles));

		// Delete temporaries.
		for(int i=0; i < files.length;i++) {
			documentFiles[i].cleanup();
			documentFiles[i] = null;
		 }

		return markups;
	}
}
