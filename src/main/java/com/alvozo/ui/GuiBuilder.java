/*
 * Builds Swing menus, menu bars, popup menus, tool bars, panels and tabbed panes from a keyed
 * configuration. The constructor loads the configuration plus optional language and country
 * variants. It then wires DelegatingComponentBuilders in which each entry kind can go to a builder
 * registered under a key. Every build method puts this object into the context under GUIBuilder
 * for nested builders to fetch through fromContext. Each one passes the shared action table so
 * that items can attach to registered actions.
 */
package com.alvozo.ui;

import com.alvozo.util.Config;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class GuiBuilder {
    public com.alvozo.util.Config config;

    public DelegatingComponentBuilder menuBarBuilder;

    public DelegatingComponentBuilder menuBuilder;

    public DelegatingComponentBuilder menuItemBuilder;

    public DelegatingComponentBuilder popupMenuBuilder;

    public DelegatingComponentBuilder menuEntryBuilder;

    public DelegatingComponentBuilder toolBarBuilder;

    public DelegatingComponentBuilder toolItemBuilder;

    public DelegatingComponentBuilder panelBuilder;

    public DelegatingComponentBuilder tabbedPaneBuilder;

    /**
     * MenuShortcutListener copies this field when constructed, so set it before such listeners are
     * created.
     */
    public ShortcutHandler commandHandler;
    
	/**
	 * Command name to Action map shared by all build methods; the bulk enable helpers cast every
	 * entry to AbstractAction.
	 */
	private Hashtable actions = new Hashtable(180);

	/**
	 * Receives buttons built while their command had no registered action; initActionBinder passes
	 * this builder to it.
	 */
	public ActionBindingList actionBinder = new ActionBindingList();
	
	/**
	 * Null until initKeyBindings runs.
	 */
	public ShortCutManager keyBindings;

    public GuiBuilder(String configName) {
        super();

  		String lang = Locale.getDefault().getLanguage();
  		String country = Locale.getDefault().getCountry();


        // Set up the resource manager
        config = com.alvozo.util.Config.load(configName, true);

  		// LANGUAGE SPECIFIC RESOURCES ----------------------------------------------
  		// specify language resources as Config.add()
  		if (config != null) {
  		  // For configName gui and locale de_DE, gui_de is added first, then gui_de_DE; a missing
  		  // variant is skipped, and both are skipped when loading returned null.
  		  try {
  				String s_l = configName+"_"+lang;
  				config.add(s_l);
  		  }  catch (MissingResourceException e) {
  		  		// no <configName>_<lang> file 
  		  }
  		  // COUNTRY SPECIFIC RESOURCES ----------------------------------------------
  		  //specify country resources as Config.add()
  		  try {
  				String s_l = configName+"_"+lang+"_"+country;
  				config.add(s_l);
  		  }  catch (MissingResourceException e) {
  		  		// no <configName>_<lang>_<COUNTRY> file	
  		  }	
  		}	
  		
  		

        // menuItemBuilder must exist before menuBuilder, which receives it; menuBuilder is then
        // registered back under menu, so the two refer to each other.
        menuItemBuilder = new DelegatingComponentBuilder(new MenuItemBuilder(
                    0));

        menuBuilder = new DelegatingComponentBuilder(new MenuBuilder(this,
                    menuItemBuilder));
        menuBuilder.registerDelegate("windowmenu", new FileListMenu(menuBuilder));

        // Popup menus use this separate tree, whose chk, radio and menu keys map to their own
        // delegates below.
        menuEntryBuilder = new DelegatingComponentBuilder(new SimpleMenuItemBuilder(
                    0));

        popupMenuBuilder = new DelegatingComponentBuilder(new PopupMenuBuilder(
                    menuEntryBuilder));
        menuBarBuilder = new DelegatingComponentBuilder(new MenuBarBuilder(
                    menuBuilder));
        toolItemBuilder = new DelegatingComponentBuilder(new ButtonBuilder(
                    0));
        toolBarBuilder = new DelegatingComponentBuilder(new ToolBarBuilder(
                    toolItemBuilder));

        menuItemBuilder.registerDelegate("menu", menuBuilder);
        menuItemBuilder.registerDelegate("chk",
            new MenuItemBuilder(1));
        menuEntryBuilder.registerDelegate("chk",
            new SimpleMenuItemBuilder(1));

        // The radiostart, radio and radioend keys each get their own MenuItemBuilder of type 2.
        menuItemBuilder.registerDelegate("radiostart",
            new MenuItemBuilder(2));
        menuItemBuilder.registerDelegate("radio",
            new MenuItemBuilder(2));
        menuItemBuilder.registerDelegate("radioend",
            new MenuItemBuilder(2));

        menuEntryBuilder.registerDelegate("radiostart",
            new MenuItemBuilder(2));
        menuEntryBuilder.registerDelegate("radio",
            new MenuItemBuilder(2));
        menuEntryBuilder.registerDelegate("radioend",
            new MenuItemBuilder(2));

        menuEntryBuilder.registerDelegate("menu",
            new SimpleMenuBuilder(menuEntryBuilder));

        // toolstrip builds toggle buttons and buttonstrip plain buttons, both grouped into
        // drop-down strips by ButtonStripBuilder.
        toolItemBuilder.registerDelegate("tool",
            new ButtonBuilder(1));
        toolItemBuilder.registerDelegate("toolstrip",
            new ButtonStripBuilder(new ButtonBuilder2(ButtonBuilder2.JTOGGLE)));
        toolItemBuilder.registerDelegate("buttonstrip",
            new ButtonStripBuilder(new ButtonBuilder2(ButtonBuilder2.JBUTTON)));
        toolItemBuilder.registerDelegate("divider", new DividerBuilder());
        toolItemBuilder.registerDelegate("label", new LabelBuilder());

        // Panels build their contents through toolItemBuilder, and tabbed panes build theirs
        // through panelBuilder.
        panelBuilder = new DelegatingComponentBuilder(new PanelBuilder(
                    toolItemBuilder));
        tabbedPaneBuilder = new DelegatingComponentBuilder(new TabbedPaneBuilder(
                    panelBuilder));
    }
    
    
  
    public void initKeyBindings(boolean pcAccelerators){
    	keyBindings = new ShortCutManager(this, pcAccelerators);
    }
    
    public String getString(String key){
    	return config.getString(key);
    }
    
    /**
     * Returns def when the value is null or the lookup throws MissingResourceException.
     */
    public String getStringOrDefault(String key, String def){
    	try{
   		String s = config.getString(key);
   		if (s==null)
   			s=def;
    		return s;  
    	}
    	catch(MissingResourceException e){
    		return(def);
    	}
    }
    
    /**
     * Returns def for a null or non-numeric value: 12 gives 12, 12px gives def.
     */
    public int getInt(String key, int def){
   		String s = config.getString(key);
		if (s==null)
			return def;
		
		try { 
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return def;
		}
    }
    
    public Boolean getBoolean(String key){
    	return getBooleanOrDefault(key,Boolean.FALSE);

    }
    
	/**
	 * Only on and off, in any letter case, are recognised; true, yes or 1 give def.
	 */
	public Boolean getBooleanOrDefault(String key, Boolean def){
   		String s = config.getString(key);
		if (s==null)
			return def;
		
		if (s.equalsIgnoreCase("on"))
			return Boolean.TRUE;
		else if (s.equalsIgnoreCase("off"))
			return Boolean.FALSE;
		return def;
		
    }
    
    /**
     * Every build method below sets this key before delegating; without it this throws
     * IllegalArgumentException.
     */
    public static GuiBuilder fromContext(Map context){
    	GuiBuilder builder = (GuiBuilder)context.get("GUIBuilder");
    	if (builder==null)
    		throw new IllegalArgumentException("GUIBuilder context not set");
    	else
    		return builder;
    }
    
    /**
     * StringTokenizer drops empty tokens and keeps spaces: a,,b gives a and b, "a, b" gives a and
     * " b", and null gives an empty array.
     */
    public static String[] splitList(String s){
		Vector v = new Vector();
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, ",");

			while (st.hasMoreTokens()) {
				v.addElement(st.nextToken());
			}
		}
		String[] res = new String[v.size()];
		for (int i=0; i<res.length; i++)
			res[i] = (String)v.elementAt(i);	
		return res;
    }
    
    public void setCommandHandler(ShortcutHandler h){
    	commandHandler = h;
    }
    
    public ShortcutHandler getCommandHandler(){
    	return commandHandler;
    }
    
	public void initActionBinder(){
		actionBinder.bindActions(this);
	}
	
	/**
	 * A null context becomes a fresh Hashtable; a given map is changed and keeps the GUIBuilder
	 * entry afterwards.
	 */
	public JPopupMenu buildPopupMenu(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JPopupMenu)popupMenuBuilder.buildComponent(context, actions, id);
	}
	
	public JMenuBar buildMenuBar(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JMenuBar)menuBarBuilder.buildComponent(context, actions, id);
	}
	
	public JMenu buildMenu(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JMenu)menuBuilder.buildComponent(context, actions, id);
	}
	
	public JMenuItem buildMenuItem(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JMenuItem)menuItemBuilder.buildComponent(context, actions, id);
	}

	public NamedToolBar buildToolBar(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (NamedToolBar)toolBarBuilder.buildComponent(context, actions, id);
	}
	
	public JTabbedPane buildTabbedPane(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JTabbedPane)tabbedPaneBuilder.buildComponent(context, actions, id);
	}
	
	public JPanel buildPanel(Map context, String id){
		if (context==null)
			context = new Hashtable();
		context.put("GUIBuilder", this);
		return (JPanel)panelBuilder.buildComponent(context, actions, id);
	}
	
	public void putAction(String command_name, Action a){
		actions.put(command_name, a);
	}
	
	public Action getAction(String cmdName){
		return (Action) actions.get(cmdName);
	}
	
	public void removeAction(String command_name){
		actions.remove(command_name);
	}
	
	public void setActionEnabled(String command_name, boolean enabled){
		Action a = getAction(command_name);
		if (a != null)
			a.setEnabled(enabled);
	}

	/**
	 * Each stored value must be an AbstractAction, or the cast throws ClassCastException.
	 */
	public void setAllActionsEnabled(boolean enabled){
		for (Enumeration e=actions.elements(); e.hasMoreElements(); ){
			((AbstractAction)e.nextElement()).setEnabled(enabled);
		}
	}

	/**
	 * Keys in exclude are skipped; every other action gets the flag.
	 */
	public void setActionsEnabledExcept(Set exclude, boolean enabled){
		for (Enumeration e=actions.keys(); e.hasMoreElements(); ){
			Object k = e.nextElement();
			if (exclude.contains(k)) continue;
			((AbstractAction)actions.get(k)).setEnabled(enabled);
		}
	}

	public void setActionsEnabledOnly(Set include, boolean enabled){
		for (Enumeration e=actions.keys(); e.hasMoreElements(); ){
			Object k = e.nextElement();
			if (include.contains(k)){
				((AbstractAction)actions.get(k)).setEnabled(enabled);
			}
		}
	}

	/**
	 * @param disabledClass actions that are instances of this class are left unchanged
	 */
	public void setActionsEnabledNotOf(Class disabledClass, boolean enabled){
		// isInstance also matches subclasses, so their instances stay unchanged too.
		for (Enumeration e=actions.elements(); e.hasMoreElements(); ){
			AbstractAction a = (AbstractAction)e.nextElement();
			if ((disabledClass.isInstance(a))){
				continue;
			}else{
				a.setEnabled(enabled);
			}	
		}
		
	}

	/**
	 * Defaults to 25x25. Toolbar.ButtonHeight and Toolbar.ButtonWidth are read only when the
	 * context maps Main_Tool_Bar to TRUE, and each overrides its own side. A non-numeric value
	 * throws NumberFormatException. Each call returns a new Dimension that callers may change.
	 */
	public Dimension getToolBarButtonSize(Map context) {
		boolean mainButton = false;

		if (context != null) {
			Boolean MempooledBtn = (Boolean) context.get("Main_Tool_Bar");

			if ((MempooledBtn != null)
					&& (MempooledBtn.booleanValue() == true))
				mainButton = true;
		}

		int width = 25, height = 25;

		if (mainButton) {
			String h = getString("Toolbar.ButtonHeight");
			if (h!=null)
				height = (new Integer(h)).intValue();
			
			String w = getString("Toolbar.ButtonWidth");
			if (w!=null)
				width = (new Integer(w)).intValue();
		}

		return new Dimension(width, height);
	}
	

	/**
	 * Loads no configuration and creates no builders; only the field-initialised action table and
	 * binder are set.
	 */
	public GuiBuilder() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
    }
    
    public void setComponentEnabled(Component c, boolean enabled){
    	c.setEnabled(enabled);
    }
    
	/**
	 * Only registers a ButtonStateSync; unlike ButtonBuilder2 it adds no action listener to the
	 * button.
	 */
	public void bindButton(Action a, AbstractButton c){
    	a.addPropertyChangeListener(new ButtonStateSync(c));
	}
	    
}
