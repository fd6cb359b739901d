/*
 * Holds a markup's link text, tip text and trigger action, and tells registered property-change
 * listeners when they change. A mouse event that matches the trigger action follows the link. A
 * "javascript:" link is parsed into a function name and string arguments, which go to the callback
 * listeners as a CallbackEvent; any other link is opened in the desktop browser.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Status;

import java.awt.Desktop;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.net.URI;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The hot link of a markup: the link text, the tip text shown in the status
 * bar and the mouse action that follows it ("DoubleClick", "SingleClick" or
 * "CtrlClick"). A link "javascript:name(arg, ...)" is passed to the host as a
 * CallbackEvent; any other link is opened as a URL.
 */
public class Hyperlink implements Serializable {
    String hyperlinkText;
    public String tipText;
    String selectedAction;

    /**
     * Both are transient and created on first use, so they are not serialized and start again
     * empty after deserialization.
     */
    transient PropertyChangeSupport changes;
    transient Vector listeners;

    public Hyperlink() {
        this("", "", "DoubleClick");
    }

    public Hyperlink(String hyperlinkText, String tipText, String selectedAction) {
        this.hyperlinkText = hyperlinkText;
        this.tipText = tipText;
        this.selectedAction = selectedAction;
    }

    public String getHyperlinkText() {
        return hyperlinkText;
    }

    public String getTipText() {
        return tipText;
    }

    public String getSelectedAction() {
        return selectedAction;
    }

    public void setSelectedAction(String selectedAction) {
        String old = this.selectedAction;
        this.selectedAction = selectedAction;
        getChanges().firePropertyChange("selectedAction", old, selectedAction);
    }

    public void setTexts(String hyperlinkText, String tipText, String selectedAction) {
        String oldText = this.hyperlinkText;
        String oldTip = this.tipText;
        String oldAction = this.selectedAction;
        this.hyperlinkText = hyperlinkText;
        this.tipText = tipText;
        this.selectedAction = selectedAction;
        // The three events are fired only after all fields are set, so each listener sees the new
        // values of the other two. PropertyChangeSupport does not fire an event whose old and new
        // values are equal and non-null.
        getChanges().firePropertyChange("hyperlinkText", oldText, hyperlinkText);
        getChanges().firePropertyChange("tipText", oldTip, tipText);
        getChanges().firePropertyChange("selectedAction", oldAction, selectedAction);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getChanges().addPropertyChangeListener(l);
    }

    private PropertyChangeSupport getChanges() {
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        return changes;
    }

    public void addListener(CallbackListener l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(l);
    }

    public boolean hasListener(CallbackListener l) {
        return listeners != null && listeners.contains(l);
    }

    /**
     * Follows the link when the mouse event is the link's trigger.
     */
    public void onMouseEvent(DocumentView view, MouseEvent e, HyperlinkMarkup owner) {
        if (e.getID() != MouseEvent.MOUSE_CLICKED) {
            return;
        }
        boolean ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
        boolean trigger;
        // For example, with "CtrlClick" a single click with Ctrl held follows the link and a plain
        // single click does not.
        if ("SingleClick".equals(selectedAction)) {
            trigger = e.getClickCount() == 1 && !ctrl;
        }
        else if ("CtrlClick".equals(selectedAction)) {
            trigger = e.getClickCount() == 1 && ctrl;
        }
        else {
            // Any other action, including null or an unknown name, means a double click; Ctrl is
            // ignored here.
            trigger = e.getClickCount() == 2;
        }
        if (trigger) {
            activate(view, owner);
        }
    }

    /**
     * Follows the link: a "javascript:" link goes to the callback listeners,
     * any other one is opened.
     */
    public void activate(DocumentView view, HyperlinkMarkup owner) {
        // A null or blank link does nothing.
        if (hyperlinkText == null || hyperlinkText.trim().length() == 0) {
            return;
        }
        String link = hyperlinkText.trim();
        // The prefix test ignores case, so "JavaScript:" also counts as a callback.
        if (link.toLowerCase().startsWith("javascript:")) {
            fireCallback(link.substring("javascript:".length()).trim());
        }
        else {
            try {
                Desktop.getDesktop().browse(new URI(link));
            }
            catch (Exception ex) {
                // A bad URI or a failed browse is logged at level 1, not thrown to the caller.
                Status.log(1, "Cannot open hotlink " + link + ": " + ex);
            }
        }
    }

    private void fireCallback(String call) {
        String name = call;
        Vector args = new Vector();
        // For "zoom('a', 2)" the name is "zoom" and the list is "'a', 2", giving the arguments "a"
        // and "2"; every argument is passed as a String.
        int open = call.indexOf('(');
        if (open >= 0) {
            name = call.substring(0, open).trim();
            int close = call.lastIndexOf(')');
            // If no ')' follows the '(', the list runs to the end of the call.
            String list = call.substring(open + 1, close > open ? close : call.length());
            // The list is split on every comma, and StringTokenizer skips empty tokens, so
            // "f(a,,b)" gives two arguments.
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) {
                String arg = st.nextToken().trim();
                // Quotes are removed only when the same quote character opens and closes the
                // token.
                if (arg.length() > 1 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"')
                        && arg.charAt(arg.length() - 1) == arg.charAt(0)) {
                    arg = arg.substring(1, arg.length() - 1);
                }
                args.add(arg);
            }
        }
        // Removes one trailing ';', as in "refresh;" with no parentheses.
        if (name.endsWith(";")) {
            name = name.substring(0, name.length() - 1);
        }
        // With no listeners the call is parsed but goes nowhere.
        if (listeners == null) {
            return;
        }
        CallbackEvent event = new CallbackEvent(this, name, args.toArray());
        // Iterates over a copy, so a listener may add listeners during the loop without disturbing
        // it.
        for (Iterator i = new Vector(listeners).iterator(); i.hasNext(); ) {
            ((CallbackListener) i.next()).handleCallbackEvent(event);
        }
    }
}
