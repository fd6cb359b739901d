/*
 * Callback that receives each MarkupEvent a MarkupIndex fires when markups are added, removed or
 * cleared.
 */
package com.alvozo.markup;

public interface MarkupIndexListener {
   public void onChange(MarkupEvent evt);
}
