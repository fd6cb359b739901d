/*
 * Swing panel that hosts one document view from a remote session and swaps it as pages change. The
 * constructor takes the session's document, detects multi-page documents, records zoom and
 * wheel-speed properties and calls setView to load the view. updateComponent then adds the view's
 * component and attaches the mouse, key and wheel listeners. Page moves run showPage on the event
 * thread under cafe.publicLock. saveMarkupFiles writes dirty sessions to chosen files and then
 * deletes the registered temporary files.
 */
package com.alvozo.ui;

import com.alvozo.banner.Banner;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.PageList;
import com.alvozo.cache2.ValidationException;
import com.alvozo.cache2.ViewOption;
import com.alvozo.client.SaveFileDialog;
import com.alvozo.client.ViewCafe;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.doc.DocPanel;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.util.Config;
import com.alvozo.util.JREAware;
import com.alvozo.util.SVGFilter;
import com.alvozo.util.Status;
import com.alvozo.util.XMSFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ViewPanel extends JPanel {

    
    
    
    ViewCafe cafe;
    
    RemoteSessionApi coreServer;
    
    Document2 document;
    
    DocumentView view;
    
    Component docComponent;
    
    /**
     * Values given to putProperty, merged into every view that loadView creates.
     */
    Map properties;
    
    FocusOnPressListener mouseListener;
    
    KeyBindingListener keyListener;
    
    /**
     * Created only when jre14 is true, and each use is guarded by the same flag.
     */
    MouseWheelController helper = null;
    
    /**
     * The latest DocRenderTask, cancelled before addComponent starts a new one.
     */
    DocRenderTask renderer = null;
    
    MarkupChangeFlag markupListener;
    
    /**
     * True when the document is a PageList that reports a next page or more than one page.
     */
    boolean multiPage;
    
    /**
     * Set true by showPage just before it installs the new view.
     */
    public boolean pageChanging;
    
    PageList pageableDocument;
    
    private PopupMenuHandler navigation;
    
    private ViewScrollBar eastPanel;
    
    private ViewScrollBar southPanel;
    
    GuiBuilder commands;
    
    boolean readOnly;
    
    String viewType;
    
    String title;
    
    private Properties settings;
    
    /**
     * Paths are kept unique by addTempFile, guarded by tempLock, and deleted at the end of
     * saveMarkupFiles.
     */
    Vector tempFiles;
    
    Object tempLock;
    
    /**
     * Maps KeyStrokes to action names. It is filled by applyMarkupState, and setActionsEnabled
     * reads it, so applyMarkupState must have run first.
     */
    private Map keyActions;
    
    boolean jre14;
    
    static String fileFormat;
    
    static Config config = Config.load("Document");
    
    static {
	// This default markup format may be overridden per save by cafe's MarkupFileFormat parameter.
	fileFormat = config.getString("MarkupFileFormat", "svg");
    }
    

    
    public ViewPanel(ViewCafe host, GuiBuilder builder, String type, RemoteSessionApi session, Markup markup, boolean hasControls, String zoom, String title, boolean readOnly, Integer wheelSpeed, Properties properties) throws Exception {
		
		setBackground(Color.white);
		this.cafe = host;
		this.commands = builder;
		coreServer = session;
		view = null;
		viewType = type;
		this.title = title;
		this.readOnly = readOnly;
		settings = properties;
		jre14 = JREAware.compareJREVersion("1.4");
		
		multiPage = false;
		pageChanging = false;
		document = session.getEventSink();
		// Paging applies only when the event sink is a PageList. A failure while counting pages is
		// printed and the document stays single-page.
		if (document instanceof PageList) {
		    pageableDocument = (PageList)document;
		    try {
			if (pageableDocument.hasNext() ||
			    pageableDocument.getPageCount() > 1) {
			    multiPage = true;
			}
		    } catch(Exception ex) {
			ex.printStackTrace();
		    }
		}

		// The listeners exist before setView so it can detach them. addComponent attaches them.
		keyListener = new KeyBindingListener(this, this);
		mouseListener = new FocusOnPressListener(this);
		if (jre14) {
		    helper = new MouseWheelController();
		    helper.install(cafe, this, commands);
		}

		markupListener = new MarkupChangeFlag();
		coreServer.getMarkups().addMarkupListener(markupListener);
		
		this.properties = new Hashtable();
		// Zoom falls back to "Fit" and wheel speed to 8. putProperty also sets both on the
		// document.
		if (zoom != null) {
		    putProperty(ViewOption.INITIAL_ZOOM_FACTOR, zoom);
		} else {
		    putProperty(ViewOption.INITIAL_ZOOM_FACTOR, "Fit");
		}
		if (wheelSpeed != null) {
		    putProperty(ViewOption.MOUSE_WHEEL_SPEED, wheelSpeed);
		} else {
		    putProperty(ViewOption.MOUSE_WHEEL_SPEED, new Integer(8));
		}
	
		navigation = new PopupMenuHandler(this, commands, cafe);
	
		setLayout(new BorderLayout());
	
		// Scroll bars exist only with hasControls, which is why setControlsVisible checks for
		// null.
		if (hasControls) {
		    eastPanel = new ViewScrollBar(cafe, 1, this);
		    southPanel = new ViewScrollBar(cafe, 0, this);
	
		    add(eastPanel, BorderLayout.EAST);
		    add(southPanel, BorderLayout.SOUTH);
		}
	
		tempFiles = new Vector();
		tempLock = new Object();
		
		// This loads the view but does not add its component, which waits for updateComponent.
		setView(markup);
		
		// In single-document mode a transform kept by the manager is applied to the new view when
		// RETAIN_XFORM is true.
		if (!cafe.getMDI()) {
		    Boolean bv =
			(Boolean)cafe.getViewPanelManager().getAttribute(ViewOption.RETAIN_XFORM);
		    AffineTransform xf = 
			cafe.getViewPanelManager().getTransform();
		    if (bv != null && bv.booleanValue() && xf != null && view != null) {
			view.putProperty(ViewOption.TRANSFORM, xf);
		    }
		}
		
		// This reads the current markup of the view installed just above, so it must follow
		// setView.
		applyMarkupState();
	

	}

    
    
    /**
     * Same as the main constructor with the zoom fixed to "Fit".
     */
    public ViewPanel(ViewCafe host, GuiBuilder builder, String type, RemoteSessionApi session, Markup markup, boolean hasControls, String title, boolean readOnly, Integer wheelSpeed, Properties properties) throws Exception {
	this(host, builder, type, session, markup, hasControls, "Fit", title, readOnly, wheelSpeed, properties);
	

    }
    
    
    
    public Properties getSettings() {
	return settings;
    }
	

  
    /**
     * In single-document mode with RETAIN_XFORM true, the transform is stored with the manager for
     * the next panel. The panel is then unbound from its markup session, the session is released,
     * the event sink is flushed and the view is dropped. Any exception is printed and not
     * rethrown.
     */
    public void close() {

	try {
	    // retain state
	    if (!cafe.getMDI()) {
		Boolean bv =
		    (Boolean)cafe.getViewPanelManager().getAttribute(ViewOption.RETAIN_XFORM);
		if (bv != null) {
		    if (bv.booleanValue() && view != null) {
			cafe.getViewPanelManager().setTransform(view.getTransform());
		    }
		}
	    }
		this.coreServer.getMarkups().setSessionFor(this, null);		
	    this.coreServer.release();
	    this.coreServer.getEventSink().flush();
	    this.setView(null);

	} catch (Exception e) {
	    System.out.println("Error occured closing ViewPanel :");
	    e.printStackTrace();
	}
    }
	

    
    public RemoteSessionApi getServer() {
	return coreServer;
    }
    
    

    
    public void setControlsVisible(boolean state) {
	if (eastPanel != null) {
	    eastPanel.setEnabled(state);
	    eastPanel.setVisible(state);
	}
	if (southPanel != null) {
	    southPanel.setEnabled(state);
	    southPanel.setVisible(state);
	}
    }
    

    
    public PopupMenuHandler getNavigation() {
	return navigation;
    }
    

    
    public boolean isReadOnly() {
	return readOnly;
    }
    
    
    
    public MarkupManager getMarkup() {
	return getServer().getMarkups();
    }
    
    
    
    public MarkupChangeFlag getMarkupListener() {
	return markupListener;
    }
    
    
    
    public void setMarkupListener(MarkupChangeFlag listener) {
	markupListener = listener;
    }
	

  
    /**
     * One map is kept across calls and handed to collectShortCuts with the current markup's
     * editability and whether viewType is "none".
     */
    public void applyMarkupState() {
	if (keyActions == null) {
	    keyActions = new HashMap();
	}
	
	commands.keyBindings.collectShortCuts(keyActions, getView().getCurrentMarkup().isEditable(), viewType.equals("none"));
    }
    
    
    
    public boolean isMultiPage() {
	return multiPage;
    }
    

    
    /**
     * True only for a conference participant who is not the owner.
     */
    public boolean hasNavigation() {
	return (cafe.conference.isConferenceActive() && !cafe.conference.isOwner());
    }
    

    
    /**
     * Non-pageable documents and failed lookups both count as one page.
     */
    public int getPageCount() {
	if (pageableDocument == null) {
	    return 1;
	}
	
	try {
	    return pageableDocument.getPageCount();
	} catch(Exception ex) {
	    ex.printStackTrace();
	}
	
	return 1;
    }
    

    
    /**
     * The view's Attributed size serves as the 1-based current page, so on page 1 nothing happens.
     * A view that is not Attributed throws.
     */
    public void previousPage() {
	
	if (!(view instanceof Attributed)) {
	    throw new IllegalStateException("Not a page view");
	}
	int index = ((Attributed)view).getSize();
	if (index > 1) {
	    goToPage(index - 1);
	}
    }
    

    
    public void nextPage() {
	
	if (!(view instanceof Attributed)) {
	    throw new IllegalStateException("Not a page view");
	}
	
	// On the last page, for example 5 of 5, nothing happens.
	int index = ((Attributed)view).getSize();
	if (index < getPageCount()) {
	    goToPage(index + 1);
	}
    }
    

    
    public void lastPage() {
	goToPage(getPageCount());
    }
    

    
    public void firstPage() {
	goToPage(1);
    }
    
    
    
    /**
     * On the event thread showPage runs directly. Other threads hand a ViewRefreshTask to
     * invokeAndWait and block until it finishes, and any failure is printed, not thrown.
     */
    public void goToPage(int index) {

	if (EventQueue.isDispatchThread()) {
	    showPage(index);
	} else {
	    ViewRefreshTask task =
		new ViewRefreshTask(this, this, index);
	    try {
		SwingUtilities.invokeAndWait(task);
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	}
    }
    
    
    
    /**
     * Under cafe.publicLock this resets the document, marks the old DocPanel pending, swaps the
     * view and adds the new component through updateComponent. Errors are printed, and the pause
     * and preLoadPages(index) still run after a failure.
     */
    private void showPage(int index) {

	synchronized(cafe.publicLock) {
	    
	    try {
		
		if (pageableDocument == null) {
		    throw new IllegalStateException("Not a pageable document");
		}
		
		Markup showMarkup = pageableDocument.getMarkup(index);
		document.reset();
		Component component = view.getComponent();
		if (component instanceof DocPanel) {
		    ((DocPanel)component).setPending(true);
		}
		pageChanging = true;
		setView(showMarkup);
		
		Banner.clearForcedText(view);
		Banner.resetBounds(view);
		
		updateComponent();
		cafe.handleCheckBoxItems(true);
		cafe.setDocumentUI(coreServer.getDocumentName());
		
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	    
	    cafe.getApi().pause(500);
	    cafe.preLoadPages(index);
	}
    }
	
    /**
     * Only a DocPanel is marked pending, and other components are left as they are.
     */
    public void repaintPage() {
    Component component = view.getComponent();
    if (component instanceof DocPanel) {
	((DocPanel)component).setPending(true);
    }
    }
    
    
    /**
     * Thumbnails count as loaded at once. A DocPanel reports its complete flag and a 3D document
     * its parse state, and anything else counts as loaded.
     */
    public boolean isLoaded() {

	if (viewType.equals("thumbnail")) {
	    return true;
	}
	
	Component component = view.getComponent();
	if (component instanceof DocPanel) {
	    return ((DocPanel)component).getComplete();
	}

	// check parse completion of 3D documents
	if (document instanceof Doc3D) {
	    return ((Doc3D)document).isParseDone();
	}
	
	return true;
    }
    
    
    /**
     * This shares the DocPanel's complete flag, so disabling painting also makes isLoaded report
     * false.
     */
    public void setPaintEnabled(boolean state) {
	Component component = view.getComponent();
	if (component instanceof DocPanel) {
	    ((DocPanel)component).setComplete(state);
	}
    }
    

    
    public String getTitle() {
	return title;
    }
    
    
    public String getViewType() {
	return viewType;
    }
    
    
    /**
     * Loads a fresh view of the page without installing it, and returns null for non-pageable
     * documents.
     */
    public DocumentView getPage(int index) throws Exception {

	if (pageableDocument == null) {
	    return null;
	} else {
	    return loadView(pageableDocument.getMarkup(index));
	}
    }
    
    
    
    /**
     * The second argument to loadMarkupObject is false only under the thumbnail UI profile. The
     * panel's properties are merged into each new view.
     */
    public DocumentView loadView(Markup markup) throws Exception,
    ValidationException {

	Status.update("Client", 1, "GetView");
	DocumentView view = document.loadMarkupObject(markup, !cafe.getUIProfile().equals("thumbnail"));
	view.mergeProperties(properties);
	return view;
    }
	

    /**
     * Every property goes both to the document's transient properties and to the local map, so
     * document must be non-null here.
     */
    public void putProperty(Object key, Object value) {
	document.setTransientProperty(key, value);
	properties.put(key, value);
    }
    
    
    public void putAllProperties(Map newProperties) {
	Iterator it = newProperties.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry entry = (Map.Entry)it.next();
	    putProperty(entry.getKey(), entry.getValue());
	}
    }
	

    public Document2 getDocument() {
	return document;
    }
    

    public DocumentView getView() {
	return view;
    }
	
	
	
    /**
     * The new view loads first, so a load failure throws before anything changes. When both an old
     * and a new view exist, a Boolean must be stored under RETAIN_XFORM, and when it is true the
     * old transform carries over.
     */
    public void setView(Markup markup) throws Exception {

	DocumentView newView = null;
	if (markup != null) {
	    newView = loadView(markup);
	}

	DocumentView old = view;
	view = newView;
	// retain transform
	if (old != null && view != null) {
	    if (((Boolean)properties.get(ViewOption.RETAIN_XFORM)).booleanValue() == true) {
		view.putProperty(ViewOption.TRANSFORM, old.getProperty(ViewOption.TRANSFORM));	
	    }
	}
	
	// Listeners come off the old component, and only addComponent attaches them to the new one.
	if (docComponent != null) {
	    
	    remove(docComponent);
	    docComponent.removeMouseListener(mouseListener);
	    mouseListener.setComponent(null);
	    docComponent.removeKeyListener(keyListener);
	    keyListener.setComponent(null);
	    if (jre14) {
		helper.detach(docComponent);
	    }
	}
	
	if (old != null) {
	    coreServer.getMarkups().removeComponent(old);			    
	}
	
	// A null markup closes the panel: document references are cleared and the session released.
	// old must be non-null here, because it is invalidated.
	if (markup == null) { 		// close partially
	    document = null;
	    pageableDocument = null;
	    coreServer.release();
	    old.invalidate();
	    System.gc();
	}
	
	// Listeners get the old and new view under "changeView", and the new view is null on close.
	firePropertyChange("changeView", old, newView);
    }
	

    
    /**
     * Same threading pattern as goToPage, using a ViewActivationTask.
     */
    public void updateComponent() {

	if (EventQueue.isDispatchThread()) {
	    addComponent();
	} else {
	    ViewActivationTask task =
		new ViewActivationTask(this, this);
	    try {
		SwingUtilities.invokeAndWait(task);
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	}
    }
    
    
    
    /**
     * Registers the view with the markup manager, centres its component and validates. A
     * blank-painting DocPanel outside thumbnail mode is painted at once and then rendered by a new
     * DocRenderTask. Otherwise outside banners force zoom-to-fit with immediate paints, or a plain
     * repaint is queued.
     */
    private void addComponent() {

	if (view != null) {

	    coreServer.getMarkups().addComponent(view);

	    docComponent = view.getComponent();
	    add(docComponent, BorderLayout.CENTER);
	    validate();
			
	    if (docComponent instanceof DocPanel) {
		DocPanel dp = (DocPanel)docComponent;
		dp.setPending(false);
		if (dp.getBlankPaint() && !viewType.equals("thumbnail")) {
		    dp.paintImmediately(0, 0, dp.getWidth(), dp.getHeight());
		    if (renderer != null) {
			renderer.cancel();
		    }
		    renderer = new DocRenderTask();
		    renderer.setView(dp);
		    renderer.start();
		} else {
		    if (Banner.hasOutsideBanners(view)) {
			Banner.resetBounds(view);
			view.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
			dp.paintImmediately(0, 0, dp.getWidth(), dp.getHeight());
			view.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);			
			
			dp.paintImmediately(0, 0, dp.getWidth(), dp.getHeight());
		    } else {
			dp.repaint();
		    }
		}			
	    } else {
		docComponent.repaint();
	    }
	    
	    // Listeners are attached after painting, and setView detaches them again.
	    mouseListener.setComponent(docComponent);
	    docComponent.addMouseListener(mouseListener);
	    keyListener.setComponent(docComponent);
	    docComponent.addKeyListener(keyListener);
	    
	    if (jre14) {
		helper.attach(docComponent);
	    }
	}
	
    }
	
    

    
    /**
     * Toggles the actions bound to the keypad plus and minus keys without modifiers, and on jre14
     * attaches or detaches wheel handling. keyActions must already be filled.
     */
    public void setActionsEnabled(boolean state) {

	Action action = null;
	String actionName = (String)keyActions.get(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));
	if (actionName != null) {
	    action = commands.getAction(actionName);
	}
	if (action != null) {
	    action.setEnabled(state);
	}
	
	actionName = (String)keyActions.get(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));
	if (actionName != null) {
	    action = commands.getAction(actionName);
	}
	if (action != null) {
	    action.setEnabled(state);
	}
	
	if (jre14) {
	    if (state) {
		helper.attach(docComponent);
	    } else {
		helper.detach(docComponent);
	    }
	}
    }
	
    
    
    /**
     * Like getPage, but markupIndex goes to loadMarkupObjectAt and no panel properties are merged.
     */
    public DocumentView getPageAt(int index, int markupIndex) throws Exception {

	if (pageableDocument == null) {
	    return null;
	} else {
	    return loadViewAt(pageableDocument.getMarkup(index), markupIndex);
	}
    }

    
    
    public DocumentView loadViewAt(Markup markup, int index) throws Exception, ValidationException {
	return document.loadMarkupObjectAt(markup, index);
    }

    
    
    /**
     * Reloads the current markup at index -1.
     */
    public DocumentView getDefaultPage() throws Exception, ValidationException {
	return loadViewAt(view.getCurrentMarkup(), -1);
    }
    
    
    
    /**
     * Returns true unless a file prompt is cancelled. The format is taken from the config,
     * replaced by cafe's parameter and forced to xms for a 3D document in 3D mode. It picks the
     * filter and the suggested extension. Only sessions that are disabled and dirty are written,
     * and the dialog is built on first need and reused.
     */
    public boolean saveMarkupFiles() throws Exception {

	MarkupSession session = null;
	SaveFileDialog dlg = null;
	boolean all = true;
	String format = fileFormat;

	Document2 server = getDocument();
	// With no document or session nothing is saved, true is returned and temp files are kept.
	if (server == null) {
	    return all;
	}
	MarkupManager markups = coreServer.getMarkups();
	RemoteSessionApi remote = getServer();
	if (remote == null) {
	    return all;
	}
	String text = commands.getStringOrDefault("Dialog.SaveMarkupSessionsLoclly.Title", "Save Session Locally");
	
	// obtain the format of the markup file
	if (cafe != null) {
	    String parameter = cafe.getParameter("MarkupFileFormat", null);
	    if (parameter != null) {
		format = parameter;
	    }
	}
	if (cafe.is3D() && (server instanceof Doc3D))
	{
		format = "xms";
	}
	
	FileFilter filter = null;
	if (format.equalsIgnoreCase("xms")) {
	    filter = new XMSFilter(cafe.guiBuilder);
	} else {
	    filter = new SVGFilter(cafe.guiBuilder);
	}
	// The HashSet drops duplicate sessions so each one is saved once.
	HashSet set =
	    new HashSet(Arrays.asList(markups.getSessions()));
	Iterator it = set.iterator();
	while (it.hasNext()) {
	    session = (MarkupSession)it.next();
	    if (!session.isEnabled()) {
		if (session.isDirty()) {
		    if (dlg == null) {
			dlg = new SaveFileDialog(cafe, commands, text, filter);
		    }
		    File sessionFile = session.getFile();
		    if (sessionFile == null) {
			sessionFile = dlg.promptSaveFile(session.getName() +
							 "." +
							 format.toLowerCase());
		    }
		    if (sessionFile == null) {
			all = false;
			continue;
		    }
		    String name = sessionFile.getName();
		    String path = sessionFile.getPath();
		    // Strips the name and its separator to get the folder, so /tmp/a.svg gives /tmp.
		    path = path.substring(0, (path.length() -
					      name.length() - 1));
		    // A null result skips the session and leaves it dirty.
		    ClientFile files[] =
			remote.markupToFiles(session.getIndex(),
						 name, path);
		    if (files == null) {
			continue;
		    }
		    // The first file goes to the chosen path, and each further file i prompts for name.i,
		    // such as a.svg.1. A cancelled prompt sets the result false and skips only that file.
		    for (int i = 0; i < files.length; i++) {
			if (i > 0) {
			    sessionFile =
				dlg.promptSaveFile(name + "." + i);
			    if (sessionFile == null) {
				all = false;
				continue;
			    }
			}		    
			dlg.writeStream(sessionFile, files[i].getInputStream());
			files[i] = null;
			// These are set after every written file, so the session ends clean and points at the
			// last file written.
			session.setFile(sessionFile);
			session.setDirty(false);
		    }
		}
	    }
	}
	
	// Reached only when no exception escaped the loop, even if some sessions went unsaved.
	deleteTempFiles();
	return all;
    }
	
    
    
    /**
     * Removes the first match only, and addTempFile keeps paths unique.
     */
    public void removeTempFile(String path) {
	synchronized(tempLock) {
	    for (int i = 0; i < tempFiles.size(); i++) {
		if (path.equals((String)tempFiles.get(i))) {
		    tempFiles.remove(i);
		    break;
		}
	    }
	}
    }
    
    
    
    /**
     * A path that is already listed is ignored.
     */
    public void addTempFile(String path) {
	synchronized(tempLock) {
	    for (int i = 0; i < tempFiles.size(); i++) {
		if (path.equals((String)tempFiles.get(i))) {
		    return;
		}
	    }
	    tempFiles.add(path);
	}
    }
    
    
    
    private void deleteTempFiles() {
	synchronized(tempLock) {
	    // Walking backward keeps unvisited indexes stable as entries are removed. Each entry
	    // leaves the list whatever delete returns.
	    for (int i = tempFiles.size() - 1; i >= 0; i--) {
		new File((String)tempFiles.get(i)).delete();
		tempFiles.remove(i);
	    }
	}
    }
	
    
    
    public void setPopupMenuVisible(boolean state) {
	// The old and new values always differ, so the event is never dropped as unchanged.
	firePropertyChange(new String((state) ? "showPopupMenu" : "hidePopupMenu"), !state, state);
    }
    
    
    
    /**
     * Focus goes to the document component when one is attached.
     */
    public void requestFocus() {
	if (docComponent != null) {
	    JREAware.requestFocusJRE(docComponent);
	} else {
	    super.requestFocus();
	}
    }

    
    /**
     * Package-level entry to the private showPage.
     */
    static void showPageFor(ViewPanel host, int index) {
	host.showPage(index);
    }
    
    
    
    /**
     * Package-level entry to the private addComponent.
     */
    static void addComponentFor(ViewPanel host) {
	host.addComponent();
    }
    
    
    
    /**
     * Package-level access to keyActions, which is null until applyMarkupState runs.
     */
    static Map getKeyActionsOf(ViewPanel host) {
	return host.keyActions;
    }

	
}
