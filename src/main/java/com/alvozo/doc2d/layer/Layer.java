/*
 * Holds a layer's element tree under a root ObjectGroup, plus indexed background and bevel tables,
 * glyph values waiting to be flushed, and a property map. cloneAtZoom builds a copy whose subtrees
 * are moved into a GroupCache and replaced by Integer ids. Painting such a copy calls loadGroup,
 * which queues the id on pendingLoads and blocks on loaderCache until the GroupLoader started by
 * startLoader has stored the group. writeReplace serializes through CompressedObject, and
 * readCache and writeCache must handle the same fields in the same order.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.cache.Cacheable;
import com.alvozo.doc.StartDocumentRender;
import com.alvozo.doc.model.DocumentObject;
import com.alvozo.doc2d.GroupCache;
import com.alvozo.util.Config;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Tool;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * The Layer class maintains the list of {@link LayerElement}s. The elements are stored
 * as a tree of {@link ObjectGroup}s. A layer is responsible for painting its elements
 * to the given Graphics2D context. The Layer also stores tables of backgrounds
 * and bevels.
 *
 *
 * @see ObjectGroup
 * @see LayerElement
 * @see LayerViewer
 */
public class Layer extends DocumentObject implements Cacheable, Serializable, PropertyChangeListener, Cloneable {

    /**
     * Transient, so a deserialized layer flushes its pending glyphs again on the next initialize.
     */
    transient boolean initialized;

    Vector backgrounds;

    Vector bevels;

    ObjectGroup rootGroup;

    /**
     * Table of fetched groups, sized by initLoaderCache; loadGroup synchronizes on it and the
     * GroupLoader fills it, so it has to be created before either is used.
     */
    SlotTable loaderCache;

    /**
     * Queue of group ids to fetch, shared with the GroupLoader; ids demanded by loadGroup go to
     * the front, prefetch ids from cloneAtZoom to the back.
     */
    LinkedList pendingLoads;

    transient GroupLoader loader;

    GroupCache groupCache;

    public final static int MODE_ONE = 1;

    public final static int MODE_TWO = 2;

    int mode;

    Rectangle bounds;

    GlyphCache source;

    PendingGlyphs store;

    Map properties;

    static Config CONFIG = Config.load("Document");

    /**
     * A value of zero or less makes writeReplace serialize the layer without compression.
     */
    static int compressionLevel = CONFIG.getInt("CompressionLevel");

    boolean cached;

    private boolean modified;

    StartDocumentRender context;


    /**
     * For use by subclasses
     */
	protected Layer() {
		cached = false;
        initialized = false;
    }

    public Layer(String s) {
        super(s);
        cached = false;
        backgrounds = new Vector();
        bevels = new Vector();
        rootGroup = new ObjectGroup((short)0,false);
        properties = new Hashtable();
        store = new PendingGlyphs();
        pendingLoads = new LinkedList();
        loaderCache = null;
        loader = null;
        groupCache = null;
        modified = false;
    }

