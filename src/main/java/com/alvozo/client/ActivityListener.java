/*
 * Resets a session timeout countdown whenever a watched component reports activity. addListeners
 * registers this single object as focus, key, mouse, mouse-motion and component listener on one
 * component, and removeListeners takes all five back off. Almost every callback calls
 * resetCountdown on the shared SessionTimeoutThread.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A listener that tracks user activity and resets the timer.
 */
public class ActivityListener implements ComponentListener, MouseListener, MouseMotionListener, KeyListener, FocusListener {
    /**
     * Countdown owner shared by every component this listener is attached to, so one instance can
     * watch many components.
     */
    private SessionTimeoutThread target;
 
    public ActivityListener(SessionTimeoutThread target) { this.target = target; }

    /**
     * Attaches to the given component only, so each component whose events should count must be
     * passed in separately.
     */
    public void addListeners(Component c) {
        c.addFocusListener(this);
        c.addKeyListener(this);
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addComponentListener(this);
    }

    /**
     * Undoes all five registrations made by addListeners, so the component stops affecting the
     * countdown.
     */
    public void removeListeners(Component c) {
        c.removeFocusListener(this);
        c.removeKeyListener(this);
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);

        c.removeComponentListener(this);
    }

    /**
     * Showing, hiding, moving and resizing the component count as activity, as do all mouse and
     * key events below.
     */
    public void componentHidden(ComponentEvent e) { target.resetCountdown(); }
    public void componentMoved (ComponentEvent e) { target.resetCountdown(); }
    public void componentResized(ComponentEvent e) { target.resetCountdown(); }          
    public void componentShown(ComponentEvent e) { target.resetCountdown(); }
    public void mousePressed(MouseEvent e) { target.resetCountdown(); }
    public void mouseReleased(MouseEvent e) { target.resetCountdown(); }
    public void mouseEntered(MouseEvent e) { target.resetCountdown(); }
    public void mouseExited(MouseEvent e) { target.resetCountdown();  }
    public void mouseClicked(MouseEvent e) { target.resetCountdown();  }
    public void mouseMoved(MouseEvent e) { target.resetCountdown(); }
    public void mouseDragged(MouseEvent e) { target.resetCountdown(); }
    public void keyTyped(KeyEvent e) { target.resetCountdown(); }    
    public void keyPressed(KeyEvent e) { target.resetCountdown(); }    
    public void keyReleased(KeyEvent e) { target.resetCountdown(); }
    public void focusGained(FocusEvent e) { target.resetCountdown(); }
    /**
     * Only gaining focus resets the countdown; losing focus leaves it running.
     */
    public void focusLost(FocusEvent e) {  }
}
