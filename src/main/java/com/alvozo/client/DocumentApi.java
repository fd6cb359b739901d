package com.alvozo.client;

import com.alvozo.serverapi.ClientFile;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Config;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Measurement;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.PropertySet;
import com.alvozo.util.PropertySetGroup;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.SVGFilter;
import com.alvozo.util.Status;
import com.alvozo.util.SymbolKey;
import com.alvozo.util.Utility;
import com.alvozo.util.XMSFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.filechooser.FileFilter;

/**
 * Implements the document scripting API: property queries, property
 * assignments and commands.
 */
public class DocumentApi  
{
	static final int MAX_INDEXED_PROPERTIES = 32;

	/**
	 * Load and save command constants
	 */
	public static final String OPEN_MARKUP_SESSION = "OpenMarkupSession";

	/**
	 * Load and save command constants
	 */
	public static final String NEW_MARKUP_SESSION = "NewMarkupSession";

	/**
	 * Load and save command constants
	 */
	public static final String SAVE_MARKUP_SESSIONS = "SaveMarkupSessions";

	/**
	 * Load and save command constants
	 */
	public static final String DELETE_MARKUP_SESSION = "DeleteMarkupSession";

	/**
	 * Load and save command constants
	 */
	public static final String DELETE_MARKUP_SESSION_NUM = "DeleteMarkupSessionNum";

	/**
	 * Load and save command constants
	 */
	public static final String ACTIVATE_MARKUP_SESSION = "ActivateMarkupSession";

	/**
	 * Message constant
	 */
	public static final String ERROR_MESSAGE = "ErrorMessage";

	/**
	 * Select command constants
	 */
	public static final String SELECT_PAGE = "SelectPage";

	/**
	 * Select command constants
	 */
	public static final String VIEW = "View";

	/**
	 * Select command constants
	 */
	public static final String SELECT_TOOL = "SelectTool";

	/**
	 * Select command constant for 3D tools
	 */
	public static final String SELECT_3D_TOOL = "Select3DTool";

	/**
	 * Notification message constants
	 */
	public static final String DOCUMENT_LOADED = "DocumentLoaded";

	/**
	 * Document closed
	 */
	public static final String DOCUMENT_CLOSED = "DocumentClosed";

	/**
	 * Document selected
	 */
	public static final String DOCUMENT_SELECTED = "DocumentSelected";

	/**
	 * ViewCafe started
	 */
	public static final String VIEW_CAFE_STARTED = "ViewCafeStarted";

	/**
	 * Thumbnail selected
	 */
	public static final String THUMBNAIL_SELECTED = "ThumbnailSelected";

	/**
	 * Symbol selected
	 */
	public static final String SYMBOL_SELECTED = "SymbolSelected";

	/**
	 * Display style notification message
	 */
	public static final String DISPLAY_STYLE = "DisplayStyle";

	/**
	 * 3D mode property value
	 */
	public static final String THREE_D_MODE = "3D";

	/**
	 * 3D command constant
	 */
	public static final String SELECT_3D_VIEW = "Select3DView";

	/**
	 * 2D/3D notification message
	 */
	public static final String MODE_2D_3D = "2D3DMode";

	/**
	 * Print notification message
	 */
	public static final String PRINT_INITIATED = "PrintInitiated";

	/**
	 * Print notification message
	 */
	public static final String PRINT_CANCELED = "PrintCanceled";

	/**
	 * Print notification message
	 */
	public static final String PRINT_ABORTED = "PrintAborted";

	/**
	 * Print notification message
	 */
	public static final String PRINT_COMPLETED = "PrintCompleted";

	/**
	 * Notification message constants
	 */
	public static final String MARKUP_CREATED = "MarkupCreated";

	/**
	 * Markups changed notification message
	 */
	public static final String MARKUPS_CHANGED = "MarkupsChanged";

	/**
	 * Markups deleted notification message
	 */
	public static final String MARKUPS_DELETED = "MarkupsDeleted";

	/**
	 * Markups selected notification message
	 */
	public static final String MARKUPS_SELECTED = "MarkupsSelected";

	/**
	 * Markups hidden notification message
	 */
	public static final String MARKUPS_HIDDEN = "MarkupsHidden";

	/**
	 * Markups shown notification message
	 */
	public static final String MARKUPS_SHOWN = "MarkupsShown";

	/**
	 * Markups add child at command constant
	 */
	public static final String MARKUPS_ADD_CHILD_AT = "MarkupsAddChildAt";

	/**
	 * Markups add child last command constant
	 */
	public static final String MARKUPS_ADD_CHILD_LAST = "MarkupsAddChildLast";

	/**
	 * Page padding in view coordinates when selecting a markup
	 */
	public static int BOUNDS_MARGIN = 16;

	/**
	 * Shared by all instances and set by setConfig. The conversion methods read it, and any value
	 * other than "cm" means inches.
	 */
	static String units;
	static String markupFileFormat;

	/**
	 * Loaded once for the class from the "Document" configuration.
	 */
	static Config documentConfig = Config.load("Document");

	static 
	{
		// Defaults to "svg". saveMarkupSession may overwrite it from the MarkupFileFormat
		// parameter, and the new value then holds for all instances.
		markupFileFormat = documentConfig.getString("MarkupFileFormat", "svg");
	}

	Properties pendingProperties = new Properties(); // Properties waiting for
													// a new document
	Properties assignedProperties = new Properties(); // Properties to apply at
														// execute
	AffineTransform documentTransform = null; // Accumulated transformation for
												// markup placement
	AffineTransform rotationTransform = null; // Accumulated rotation for
												// placing markups
	Action lastAction; // Most recently looked-up action

	com.alvozo.markup.MarkupIndex markupIndex; // Master index of markups for markup
										// selection

	Config config = null;
	/**
	 * When true, documentTransform is the absolute placement of the next markup. When false,
	 * assigned values are offsets from the page origin and creators add their default scaling.
	 * dispatchCommand and CreateObject reset it; Change, createMarkupFromProperties and
	 * non-identity transform assignments set it.
	 */
	boolean transformApplied = false;
	double rotationAngle = 0.0;
	/**
	 * While true, property queries, assignments and commands are refused.
	 */
	boolean documentOpening = false;

	/**
	 * Consulted before the built-in handlers for both property queries and commands.
	 */
	PrintCommandHandler propertyStore = new PrintCommandHandler();

	/**
	 * Passes the GUI builder to the property store.
	 */
	public void bindSession(com.alvozo.ui.GuiBuilder guiBuilder) 
	{
		propertyStore.setContext(guiBuilder);
	}

	/**
	 * Initializes the transformation (to do when the document becomes active)
	 * 
	 * @param cafe
	 *            document handler
	 * @param bAnchorOrigin
	 *            if true, start at the page origin
	 */
	void initTransform(ViewCafe cafe, boolean bAnchorOrigin) 
	{
		// Needs an active view. Both transforms are reset and transformApplied is cleared.
		Rectangle2D documentBounds = cafe.viewPanelManager.getActiveView().getView().getBounds();
		documentTransform = new AffineTransform();
		transformApplied = false;
		rotationTransform = new AffineTransform();
		/*
		 * Initialize the active transform to the LL corner if requested.
		 */
		if (bAnchorOrigin && (documentBounds != null))
			documentTransform.translate(documentBounds.getX(), documentBounds.getY());
	}

	/**
	 * Saves a reference to the config report.
	 * 
	 * @param config
	 *            Config to save
	 */
	public void setConfig(Config config) 
	{
		this.config = config;
		// setConfig must run before any unit conversion, because until then units is null.
		units = this.config.getString("DefaultUnits");

		if (units == null)
			units = "in";
	}

	/**
	 * Sets a new document property for a specific document. If this is not
	 * called, the properties for the initial document are collected from the
	 * launch parameters.
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            Value
	 */
	public void setProperty2(String name, String value) 
	{
		pendingProperties.setProperty(name, value);
	}

	/**
	 * Gets the property set for a newly loaded document
	 * 
	 * @return Properties object
	 */
	public Properties getProperties() 
	{
		return pendingProperties;
	}

	/*
	 * ========================== Document loading methods ================
	 */

	/**
	 * Collects the appropriate parameters from the applet parameters
	 * 
	 * @param destinationProperties
	 *            properties are put here. Should be a new instance
	 * @param sessionName
	 *            Unique name for parameters
	 */
	public void collectParameters(ViewCafe cafe, Properties destinationProperties, String sessionName) 
	{
		copyParameter(cafe, "OriginalFiles", sessionName, destinationProperties);
		copyParameter(cafe, "MarkupFiles", sessionName, destinationProperties);

		// Indices 0 to 31 are probed; later indices are never read.
		for (int index = 0; index < MAX_INDEXED_PROPERTIES; index++) 
		{
			/*
			 * Indexed parameters are read as <name><session>[i], or else as
			 * <name><session>i
			 */
			copyIndexedParameter(cafe, "OriginalFileProperties", sessionName, index, destinationProperties);
			copyIndexedParameter(cafe, "MarkupFileProperties", sessionName, index, destinationProperties);
		}

		copyParameter(cafe, "LoadProperties", sessionName, destinationProperties);
		copyParameter(cafe, "OriginalFilePath", sessionName, destinationProperties);
		copyParameter(cafe, "MarkupFilePath", sessionName, destinationProperties);
		copyParameter(cafe, "NewMarkupFileName", sessionName, destinationProperties);
		copyParameter(cafe, "NewMarkupSaveDir", sessionName, destinationProperties);
		copyParameter(cafe, "MarkupFileFormat", sessionName, destinationProperties);
		copyParameter(cafe, "ConvertMarkupFileFormat", sessionName, destinationProperties);
		copyParameter(cafe, "MarkupFileNamePrefix", sessionName, destinationProperties);
		copyParameter(cafe, "XRefPath", sessionName, destinationProperties);
		copyParameter(cafe, "AutoSave", sessionName, destinationProperties);
		copyParameter(cafe, "InitialPlacement", sessionName, destinationProperties);
		copyParameter(cafe, "InitialZoomFactor", sessionName, destinationProperties);
		copyParameter(cafe, "ZoomFactorWidthType", sessionName, destinationProperties);
		copyParameter(cafe, "ZoomFactorHeightType", sessionName, destinationProperties);
		copyParameter(cafe, "InitialPage", sessionName, destinationProperties);
		copyParameter(cafe, "InitialRotation", sessionName, destinationProperties);
		copyParameter(cafe, "DocumentLoadedCallback", sessionName, destinationProperties);
		copyParameter(cafe, "CreateConference", sessionName, destinationProperties);
		copyParameter(cafe, "JoinConference", sessionName, destinationProperties);
		copyParameter(cafe, "NotifyCallback", sessionName, destinationProperties);
		copyParameter(cafe, "NewSessionsLocal", sessionName, destinationProperties);
		copyParameter(cafe, "MouseWheelSpeed", sessionName, destinationProperties);
		copyParameter(cafe, "Publish3DModels", sessionName, destinationProperties);
		// These four are read without the session suffix, so every session gets the same value.
		copySimpleParameter(cafe, "FirstPagesOnly", destinationProperties);
		copySimpleParameter(cafe, "MarkupProfile", destinationProperties);
		copySimpleParameter(cafe, "Permissions", destinationProperties);
		copySimpleParameter(cafe, "NativeMarkupFormat", destinationProperties);
	}

	/**
	 * Copies an indexed property from the original file list to the properties
	 * list
	 * 
	 * @param property
	 *            Base name of property
	 * @param index
	 *            Index of item
	 * @param destinationProperties
	 *            The properties set to receive a copy of the item
	 */
	void copyIndexedParameter(ViewCafe cafe, String property, String sessionName, int index, Properties destinationProperties) 
	{
		// Example with session "A" and index 3: "OriginalFilePropertiesA[3]" is tried, then
		// "OriginalFilePropertiesA3", and the value is stored as "OriginalFileProperties[3]".
		String key1 = property + sessionName + "[" + index + "]";
		String key2 = property + "[" + index + "]";

		String value = cafe.getParameter(key1, null);

		if (value == null)
			value = cafe.getParameter(property + sessionName + index, null);

		if(value != null) 
			destinationProperties.setProperty(key2, value);
	}

	/**
	 * Copies a non-indexed property from the original file list to the
	 * properties list
	 * 
	 * @param property
	 *            Base name of property
	 * @param destinationProperties
	 *            The properties set to receive a copy of the item
	 */
	void copyParameter(ViewCafe cafe, String property, String sessionName, Properties destinationProperties) 
	{
		// The session name is part of the lookup key but dropped from the stored key, e.g.
		// "MarkupFilesA" is stored as "MarkupFiles".
		String value = cafe.getParameter(property + sessionName, null);

		/*
		 * Skip missing parameters
		 */
		if (value != null)
			destinationProperties.setProperty(property, value);
	}

	/**
	 * Copies a non-indexed property from the document applet to the local
	 * 
	 * @param cafe
	 *            ViewCafe applet
	 * @param property
	 *            property name
	 * @param destinationProperties
	 *            properties under construction
	 */
	void copySimpleParameter(ViewCafe cafe, String property, Properties destinationProperties) 
	{
		String value = cafe.getParameter(property, null);
		if (value != null)
			destinationProperties.setProperty(property, value);
	}

	/**
	 * Opens a document with the pending properties and starts a new pending
	 * property set.
	 */
	void sendPendingProperties(ViewCafe cafe) 
	{
		if (!canOpenDocument(cafe))
			return;

		// The same set is handed to the load callback. A fresh set is created afterwards so later
		// setProperty2 calls cannot change it.
		cafe.runDocumentLoadedAsync(cafe.openDocument(pendingProperties, true, null), pendingProperties);
		pendingProperties = new Properties();
	}

	/**
	 * True if the caller can open a new document at this time.
	 * 
	 * @param cafe
	 *            Document handler
	 * @return boolean True if allowed
	 */
	boolean canOpenDocument(ViewCafe cafe) 
	{
		boolean bAllowed = true;

		/*
		 * If a conference is active and we're not the presenter, this is not
		 * allowed
		 */
		if ((cafe.conference != null) && cafe.conference.isConferenceActive() && !cafe.conference.isPresenter()) 
		{
			// While a conference is active, only its presenter may open documents.
			bAllowed = false;
			Status.update("Client", 1, "OnlyPresenterOpens");
		}
		return bAllowed;
	}

	/**
	 * Starts loading thread
	 * @param cafe
	 * 		current cafe
	 */
	public void startLoading(ViewCafe cafe)
	{
		new ViewLoadThread(this, cafe).start();
	}

	void setMarkupManager(com.alvozo.markup.MarkupIndex markupIndex) 
	{
		this.markupIndex = markupIndex;
	}

	void repaintPage(ViewCafe cafe) 
	{
		getCurrentPage(cafe).getComponent().repaint();
	}

	com.alvozo.markup.MarkupManager getMarkupContainer(ViewCafe cafe) 
	{
		return getDocumentSession(cafe).getMarkups();
	}

	com.alvozo.coreserver.RemoteSessionApi getDocumentSession(ViewCafe cafe) 
	{
		com.alvozo.coreserver.RemoteSessionApi result = null;
		// null when there is no active view.
		com.alvozo.ui.ViewPanel viewPanel = cafe.viewPanelManager.getActiveView();

		if (viewPanel != null)
			result = viewPanel.getServer();
		return result;
	}

	PropertySetGroup getSelectedPropertySets(ViewCafe cafe) 
	{
		// Returns null, not an empty group, when nothing is selected, so callers must check.
		PropertySetGroup group = null;
		Vector selected = markupIndex.getMarkups(getPageCollection(cafe));

		if (selected.size() > 0) 
		{
			group = new PropertySetGroup(false);

			for (int i = 0; i < selected.size(); i++)
				group.addPropertySet(((com.alvozo.markup.MarkupObject) selected.elementAt(i)).getPropertySet());
			return group;
		} 
		else
			return group;
	}

	com.alvozo.cache2.Document2 getPageCollection(ViewCafe cafe) 
	{
		com.alvozo.cache2.Document2 collection = null;
		com.alvozo.coreserver.RemoteSessionApi session = getDocumentSession(cafe);

		if (session != null)
			collection = session.getEventSink();

		return collection;
	}

	com.alvozo.cache2.DocumentView getCurrentPage(ViewCafe cafe) 
	{
		return cafe.viewPanelManager.getActiveView().getView();
	}

	com.alvozo.ui.ViewPanel getCurrentDocument(ViewCafe cafe) 
	{
		return cafe.viewPanelManager.getActiveView();
	}

	Vector getSelectedMarkups(ViewCafe cafe) 
	{
		com.alvozo.cache2.Document2 collection = getPageCollection(cafe);

		return markupIndex.getMarkups(collection);
	}

	String getDocumentProperty(ViewCafe cafe, String name) 
	{
		// Count is the number of open views, and Name is the active view's FileName property.
		if (name.equals("Count")) 
		{
			com.alvozo.ui.ViewContext context = cafe.viewPanelManager;
			return new String("" + context.getViewCount());
		}

		if (name.equals("Name"))
			return ((String) cafe.viewPanelManager.getActiveView().getView().getProperty("FileName"));
		return ("API Error: GetProperty(Document." + name + ")");
	}

