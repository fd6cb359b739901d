package com.alvozo.doc;

import com.alvozo.banner.Banner;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.Painter;
import com.alvozo.cache2.Renderer;
import com.alvozo.cache2.Tool;
import com.alvozo.cache2.ToolFactory;
import com.alvozo.cache2.ViewOption;
import com.alvozo.client.DocumentApi;
import com.alvozo.client.PrintSettings;
import com.alvozo.client.SelectionHighlighter;
import com.alvozo.doc2d.Document2DView;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Abstract view over one AbstractDocument. Its own view properties take precedence over the
 * document's, renderers are kept ordered by priority, and painting draws the layers first, then
 * the renderers, then the banners. As a ToolFactory it hit-tests renderers before layers.
 */
public abstract class DocumentView implements com.alvozo.cache2.DocumentView, Painter, ToolFactory {

    /**
     * Field document
     */
    public AbstractDocument document;
    /**
     * Field layerMap
     */
    protected Map layerMap;
    /**
     * Field layers
     */
    protected List layers;
    /**
     * Field canvas
     */
    protected DocPanel canvas;

    /**
     * Field changeSupport
     */
    protected PropertyChangeSupport changeSupport;
    /**
     * Field viewProperties
     */
    protected Map viewProperties;
    /**
     * Field markupManager
     */
    protected MarkupManager markupManager = null;

    /**
     * Field printing
     */
    private boolean printing;

    /**
     * Constructor DocumentView creates a new DocumentView instance.
     *
     * @param document of type AbstractDocument
     */
    public DocumentView(AbstractDocument document) {
        // Only this constructor creates layerMap, viewProperties and changeSupport. With the
        // protected no-argument constructor they stay null until a subclass sets them. layers is
        // never set here.
        this.document = document;
        layerMap  = new HashMap();
        // Hashtable rejects null keys and values, so putProperty with a null value throws
        // NullPointerException.
        viewProperties = new Hashtable();
        changeSupport = new PropertyChangeSupport(this);
    }  // end constructor

    /**
     * Constructor DocumentView creates a new DocumentView instance.
     */
    protected DocumentView() {
    }  // end constructor 

    /**
     * abstract method getOwner
     *
     * @return com.alvozo.cache2.DocumentView
     */
    public abstract com.alvozo.cache2.DocumentView getOwner();

    /**
     * Method getDocument returns the document of this DocumentView object.
     *
     * @return the document (type Document2) of this DocumentView object.
     */
    public Document2 getDocument() {
        return document;
    }// end getDocument


    /**
     * Method getLayers returns the layers of this DocumentView object.
     *
     * @return the layers (type List) of this DocumentView object.
     */
    public List getLayers() {
        return layers;
    } // end getLayers

    /**
     * Method setMarkupManager sets the markup manager of this DocumentView object.
     *
     * @param m (MarkupManager) - the markup manager to be set
     */
    public void setMarkupManager(MarkupManager m) {
        markupManager = m;
    }


    /**
     * Method getMarkupManager returns the markup manager of this DocumentView object.
     *
     * @return the markup manager (type MarkupManager) of this DocumentView object.
     */
    public MarkupManager getMarkupManager() {
        return markupManager;
    }

    /**
     * abstract method setPropertyChecked
     *
     * @param key Object
     * @param value Object
     *
     * @throws DocumentException
     */
    public abstract void setPropertyChecked(Object key, Object value)
            throws DocumentException;

