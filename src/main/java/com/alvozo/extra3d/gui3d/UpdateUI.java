/*
 * Keeps the client's command enablement, mode toolbar, menus and print setup in step with the
 * active view panel and document view. Property events come in through propertyChange, and
 * setViewPanel and setView move this listener onto the current panel and view so that only events
 * from those arrive. Each change ends in updateForView, which picks a mode from the document type
 * and current markup, enables or disables named command groups, and records the mode in lastMode.
 * The enabled states of user-defined command actions are saved before the bulk changes and
 * restored after them. The static modeSwitched flag decides where display options are read from
 * and whether the initial 3D view is applied.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintAction;
import com.alvozo.client.ViewCafe;
import com.alvozo.extra3d.doc3d.DisplayStyle;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.View3DProperty;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.MenuManager;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ToolTipManager;

public class UpdateUI implements PropertyChangeListener
{
    /**
     * modeSwitched is static, so this value is shared by every instance.
     */
    public static boolean getModeSwitched()
    {
        return UpdateUI.modeSwitched;
    }

    public static void setModeSwitched(boolean modeswitched)
    {
        UpdateUI.modeSwitched = modeswitched;
    }

    /**
     * lastMode starts at 0, the empty state, so an update with no view or panel before any mode
     * was set returns without touching the GUI.
     */
    public UpdateUI(ViewCafe clientinterface, ViewContext viewcontext)
    {
        app = clientinterface;
        viewManager = viewcontext;
        lastMode = 0;
    }

    @Override
   public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
        // Dispatches on the property name, and events with any other name are ignored;
        // "allViewPanelRemoved" is handled as having no panel.
        if(propertychangeevent.getPropertyName().equals("changeActiveViewPanel"))
            setViewPanel((ViewPanel)propertychangeevent.getNewValue());
        else
        if(propertychangeevent.getPropertyName().equals("allViewPanelRemoved"))
            setViewPanel((ViewPanel)null);
        else
        if(propertychangeevent.getPropertyName().equals("changeView"))
            setView((DocumentView)propertychangeevent.getNewValue());
    }

    private void setViewPanel(ViewPanel viewpanel)
    {
        // The listener is removed from the old panel before the field is replaced, so events from
        // a panel that is no longer active stop reaching this object.
        if(viewPanel != null)
            viewPanel.removePropertyChangeListener(this);
        viewPanel = viewpanel;
        if(viewPanel != null)
            viewPanel.addPropertyChangeListener(this);
        // A panel change also switches to that panel's view, which moves the view listener and
        // refreshes the GUI.
        setView(viewpanel != null ? viewpanel.getView() : (DocumentView)null);
    }

    private void setView(DocumentView documentview)
    {
        // Same hand-over as for the panel; a null view goes on to the empty-state branch of
        // updateForView.
        if(view != null)
            view.removeChangeListener(this);
        view = documentview;
        if(view != null)
            view.addChangeListener(this);
        updateForView(view);
    }

    private void updateForView(DocumentView documentview)
    {
        // Becomes true only in mode 2, and then drives the print controls, the "3DModel" toggle
        // and the tooltip popup type.
        boolean flag = false;
        // 1: no 3D document, 2: 3D model view, 3: 3D document outside the model view
        int i = 1;
        GuiBuilder guibuilder = app.getGuiBuilder();
        // Taken before any bulk enabling so the user-defined commands can be put back as they
        // were.
        LinkedList linkedlist = saveEnabledStates();
        ViewPanel viewpanel = viewManager.getActiveView();
        if(documentview == null || viewpanel == null)
        {
            // Already in the empty state, so repeated empty events skip the work.
            if(lastMode == 0)
                return;
            // Everything is disabled, then only open, help and about are turned back on, before
            // the user-defined states are restored.
            guibuilder.setAllActionsEnabled(false);
            guibuilder.setActionEnabled("LaunchDialog.OpenFiles", true);
            guibuilder.setActionEnabled("Launch.Help", true);
            guibuilder.setActionEnabled("LaunchDialog.About", true);
            restoreEnabledStates(linkedlist);
            if(app.getToolsInterface() != null)
                app.getToolsInterface().removeAll();
            lastMode = 0;
            return;
        }
        Document2 document2 = viewpanel.getDocument();
        // Example: a Doc3D whose current markup prints as "model" gives mode 2, any other markup
        // gives 3, and a document that is not a Doc3D stays at 1.
        if(document2 instanceof Doc3D)
            if(documentview.getCurrentMarkup().toString().equals("model"))
                i = 2;
            else
                i = 3;
        // Baseline for every mode: 3D commands on, plus every action not of the MarkupActionBase
        // type; the switch below narrows this. The class is looked up on first use and cached in
        // toolbarClass.
        guibuilder.setActionsEnabledOnly(threeDCommands, true);
        guibuilder.setActionsEnabledNotOf(toolbarClass == null ? (toolbarClass = loadClass("com.alvozo.client.MarkupActionBase")) : toolbarClass, true);
        if(app.toolbar != null)
            app.toolbar.showModeBar(i);
        switch(i)
        {
        default:
            break;

        case 1:
            // A plain document turns the 3D commands back off; print controls get (true, false).
            guibuilder.setActionsEnabledOnly(threeDCommands, false);
            updatePrintSetup(guibuilder, flag, true);
            break;

        case 2:
            flag = true;
            viewpanel.setControlsVisible(false);
            // The 3D set is enabled again after this call, so whatever it switched off, the 3D
            // commands end up enabled.
            guibuilder.setActionsEnabledExcept(twoDCommands, false);
            guibuilder.setActionsEnabledOnly(threeDCommands, true);
            updateDisplayOptions(app.menuManager, guibuilder, documentview);
            updatePrintSetup(guibuilder, flag, false);
            app.setDefaultTool();
            // Runs after setDefaultTool, so an active cross section replaces the default tool; the
            // attribute is cast directly to Boolean.
            if(((Boolean)viewManager.getAttribute(View3DProperty.CROSS_SECTION)).booleanValue())
                app.getApi().executeCommand(app, "Select3DTool.CrossSection");
            // The initial view is set only when modeSwitched is false.
            if(!modeSwitched)
                GUI3D.setInitialView(viewManager, guibuilder, app.toolbar);
            break;

        case 3:
            viewpanel.setControlsVisible(true);
            guibuilder.setActionsEnabledOnly(threeDCommands, false);
            // The switch back to model view is offered only if the document has a model.
            if(((Doc3D)document2).hasModel())
                guibuilder.setActionEnabled("SelectMode.3DMode", true);
            updatePrintSetup(guibuilder, flag, true);
            app.setDefaultTool();
            break;
        }
        // Modes 2 and 3 both update the "3DModel" toggle, selected only in mode 2; classic clients
        // use the tools interface, others group 2 of the toolbar.
        if(i != 1)
        {
            app.handleCheckBoxItems(true);
            if(app.isClassic())
            {
                if(app.getToolsInterface() != null)
                {
                    app.getToolsInterface().showPrompt(0, "3DModel", flag);
                }
            }
            else
            if(app.toolbar != null)
                app.toolbar.getGroup(2).setSelected("3DModel", flag);
        }
        viewpanel.repaintPage();
        // Restored after the switch so none of the bulk calls above leave user-defined commands
        // changed.
        restoreEnabledStates(linkedlist);
        if(app.getToolsInterface() != null)
        {
            app.getToolsInterface().setItemChecked(i, viewManager.isSavePermitted());
            app.getToolsInterface().setBusy(viewManager.isSavePermitted());
        }
        // Model view uses heavyweight tooltip popups through Swing's ToolTipManager; other modes
        // use lightweight ones.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(!flag);
        lastMode = i;
    }

    /**
     * Walks the keys Command.UserDefined1.Action, Command.UserDefined2.Action and on, stopping at
     * the first missing key or unknown action. Example: if keys 1 and 2 resolve and 3 is missing,
     * the list holds two entries.
     */
    private LinkedList saveEnabledStates()
    {
        Action action = null;
        LinkedList linkedlist = new LinkedList();
        String s = null;
        for(int i = 0; i >= 0; i++)
        {
            s = app.guiBuilder.getStringOrDefault("Command.UserDefined" + (i + 1) + ".Action", (String)null);
            if(s == null)
                break;
            action = app.guiBuilder.getAction(s);
            if(action == null)
                break;
            // Entry i holds the state of Command.UserDefined(i+1), matching the index
            // restoreEnabledStates reads.
            linkedlist.add(i, new Boolean(action.isEnabled()));
        }

        return linkedlist;
    }

    /**
     * Walks the same keys in the same order as saveEnabledStates, so each saved entry goes back to
     * the action it came from.
     */
    private void restoreEnabledStates(LinkedList linkedlist)
    {
        Action action = null;
        String s = null;
        for(int i = 0; i >= 0; i++)
        {
            s = app.guiBuilder.getStringOrDefault("Command.UserDefined" + (i + 1) + ".Action", (String)null);
            if(s == null)
                break;
            action = app.guiBuilder.getAction(s);
            if(action == null)
                break;
            action.setEnabled(((Boolean)linkedlist.get(i)).booleanValue());
        }
    }

    /**
     * Each option is read from the view's properties when modeSwitched is set and otherwise from
     * the view context's attributes, then its menu item, looked up by its configured label, is set
     * selected.
     */
    private void updateDisplayOptions(MenuManager menumanager, GuiBuilder guibuilder, DocumentView documentview)
    {
        Object obj1 = null;
        Object obj2 = null;
        Boolean boolean3 = null;
        Object obj3 = null;
        obj1 = modeSwitched ? documentview.getProperty(View3DProperty.FAST_ANIMATION) : viewManager.getAttribute(View3DProperty.FAST_ANIMATION);
        menumanager.setItemSelected(guibuilder.getString("Command.FastAnimation.Label"), (Boolean)obj1);
        obj2 = modeSwitched ? documentview.getProperty(View3DProperty.PERSPECTIVE_PROJECTION) : viewManager.getAttribute(View3DProperty.PERSPECTIVE_PROJECTION);
        menumanager.setItemSelected(guibuilder.getString("Command.PerspectiveProjection.Label"), (Boolean)obj2);
        boolean3 = modeSwitched ? (Boolean)documentview.getProperty(View3DProperty.BOUNDING_BOX) : (Boolean)viewManager.getAttribute(View3DProperty.BOUNDING_BOX);
        menumanager.setItemSelected(guibuilder.getString("Command.BoundingBox.Label"), boolean3);
        obj3 = modeSwitched ? documentview.getProperty(View3DProperty.DISPLAY_STYLE) : viewManager.getAttribute(View3DProperty.DISPLAY_STYLE);
        // Smooth shading is the fallback, so any style other than FLAT, WIREFRAME or POINTS
        // selects the smooth shading item.
        String s = guibuilder.getString("Command.SmoothShading.Label");
        if(obj3.equals(DisplayStyle.FLAT))
            s = guibuilder.getString("Command.FlatShading.Label");
        else
        if(obj3.equals(DisplayStyle.WIREFRAME))
            s = guibuilder.getString("Command.Wireframe.Label");
        else
        if(obj3.equals(DisplayStyle.POINTS))
            s = guibuilder.getString("Command.Points.Label");
        menumanager.setItemSelected(s, true);
    }

    /**
     * flag is the model-view flag and flag1 the other argument; by mode the calls pass (true,
     * false) for 1 and 3 and (false, true) for 2. Nothing happens when there is no PrintSetup
     * action.
     */
    private void updatePrintSetup(GuiBuilder guibuilder, boolean flag, boolean flag1)
    {
        PrintAction printaction = (PrintAction)guibuilder.getAction("LaunchDialog.PrintSetup");
        if(printaction != null)
        {
            // getPrintOptions is called once on its own when hasPrintOptions reports none, before
            // the options are used below.
            if(!printaction.hasPrintOptions())
            {
                printaction.getPrintOptions();
            }
            printaction.getPrintOptions().setControlsEnabled(flag1, flag);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers need no try block.
     */
    static Class loadClass(String s)
    {
        Class class1 = null;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    private ViewCafe app;
    private ViewContext viewManager;
    /**
     * The panel and view this object is currently registered on; each is swapped only together
     * with its listener.
     */
    private ViewPanel viewPanel;
    private DocumentView view;
    /**
     * 0 for the empty state, otherwise the mode 1, 2 or 3 last applied.
     */
    private int lastMode;
    private static boolean modeSwitched = false;
    /**
     * Sorted set of action names passed with setActionsEnabledExcept in model view.
     */
    static TreeSet twoDCommands = new TreeSet();
    /**
     * Action names switched on or off as a group by setActionsEnabledOnly.
     */
    static TreeSet threeDCommands;
    /**
     * Cached result of loadClass, filled on the first updateForView that reaches the baseline
     * step.
     */
    static Class toolbarClass;
    /**
     * Fills both command sets once, when the class is initialised.
     */
    static 
    {
        twoDCommands.add("LaunchDialog.OpenFiles");
        twoDCommands.add("LaunchDialog.CloseFiles");
        twoDCommands.add("LaunchDialog.FileProperties");
        twoDCommands.add("PrintCurrentPage");
        twoDCommands.add("PrintCurrentDocument");
        twoDCommands.add("LaunchDialog.Print");
        twoDCommands.add("SelectTool.Pan");
        twoDCommands.add("SelectTool.Pan3D");
        twoDCommands.add("View.Measure");
        twoDCommands.add("View.Measure3D");
        twoDCommands.add("View.ToggleMeasurement");
        twoDCommands.add("View.MeasurementOn");
        twoDCommands.add("View.MeasurementOff");
        twoDCommands.add("View.Rotate90Right");
        twoDCommands.add("LaunchDialog.PrintSetup");
        twoDCommands.add("View.Rotate180");
        twoDCommands.add("View.Rotate180_3D");
        twoDCommands.add("View.Rotate90Left");
        twoDCommands.add("View.Rotate90Left3D");
        twoDCommands.add("View.Rotate90Right");
        twoDCommands.add("View.MouseWheelRotate");
        twoDCommands.add("View.MouseWheelRotate3D");
        twoDCommands.add("View.Rotate90Right3D");
        twoDCommands.add("View.ToggleBlackBackground");
        twoDCommands.add("View.BlackBackgroundOn");
        twoDCommands.add("View.BlackBackgroundOff");
        twoDCommands.add("Launch.Help");
        twoDCommands.add("LaunchDialog.About");
        twoDCommands.add("View.MarkupsOn");
        twoDCommands.add("View.MarkupsOff");
        twoDCommands.add("View.ToggleMarkups");
        twoDCommands.add("NewMarkupSession");
        twoDCommands.add("SaveMarkupSessions");
        twoDCommands.add("LaunchDialog.OpenMarkupSessions");
        twoDCommands.add("SelectTool.Select");
        twoDCommands.add("SelectTool.Hotlink");
        twoDCommands.add("View.ToggleToolPanel");
        twoDCommands.add("View.ToolPanelOn");
        twoDCommands.add("View.ToolPanelOff");
        twoDCommands.add("View.ZoomMagnify3D");
        twoDCommands.add("View.ZoomReduce3D");
        twoDCommands.add("LaunchDialog.JoinConference");
        twoDCommands.add("LaunchDialog.NewConference");
        twoDCommands.add("TestAPICommand");
        threeDCommands = new TreeSet();
        threeDCommands.add("DisplayStyle.SmoothShading");
        threeDCommands.add("DisplayStyle.FlatShading");
        threeDCommands.add("DisplayStyle.Wireframe");
        threeDCommands.add("DisplayStyle.Points");
        threeDCommands.add("3D.FastAnimation");
        threeDCommands.add("3D.PerspectiveProjection");
        threeDCommands.add("3D.BoundingBox");
        threeDCommands.add("SelectMode.3DMode");
        threeDCommands.add("Select3DZoom.ZoomFit");
        threeDCommands.add("Select3DView.FrontView");
        threeDCommands.add("Select3DView.BackView");
        threeDCommands.add("Select3DView.LeftView");
        threeDCommands.add("Select3DView.RightView");
        threeDCommands.add("Select3DView.TopView");
        threeDCommands.add("Select3DView.BottomView");
        threeDCommands.add("Select3DView.IsometricView");
        threeDCommands.add("Select3DTool.CrossSection");
        threeDCommands.add("Select3DTool.FreeRotate");
        threeDCommands.add("Select3DTool.FreeZoom");
        threeDCommands.add("Select3DTool.Autospin");
        threeDCommands.add("Select3DTool.PartFreeRotate");
        threeDCommands.add("Select3DTool.PartFreeZoom");
        threeDCommands.add("Select3DTool.PartFreePan");
        threeDCommands.add("Select3DTool.Explode");
        threeDCommands.add("View.ToggleModelExplorer");
        threeDCommands.add("View.ModelExplorerOn");
        threeDCommands.add("View.ModelExplorerOff");
        threeDCommands.add("Select3DTool.Callout");
        threeDCommands.add("Select3DTool.Dimension");
    }
}
