/*
 * Holds an ordered list of layer elements, possibly nested groups, and paints them under an
 * optional clip that comes from a stored shape, the first child's shape or a ShapeGeometry
 * provider. A second list, interactiveChildren, holds the children that findHandle searches for
 * pointer handles. Bounds and the widest child extent are computed together by updateBounds and
 * cached behind boundsValid, and paint uses them to skip children outside the clip. regroup and
 * splitGroups restructure large groups into nested subgroups sized by configured limits, and
 * serialization writes the lists and clip by hand, optionally replaced by a compressed form.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.cache.CacheableDrawObj;
import com.alvozo.client.PrintAction;
import com.alvozo.util.Config;
import com.alvozo.util.Utility;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import com.alvozo.cache2.Tool;

public class ObjectGroup extends LayerElement implements HandleFinder, Serializable {

    List children;
    /**
     * Non-group HandleFinder children, plus nested groups that hasInteractive found to contain
     * interactive content.
     */
    List interactiveChildren;
    boolean clipToFirst;
    Shape clipShape;
    ShapeGeometry clipProvider;
    /**
     * Cached result of countAll; 0 means not yet counted.
     */
    int objectCount;

    transient ObjectGroup parentGroup;
    transient boolean compressed = false;
    public transient boolean locked;
    transient Rectangle2D bounds;
    /**
     * Largest getExtent among the children counted in bounds, filled by updateBounds.
     */
    transient double maxWidth;
    transient boolean boundsValid;

    static Config config = Config.load("Document");
    static int maxObjectsPerGroup;
    static int maxGroupsPerGroup;
    static int compressionLevel;

    static {
        // If a lookup throws, the trace is printed and the limits not yet read keep Java's default
        // 0.
        try {
            maxObjectsPerGroup = config.getInt("VectorRegrouping.MaxNumberOfObjectsPerGroup", 100);
            maxGroupsPerGroup = config.getInt("VectorRegrouping.MaxNumberOfGroupsPerGroup", 15);
            compressionLevel = config.getInt("CompressionLevel", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ObjectGroup(short order, boolean clipToFirst) {
        super(order);
        this.children = new Vector();
        this.interactiveChildren = new Vector();
        this.clipToFirst = clipToFirst;
        this.clipShape = null;
        this.clipProvider = null;
        this.objectCount = 0;
    }

    public void add(LayerElement e) {
        children.add(e);
        // Nested groups are left out here; hasInteractive adds them later when they contain
        // interactive content.
        if (e instanceof HandleFinder && !(e instanceof ObjectGroup)) {
            interactiveChildren.add(e);
        }
    }

    public void remove(LayerElement e) {
        children.remove(e);
        interactiveChildren.remove(e);
    }

    public void insert(int index, LayerElement e) {
        // The element is wrapped in a new single-child group at index, while an interactive
        // element is registered directly in this group's interactiveChildren.
        ObjectGroup group = new ObjectGroup(order, false);
        group.add(e);
        children.add(index, group);
        if (e instanceof HandleFinder && !(e instanceof ObjectGroup)) {
            interactiveChildren.add(e);
        }
    }

    /**
     * Returns true if this group or any nested group has interactive children, appending each such
     * nested group to interactiveChildren so findHandle can descend into it.
     */
    public boolean hasInteractive() {
        boolean interactive = !interactiveChildren.isEmpty();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            LayerElement le = (LayerElement)it.next();
            if (le instanceof ObjectGroup && ((ObjectGroup)le).hasInteractive()) {
                interactiveChildren.add(le);
                interactive = true;
            }
        }

        return interactive;
    }

    public List getChildren() {
        return children;
    }

    public List getInteractiveChildren() {
        return interactiveChildren;
    }

    public void replace(LayerElement old, Integer index) {
        if (children.contains(old)) {
            // The Integer replaces the element in place, so both lists can then hold non-element
            // entries that updateBounds and getCacheableObjects skip.
            children.set(children.indexOf(old), index);
        }
        if (interactiveChildren.contains(old)) {
            interactiveChildren.set(interactiveChildren.indexOf(old), index);
        }
    }

    public boolean isFlat() {
        Iterator it = children.iterator();
        while (it.hasNext()) {
            LayerElement element = (LayerElement)it.next();
            if (element instanceof ObjectGroup) {
                return false;
            }
        }
        return true;
    }

    /**
     * False if the first child is an ObjectGroup or an Integer.
     */
    public boolean isPlain() {
        if (children.size() > 0) {
            Object o = null;
            try {
                o = children.get(0);
            } catch (IndexOutOfBoundsException e) {
            }

            if (o != null && (o instanceof ObjectGroup || o instanceof Integer)) {
                return false;
            }
        }
        return true;
    }

    public int countObjects() {
        // A group with no nested groups counts as one object; otherwise only nested groups
        // contribute, e.g. children [element, flat group, flat group] give 2.
        if (isFlat()) {
            return 1;
        } else {
            int count = 0;
            Iterator it = children.iterator();
            while (it.hasNext()) {
                LayerElement element = (LayerElement)it.next();
                if (element instanceof ObjectGroup) {
                    count += ((ObjectGroup)element).countObjects();
                }
            }
            return count;
        }
    }

    public void drawTransformed(Layer layer, Graphics2D g2, LayerViewer viewer, AffineTransform transform) {
        AffineTransform oldTransform = g2.getTransform();
        // Replaces rather than concatenates the current transform, so transform is the complete
        // mapping used while painting.
        g2.setTransform(transform);
        paint(layer, g2, viewer);
        g2.setTransform(oldTransform);
    }

    public void paint(Layer layer, Graphics2D g2, LayerViewer viewer) {
        LayerRuntimeException firstException = null;
        viewer.setOrder(order);

        // Apply clipping
        Shape oldClip = g2.getClip();
        // Clip precedence while painting: a stored clipShape, then the first child's shape when
        // clipToFirst is set, then the clip provider.
        Shape clipShape = null;
        if (this.clipShape != null) {
            clipShape = this.clipShape;
        } else if (clipToFirst) {
            clipShape = ((LayerElement)children.get(0)).getShape(layer);
            if (clipShape == null) {
                System.out.println("Null clip shape");
                new Exception().printStackTrace();
            }
        } else if (clipProvider != null) {
            clipShape = clipProvider.getShape();
        }

        if (clipShape != null) {
            // Intersects with the existing clip, which is restored from oldClip after the loop.
            g2.clip(clipShape);
        }

        Shape clip = g2.getClip();
        Rectangle2D clipBounds = clip.getBounds2D();

        // Widen the clip bounds by the widest line so outlines at the edge are still drawn
        double width = getExtent(layer) / Utility.calculateTransformScaleX(g2.getTransform());
        Rectangle2D expectedBounds = new Rectangle2D.Double(clipBounds.getX() - width, clipBounds.getY() - width,
                                                            clipBounds.getWidth() + width * 2,
                                                            clipBounds.getHeight() + width * 2);

        // Only the objects that are inside the clip rectangle are drawn
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            // In draft mode with no print job from PrintAction the method returns at the first
            // child, so no child is painted.
            if (viewer.isDraft() && PrintAction.getPrinterJob() == null) { return; }
            LayerElement element = (LayerElement)iterator.next();
            Rectangle2D childBounds = element.computeBounds(layer);
            boolean isVisible = true;

            // First object is assumed to be the clip shape
            if (clipToFirst && element == (LayerElement)children.get(0) && clipProvider == null) {
                isVisible = false;
            }
            // Children reporting null bounds are not culled.
            if (childBounds != null && !expectedBounds.intersects(childBounds)) {
                isVisible = false;
            }

            if (isVisible) {
                try {
                    element.paint(layer, g2, viewer);
                } catch (LayerRuntimeException ex) {
                    if (firstException == null) {
                        firstException = ex;
                    }
                }
            }
        }

        g2.setClip(oldClip);

        if (firstException != null) {
            throw firstException;
        }
    }
    
    
    /**
     * Null on either side is treated as empty: the other rectangle is returned as is.
     */
    private Rectangle2D union(Rectangle2D bounds, Rectangle2D childBounds) {
        if(bounds == null)
            bounds = childBounds;
        else if(childBounds != null)
            bounds = bounds.createUnion(childBounds);
        
        return bounds;
    }
    

    void updateBounds(Layer layer) {
        // Children whose bounds miss the clip shape are left out of both the bounds and maxWidth.
        Shape clipShape = getClipShape(layer);
        bounds = null;
        maxWidth = 0;

        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // Skips entries that replace has turned into Integer values.
            if(!(obj instanceof LayerElement))
              continue;
            LayerElement element = (LayerElement)obj;
            Rectangle2D childBounds = element.computeBounds(layer);

            if (childBounds == null) { continue; }

            boolean isVisible = true;
            if (clipShape != null && !clipShape.intersects(childBounds)) {
                isVisible = false;
            }

            if (isVisible) {
                bounds = union(bounds, childBounds);

                double width = element.getExtent(layer);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }

        }

        // When the children extend over the whole clip, the result shrinks to the clip's integer
        // bounds, e.g. children spanning (0,0,500,500) under a clip of (10,10,100,100) give
        // (10,10,100,100).
        if (clipShape != null && bounds != null && bounds.contains(clipShape.getBounds())) {
            bounds = clipShape.getBounds();
        }

        // Bounds and maxWidth stay cached while boundsValid is true; a deserialized group starts
        // with it false since it is transient.
        boundsValid = true;
    }

    public Rectangle2D computeBounds(Layer layer) {
        if (!boundsValid) {
            updateBounds(layer);
        }
        return bounds;
    }

    public double getExtent(Layer layer) {
        if (!boundsValid) {
            updateBounds(layer);
        }
        return maxWidth;
    }

    public Tool findHandle(Point point, Layer layer, AffineTransform transform) {

        Tool tool = null;
        // Searched from the last-added entry backwards, and the first non-null tool wins.
        ListIterator iterator = interactiveChildren.listIterator(interactiveChildren.size());
        while (iterator.hasPrevious() && tool == null) {
            HandleFinder handleFinder = (HandleFinder)iterator.previous();

            tool = handleFinder.findHandle(point, layer, transform);
        }

        return tool;
    }

    public void regroup() {
        // Consecutive non-group children are packed into new flat groups of at most
        // maxObjectsPerGroup, while each nested group ends the current pack and is kept in place;
        // e.g. with a limit of 100, a run of 250 elements becomes groups of 100, 100 and 50.
        int count = 0;

        ObjectGroup currentGroup = null;
        Vector newChildren = new Vector();

        for (int i = 0; i < children.size(); i++) {
            LayerElement element = (LayerElement)children.get(i);
            if (element instanceof ObjectGroup) {
                // Only nested groups that contain groups are regrouped; flat ones are kept as they
                // are.
                if (!((ObjectGroup)element).isFlat()) {
                    ((ObjectGroup)element).regroup();
                }
                if (currentGroup != null) {
                    newChildren.add(currentGroup);
                    count = 0;
                    currentGroup = null;
                }

                newChildren.add(element);
            } else {
                if (currentGroup == null) {
                    currentGroup = new ObjectGroup(order, false);
                }

                currentGroup.add(element);

                count++;
                if (count >= maxObjectsPerGroup) {
                    newChildren.add(currentGroup);
                    count = 0;
                    currentGroup = null;
                }
            }
        }
        if (currentGroup != null) {
            newChildren.add(currentGroup);
        }
        children = newChildren;
        // interactiveChildren is reset empty; the packed elements are registered in their new
        // groups, and hasInteractive can append those groups here again.
        interactiveChildren = new Vector();
    }

    /**
         * Splits up an array of objects into smaller subgroups
         * */
    public void splitGroups() {
        // Local copy of the static limit, with 15 as the config fallback.
        int maxGroupsPerGroup = ObjectGroup.maxGroupsPerGroup;

        // No objects
        if (this.isEmpty()) {
            return;
        }

        // Only works for arrays of objectgroups
        if (!(this.children.get(0) instanceof ObjectGroup)) {
            return;
        }

        int numberOfObjectGroups = this.children.size();
        // Only needed in situations where the group is large
        if (numberOfObjectGroups > maxGroupsPerGroup) {
            int subGroupCount;

            // Below maxGroupsPerGroup^2 children only as many subgroups as needed
            // are used, otherwise maxGroupsPerGroup subgroups.
            if (numberOfObjectGroups < maxGroupsPerGroup * maxGroupsPerGroup) {
                // E.g. with a limit of 15, 40 children give (39/15)+1 = 3 subgroups, and 300
                // children, at or above 225, give 15.
                subGroupCount = ((numberOfObjectGroups - 1) / maxGroupsPerGroup) + 1;
            } else {
                subGroupCount = maxGroupsPerGroup;
            }
            List newObjectGroups = new Vector();

            // Spread the children evenly over the subgroups
            int objectsPerGroup = ((numberOfObjectGroups - 1) / subGroupCount) + 1;

            // Split them up into subGroupCount groups
            for (int i = 0; i < subGroupCount; i++) {
                ObjectGroup newObjectGroup = new ObjectGroup(this.order, false);
                int startingIndex = i * objectsPerGroup;
                int endingIndex = (i + 1) * objectsPerGroup;
                if (endingIndex > numberOfObjectGroups) {
                    endingIndex = numberOfObjectGroups;
                }
                for (int j = startingIndex; j < endingIndex; j++) {
                    newObjectGroup.add((LayerElement)this.children.get(j));
                }
                newObjectGroups.add(newObjectGroup);
            }
            // The new subgroups are then split in turn below when their first child is a group, so
            // 300 children in 15 subgroups of 20 split again into 2 of 10.
            this.children = newObjectGroups;
        }

        // Go down through the current group and run for the children
        Iterator groupIt = this.children.iterator();
        while (groupIt.hasNext()) {
            LayerElement layerElement = (LayerElement)groupIt.next();
            if (layerElement instanceof ObjectGroup) {
                ((ObjectGroup)layerElement).splitGroups();
            }
        }
    }

    /**
         * Resolves the clip shape once, recursively; a group clipped to its first child
         * removes that child.
         */
    public void prepareClip(Layer layer) {
        if (this.clipProvider == null) {
            Iterator clipIterator = this.children.iterator();
            while (clipIterator.hasNext()) {
                LayerElement clipChild = (LayerElement)clipIterator.next();
                if (clipChild instanceof ObjectGroup) {
                    ((ObjectGroup)clipChild).prepareClip(layer);
                }
            }

            if (this.clipToFirst) {
                this.clipShape = ((LayerElement)this.children.get(0)).getShape(layer);
                // The clip child is removed once its shape is stored, and clipToFirst is cleared
                // so paint and getClipShape use clipShape from now on.
                this.children.remove(0);
                this.clipToFirst = false;
            }
        } else {
            // With a provider, nested groups are not visited and the provider's current shape is
            // frozen into clipShape.
            if (this.clipToFirst) {
                this.clipShape = this.clipProvider.getShape();
                this.clipToFirst = false;
            }
        }

    }

    /**
     * Current clip: the first child's shape, the clip provider's shape or the stored clip shape.
     */
    public Shape getClipShape(Layer layer) {
        Shape clipShape;
        // Checked in the order clipToFirst, provider, stored clipShape; updateBounds uses this to
        // cull children.
        if (clipToFirst) {
            clipShape = ((LayerElement)children.get(0)).getShape(layer);
        } else if (clipProvider != null) {
            clipShape = clipProvider.getShape();
        } else {
            clipShape = this.clipShape;
        }
        return clipShape;
    }

    void setClipShape(Shape clipShape) {
        // Ignored while the first child supplies the clip.
        if (!this.clipToFirst) {
            this.clipShape = clipShape;
        }
    }

    public void setClipProvider(ShapeGeometry clipProvider) {
        // Clearing clipToFirst makes the first child a normal painted child again.
        this.clipProvider = clipProvider;
        this.clipToFirst = false;
    }

    /**
     * A special empty Clip group only has the clip object
     */
    public boolean isEmpty() {
        boolean isEmpty = this.children.isEmpty();
        if (isEmpty == false) {
            // A clipToFirst group whose only child is the clip source has nothing to paint.
            if (this.clipToFirst == true && this.children.size() == 1) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
         * Counts all elements, nested groups included; the result is cached.
         */
    public int countAll() {
        // An empty group counts 0 and is recounted on every call.
        if (this.objectCount > 0) {
            return this.objectCount;
        }
        Iterator layerIterator = this.children.iterator();
        while (layerIterator.hasNext()) {
            LayerElement group = (LayerElement)layerIterator.next();
            if (group instanceof ObjectGroup) {
                // Each nested group adds itself plus its own count, e.g. two elements and a group
                // of three give 2 + 1 + 3 = 6.
                this.objectCount += 1 + ((ObjectGroup)group).countAll();
            } else {
                this.objectCount += 1;
            }
        }
        return this.objectCount;
    }

    public void lockRecursively(boolean lock) {

        this.locked = lock;
        // Children get this group's new lock value; non-group children have no lock flag here.
        for (Object child : this.children) {
            if (child instanceof ObjectGroup) {
                ((ObjectGroup)child).lockRecursively(locked);
            }
        }
    }

    public void setLocked(boolean lock) {
        this.locked = lock;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setParent(ObjectGroup parent) {
        this.parentGroup = parent;
    }

    public ObjectGroup getParent() {
        return this.parentGroup;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    Object writeReplace() throws ObjectStreamException {
        try {
            // CompressedObject.writing equal to this means the group itself is being written, so
            // no replacement is made again; on an IOException the group is written uncompressed.
            if (compressed && compressionLevel > 0 && CompressedObject.writing != this) {
                return new CompressedObject(this, compressionLevel);
            } else {
                return this;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Field order here must match readObject; the clip shape is preceded by a presence flag so
        // a null clip is written as false alone.
        out.writeObject(children);
        out.writeObject(interactiveChildren);
        out.writeBoolean(clipToFirst);
        if (clipShape == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            writeShape(out, clipShape);
        }
        out.writeObject(clipProvider);
        out.writeInt(objectCount);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        children = (List)in.readObject();
        interactiveChildren = (List)in.readObject();
        clipToFirst = in.readBoolean();
        if (in.readBoolean()) {
            this.clipShape = readPath(in);
        }
        clipProvider = (ShapeGeometry)in.readObject();
        // Transient fields such as parentGroup, locked and bounds come back at their defaults, so
        // bounds are recomputed on first use.
        objectCount = in.readInt();
    }

    /**
     * recursive descent 
     */
    public List getCacheableObjects() {
        // Collects CacheableDrawObj elements from nested groups recursively, then also from
        // interactiveChildren, skipping non-element entries.
        List result = new Vector();

        for (Object child : this.getChildren()) {
            if(!(child instanceof LayerElement))
                continue;
            
            LayerElement element = (LayerElement)child;
            if (element instanceof ObjectGroup) {
                result.addAll(((ObjectGroup)element).getCacheableObjects());
            } else if (element instanceof CacheableDrawObj) {
                result.add(element);
            }
        }

        // Look at interactive children
        for (Object child : this.getInteractiveChildren()) {
            if(!(child instanceof LayerElement))
                continue;
            LayerElement element = (LayerElement)child;
            if (element instanceof ObjectGroup) {
                result.addAll(((ObjectGroup)element).getCacheableObjects());
            } else if (element instanceof CacheableDrawObj) {
                result.add(element);
            }
        }

        return result;
    }
}
