/*
 * Symbols window. onEvent reads the symbol library of a view's server into a list and builds one
 * SymbolPanel per symbol. layoutSymbols rebuilds a scrolling grid of those panels whose column
 * count follows the current width. Helper classes in the package reach the state through the
 * static accessors at the end. lock guards the symbol list, panels and currentIndex, and
 * selectionLock guards the selected index. A click stores the pick and fires the SetTool.Symbol
 * action.
 */
package com.alvozo.client;

import com.alvozo.markup.Symbol;
import com.alvozo.markup.SymbolCache;
import com.alvozo.ui.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The Symbols window: a grid of the symbols of the library of the active
 * view's server, each with its preview and text. A click picks the symbol
 * for the Symbol tool and selects that tool.
 */
public class SymbolsView extends JPanel
    implements EventHandler
{
    private ViewCafe viewer;
    private List symbols;
    private SymbolPanel panels[];
    private JScrollPane scrollPane;
    /**
     * Index of the symbol picked in the grid, or -1 for none; guarded by selectionLock.
     */
    private int selectedIndex;
    /**
     * The pick handed to the Symbol tool; copied from selectedIndex by onSymbolClicked and reset
     * to 0 on each reload.
     */
    private int currentIndex;
    private final Color background;
    private final int gap;
    private final int previewWidth;
    private final int previewHeight;
    private final int textWidth;
    private final int textHeight;
    private Object selectionLock;
    private Object lock;
    /**
     * resizeLock and viewerLock are not used here; they are only handed out through getResizeLock
     * and getViewerLock.
     */
    private Object resizeLock;
    private Object viewerLock;

    public SymbolsView(ViewCafe viewcafe, ViewPanel viewPanel)
    {
        super(new BorderLayout());
        viewer = viewcafe;
        background = new Color(150, 150, 150);
        gap = 10;
        previewWidth = 100;
        previewHeight = 100;
        textWidth = 100;
        textHeight = 40;
        selectedIndex = -1;
        currentIndex = 0;
        symbols = new Vector();
        panels = new SymbolPanel[0];
        selectionLock = new Object();
        lock = new Object();
        resizeLock = new Object();
        viewerLock = new Object();
        // The library of the given view is loaded and laid out at once; a null view yields an
        // empty grid.
        onEvent(viewPanel);
        addComponentListener(new ViewResizeListener(this));
    }

    /** Reads the symbol library of the view's server, by index until the first missing one */
    public void onEvent(ViewPanel viewPanel)
    {
        Vector list = new Vector();
        if(viewPanel != null)
        {
            SymbolCache library = viewPanel.getServer().getSettings();
            try
            {
                // Reading stops at the first null, or at any exception from the library; the
                // symbols read before that point are kept.
                for(int i = 0; true; i++)
                {
                    Symbol symbol = library.getSymbolByIndex(i);
                    if(symbol == null)
                        break;
                    list.add(symbol);
                }
            }
            catch(Exception endOfLibrary) { }
        }
        // The list and panels are replaced together under lock, so readers never see panels that
        // do not match the list.
        synchronized(lock)
        {
            symbols = list;
            panels = new SymbolPanel[symbols.size()];
            for(int i = 0; i < panels.length; i++)
                panels[i] = new SymbolPanel(this, i);
            synchronized(selectionLock)
            {
                // A selection beyond the new count is cleared; for example, index 7 with a
                // 5-symbol library becomes -1.
                if(selectedIndex >= panels.length)
                    selectedIndex = -1;
            }
            currentIndex = 0;
        }
        layoutSymbols();
    }

    /** The symbol tool takes the picked symbol; it becomes the tool in use */
    public void onSymbolClicked()
    {
        synchronized(lock)
        {
            currentIndex = selectedIndex;
        }
        Action action = viewer.getGuiBuilder().getAction("SetTool.Symbol");
        // The click only changes currentIndex when the action is missing or disabled.
        if(action != null && action.isEnabled())
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SetTool.Symbol"));
    }

    private void layoutSymbols()
    {
        synchronized(lock)
        {
            removeAll();
            scrollPane = new JScrollPane();
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            // For example, a width of 450 with a 15 pixel scrollbar gives 435 / 110 = 3 columns.
            // The cap and the floor below keep the count between 1 and the number of panels; a
            // width of 0 before the window is shown gives 1.
            int columns = (getWidth() - scrollPane.getVerticalScrollBar().getPreferredSize().width) / (previewWidth + gap);
            if(columns > panels.length)
                columns = panels.length;
            if(columns <= 0)
                columns = 1;
            // Zero rows lets GridLayout add as many rows as the panels need.
            JPanel grid = new JPanel(new GridLayout(0, columns, gap, gap));
            grid.setBackground(background);
            for(int i = 0; i < panels.length; i++)
                grid.add(panels[i]);
            // A plain JPanel uses FlowLayout, so the grid keeps its preferred size instead of
            // being stretched to fill the viewport.
            JPanel holder = new JPanel();
            holder.setBackground(background);
            holder.add(grid);
            scrollPane.getViewport().add(holder, BorderLayout.CENTER);
            add(scrollPane, BorderLayout.CENTER);
        }
        // With panels present, validate and repaint are queued through ValidateRepaintRunnable on
        // the event thread; an empty view is refreshed at once.
        if(panels.length > 0)
            SwingUtilities.invokeLater(new ValidateRepaintRunnable(this));
        else
        {
            validate();
            repaint();
        }
    }

    /**
     * These static accessors let the package's helper classes read and change the view's state.
     * Only getSelectedIndex and setSelectedIndex take a lock, selectionLock.
     */
    static List getSymbols(SymbolsView v)
    {
        return v.symbols;
    }

    static Color getBackgroundColor(SymbolsView v)
    {
        return v.background;
    }

    static int getPreviewWidth(SymbolsView v)
    {
        return v.previewWidth;
    }

    static int getPreviewHeight(SymbolsView v)
    {
        return v.previewHeight;
    }

    static int getTextWidth(SymbolsView v)
    {
        return v.textWidth;
    }

    static int getTextHeight(SymbolsView v)
    {
        return v.textHeight;
    }

    static int getSelectedIndex(SymbolsView v)
    {
        synchronized(v.selectionLock)
        {
            return v.selectedIndex;
        }
    }

    static void setSelectedIndex(SymbolsView v, int index)
    {
        synchronized(v.selectionLock)
        {
            v.selectedIndex = index;
        }
    }

    static Object getSelectionLock(SymbolsView v)
    {
        return v.selectionLock;
    }

    static Object getLock(SymbolsView v)
    {
        return v.lock;
    }

    static Object getResizeLock(SymbolsView v)
    {
        return v.resizeLock;
    }

    static Object getViewerLock(SymbolsView v)
    {
        return v.viewerLock;
    }

    static SymbolPanel[] getPanels(SymbolsView v)
    {
        return v.panels;
    }

    static int getCurrentIndex(SymbolsView v)
    {
        return v.currentIndex;
    }

    /**
     * Rebuilds the whole grid, including a fresh scroll pane, from the current width.
     */
    static void updateLayout(SymbolsView v)
    {
        v.layoutSymbols();
    }

    static ViewCafe getViewer(SymbolsView v)
    {
        return v.viewer;
    }
}
