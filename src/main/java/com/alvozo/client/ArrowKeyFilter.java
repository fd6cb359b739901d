/*
 * Swallows every key event except the four arrows, Home and End, so a component given this
 * listener can be scrolled or navigated but not edited. Key-typed events carry an undefined key
 * code in AWT, so all of them fail the test and are consumed.
 */
package com.alvozo.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ArrowKeyFilter extends KeyAdapter
{
   private final FilePropertiesDialog navigationKeys;

   ArrowKeyFilter(FilePropertiesDialog navigationKeys)
   {
      this.navigationKeys = navigationKeys;
   }

   public void keyPressed(KeyEvent e)
   {
      if (!this.isNavigationKey(e.getKeyCode()))
         e.consume();
   }

   public void keyReleased(KeyEvent e)
   {
      if (!this.isNavigationKey(e.getKeyCode()))
         e.consume();
   }

   public void keyTyped(KeyEvent e)
   {
      // A typed event's key code is always undefined, so this test never passes here and every
      // typed character is dropped.
      if (!this.isNavigationKey(e.getKeyCode()))
         e.consume();
   }

   /**
    * Compares against exactly six key codes: up, down, left, right, Home and End.
    */
   private boolean isNavigationKey(int keyCode)
   {
      if ((keyCode == java.awt.event.KeyEvent.VK_UP) ||
          (keyCode == java.awt.event.KeyEvent.VK_DOWN) ||
          (keyCode == java.awt.event.KeyEvent.VK_LEFT) ||
          (keyCode == java.awt.event.KeyEvent.VK_RIGHT) ||
          (keyCode == java.awt.event.KeyEvent.VK_HOME) ||
          (keyCode == java.awt.event.KeyEvent.VK_END))
         {
         return true;
      }
      return false;
   }

}
