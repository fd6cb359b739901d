package com.alvozo.ui;

import com.alvozo.extra3d.gui3d.ModelViewAction;
import com.alvozo.util.Utility;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Class that implements the short cut key commands
 */
public class ShortCutManager
{
	GuiBuilder guiBuilder;
	Map shortCuts; //short cuts for markup mode
	Map shortCuts3D; //short cuts for model mode
	Map globalShortCuts; //short cuts for both markup and model short cuts
	
	//shortcut registration modes
	public static final int MODE_NORMAL = 0;
	public static final int MODE_OVERRIDE = 1;
	public static final int MODE_COMPONENTLESS = 2;
		
	/**
	 * Constructor
	 * Reads short cuts from the internal configuration and registers them.
	 * @param guiBuilder The gui builder;
	 * @param includePageShortCuts True if short cuts for model and page navigation should be included;
	 */
	public ShortCutManager(GuiBuilder guiBuilder, boolean includePageShortCuts)
	{
		this.guiBuilder = guiBuilder;

		//create dynamic menu contents
		shortCuts = new HashMap();
		shortCuts3D = new HashMap();
		globalShortCuts = new HashMap();
		
		Hashtable state = new Hashtable();
		state.put("GUIBuilder", guiBuilder);

		//get list of short cuts
		String[] shortCutList = GuiBuilder.splitList(GuiBuilder.fromContext(state).getStringOrDefault("ComponentlessShortCuts",null));
		
		int count = shortCutList.length;
		for(int i = 0; i < count; i++)
		{
			//get action for short cut
			String actionID = GuiBuilder.fromContext(state).getString("Command." + shortCutList[i] + ".Action");
			KeyStroke ks = Utility.parseKeyStroke(GuiBuilder.fromContext(state).getString("Command." + shortCutList[i] + ".ShortCut"));
			registerShortCut(shortCutList[i],ks,actionID,MODE_COMPONENTLESS);
			
			String ksText = GuiBuilder.fromContext(state).getString("Command." + shortCutList[i] + ".ShortCut2");
			if(ksText!=null)
			{
				ks = Utility.parseKeyStroke(ksText);
				registerShortCut(shortCutList[i] + "2",ks,actionID,MODE_COMPONENTLESS);
			}
		}	
		
		//if short cuts for page and model navigation should be registered
		if(includePageShortCuts)
		{
			//register short cuts
			registerShortCut("FirstPage",KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0),"SelectPage.First",MODE_COMPONENTLESS);
			registerShortCut("PreviousPage",KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"SelectPage.Previous",MODE_COMPONENTLESS);
			registerShortCut("NextPage",KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"SelectPage.Next",MODE_COMPONENTLESS);
			registerShortCut("LastPage",KeyStroke.getKeyStroke(KeyEvent.VK_END,0),"SelectPage.Last",MODE_COMPONENTLESS);
			registerShortCut("Magnify",KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0),"View.ZoomMagnify",MODE_COMPONENTLESS);
			registerShortCut("Magnify3D",KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0),"View.ZoomMagnify3D",MODE_COMPONENTLESS);
			registerShortCut("Reduce",KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0),"View.ZoomReduce",MODE_COMPONENTLESS);		
			registerShortCut("Reduce3D",KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0),"View.ZoomReduce3D",MODE_COMPONENTLESS);
		}
		
	}

	/**
	 * Registers a short cut 
	 * @param shortCutName The name of the shortcut
	 * @param ks The shortcut
	 * @param actionID The id of the action
	 * @param mode The registration mode (MODE_NORMAL registers a short cut that is
	 * 		common to all modes)
	 */
	public void registerShortCut(String shortCutName, KeyStroke ks, String actionID,int mode)
	{
		Action action = guiBuilder.getAction(actionID);
		if(action==null)
		{
			return; //does not register invalid short cuts
		}
				
		//global override
		if(globalShortCuts.containsKey(shortCutName)==true)
		{
			//remove the same short cut somewhere else
			if(shortCuts.containsKey(shortCutName)==true)
			{
				shortCuts.remove(shortCutName);
			}
			return;
		}
		
		//register short cut that is global itself
		if(mode==MODE_NORMAL)
		{
			//remove from markup short cuts IF it exists as markup short cut
			if(shortCuts.containsKey(shortCutName)==true)
			{
				shortCuts.remove(shortCutName);
			}
				
			//register in global short cuts
			if(globalShortCuts.containsKey(shortCutName)==false)
			{
				globalShortCuts.put(shortCutName,new ShortCutEntry(ks,actionID));
			}
			
			return;
		}
		
		//register short cuts which belong to the set of 3d model short cuts
		if(action instanceof ModelViewAction)
		{
			if(shortCuts3D.containsKey(shortCutName)==false)
			{
				shortCuts3D.put(shortCutName,new ShortCutEntry(ks,actionID));
			}
			return;
		}
					
		//register short cuts which belong to the set of markup short cuts
		if(shortCuts.containsKey(shortCutName)==false && globalShortCuts.containsKey(shortCutName)==false)
		{
			shortCuts.put(shortCutName,new ShortCutEntry(ks,actionID));
		}
		
	}
	
	/**
	 * Populates the short cut map
	 * @param result The map which will contain the short cut map
	 * @param isModelMode True if model mode is activated
	 * @param includeGlobals True if common short cuts are included
	 */
	public void collectShortCuts(Map result, boolean isModelMode, boolean includeGlobals)
	{
		String actionID = null;
					
		//clear existing short cuts
		result.clear();
		
		//register 3D short cuts first because they have precedence over others
		if(isModelMode==true)
		{			
			//register short cuts
			Iterator iter = shortCuts3D.keySet().iterator();
			while(iter.hasNext())
			{
				String shortCutName = (String)iter.next();
				actionID = ((ShortCutEntry)shortCuts3D.get(shortCutName)).getActionName();
				putShortCut(shortCutName,actionID,result,true);
			}
		}
		
		//register markup short cuts whose keys are not taken yet
		Iterator iter = shortCuts.keySet().iterator();
		while(iter.hasNext())
		{
			String shortCutName = (String)iter.next();
			ShortCutEntry entry2 = (ShortCutEntry)shortCuts.get(shortCutName);
			if(result.containsKey(entry2.getKeyStroke()) == false)
			{
				putShortCut(shortCutName,entry2.getActionName(),result,false);					
			}
		}
		
		//add all common short cuts
		if(includeGlobals==true)
		{
			iter = globalShortCuts.keySet().iterator();
			while(iter.hasNext())
			{
				String shortCutName = (String)iter.next();
				ShortCutEntry entry2 = (ShortCutEntry)globalShortCuts.get(shortCutName);
				if(result.containsKey(entry2.getKeyStroke()) == false)
				{
					putShortCut(shortCutName,entry2.getActionName(),result,false);					
				}
			}
		}
	
	}
	
	private void putShortCut(String shortCutName, String actionID, Map result, boolean registerIn3DModel)
	{
		ShortCutEntry entry = null;
		KeyStroke ks = null;
		
		if(registerIn3DModel==true)
		{
			if(shortCuts3D.containsKey(shortCutName)==true)
			{
				entry = (ShortCutEntry)shortCuts3D.get(shortCutName);
			}
		}
		else
		{
			if(shortCuts.containsKey(shortCutName)==true)
			{
				entry = (ShortCutEntry)shortCuts.get(shortCutName);
			}
			else entry = (ShortCutEntry)globalShortCuts.get(shortCutName);
		}
			
		if(entry!=null)
		{
			ks = entry.getKeyStroke();
		}
		if(ks!=null)
		{
			result.put(ks,actionID);
		}
	}
}