    /**
     * Method hasProperty -- check if given property is valid for this class.
     *
     * @param   key (Object) - the property to test.
     * @return true if property is valid, false if property is not valid for the current layers.
     */
    public boolean hasProperty(Object key) {
        // SCALE_TO_GRAY is supported only when every entry of layers is a Layer whose mode is not
        // 1. A null layers list allows it, and every other key is always allowed.
        if ((key instanceof ViewOption) &&
                (((ViewOption)key).equals(ViewOption.SCALE_TO_GRAY))) {
            if (layers != null) {
                for (Iterator i = layers.iterator(); i.hasNext(); ) {
                    Object obj = i.next();

                    if (obj instanceof Layer) {
                        int lType = ((Layer)obj).getMode();

                        if (lType == 1) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Method repaintCanvas clears the canvas buffer so the next refresh
     * redraws the image.
     *
     * @param  key of type Object
     * @param  value of type Object
     */
    public void repaintCanvas(Object key, Object value) {
        if (canvas != null) {
            canvas.clearBuffer();
        }
    }  // end repaintCanvas

    /**
     * Method expandBounds
     *
     * @param bounds Rectangle2D
     *
     * @return Rectangle2D
     */
    protected Rectangle2D expandBounds(Rectangle2D bounds) {
        // The clone keeps the caller's rectangle unchanged. An empty markup union is skipped so
        // its position cannot stretch the bounds.
        Rectangle2D newBounds = (Rectangle2D)bounds.clone();
        Rectangle2D markupBounds = Banner.unionBounds(this);
        if (markupBounds.isEmpty()) {
            return newBounds;
        }
        Rectangle2D.union(newBounds, markupBounds, newBounds);
        return newBounds;
    }
 
    /**
     * Method expandByLayerBounds
     *
     * @param bounds Rectangle2D
     *
     * @return Rectangle2D
     */
    protected Rectangle2D expandByLayerBounds(Rectangle2D bounds) {
        Rectangle2D newBounds = (Rectangle2D)bounds.clone();
        // The markup set is fetched from the document once and then kept in the field.
        if (markupManager==null) {
            markupManager = document.getMarkupSet();
        }
        if (markupManager!=null) {
            LinkedList l = markupManager.getVisibleMarkups(this);
            // Iterates over a copy of the visible markups. Markups with null bounds are skipped.
            Vector markups = new Vector(l);
            // Any exception ends the loop, and the bounds collected up to that point are returned.
            try {
                for (Iterator it = markups.iterator(); it.hasNext();) {
                    MarkupObject m = (MarkupObject) it.next();
                    Rectangle2D markupBounds = m.getUnscaledBounds();
                    if (markupBounds!=null) Rectangle2D.union(newBounds, markupBounds, newBounds);
                }
                return newBounds;
            } catch (Exception ex) {
                // ignored; return the bounds collected so far
            }
        } 
        return newBounds;
    }

    /**
     * abstract method getVisibleBounds
     *
     * @return Rectangle2D
     */
    public abstract Rectangle2D getVisibleBounds();
 
    // tries to fit the view to given size in the given transform
    /**
     * Method getFitTransform
     *
     * @return AffineTransform
     */
    protected synchronized AffineTransform getFitTransform() {
        // The smaller ratio wins so the whole visible bounds fit on the canvas. With no margin, a
        // canvas of 800x600 and bounds of 1600x600 give xRatio 0.5 and yRatio 1, so zoom is 0.5.
        // The bounds centre is mapped to the canvas centre.
        AffineTransform transform = getTransform();
        Rectangle2D visibleBounds = getVisibleBounds();
        Dimension canvasSize = canvas.getSize();
        int margin = 0;
        // The margin is used only on screen. printing holds whatever the last paintTo call set.
        if (!printing){
        	margin = DocumentApi.BOUNDS_MARGIN;
        }
        double xRatio = (canvasSize.getWidth() - (2 * margin)) / visibleBounds.getWidth();
        double yRatio = (canvasSize.getHeight() - (2 * margin)) / visibleBounds.getHeight();
        double zoom = (xRatio > yRatio) ? yRatio : xRatio;
        AffineTransform tr = new AffineTransform();
        tr.translate(canvasSize.getWidth() / 2.0, canvasSize.getHeight() / 2.0);
        tr.scale(zoom, zoom);
        tr.translate(-visibleBounds.getCenterX(), -visibleBounds.getCenterY());
        // preConcatenate applies the fit after the current transform, so an existing rotation or
        // mirror is kept.
        transform.preConcatenate(tr);
        return transform;
    } // end getFitTransform


    // tries to fit the height of the view to given size in the given transform
    /**
     * Method getFitHeightTransform
     *
     * @return AffineTransform
     *
     */
    synchronized AffineTransform getFitHeightTransform() {
        AffineTransform transform = getTransform();
        Rectangle2D visibleBounds = getVisibleBounds();
        Dimension canvasSize = canvas.getSize();
        int margin = 0; 
        if (!printing){
        	margin = DocumentApi.BOUNDS_MARGIN;
        }
        // Zoom is taken from the height alone, so the width may overflow or underflow the canvas.
        double zoom = (canvasSize.getHeight() - (2 * margin)) / visibleBounds.getHeight();
        AffineTransform tr = new AffineTransform();
        tr.translate(canvasSize.getWidth() / 2.0, canvasSize.getHeight() / 2.0);
        tr.scale(zoom, zoom);
        String alignment = (String) getProperty(ViewOption.ZOOM_TO_HEIGHT_TYPE);
        tr.translate(-visibleBounds.getCenterX(), -visibleBounds.getCenterY());
        // This is half of the horizontal excess in document units, truncated to an int. Bounds
        // 2000 wide on an 800-wide canvas at zoom 0.5 show 1600 units, which gives 200.
        int pixelsAdjusted = (int) ((visibleBounds.getWidth() -  (canvasSize.getWidth()/zoom))/ 2);
        // A missing alignment counts as "middle". Any value other than "left" or "right" stays
        // centred.
        if (alignment == null) {
            alignment="middle";
        }
        if (alignment.equals("left")) {
            // This translate is appended after the scale, so it moves the drawing in document
            // units before scaling.
            tr.translate(pixelsAdjusted + margin, 0);
        } else if (alignment.equals("right")) {
            tr.translate(-pixelsAdjusted -margin,0);
        } 

        transform.preConcatenate(tr);
        return transform;
    } // end getFitHeightTransform

    // tries to fit the width of the view to given size in the given transform
    /**
     * Method getFitWidthTransform
     *
     * @return AffineTransform
     *
     */
    synchronized AffineTransform getFitWidthTransform() {
        AffineTransform transform = getTransform();
        Rectangle2D visibleBounds = getVisibleBounds();
        Dimension canvasSize = canvas.getSize();
        int margin = 0; 
        if (!printing){
        	margin = DocumentApi.BOUNDS_MARGIN;
        }
        // Mirror of getFitHeightTransform on the other axis. Only "top" and "bottom" shift the
        // drawing, and anything else stays centred.
        double zoom = (canvasSize.getWidth() - (2 * margin)) / visibleBounds.getWidth();
        AffineTransform tr = new AffineTransform();
        tr.translate(canvasSize.getWidth() / 2.0, canvasSize.getHeight() / 2.0);
        tr.scale(zoom, zoom);
        String alignment = (String) getProperty(ViewOption.ZOOM_TO_WIDTH_TYPE);
        tr.translate(-visibleBounds.getCenterX(), -visibleBounds.getCenterY());
        int pixelsAdjusted = (int) ((visibleBounds.getHeight() -  (canvasSize.getHeight()/zoom))/ 2);
        if (alignment == null) {
            alignment="middle";
        }
        if (alignment.equals("top")) {
            tr.translate(0, pixelsAdjusted + margin);
        } else if (alignment.equals("bottom")) {
            tr.translate(0, -pixelsAdjusted -  margin);
        } 
        transform.preConcatenate(tr);
        return transform;
    } // end getFitWidthTransform


    /**
     * Method getProperty returns the property of this DocumentView object.
     *
     * @param key (Object) - the key identifying the property.
     *
     * @return the property (type Object) of this DocumentView object.
     */
    public Object getProperty(Object key) {
        // Lookup order is the view's own value, then the document's, then the computed LAYERS and
        // "CADLayers" answers. Any other key returns null.
        if (viewProperties.containsKey(key))
            return viewProperties.get(key);
        Object property = document.getProperty(key);
        if (property != null) {
            return property;
        }

        if (key.equals(ViewOption.LAYERS)) {
            // Only Layer entries are named, in list order, and the array is trimmed to their
            // count. This path needs layers to be non-null.
            String[] layerNames = new String[layers.size()];
            int c = 0;
            for (Iterator i=layers.iterator();i.hasNext();) {
                Object l = i.next();
                if (l instanceof Layer) {
                    layerNames[c++] = ((Layer)l).getName2();
                }
            }
            String[] result = new String[c];
            for (int i =0;i<result.length;i++) {
                result[i] = layerNames[i];
            }
            return result;
        }
        if (key instanceof NameValuePair) {
            NameValuePair nvKey = (NameValuePair)key;
            Layer layer = (Layer)layerMap.get(nvKey.key);
            // An unknown layer name throws IllegalArgumentException instead of returning null.
            if (layer == null) {
                throw new IllegalArgumentException("Unknown layer " +
                                                   nvKey.key);
            }
            if (nvKey.value.equals("CADLayers")) {
                // Returns the indices 0 to counter-1 as shorts. A counter of 3 gives {0, 1, 2}.
                short[] keyVal = new short[layer.getCounter()];
                for (short i = 0; i < keyVal.length; i++) {
                    keyVal[i] = i;
                }
                return keyVal;
            }
        }
        return property;
    } // end getProperty

    /**
     * Method putProperty puts the property of this DocumentView object.
     *
     * @param key (Object) - the key identifying the property.
     * @param value (Object) - the value of the property.
     */
    public void putProperty(Object key, Object value) {
        setProperty(key, value, true);
    }

    /**
     * Method setProperty sets the property of this DocumentView object.
     *
     * @param key (Object) - the key identifying the property.
     * @param value (Object) - the value of the property.
     * @param fire (boolean) - True if property change listeners are to be notified.
     */
    public void setProperty(Object key, Object value, boolean fire) {
        // Unsupported keys are dropped silently, with no event and no repaint.
        if (!hasProperty(key)) {
            return;
        }
        boolean repaint = true;
        // The old value is captured before the put so that rotation and mirroring can work from
        // the change.
        Object oldValue = viewProperties.get(key);

        viewProperties.put(key, value);
        // ROTATION holds an absolute angle in radians as a Float, but only the difference from the
        // previous angle is applied. Going from PI/2 to PI turns the view a further PI/2 about the
        // canvas centre, or about the origin when there is no canvas.
        if (key.equals(ViewOption.ROTATION)) {
            AffineTransform oldTransform = getTransform();
            float oldRotation = (oldValue != null) ? ((Float)oldValue).
                    floatValue() : 0;
            float newRotation = ((Float)value).floatValue();
            AffineTransform lt = new AffineTransform();
            if (canvas!=null) lt.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            lt.rotate(newRotation - oldRotation);
            if (canvas!=null) lt.translate( -canvas.getWidth() / 2, -canvas.getHeight() / 2);
            oldTransform.preConcatenate(lt);
            Status.log(4, "set ViewProperty.ROTATION");
            // The new transform is stored through putProperty, so it fires its own event and
            // repaint handling.
            this.putProperty(ViewOption.TRANSFORM, oldTransform);
            repaint = false;
        }
        if (key.equals(ViewOption.MIRROR_VERTICAL)) {
            boolean oldFlip = (oldValue != null) ? ((Boolean)oldValue).
                    booleanValue() : false;
            boolean newFlip = ((Boolean)value).booleanValue();

            // Flipping only on a change matters because scale(1, -1) undoes itself. Setting true
            // twice would otherwise mirror back.
            if (oldFlip != newFlip) {
                AffineTransform oldTransform = getTransform();
                AffineTransform lt = new AffineTransform();
                if (canvas!=null) lt.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
                lt.scale(1, -1);
                if (canvas!=null) lt.translate( -canvas.getWidth() / 2, -canvas.getHeight() / 2);
                oldTransform.preConcatenate(lt);
                Status.log(4, "set ViewProperty.MIRROR_VERTICAL");
                this.putProperty(ViewOption.TRANSFORM, oldTransform);
            }
            repaint = false;

        }
        if (key.equals(ViewOption.MIRROR_HORIZONTAL)) {
            boolean oldFlip = (oldValue != null) ? ((Boolean)oldValue).
                    booleanValue() : false;
            boolean newFlip = ((Boolean)value).booleanValue();

            if (oldFlip != newFlip) {
                AffineTransform oldTransform = getTransform();
                AffineTransform lt = new AffineTransform();
                if (canvas!=null) lt.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
                lt.scale( -1, 1);
                if (canvas!=null) lt.translate( -canvas.getWidth() / 2, -canvas.getHeight() / 2);
                oldTransform.preConcatenate(lt);
                Status.log(4, "set ViewProperty.MIRROR_HORIZONTAL");
                this.putProperty(ViewOption.TRANSFORM, oldTransform);
            }
            repaint = false;
        }
        // When the 2x2 linear part is unchanged, only the translation moved. The buffer is then
        // scrolled by the new offset minus the previous one instead of being cleared. The first
        // transform ever stored always clears the buffer.
        if (oldValue != null) {
            if (key.equals(ViewOption.TRANSFORM)) {
                // don't need to repaint the canvas if just panning
                AffineTransform old = (AffineTransform)oldValue;
                AffineTransform newTrans = (AffineTransform)value;
                double matOld[] = new double[6];
                double matNew[] = new double[6];
                newTrans.getMatrix(matOld);
                old.getMatrix(matNew);
                if (matOld[0] == matNew[0] && matOld[1] == matNew[1] &&
                        matOld[2] == matNew[2] && matOld[3] == matNew[3] &&
                        !matOld.equals(matNew)) {
                    double dX = matOld[4] - matNew[4];
                    double dY = matOld[5] - matNew[5];
                    if (canvas!=null) canvas.scrollBuffer((int)Math.round(dX), (int)Math.round(dY));
                    repaint = false;
                }
            }
        }
        if (key.equals(ViewOption.INITIAL_ROTATION)) {
            // if there is already advanced rotation tuning, don't ruin that
            if (getProperty(ViewOption.ROTATION) == null) {
                applyPageRotation();
            } else {
                repaint = false;
            }
        }
        // Before the canvas has a size, zoom flags are only stored and no fit transform is
        // computed.
        if (canvas!=null && (canvas.getWidth()>0 && canvas.getHeight()>0)) { // only when the canvas has a size
	        if (key.equals(ViewOption.ZOOM_TO_FIT)) {
	            // The three fit modes exclude each other. Setting one true sets the others false,
	            // and false values take the else branch, so the recursion stops after one level.
	            if (value.equals(Boolean.TRUE)) {
	                putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
	                putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
	                putProperty(ViewOption.TRANSFORM, getFitTransform());
	            } else {
	                repaint = false;
	            }
	        } else if (key.equals(ViewOption.ZOOM_TO_HEIGHT)) {
	            if (value.equals(Boolean.TRUE)) {
	                putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
	                putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
	                putProperty(ViewOption.TRANSFORM, getFitHeightTransform());
	            } else {
	                repaint = false;
	            }
	        } else if (key.equals(ViewOption.ZOOM_TO_WIDTH)) {
	            if (value.equals(Boolean.TRUE)) {
	                putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
	                putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
	                putProperty(ViewOption.TRANSFORM, getFitWidthTransform());
	            } else {
	                repaint = false;
	            }
	        } else if (key.equals(ViewOption.INITIAL_ZOOM_FACTOR)) {
	            // if there is already advanced Zoom tuning, don't ruin that
	            if (getProperty(ViewOption.TRANSFORM) == null) {
	                applyZoom();
	            } else {
	                repaint = false;
	            }
	        }
        }
        // The old value is always null, so PropertyChangeSupport fires on every call. The key is
        // passed as the new value.
        if (fire)
        changeSupport.firePropertyChange("viewProperty", null, key);
        // The buffer is cleared last, after any nested putProperty calls have run.
        if (canvas!=null && (repaint)) {
            canvas.clearBuffer();
        }
    }

    /**
     * Method applyPageRotation
     */
    private void applyPageRotation() {
        // A null or non-String value counts as "0". Strings other than "0", "90", "180" and "270"
        // leave only zoom-to-fit applied.
        Object v = getProperty(ViewOption.INITIAL_ROTATION);
        String value = null;

        if (v == null) {
            value = "0";
        } else if (v instanceof String) {
            value = ((String)v);
        } else {
            value = "0";
        }
        // Fit comes first, and the rotation is then applied on top of the fitted transform.
        putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
        AffineTransform trans = (AffineTransform)getProperty(ViewOption.TRANSFORM);

        if (trans == null) {
            trans = new AffineTransform();
        }
        if (!value.equals("0")) {
            if (value.equals("90")) {
                double ang = Math.PI / 2;
                putProperty(ViewOption.ROTATION, new Float(ang));
                // putProperty(ROTATION) stored a new TRANSFORM, so the transform is read again
                // here.
                trans = getTransform();
            } else if (value.equals("180")) {
                double ang = Math.PI;
                putProperty(ViewOption.ROTATION, new Float(ang));
                trans = getTransform();
            } else if (value.equals("270")) {
                double ang = Math.PI * 1.5;
                putProperty(ViewOption.ROTATION, new Float(ang));
                trans = getTransform();
            }
        }
        putProperty(ViewOption.TRANSFORM, trans);
    }  // end applyPageRotation

    /**
     * Method applyZoom
     */
    private void applyZoom() {
        // Accepted values are "Fit", "Height", "Width" or a percentage such as "150%". Null,
        // non-String and unknown values fall back to fit.
        Object v = getProperty(ViewOption.INITIAL_ZOOM_FACTOR);
        String value = null;

        if (v == null) {
            value = "Fit";
        } else if (v instanceof String) {
            value = ((String)v);
        } else {
            value = "Fit";
        }
        if (value.equals("Fit")) {
            putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
        } else if (value.equals("Height")) {
            putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.TRUE);
        } else if (value.equals("Width")) {
            putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.TRUE);
        } else if (value.endsWith("%")) {
            String sFactor = value.substring(0, value.length() - 1);
            Double dFactor = null;

            // check for a number between 0.5 and 9999.9, if > or < than set to those values
            try {
                dFactor = new Double(sFactor);
            } catch (NumberFormatException e) {
                // An unparsable percentage such as "abc%" reports a status warning and falls back
                // to fit.
                Status.update("Client", 1, "ZoomFactor");
                putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
                return;
            }
            double lFactor = dFactor.doubleValue();
            // Out-of-range factors are clamped to 0.5 or 9999.9 after a warning.
            if (lFactor < .5 || lFactor > 9999.9) {    // display warning client is reset

                Status.update("Client", 1, "ZoomFactor");
                if (lFactor < .5) {
                    lFactor = .5;
                } else {
                    lFactor = 9999.9;
                }
            }
            // convert the percentage into a scale for 1200 units per inch shown at 72 per inch
            double zoom = (((lFactor / 100) / 1200) * 72);
            AffineTransform tr = new AffineTransform();
            tr.translate(getComponent().getSize().getWidth() / 2.0, getComponent().getSize().getHeight() / 2.0);
            tr.scale(zoom, zoom);
            tr.translate(-getVisibleBounds().getCenterX(), -getVisibleBounds().getCenterY());
            // The fit flags are set false before the transform is stored, so no fit mode is
            // recorded as active over the explicit zoom.
            putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
            putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
            putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
            putProperty(ViewOption.TRANSFORM, tr);

            return;
        } else {
            putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
        }
    }  // end applyZoom

    /**
     * Method getProperties returns the properties of this DocumentView object.
     *
     * @return the properties (type Map) of this DocumentView object.
     */
    public Map getProperties() {
        return viewProperties;
    }

    /**
     * Method setProperties sets the properties of this DocumentView object.
     *
     * @param newPorperties (Map) - the properties to be set.
     */
    public void setProperties(Map newPorperties) {
        // Each entry goes through putProperty and fires its own event. The map's iteration order
        // decides whether, for example, TRANSFORM or ZOOM_TO_FIT is applied last.
        for (Iterator i = newPorperties.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            putProperty(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Method mergeProperties
     *
     * @param newPorperties Map
     */
    public void mergeProperties(Map newPorperties) { // merges the properties, except the mirror flags
        for (Iterator i = newPorperties.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            Object key = entry.getKey();
            // The mirror flags are skipped so the view keeps its current mirroring.
            if (!key.equals(ViewOption.MIRROR_HORIZONTAL) && !key.equals(ViewOption.MIRROR_VERTICAL)) {
                putProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * abstract method getCurrentMarkup
     *
     * @return Markup
     */
    public abstract Markup getCurrentMarkup();

    /**
     * abstract method findLayer
     *
     * @param name String
     *
     * @return com.alvozo.cache2.Layer
     */
    public abstract com.alvozo.cache2.Layer findLayer(String name);

    /**
     * abstract method isLayerVisible
     *
     * @param layer com.alvozo.cache2.Layer
     *
     * @return boolean
     */
    public abstract boolean isLayerVisible(com.alvozo.cache2.Layer layer);

    /**
     * Method getComponent returns the component of this DocumentView object.
     *
     * @return the component (type Component) of this DocumentView object.
     */
    public Component getComponent() {
        return (Component)canvas;
    }  // end getComponent

    /**
     * Method addRenderer adds a renderer to this DocumentView object.
     *
     * @param renderer (Renderer) - the renderer to be added.
     * @param priority (int) - the priority of the renderer.
     */
    public void addRenderer(Renderer renderer, int priority) {
        synchronized (painters) {
            // Priority is the key, so a second renderer with the same priority replaces the first.
            painters.put(new Integer(priority), renderer);
        }
    }  // end addRenderer

    /**
     * Method removeRenderer removes a renderer from this DocumentView object.
     *
     * @param renderer (Renderer) - the renderer to be removed.
     */
    public void removeRenderer(Renderer renderer) {
        synchronized (painters) {
            for (Iterator it = painters.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                if (entry.getValue() == renderer) {
                    // Removes only the first renderer matched by identity. Returning at once
                    // avoids iterating further after changing the map.
                    painters.remove(entry.getKey());
                    return;
                }
            }
        }
    }  // end removeRenderer

    /**
     * Method addChangeListener adds a change listener to this DocumentView object.
     *
     * @param changeListener (PropertyChangeListener) - the change listener to be added.
     */
    public void addChangeListener(PropertyChangeListener changeListener) {
        changeSupport.addPropertyChangeListener(changeListener);
    }  // end addChangeListener


    /**
     * Method removeChangeListener removes a change listener from this DocumentView object.
     *
     * @param changeListener (PropertyChangeListener) - the change listener to be removed.
     */
    public void removeChangeListener(
                                      PropertyChangeListener changeListener) {
        changeSupport.removePropertyChangeListener(changeListener);
    }  // end removeChangeListener


    /**
     * getPainterIterator
     *
     * @return Iterator
     */
    protected Iterator getPainterIterator() {
        // Values come in ascending priority order. Callers iterating while painters may change
        // should hold the painters lock, as paintPainters does.
        return painters.values().iterator();
    }  // end getPainterIterator

    /**
     * Method getTransform returns the transform of this DocumentView object.
     *
     * @return the transform (type AffineTransform) of this DocumentView object.
     */
    public AffineTransform getTransform() {
        // Returns a copy, so callers may concatenate onto it without changing the stored property.
        // With no transform stored, this is the identity.
        AffineTransform aft = (AffineTransform)ViewOption.getOption(this, ViewOption.
                TRANSFORM, new AffineTransform());
        return new AffineTransform(aft);
    }  // end getTransform()

    /**
     * abstract method getBounds
     *
     * @return Rectangle2D
     */
    public abstract Rectangle2D getBounds();


    /**
     * Method paintLayer
     *
     * @param g2d Graphics2D
     * @param layer Layer
     * @param printing boolean
     */
    protected void paintLayer(Graphics2D g2d, Layer layer, boolean printing) {
        // Each call creates a canvas-sized image for the viewer, so canvas must be non-null even
        // when printing.
        LayerViewer viewer = new LayerViewer(layer, viewProperties,printing);
        
        Dimension canvasSize = canvas.getSize();
        viewer.setImage(canvas.createImage(canvasSize.width, canvasSize.height));

		layer.paint(g2d, viewer);
    }


    /**
     * Method paintTo
     *
     * @param graphics Graphics
     * @param printing boolean
     */
    public void paintTo(Graphics graphics, boolean printing) {
        // Records the printing flag that the fit transforms use to decide whether to apply the
        // margin.
        this.printing = printing;
        // rasterize the print when the settings ask for it and the document
        // resolution is not below the printer resolution
        PrintSettings prSettings = new PrintSettings();
        // Tiled rasterizing is taken only for a Document2DView that is printing, with rasterizing
        // enabled in the print settings, and when isRasterNeeded returns false.
        if ((this instanceof Document2DView) && printing && prSettings.isRasterize() && !isRasterNeeded(graphics)) {
            Status.log(4, "rasterize print");
            rasterizePrint(graphics);
        } else {
            paintLayers(graphics,printing);
            paintPainters(graphics,printing);
        }
    }  // end paintTo

    /**
     * Method prepareDocument
     *
     */
    protected void prepareDocument() {
        document.invokeStartRender();
    }

    /**
     * Method paintLayers
     *
     * @param graphics Graphics
     * @param printing boolean
     */
    public void paintLayers(Graphics graphics, boolean printing) {
        Graphics2D g2d = (Graphics2D)graphics;
        prepareDocument();

        // The caller's transform is restored afterwards, so the painters that follow draw in the
        // caller's coordinates. Every entry of layers is cast to Layer here.
        AffineTransform saveTransform = g2d.getTransform();
        g2d.transform(getTransform());

        for (Iterator i = layers.iterator(); i.hasNext(); ) {
            Layer layer = (Layer)i.next();

            paintLayer(g2d, layer, printing);
        }
        g2d.setTransform(saveTransform);
    }  // end paintLayers

    /**
     * Method isRasterNeeded
     *
     * @param graphics Graphics
     * @return boolean
     */
    private boolean isRasterNeeded(Graphics graphics) {   // compares the document pixel area to the printer pixel area
        // Compares pixel areas. For the document, bounds in 1200 units per inch are scaled by
        // dpiScale. For the printer, the clip in 72 units per inch is scaled by the printer dpi.
        // Bounds of 12000x12000 at 200 dpi give 4e6 pixels, and a clip of 720x720 at 600 dpi gives
        // 3.6e7, so the ratio is 0.11 and the result is true.
        if (!(this instanceof Document2DView)) {
            return false;
        }
        try {
            // Vector documents, or a failure in isVector, give false.
            if (((VectorDocument)document).isVector()) {
                return false;
            }
        } catch (Exception e) {
            System.out.println("Exception calling isVector() " + e);
            return false;
        }
        Graphics2D g = (Graphics2D)graphics;
        double dpiScale[] = document.getScaleFactors(((Attributed)this).getSize());
        Rectangle clipBounds = g.getClipBounds();
        Rectangle2D bounds = getBounds();
        double coachArea = bounds.getWidth() * (1.0 / 1200.0) * dpiScale[0] *
                           bounds.getHeight() * (1.0 / 1200.0) * dpiScale[1];
        PrintSettings ps = new PrintSettings();
        double printerDPI = ps.getDpi();
        double printerArea = clipBounds.getWidth() * (1.0 / 72.0) * printerDPI *
                             clipBounds.getHeight() * (1.0 / 72.0) * printerDPI;
        return (coachArea / printerArea) < 1.0;
    }

    /**
     * Method rasterizePrint
     *
     * @param graphics Graphics
     */
    private void rasterizePrint(Graphics graphics) {
        // renders the view into raster tiles and draws them onto the printer graphics
        Graphics2D g = (Graphics2D)graphics;
        Rectangle clipBounds = g.getClipBounds();
        AffineTransform saveTransform = g.getTransform();
        PrintSettings ps = new PrintSettings();
        int dpi = ps.getDpi();
        // at 600 dpi, derive the dpi from the device transform
        if ((dpi == 600) && (clipBounds.getHeight() <= clipBounds.getWidth())) {
            Shape resizedPageSize = saveTransform.createTransformedShape(clipBounds);
            Rectangle bounds = resizedPageSize.getBounds();
            dpi = (int)(bounds.getHeight() * 72 / clipBounds.getWidth());
        } else if ((dpi == 600) && (clipBounds.getHeight() > clipBounds.getWidth())) {
            Shape resizedPageSize = saveTransform.createTransformedShape(clipBounds);
            Rectangle bounds = resizedPageSize.getBounds();
            dpi = (int)(bounds.getHeight() * 72 / clipBounds.getHeight());
        }
        // The tile size squared is the pixel budget for one tile.
        int tileSizeMax = ps.getTileSize();
        double dpiScale = dpi / 72.0;

        if (clipBounds.getHeight() > clipBounds.getWidth()) {
            // In portrait
            int tileWidth = (int)Math.rint(clipBounds.getWidth() * (dpiScale));
            // The tile width is the full clip width in pixels, and the height is the budget
            // divided by that width, in inches. With a budget of 2000, a width of 612 at 300 dpi
            // gives 2550 px and 4e6 / 2550 / 300 = 5.23 in, which is 1569 px.
            double tileHeight = (double)tileSizeMax * tileSizeMax / tileWidth / dpi;
            int tileHeightPix = (int)Math.rint(tileHeight * dpi);
            // Despite its name, numTiles is the clip's bottom edge in dpi pixels. It bounds a
            // counter that starts at the clip top and advances by one tile height.
            int numTiles = (int)Math.rint((clipBounds.getY() + clipBounds.getHeight()) / 72.0 * dpi); // always in units of normal 72ppi
            BufferedImage bi = new BufferedImage(tileWidth, tileHeightPix,
                                                 BufferedImage.TYPE_INT_ARGB);
            Graphics2D big = bi.createGraphics();
            big.setClip(0, 0, tileWidth, tileHeightPix);
            AffineTransform saveTransformBig = big.getTransform();

            int startPix = (int)clipBounds.getY();
            int tile = 0;

            for (int i = startPix; i < numTiles; i += tileHeightPix) {
                // The image is reused for every tile, so it is filled white to clear the previous
                // tile.
                big.setColor(Color.white);
                big.fillRect(0, 0, tileWidth, tileHeightPix);
                big.translate(tileWidth / 2.0, tileHeightPix / 2.0);
                big.scale(dpiScale, dpiScale);
                // move to this tile's slice of the page
                big.translate( -big.getClipBounds().getWidth() / 2.0 - clipBounds.getX(),
                              -(big.getClipBounds().getHeight() / 2.0 + clipBounds.getY()
                                + tile * tileHeight * dpi / dpiScale));
                // paintLayers applies the view transform again on top of the tile transform.
                paintLayers(big,true);
                paintPainters(big,true);

                // Each tile is drawn at tileHeight * 72 points, stacked below the previous tile.
                g.drawImage(bi, (int)Math.rint(clipBounds.getX()),
                            (int)Math.rint(clipBounds.getY() + tile * tileHeight * dpi / dpiScale),
                            (int)Math.rint(clipBounds.getWidth()),
                            (int)Math.rint(tileHeight * dpi / dpiScale), null);
                // The transform is reset so the translations do not pile up from tile to tile.
                big.setTransform(saveTransformBig);
                tile++;
            }
        } else {
            // IN Landscape
            int tileHeight = (int)Math.rint(clipBounds.getHeight() * (dpiScale));
            double tileWidth = (double)tileSizeMax * tileSizeMax / tileHeight / dpi;
            int tileWidthPix = (int)Math.rint(tileWidth * dpi);
            int numTiles = (int)(Math.rint(clipBounds.getX() + clipBounds.getWidth()) / 72.0 * dpi); // always in units of normal 72ppi
            BufferedImage bi = new BufferedImage(tileWidthPix, tileHeight,
                                                 BufferedImage.TYPE_INT_ARGB);
            Graphics2D big = bi.createGraphics();
            big.setClip(0, 0, tileWidthPix, tileHeight);
            AffineTransform saveTransformBig = big.getTransform();

            int startPix = (int)clipBounds.getX();
            int tile = 0;

            for (int i = startPix; i < numTiles; i += tileWidthPix) {
                big.setColor(Color.white);
                big.fillRect(0, 0, tileWidthPix, tileHeight);
                big.translate(tileWidthPix / 2.0, tileHeight / 2.0);
                big.scale(dpiScale, dpiScale);
                // move to this tile's slice of the page
                big.translate( -(big.getClipBounds().getWidth() / 2.0 + clipBounds.getX()
                                 + tile * tileWidth * dpi / dpiScale),
                              -big.getClipBounds().getHeight() / 2.0 - clipBounds.getY());
                paintLayers(big,true);
                paintPainters(big,true);

                g.drawImage(bi, (int)Math.rint(clipBounds.getX() + tile * tileWidth * dpi / dpiScale),
                            (int)Math.rint(clipBounds.getY()),
                            (int)Math.rint(tileWidth * dpi / dpiScale),
                            (int)Math.rint(clipBounds.getHeight()), null);
                big.setTransform(saveTransformBig);
                tile++;
            }
        }
    }

    /**
     * Method paintPainters
     *
     * @param graphics Graphics
     * @param printing boolean
     */
    public void paintPainters(Graphics graphics,boolean printing) {
        Graphics2D g2d = (Graphics2D)graphics;
        
        // Paint order is the selection highlight, then the renderers from lowest to highest
        // priority, then the banners on top.
        SelectionHighlighter.paint(g2d, this);
        synchronized (painters) {
            for (Iterator it = getPainterIterator(); it.hasNext(); ) {
                Renderer rend = (Renderer)it.next();
                // Renderers are selectable only while printing, and each is reset to false after
                // it paints.
                rend.setSelectable(printing);
                rend.paint(g2d, this);
                rend.setSelectable(false);
            }
        }
        Banner.paintAll(g2d, getBounds(), this, printing);
    }  // paintPainters

    /**
     * Method paint
     *
     * @param graphics Graphics
     */
    public void paint(Graphics graphics) {
        // paint always passes printing as true, so fit transforms computed afterwards drop the
        // margin.
        paintTo(graphics, true);
    }  // end paint


    /**
     * Method createTool
     *
     * @param documentView com.alvozo.cache2.DocumentView
     * @param point Point
     *
     * @return Tool
     */
    public Tool createTool(com.alvozo.cache2.DocumentView documentView,
                           Point point) {
        Tool tool = null;
        Renderer[] renderers = new Renderer[painters.size()];
        painters.values().toArray(renderers);

        // The highest-priority renderer is asked first, and the first non-null tool wins. Tools
        // are created against this view, not the documentView argument.
        for (int i = renderers.length - 1; i >= 0; i--) {               //  If this renderer isn't a ToolFactory, then continue
            if (renderers[i] instanceof ToolFactory) {
                tool = ((ToolFactory)renderers[i]).createTool(this, point);
                if (tool != null) {
                    return tool;
                }
            }
        }
        // Layers are searched from the last entry backwards. Non-Layer entries and layers whose
        // "Visible" option is false are skipped, and that option defaults to true.
        for (ListIterator iter = layers.listIterator(layers.size()); iter.
                hasPrevious() && tool == null; ) {
            Object obj = iter.previous();

            if (obj instanceof Layer) {
                Layer layer = (Layer)obj;
                if (ViewOption.getBooleanOption(this, new NameValuePair(layer.getName2(),
                                                                 "Visible"),
                                          true)) {
                    tool = layer.findAt(point, this);
                }
            }
        }
        return tool;
    }

    /**
     * Method invalidate
     *
     */
    public void invalidate() {
        // Empties the existing list and map instead of replacing them, so anyone holding the list
        // from getLayers sees it empty.
        if (layers != null) {
            layers.clear();
        }
        if (layerMap != null) {
            layerMap.clear();
        }
    }

   /**
    * Ordered by Integer priority. It also serves as the lock for adding, removing and painting
    * renderers. It is initialized for both constructors.
    */
   protected TreeMap painters = new TreeMap();  
}  // end DocumentView
