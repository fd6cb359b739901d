/*
 * Base for markup that carries one Hyperlink object and keeps a listener on it. With the hotlink
 * tool, a click opens the hotlink dialog for this markup, first creating an empty Hyperlink if
 * none is set; other tools pass their mouse events to the hyperlink. setHyperlinkObj attaches the
 * refresh listener to the new link and reports the change. readObject rebuilds the transient
 * listener after deserialization and reattaches it.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.SharedState;
import com.alvozo.ui.Tool;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A markup object that initiates a hyperlink.
 */
public abstract class HyperlinkMarkup extends MarkupElement{
    public Hyperlink hyperlinkObj = null;
    /**
     * Transient, so readObject creates it again before attaching it to the restored link.
     */
    transient PropertyChangeListener hyperlinkListener;

    public HyperlinkMarkup(){
        createListener();
        propertySet.addNames(new String[]{"hyperlinkObj"});
        propertySet.addPropertyChangeListener(new HyperlinkPropertyListener(this));
    }

    private void createListener(){
        hyperlinkListener = new HyperlinkRefreshListener(this);
    }

    public void handleMouse(Tool tool, DocumentView view, MouseEvent e){
        if (tool instanceof HotlinkTool) {
            // Any click opens the dialog; the click count is not checked.
            if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                activateHyperlink(view);
            }
        }
        else{
            // With no link set, other tools' events are dropped.
            if (hyperlinkObj == null) {
                return;
            }
            hyperlinkObj.onMouseEvent(view, e, this);
        }
    }

    public void activateHyperlink(DocumentView view){
        if (hyperlinkObj == null) {
            // Going through the setter attaches the listener and reports the property, so the
            // dialog always has an object to edit.
            setHyperlinkObj(new Hyperlink());
        }
        SharedState.mainFrame.showHotlink(hyperlinkObj, this, 
                                             getState().canEdit());
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
        in.defaultReadObject();
        // The listener must exist before it is attached to the restored link.
        createListener();
        if (hyperlinkObj != null) {
            hyperlinkObj.addPropertyChangeListener(hyperlinkListener);
        }
    }

    public void setHyperlinkObj(Hyperlink hyperlinkObj){
        this.hyperlinkObj = hyperlinkObj;
        hyperlinkObj.addPropertyChangeListener(hyperlinkListener);
        propertySet.updateProperties(new String[]{"hyperlinkObj"});
    }

    public List getHyperlinks(){
        List list = new LinkedList();
        // The list always has one element, which is null when no link is set.
        list.add(hyperlinkObj);
        return list;
    }

    public Hyperlink getHyperlinkObj(){
        return hyperlinkObj;
    }

    public void clearHyperlink(Hyperlink hyperlink){
        // The argument is not consulted; whatever link is held is cleared.
        hyperlinkObj = null;
        propertySet.updateProperties(new String[]{"hyperlinkObj"});
    }
}
