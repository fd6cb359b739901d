/*
 * Top of a markup tree for one canvas layer, tied to a MarkupSession through setDocument. Both the
 * constructor and readObject install a MarkupUpdateListener, because the listener list is
 * transient. It has no geometry of its own; findItemsIn gathers the items of its children.
 * Removing the last child removes this root from its document, and repaintViews repaints each of
 * the owner's views that shows the canvas.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Layer;
import com.alvozo.ui.Tool;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

public class MarkupRoot extends MarkupContainer2 implements Serializable {
    /** The document to which this markup applies. */
    MarkupSession document;

    /** The target canvas of this object.*/
    Layer canvas;

    public MarkupRoot(Layer canvas){
        this.canvas = canvas;
        // Receives every structure event from the whole tree through the forwarding in
        // MarkupContainer2.
        addListener(new MarkupUpdateListener(this, null));
    }

    public void setDocument(MarkupSession document){
        this.document = document;
    }

    /**
     * Returns the document, which is null until setDocument is called.
     */
    public MarkupSession getState(){
        return document;
    }

    public Layer getCanvas(){
        return canvas;
    }

    public Rectangle2D getHandleBounds(DocumentView view){
        return null;
    }

    public Shape getShape(DocumentView view){
        return null;
    }
    
    public Vector findItemsIn(Tool t){
        Vector v = new Vector();
        MarkupObject[] objs = getChildren();
        for (int i = 0; i < objs.length; i++){
            // Combines the children's results in child order.
            v.addAll(objs[i].findItemsIn(t));
        }
        return v;
    }

    public void removeChild(MarkupObject child) {
        super.removeChild(child);
            // When the last child is removed, the document is asked to drop this root, so a
            // document must already be set.
            if(getChildCount() == 0)
                document.removeMarkup(this);
    }    
    
    /* Convenience methods */

   public void repaintViews() {
      // A root that is not attached to a document has no views to repaint.
      if(document == null)
         return;
      DocumentView views[] = document.getOwner().getComponents();
      for(int i = 0; i < views.length; i++) {
         // Views that do not show this layer are skipped.
         if(views[i].isLayerVisible(canvas)){
           views[i].getComponent().repaint();
        }
      }
   }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
        in.defaultReadObject();
        // Restores the update listener lost with the transient listener list.
        addListener(new MarkupUpdateListener(this, null));
    }

}