    public Layer cloneAtZoom(GroupCache groupCache,int zoom,int minTiles,int maxTiles) {
        //
        //  Walk the root group tree of a clone. Groups that are flat or
        //  small enough are stored in the group cache and replaced in
        //  the tree by their id.
        //
        //  If only one tile is targeted, the clone keeps the root group as is.
        //

        Layer layer2;
        try {
            layer2 = (Layer)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        ObjectGroup root = getRootGroup();
        // With 1000 elements in all, 400 objects, zoom 4, minTiles 8 and maxTiles 64, t is 100 and
        // is then capped at 64, so maxTiss = 1000/64 = 15.625 and non-root groups of up to 15
        // elements are stored whole.
        int n = root.countAll();
        int t = root.countObjects()/zoom;
        if (t < minTiles) t = minTiles;
        if (t > maxTiles) t = maxTiles;
        float maxTiss = (float)n/t;
        int index = 0;
        LinkedList pendingGroups = new LinkedList();

        // Breadth-first walk: groups are taken from the front and their children are added at the
        // back, so ids grow level by level and appendLoad queues them in that order.
        pendingGroups.addLast(root);
        do {

            ObjectGroup group = (ObjectGroup)pendingGroups.removeFirst();
            //
            //  Special case: with a single target tile the root group
            //                is kept in the new layer.
            //
            if ((t == 1)&&(group == root))
                return layer2;

            // The root is stored only when flat. A stored group's parent was set when that parent
            // was expanded in the else branch, and a group with no parent ends the method with
            // null.
            if (group.isFlat()||((group.countAll() <= maxTiss)&&(group!=root))) {
                //
                //  Store group into the group cache and
                //  replace it in the tree by its id
                //
                Integer id = new Integer(index);
                try {
                    groupCache.put(id,group);
                    group.setCompressed(true);
                    layer2.appendLoad(id);
                } catch (RemoteException e) {
                    System.out.println("RemoteException on GroupCahce");
                    // continue jumps to the loop test without advancing index or replacing the
                    // group in its parent's list.
                    continue;
                }

                ObjectGroup parent = group.getParent();
                if (parent == null) return null;
                List list = parent.getChildren();
                // The child entry becomes the Integer id, which paint later recognizes and
                // resolves through loadGroup.
                list.set(list.indexOf(group),id);
                index++;

            } else {
                //  Else append children to pendingGroups list
                //  and set their parent
                //
                pendingGroups.addAll(pendingGroups.size(),group.getChildren());
                // Every child of an expanded group must be an ObjectGroup for this cast.
                Iterator iterator = group.getChildren().iterator();
                while (iterator.hasNext()) {
                    ObjectGroup child = (ObjectGroup)iterator.next();
                    child.setParent(group);
                }
            }

        } while (!pendingGroups.isEmpty());

        // The loader table is sized to the number of stored groups, which hold ids 0 to index-1.
        int c = index;
        layer2.setCached(true);
        layer2.initLoaderCache(c);
        return layer2;

    }

    public void setContext(StartDocumentRender doc) {
        context = doc;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean state) {
        cached = state;
    }

    public ObjectGroup getRootGroup()  {
        return rootGroup;
    }

    public void setRootGroup(ObjectGroup rootGroup)  {
        this.rootGroup = rootGroup;
    }

    public ObjectGroup loadGroup(Integer id) {
        int index = id;
        // Calling prependLoad while holding loaderCache locks loaderCache, then pendingLoads,
        // matching the order GroupLoader takes them; the front position makes the loader fetch
        // this group before queued prefetches.
        synchronized (loaderCache) {
            if ((loaderCache.get(index) != null)&&(loaderCache.get(index).getGroup() != null)) {
                return loaderCache.get(index).getGroup();
            }
            prependLoad(id);
            while ((loaderCache.get(index) == null)||(loaderCache.get(index).getGroup() == null)) {
                try {
                    // wait releases loaderCache so the loader can store the slot; the loader
                    // notifies after every put, every skipped id and every empty queue.
                    loaderCache.wait();
                } catch (InterruptedException e) {
                    return null;
                }
                // Whenever the slot is still empty and the id is no longer queued, for example
                // after a stopLoadingVector clear, the id is requeued so a demanded group is still
                // fetched.
                if ((loaderCache.get(index) == null)||(loaderCache.get(index).getGroup() == null)) {
                    synchronized (pendingLoads) {
                        if (!pendingLoads.contains(id)) prependLoad(id);
                    }
                }
            }
            return loaderCache.get(index).getGroup();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public LinkedList getPendingLoads() {
        return pendingLoads;
    }


    /**
     * Returns whether this layer is marked as modified.
     *
     * @return boolean
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean state) {
        modified = state;
    }

    public void initialize() {
        if (initialized) return;

        try {
            // Moves glyph values gathered by setValues into the source cache; on failure
            // initialized stays false, so the next call retries.
            store.flushTo(source);
        } catch (LayerException e) {
        	throw new LayerRuntimeException(e.toString());
        }
        initialized = true;
    }

    public void reset() {
      // Only MODE_TWO layers are prepared; the walk uses list as a stack, calls prepare on each
      // ColoredObject and passes over Integer ids of stored groups.
      if (mode!=Layer.MODE_TWO) return;
      
      LinkedList list = new LinkedList();
      list.addFirst(rootGroup);
      do {
        ObjectGroup group = (ObjectGroup)list.removeFirst();
        List children = group.getChildren();
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
          Object o = iterator.next();
          if (o instanceof ColoredObject) {
            ColoredObject object = (ColoredObject)o;
            object.prepare();
          }
          else if (o instanceof ObjectGroup) {
            list.addFirst(o);
          }
        }
      } while (!list.isEmpty());
    }
  
    public void paint(Graphics2D g,LayerViewer viewer) {
      initialize();
      Graphics2D g2 = g;
      g.getTransform();
      // Cached layers outside MODE_TWO are drawn by an explicit depth-first walk that resolves
      // stored ids; all other layers paint the whole tree in one call.
      if ((mode!=Layer.MODE_TWO)&&(cached)) {
        LinkedList list = new LinkedList();
        LinkedList clips = new LinkedList();
        // Each group is visited twice: while unlocked, it is marked locked and its clip and
        // children are pushed; while locked, it is popped together with its clip.
        rootGroup.lockRecursively(false);
        list.addFirst(rootGroup);
        do {
          Object o = list.getFirst();
          if (o instanceof Integer) {
            list.removeFirst();
            ObjectGroup group = loadGroup((Integer)o);
            if (group == null) return;
            // Only the innermost pushed clip shape is intersected with the current clip, and the
            // saved clip is restored after each paint.
            Shape clip = g2.getClip();
            if (!clips.isEmpty())
              g2.clip((Shape)clips.getFirst());
            group.paint(this,g2,viewer);
            g2.setClip(clip);
          }
          else if (((ObjectGroup)o).isLocked()) {
            list.removeFirst();
            if (((ObjectGroup)o).getClipShape(this)!=null)
              clips.removeFirst();
          }
          else {
            ((ObjectGroup)o).setLocked(true);
            Shape clipShape = ((ObjectGroup)o).getClipShape(this);
            if (clipShape!=null)
              clips.addFirst(clipShape);
            if (!((ObjectGroup)o).isPlain()) {
              // Running the iterator to the end and then back pushes the children in reverse, so
              // they come off the stack in list order. Child groups are unlocked so each gets its
              // first visit, and children here must be ObjectGroups or Integer ids.
              ListIterator i = ((ObjectGroup)o).getChildren().listIterator();
              while (i.hasNext())
                i.next();
              while (i.hasPrevious()) {
                Object o1 = i.previous();
                if (o1 instanceof ObjectGroup)
                  ((ObjectGroup)o1).setLocked(false);
                list.addFirst(o1);
              }
            }
            else {
              Shape clip = g2.getClip();
              if (!clips.isEmpty())
                g2.clip((Shape)clips.getFirst());
              ((ObjectGroup)o).paint(this,g2,viewer);
              g2.setClip(clip);
            }
          }
        } while (!list.isEmpty());
      }
      else {
        rootGroup.paint(this,g2,viewer);
      }
    }

    public Rectangle computeBounds() {
        // Bounds are computed once and then kept; if none are found the field stays null and the
        // next call computes again.
        if (bounds != null)
            return bounds;
        Rectangle2D bounds = rootGroup.computeBounds(this);
        if (cached) {
            try {
                // For a cached layer the cache's bounds are merged in, so (0,0,10,10) and
                // (5,5,20,20) give (0,0,25,25); a RemoteException leaves only the local bounds.
                Rectangle2D b2 = groupCache.getBounds(this);
                if (bounds == null) {
                    bounds = b2;
                } else {
                    bounds = bounds.createUnion(b2);
                }
            } catch (RemoteException e) {
            }
        }
        setBoundsFrom(bounds);
        return this.bounds;
    }

    public void setBoundsFrom(Rectangle2D bounds) {
        if (bounds==null)
            return;
        this.bounds = bounds.getBounds();
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperty(Object key,Object value) {
        properties.put(key,value);
    }

    public void setSource(GlyphCache source){
        this.source = source;
  }
  public GlyphCache getSource() {
		return source;
    }

    public synchronized short addBackground(LineStyleRenderer bg) {
        // Returns the index of the new entry; synchronization keeps the add and the size read
        // together. Indexes above 32767 wrap in the short cast.
        backgrounds.add(bg);
        return (short)(backgrounds.size()-1);
    }

    public synchronized short addBevel(HatchPattern b) {
        bevels.add(b);
        return (short)(bevels.size()-1);
    }

    public void setValues(String type,short state,short[] values) {
        store.addGlyphs(type,state,values);
    }


  Object writeReplace()
      throws ObjectStreamException {
      try {
          // While CompressedObject writes this layer, serialization calls writeReplace on it
          // again, and returning this then stops endless wrapping.
          if ((compressionLevel <= 0)||(CompressedObject.writing == this))
              return this;
          if (cached) {
              GroupCache g = groupCache;
              // groupCache is cleared during compression so it is not written into the compressed
              // bytes. It is restored in finally even on failure and carried beside those bytes in
              // the GroupRef.
              groupCache = null;
              GroupRef groupRef;
              try {
                  groupRef = new GroupRef(new CompressedObject(this,compressionLevel),g);
              } finally {
                  groupCache = g;
              }
              return groupRef;
          } else {
              return new CompressedObject(this,compressionLevel);
          }
      } catch (IOException e) {
    	  e.printStackTrace();
          InvalidObjectException x = new InvalidObjectException(e.toString());
          x.initCause(e);
          throw x;
      }
  }

    public Tool findAt(Point p, DocumentView view) {
        Tool tool = rootGroup.findHandle(p, this, view.getTransform());
        return tool;
    }

    public void startLoader() {
        // Creates the loader once per instance; loader is transient, so a deserialized layer
        // starts a new one. loaderCache should already be set, since the loader locks it.
        if (loader == null)
            loader = new GroupLoader(groupCache,pendingLoads,loaderCache);
    }

    public void setGroupCache(GroupCache groupCache) {
        this.groupCache = groupCache;
    }
    public void printGroupCacheClass(){System.out.println(groupCache.getClass().getName());}

    public void initLoaderCache(int capacity) {
        loaderCache = new SlotTable(capacity);
    }

    public void prependLoad(Integer i) {
        synchronized (pendingLoads) {
            pendingLoads.addFirst(i);
            // notifyAll wakes a loader waiting on an empty queue; appendLoad does not notify, so
            // appended ids wait for another wake-up or for the loader's next pass.
            pendingLoads.notifyAll();
        }
    }

    public void appendLoad(Integer i) {
        synchronized (pendingLoads) {
            pendingLoads.addLast(i);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // A stopLoadingVector event drops all queued ids and wakes both the loader and loadGroup
        // waiters; waiters still missing their group requeue it.
        if (!event.getPropertyName().equals("stopLoadingVector")) {
            return;
        }
        synchronized (pendingLoads) {
            if (pendingLoads.isEmpty()) return;
            pendingLoads.clear();
            pendingLoads.notifyAll();
        }
        if (loaderCache != null) {
            synchronized (loaderCache) {
                loaderCache.notifyAll();
            }
        }
    }

    public void finalize() throws Throwable {
        super.finalize();
        loader.cancel();
    }

    //
    //  Cacheable support
    //

    public List getChildren() {
        return rootGroup.getCacheableObjects();
    }

    public void readCache(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeCache writes them, so a change to one order
        // needs the same change in the other.
        super.readCache(in);
        backgrounds = (Vector)in.readObject();
        bevels = (Vector)in.readObject();
        rootGroup = (ObjectGroup)in.readObject();
        mode = in.readInt();
        bounds = (Rectangle)in.readObject();
        store = (PendingGlyphs)in.readObject();
        store.setUseDefaultSerialization(true);
        properties = (Map)in.readObject();
        cached = in.readBoolean();
        modified = in.readBoolean();
        in.close();
    }

    public void writeCache(ObjectOutputStream out)
            throws IOException {
        super.writeCache(out);
        out.writeObject(backgrounds);
        out.writeObject(bevels);
        out.writeObject(rootGroup);
        out.writeInt(mode);
        out.writeObject(bounds);
        out.writeObject(store);
        out.writeObject(properties);
        out.writeBoolean(cached);
        out.writeBoolean(modified);
        out.close();
    }

}