	String getFillProperty(ViewCafe cafe, String name) 
	{
		Vector selected = getSelectedMarkups(cafe);
		String accumulatedResult = null;

		// The result has one entry per selected markup in selection order, joined by commas. A
		// markup without the value contributes an empty entry, and with nothing selected the
		// result is null, not "".
		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String result = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			PropertySet properties = object.getPropertySet();
			Object value;

			if (name.equals("Color")) 
			{
				value = properties.getProperty("fillColor");

				if (value != null) 
				{
					Color lineColor = (Color) value;
					result = new String(ColorUtil.getColorName(lineColor));
				}
			}

			if (name.equals("Style")) 
			{
				value = properties.getProperty("fillStyle");

				if (value != null) 
				{
					String fillStyle = new String(value.toString());

					// Codes map back as in parseFillStyle: 1 solid, 2 translucent, anything else
					// none.
					if (fillStyle.equals("1"))
						result = "solid";
					else if (fillStyle.equals("2"))
						result = "translucent";
					else
						result = "none";
				}
			}

			if (accumulatedResult == null)
				accumulatedResult = result;
			else
				accumulatedResult = accumulatedResult + "," + result;
		}
		return accumulatedResult;
	}

	String getLineProperty(ViewCafe cafe, String name) 
	{
		Vector selected = getSelectedMarkups(cafe);
		String accRes = null;

		// Same list rules as getFillProperty, including null for an empty selection.
		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			PropertySet properties = object.getPropertySet();
			Object value;
			String result = "";

			if (name.equals("Color")) 
			{
				Color lineColor = (Color) properties.getProperty("lineColor");

				if (lineColor != null) 
					result = new String(ColorUtil.getColorName(lineColor));
			}

			if (name.equals("Style")) 
			{
				value = properties.getProperty("lineStyle");

				if (value != null) 
				{
					String lineStyle = new String(value.toString());

					// Codes map back as 1 dash, 2 dot, anything else solid; parseLineStyle is the
					// reverse.
					if (lineStyle.equals("1"))
						result = "dash";
					else if (lineStyle.equals("2"))
						result = "dot";
					else
						result = "solid";
				}
			}

			if (name.equals("Width")) 
			{
				value = properties.getProperty("lineWidth");

				if (value != null)
					result = new String(value.toString());
			}

			if (name.equals("StartCap")) 
			{
				value = properties.getProperty("lineCaps");

				if (value != null) 
				{
					com.alvozo.markup.LineCap lineCaps = (com.alvozo.markup.LineCap) value;
					// Cap index 0 is the start cap and index 1 the end cap.
					result = new String(lineCaps.getCapName(0));
				}
			}

			if (name.equals("EndCap")) 
			{
				value = properties.getProperty("lineCaps");

				if (value != null) 
				{
					com.alvozo.markup.LineCap lineCaps = (com.alvozo.markup.LineCap) value;
					result = new String(lineCaps.getCapName(1));
				}
			}

			if (accRes == null)
				accRes = result;
			else
				accRes = accRes + "," + result;
		}

		return accRes;
	}

	/**
	 * Returns a comma-separated list of the object properties for the selected markups
	 * 
	 * @param name
	 *            property name
	 * @return List of properties
	 */
	String getObjectProperty(ViewCafe cafe, String name) 
	{
		String result = null;
		Vector selected = getSelectedMarkups(cafe);

		// Count answers the selection size. Name lists getText and Type lists getTitle, one entry
		// per markup.
		if (name.equals("Count"))
			return new String("" + selected.size());

		/*
		 * Build a comma-separated list of those fields over all selected
		 * markups.
		 */
		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String markupProperty = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();

			if (name.equals("Name"))
				markupProperty = object.getText();

			if (name.equals("Type"))
				markupProperty = object.getTitle();

			/*
			 * Tack on the next property
			 */
			if (result == null)
				result = markupProperty;
			else
				result = result + "," + markupProperty;
		}

		if (result == null)
			result = "";

		return result;
	}

	String getPageProperty(ViewCafe cafe, String name) 
	{
		com.alvozo.cache2.Document2 collection = getPageCollection(cafe);

		// Without an active document session every page query answers "".
		if (collection == null)
			return "";

		if (name.equals("Count")) 
		{
			// A collection that is not a page list counts as one page. A failing page count is
			// printed and still reported as 1.
			int documentPageCount = 1;
			com.alvozo.cache2.PageList document;

			if (collection instanceof com.alvozo.cache2.PageList) 
			{
				document = (com.alvozo.cache2.PageList) collection;

				try 
				{
					documentPageCount = document.getPageCount();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			return new String("" + documentPageCount);
		}

		if (name.equals("Current")) 
		{
			int pageIndex = 1;
			com.alvozo.cache2.DocumentView view = getCurrentPage(cafe);

			if (collection instanceof com.alvozo.cache2.PageList)
				pageIndex = ((com.alvozo.cache2.Attributed) view).getSize();

			return new String("" + pageIndex);
		}

		if (name.equals("Resolution.X")) 
		{
			int pageIndex = 1;
			com.alvozo.cache2.DocumentView view = getCurrentPage(cafe);

			if (collection instanceof com.alvozo.cache2.PageList)
				pageIndex = ((com.alvozo.cache2.Attributed) view).getSize();

			// Index 0 of the scale factors is the X resolution and index 1 the Y resolution.
			double[] dpi = collection.getScaleFactors(pageIndex);
			return ("" + dpi[0]);
		}

		if (name.equals("Resolution.Y")) 
		{
			int pageIndex = 1;
			com.alvozo.cache2.DocumentView view = getCurrentPage(cafe);

			if (collection instanceof com.alvozo.cache2.PageList)
				pageIndex = ((com.alvozo.cache2.Attributed) view).getSize();

			double[] dpi = collection.getScaleFactors(pageIndex);
			return ("" + dpi[1]);
		}

		if (name.equals("Size.X")) 
		{
			Rectangle2D bounds = getCurrentPage(cafe).getBounds();
			String result = "";

			if (bounds != null) 
			{
				// Page size is reported in the units setting: a width of 10200 base units is 8.5
				// with units "in".
				result = new String("" + fromInternalUnits(bounds.getWidth()));
			}

			return result;
		}
		if (name.equals("Size.Y")) 
		{
			Rectangle2D bounds = getCurrentPage(cafe).getBounds();
			String result = "";

			if (bounds != null) 
			{
				result = new String("" + fromInternalUnits(bounds.getHeight()));
			}

			return result;
		}
		return ("API Error: GetProperty(Page." + name + ")");
	}

	String getFileProperty(ViewCafe cafe, String name) 
	{
		String result = "";
		com.alvozo.cache2.Document2 collection = getPageCollection(cafe);

		if (collection == null)
			return result;

		// Attributed views take file details from their own attributes, others from the document
		// properties. A missing attribute throws NullPointerException, which getProperty2 catches.
		Map documentProperties = collection.getProperties();
		com.alvozo.cache2.DocumentView view = getCurrentPage(cafe);
		String fileName = "";

		/*
		 * Read either local or original document info.
		 */
		if (name.equals("Name")) 
		{
			if (view instanceof com.alvozo.cache2.Attributed) 
			{
				fileName = ((com.alvozo.cache2.Attributed) view).getAttributes().get("FileName").toString();

				/*
				 * Strip the path from the filename
				 */
				int pos = fileName.lastIndexOf("\\") + 1;

				// Only backslash separators are stripped, e.g. "C:\plans\a.tif" gives "a.tif". A
				// name ending in a backslash is returned unchanged.
				if ((pos > 0) && (pos < fileName.length()))
					fileName = fileName.substring(pos, fileName.length());
			} 
			else
				fileName = documentProperties.get("FileName").toString();

			return fileName;
		} 
		else if (name.equals("Type")) 
		{
			String extension = "";

			if (view instanceof com.alvozo.cache2.Attributed) 
			{
				Map viewProperties = ((com.alvozo.cache2.Attributed) view).getAttributes();
				fileName = viewProperties.get("FileName").toString();
				extension = viewProperties.get("FileTypeName").toString();
			} 
			else 
			{
				fileName = documentProperties.get("FileName").toString();
				extension = documentProperties.get("FileTypeName").toString();
			}

			/*
			 * Without a type name, use the file extension.
			 */
			if (extension.equals("")) 
			{
				int pos = fileName.lastIndexOf(".") + 1;

				// Example: "plan.tif" gives "TIF". A name with no dot, or ending in one, gives "".
				if ((pos > 0) && (pos < fileName.length()))
					extension = fileName.substring(pos, fileName.length()).toUpperCase();
			}
			return extension;
		}

		if (name.equals("Size")) 
		{
			String fileSize = "";

			if (view instanceof com.alvozo.cache2.Attributed)
				fileSize = ((com.alvozo.cache2.Attributed) view).getAttributes().get("FileSize").toString();
			else
				fileSize = documentProperties.get("FileSize").toString();
			return fileSize;
		}
		return ("API Error: GetProperty(File." + name + ")");
	}

	String getPositionProperty(ViewCafe cafe, String name) 
	{
		String result = null;
		Vector selected = getSelectedMarkups(cafe);
		Rectangle2D pageBounds = getCurrentPage(cafe).getBounds();

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String resultValue = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			Rectangle2D bounds = object.getUnscaledBounds();
			double position = 0.0;

			if (name.equals("X")) 
			{
				double width = bounds.getWidth();
				// Reports the centre of the markup relative to the page origin. Example: x 2400,
				// width 1200, page x 0 gives 3000 base units, 2.5 with units "in". A name other
				// than X or Y reports 0 for each markup.
				position = bounds.getX() - pageBounds.getX() + width / 2;
			} 
			else if (name.equals("Y")) 
			{
				double height = bounds.getHeight();
				position = bounds.getY() - pageBounds.getY() + height / 2;
			}

			resultValue = new String("" + fromInternalUnits(position));

			if (result == null)
				result = resultValue;
			else
				result = result + "," + resultValue;
		}

		if (result == null)
			result = "";

		return result;
	}

	String getAnchorPositionProperty(ViewCafe cafe, String name) 
	{
		String result = null;
		Vector selected = getSelectedMarkups(cafe);
		Rectangle2D pageBounds = getCurrentPage(cafe).getBounds();

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String resultValue = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			Point2D anchorPoint = null;

			// Only callouts have anchors. Other markups add an empty entry, keeping one entry per
			// selected markup.
			if (object instanceof com.alvozo.markup.AnnotationCallout)
				anchorPoint = ((com.alvozo.markup.AnnotationCallout) object).getAnchorPos();
			else if (object instanceof com.alvozo.markup.TextCallout)
				anchorPoint = ((com.alvozo.markup.TextCallout) object).getAnchorPos();

			if (anchorPoint != null) 
			{
				// Values are page-relative here, while writeAnnotationAnchor writes absolute
				// positions.
				if (name.equals("X"))
					resultValue = new String("" + fromInternalUnits(anchorPoint.getX() - pageBounds.getX()));
				else if (name.equals("Y"))
					resultValue = new String("" + fromInternalUnits(anchorPoint.getY() - pageBounds.getY()));
			}

			if (result == null)
				result = resultValue;
			else
				result = result + "," + resultValue;
		}

		if (result == null)
			result = "";

		return result;
	}

	String getMarkupSessionProperty(ViewCafe cafe, String name) 
	{
		if (name.equals("Count")) 
		{
			// Count needs no active session. The other names do, and answer "No active session"
			// without one.
			com.alvozo.markup.MarkupSession[] sessions = getMarkupContainer(cafe).getSessions();

			return "" + sessions.length;
		}

		com.alvozo.ui.ViewPanel panel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupSession session = getMarkupContainer(cafe).getSessionFor(panel);

		if (session == null)
			return new String("No active session");
		if (name.equals("Name"))
			return (session.getName());
		if (name.equals("Permissions"))
			return (session.getPermission());
		if (name.equals("MarkupInstance"))
			return (session.toString());
		return ("API Error: GetProperty(MarkupSession." + name + ")");
	}

	String getSizeProperty(ViewCafe cafe, String name) 
	{
		String result = null;
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			Rectangle2D bounds = object.getUnscaledBounds();
			String resultValue = "";

			if (name.equals("X")) 
			{
				double value = bounds.getWidth();
				resultValue = new String("" + fromInternalUnits(value));
			} 
			else if (name.equals("Y")) 
			{
				double value = bounds.getHeight();
				resultValue = new String("" + fromInternalUnits(value));
			}

			if (result == null)
				result = resultValue;
			else
				result = result + "," + resultValue;
		}

		if (result == null)
			result = "";

		return result;
	}

	String getTextProperty(ViewCafe cafe, String name) 
	{
		String result = null;
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String itemValue = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			PropertySet properties = object.getPropertySet();
			Object objectProperty = null;

			if (name.equals("Font")) 
			{
				objectProperty = properties.getProperty("fontName");

				if (objectProperty != null)
					itemValue = objectProperty.toString();
			}

			if (name.equals("Size")) 
			{
				objectProperty = properties.getProperty("fontSize");

				if (objectProperty != null)
					itemValue = objectProperty.toString();
			}

			if (name.equals("Color")) 
			{
				Color lineColor = (Color) properties.getProperty("fontColor");

				if (lineColor != null) 
					itemValue = new String(ColorUtil.getColorName(lineColor));
			}

			if (name.equals("Bold")) 
			{
				objectProperty = properties.getProperty("bold");

				if (objectProperty != null)
					itemValue = objectProperty.toString();
			}

			if (name.equals("Italic")) 
			{
				objectProperty = properties.getProperty("italic");

				if (objectProperty != null)
					itemValue = objectProperty.toString();
			}

			// Text reads the description and HTML the name, matching how createTextMarkup stores
			// the two forms.
			if (name.equals("Text") && object instanceof com.alvozo.markup.Describable)
				itemValue = (((com.alvozo.markup.Describable) object).getDescription());

			if (name.equals("HTML") && object instanceof com.alvozo.markup.Nameable)
				itemValue = (((com.alvozo.markup.Nameable) object).getName());

			if (result == null)
				result = itemValue;
			else
				result = result + "," + itemValue;
		}

		if (result == null)
			result = "";

		return result;
	}

	String getViewProperty(ViewCafe cafe, String name) 
	{
		String result = null;

		if (name.equals("Rotation")) 
		{
			/*
			 * Convert to 0,90,...
			 */
			com.alvozo.cache2.DocumentView view = getCurrentPage(cafe);
			// The rotation property holds radians as text, and a missing value counts as 0.
			Object rotationProperty = view.getProperty(com.alvozo.cache2.ViewOption.ROTATION);
			String degreeString;

			if (rotationProperty == null)
				degreeString = "0";
			else
				degreeString = rotationProperty.toString();

			Float radians = new Float(degreeString);
			// Degrees are truncated, so the thresholds below snap near-exact angles to a quarter
			// turn. Example: 3.14159 radians is 179.9998 degrees, truncates to 179 and reports
			// "180"; 355 degrees reports "0".
			int degrees = (int) (Math.toDegrees(radians.floatValue()) % 360.0);
			result = "0";

			if (degrees > 80)
				result = "90";

			if (degrees > 170)
				result = "180";

			if (degrees > 260)
				result = "270";

			if (degrees > 350)
				result = "0";
		}
		// Names other than Rotation return null.
		return result;
	}

	String getSourceProperty(ViewCafe cafe) 
	{
		String accumulatedResult = null;
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			String result = "";

			// Non-symbol markups add an empty entry.
			if (object instanceof com.alvozo.markup.SymbolElement)
				result = (((com.alvozo.markup.SymbolElement) object).getSymbolFile());

			if (accumulatedResult == null)
				accumulatedResult = result;
			else
				accumulatedResult = accumulatedResult + "," + result;
		}

		if (accumulatedResult == null)
			accumulatedResult = "";

		return accumulatedResult;
	}

	/**
	 * Obtains the transformation from the specified markup object
	 * 
	 * @param object
	 *            object to query
	 * @return AffineTransform or null if the object is has no transformation
	 */
	AffineTransform getMarkupTransform(com.alvozo.markup.MarkupObject object) 
	{
		// The first matching branch wins. Most branches return the markup's own transform object,
		// so changes to it change the markup; only symbols get a clone. Annotations report no
		// transform.
		if (object instanceof com.alvozo.markup.MarkupShape)
			return ((com.alvozo.markup.MarkupShape) object).xform;

		if (object instanceof com.alvozo.markup.CloudShape)
			return ((com.alvozo.markup.CloudShape) object).xform;

		if (object instanceof com.alvozo.markup.PolylineMarkup)
			return ((com.alvozo.markup.PolylineMarkup) object).xform;

		if (object instanceof com.alvozo.markup.Annotation)
			return null;

		if (object instanceof com.alvozo.markup.TextElement)
			return ((com.alvozo.markup.TextElement) object).xform;

		if (object instanceof com.alvozo.markup.SymbolElement)
			return (AffineTransform) ((com.alvozo.markup.SymbolElement) object).xform.clone();
		return null;
	}

	String getTransformationMatrix(ViewCafe cafe) 
	{
		String accumulatedResult = null;
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			double[] transformMatrix = new double[6];
			String result = "";
			AffineTransform xform = getMarkupTransform(object);

			if (xform != null) 
			{
				xform.getMatrix(transformMatrix);

				// Entries follow AffineTransform.getMatrix order (m00, m10, m01, m11, m02, m12),
				// then "0, 0, 1" is appended. Example: a translation by (1200, 2400) gives "1.0,
				// 0.0, 0.0, 1.0, 1200.0, 2400.0, 0, 0, 1". Markups without a transform add an
				// empty entry, and entries are separated by ";".
				for (int i = 0; i < 6; i++)
					result = result + transformMatrix[i] + ", ";

				result = result + "0, 0, 1";
			}

			if (accumulatedResult == null)
				accumulatedResult = result;
			else
				accumulatedResult = accumulatedResult + ";" + result;
		}

		if (accumulatedResult == null)
			accumulatedResult = "";

		return accumulatedResult;
	}

	String getNodeList(com.alvozo.markup.MarkupObject object) 
	{
		String result = "";

		if (object instanceof com.alvozo.markup.PolylineMarkup) 
		{
			String firstPoint = "";
			com.alvozo.markup.PolylineMarkup polyLine = (com.alvozo.markup.PolylineMarkup) object;
			int nodeCount = polyLine.nodeArr.length;

			for (int i = 0; i < nodeCount; i++) 
			{
				boolean bMidPoint = (i > 0) & (i < nodeCount - 1);

				if (bMidPoint)
					result = result + ",";

				Point2D point = polyLine.nodeArr[i];
				// Node coordinates are written in the current units.
				String xCoordinate = "" + fromInternalUnits(point.getX());
				String yCoordinate = "" + fromInternalUnits(point.getY());
				result = result + "[" + xCoordinate + "," + yCoordinate + "]";

				if (i == 0)
					firstPoint = result;
			}

			// Polygons repeat the first point at the end so the list reads as closed.
			// getNodePoints drops that repeat when the list is parsed back.
			if (polyLine.bPolygon)
				result = result + "," + firstPoint;
			return result;
		}

		if (object instanceof com.alvozo.markup.SketchShape) 
		{
			com.alvozo.markup.SketchShape freehand = (com.alvozo.markup.SketchShape) object;
			PathIterator iterator = freehand.shape.getPathIterator(null);
			double[] path = new double[6];
			String x, y, x2, y2, x3, y3;
			int segType = 0;

			while (!iterator.isDone()) 
			{
				segType = iterator.currentSegment(path);
				// Move and line segments emit one point, quadratic segments two and cubic segments
				// three. Close segments add nothing.
				boolean bMoveLine = (segType == PathIterator.SEG_MOVETO) | (segType == PathIterator.SEG_LINETO);

				if (bMoveLine) 
				{
					x = "" + fromInternalUnits(path[0]);
					y = "" + fromInternalUnits(path[1]);
					result = result + "[" + x + "," + y + "]" + ",";
				} 
				else if (segType == PathIterator.SEG_QUADTO) 
				{
					x = "" + fromInternalUnits(path[0]);
					y = "" + fromInternalUnits(path[1]);
					x2 = "" + fromInternalUnits(path[2]);
					y2 = "" + fromInternalUnits(path[3]);
					result = result + "[" + x + "," + y + "]" + ",[" + x2 + "," + y2 + "]" + ",";
				} 
				else if (segType == PathIterator.SEG_CUBICTO) 
				{
					x = "" + fromInternalUnits(path[0]);
					y = "" + fromInternalUnits(path[1]);
					x2 = "" + fromInternalUnits(path[2]);
					y2 = "" + fromInternalUnits(path[3]);
					x3 = "" + fromInternalUnits(path[4]);
					y3 = "" + fromInternalUnits(path[5]);
					result = result + "[" + x + "," + y + "]" + ",[" + x2 + "," + y2 + "]" + ",[" + x3 + "," + y3 + "]" + ",";
				}
				iterator.next();
			}

			/*
			 * Remove the trailing comma
			 */
			result = result.substring(0, result.length() - 1);
			return result;
		}
		return result;
	}

	/**
	 * Returns the names of the known conferences
	 * 
	 * @return A bar-separated list of names
	 */
	String getConferenceNames(ViewCafe cafe) 
	{
		String[] conferences = cafe.conference.getSessionNames();

		return joinWithBar(conferences);
	}

	String getParticipantNames(ViewCafe cafe, String conferenceName) 
	{
		String[] users = cafe.conference.getParticipants(conferenceName);
		return joinWithBar(users);
	}

	String joinWithBar(String[] values) 
	{
		String accumulatedResult = "";

		if (values != null) 
		{
			// Example: {"a","b","c"} gives "a|b|c". A null or empty array gives "".
			for (int i = 0; i < values.length - 1; i++)
				accumulatedResult = accumulatedResult + values[i] + "|";

			if (values.length > 0)
				accumulatedResult = accumulatedResult + values[values.length - 1];
		}
		return accumulatedResult;
	}

	/**
	 * Returns a semi-colon-separated list of the node lists for all the
	 * currently selected objects
	 * 
	 * @return A semi-colon-separated node list, or "" if no objects are selected
	 */
	String getNodeLists(ViewCafe cafe) 
	{
		String accumulatedResult = null;

		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String result = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();

			result = getNodeList(object);

			/*
			 * Append the result to the accumulated result to be returned
			 */
			if (accumulatedResult == null)
				accumulatedResult = result;
			else
				accumulatedResult = accumulatedResult + ";" + result;
		}

		if (accumulatedResult == null)
			accumulatedResult = "";

		return accumulatedResult;
	}

	String getHotlinkProperty(ViewCafe cafe, String name) 
	{
		String accumulatedResult = null;
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			String result = "";
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();

			if (object instanceof com.alvozo.markup.HyperlinkMarkup) 
			{
				com.alvozo.markup.Hyperlink hotlink = ((com.alvozo.markup.HyperlinkMarkup) object).getHyperlinkObj();

				if (hotlink != null) 
				{
					if (name.equals("TipText"))
						result = hotlink.getTipText();
					else if (name.equals("Hotlink"))
						result = hotlink.getHyperlinkText();
					else if (name.equals("Trigger"))
						result = hotlink.getSelectedAction();
				}
			}

			if (accumulatedResult == null)
				accumulatedResult = result;
			else
				accumulatedResult = accumulatedResult + "," + result;
		}

		if (accumulatedResult == null)
			accumulatedResult = "";

		return accumulatedResult;
	}

	/**
	 * Returns the currently viewed region.
	 * 
	 * @return Rectangle as x,y, width,height
	 */
	public String getViewedRegion(ViewCafe cafe) 
	{
		com.alvozo.cache2.DocumentView page = getCurrentPage(cafe);
		return (describePageRegion(page));
	}

	/**
	 * Returns the region viewed in the given view.
	 * 
	 * @return Rectangle as x,y, width,height followed by orientation suffixes
	 */
	public String describePageRegion(com.alvozo.cache2.DocumentView view) 
	{
		Rectangle screenRect = view.getComponent().getBounds();
		// Works on a copy, so the view's own transform is not changed.
		AffineTransform xForm = (AffineTransform) view.getTransform().clone();
		String orientation = "";

		/*
		 * Orientation transform applied to the view transform
		 */
		AffineTransform rotationTransform = new AffineTransform();

		// The rotation property holds radians as text. The label only names angles within 10
		// degrees of 90, 180 or 270, but the rotation itself is always folded into the transform.
		if (view.getProperty(com.alvozo.cache2.ViewOption.ROTATION) != null) 
		{
			Object rotationProperty = view.getProperty(com.alvozo.cache2.ViewOption.ROTATION);
			String degreeString = rotationProperty.toString();
			Float radians = new Float(degreeString);

			// Example: "1.5708" radians is about 90.0002 degrees, which truncates to 90 and gives
			// ".Rotate90Right".
			int degrees = (int) (Math.toDegrees(radians.floatValue()) % 360.0);

			String result = "";

			if ((degrees > 80) && (degrees < 100))
				result = ".Rotate90Right";

			if ((degrees > 170) && (degrees < 190))
				result = ".Rotate180";

			if ((degrees > 260) && (degrees < 280))
				result = ".Rotate90Left";
			orientation = orientation + result;

			rotationTransform.rotate(radians);
		}

		if (com.alvozo.cache2.ViewOption.getBooleanOption(view, com.alvozo.cache2.ViewOption.MIRROR_HORIZONTAL, false)) 
		{
			orientation = orientation + ".MIRROR_HORIZONTAL";
			// Mirroring flips the sign of a scale, which is why width and height below use the
			// absolute value.
			rotationTransform.scale(-1, 1);
		}

		if (com.alvozo.cache2.ViewOption.getBooleanOption(view, com.alvozo.cache2.ViewOption.MIRROR_VERTICAL, false)) 
		{
			orientation = orientation + ".MIRROR_VERTICAL";
			rotationTransform.scale(1, -1);
		}

		// preConcatenate applies the orientation after the view transform, so the offsets and
		// scales read next include it.
		xForm.preConcatenate(rotationTransform);

		double xOrigin = -xForm.getTranslateX();
		double yOrigin = -xForm.getTranslateY();
		double xScale = xForm.getScaleX();
		double yScale = xForm.getScaleY();
		// 1200 base units make an inch, so the region is reported in inches whatever the units
		// setting. Example: a translation of -2400 at scale 1 gives left = 2.0.
		double left = xOrigin / xScale / 1200.0;
		double top = yOrigin / yScale / 1200.0;
		double width = Math.abs(xScale);
		double height = Math.abs(yScale);
		// Example: an 800-pixel-wide component at scale 0.06 shows 800 / 0.06 / 1200 ≈ 11.1
		// inches.
		width = screenRect.getWidth() / width / 1200.0;
		height = screenRect.getHeight() / height / 1200.0;

		// getOrientationTransform reads the suffixes back, and removeOrientationSuffixes strips
		// them, when a View.ZoomRegion command is given.
		return "" + left + "," + top + "," + width + "," + height + orientation;
	}

	/**
	 * Given an extension in the form Prefix.Property, return "Property". If no
	 * prefix is supplied, returns null.
	 * 
	 * @param extension
	 *            extension to strip
	 * @return stripped extension
	 */
	String stripPrefix(String extension) 
	{
		// Splits at the first dot only, so "Page.Resolution.X" gives "Resolution.X".
		int start = extension.indexOf(".");

		if (start < 0)
			return null;

		return (extension.substring(start + 1));
	}

	/**
	 * Returns the value of the named property.
	 * 
	 * @param property
	 *            property name
	 * @return String value for property
	 */
	public String getProperty2(ViewCafe cafe, String property) 
	{
		/*
		 * Don't access properties that might not be available yet
		 */
		if (documentOpening) 
		{
			// While a document is opening, every query answers "Error". openDocument clears the
			// flag once the view reports loaded.
			Status.log(2, "Document is opening: getProperty(" + property + ") ignored");
			return "Error";
		}
		/*
		 * Return value of property in string format - generic error string
		 * output if exception
		 */
		String result = new String("API Error: GetProperty(" + property + ")");

		try 
		{
			/*
			 * If we can resolve the property from the property store, this
			 * overrides the existing implementation
			 */
			result = propertyStore.resolveString(property);

			// resolveString's result replaces the error text assigned above. So when it returns
			// null and no prefix below matches, the caller gets null; the error text survives only
			// if resolveString itself throws. Each handler receives the name after the first dot,
			// e.g. "Page.Resolution.X" reaches getPageProperty as "Resolution.X".
			if (result == null) 
			{
				/*
				 * Switch though the expected type
				 */
				if (property.startsWith("AnchorPosition."))
					result = getAnchorPositionProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Document."))
					result = getDocumentProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Fill."))
					result = getFillProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Hotlink."))
					result = getHotlinkProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Line."))
					result = getLineProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Object."))
					result = getObjectProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Page."))
					result = getPageProperty(cafe, stripPrefix(property));
				else if (property.startsWith("File."))
					result = getFileProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Position."))
					result = getPositionProperty(cafe, stripPrefix(property));
				else if (property.startsWith("MarkupSession."))
					result = getMarkupSessionProperty(cafe, stripPrefix(property));
				else if (property.startsWith("Size."))
					result = getSizeProperty(cafe, stripPrefix(property));
				else if (property.equals("Source"))
					result = getSourceProperty(cafe);
				else if (property.startsWith("Text."))
					result = getTextProperty(cafe, stripPrefix(property));
				else if (property.equals("TransformationMatrix"))
					result = getTransformationMatrix(cafe);
				else if (property.startsWith("View."))
					result = getViewProperty(cafe, stripPrefix(property));
				else if (property.equals("ViewedRegion"))
					result = getViewedRegion(cafe);
				else if (property.equals("NodeList"))
					result = getNodeLists(cafe);
				else if (property.startsWith("GetConferenceNames"))
					result = getConferenceNames(cafe);
				else if (property.startsWith("GetParticipantNames."))
					result = getParticipantNames(cafe, stripPrefix(property));
			}
		} 
		catch (Exception error) 
		{
			// Failures in any handler are logged here, for example a missing FileName attribute or
			// no active view. Whatever result held before the throw is returned.
			Status.log(1, "API Error: GetProperty(" + property + ")");
			error.printStackTrace();
		}
		return result;
	}

	/**
	 * Translates a line style name into a (java) line style
	 * 
	 * @param styleName
	 *            name of style, one of "solid", "dash", or "dot"
	 * @return int the corresponding style constant
	 */
	int parseLineStyle(String styleName) 
	{
		// Unknown names fall back to solid (0), and a null name throws. The codes match the
		// reverse mapping in getLineProperty and writeLineProperties.
		if (styleName.equals("solid"))
			return 0;

		if (styleName.equals("dash"))
			return 1;

		if (styleName.equals("dot"))
			return 2;
		return 0;
	}

	/**
	 * Converts a value measured in base units to the document specified
	 * measurement system. For inches, this is a simple multiple. For
	 * centimeters, must also be scaled appropriately
	 * 
	 * @param x
	 *            value in base units
	 * @return value in measurement units
	 */
	public static double fromInternalUnits(double x) 
	{
		// 1200 base units make an inch. Example: 3000 gives 2.5 with units "in" and 6.35 with
		// units "cm".
		double xPos;

		if (units.equals("cm"))
			xPos = x / 1200.0 * 2.54;
		else
			xPos = x / 1200.0;
		return xPos;
	}

	/**
	 * Parses an array of set of values. Tokens are separated by either commas
	 * or spaces, and may be surrounded by [ ]. Only the first six values are
	 * placed in the return array.
	 * 
	 * @param values
	 *            string with array of items to parse
	 * @param result
	 *            storage for item values
	 */
	void parseMatrix(String values, double[] result) 
	{
		// Brackets, commas and spaces are all separators, so "[1, 0, 0, 1, 10, 20]" and
		// "1,0,0,1,10,20,0,0,1" both fill six values; extra values such as a trailing "0,0,1" are
		// ignored. With fewer than six values the remaining slots keep what result already held. A
		// non-number throws NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(values, ", ][");
		int count = 0;

		while (tokenizer.hasMoreTokens() && (count < 6)) 
		{
			String token = tokenizer.nextToken();
			result[count] = new Double(token).doubleValue();
			count++;
		}
	}

	/**
	 * Parses an array of set of measured values. Each value is converted from
	 * its display (measurement) units into base units. Tokens are separated by
	 * either commas or spaces, and may be surrounded by [ ]. Only the first six
	 * values are placed in the return array.
	 * 
	 * @param values
	 *            string with array of items to parse
	 * @param result
	 *            storage for item values
	 */
	void parseMeasuredMatrix(String values, double[] result) 
	{
		// Unlike parseMatrix, each token goes through parseLength, so the values come back in base
		// units and may carry cm or in suffixes.
		StringTokenizer tokenizer = new StringTokenizer(values, ", ][");
		int count = 0;

		while (tokenizer.hasMoreTokens() && (count < 6)) 
		{
			String token = tokenizer.nextToken();
			double measuredValue = parseLength(token);
			result[count] = measuredValue;
			count++;
		}
	}

	/**
	 * Converts a length String to base units. The length can be decorated with
	 * either cm or in. If not, the current units are used.
	 * 
	 * @param str
	 *            length measurement
	 * @return length in base units
	 */
	float parseLength(String str) 
	{
		// A "cm" or "in" suffix overrides the units setting. Examples: "2in" gives 2400, "2.54cm"
		// gives 1200, and "3" with units "in" gives 3600. Arithmetic is in float, so large values
		// lose precision.
		float xFloat;

		if (str.endsWith("cm"))
			xFloat = Float.parseFloat(str.substring(0, str.length() - 2)) * 1200.0F / 2.54F;
		else if (str.endsWith("in"))
			xFloat = Float.parseFloat(str.substring(0, str.length() - 2)) * 1200.0F;
		else 
		{
			xFloat = Float.parseFloat(str);
			if (units.equals("cm"))
				xFloat = xFloat * 1200.0F / 2.54F;
			else
				xFloat = xFloat * 1200.0F;
		}
		return xFloat;
	}

	/**
	 * Converts a value measured in a document-specific units set to base units.
	 * 
	 * @param x
	 *            value in the setting units
	 * @return value in base units
	 */
	double toInternalUnits(double x) 
	{
		// Inverse of fromInternalUnits: with units "cm", 2.54 gives 1200.
		double xPos;

		if (units.equals("cm"))
			xPos = x * 1200.0 / 2.54;
		else
			xPos = x * 1200.0;
		return xPos;
	}

	/**
	 * Parses a string to convert it to a fill mode
	 * 
	 * @param fillModeString
	 *            string describing mode
	 * @return integer enum value for fill mode
	 */
	int parseFillStyle(String fillModeString) 
	{
		// Codes are none 0, solid 1, translucent 2, matching getFillProperty and
		// writeFillProperties. Unknown names give 0 and a null name throws.
		if (fillModeString.equals("none"))
			return 0;

		if (fillModeString.equals("translucent"))
			return 2;

		if (fillModeString.equals("solid"))
			return 1;
		return 0;
	}

	/*
	 * ========================================================================
	 * ============== Property assignment/retrieval methods
	 * ========================================================================
	 */

	/**
	 * Assigns a value to a property. Transform properties update the placement
	 * transform; other properties are stored until the next execute.
	 * 
	 * @param property
	 *            property name
	 * @param value
	 *            string representation of property value
	 * @return ("")
	 */
	public String assignProperty(ViewCafe cafe, String property, String value) 
	{
		// Assignments are dropped while a document is opening, including transform assignments.
		if (documentOpening) 
		{
			Status.log(2, "Document is opening: assign(" + property + "," + value + ") ignored");
			return "";
		}
		try 
		{
			if (property.startsWith("Transform.")) 
			{
				double distance = 0;
				double rotation = 0;

				/*
				 * Without an existing transform, start from the identity
				 */
				if (documentTransform == null)
					initTransform(cafe, false);

				/*
				 * Convert value to a double. Defaults to distance, but rotation
				 * is in degrees.
				 */
				if (property.equals("Transform.Rotate") || property.equals("Transform.TransformationMatrix")) 
				{
					/*
					 * Rotation and matrix are handled below
					 */
				} 
				else if (!(value.endsWith("cm") || value.endsWith("in"))) 
				{
					// Unsuffixed numbers are taken as already in the current units.
					distance = Double.parseDouble(value);
				} 
				else 
				{
					// Suffixed values are converted into the current units, not into base units.
					// Example with units "in": "2.54cm" gives 1.0.
					distance = Double.parseDouble(value.substring(0, value.length() - 2));

					/*
					 * Convert between inches and centimeters if needed
					 */
					if (units.equals("cm") && value.endsWith("in"))
						distance = distance * 2.54; 
					else if (units.equals("in") && value.endsWith("cm"))
						distance = distance / 2.54;
				}

				// Translations accumulate in current units. applyTransformation converts them to
				// base units when the markup is placed.
				if (property.equals("Transform.Translate.X"))
					documentTransform.translate(distance, 0.0);
				
				if (property.equals("Transform.Translate.Y"))
					documentTransform.translate(0.0, distance);
				
				if (property.equals("Transform.Rotate")) 
				{
					// Rotation is given in degrees. It skipped the distance parse above and is
					// kept apart from documentTransform in rotationTransform.
					rotation = Math.toRadians(Double.parseDouble(value));

					/*
					 * Initialize the rotation transform if not yet done
					 */
					if (rotationTransform == null) 
					{
						rotationTransform = AffineTransform.getRotateInstance(rotation);
						rotationAngle += rotation;
					} 
					else 
					{
						rotationTransform.rotate(rotation);
						rotationAngle = rotation;
					}
				}

				// Scales multiply the current placement: "2" doubles the size along that axis.
				if (property.equals("Transform.Scale.X"))
					documentTransform.scale(distance, 1.0);
				
				if (property.equals("Transform.Scale.Y"))
					documentTransform.scale(1.0, distance);
				
				// A matrix replaces documentTransform entirely, discarding earlier translate and
				// scale assignments made since the last reset.
				if (property.equals("Transform.TransformationMatrix"))
					setMatrixFromString(value);

				// An identity result leaves the flag as it was.
				if (!documentTransform.isIdentity())
					transformApplied = true;
			} 
			else 
			{
				// Every other property waits in assignedProperties for the next command.
				assignedProperties.setProperty(property, value);
				// In single-view mode the value is also written into the active document's
				// property map.
				com.alvozo.cache2.Document2 pageCollection = getPageCollection(cafe);
				com.alvozo.ui.ViewContext contextManager = cafe.viewPanelManager;

				/*
				 * Set the properties in the collection of documents that is
				 * currently active as well
				 */
				if ((pageCollection != null) && (contextManager != null) && (contextManager instanceof SingleViewManager)) 
					pageCollection.setProperty((Object) property, (Object) value);
			}
		} 
		catch (Exception error) 
		{
			Status.log(1, "API Error: assign(" + property + "," + value + ")");
			error.printStackTrace();
		}

		// Always returns "", even when the assignment failed.
		return "";
	}

	/**
	 * Copies the value of a property to the result set. If the property does
	 * not exist in the source properties, the corresponding default value is
	 * used.
	 * 
	 * @param type
	 *            markup type
	 * @param result
	 *            properties under construction
	 * @param source
	 *            set of source properties (e.g. parameters)
	 * @param name
	 *            property name
	 */
	void copyPropertyOrDefault(String type, Properties result, Properties source, String name) 
	{
		// An empty value counts as missing. The fallback key is "<type>.<name>", e.g.
		// "Cloud.Line.Color". With no fallback either, the name is left out of result and later
		// lookups get null.
		if (source.getProperty(name, "").equals("")) 
		{
			String value = config.getString(type + "." + name);

			if (value != null)
				result.setProperty(name, value);
		} 
		else
			result.setProperty(name, source.getProperty(name));
	}

	/**
	 * Extracts style properties a stored property list set. If a property does
	 * not exist, but a value can be obtained from the Config object, this value
	 * is used.
	 * 
	 * @param type
	 *            this is the object type (e.g. Cloud)
	 * @param properties
	 *            source set of properties
	 * @return Properties set of properties to use for markup placement
	 */
	Properties extractStyleProperties(String type, Properties properties) 
	{
		// Only these eight keys are carried. Node lists, text and hotlink values are read from
		// assignedProperties directly by the creators.
		Properties result = new Properties();

		copyPropertyOrDefault(type, result, properties, "Source");
		copyPropertyOrDefault(type, result, properties, "Line.Color");
		copyPropertyOrDefault(type, result, properties, "Line.Style");
		copyPropertyOrDefault(type, result, properties, "Line.Width");
		copyPropertyOrDefault(type, result, properties, "Line.StartCap");
		copyPropertyOrDefault(type, result, properties, "Line.EndCap");
		copyPropertyOrDefault(type, result, properties, "Fill.Color");
		copyPropertyOrDefault(type, result, properties, "Fill.Style");
		return result;
	}

	/**
	 * Sets a property to be used in markup creation.
	 * 
	 * @param property
	 *            property name
	 * @param value
	 *            property value
	 */
	public void setAssignedProperty(String property, String value) 
	{
		assignedProperties.setProperty(property, value);
	}

	/**
	 * Returns the corresponding java property value.
	 * 
	 * @param property
	 *            property name
	 * @param properties
	 *            property set
	 * @return value as an object of the correct type, or null if not defined
	 */
	Object getPropertyValue(String property, Properties properties) 
	{
		// Maps a PropertySet key to a typed value built from the API names. An unrecognised style
		// word, an empty value or an unknown key gives null, which leaves that property alone.
		// Caps are read here from Line.Caps as one "start end" string, unlike applyProperties,
		// which uses Line.StartCap and Line.EndCap.
		if (property.equals("fillStyle")) 
		{
			String fillStyle = properties.getProperty("Fill.Style", "");

			if (fillStyle.equals("none"))
				return (new Integer(0));
			else if (fillStyle.equals("solid"))
				return (new Integer(1));
			else if (fillStyle.equals("translucent"))
				return (new Integer(2));
		} 
		else if (property.equals("fillColor")) 
		{
			String fillColor = properties.getProperty("Fill.Color", "");

			if (!fillColor.equals(""))
				return (ColorUtil.parseColor(fillColor));
		} 
		else if (property.equals("lineStyle")) 
		{
			String lineStyle = properties.getProperty("Line.Style", "");
			if (lineStyle.equals("solid"))
				return (new Integer(0));

			else if (lineStyle.equals("dash"))
				return (new Integer(1));

			else if (lineStyle.equals("dot"))
				return (new Integer(2));
		} 
		else if (property.equals("lineColor")) 
		{
			String lineColor = properties.getProperty("Line.Color", "");

			if (!lineColor.equals(""))
				return (ColorUtil.parseColor(lineColor));
		} 
		else if (property.equals("lineWidth")) 
		{
			String lineWidth = properties.getProperty("Line.Width", "");

			if (!lineWidth.equals(""))
				return (Measurement.parseMeasurement(lineWidth));
		} 
		else if (property.equals("lineCaps")) 
		{
			String lineCaps = properties.getProperty("Line.Caps", "");

			if (!lineCaps.equals(""))
				return (com.alvozo.markup.LineCap.parse(lineCaps));
		} 
		else if (property.equals("fontName")) 
		{
			String fontName = properties.getProperty("Text.Font", "");
			if (!fontName.equals(""))
				return (fontName);
		} 
		else if (property.equals("fontSize")) 
		{
			String textSize = properties.getProperty("Text.Size", "");

			// A non-integer Text.Size throws NumberFormatException.
			if (!textSize.equals(""))
				return (new Integer(textSize));
		} 
		else if (property.equals("fontColor")) 
		{
			String fontColor = properties.getProperty("Text.Color", "");

			if (!fontColor.equals(""))
				return (ColorUtil.parseColor(fontColor));
		} 
		else if (property.equals("bold")) 
		{
			String bold = properties.getProperty("Text.Bold", "");

			// Only "true", in any case, gives true; anything else gives false.
			if (!bold.equals(""))
				return (new Boolean(bold));
		} 
		else if (property.equals("italic")) 
		{
			String italic = properties.getProperty("Text.Italic", "");

			if (!italic.equals(""))
				return (new Boolean(italic));
		}

		return null;
	}

	/**
	 * Updates the active markup session with the assigned properties
	 * 
	 * @param cafe
	 *            Document handler
	 */
	void applyMarkupSessionProperties(ViewCafe cafe) 
	{
		// Requires an active session for the view. A permission change may make the session
		// read-only, which detaches it (see setSessionPermissions).
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupSession session = getMarkupContainer(cafe).getSessionFor(activeViewPanel);

		String name = assignedProperties.getProperty("Name", "");

		if (!name.equals(""))
			session.setName(name);

		String permissions = assignedProperties.getProperty("MarkupSession.Permissions", "");

		if (!permissions.equals(""))
			setSessionPermissions(cafe, permissions);
	}

	/**
	 * Updates a markup object with the specified properties.
	 * 
	 * @param cafe
	 *            Document handler
	 * @param object
	 *            markup object
	 * @param properties
	 *            object properties
	 * @param transform
	 *            additional transformation
	 */
	void applyProperties(ViewCafe cafe, com.alvozo.markup.MarkupObject object, Properties properties, AffineTransform transform) 
	{
		// For line and fill values an empty string means "not assigned". Only MarkupShape and
		// PolylineMarkup take these values.
		String lineColor = properties.getProperty("Line.Color", "");
		String lineStyle = properties.getProperty("Line.Style", "");
		String lineWidth = properties.getProperty("Line.Width", "");
		String fillColor = properties.getProperty("Fill.Color", "");
		String fillStyle = properties.getProperty("Fill.Style", "");

		String name = properties.getProperty("Name");

		if (name != null) 
			object.setTitle(name);

		if (!lineColor.equals("")) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape)
				((com.alvozo.markup.MarkupShape) object).lineColor = (ColorUtil.parseColor(lineColor));

			if (object instanceof com.alvozo.markup.PolylineMarkup)
				((com.alvozo.markup.PolylineMarkup) object).lineColor = (ColorUtil.parseColor(lineColor));
		}

		if ((object instanceof com.alvozo.markup.LineAnchored) && !lineColor.equals("")) 
		{
			/*
			 * Annotations use the line color for text
			 */
			com.alvozo.markup.LineAnchored annotation = (com.alvozo.markup.LineAnchored) object;
			annotation.setLineColor(ColorUtil.parseColor(lineColor));
		}

		if (!lineStyle.equals("")) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape)
				((com.alvozo.markup.MarkupShape) object).lineStyle = (parseLineStyle(lineStyle));

			if (object instanceof com.alvozo.markup.PolylineMarkup)
				((com.alvozo.markup.PolylineMarkup) object).lineStyle = (parseLineStyle(lineStyle));
		}

		if (!lineWidth.equals("")) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape)
				((com.alvozo.markup.MarkupShape) object).lineWidth = (Measurement.parseMeasurement(lineWidth));

			if (object instanceof com.alvozo.markup.PolylineMarkup)
				((com.alvozo.markup.PolylineMarkup) object).lineWidth = (Measurement.parseMeasurement(lineWidth));
		}

		if (!fillColor.equals("")) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape)
				((com.alvozo.markup.MarkupShape) object).fillColor = (ColorUtil.parseColor(fillColor));

			if (object instanceof com.alvozo.markup.PolylineMarkup)
				((com.alvozo.markup.PolylineMarkup) object).fillColor = (ColorUtil.parseColor(fillColor));
		}

		if (!fillStyle.equals("")) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape)
				((com.alvozo.markup.MarkupShape) object).fillStyle = (parseFillStyle(fillStyle));

			if (object instanceof com.alvozo.markup.PolylineMarkup)
				((com.alvozo.markup.PolylineMarkup) object).fillStyle = (parseFillStyle(fillStyle));
		}

		if (object instanceof com.alvozo.markup.HyperlinkMarkup) 
		{
			String tipText = properties.getProperty("Hotlink.TipText");

			if (tipText == null)
				tipText = "";

			String hotlink = properties.getProperty("Hotlink.Hotlink");
			String trigger = properties.getProperty("Hotlink.Trigger");

			// A hyperlink is replaced only when Trigger is given. A missing TipText becomes "" and
			// a missing Hotlink is passed as null.
			if (trigger != null)
				((com.alvozo.markup.HyperlinkMarkup) object).setHyperlinkObj(new com.alvozo.markup.Hyperlink(hotlink, tipText, trigger));
		}

		if (object instanceof com.alvozo.markup.PolylineMarkup) 
		{
			com.alvozo.markup.PolylineMarkup polyLine = (com.alvozo.markup.PolylineMarkup) object;
			String lineStartCap = properties.getProperty("Line.StartCap", "");
			String lineEndCap = properties.getProperty("Line.EndCap", "");

			// When only one cap is given, the other keeps its current value. LineCap.parse takes
			// "start end".
			if (!lineStartCap.equals("") || !lineEndCap.equals("")) 
			{
				if (lineStartCap.equals(""))
					lineStartCap = polyLine.lineCaps.getCapName(0);

				if (lineEndCap.equals(""))
					lineEndCap = polyLine.lineCaps.getCapName(1);

				polyLine.lineCaps = com.alvozo.markup.LineCap.parse(lineStartCap + " " + lineEndCap);
			}

			/*
			 * Set node list
			 */
			if (!properties.getProperty("NodeList", "").equals(""))
				polyLine.nodeArr = getNodePoints(properties);
		}

		if (((properties.getProperty("AnchorPosition.X") != null) || (properties.getProperty("AnchorPosition.Y") != null))) 
		{
			Point2DDouble anchorPoint;

			// With transformApplied the anchor is taken as given; otherwise the page origin is
			// added (see getAnchorPosition). A missing X or Y counts as 0.
			if (transformApplied)
				anchorPoint = getRelativeAnchorPosition(cafe, "AnchorPosition", properties);
			else
				anchorPoint = getAnchorPosition(cafe, "AnchorPosition", properties);

			if (anchorPoint != null) 
			{
				if (object instanceof com.alvozo.markup.AnnotationCallout)
					((com.alvozo.markup.AnnotationCallout) object).setAnchorPos(anchorPoint);
				else if (object instanceof com.alvozo.markup.TextCallout)
					((com.alvozo.markup.TextCallout) object).setAnchorPos(anchorPoint);
			}
		}

		String text = properties.getProperty("Text.Text");

		if ((text != null) && (object instanceof com.alvozo.markup.Describable))
			((com.alvozo.markup.Describable) object).setDescription(text);

		String html = properties.getProperty("Text.HTML");

		if ((html != null) && (object instanceof com.alvozo.markup.Nameable))
			((com.alvozo.markup.Nameable) object).setName(html);

		String bold = properties.getProperty("Text.Bold");

		if ((bold != null) && (object instanceof com.alvozo.markup.TextElement))
			((com.alvozo.markup.TextElement) object).getPropertySet().setProperty("bold", new Boolean(bold));

		String italic = properties.getProperty("Text.Italic");

		if ((italic != null) && (object instanceof com.alvozo.markup.TextElement))
			((com.alvozo.markup.TextElement) object).getPropertySet().setProperty("italic", new Boolean(italic));

		String fontName = properties.getProperty("Text.Font");

		if ((fontName != null) && (object instanceof com.alvozo.markup.TextElement))
			((com.alvozo.markup.TextElement) object).getPropertySet().setProperty("fontName", fontName);

		String fontSize = properties.getProperty("Text.Size");

		if ((fontSize != null) && (object instanceof com.alvozo.markup.TextElement))
			((com.alvozo.markup.TextElement) object).getPropertySet().setProperty("fontSize", new Integer(fontSize));

		String fontColor = properties.getProperty("Text.Color");

		if ((fontColor != null) && (object instanceof com.alvozo.markup.TextElement)) 
		{
			com.alvozo.markup.TextElement text2 = (com.alvozo.markup.TextElement) object;
			Color textColor = ColorUtil.parseColor(fontColor);
			text2.getPropertySet().setProperty("fontColor", textColor);
		}

		if (transform != null) 
		{
			if (object instanceof com.alvozo.markup.MarkupShape) 
			{
				com.alvozo.markup.MarkupShape shape = (com.alvozo.markup.MarkupShape) object;

				// Absolute mode overwrites the existing xform's matrix with the given transform.
				// Relative mode replaces it with applyTransformation's result, which is built from
				// the documentTransform and rotationTransform fields rather than the transform
				// argument.
				if (transformApplied) 
				{
					double[] matrix = new double[6];
					transform.getMatrix(matrix);

					shape.xform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
				} 
				else 
					shape.xform = applyTransformation(shape.xform);
			}

			if (object instanceof com.alvozo.markup.Annotation) 
			{
				com.alvozo.markup.Annotation annotation = (com.alvozo.markup.Annotation) object;

				Double dxFloat = new Double(transform.getTranslateX());
				Double dyFloat = new Double(transform.getTranslateY());

				String dx = dxFloat.toString();
				String dy = dyFloat.toString();

				// The translation is round-tripped through text and parseLength, so it is read as
				// a length in the current units. Example with units "in": a translation of 2.0
				// becomes 2400.
				dxFloat = new Double(parseLength(dx));
				dyFloat = new Double(parseLength(dy));

				double currentX = annotation.pos.getX();
				double currentY = annotation.pos.getY();

				// Absolute mode places the annotation at that point; relative mode moves it by
				// that amount.
				if (transformApplied) 
				{
					annotation.pos.setLocation(dxFloat.doubleValue(), dyFloat.doubleValue());
				} 
				else 
					annotation.pos.setLocation(currentX + dxFloat.doubleValue(), currentY + dyFloat.doubleValue());
			}

			if (object instanceof com.alvozo.markup.TextElement) 
			{
				com.alvozo.markup.TextElement text2 = (com.alvozo.markup.TextElement) object;

				if (transformApplied) 
				{
					double[] matrix = new double[6];
					transform.getMatrix(matrix);

					text2.xform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
				} 
				else 
					text2.xform = applyTransformation(text2.xform);
			}

			if (object instanceof com.alvozo.markup.PolylineMarkup) 
			{
				com.alvozo.markup.PolylineMarkup polyLine = (com.alvozo.markup.PolylineMarkup) object;

				if (transformApplied) 
				{
					double[] matrix = new double[6];
					transform.getMatrix(matrix);

					polyLine.xform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
				} 
				else 
				{
					com.alvozo.cache2.DocumentView currentPage = cafe.viewPanelManager.getActiveView().getView();
					double dxFloat = transform.getScaleX();
					double dyFloat = transform.getScaleY();

					// Scaling keeps the centre fixed. Example: bounds 100 by 50 at (0, 0) scaled
					// by 2 become 200 by 100 at (-50, -25).
					if ((dxFloat != 1.0) || (dyFloat != 1.0)) 
					{
						Rectangle2D bounds = polyLine.getBounds5(currentPage);
						double newHeight = bounds.getHeight();
						double newWidth = bounds.getWidth();

						newWidth = newWidth * dxFloat;
						newHeight = newHeight * dyFloat;

						dxFloat = newWidth - bounds.getWidth();
						dyFloat = newHeight - bounds.getHeight();

						/*
						 * Scale about the center
						 */
						bounds.setFrame(bounds.getX() - (dxFloat / 2), bounds.getY() - (dyFloat / 2), newWidth, newHeight);

						polyLine.applyBounds(currentPage, bounds, false);
					}

					// Rotation uses the accumulated rotationAngle and turns the markup about its
					// bounds centre.
					if ((rotationAngle != 0.0)) 
					{
						Rectangle2D bounds = polyLine.getBounds6(currentPage);
						Point2DDouble point = new Point2DDouble(bounds.getCenterX(), bounds.getCenterY());

						polyLine.rotate(currentPage, rotationAngle, point, false);
					}

					/*
					 * Move by the transform offset
					 */
					double xTranslate = transform.getTranslateX() * 12.0;
					double yTranslate = transform.getTranslateY() * 12.0;

					// The offset is applied as a drag from the top-left corner of the current
					// bounds to that corner plus the offset.
					if ((xTranslate != 0.0) || (yTranslate != 0.0)) 
					{
						Rectangle2D bounds = polyLine.getShape3(currentPage).getBounds2D();

						Point2DDouble firstVertex = new Point2DDouble(bounds.getX(), bounds.getY());

						Point2DDouble secondVertex = new Point2DDouble(bounds.getX() + xTranslate, bounds.getY() + yTranslate);

						polyLine.drag(currentPage, firstVertex, secondVertex, false);
					}
				}
			}

			if (object instanceof com.alvozo.markup.CloudShape) 
			{
				com.alvozo.markup.CloudShape cloud = (com.alvozo.markup.CloudShape) object;

				// Clouds are only adjusted in relative mode; in absolute mode their transform is
				// left unchanged.
				if (!transformApplied) 
				{
					com.alvozo.cache2.DocumentView currentPage = cafe.viewPanelManager.getActiveView().getView();
					double dxFloat = transform.getScaleX();
					double dyFloat = transform.getScaleY();

					if ((dxFloat != 1.0) || (dyFloat != 1.0)) 
					{
						Rectangle2D bounds = cloud.getBounds5(currentPage);
						double newHeight = bounds.getHeight();
						double newWidth = bounds.getWidth();

						newWidth = newWidth * dxFloat;
						newHeight = newHeight * dyFloat;

						dxFloat = newWidth - bounds.getWidth();
						dyFloat = newHeight - bounds.getHeight();

						/*
						 * Scale about the center
						 */
						bounds.setFrame(bounds.getX() - (dxFloat / 2), bounds.getY() - (dyFloat / 2), newWidth, newHeight);

						cloud.applyBounds(currentPage, bounds, false);
					}

					if ((rotationAngle != 0.0)) 
					{
						Rectangle2D bounds = cloud.getBounds6(currentPage);
						Point2DDouble point = new Point2DDouble(bounds.getCenterX(), bounds.getCenterY());

						cloud.rotate(currentPage, rotationAngle, point, false);
					}

					/*
					 * Move by the transform offset
					 */
					double xTranslate = transform.getTranslateX() * 12.0;
					double yTranslate = transform.getTranslateY() * 12.0;

					if ((xTranslate != 0.0) || (yTranslate != 0.0)) 
					{
						Rectangle2D bounds = cloud.getShape3(currentPage).getBounds2D();

						Point2DDouble firstVertex = new Point2DDouble(bounds.getX(), bounds.getY());

						Point2DDouble secondVertex = new Point2DDouble(bounds.getX() + xTranslate, bounds.getY() + yTranslate);

						cloud.drag(currentPage, firstVertex, secondVertex, false);
					}
				}
			}
		}
	}

	/**
	 * Updates the currently selected markups with the assigned properties
	 * 
	 * @param cafe
	 *            Document handler
	 */
	void applySelectedProperties(ViewCafe cafe) 
	{
		// Works in two passes. Typed values first go into the selection's property sets; then
		// applyProperties handles the rest and the placement transform. A null documentTransform
		// skips placement changes.
		applyPropertiesToSelection(cafe, assignedProperties);
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();
			applyProperties(cafe, object, assignedProperties, documentTransform);
		}
		repaintPage(cafe);
	}

	/**
	 * Copies the specified properties to the property sets of the currently
	 * selected objects. Transformations are not handled here.
	 * 
	 * @param cafe
	 *            Document handler.
	 * @param properties
	 *            set of properties to apply to the selected objects.
	 */
	void applyPropertiesToSelection(ViewCafe cafe, Properties properties) 
	{
		PropertySetGroup properties2 = getSelectedPropertySets(cafe);

		if (properties2 == null)
			Status.log(1, "No selected objects.");
		else 
		{
			// Only property names the selection already has are written. Assigned values for other
			// names are ignored.
			Set nameSet = properties2.getPropertyNames();

			/*
			 * For each legal property, copy the value if present.
			 */
			for (Iterator iter = nameSet.iterator(); iter.hasNext();) 
			{
				String property = (String) iter.next();
				Object value = getPropertyValue(property, properties);

				if (value != null)
					properties2.setProperty(property, value);
			}
		}
	}

	/**
	 * Performs the documentTransform on the specified transform
	 * 
	 * @param xForm
	 *            original transform
	 * @return changed transform
	 */
	AffineTransform applyTransformation(AffineTransform xForm) 
	{
		// Returns a new transform and only reads xForm. The rotation and the placement come from
		// the rotationTransform and documentTransform fields, so those must be set up before the
		// call.
		double[] matrix = new double[6];
		double[] extentMatrix = new double[6];

		xForm.getMatrix(matrix);

		if (rotationTransform != null) 
		{
			/*
			 * Zero out the translation, rotate, then re-apply the translation
			 */
			double saveTx = matrix[4];
			// The rotation turns the object about its own origin. The translation is set aside,
			// the linear part is rotated, and the same translation is put back, so rotating never
			// moves the anchor point.
			double saveTy = matrix[5];

			matrix[4] = 0.0;
			matrix[5] = 0.0;
			xForm = new AffineTransform(matrix);

			xForm.preConcatenate(rotationTransform);
			xForm.getMatrix(matrix);

			matrix[4] = saveTx;
			matrix[5] = saveTy;
		}

		if (documentTransform != null) 
		{
			documentTransform.getMatrix(extentMatrix);
			// Only the diagonal entries take the documentTransform scale; entries [1] and [2] keep
			// xForm's values. Example: an identity xForm with documentTransform scaled by 2 gives
			// matrix[0] = 2.
			matrix[0] = matrix[0] * extentMatrix[0] + matrix[2] * extentMatrix[1];

			matrix[3] = matrix[1] * extentMatrix[2] + matrix[3] * extentMatrix[3];

			// documentTransform translations are held in current units (see assignProperty), so
			// they are converted to base units before being added. Example with units "in": an
			// xForm tx of 1200 plus a documentTransform tx of 2 gives 1200 + 2400 = 3600.
			matrix[4] = matrix[4] + toInternalUnits(extentMatrix[4]);

			matrix[5] = matrix[5] + toInternalUnits(extentMatrix[5]);
			xForm = new AffineTransform(matrix);
		}

		return xForm;
	}

	/**
	 * Creates a polyline in a cloud shape
	 * 
	 * @param cafe
	 *            Document handler
	 * @param type
	 *            this is the object type (e.g. Cloud)
	 * @return Markup object created
	 */
	com.alvozo.markup.MarkupObject createCloud(ViewCafe cafe, String type) 
	{
		// documentTransform must be set before this call, which createMarkup does. In relative
		// mode the unit shape is scaled by parseLength("1"): 1200 with units "in", about 472.4
		// with units "cm".
		Properties properties = extractStyleProperties(type, assignedProperties);

		Color color = ColorUtil.parseColor(properties.getProperty("Line.Color"));
		Measurement lineWidth = Measurement.parseMeasurement(properties.getProperty("Line.Width"));

		/*
		 * If creating at origin and no transformation has been defined, scale
		 * to the desired size since 1200 units = 1 inch
		 */
		if (!transformApplied)
			documentTransform.scale(parseLength("1"), parseLength("1"));
		com.alvozo.markup.CloudShape object = new com.alvozo.markup.CloudShape(com.alvozo.markup.StandardShapes.rectangle, lineWidth, color, documentTransform);
		addMarkupToPage(cafe, object);
		return object;
	}

	/**
	 * Creates a symbol at the location specified by the document transform
	 * 
	 * @param cafe
	 *            Document handler
	 * @param type
	 *            this is the object type (e.g. Symbol)
	 * @return Markup object created
	 */
	com.alvozo.markup.MarkupObject createSymbol(ViewCafe cafe, String type) 
	{
		Properties properties = extractStyleProperties(type, assignedProperties);
		String source = properties.getProperty("Source", "");
		com.alvozo.markup.SymbolCache library = getDocumentSession(cafe).getSettings();
		String vectorText = source;
		SymbolKey symbolKey = null;

		// The fill colour stays null unless Fill.Color is assigned or configured.
		String fillColorName = properties.getProperty("Fill.Color", null);
		Color fillColor = null;

		if (fillColorName != null)
			fillColor = ColorUtil.parseColor(fillColorName);

		try
		{
			// The three lookups share one try block. An unknown symbol leaves the source name as
			// vectorText, no key, and no size compensation.
			vectorText = library.getSymbolByName(source).getText();
			symbolKey = library.getSymbolByName(source).getKey();
			Rectangle2D originalBounds = library.getSymbolByName(source).getLayer().computeBounds();

			/*
			 * If at the origin, compensate for the original size.
			 */
			if (!transformApplied) 
			{
				documentTransform.scale(parseLength("1"), parseLength("1"));
				// The combined x scale is parseLength("1") * 1200 / width. Example with units "in"
				// and a symbol 600 wide: 1200 * 2 = 2400.
				documentTransform.scale(1 / originalBounds.getWidth() * 1200.0, 1 / originalBounds.getHeight() * 1200.0);
			}
		}
		catch (Exception exc)
		{
			/*
			 * Unknown symbols keep the defaults
			 */
		}

		com.alvozo.markup.SymbolElement object = new com.alvozo.markup.SymbolElement(documentTransform, fillColor, vectorText, source, symbolKey, library);

		addMarkupToPage(cafe, object);
		return object;
	}

	/**
	 * Creates a shape object with the specified properties. Note that only a
	 * shape can be created with this method. Text shapes are handled with the
	 * corresponding text tool
	 * 
	 * @param cafe
	 *            Document handler
	 * @param shape
	 *            original shape
	 * @param type
	 *            object type
	 * @return Markup object created
	 */
	com.alvozo.markup.MarkupObject createShape(ViewCafe cafe, Shape shape, String type) 
	{
		Properties properties = extractStyleProperties(type, assignedProperties);
		com.alvozo.markup.MarkupShape object;
		int fillStyle = 0;
		Color lineColor = Color.red;
		int lineStyle = 0;
		Measurement lineWidth = new Measurement(1.0f, 3);
		Color fillColor = Color.red;

		/*
		 * If creating at origin and no transformation has been defined, scale
		 * to the desired size since 1200 units = 1 inch
		 */
		if (!transformApplied)
			documentTransform.scale(parseLength("1"), parseLength("1"));

		// Crossouts get fill style -1 and no fill colour. Highlights keep fill style 0 and take
		// only a fill colour.
		if (!type.equals("Crossout")) 
		{
			if (!type.equals("Highlight"))
				fillStyle = parseFillStyle(properties.getProperty("Fill.Style"));
			fillColor = ColorUtil.parseColor(properties.getProperty("Fill.Color"));
		} 
		else 
		{
			/*
			 * Crossouts have no fill properties
			 */
			fillStyle = -1;
			fillColor = null;
		}

		// Highlights become a FillShape with no line properties. Every other type reads line
		// colour, style and width.
		if (!type.equals("Highlight")) 
		{
			lineColor = ColorUtil.parseColor(properties.getProperty("Line.Color"));
			lineStyle = parseLineStyle(properties.getProperty("Line.Style"));
			lineWidth = Measurement.parseMeasurement(properties.getProperty("Line.Width"));

			object = new com.alvozo.markup.MarkupShape(shape, lineColor, lineStyle, lineWidth, fillColor, fillStyle, documentTransform, type);
		} 
		else
			object = new com.alvozo.markup.FillShape(shape, fillColor, documentTransform, type);

		addMarkupToPage(cafe, object);
		return object;
	}

	/**
	 * Parses the anchor point property values as a point on the page. A
	 * missing component defaults to 0.
	 * 
	 * @param cafe
	 *            Document handler
	 * @param name
	 *            associated name
	 * @param properties
	 *            object properties
	 * @return Point as page coordinates
	 */
	Point2DDouble getAnchorPosition(ViewCafe cafe, String name, Properties properties) 
	{
		Rectangle2D bounds = getCurrentPage(cafe).getBounds();
		Point2DDouble anchorPoint = getRelativeAnchorPosition(cafe, name, properties);
		// Adds the page origin, turning a page-relative anchor into an absolute one.
		anchorPoint.setLocation(anchorPoint.getX() + bounds.getX(), anchorPoint.getY() + bounds.getY());

		return anchorPoint;
	}

	/**
	 * Parses the anchor point property values as a point. A missing component
	 * defaults to 0. The page position is not considered.
	 * 
	 * @param cafe
	 *            Document handler
	 * @param name
	 *            associated name
	 * @param properties
	 *            object properties
	 * @return Point in base units relative to the page origin
	 */
	Point2DDouble getRelativeAnchorPosition(ViewCafe cafe, String name, Properties properties) 
	{
		String xString = properties.getProperty(new String(name + ".X"), "0");
		String yString = properties.getProperty(name + ".Y", "0");
		// Each component goes through parseLength: "1in" gives 1200, and a missing one gives 0.
		double x = parseLength(xString);
		double y = parseLength(yString);

		return new Point2DDouble(x, y);
	}

	/**
	 * Adds an object to the active page, or to the page named by the
	 * Page.Current property
	 * 
	 * @param cafe
	 *            ViewCafe
	 * @param object
	 *            object to add
	 */
	void addMarkupToPage(ViewCafe cafe, com.alvozo.markup.MarkupObject object) 
	{
		try 
		{
			com.alvozo.cache2.DocumentView activePage = getCurrentPage(cafe);
			com.alvozo.ui.ViewPanel currentDocument = getCurrentDocument(cafe);
			com.alvozo.markup.MarkupManager container = getMarkupContainer(cafe);
			com.alvozo.cache2.Layer viewLayer = activePage.findLayer(object.getLabel());
			// Page.Current must be an integer matching the page records' index. A non-number
			// throws NumberFormatException, which is not caught here.
			String desiredPageName = assignedProperties.getProperty("Page.Current");

			com.alvozo.markup.MarkupRoot pageRoot = null;

			/*
			 * If no page is specified, add to the default page
			 */
			if (desiredPageName != null) 
			{
				/*
				 * This finds a specific page. If that page does not exist, the
				 * page record is created
				 */
				com.alvozo.markup.MarkupSession details = container.getSessionFor(currentDocument);
				com.alvozo.markup.MarkupRoot[] pageRecords = details.getMarkups();
				int pageIndex = new Integer(desiredPageName).intValue();

				/*
				 * Search for the page
				 */
				for (int i = 0; i < pageRecords.length; i++) 
				{
					com.alvozo.doc2d.Doc2DViewEssence pageKey = (com.alvozo.doc2d.Doc2DViewEssence) pageRecords[i].getCanvas();

					// If several records match, the last one wins.
					if (pageKey.getIndex() == pageIndex)
						pageRoot = pageRecords[i];
				}

				/*
				 * Page is not found, create it now
				 */
				if (pageRoot == null) 
				{
					com.alvozo.doc2d.Doc2DViewEssence pageKey = new com.alvozo.doc2d.Doc2DViewEssence(pageIndex);
					pageRoot = new com.alvozo.markup.MarkupRoot(pageKey);
					// A page with no record gets a new one registered with the session.
					details.putMarkup(pageRoot, pageKey);
				}
			} 
			else
				pageRoot = container.getSessionFor(currentDocument).getOrCreateMarkup(viewLayer);
			// A missing view, session or page raises a NullPointerException that is swallowed
			// below. The markup is then not added, and callers return the object either way.
			pageRoot.addChild(object);
		} 
		catch (NullPointerException exc) 
		{
			/*
			 * Ignored when there is no active page or session
			 */
		}
	}

	/**
	 * Updates the currently selected markups hotlinks
	 * 
	 * @param cafe
	 *            ViewCafe
	 * @param type
	 *            object type, unused
	 */
	void updateHotlinks(ViewCafe cafe, String type) 
	{
		Vector selected = getSelectedMarkups(cafe);

		for (Iterator iter = selected.iterator(); iter.hasNext();) 
		{
			com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) iter.next();

			if (object instanceof com.alvozo.markup.HyperlinkMarkup) 
			{
				String tipText = assignedProperties.getProperty("Hotlink.TipText");

				if (tipText == null)
					tipText = "";

				String hotlink = assignedProperties.getProperty("Hotlink.Hotlink");
				String trigger = assignedProperties.getProperty("Hotlink.Trigger");

				// Only Trigger is required here, while createMarkup also requires Hotlink.
				if (trigger != null)
					((com.alvozo.markup.HyperlinkMarkup) object).setHyperlinkObj(new com.alvozo.markup.Hyperlink(hotlink, tipText, trigger));
			}
		}
	}

	/**
	 * Creates a text markup object with the specified properties. This may be
	 * an annotation, text, or either with a callout.
	 * 
	 * @param cafe
	 *            ViewCafe
	 * @param type
	 *            object type
	 * @return Markup object created
	 */
	com.alvozo.markup.MarkupObject createTextMarkup(ViewCafe cafe, String type) 
	{
		// The text position is the translation of documentTransform, which createMarkup has
		// already converted to base units.
		double x = documentTransform.getTranslateX();
		double y = documentTransform.getTranslateY();
		Point2DDouble annotationPoint = new Point2DDouble(x, y);
		// The anchor starts page-relative. In relative mode, callouts add the page origin below.
		Point2DDouble anchorPoint = getRelativeAnchorPosition(cafe, "AnchorPosition", assignedProperties);
		String html = assignedProperties.getProperty("Text.HTML", "");

		String color = assignedProperties.getProperty("Line.Color", "");

		if (color == null) 
			color = config.getString("Line.Color");
		Color textColor = ColorUtil.parseColor(color);

		/*
		 * Use the HTML text if given, else the plain text
		 */
		boolean bHtml = true;

		// Text.HTML wins when non-empty and is stored with setName; otherwise Text.Text is stored
		// with setDescription.
		if (html.equals("")) 
		{
			html = assignedProperties.getProperty("Text.Text", "");
			bHtml = false;
		}

		com.alvozo.markup.MarkupElement object = null;

		if (type.equals("Annotation")) 
		{
			Point2DDouble point2 = new Point2DDouble(annotationPoint.getX(), annotationPoint.getY());
			object = new com.alvozo.markup.Annotation(point2, html);
		} 
		else if (type.equals("AnnotationCallout")) 
		{
			if (!transformApplied)
				anchorPoint = getAnchorPosition(cafe, "AnchorPosition", assignedProperties);
			Point2DDouble point2 = new Point2DDouble(annotationPoint.getX(), annotationPoint.getY());
			object = new com.alvozo.markup.AnnotationCallout(point2, html, anchorPoint, textColor);
		} 
		else if (type.equals("Text")) 
		{
			com.alvozo.cache2.DocumentView activePage = cafe.viewPanelManager.getActiveView().getView();
			if (!transformApplied) 
			{
				// Dividing by the view's x scale cancels the current zoom. Example: a view scale
				// of 0.05 scales documentTransform by 20.
				double pixelScale = Utility.calculateTransformScaleX(activePage.getTransform());
				documentTransform.scale(1 / pixelScale, 1 / pixelScale);
			}
			object = new com.alvozo.markup.TextElement(documentTransform);
			com.alvozo.markup.TextElement text = (com.alvozo.markup.TextElement) object;

			if (bHtml)
				text.setName(html);
			else
				text.setDescription(html);
			// Only Text and TextCallout get font properties; annotations keep their defaults.
			applyTextProperties((com.alvozo.markup.TextElement) object);
		} 
		else if (type.equals("TextCallout")) 
		{
			com.alvozo.cache2.DocumentView activePage = cafe.viewPanelManager.getActiveView().getView();

			if (!transformApplied) 
			{
				double pixelScale = Utility.calculateTransformScaleX(activePage.getTransform());
				documentTransform.scale(1 / pixelScale, 1 / pixelScale);
				anchorPoint = getAnchorPosition(cafe, "AnchorPosition", assignedProperties);
			}

			object = new com.alvozo.markup.TextCallout(documentTransform, anchorPoint);
			com.alvozo.markup.TextCallout text = (com.alvozo.markup.TextCallout) object;

			String lineColor = assignedProperties.getProperty("Line.Color", "");

			// The callout line colour comes from Line.Color, as it does in applyProperties.
			if (!lineColor.equals(""))
				text.setLineColor(ColorUtil.parseColor(lineColor));

			if (bHtml)
				text.setName(html);
			else
				text.setDescription(html);

			applyTextProperties((com.alvozo.markup.TextElement) object);
		} 
		else 
		{
			Status.log(1, "API Error: Unrecognized object:" + type);
			return null;
		}

		addMarkupToPage(cafe, object);
		return object;
	}

	/**
	 * Applies the assigned text properties to an already-created text markup.
	 * 
	 * @param object
	 *            markup object
	 */
	void applyTextProperties(com.alvozo.markup.TextElement object) 
	{
		String newFontName = new String();
		String newFontColor = new String();
		Object value = null;
		PropertySet properties = object.getPropertySet();
		// Only non-empty values are applied. Text.Size must be an integer, and the Boolean values
		// treat anything but "true" as false.
		String fontName = assignedProperties.getProperty("Text.Font", "");

		if (!fontName.equals(""))
			properties.setProperty("fontName", fontName.toString());
		String fontColor = assignedProperties.getProperty("Text.Color", "");

		if (!fontColor.equals(""))
			properties.setProperty("fontColor", ColorUtil.parseColor(fontColor));
		String fontSize = assignedProperties.getProperty("Text.Size", "");

		if (!fontSize.equals(""))
			properties.setProperty("fontSize", new Integer(fontSize));
		String bold = assignedProperties.getProperty("Text.Bold", "");

		if (!bold.equals(""))
			properties.setProperty("bold", new Boolean(bold));
		String italic = assignedProperties.getProperty("Text.Italic", "");

		if (!italic.equals(""))
			properties.setProperty("italic", new Boolean(italic));
	}

	/**
	 * Parses the Node List property value as a set of points. The node list is
	 * in the form of x1,y1 x2,y2 ...
	 * 
	 * If the node list is empty, a default of two points is returned (this is
	 * used implicitly to create a straight line).
	 * 
	 * @param properties
	 *            properties to translate
	 * @return Vector of points
	 */
	Vector parseNodeList(Properties properties) 
	{
		Vector nodes = new Vector();
		String nodeList = properties.getProperty("NodeList", "");

		// With no NodeList, a two-point default is used: (0, 0) and (parseLength("1"), 0), which
		// is (1200, 0) with units "in".
		if (nodeList.equals(""))
			nodeList = "0,0, 1,0";
		StringTokenizer tokenizer = new StringTokenizer(nodeList, ", []");

		// Tokens are taken in x, y pairs, and an odd count throws NoSuchElementException. Example:
		// "[0,0] [2in,1in]" gives (0, 0) and (2400, 1200).
		while (tokenizer.hasMoreTokens()) 
		{
			String x = tokenizer.nextToken();
			String y = tokenizer.nextToken();
			double f1 = parseLength(x);
			double f2 = parseLength(y);
			nodes.add(new Point2DDouble(f1, f2));
		}
		return nodes;
	}

	/**
	 * Converts a string describing a set of points into a java point array.
	 * 
	 * If the first and last points are equal, the last one is removed.
	 * 
	 * @param properties
	 *            property set
	 * @return Array of points associated with the shape
	 */
	Point2D[] getNodePoints(Properties properties) 
	{
		Vector nodes = parseNodeList(properties);

		// A closed list drops its repeated end point: four points with the last equal to the first
		// give three. A single point matches itself and leaves an empty array.
		if (nodes.firstElement().equals(nodes.lastElement())) 
		{
			/*
			 * Remove last redundant point
			 */
			nodes.remove(nodes.size() - 1);
		}
		Point2D[] points = new Point2D[nodes.size()];
		nodes.toArray(points);
		return points;
	}

	/**
	 * Determines if the node list given in the properties represents a closed
	 * set of points, that is, if the first and last points are equal.
	 * 
	 * @param properties
	 *            properties describing shape
	 * @return True if the node list is closed
	 */
	boolean isClosedNodeList(Properties properties) 
	{
		// Parses the list a second time. Callers pass the same properties they give getNodePoints.
		Vector nodes = parseNodeList(properties);

		if (nodes.firstElement().equals(nodes.lastElement()))
			return true;
		return false;
	}

	/**
	 * Creates a line or sketch markup object. This may be a polyline or a
	 * hand-drawn sketch.
	 * 
	 * @param cafe
	 *            document handler
	 * @param type
	 *            Markup object type
	 * @return Markup object created
	 */
	com.alvozo.markup.MarkupObject createLineOrSketch(ViewCafe cafe, String type) 
	{
		Properties properties = extractStyleProperties(type, assignedProperties);
		com.alvozo.markup.HyperlinkMarkup object;
		int lineStyle = 0;
		Color lineColor = Color.red;
		Measurement lineWidth = new Measurement(1.0f, 3);
		com.alvozo.markup.LineCap startCap = new com.alvozo.markup.LineCap();
		Color fillColor = Color.red;
		int fillStyle = 0;

		/*
		 * Convert properties to the standard implementation types
		 */
		lineColor = ColorUtil.parseColor(properties.getProperty("Line.Color"));
		lineStyle = parseLineStyle(properties.getProperty("Line.Style"));
		lineWidth = Measurement.parseMeasurement(properties.getProperty("Line.Width"));

		// Caps are passed as "start end". With no start cap, only the end cap text is passed.
		String start = properties.getProperty("Line.StartCap", "");

		if (!start.equals(""))
			start = start + " ";
		startCap = com.alvozo.markup.LineCap.parse(start + properties.getProperty("Line.EndCap"));

		fillColor = ColorUtil.parseColor(properties.getProperty("Fill.Color"));
		fillStyle = parseFillStyle(properties.getProperty("Fill.Style"));

		/*
		 * Construct the line based on the given properties
		 */
		boolean bClosedLine = isClosedNodeList(assignedProperties);
		// Node lists come from assignedProperties because extractStyleProperties does not copy
		// NodeList.
		Point2D[] points = getNodePoints(assignedProperties);

		if (points == null) 
		{
			Status.log(1, "API Error: invalid node list:" + type);
			return null;
		} 
		else if (points.length < 2) 
		{
			// A line needs at least two points once a closing repeat has been removed.
			Status.log(1, "API Error: not enough points in node list:" + type);
			return null;
		}

		object = null;

		if (type.equals("Line")) 
		{
			object = new com.alvozo.markup.PolylineMarkup(points, lineColor, lineStyle, lineWidth, startCap, fillColor, fillStyle, documentTransform, bClosedLine);
		} 
		else if (type.equals("Sketch")) 
		{
			/*
			 * A sketch is a general path joining the points with lines
			 */
			int insertPoints;

			// A closed sketch reserves one more slot for the close segment.
			if (bClosedLine)
				insertPoints = points.length + 1;
			else
				insertPoints = points.length;
			GeneralPathDouble path = new GeneralPathDouble(1, insertPoints);
			path.moveTo(points[0]);

			for (int i = 1; i < points.length; i++)
				path.lineTo(points[i]);
			if (bClosedLine)
				path.closePath();
			object = new com.alvozo.markup.SketchShape(path, lineColor, lineStyle, lineWidth, fillColor, fillStyle, documentTransform);
		}

		if (object == null) 
		{
			Status.log(1, "API Error: Unrecognized object:" + type);
			return null;
		}
		addMarkupToPage(cafe, object);
		return object;
	}

	/**
	 * Creates a markup object with the specified properties.
	 * 
	 * @param cafe
	 *            document handler
	 * @param type
	 *            object type
	 * @return true if object created
	 */
	boolean createMarkup(ViewCafe cafe, String type) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.cache2.DocumentView currentPage = getCurrentPage(cafe);
		com.alvozo.markup.MarkupManager container = getMarkupContainer(cafe);

		com.alvozo.markup.MarkupSession details = container.getSessionFor(activeViewPanel);
		com.alvozo.markup.MarkupObject object = null;
		boolean bValidState = true;

		// In 3D model mode no markups are created.
		if (cafe.is3D() && cafe.isActiveMode(2)) 
		{
			Status.log(1, "API Error: Markups not available in 3D model mode");
			return false;
		}

		/*
		 * If no active markup details, we cannot add a markup.
		 */
		if (details == null) 
		{
			Status.log(1, "API Error: No active markup session");
			return false;
		}

		/*
		 * The document handler must allow markups.
		 */
		if (!cafe.viewPanelManager.isSavePermitted()) 
		{
			Status.log(1, "API Error: No permission from the document handler to create markups.");
			return false;
		}

		/*
		 * Without any transform, start at the page origin. A placement
		 * transform is applied relative to the page origin; a rotation alone
		 * becomes the placement transform.
		 */
		if ((documentTransform == null) && (rotationTransform == null))
			initTransform(cafe, true);
		else if (documentTransform != null) 
		{
			// In relative mode, the assigned offsets, scales and rotation are laid onto a
			// translation to the page origin. With units "in", "Transform.Translate.X=2" places
			// the markup 2400 base units right of the page's left edge.
			if (!transformApplied) 
			{
				Rectangle2D originalBounds = currentPage.getBounds();

				// A page without bounds cannot anchor a markup.
				if (originalBounds == null)
					return false;
				AffineTransform xForm = new AffineTransform();
				xForm.translate(originalBounds.getX(), originalBounds.getY());

				documentTransform = applyTransformation(xForm);
			}
		} 
		else
			documentTransform = new AffineTransform(rotationTransform);

		/*
		 * Create the object
		 */
		if (type.equals("Circle")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.circle, type);
		else if (type.equals("Rectangle")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.rectangle, type);
		else if (type.equals("Highlight")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.rectangle, type);
		else if (type.equals("Diamond")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.diamond, type);
		else if (type.equals("Triangle")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.triangle, type);
		else if (type.equals("Crossout")) 
			object = createShape(cafe, com.alvozo.markup.StandardShapes.crossout, type);
		else if (type.equals("Annotation")) 
			object = createTextMarkup(cafe, type);
		else if (type.equals("AnnotationCallout")) 
			object = createTextMarkup(cafe, type);
		else if (type.equals("Text")) 
			object = createTextMarkup(cafe, type);
		else if (type.equals("TextCallout")) 
			object = createTextMarkup(cafe, type);
		else if (type.equals("Line")) 
			object = createLineOrSketch(cafe, type);
		else if (type.equals("Sketch")) 
			object = createLineOrSketch(cafe, type);
		else if (type.equals("Cloud")) 
			object = createCloud(cafe, type);
		else if (type.equals("Hotlink")) 
			updateHotlinks(cafe, type);
		else if (type.equals("Symbol")) 
			object = createSymbol(cafe, type);
		else 
		{
			// An unknown type leaves object null, so the method returns false below.
			Status.log(1, "API Error: Unrecognized Object: " + type);
			bValidState = false;
		}

		/*
		 * Set the name if applicable
		 */
		if (!type.equals("Hotlink")) 
		{
			// Hotlink commands create nothing: they update the selected markups and return true.
			if (object == null)
				return false;
			String name = assignedProperties.getProperty("Name");

			if (name != null) 
				object.setTitle(name);
		}

		/*
		 * Apply hotlink info
		 */
		if ((object instanceof com.alvozo.markup.HyperlinkMarkup)) 
		{
			String tipText = assignedProperties.getProperty("Hotlink.TipText");
			if (tipText == null)
				tipText = "";

			String hotlink = assignedProperties.getProperty("Hotlink.Hotlink");
			String trigger = assignedProperties.getProperty("Hotlink.Trigger");

			// A new markup gets a hyperlink only when both Hotlink and Trigger are assigned.
			if ((hotlink != null) && (trigger != null))
				((com.alvozo.markup.HyperlinkMarkup) object).setHyperlinkObj(new com.alvozo.markup.Hyperlink(hotlink, tipText, trigger));
		}

		return (bValidState);
	}

	/**
	 * Applies the assigned properties to the default properties of the named
	 * tool.
	 * 
	 * @param cafe
	 *            document handler
	 * @param type
	 *            object type
	 * @return true if the tool properties were updated
	 */
	boolean updateObject(ViewCafe cafe, String type) 
	{
		com.alvozo.ui.ToolSelectionAction toolAction = null;

		/*
		 * Locate the tool for the requested type
		 */
		toolAction = (com.alvozo.ui.ToolSelectionAction) cafe.guiBuilder.getAction("SelectTool." + type);

		if (toolAction == null) 
		{
			// Tools are looked up first as 2D tools, then as 3D tools.
			toolAction = (com.alvozo.ui.ToolSelectionAction) cafe.guiBuilder.getAction("Select3DTool." + type);

			if (toolAction == null)
				return false;
		}

		/*
		 * Locate the factory corresponding to the tool type
		 */
		com.alvozo.ui.Tool tool = toolAction.getTool();

		if (tool == null)
			return false;
		// The tool must be a MarkupEditor; any other tool throws ClassCastException.
		com.alvozo.markup.MarkupToolFactory factory = ((com.alvozo.markup.MarkupEditor) tool).getFactory();

		if (factory == null)
			return false;

		/*
		 * Set the properties for this tool. We're not actually creating any
		 * markup objects here.
		 */
		PropertySet totalProperties = factory.getProperties();

		if (totalProperties == null)
			return false;
		// Only keys already in the factory's set are written, so a tool ignores properties it does
		// not use. The method returns true even when nothing was copied.
		Set allowedProperties = totalProperties.getPropertyNames();

		String value;

		/*
		 * Copy the applicable properties to the tool property set.
		 */
		value = assignedProperties.getProperty("Line.Color");

		if ((value != null) && allowedProperties.contains("lineColor"))
			totalProperties.setProperty("lineColor", ColorUtil.parseColor(value));

		value = assignedProperties.getProperty("Fill.Color");

		if ((value != null) && allowedProperties.contains("fillColor"))
			totalProperties.setProperty("fillColor", ColorUtil.parseColor(value));

		value = assignedProperties.getProperty("Text.Color");

		if ((value != null) && allowedProperties.contains("fontColor"))
			totalProperties.setProperty("fontColor", ColorUtil.parseColor(value));

		value = assignedProperties.getProperty("Line.Style");

		if ((value != null) && allowedProperties.contains("lineStyle"))
			totalProperties.setProperty("lineStyle", new Integer(parseLineStyle(value)));

		value = assignedProperties.getProperty("Fill.Style");

		if ((value != null) && allowedProperties.contains("fillStyle"))
			totalProperties.setProperty("fillStyle", new Integer(parseFillStyle(value)));

		value = assignedProperties.getProperty("Line.Width");

		if ((value != null) && allowedProperties.contains("lineWidth"))
			totalProperties.setProperty("lineWidth", Measurement.parseMeasurement(value));

		/*
		 * Line caps are given as "start end"
		 */
		String startCapString = assignedProperties.getProperty("Line.StartCap");

		// Caps are set only when a start cap is given. The end cap text is appended after a space.
		if (startCapString != null)
			startCapString = startCapString + " ";

		if (startCapString != null)
			startCapString += assignedProperties.getProperty("Line.EndCap");

		if ((startCapString != null) && allowedProperties.contains("lineCaps"))
			totalProperties.setProperty("lineCaps", com.alvozo.markup.LineCap.parse(startCapString));

		value = assignedProperties.getProperty("Text.Font");

		if ((value != null) && allowedProperties.contains("fontName"))
			totalProperties.setProperty("fontName", value);

		value = assignedProperties.getProperty("Text.Size");

		if ((value != null) && allowedProperties.contains("fontSize"))
			totalProperties.setProperty("fontSize", new Integer(value));

		value = assignedProperties.getProperty("Text.Bold");

		if ((value != null) && allowedProperties.contains("bold"))
			totalProperties.setProperty("bold", new Boolean(value));

		value = assignedProperties.getProperty("Text.Italic");

		if ((value != null) && allowedProperties.contains("italic"))
			totalProperties.setProperty("italic", new Boolean(value));
		return true;
	}

	/**
	 * Ensures that the current markup session can be modified
	 * 
	 * @param cafe
	 *            document handler
	 */
	void checkApplyPermission(ViewCafe cafe) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupManager container = getMarkupContainer(cafe);
		com.alvozo.markup.MarkupSession details = container.getSessionFor(activeViewPanel);

		if (!details.canEdit()) 
		{
			Status.log(1, "API Error: Not enough permissions to apply properties");
			return;
		}
	}

	/**
	 * Creates a new markup session for the current document using the specified
	 * name.
	 * 
	 * @param cafe
	 *            document handler
	 * @param name
	 *            String
	 */
	void createMarkupSession(ViewCafe cafe, String name) 
	{
		if (!cafe.viewPanelManager.isSavePermitted()) 
		{
			Status.log(1, "API Error: No permission from the document handler to create markups.");
			return;
		}
		// The session name comes from the argument first, then the assigned Name, then the
		// server's session name.
		String sessionName;

		/*
		 * If not specified an arg, the name comes from the most recent name
		 * property assignment.
		 */
		if (name != null) 
			sessionName = name;
		else
			sessionName = (String) assignedProperties.get("Name");
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		if (sessionName == null) 
			sessionName = activeViewPanel.getServer().getSessionName();

		com.alvozo.markup.MarkupManager container = activeViewPanel.getServer().getMarkups();
		// New sessions get "author" permission and the next id from the server. A read-only view
		// gets a disabled session.
		com.alvozo.markup.MarkupSession markupSession = new com.alvozo.markup.MarkupSession(sessionName, "author");
		markupSession.setIndex(activeViewPanel.getServer().newSessionId());

		/*
		 * Read-only documents get a session that cannot be added to.
		 */
		if (activeViewPanel.isReadOnly()) 
			markupSession.setEnabled(false);

		container.addSession(markupSession);
		// The new session becomes the active one for this view.
		container.setSessionFor(activeViewPanel, markupSession);
	}

	/**
	 * Fires the Edit action with the given name if the active session can be
	 * edited
	 * 
	 * @param cafe
	 *            document handler
	 * @param editCommand
	 *            edit operation name
	 */
	void editObject(ViewCafe cafe, String editCommand) 
	{
		com.alvozo.markup.MarkupManager container = getMarkupContainer(cafe);

		com.alvozo.markup.MarkupSession details = container.getSessionFor(cafe.viewPanelManager.getActiveView());

		// Needs an active session for the view.
		if (!details.canEdit())
			Status.log(1, "API Error: Not enough permissions for Edit." + editCommand);
		else
			fireAction(cafe, "Edit." + editCommand);
	}

	/**
	 * Fires the Launch action with the given name
	 * 
	 * @param cafe
	 *            document handler
	 * @param operation
	 *            operation name
	 */
	void launchCommand(ViewCafe cafe, String operation) 
	{
		fireAction(cafe, "Launch." + operation);
	}

	/**
	 * Prompts for a local file and saves the markup session to it
	 * 
	 * @param cafe
	 *            document handler
	 * @param details
	 *            markup session to save
	 */
	void saveMarkupSession(ViewCafe cafe, com.alvozo.markup.MarkupSession details) 
	{
		String title = cafe.guiBuilder.getStringOrDefault("Dialog.SaveMarkupSessionsLoclly.Title", "Save Session Locally");

		/*
		 * See if a file format has been specified
		 */
		String fileFormat = cafe.getParameter("MarkupFileFormat", null);

		// A MarkupFileFormat parameter replaces the shared static format for this and every later
		// save. "svg", in any case, selects the SVG filter; anything else selects the XMS filter.
		if (fileFormat != null)
			markupFileFormat = fileFormat;
		FileFilter filter;

		if (markupFileFormat.equalsIgnoreCase("svg"))
			filter = new SVGFilter(cafe.guiBuilder);
		else
			filter = new XMSFilter(cafe.guiBuilder);

		SaveFileDialog saveDialog = new SaveFileDialog(cafe, cafe.guiBuilder, title, filter);
		String defaultFilename = null;

		// Sessions without a file get "<session name>.<format>", e.g. "Review.svg".
		if (details.getFile() != null)
			defaultFilename = details.getFile().getName();

		/*
		 * If this is not defined, (session loaded from properties) create a
		 * default name
		 */
		if (defaultFilename == null)
			defaultFilename = details.getName() + "." + markupFileFormat.toLowerCase();

		/*
		 * Prompt for the destination file. The user can cancel from here.
		 */
		File destinationFile = saveDialog.promptSaveFile(defaultFilename);

		if (destinationFile == null)
			return;
		String filename = destinationFile.getName();
		// The directory is the path minus the file name and its separator: "/tmp/out/a.svg" gives
		// "/tmp/out".
		String directory = destinationFile.getPath().substring(0, destinationFile.getPath().length() - filename.length() - 1);

		try 
		{
			ClientFile outFiles[] = cafe.viewPanelManager.getActiveView().getServer().markupToFiles(details.getIndex(), filename, directory);

			/*
			 * Save each output file
			 */
			for (int i = 0; i < outFiles.length; i++) 
			{
				// The server may return several files for one session. Each file after the first
				// is prompted for with a numbered default such as "Review.svg.1", and cancelling
				// any prompt stops the rest.
				if (i > 0)
					destinationFile = saveDialog.promptSaveFile(defaultFilename + "." + i);

				if (destinationFile == null)
					return;

				saveDialog.writeStream(destinationFile, outFiles[i].getInputStream());
				outFiles[i] = null;
			}
		} catch (FileNotFoundException exc) 
			{
			exc.printStackTrace();
		} catch (IOException exc) 
			{
			exc.printStackTrace();
		}
	}

	/**
	 * Saves the active session.
	 * 
	 * @param cafe
	 *            Cafe
	 */
	void saveActiveSession(ViewCafe cafe) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupManager container = getMarkupContainer(cafe);
		com.alvozo.markup.MarkupSession details = container.getSessionFor(activeViewPanel);

		if (details == null)
			Status.log(1, "API Error: No active markup session for save");
		else
			saveMarkupSession(cafe, details);
	}

	/**
	 * Fires the LaunchDialog action with the given name
	 * 
	 * @param cafe
	 *            document handler
	 * @param operation
	 *            operation identifying the dialog to launch
	 */
	void launchDialog(ViewCafe cafe, String operation) 
	{
		/*
		 * For printing, enable notifies until the operation completes
		 */
		boolean bSaveTrigger = false;

		// Saving locally runs first; the LaunchDialog action is still fired afterwards.
		if (operation.equals("SaveActiveSessionLocally"))
			saveActiveSession(cafe);

		// Notifications are turned on for the print dialog and set back to their previous state
		// afterwards.
		if (operation.equals("Print"))
			bSaveTrigger = cafe.enableNotifies(true);
		fireAction(cafe, "LaunchDialog." + operation);

		if (operation.equals("Print"))
			cafe.enableNotifies(bSaveTrigger);
	}

	/**
	 * Given a string of markup definitions, splits into the corresponding set
	 * of properties. Each properties list is used to construct the
	 * corresponding object
	 * 
	 * @param textString
	 *            text to parse
	 * @return Properties [] array of object properties
	 */
	Properties[] parseMarkupProperties(String textString) 
	{
		LinkedList out = new LinkedList();

		try 
		{
			Properties properties = new Properties();
			// Input looks like
			// "{Object.Type=Circle;Line.Color=red}{Object.Type=Line;NodeList=...}". One Properties
			// set is produced per brace pair, in order.
			StringTokenizer tokenizer = new StringTokenizer(textString, ",{} ;=");

			while (tokenizer.hasMoreTokens()) 
			{
				// Each call passes its own delimiter set. "}" is not in this set, so a closing
				// brace comes back as a token by itself, and that token is how the end of a set is
				// detected.
				String propertyName = tokenizer.nextToken(",=;{ ");
				String value;
				value = "";

				/*
				 * Check for the end of a set of properties, save the current
				 * one, and start parsing the next set
				 */
				if (propertyName.equals("}")) 
				{
					/*
					 * Save the current set, create a new one
					 */
					out.add(properties);
					properties = new Properties();
					// Reads the first name of the next set, skipping its opening brace. After a
					// final closing brace nothing is left, so nextToken throws and the catch below
					// ends parsing with the stored sets kept.
					propertyName = tokenizer.nextToken("=;{");
				}

				if (propertyName.equals("NodeList")) 
				{
					// NodeList values keep their commas because only '=' and space delimit here. A
					// trailing comma is trimmed below.
					value = tokenizer.nextToken("= ");

					/*
					 * Truncate a trailing comma.
					 */
					if (value.endsWith(","))
						value = value.substring(0, value.length() - 1);
				} 
				else if (propertyName.equals("Transform.TransformationMatrix")) 
				{
					// The matrix value runs to the next space, ';' or '}', so its entries must be
					// comma-separated with no spaces. That is the form writeTransformation
					// produces.
					value = tokenizer.nextToken(" =;}");

					/*
					 * Truncate a trailing comma.
					 */
					if (value.endsWith(","))
						value = value.substring(0, value.length() - 1);
				} 
				else if (propertyName.equals("Text.Text") || propertyName.equals("Text.HTML") || propertyName.equals("Hotlink.TipText")) 
				{
					/*
					 * Value is given as (length=n) followed by the text
					 */
					int textLength = Integer.parseInt(tokenizer.nextToken("(length=)"));

					// Once the length digits are read, an empty delimiter set makes nextToken
					// return the whole remaining string. That string still starts with the closing
					// parenthesis.
					String termination = tokenizer.nextToken("");
					// Skips the parenthesis and takes exactly the declared number of characters,
					// so the text may contain commas, semicolons, braces or equals signs. Example:
					// "Text.Text=(length=5)hi;yo;Name=x" yields "hi;yo". The length delimiters
					// form a character set, so "length" is skipped letter by letter and the digits
					// never collide with it.
					value = termination.substring(1, textLength + 1);

					/*
					 * Set the string tokenizer to start after the text
					 */
					termination = termination.substring(textLength + 1);
					// Parsing resumes on a fresh tokenizer over whatever follows the text. Its
					// delimiters omit the comma, but every later nextToken call passes its own set
					// anyway.
					tokenizer = new StringTokenizer(termination, "{} ;=");
				} 
				else
					value = tokenizer.nextToken(",=;}");

				// A name repeated within one set keeps its last value.
				properties.setProperty(propertyName, value);
			}
			/*
			 * Save the last set
			 */
			out.add(properties);
		} 
		catch (Exception error) 
		{
			// Parse errors are only printed. Sets completed before the error are returned, and the
			// set in progress is dropped.
			error.printStackTrace();
		}

		/*
		 * Convert the set of properties
		 */
		int size = out.size();

		Properties[] result = new Properties[size];

		for (int i = 0; i < size; i++)
			result[i] = (Properties) out.get(i);
		return result;
	}

	/**
	 * Given a string defining either set of selected markup indices, returns
	 * the corresponding table of indices.
	 * 
	 * @param tableString
	 *            Index list string
	 * @return Table of selected object if valid parse
	 */
	IndexHolder[] parseMarkupIndices(String tableString) 
	{
		IndexHolder[] indexArray = null;

		try 
		{
			// Input is a run of parenthesised triplets such as "(0,1,2) (0,1,3)". The first pass
			// only counts groups to size the array.
			StringTokenizer tokenizer = new StringTokenizer(tableString, "() ");
			int indices = 0;

			while (tokenizer.hasMoreTokens()) 
			{
				tokenizer.nextToken("() ");
				indices++;
			}

			indexArray = new IndexHolder[indices];

			tokenizer = new StringTokenizer(tableString, "() ");

			indices = 0;

			while (tokenizer.hasMoreTokens()) 
			{
				indexArray[indices] = new IndexHolder(this);
				String index = tokenizer.nextToken("() ");
				StringTokenizer commaTokenizer = new StringTokenizer(index, ", ");

				// Each group must hold three numbers. A non-numeric entry is logged and the array
				// returned with the current entry partly set and later ones null. Too few numbers
				// throw NoSuchElementException to the caller.
				indexArray[indices].firstIndex = new Integer(commaTokenizer.nextToken());
				indexArray[indices].secondIndex = new Integer(commaTokenizer.nextToken());
				indexArray[indices].thirdIndex = new Integer(commaTokenizer.nextToken());

				indices++;
			}
		} 
		catch (NumberFormatException error) 
		{
			Status.log(1, "Error parsing Markup index: " + tableString);
		}
		return indexArray;
	}

	/**
	 * Converts a distance string, optionally decorated with cm or in, into
	 * the current units.
	 * 
	 * @param input
	 *            Input text
	 * @return Value in the current units
	 */
	double parseDistance(String input) 
	{
		double value = 0.0;

		// Unsuffixed input is taken as current units and suffixed input is converted into them;
		// e.g. with units "cm", "1in" gives 2.54. The result is not in base units.
		if (!(input.endsWith("cm") || input.endsWith("in")))
			value = Double.parseDouble(input);
		else {
			value = Double.parseDouble(input.substring(0, input.length() - 2));
			if (units.equals("cm") && input.endsWith("in"))
				value = value * 2.54; 
			else if (units.equals("in") && input.endsWith("cm"))
				value = value / 2.54;
		}
		return value;
	}

	/**
	 * Handles commands of the form Markups.property (value)
	 * 
	 * @param cafe
	 *            document handler.
	 * @param item
	 *            operation.
	 */
	void handleMarkupsCommand(ViewCafe cafe, String item) 
	{
		// item is the text after "Markups.", e.g. "Hide.(0,1,2)(0,1,3)". Its body after the first
		// dot holds indices or property sets; without a dot the body comes from the Markups
		// property.
		String markups = stripPrefix(item);

		if (markups == null)
			markups = assignedProperties.getProperty("Markups", "");

		// An empty body makes the command a no-op.
		if (markups.length() == 0)
			return;
		com.alvozo.cache2.DocumentView currentPage = getCurrentPage(cafe);
		com.alvozo.cache2.Document2 pageCollection = currentPage.getDocument();
		com.alvozo.markup.MarkupManager container = pageCollection.getMarkupSet();
		// Index triplets are (session, zero-based page, child index), the same form
		// getMarkupIndexPath returns. Create, Change and AddChildAt leave this null and parse
		// their own bodies.
		IndexHolder[] indices = parseMarkupCommandIndices(item);

		if (item.startsWith("Create")) 
		{
			Properties[] markupProperties = parseMarkupProperties(markups);

			/*
			 * Apply the markups as specified
			 */
			for (int i = 0; i < markupProperties.length; i++) 
			{
				// Each set is created independently, so a failure is logged and the remaining sets
				// are still created.
				if (!createMarkupFromProperties(cafe, markupProperties[i]))
					Status.log(1, "Error creating markups: " + markupProperties[i]);
			}
		} 
		else if (item.startsWith("Hide") || item.startsWith("Show")) 
		{
			boolean bShow = true;

			if (item.startsWith("Hide"))
				bShow = false;

			/*
			 * The body is a list of selected markups
			 */
			Iterator objects = selectMarkups(container, indices);

			while (objects.hasNext()) 
			{
				com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
				object.setVisible(bShow);
			}
		} 
		else if (item.startsWith("Delete")) 
		{
			// The selection is cleared first so no removed markup stays selected.
			markupIndex.clearMarkups(pageCollection);

			/*
			 * The body is a list of selected markups
			 */
			Iterator objects = selectMarkups(container, indices);

			while (objects.hasNext()) 
			{
				com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
				com.alvozo.markup.MarkupRoot pageBranch = (com.alvozo.markup.MarkupRoot) object.getParent();

				pageBranch.removeChild(object);
			}
		} 
		else if (item.startsWith("Change")) 
		{
			// The body is one triplet then one brace-enclosed set, e.g.
			// "(0,1,2){Line.Color=red;Transform.Rotate=45}". Only the first property set is used.
			StringTokenizer tokenizer = new StringTokenizer(markups, "() ");

			/*
			 * Parse the index portion
			 */
			String indexName = tokenizer.nextToken("() ");

			/*
			 * Skip the left brace
			 */
			tokenizer.nextToken("{");

			/*
			 * Parse the property portion
			 */
			String properties = tokenizer.nextToken("{}");
			// Braces are put back to give parseMarkupProperties its usual form.
			properties = "{" + properties + "}";

			StringTokenizer indexTokenizer = new StringTokenizer(indexName, ", ");

			indices = new IndexHolder[1];
			indices[0] = new IndexHolder(this);
			indices[0].firstIndex = new Integer(indexTokenizer.nextToken());
			indices[0].secondIndex = new Integer(indexTokenizer.nextToken());
			indices[0].thirdIndex = new Integer(indexTokenizer.nextToken());

			Properties[] markupProperties = parseMarkupProperties(properties);

			/*
			 * Build the transform from the transform properties, starting
			 * from identity
			 */
			AffineTransform xForm = new AffineTransform();
			double angle = 0.0;

			// initTransform resets the shared transform fields, and xForm starts from that
			// identity. transformApplied is set so applyProperties replaces each markup's
			// transform instead of adding to it.
			initTransform(cafe, false);
			xForm = (AffineTransform) documentTransform.clone();
			transformApplied = true;

			// Components compose in this order: translate X, translate Y, rotate, scale X, scale
			// Y, each later step acting in the frame left by the earlier ones. Distances are in
			// current units via parseDistance.
			String dxString = markupProperties[0].getProperty("Transform.Translate.X", "");

			if (!dxString.equals(""))
				xForm.translate(parseDistance(dxString), 0.0);
			String dyString = markupProperties[0].getProperty("Transform.Translate.Y", "");

			if (!dyString.equals(""))
				xForm.translate(0.0, parseDistance(dyString));
			String rString = markupProperties[0].getProperty("Transform.Rotate", "");

			if (!rString.equals(""))
				xForm.rotate(Math.toRadians(Double.parseDouble(rString)));
			String sxString = markupProperties[0].getProperty("Transform.Scale.X", "");

			if (!sxString.equals(""))
				xForm.scale(Double.parseDouble(sxString), 1.0);
			String syString = markupProperties[0].getProperty("Transform.Scale.Y", "");

			if (!syString.equals(""))
				xForm.scale(1.0, Double.parseDouble(syString));
			// A matrix, if present, overwrites everything built above.
			String matrixString = markupProperties[0].getProperty("Transform.TransformationMatrix", "");

			if (!matrixString.equals("")) 
			{
				double[] matrix = new double[6];
				parseMatrix(matrixString, matrix);
				xForm.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
			}

			/*
			 * An identity transform means no transform
			 */
			if (xForm.equals(new AffineTransform()))
				xForm = null;

			// An identity result became null above. applyProperties then leaves positions alone
			// and only restyles.
			Iterator objects = selectMarkups(container, indices);

			while (objects.hasNext()) 
			{
				com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
				applyProperties(cafe, object, markupProperties[0], xForm);
			}

			repaintPage(cafe);
		} 
		else if (item.startsWith("Select")) 
		{
			// Select replaces the current selection with the listed markups.
			markupIndex.clearMarkups(pageCollection);

			/*
			 * The body is a list of selected markups
			 */
			Iterator objects = selectMarkups(container, indices);

			while (objects.hasNext()) 
			{
				com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
				markupIndex.attachMarkup(object, pageCollection);
			}
		} 
		else if (item.startsWith("AddChildLast")) 
		{
			/*
			 * Move each listed markup to the end of its page
			 */
			Iterator objects = selectMarkups(container, indices);

			while (objects.hasNext()) 
			{
				com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
				com.alvozo.markup.MarkupRoot pageBranch = (com.alvozo.markup.MarkupRoot) object.getParent();

				// Removing and re-adding moves the markup to the end of its page's child list.
				// This changes the index path of every markup that followed it.
				pageBranch.removeChild(object);
				pageBranch.addChild(object);
			}
		} 
		else if (item.startsWith("AddChildAt")) 
		{
			try 
			{
				String params = stripPrefix(item);
				// The body is "<position>.<triplets>", e.g. "AddChildAt.2.(0,0,5)" moves child 5
				// of page 0 to position 2.
				String indexString = params.substring(0, params.indexOf("."));

				Integer index = new Integer(indexString);
				indices = parseMarkupCommandIndices(params);

				/*
				 * The body is a list of selected markups
				 */
				Iterator objects = selectMarkups(container, indices);

				while (objects.hasNext()) 
				{
					com.alvozo.markup.MarkupObject object = (com.alvozo.markup.MarkupObject) objects.next();
					com.alvozo.markup.MarkupRoot pageBranch = (com.alvozo.markup.MarkupRoot) object.getParent();

					pageBranch.removeChild(object);
					// The position counts in the child list after the removal.
					pageBranch.insertChild(index.intValue(), object);
				}

			} catch (Exception exc) 
				{
				// Errors here, such as a non-numeric position, are only printed.
				exc.printStackTrace();
			}
		}

	}

	/**
	 * Determines the indexes of the markup in the markup sessions and returns
	 * the index string.
	 * 
	 * @param cafe
	 *            document handler
	 * @param markupObject
	 *            Markup
	 * @return Index string
	 */
	public String getMarkupIndexPath(ViewCafe cafe, com.alvozo.markup.MarkupObject markupObject) 
	{
		String firstIndexes = "";
		String secondIndexes = "";
		String thirdIndexes = "";

		com.alvozo.markup.MarkupSession[] sessionArray = getMarkupContainer(cafe).getSessions();

		for (int sessionIndex = 0; sessionIndex < sessionArray.length; sessionIndex++) 
		{
			com.alvozo.markup.MarkupRoot[] records = sessionArray[sessionIndex].getMarkups();

			for (int pageIndex = 0; pageIndex < records.length; pageIndex++) 
			{
				com.alvozo.markup.MarkupObject[] objects = records[pageIndex].getChildren();

				for (int objectIndex = 0; objectIndex < objects.length; objectIndex++) 
				{
					if (markupObject == objects[objectIndex]) 
					{
						thirdIndexes = thirdIndexes + objectIndex;
						// Canvas indices are one-based, while the path uses zero-based pages like
						// selectMarkups.
						secondIndexes = secondIndexes + (records[pageIndex].getCanvas().getIndex() - 1);
						firstIndexes = firstIndexes + sessionIndex;
						break;
					}
				}
			}
		}
		// A markup that is not found gives "(,,)".
		return "(" + firstIndexes + "," + secondIndexes + "," + thirdIndexes + ")";
	}

	/**
	 * Returns the objects pointed to in the indices table.
	 * 
	 * @param markupContainer
	 *            markup container
	 * @param indices
	 *            Table of indices
	 * @return Iterator over the objects
	 */
	Iterator selectMarkups(com.alvozo.markup.MarkupManager markupContainer, IndexHolder[] indices) 
	{
		LinkedList out = new LinkedList();

		// Triplets are resolved in order, so a repeated triplet returns the same markup twice. A
		// child index past the end throws.
		for (int objectIndex = 0; objectIndex < indices.length; objectIndex++) 
		{
			com.alvozo.markup.MarkupSession[] sessionArray = markupContainer.getSessions();

			/*
			 * Put any selected markups into the result list
			 */
			for (int sessionIndex = 0; sessionIndex < sessionArray.length; sessionIndex++) 
			{
				if (sessionIndex == indices[objectIndex].firstIndex) 
				{
					com.alvozo.markup.MarkupRoot[] records = sessionArray[sessionIndex].getMarkups();

					for (int pageIndex = 0; pageIndex < records.length; pageIndex++) 
					{
						/*
						 * Page indices are zero-based
						 */
						if ((records[pageIndex].getCanvas().getIndex() - 1) == indices[objectIndex].secondIndex) 
						{
							/*
							 * Put this selected markup into the return set
							 */
							com.alvozo.markup.MarkupObject object = records[pageIndex].getChildren()[indices[objectIndex].thirdIndex];
							out.add(object);
						}
					}
				}
			}
		}
		return out.iterator();
	}

	/**
	 * Parses the index list that follows the command prefix. Create, Change
	 * and AddChildAt commands have none.
	 * 
	 * @param item
	 *            command to parse
	 * @return Table of index triplets
	 */
	IndexHolder[] parseMarkupCommandIndices(String item) 
	{
		IndexHolder[] indices = null;

		// These commands carry property sets or a position in the body, so no triplet list is
		// parsed for them.
		if (item.startsWith("Create") || item.startsWith("Change") || item.startsWith("AddChildAt"))
			;
		else {
			String indicesString = stripPrefix(item);
			indices = parseMarkupIndices(indicesString);
		}
		return indices;
	}

	/**
	 * Closes the active document
	 * 
	 * @param cafe
	 *            ViewCafe to clean
	 */
	void closeDocument(ViewCafe cafe) 
	{
		com.alvozo.ui.ViewContext mgr = cafe.viewPanelManager;

		/*
		 * Clear all object hierarchy references so memory can be garbage
		 * collected
		 */
		if (cafe.getMarkupExplorer() != null)
			cafe.getMarkupExplorer().onEvent((com.alvozo.ui.ViewPanel) null);

		if (mgr == null)
			return;

		// A single-view manager is reset. Any other manager must be a DesktopViewManager, and only
		// its active panel is removed.
		if (mgr instanceof SingleViewManager)
			mgr.reset();
		else
			((DesktopViewManager) mgr).removeActiveViewPanel();
		fireAction(cafe, "View.MarkupsOff");
		fireAction(cafe, "View.ThumbnailsOff");
		System.gc();

		cafe.viewPanel.repaint();
	}

	/**
	 * Loads a document from the local file system on a separate thread.
	 * 
	 * @param cafe
	 *            document handler
	 */
	void openLocalDocument(ViewCafe cafe) throws Exception 
	{
		if (!canOpenDocument(cafe))
			return;

		Properties loadedProperties = (Properties) assignedProperties.clone();
		documentOpening = true;

		String path = assignedProperties.getProperty("OriginalFilePath");
		String docName = assignedProperties.getProperty("OriginalFiles");

		File[] files = new File[1];
		String correctedPath = null;

		if (path != null)
			correctedPath = path;

		if (correctedPath != null) 
		{
			// A trailing "/" is added when missing, so "C:/docs" and "C:/docs/" give the same
			// path.
			if (correctedPath.charAt(correctedPath.length() - 1) != '/')
				correctedPath = correctedPath + "/";
		}
		String fullPath;

		if (correctedPath == null)
			fullPath = docName;
		else
			fullPath = correctedPath + docName;
		File file = new File(fullPath);
		files[0] = file;

		ClientFile[] clientFileArray = new ClientFile[1];

		clientFileArray[0] = new ClientFile(file, docName, path);
		ViewCafe cafe1 = cafe;
		ClientFile[] clientFiles = clientFileArray;
		Properties properties1 = new Properties();

		// The thread gets its own copy because executeCommand clears assignedProperties when this
		// command returns.
		properties1.putAll(assignedProperties);

		(new FileLoadThread(this, cafe1, properties1, clientFiles)).start();
	}

	/**
	 * Opens a document with the assigned properties and waits until it is
	 * loaded.
	 * 
	 * @param cafe
	 *            document handler
	 */
	void openDocument(ViewCafe cafe) throws Exception 
	{
		if (!canOpenDocument(cafe))
			return;

		/*
		 * Save the current properties for the call back
		 */
		Properties loadedProperties = (Properties) assignedProperties.clone();
		// The clone above survives the clearing of assignedProperties at the end of executeCommand
		// and is passed to the loaded callback.
		documentOpening = true;

		int retry = 0;
		boolean success;

		try 
		{
			success = cafe.openDocument(assignedProperties, true, null);
		} 
		catch (Exception error) 
		{
			/*
			 * Restore ready state and rethrow error
			 */
			documentOpening = false;
			retry = 0;
			// documentOpening is cleared before rethrowing so later queries and commands are not
			// refused.
			throw error;
		}
		com.alvozo.ui.ViewPanel currentDocument = getCurrentDocument(cafe);

		if ((currentDocument != null) && success) 
		{
			if (currentDocument.isLoaded())
				pauseBriefly();
			// Polls every 100 ms, with no upper bound, until the view reports it is loaded. An
			// already loaded view still gets one pause.
			while (!currentDocument.isLoaded()) 
				pauseBriefly();
		}
		// Cleared even when opening failed, so the API accepts calls again.
		documentOpening = false;

		/*
		 * Invoke the menu callback
		 */
		cafe.runDocumentLoadedAsync(success, loadedProperties);
	}

	/**
	 * Starts the process of saving markups to the desired location
	 * 
	 * @param cafe
	 *            ViewCafe context
	 */
	void saveMarkupSessions(ViewCafe cafe) 
	{
		if (!cafe.viewPanelManager.isSavePermitted()) 
		{
			Status.log(1, "API Error: No permission from the document handler to save markups.");
			return;
		}
		fireAction(cafe, SAVE_MARKUP_SESSIONS);
	}

	/**
	 * Selects a document to be the active document
	 * 
	 * @param cafe
	 *            document handler
	 * @param selection
	 *            which document to select
	 */
	void selectDocument(ViewCafe cafe, String selection) 
	{
		com.alvozo.ui.ViewContext contextManager = cafe.viewPanelManager;
		com.alvozo.ui.ViewPanel activePanel = contextManager.getActiveView();
		LinkedList pages = contextManager.getHistory();

		if (pages == null)
			return;

		// setMode takes a zero-based position in the history list.
		if (selection.equals("First"))
			contextManager.setMode(0);
		else if (selection.equals("Last"))
			contextManager.setMode(pages.size() - 1);
		else if (selection.equals("Next")) 
		{
			int i = 0;
			// Documents are matched by FileName, so with duplicate names the first match is used.
			String activeName = (String) activePanel.getView().getProperty("FileName");

			for (Iterator iter = pages.iterator(); iter.hasNext();) 
			{
				String name = (String) ((com.alvozo.ui.ViewPanel) iter.next()).getView().getProperty("FileName");
				// i is incremented before the comparison, so on a match it already holds the next
				// position, wrapping to 0 past the end. Example: three documents with the second
				// active gives 2.
				i++;

				if (activeName.equals(name)) 
				{
					/*
					 * If at the end, wrap back to 0
					 */
					if (i == pages.size())
						i = 0;
					contextManager.setMode(i);
					return;
				}
			}
		} 
		else if (selection.equals("Previous")) 
		{
			int i = 0;
			String activeName = (String) activePanel.getView().getProperty("FileName");

			for (Iterator iter = pages.iterator(); iter.hasNext();) 
			{
				String name = (String) ((com.alvozo.ui.ViewPanel) iter.next()).getView().getProperty("FileName");

				if (activeName.equals(name)) 
				{
					// Previous from the first document wraps to the last.
					if (i == 0)
						i = pages.size();
					contextManager.setMode(i - 1);
					return;
				}
				i++;
			}
		} 
		else if (selection.startsWith("#")) 
		{
			// "#n" is zero-based here. Any other text is treated as a caption.
			int mode = Integer.parseInt(selection.substring(1));
			contextManager.setMode(mode);
		} 
		else
			contextManager.setCaption(selection);
	}

	/**
	 * Zooms and scrolls the view so the markup is fully visible.
	 * 
	 * @param view
	 *            view
	 * @param markup
	 *            markup that must be contained within the view
	 */
	public static void scrollToMarkup(com.alvozo.cache2.DocumentView view, com.alvozo.markup.MarkupObject markup) 
	{
		if (com.alvozo.cache2.ViewOption.getBooleanOption(view, com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, false))
			view.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
		AffineTransform xForm = view.getTransform();

		/*
		 * Transform the selection panel and ensure it is completely visible
		 */
		Rectangle2D originalMarkupBounds = markup.getBounds(view);

		// Markups with no bounds in this view are left where they are.
		if (originalMarkupBounds == null)
			return;
		// The margin is added on every side: a 100 by 40 markup box becomes 132 by 72.
		Rectangle2D markupBounds = new Rectangle2DDouble(originalMarkupBounds.getX() - BOUNDS_MARGIN, originalMarkupBounds.getY() - BOUNDS_MARGIN, originalMarkupBounds
				.getWidth()
				+ BOUNDS_MARGIN * 2, originalMarkupBounds.getHeight() + BOUNDS_MARGIN * 2);
		Rectangle2D fullViewRect = view.getComponent().getBounds();

		/*
		 * Scale the view so all of the markup is displayed.
		 */
		if (!fullViewRect.contains(markupBounds)) 
		{
			// Zooming out happens only when the padded box is larger than the component in either
			// direction. Otherwise a pan is enough.
			if ((markupBounds.getWidth() > fullViewRect.getWidth()) || (markupBounds.getHeight() > fullViewRect.getHeight())) 
			{
				double factorX = markupBounds.getWidth() / fullViewRect.getWidth();
				double factorY = markupBounds.getHeight() / fullViewRect.getHeight();
				double maxScale = (factorX > factorY) ? factorX : factorY;
				double viewScale = Utility.calculateTransformScaleX(xForm);

				while ((markupBounds.getWidth() >= fullViewRect.getWidth()) || (markupBounds.getHeight() >= fullViewRect.getHeight())) 
				{
					// viewScale * 100 * 1200 / 72 turns the current scale back into a percent, the
					// inverse of setZoomFactor's conversion (scale 0.06 is 100 percent). Each pass
					// lowers that percent by maxScale and measures the markup again.
					xForm = setZoomFactor(view, (viewScale * 100.0 * 1200.0 / 72.0) - maxScale);

					Rectangle2D newBounds = markup.getBounds(view);
					markupBounds = new Rectangle2DDouble(newBounds.getX() - BOUNDS_MARGIN, newBounds.getY() - BOUNDS_MARGIN, newBounds.getWidth() + BOUNDS_MARGIN * 2, newBounds
							.getHeight()
							+ BOUNDS_MARGIN * 2);
					viewScale = Utility.calculateTransformScaleX(xForm);
				}
			}

			// Each edge of the padded box that lies outside the component adds a pan that moves it
			// back inside.
			AffineTransform xForm2 = new AffineTransform();

			if (markupBounds.getX() < fullViewRect.getX())
				xForm2.translate(fullViewRect.getX() - markupBounds.getX(), 0.0);
			if (markupBounds.getY() < fullViewRect.getY())
				xForm2.translate(0.0, fullViewRect.getY() - markupBounds.getY());
			if (markupBounds.getMaxX() > fullViewRect.getMaxX())
				xForm2.translate(fullViewRect.getMaxX() - markupBounds.getMaxX(), 0.0);
			if (markupBounds.getMaxY() > fullViewRect.getMaxY())
				xForm2.translate(0.0, fullViewRect.getMaxY() - markupBounds.getMaxY());

			// The pan is applied in device space, after the view transform.
			xForm.preConcatenate(xForm2);
			view.putProperty(com.alvozo.cache2.ViewOption.TRANSFORM, xForm);
			view.getComponent().repaint();
		}
	}

	/**
	 * Shows the page of the specified markup object and scrolls so it is
	 * fully visible.
	 * 
	 * @param cafe
	 *            document handler
	 * @param markup
	 *            markup object
	 */
	void selectAndShowMarkup(ViewCafe cafe, com.alvozo.markup.MarkupObject markup) 
	{
		/*
		 * Thumbnail views are not scrolled
		 */
		if (cafe.uiProfile.equals("thumbnail"))
			return;
		// The page is chosen by the canvas name of the markup's style.
		selectPage(cafe, markup.getStyle().getCanvas().getName());
		com.alvozo.cache2.DocumentView currentView = cafe.viewPanelManager.getActiveView().getView();

		if ((currentView == null) || (markup == null))
			return;
		scrollToMarkup(currentView, markup);
	}

	/**
	 * Selects a given object or objects
	 * 
	 * @param cafe
	 *            document handler
	 * @param selection
	 *            which object(s) to select
	 */
	void selectObject(ViewCafe cafe, String selection) 
	{
		com.alvozo.markup.MarkupManager markupContainer = getMarkupContainer(cafe);
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.cache2.Document2 pageCollection = activeViewPanel.getServer().getEventSink();
		com.alvozo.markup.MarkupSession sessionDetails = markupContainer.getSessionFor(activeViewPanel);
		boolean bExtend = false;

		com.alvozo.markup.MarkupRoot[] pages = sessionDetails.getMarkups();
		Vector objects = new Vector();

		/*
		 * Put all markup objects into objects Vector
		 */
		for (int i = 0; i < pages.length; i++) 
		{
			// All markups of the active session are flattened page by page, and every selection
			// mode indexes into this list. An empty session makes First, Last and index-based
			// selection throw.
			com.alvozo.markup.MarkupObject[] children = pages[i].getChildren();

			for (int j = 0; j < children.length; j++) 
				objects.add(children[j]);
		}

		// An "Extend." prefix adds to the current selection instead of replacing it; None always
		// clears.
		if (selection.startsWith("Extend.")) 
		{
			bExtend = true;
			selection = stripPrefix(selection);
		}

		if (selection.equals("First")) 
		{
			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.firstElement(), pageCollection);
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.firstElement());
		} 
		else if (selection.equals("Last")) 
		{
			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.lastElement(), pageCollection);
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.lastElement());
		} 
		else if (selection.startsWith("#")) 
		{
			// "#n" is one-based here: "#1" is the first markup.
			int i = Integer.parseInt(selection.substring(1)) - 1;

			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.get(i), pageCollection);
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.get(i));
		} 
		else if (selection.equals("Next")) 
		{
			// With no selection, Next starts at the first markup. From the last markup it wraps to
			// the first.
			int i = -1;
			Vector currentSelection = markupIndex.getMarkups(pageCollection);
			Object currentMarkup = currentSelection.isEmpty() ? null : currentSelection.firstElement();

			for (int j = 0; j < objects.size(); j++) 
			{
				if ((com.alvozo.markup.MarkupObject) objects.get(j) == currentMarkup)
					i = j;
			}
			i++;
			if (i == objects.size())
				i = 0;

			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.get(i), pageCollection);
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.get(i));
		} 
		else if (selection.equals("Previous")) 
		{
			// With no selection, Previous goes to the last markup.
			int i = 0;
			Vector currentSelection = markupIndex.getMarkups(pageCollection);
			Object currentMarkup = currentSelection.isEmpty() ? null : currentSelection.firstElement();

			for (int j = 0; j < objects.size(); j++) 
			{
				if ((com.alvozo.markup.MarkupObject) objects.get(j) == currentMarkup)
					i = j;
			}
			i--;
			if (i == -1)
				i = objects.size() - 1;

			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.get(i), pageCollection);
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.get(i));
		} 
		else if (selection.equals("None")) 
		{
			markupIndex.clearMarkups(pageCollection);
		} 
		else if (selection.equals("All")) 
		{
			/*
			 * Add all markup objects to selected markups
			 */
			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);
			markupIndex.addMarkups(objects, pageCollection);
		} 
		else 
		{
			// Any other text selects every markup whose text equals it. The view scrolls to the
			// last match, or to the first markup when nothing matched.
			int i = 0;

			/*
			 * Select all objects with this name
			 */
			if (!bExtend)
				markupIndex.clearMarkups(pageCollection);

			for (int j = 0; j < objects.size(); j++) 
			{
				if (((com.alvozo.markup.MarkupObject) objects.get(j)).getText().equals(selection)) 
				{
					i = j;
					markupIndex.attachMarkup((com.alvozo.markup.MarkupObject) objects.get(i), pageCollection);
				}
			}
			selectAndShowMarkup(cafe, (com.alvozo.markup.MarkupObject) objects.get(i));
		}
	}

	/**
	 * Selects the given page
	 * 
	 * @param cafe
	 *            document handler
	 * @param page
	 *            page number
	 */
	void selectPage(ViewCafe cafe, String page) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();

		if (page.equals("First"))
			fireAction(cafe, "SelectPage.First");
		else if (page.equals("Last"))
			fireAction(cafe, "SelectPage.Last");
		else if (page.equals("Next"))
			fireAction(cafe, "SelectPage.Next");
		else if (page.equals("Previous"))
			fireAction(cafe, "SelectPage.Previous");
		else 
		{
			com.alvozo.cache2.Document2 pageCollection = activeViewPanel.getServer().getEventSink();
			int pageIndex = Integer.parseInt(page);
			int pageCount = 1;

			if (pageCollection instanceof com.alvozo.cache2.PageList) 
			{
				com.alvozo.cache2.PageList document = (com.alvozo.cache2.PageList) pageCollection;

				try 
				{
					pageCount = document.getPageCount();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			// Page numbers are one-based. Out-of-range numbers are ignored, and non-numbers throw
			// NumberFormatException.
			if ((pageIndex >= 1) && (pageIndex <= pageCount))
				activeViewPanel.goToPage(pageIndex);
		}
	}

	/**
	 * Selects the given markup session for the current view panel
	 * 
	 * @param cafe
	 *            document handler
	 * @param sessionName
	 *            selected session
	 */
	void selectMarkupSession(ViewCafe cafe, String sessionName) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupManager markupContainer = activeViewPanel.getServer().getMarkups();
		com.alvozo.markup.MarkupSession[] sessions = markupContainer.getSessions();
		com.alvozo.markup.MarkupSession activeSession = markupContainer.getSessionFor(activeViewPanel);

		if (sessionName.equals("First"))
			markupContainer.setSessionFor(activeViewPanel, sessions[0], true);
		else if (sessionName.equals("Last"))
			markupContainer.setSessionFor(activeViewPanel, sessions[sessions.length - 1], true);
		else if (sessionName.equals("Next")) 
		{
			for (int i = 0; i < sessions.length; i++) 
			{
				if (sessions[i] == activeSession) 
				{
					int index = i + 1;

					if (i == (sessions.length - 1))
						index = 0;
					// Next wraps from the last session to the first.
					markupContainer.setSessionFor(activeViewPanel, sessions[index], true);
				}
			}
		} 
		else if (sessionName.equals("Previous")) 
		{
			for (int i = 0; i < sessions.length; i++) 
			{
				if (sessions[i] == activeSession) 
				{
					int index = i - 1;

					if (i == 0)
						index = sessions.length - 1;
					markupContainer.setSessionFor(activeViewPanel, sessions[index], true);
				}
			}
		} 
		else if (sessionName.startsWith("#")) 
		{
			// "#n" is a zero-based index into the session list, unlike SelectObject's one-based
			// form.
			int index = Integer.parseInt(sessionName.substring(1));
			markupContainer.setSessionFor(activeViewPanel, sessions[index], true);
		} 
		else 
		{
			// Sessions are matched by exact name; with duplicates, the last one becomes active.
			for (int i = 0; i < sessions.length; i++)
				if (sessions[i].getName().equals(sessionName))
					markupContainer.setSessionFor(activeViewPanel, sessions[i], true);
		}

		if (cafe.getMarkupExplorer() != null) 
		{
			/*
			 * The selection may have changed
			 */
			cafe.getMarkupExplorer().tree.repaint();
		}
	}

	/**
	 * Selects the given tool
	 * 
	 * @param cafe
	 *            document handler
	 * @param tool
	 *            tool name
	 */
	void selectTool(ViewCafe cafe, String tool) 
	{
		String name = tool;

		if (tool.startsWith("Symbol.")) 
		{
			// A symbol is chosen by first selecting the Select tool, then setting the symbol and
			// firing SelectTool.Symbol.
			fireAction(cafe, "SelectTool.Select");
			cafe.setSymbol(stripPrefix(tool));
			name = "Symbol";
		}
		cafe.updateComponentImage(name);

		if (name.startsWith("UserAction")) 
		{
			// Example: "UserAction.Print" fires the action named "UserActionPrint" with a null
			// event.
			Action userAction = cafe.guiBuilder.getAction("UserAction" + stripPrefix(tool));

			if (userAction != null)
				userAction.actionPerformed(null);
		} 
		else
			fireAction(cafe, "SelectTool." + name);
	}

	/**
	 * Sets the display style to the given style
	 * 
	 * @param cafe
	 *            document handler
	 * @param command
	 *            style name
	 */
	void setDisplayStyle(ViewCafe cafe, String command) 
	{
		cafe.updateMenuItem(THREE_D_MODE, "Display Style", command);
		fireAction(cafe, "DisplayStyle." + command);
	}

	/**
	 * Switches the view mode
	 * 
	 * @param cafe
	 *            document handler
	 * @param command
	 *            mode value
	 */
	void selectMode(ViewCafe cafe, String command) 
	{
		/*
		 * The mode value is ignored; this switches to the other mode
		 */
		cafe.doClickOnSelect3DMode();
	}

	/**
	 * Selects the given view when in 3D
	 * 
	 * @param cafe
	 *            document handler
	 * @param view
	 *            view name
	 */
	void select3DView(ViewCafe cafe, String view) 
	{
		// ZoomFit belongs to the Select3DZoom action group and does not update the component
		// image.
		if (view.equals("ZoomFit"))
			fireAction(cafe, "Select3DZoom." + view);
		else 
		{
			fireAction(cafe, "Select3DView." + view);
			cafe.updateComponentImage(view);
		}
	}

	/**
	 * Launches the selected 3D tool
	 * 
	 * @param cafe
	 *            document handler
	 * @param tool
	 *            tool name
	 */
	void select3DTool(ViewCafe cafe, String tool) 
	{
		fireAction(cafe, "Select3DTool." + tool);
	}

	/**
	 * Updates the View menu item for the given tool
	 * 
	 * @param cafe
	 *            document handler
	 * @param tool
	 *            tool name
	 */
	void update3DMenuItem(ViewCafe cafe, String tool) 
	{
		/*
		 * Tell the handler to update the menu
		 */
		cafe.updateMenuItem("View", tool, null);
	}

	/**
	 * Deletes the given markup session for the current view panel
	 * 
	 * @param cafe
	 *            document handler
	 * @param sessionIndex
	 *            index of the session, or null for the active session
	 */
	void deleteMarkupSession(ViewCafe cafe, String sessionIndex) 
	{
		com.alvozo.markup.MarkupManager markupContainer = getMarkupContainer(cafe);
		com.alvozo.ui.ViewPanel activeViewPanel = getCurrentDocument(cafe);
		com.alvozo.markup.MarkupSession activeSession = markupContainer.getSessionFor(activeViewPanel);
		com.alvozo.markup.MarkupSession sessionToDelete;
		int sessionToActivate = 0;

		if (sessionIndex == null) 
		{
			sessionToDelete = activeSession;
			markupContainer.removeSession(sessionToDelete);
			repaintPage(cafe);
		} 
		else 
		{
			// A numeric argument is a zero-based index into the session list.
			sessionToDelete = (markupContainer.getSessions())[Integer.parseInt(sessionIndex)];
			markupContainer.removeSession(sessionToDelete);
		}

		// When the active session was deleted, the first remaining session becomes active.
		com.alvozo.markup.MarkupSession[] remainingSessions = markupContainer.getSessions();

		/*
		 * If we've deleted the active session, activate some other (if any)
		 */
		if ((activeSession == sessionToDelete) && (remainingSessions.length > 0)) 
			markupContainer.setSessionFor(activeViewPanel, remainingSessions[sessionToActivate], true);
	}

	/**
	 * Places banners on a page
	 * 
	 * @param cafe
	 *            viewcafe context
	 */
	@SuppressWarnings("unchecked")
	void createBanners(ViewCafe cafe) 
	{
		com.alvozo.cache2.Document2 documentHandler = getPageCollection(cafe);

		// Each banner is stored in the page collection under its location, so a second banner at
		// the same location replaces the first.
		Vector<com.alvozo.banner.Banner> bannerSet = com.alvozo.banner.Banner.loadBanners(assignedProperties);
		for (com.alvozo.banner.Banner banner : bannerSet)
			documentHandler.setProperty(new com.alvozo.banner.ColumnIndex(banner.getLocation()), banner);
		repaintPage(cafe);
	}

	/**
	 * Updates the permissions of the active session
	 * 
	 * @param permissions
	 *            desired permissions
	 */
	void setSessionPermissions(ViewCafe cafe, String permissions) 
	{
		com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
		com.alvozo.markup.MarkupManager markupContainer = activeViewPanel.getServer().getMarkups();
		com.alvozo.markup.MarkupSession activeSession = markupContainer.getSessionFor(activeViewPanel);

		try 
		{
			if (activeSession != null) 
			{
				activeSession.setPermission(permissions);

				/*
				 * If the session became readonly, make it no longer active and
				 * update the GUI
				 */
				if (!activeSession.canEdit()) 
				{
					// A session that can no longer be edited is detached from the view and the
					// explorer refreshed. Failures are ignored.
					markupContainer.setSessionFor(activeViewPanel, null);
					cafe.markupExplorer.onEvent(activeViewPanel);
				}
			}
		} catch (Exception exc) 
			{
			/*
			 * Ignored
			 */
		}
	}

	/**
	 * Gets the full page transformation for the current page.
	 * 
	 * @param cafe
	 *            ViewCafe to query
	 * @return AffineTransform for this view
	 */
	AffineTransform getFitTransform(ViewCafe cafe) 
	{
		com.alvozo.cache2.DocumentView activePage = getCurrentPage(cafe);
		AffineTransform xForm = activePage.getTransform();
		xForm.createTransformedShape(activePage.getBounds()).getBounds2D();

		/*
		 * Create a square of this size and scale it to the size of the
		 * viewing rectangle.
		 */
		Rectangle2DDouble unitRect = new Rectangle2DDouble(parseLength("0"), parseLength("0"), parseLength("2"), parseLength("2"));
		// A square two units wide, in the current units, is measured in view space.
		Rectangle2D unitBounds = xForm.createTransformedShape(unitRect).getBounds2D();

		/*
		 * Now compute the fit scale
		 */
		Dimension d = activePage.getComponent().getSize();
		double factorX = d.getWidth() / unitBounds.getWidth();
		double factorY = d.getHeight() / unitBounds.getHeight();
		// The smaller factor is used so both dimensions fit. Example: a component of 800 by 600
		// and unit bounds of 200 by 100 give factors 4 and 6, so 4.
		double maxScale = (factorX > factorY) ? factorY : factorX;

		/*
		 * Create the zoom transform
		 */
		AffineTransform xForm2 = new AffineTransform();
		xForm2.translate(unitRect.getX(), unitRect.getY());
		xForm2.scale(maxScale, maxScale);

		xForm.preConcatenate(xForm2);

		return xForm;
	}

	/**
	 * Sets the zoom factor to the given value.
	 * 
	 * @param percent
	 *            magnification percent
	 * @return New value of the transform
	 */
	static AffineTransform setZoomFactor(com.alvozo.cache2.DocumentView view, double percent) 
	{
		// A percent outside 0.5 to 9999.9 is not rejected: it beeps and is clamped to the nearer
		// limit.
		if ((percent < 0.5) || (percent > 9999.9)) 
		{
			Toolkit.getDefaultToolkit().beep();

			/*
			 * Set the factor within range
			 */
			if (percent < 0.5)
				percent = 0.5;
			else
				percent = 9999.9;
		}

		/*
		 * Convert percent to a floating point ratio.
		 */
		double newFactor = (percent / 100.0 / 1200.0 * 72.0);
		// Worked numbers for the ratio above: 100 percent gives 100 / 100 / 1200 * 72 = 0.06, and
		// 200 percent gives 0.12.
		AffineTransform xForm = view.getTransform();
		double oldScale = Utility.calculateTransformScaleX(xForm);

		/*
		 * Zoom about the center of the view.
		 */
		AffineTransform xForm2 = new AffineTransform();
		// The translate, scale, translate-back sequence keeps the pixel at the component centre
		// fixed. The scale is the ratio of new to old because it is applied on top of the existing
		// transform; going from 0.06 to 0.12 scales by 2.
		xForm2.translate(view.getComponent().getSize().getWidth() / 2.0, view.getComponent().getSize().getHeight() / 2.0);

		/*
		 * The scale is relative to the current scale
		 */
		xForm2.scale(newFactor / oldScale, newFactor / oldScale);
		xForm2.translate(-view.getComponent().getSize().getWidth() / 2.0, -view.getComponent().getSize().getHeight() / 2.0);

		/*
		 * Set the relative scale
		 */
		xForm.preConcatenate(xForm2);

		// Fit modes are switched off so they do not override the explicit zoom.
		if (com.alvozo.cache2.ViewOption.getBooleanOption(view, com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, false))
			view.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
		/*
		 * Turn off minimize to fit modes
		 */
		view.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
		view.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);

		/*
		 * Set the selected factor
		 */
		view.putProperty(com.alvozo.cache2.ViewOption.TRANSFORM, xForm);

		// This is the transform stored in the view, and scrollToMarkup measures against it on its
		// next pass.
		return (xForm);
	}

	/**
	 * Executes the given view command
	 * 
	 * @param cafe
	 *            document handler
	 * @param viewCommand
	 *            view command
	 */
	void handleViewCommand(ViewCafe cafe, String viewCommand) 
	{
		com.alvozo.cache2.DocumentView activePage = getCurrentPage(cafe);
		double newFactor;

		if (viewCommand.equals("Refresh")) 
		{
			repaintPage(cafe);
			return;
		} 
		else if (viewCommand.equals("ToggleObject")) 
		{
			Vector selectedObjects = getSelectedMarkups(cafe);

			for (Iterator iter = selectedObjects.iterator(); iter.hasNext();) 
			{
				com.alvozo.markup.MarkupObject markup = (com.alvozo.markup.MarkupObject) iter.next();

				if (markup.getState().isVisible()) 
				{
					boolean bIsVisible = markup.isVisible();
					markup.setVisible(!bIsVisible);
				}
			}
			return;
		} 
		else if (viewCommand.startsWith("ZoomFactor.")) 
		{
			// ZoomFactor takes a percent, e.g. "View.ZoomFactor.150".
			newFactor = Double.parseDouble(stripPrefix(viewCommand));
			setZoomFactor(activePage, newFactor);
			repaintPage(cafe);
			return;
		} 
		else if (viewCommand.startsWith("ZoomRegion.")) 
		{
			/*
			 * Get the updated visible region
			 */
			String commandArg = stripPrefix(viewCommand);

			/*
			 * Setup the initial panel transform per the requested orientation.
			 */
			AffineTransform rotationTransform = getOrientationTransform(commandArg);

			/*
			 * Remove the orientation suffixes
			 */
			String extraneousArgs = removeOrientationSuffixes(commandArg);

			/*
			 * The visible region, accounting for the current units.
			 */
			double[] imageMatrix = new double[6];
			// The argument has the form describePageRegion writes: "left,top,width,height" plus
			// optional orientation suffixes, which have been read and stripped above.
			parseMeasuredMatrix(extraneousArgs, imageMatrix);

			double newLeft = toInternalUnits(imageMatrix[0]);
			double newTop = toInternalUnits(imageMatrix[1]);
			double imageWidth = toInternalUnits(imageMatrix[2]);
			double imageHeight = toInternalUnits(imageMatrix[3]);

			/*
			 * Convert to inches
			 */
			newLeft = newLeft / 1200.0;
			newTop = newTop / 1200.0;
			imageWidth = imageWidth / 1200.0;
			imageHeight = imageHeight / 1200.0;

			AffineTransform xForm = new AffineTransform();

			/*
			 * Setup the view transform
			 */
			xForm.concatenate(rotationTransform);
			// The steps compose so the region centre lands on the component centre: orientation,
			// move to the centre, scale, then shift the region centre to the origin.
			xForm.translate(activePage.getComponent().getSize().getWidth() / 2.0, activePage.getComponent().getSize().getHeight() / 2.0);

			/*
			 * Apply the scaling to fill the view
			 */
			Rectangle viewRect = activePage.getComponent().getBounds();
			double factorX = viewRect.getWidth() / imageWidth;
			double factorY = viewRect.getHeight() / imageHeight;
			double maxScale = factorX;

			// The smaller factor keeps the whole region visible.
			if (factorX > factorY)
				maxScale = factorY;
			xForm.scale(maxScale, maxScale);
			xForm.translate(-(newLeft + imageWidth / 2.0), -(newTop + imageHeight / 2.0));

			/*
			 * Turn off minimize to fit modes
			 */
			if (com.alvozo.cache2.ViewOption.getBooleanOption(activePage, com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, false))
				activePage.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
			activePage.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
			activePage.putProperty(com.alvozo.cache2.ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);

			/*
			 * Set the selected factor
			 */
			activePage.putProperty(com.alvozo.cache2.ViewOption.TRANSFORM, xForm);
			repaintPage(cafe);
			return;
		} 
		else if (viewCommand.equals("BackgroundWhite")) 
			viewCommand = new String("BlackBackgroundOff");
		else if (viewCommand.equals("BackgroundBlack")) 
			viewCommand = new String("BlackBackgroundOn");
		else if (viewCommand.equals("ToggleMeasure")) 
			viewCommand = new String("ToggleMeasurement");

		// Background and measure commands were renamed above to their action names. Every View
		// command is fired as View.<command>, and the check box items are refreshed.
		fireAction(cafe, "View." + viewCommand);
		cafe.handleCheckBoxItems(true);
	}

	/**
	 * Returns the given string with orientation suffixes removed.
	 * 
	 * @param originalRegionString
	 *            region with possible orientation suffixes
	 * @return String without the orientation suffixes
	 */
	String removeOrientationSuffixes(String originalRegionString) 
	{
		// Each suffix is removed once; describePageRegion writes each one at most once.
		String result = originalRegionString;

		result = removeSubstring(result, ".MIRROR_HORIZONTAL");
		result = removeSubstring(result, ".MIRROR_VERTICAL");
		result = removeSubstring(result, ".ROTATION");
		result = removeSubstring(result, ".Rotate90Right");
		result = removeSubstring(result, ".Rotate180");
		result = removeSubstring(result, ".Rotate90Left");
		return result;
	}

	/**
	 * Returns the rotation and/or flip transform corresponding to the
	 * orientation keywords in the specified string. Defaults to identity.
	 * 
	 * @param originalRegionString
	 *            region with possible orientation suffixes
	 * @return Transform corresponding to named orientation suffixes
	 */
	AffineTransform getOrientationTransform(String originalRegionString) 
	{
		AffineTransform result = new AffineTransform();

		// Keywords are found anywhere in the string, with or without the leading dot.
		if (originalRegionString.indexOf("MIRROR_HORIZONTAL") != -1)
			result.scale(-1, 1);
		if (originalRegionString.indexOf("MIRROR_VERTICAL") != -1)
			result.scale(1, -1);
		if (originalRegionString.indexOf("Rotate90Right") != -1)
			result.rotate(Math.PI / 2);
		if (originalRegionString.indexOf("Rotate180") != -1)
			result.rotate(Math.PI);
		if (originalRegionString.indexOf("Rotate90Left") != -1)
			result.rotate(-Math.PI / 2);
		return result;
	}

	/**
	 * Removes the first instance of the specified substring from the original
	 * string.
	 * 
	 * @param originalString
	 *            source string
	 * @param substring
	 *            substring to remove
	 * @return string without the substring
	 */
	String removeSubstring(String originalString, String substring) 
	{
		String result = originalString;

		// Example: removing ".Rotate180" from "1,2,3,4.Rotate180" gives "1,2,3,4".
		if (result.indexOf(substring) != -1) 
		{
			int index = result.indexOf(substring);

			result = result.substring(0, index) + result.substring(index + substring.length(), result.length());
		}
		return result;
	}

	/**
	 * Sets a user tool action to enabled state
	 * 
	 * @param cafe
	 *            document handler
	 * @param name
	 *            action name
	 * @param isEnabled
	 *            enable if true
	 */
	void setActionEnabled(ViewCafe cafe, String name, boolean isEnabled) 
	{
		/*
		 * User-defined actions are assumed to use the UserAction prefix
		 */
		if (!name.startsWith("UserAction"))
			return;

		// Only names starting with UserAction reach this point, so built-in actions cannot be
		// enabled or disabled here.
		lastAction = cafe.guiBuilder.getAction(name);

		if (lastAction != null)
			lastAction.setEnabled(isEnabled);
	}

	/**
	 * Enables the specified user tool.
	 * 
	 * @param cafe
	 *            document handler
	 * @param name
	 *            name of button to enable
	 */
	void enableUserTool(ViewCafe cafe, String name) 
	{
		setActionEnabled(cafe, "UserAction" + name, true);
	}

	/**
	 * Disables the specified user tool.
	 * 
	 * @param cafe
	 *            document handler
	 * @param name
	 *            name of button to disable
	 */
	void disableUserTool(ViewCafe cafe, String name) 
	{
		setActionEnabled(cafe, "UserAction" + name, false);
	}

	/**
	 * Performs the specified command
	 * 
	 * @param commandString
	 *            command to dispatch, including arguments
	 */
	public void executeCommand(ViewCafe cafe, String commandString) 
	{
		/*
		 * Suppress notifications while the command runs
		 */
		cafe.enableNotifies(false);
		try 
		{
			/*
			 * Locally handle property store actions (such as setting
			 * properties)
			 */
			if (!propertyStore.handleCommand(commandString, assignedProperties, cafe.guiBuilder)) 
			{
				// Reached only when the property store did not consume the command. The Conference
				// test below matches the word anywhere in the command, so it takes priority over
				// every prefix check after it.
				if (commandString.equals("ChangeMarkupSessionProperties"))  
					applyMarkupSessionProperties(cafe);
				else if (commandString.equals("CloseDocument"))  
					closeDocument(cafe);
				else if (commandString.indexOf("Conference") != -1)  
					handleConferenceCommand(cafe, commandString);
				else if (commandString.equals("CreateBanners"))  
					createBanners(cafe);
				else if (commandString.startsWith("CreateMarkupSession")) 
					createMarkupSession(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("Launch.")) 
					launchCommand(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("LaunchDialog.")) 
					launchDialog(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("Markups.")) 
					handleMarkupsCommand(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("OpenDocument")) 
					openDocument(cafe);
				else if (commandString.startsWith("OpenLocalDocument")) 
					openLocalDocument(cafe);
				else if (commandString.startsWith(SAVE_MARKUP_SESSIONS)) 
					saveMarkupSessions(cafe);
				else if (commandString.startsWith("SelectDocument.")) 
					selectDocument(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("SelectObject.")) 
					selectObject(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("SelectPage.")) 
					selectPage(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("SelectMarkupSession.")) 
					selectMarkupSession(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("SelectTool.")) 
				{
					// The value returned by enableNotifies is passed back afterwards, so the tool
					// change runs silently without altering the outer setting.
					boolean disableNotifies = cafe.enableNotifies(false);
					selectTool(cafe, stripPrefix(commandString));
					cafe.enableNotifies(disableNotifies);
				} 
				else if (commandString.startsWith("View.")) 
				{
					boolean disableNotifies = cafe.enableNotifies(false);
					handleViewCommand(cafe, stripPrefix(commandString));
					cafe.enableNotifies(disableNotifies);
				} 
				else if (commandString.startsWith("DisplayStyle.")) 
					setDisplayStyle(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("3D.")) 
				{
					boolean disableNotifies = cafe.enableNotifies(false);
					update3DMenuItem(cafe, stripPrefix(commandString));
					cafe.enableNotifies(disableNotifies);
				} 
				else if (commandString.startsWith("SelectMode.")) 
					selectMode(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("Select3DView.")) 
					select3DView(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("Select3DTool.")) 
				{
					boolean disableNotifies = cafe.enableNotifies(false);
					select3DTool(cafe, stripPrefix(commandString));
					cafe.enableNotifies(disableNotifies);
				} 
				else if (commandString.startsWith("EnableUserTool.")) 
					enableUserTool(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("DisableUserTool.")) 
					disableUserTool(cafe, stripPrefix(commandString));
				else if (commandString.startsWith("UpdateObject."))   
					updateObject(cafe, stripPrefix(commandString));
				else 
				{
					// The commands below need an active markup session that can be edited. Without
					// a session they are dropped silently.
					com.alvozo.ui.ViewPanel activeViewPanel = cafe.viewPanelManager.getActiveView();
					com.alvozo.markup.MarkupSession details = getMarkupContainer(cafe).getSessionFor(activeViewPanel);

					/*
					 * Some operations require an active markup session
					 */
					if (details != null) 
					{
						if (details.canEdit()) 
						{
							if (commandString.equals("ApplyProperties")) 
								checkApplyPermission(cafe);
							else if (commandString.equals("ChangeSelectedObjectProperties")) 
								applySelectedProperties(cafe);
							else if (commandString.startsWith(DELETE_MARKUP_SESSION)) 
								deleteMarkupSession(cafe, stripPrefix(commandString));
							else if (commandString.startsWith("Edit.")) 
								editObject(cafe, stripPrefix(commandString));
							else if (commandString.startsWith("CreateObject.")) 
							{
								// CreateObject always starts in relative mode: assigned Transform
								// values are offsets from the page origin.
								transformApplied = false;
								createMarkup(cafe, stripPrefix(commandString));
							} 
							else
								Status.log(1, "Command format error: execute(" + commandString + ")");
						} 
						else
							Status.log(1, "API Error: Not enough permissions to apply properties");
					}
				}
			}
		} 
		catch (Exception error) 
		{
			// A failing command is logged and printed, and the cleanup below still runs.
			Status.log(1, "API Error: execute(" + commandString + ")");
			error.printStackTrace();
		}

		/*
		 * Clear the assigned properties, keeping only Source
		 */
		String source = assignedProperties.getProperty("Source");

		// Assigned properties last for one command only. Source is kept, so a symbol chosen once
		// stays in effect for later commands.
		assignedProperties.clear();

		if (source != null)
			assignedProperties.setProperty("Source", source);

		/*
		 * Reset the transforms
		 */
		documentTransform = null;
		// The placement transform and rotation are also per command, so the next command starts
		// from the page origin again.
		rotationTransform = null;
		rotationAngle = 0.0;
		// Notifications are switched on unconditionally at the end, not returned to their state
		// before the command.
		cafe.enableNotifies(true);
	}

	/**
	 * Creates or joins a conference
	 * 
	 * @param commandString
	 *            command with argument list ConferenceName|OwnerName|OwnerAddress
	 */
	protected void handleConferenceCommand(ViewCafe cafe, String commandString) 
	{
		// Arguments are split on "|" into three fields; with two fields the middle one is empty.
		String[] args = splitTokens(stripPrefix(commandString), "|");
		String[] conferences = cafe.conference.getSessionNames();

		// commandString still carries its prefix, e.g. "CreateConference.Room|Owner|Address". For
		// Join, the second field must equal what getPassword returns for the conference, and the
		// third is the participant name.
		if (commandString.startsWith("Create")) 
		{
			/*
			 * Ensure conference uniqueness.
			 */
			if (isUniqueName(args[0], conferences)) 
			{
				// Conference names must be new (compared without case) and free of "|".
				cafe.conference.startConference(args[0], args[1], args[2]);
				cafe.conference.toggleConferenceView(true);
			}
		} 
		else if (commandString.startsWith("Join")) 
		{
			/*
			 * Ensure participant is a legal user of this conference.
			 */
			String owner = cafe.conference.getPassword(args[0]);
			String[] names = cafe.conference.getParticipants(args[0]);

			if (owner.equals(args[1]) && isUniqueName(args[2], names)) 
			{
				if (cafe.conference.joinConference(args[0], args[1], args[2]))
					cafe.conference.toggleConferenceView(true);
			}
		}
	}

	/**
	 * Returns true if the given name is non-empty, contains no bar and is not
	 * in the given list.
	 * 
	 * @param name
	 *            name to test for uniqueness.
	 * @param list
	 *            list to test against.
	 * @return boolean value.
	 */
	private boolean isUniqueName(String name, String[] list) 
	{
		if ((name == null) || name.equals("") || name.indexOf("|") != -1)
			return false;

		if (list != null) 
		{
			// Comparison ignores case, so "Room" and "room" clash.
			for (int i = 0; i < list.length; i++)
				if (name.equalsIgnoreCase(list[i]))
					return false;
		}
		return true;
	}

	/**
	 * Splits a string into three trimmed tokens. If the string holds only two
	 * tokens, the middle one is empty. Returns null for a null or empty string.
	 * 
	 * @param str
	 *            the token or string to be split.
	 * @param delimiters
	 *            the delimiter string(s).
	 * @return String[]
	 */
	public String[] splitTokens(String str, String delimiters) 
	{
		String[] tokens = null;

		if (str == null || str.equals(""))
			return tokens;

		StringTokenizer tizer = new StringTokenizer(str, delimiters);
		int countTokens = tizer.countTokens();

		int maxTokens = 3;
		tokens = new String[maxTokens];

		// Exactly three fields are returned. Examples: "a|b|c" gives {"a","b","c"} and "a|c" gives
		// {"a","","c"}. A single field throws NoSuchElementException, and fields past the third
		// are ignored.
		for (int i = 0; i < maxTokens; i++) 
		{
			if (countTokens == 2 && i == 1) 
			{
				tokens[1] = "";
			} 
			else 
			{
				tokens[i] = tizer.nextToken().trim();
			}
		}
		return tokens;
	}

	/**
	 * Writes the anchor point
	 * 
	 * @param object
	 *            Annotation callout
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeAnnotationAnchor(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		com.alvozo.markup.AnnotationCallout annotation = (com.alvozo.markup.AnnotationCallout) object;

		// Anchors are written as absolute positions in the current units.
		// createMarkupFromProperties reads them back in absolute mode, which adds no page origin.
		properties.setProperty("AnchorPosition.X", "" + fromInternalUnits(annotation.getAnchorPos().getX()));

		properties.setProperty("AnchorPosition.Y", "" + fromInternalUnits(annotation.getAnchorPos().getY()));
	}

	/**
	 * Writes the anchor point
	 * 
	 * @param object
	 *            TextCallout
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeCalloutAnchor(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		com.alvozo.markup.TextCallout annotation = (com.alvozo.markup.TextCallout) object;

		properties.setProperty("AnchorPosition.X", "" + fromInternalUnits(annotation.getAnchorPos().getX()));

		properties.setProperty("AnchorPosition.Y", "" + fromInternalUnits(annotation.getAnchorPos().getY()));
	}

	/**
	 * Writes the object position.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writePosition(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		Rectangle2D bounds = object.getUnscaledBounds();

		// Position is the top-left of the bounds, absolute, in current units, whereas
		// getPositionProperty reports the centre relative to the page.
		properties.setProperty(new String("Position.X"), "" + fromInternalUnits(bounds.getX()));
		properties.setProperty("Position.Y", "" + fromInternalUnits(bounds.getY()));
	}

	/**
	 * Writes object size.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeSize(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		Rectangle2D bounds = object.getUnscaledBounds();

		properties.setProperty(new String("Size.X"), "" + fromInternalUnits(bounds.getWidth()));
		properties.setProperty("Size.Y", "" + fromInternalUnits(bounds.getHeight()));
	}

	/**
	 * Writes the name if there is one defined.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeName(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		String name = object.getText();

		// Unnamed markups write neither key.
		if (!name.equals("")) 
		{
			properties.setProperty("Name", name);

			/*
			 * Also written as Object.Name
			 */
			properties.setProperty("Object.Name", name);
		}
	}

	/**
	 * Writes the object type.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeType(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		properties.setProperty("Object.Type", object.getTitle());
	}

	/**
	 * Writes text properties.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeTextProperties(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		Object value = null;

		// Only Describable markups get text properties.
		if (object instanceof com.alvozo.markup.Describable) 
		{
			PropertySet textProperties = object.getPropertySet();

			value = textProperties.getProperty("fontName");

			if (value != null)
				properties.setProperty(new String("Text.Font"), value.toString());

			if (textProperties.getProperty("fontSize") != null)
				properties.setProperty(new String("Text.Size"), textProperties.getProperty("fontSize").toString());

			Color fontColor = (Color) textProperties.getProperty("fontColor");

			if (fontColor != null)
				properties.setProperty(new String("Text.Color"), ColorUtil.getColorName(fontColor));

			if (textProperties.getProperty("bold") != null)
				properties.setProperty(new String("Text.Bold"), textProperties.getProperty("bold").toString());

			if (textProperties.getProperty("italic") != null)
				properties.setProperty(new String("Text.Italic"), textProperties.getProperty("italic").toString());
			com.alvozo.markup.Describable textObject = (com.alvozo.markup.Describable) object;
			// Text.Text uses the length-prefixed form parseMarkupProperties expects, e.g.
			// "(length=5)hello".
			properties.setProperty(new String("Text.Text"), "(length=" + (textObject.getDescription()).length() + ")" + textObject.getDescription());
		}
	}

	/**
	 * Writes the source for symbols.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeSource(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		if (object instanceof com.alvozo.markup.SymbolElement)
			properties.setProperty("Source", ((com.alvozo.markup.SymbolElement) object).getSymbolFile());
	}

	/**
	 * Writes the object transform as an affine transformation string,
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeTransform(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		writeTransformation(object, properties, null);
	}

	/**
	 * Writes the object transform as an affine transformation string,
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeTransformation(com.alvozo.markup.MarkupObject object, Properties properties, com.alvozo.cache2.DocumentView view) 
	{
		String result = "";
		double[] transformMatrix = new double[6];
		AffineTransform xForm = getMarkupTransform(object);

		/*
		 * Annotations and annotation callouts store their position as a
		 * translation
		 */
		if ((object instanceof com.alvozo.markup.Annotation) || (object instanceof com.alvozo.markup.AnnotationCallout)) 
		{
			// Annotation positions are written as a translation taken from the bounds.
			Rectangle2D bounds = object.getUnscaledBounds();
			properties.setProperty("Transform.Translate.X", "" + fromInternalUnits(bounds.getX()));
			properties.setProperty("Transform.Translate.Y", "" + fromInternalUnits(bounds.getY()));
		}

		if (xForm != null) 
		{
			xForm.getMatrix(transformMatrix);

			for (int i = 0; i < 6; i++)
				result = result + transformMatrix[i] + ",";

			// The trailing "0,0,1" completes the nine-value form; parseMatrix reads only the first
			// six.
			result = result + "0,0,1";
		}

		if (!result.equals(""))
			properties.setProperty("Transform.TransformationMatrix", result);
	}

	/**
	 * Writes the fill properties for the given object.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeFillProperties(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		PropertySet fillProperties = object.getPropertySet();
		Object value;

		value = fillProperties.getProperty("fillColor");

		if (value != null) 
			properties.setProperty(new String("Fill.Color"), ColorUtil.getColorName((Color) value));

		value = fillProperties.getProperty("fillStyle");

		if (value != null) 
		{
			String result = "";
			String fillStyle = value.toString();

			// Same code mapping as getFillProperty.
			if (fillStyle.equals("1"))
				result = "solid";
			else if (fillStyle.equals("2"))
				result = "translucent";
			else
				result = "none";

			properties.setProperty("Fill.Style", result);
		}
	}

	/**
	 * Writes the line properties for the given object.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeLineProperties(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		PropertySet lineProperties = object.getPropertySet();
		Object value;

		value = lineProperties.getProperty("lineWidth");

		if (value != null) 
			properties.setProperty(new String("Line.Width"), "" + value);

		value = lineProperties.getProperty("lineColor");

		if (value != null) 
			properties.setProperty("Line.Color", ColorUtil.getColorName((Color) value));

		value = lineProperties.getProperty("lineCaps");

		if (value != null) 
			properties.setProperty("Line.StartCap", ((com.alvozo.markup.LineCap) value).getCapName(0));

		value = lineProperties.getProperty("lineCaps");

		if (value != null) 
			properties.setProperty("Line.EndCap", ((com.alvozo.markup.LineCap) value).getCapName(1));

		value = lineProperties.getProperty("lineStyle");

		if (value != null) 
		{
			String result = "";
			String lineStyle = new String(value.toString());

			if (lineStyle.equals("1"))
				result = "dash";
			else if (lineStyle.equals("2"))
				result = "dot";
			else
				result = "solid";

			properties.setProperty("Line.Style", result);
		}
	}

	/**
	 * Writes the node list (multiple points) defining a polygon or a freehand
	 * sketch into the properties set
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeNodeList(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		String result = getNodeList(object);

		// Markups without nodes write no NodeList.
		if (!result.equals(""))
			properties.setProperty("NodeList", result);
	}

	/**
	 * Writes the hotlink information into the specified properties.
	 * 
	 * @param object
	 *            markup object
	 * @param properties
	 *            properties accumulated so far
	 */
	void writeHotlinkProperties(com.alvozo.markup.MarkupObject object, Properties properties) 
	{
		if (object instanceof com.alvozo.markup.HyperlinkMarkup) 
		{
			com.alvozo.markup.Hyperlink hotlinkProperties = ((com.alvozo.markup.HyperlinkMarkup) object).getHyperlinkObj();

			// Pickup all of hotlink properties
			if (hotlinkProperties != null) 
			{
				String result = hotlinkProperties.getTipText();

				// Null parts are written as empty strings because Properties cannot hold null
				// values.
				if (result == null)
					result = "";
				properties.setProperty("Hotlink.TipText", result);

				result = hotlinkProperties.getHyperlinkText();

				if (result == null)
					result = "";
				properties.setProperty("Hotlink.Hotlink", result);

				result = hotlinkProperties.getSelectedAction();

				if (result == null)
					result = "";
				properties.setProperty("Hotlink.Trigger", result);
			}
		}
	}

	/**
	 * Returns the given markup object as the corresponding properties set
	 * 
	 * @param object
	 *            markup object
	 * @param view
	 *            view containing markup
	 * @return markup description properties set
	 */
	public Properties getMarkupProperties(com.alvozo.markup.MarkupObject object, com.alvozo.cache2.DocumentView view) 
	{
		Properties properties = new Properties();

		// Branches are tried in order and the first match wins. Reordering them changes which
		// properties a markup writes.
		if (object instanceof com.alvozo.markup.AnnotationCallout) 
		{
			writeAnnotationAnchor(object, properties);
			writePosition(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeTextProperties(object, properties);
			writeLineProperties(object, properties);
			writeTransformation(object, properties, view);
		} 
		else if (object instanceof com.alvozo.markup.Annotation) 
		{
			writePosition(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeTextProperties(object, properties);
			writeTransformation(object, properties, view);
		} 
		else if (object instanceof com.alvozo.markup.CloudShape) 
		{
			writePosition(object, properties);
			writeSize(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeLineProperties(object, properties);
			writeTransform(object, properties);
		} 
		else if (object instanceof com.alvozo.markup.PolylineMarkup) 
		{
			writePosition(object, properties);
			writeSize(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeFillProperties(object, properties);
			writeLineProperties(object, properties);
			writeNodeList(object, properties);
			writeTransform(object, properties);
		} 
		else if (object instanceof com.alvozo.markup.TextCallout) 
		{
			writeCalloutAnchor(object, properties);
			writePosition(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeTextProperties(object, properties);
			writeLineProperties(object, properties);
			writeTransform(object, properties);
		} 
		else if (object instanceof com.alvozo.markup.TextElement) 
		{
			writePosition(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeTextProperties(object, properties);
			writeTransform(object, properties);
		} 
		else if (object instanceof com.alvozo.markup.SymbolElement) 
		{
			writePosition(object, properties);
			writeSize(object, properties);
			writeName(object, properties);
			writeSource(object, properties);
			writeType(object, properties);
			writeTransform(object, properties);
		} 
		else if (object instanceof com.alvozo.markup.MarkupShape) 
		{
			writePosition(object, properties);
			writeSize(object, properties);
			writeName(object, properties);
			writeType(object, properties);
			writeLineProperties(object, properties);
			writeFillProperties(object, properties);
			writeNodeList(object, properties);
			writeTransform(object, properties);
		}

		/*
		 * All markups can have hotlinks
		 */
		if (object instanceof com.alvozo.markup.HyperlinkMarkup)
			writeHotlinkProperties(object, properties);
		return properties;
	}

	/**
	 * Returns the markups of the active session as property sets
	 * 
	 * @param cafe
	 *            document handler
	 */
	public Properties[] getAllMarkupProperties(ViewCafe cafe) 
	{
		ArrayList list = new ArrayList();

		// Requires an active session for the current view.
		com.alvozo.markup.MarkupRoot[] pages = getMarkupContainer(cafe).getSessionFor(getCurrentDocument(cafe)).getMarkups();
		com.alvozo.cache2.Markup page;

		try 
		{
			for (int i = 0; i < pages.length; i++) 
			{
				// Pages are fetched one-based from the page list, and each is shown in a temporary
				// panel used only for measuring.
				page = ((com.alvozo.cache2.PageList) getPageCollection(cafe)).getMarkup(i + 1);
				com.alvozo.ui.ViewPanel tempView = new com.alvozo.ui.ViewPanel(cafe, cafe.guiBuilder, cafe.uiProfile, getDocumentSession(cafe), page, true, "Fit", null,
						false, new Integer(4), null);
				com.alvozo.cache2.DocumentView tempCanvas = tempView.getView();
				com.alvozo.markup.MarkupObject[] objects = (pages[i]).getChildren();
				int size = objects.length;
				int pageNumber = ((com.alvozo.doc2d.Doc2DViewEssence) (pages[i]).getCanvas()).getIndex();

				for (int e = 0; e < size; e++) 
				{
					Properties markupProperties = getMarkupProperties(objects[e], tempCanvas);
					// Page.Current carries the page index so addMarkupToPage puts the markup back
					// on the same page when the set is recreated.
					markupProperties.setProperty("Page.Current", pageNumber + "");
					list.add(markupProperties);
				}
			}
		} 
		catch (Exception exc) 
		{
			// An error stops collection, and the sets gathered so far are still returned.
			exc.printStackTrace();
		}

		/*
		 * return the list as an array
		 */
		Properties[] out = new Properties[list.size()];

		list.toArray(out);
		return out;
	}

	/**
	 * Returns a reference to the markup manager
	 * 
	 * @return the markup selection manager
	 */
	public com.alvozo.markup.MarkupIndex getMarkupManager() 
	{
		return (markupIndex);
	}

	/**
	 * Helper to set markup transform from a string
	 * 
	 * @param matrixString
	 *            String with command message (assumed not null)
	 */
	void setMatrixFromString(String matrixString) 
	{
		double[] transformMatrix = new double[6];
		parseMatrix(matrixString, transformMatrix);
		// Replaces documentTransform outright. The six values are used as given, with no unit
		// conversion.
		documentTransform = new AffineTransform();
		documentTransform.setTransform(transformMatrix[0], transformMatrix[1], transformMatrix[2], transformMatrix[3], transformMatrix[4], transformMatrix[5]);
	}

	/**
	 * Makes the given properties the assigned properties, sets up the
	 * transform and creates the corresponding markup.
	 * 
	 * @param cafe
	 *            ViewCafe document handler.
	 * @param markupProperties
	 *            property set describing objects
	 */
	boolean createMarkupFromProperties(ViewCafe cafe, Properties markupProperties) 
	{
		// assignedProperties is replaced by a copy of the given set. Edits made during creation
		// therefore do not reach the caller's set, and anything assigned earlier is discarded.
		String term;

		/*
		 * Copy the properties to the assign properties so it can be applied.
		 */
		assignedProperties = (Properties) markupProperties.clone();

		/*
		 * Create and apply any transformation
		 */
		transformApplied = true;
		// transformApplied is set first so the stored values act as absolute placement rather than
		// offsets from the page origin. documentTransform is cleared so nothing from the previous
		// markup carries over.
		documentTransform = null;
		term = markupProperties.getProperty("Transform.TransformationMatrix");

		// A matrix replaces documentTransform outright, and the translations and scales below
		// compose onto it.
		if (term != null)
			setMatrixFromString(term);
		// Translate values pass through parseLength and reach assignProperty as plain base-unit
		// numbers; e.g. "2" with units "in" becomes "2400.0", which assignProperty applies
		// unchanged. Without a matrix, the first such call runs initTransform, which clears
		// transformApplied. The flag is set again only if the resulting transform is not the
		// identity.
		term = markupProperties.getProperty("Transform.Translate.X");

		if (term != null)
			assignProperty(cafe, "Transform.Translate.X", "" + parseLength(term));
		term = markupProperties.getProperty("Transform.Translate.Y");

		if (term != null)
			assignProperty(cafe, "Transform.Translate.Y", "" + parseLength(term));
		term = markupProperties.getProperty("Transform.Scale.X");

		if (term != null)
			assignProperty(cafe, "Transform.Scale.X", "" + parseLength(term));
		term = markupProperties.getProperty("Transform.Scale.Y");

		if (term != null)
			assignProperty(cafe, "Transform.Scale.Y", "" + parseLength(term));
		// With no transform properties at all, an identity placement is used.
		if (documentTransform == null)
			documentTransform = new AffineTransform();
		// Object.Type selects what createMarkup builds. Page.Current, names, text and hotlink
		// values are read from assignedProperties during creation.
		return createMarkup(cafe, markupProperties.getProperty("Object.Type"));
	}

	/**
	 * Recreates the specified set of markups.
	 * 
	 * @param cafe
	 *            ViewCafe document handler.
	 * @param markupsProperties
	 *            property set describing markups
	 */
	public boolean createMarkups(ViewCafe cafe, Properties[] markupsProperties) 
	{
		boolean result = true;

		for (int i = 0; i < markupsProperties.length; i++) 
		{
			// Every set is attempted; the result is false if any of them failed.
			if (!createMarkupFromProperties(cafe, markupsProperties[i]))
				result = false;
		}
		return result;
	}

	/**
	 * The dispatcher for commands. Dialog, save, close and open commands run
	 * on a separate thread; all others run directly.
	 * 
	 * @param cafe
	 *            ViewCafe document handler.
	 * @param commandString
	 *            command message
	 * @param argString
	 *            arguments, if any
	 */
	public void dispatchCommand(ViewCafe cafe, String commandString, String argString) 
	{
		/*
		 * Clear the document transform from any previous assignments
		 */
		transformApplied = false;

		// transformApplied was reset above, so each dispatched command starts in relative
		// placement mode. Every command is refused while a document is opening.
		if (documentOpening) 
		{
			Status.log(1, "Document is opening: execute(" + commandString + ") ignored");
			return;
		}

		/*
		 * Delay these methods so that the popup menu can update itself
		 */
		if (commandString.startsWith("LaunchDialog") || commandString.startsWith(SAVE_MARKUP_SESSIONS) || commandString.startsWith("CloseDocument")
				|| commandString.startsWith("OpenDocument")) 
		{
			// documentOpening is set before the thread starts, so queries arriving in between are
			// already refused. OpenLocalDocument does not match this prefix and runs inline.
			if (commandString.startsWith("OpenDocument")) 
			{
				/*
				 * Don't access this page's properties until it is fully loaded
				 */
				boolean bAllowed = canOpenDocument(cafe);

				if (bAllowed)
					documentOpening = true;
			}
			new ViewCallThread(this, cafe, commandString).start();
		} 
		else
			executeCommand(cafe, commandString);
	}

	/**
	 * Fires the given API action
	 * 
	 * @param cafe
	 *            document handler
	 * @param actionName
	 *            action command
	 */
	public void fireAction(ViewCafe cafe, String actionName) 
	{
		lastAction = cafe.guiBuilder.getAction(actionName);

		// A name with no action is ignored silently.
		if (lastAction != null)
			lastAction.actionPerformed(new ActionEvent(this, 0, actionName));
	}

	/**
	 * Pauses for a predetermined time to allow the GUI to update
	 */
	public void pauseBriefly() 
	{
		pause(100);
	}

	/**
	 * Pauses for the given number of milliseconds to allow the GUI to update
	 */
	public void pause(int ms) 
	{
		sleepMillis(ms);
		Thread.yield();
	}

	/**
	 * Sleeps for a short time
	 */
	void sleepMillis(int millis) 
	{
		try 
		{
			// An interruption just ends the sleep early.
			Thread.sleep(millis);
		} catch (Exception error) 
			{
		}
	}

	/**
	 * Passes a message to the document session and returns its result, or
	 * null on error.
	 */
	public Object handleMessage2(ViewCafe cafe, Object message) 
	{
		Object result = null;

		com.alvozo.coreserver.RemoteSessionApi activeSession = getDocumentSession(cafe);

		try 
		{
			// With no active session the NullPointerException is caught too, and null is returned.
			return (activeSession.handleMessage3(message));
		} catch (Exception error) 
			{
			Status.log(1, "Exception in handleMessage()");
		}
		return result;
	}
}
