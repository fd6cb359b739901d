/*
 * Turns a tag-delimited drawing stream, read through one shared Ds2Reader, into a Layer document
 * whose groups hold vector lines, filled shapes, arrows, text, images and annotations. readLayer
 * loops on reader.nextTag and hands each record to a read method. Style records fill per-call
 * lists and keyed tables, and later shape records look them up by one-based index or id. A stack
 * of ObjectGroups decides where each new element goes: group-start and path-start records push,
 * and group-end and path-end pop. A layer header record must create the document and push its root
 * group before any shape, text or CAD layer record arrives.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.coreserver.ServerIOException;
import com.alvozo.doc2d.layer.ArrowLine;
import com.alvozo.doc2d.layer.ExternalAnnotation;
import com.alvozo.doc2d.layer.FilledShape;
import com.alvozo.doc2d.layer.HatchLine;
import com.alvozo.doc2d.layer.HatchPattern;
import com.alvozo.doc2d.layer.ColoredObject;
import com.alvozo.doc2d.layer.ImageLayer;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerElement;
import com.alvozo.doc2d.layer.LayerStub;
import com.alvozo.doc2d.layer.LineStyleRenderer;
import com.alvozo.doc2d.layer.ObjectGroup;
import com.alvozo.doc2d.layer.ScaleFactors;
import com.alvozo.doc2d.layer.ShapeGeometry;
import com.alvozo.doc2d.layer.ValueSeries;
import com.alvozo.doc2d.layer.VectorObject;
import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.StyleKey;
import com.alvozo.util.Arc2DDouble;
import com.alvozo.util.Arc2DFloat;
import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.Line2DDouble;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Reads the records of a DS2 drawing into a layer document.
 * Files older than version 7.5 start with a layer record.
 */

public class DrawingReader {

    /**
     * Record tag codes compared against reader.nextTag in readLayer, readPath, readHatch and
     * readDashPattern, and named back by printTag. Codes with no case in readLayer's two switches,
     * such as the data and offset tags, fall to its default branches and create nothing there.
     */
    static final int LINE_TAG = 0x000A;
    static final int POLYLINE_TAG = 0x0014;
    static final int POLYLINEDATA_TAG = 0x0015;
    static final int REGION_TAG = 0x0029;
    static final int REGIONDATA_TAG = 0x002A;
    static final int POLYGON_TAG = 0x0064;
    static final int POLYGONDATA_TAG = 0x0065;
    static final int ELLIPSE_TAG = 0x006E;
    static final int TEXT_TAG = 0x00C8;
    static final int TEXTDATA_TAG = 0x00C9;
    static final int TEXTSTYLE_TAG = 0x00CA;
    static final int CLOUD_TAG = 0x00CB;
    static final int CROSSOUT_TAG = 0x00CD;
    static final int DIAMOND_TAG = 0x00CF;
    static final int ANNOTATION_TAG = 0x00D2;
    static final int ANNOTATIONDATA_TAG = 0x00D3;
    static final int OBJECTOFFSET_TAG = 0x0136;
    static final int GRPEND_TAG = 0x0191;
    static final int PATHSTART_TAG = 0x025A;
    static final int PATHEND_TAG = 0x025B;
    static final int V2_GDIPLUSSTROKE_TAG = 0x025D;
    static final int GDIPLUS_FILL_TAG = 0x025F;
    static final int GDIPLUS_GRADIENT_TAG = 0x0260;
    static final int GDI_FILL_TAG = 0x0261;
    static final int GDISTROKE_TAG = 0x0262;
    static final int GDIELLIPSE_TAG = 0x0263;
    static final int PAGE_TAG = 0x0386;
    static final int STARTTABLE_TAG = 0x0387;
    static final int ENDTABLE_TAG = 0x0388;
    static final int RASTER_FILL_TAG = 0x038A;
    static final int LAYER_TAG = 0x03E8;
    static final int DASHPATTERN_TAG = 0x03EA;
    static final int CADLAYER_TAG = 0x03EB;
    static final int HATCH_TAG = 0x03EC;
    static final int HATCHLINE_TAG = 0x03ED;
    static final int DWG3DMODELDATA_TAG = 0x03EF;
    static final int V2_LINE_TAG = 0x03F2;
    static final int V2_PLINE_TAG = 0x03FC;
    static final int V2_PLINEDATA_TAG = 0x03FD;
    static final int ARC_TAG = 0x0406;
    static final int ARROW_TAG = 0x0410;
    static final int V2_POLYGON_TAG = 0x044C;
    static final int V2_ELLIPSE_TAG = 0x0456;
    static final int V2_TEXT_TAG = 0x04B0;
    static final int V2_TEXTSTYLE_TAG = 0x04B2;
    static final int V2_ANNOTATION_TAG = 0x04BA;
    static final int V2_ANNOTATIONDATA_TAG = 0x04BB;
    static final int GRPSTART_TAG = 0x0578;
    static final int V2_LAYER_TAG = 0x07D0;
    static final int V3_ARC_TAG = 0x07EE;
    static final int V3_ARROW_TAG = 0x07F8;
    static final int IMAGE_TAG = 0x08FC;
    static final int IMAGEDATA_TAG = 0x08FD;
    /**
     * Besides marking the end of the stream, this value is substituted whenever nextTag throws
     * inside readLayer, readPath or readDashPattern. A read failure therefore ends those loops as
     * if the stream had ended, and whatever was built so far is kept.
     */
    static final int EOF_TAG = 0x7FFF;
    /**
     * The two polygon readers compare a polygon's total point count with this value. Open polygons
     * at or above it are cut into chunks that each hold at most 29998 points.
     */
    static final int MAX_PATH_POINTS = 30000;         //  Prevent excessive object count

    /**
     * Single byte cursor that is also handed to groupReader and objectReader, so every sub-reader
     * advances the same position. It carries the format version tested throughout and the xScale
     * and yScale that readV2Layer sets.
     */
    Ds2Reader reader;
    /**
     * Stays null until a layer header record creates it. readLayer returns it, and it is used to
     * register styles, hatch patterns, CAD layers and text; checkMemory sets it back to null
     * before throwing.
     */
    Layer document = null;
    /**
     * Raw stack of ObjectGroup; the top entry receives every element that a read method adds
     * through currentLayer.
     */
    Stack layerStack;
    /**
     * Maps a dash id to its ValueSeries. readDashPattern fills it and every stroked record reads
     * it; it lives as long as the reader and readLayer does not clear it.
     */
    LayerScaleMap dashTable;
    /**
     * Maps a hatch id to its HatchPattern, filled by readHatch; getAuxValue also keeps in it the
     * document index each pattern received.
     */
    HatchStyleMap hatchTable;
    /**
     * Maps the Integer aux value of a CAD layer record to the Short block id the document
     * assigned, so getClipId can tie later shapes to that layer.
     */
    Map blockIds;
    /**
     * Style lists rebuilt at the start of each readLayer call. Records refer to entries by
     * one-based id, so id n reads element n - 1 and id 0 means none. ellipseStyles holds
     * LayerAttributes, polylineStyles ObjectAttributes, gradients PaletteData and opacities
     * IntBox.
     */
    ArrayList ellipseStyles, polylineStyles, gradients, opacities;
    /**
     * fillStyles holds the StyleAttributes pens built by readStrokeStyle, and patternStyles holds
     * the RecordHeader entries built by readFillStyle; both are one-based like the lists above.
     */
    ArrayList fillStyles, patternStyles;
    /**
     * Maps a LineStyleRenderer to the Short id returned by document.addBackground. As a HashMap
     * key, a renderer reuses an id only when it matches one already stored under
     * LineStyleRenderer's own equals and hashCode.
     */
    Map styleIds;

    /**
     * Set by readPolygon and readV2Polygon to whether the polygon just read is closed. readPath
     * reads it straight after each polygon piece to decide whether the next piece joins on.
     */
    boolean pathClosed = false;
    /**
     * Nesting count of start-table and end-table records, reset by readLayer. While it is above
     * zero, only the style and structure records in readLayer's first switch are processed.
     */
    int tableDepth = 0;
    /**
     * Text reader sharing the byte cursor. It reads the layer list of older files, the V2 text
     * style records, and the text elements for readText, readV2Text and readDashPattern.
     */
    DS2TextReader groupReader;
    /**
     * Image reader sharing the byte cursor; it supplies raster fills and drawable images.
     */
    ObjectReader objectReader;
    /**
     * Raster fill images, added in order by readRasterFill and fetched by readV2Polygon through a
     * style's raster fill id.
     */
    KeyedLayerMap patternTable;
    /**
     * The group that was on top of the stack when the latest group or path group was pushed;
     * readGroupEnd removes empty groups only once this has been set.
     */
    ObjectGroup parentLayer;


    /**
     * Wraps the input bytes and builds the tables that last for the life of the reader. When level
     * 6 logging is enabled, the raw input is first written to DS2Input_<fileId>.out in the working
     * directory. readLayer creates the per-call style lists, so readLayer must run before any
     * other read method.
     */
    public DrawingReader(byte[] inBytes, Doc2DProducerImpl docImpl, long fileId) throws IOException {
        reader = new Ds2Reader(inBytes);

        if (Status.willLog(6)) {
            File outFile = new File("DS2Input_" + fileId + ".out");
            OutputStream outStream = new FileOutputStream(outFile);
            outStream.write(inBytes);
            outStream.close();
        }

        // The stack starts empty; the root group is pushed only when a layer header record is
        // read.
        layerStack = new Stack();
        dashTable = new LayerScaleMap();
        hatchTable = new HatchStyleMap();
        blockIds = new HashMap();
        styleIds = new HashMap();
        groupReader = new DS2TextReader(reader);
        objectReader = new ObjectReader(reader, docImpl);
        patternTable = new KeyedLayerMap();
    }

    /**
     * Peeks without popping, and throws EmptyStackException when no layer header has pushed a root
     * group yet.
     */
    ObjectGroup currentLayer() {
        return (ObjectGroup) layerStack.peek();
    }

    /**
     * Measures free memory as a share of the heap currently allocated, not of the maximum heap.
     * Example: 30 MB free of 400 MB allocated gives 3000 / 400 = 7 after integer division, which
     * is under 10. A collection is then requested and the share measured again; if it is still
     * under 10, the document and stack are dropped and a ServerIOException ends the read.
     */
    void checkMemory() throws IOException {
        int percentFree = (int) ((Runtime.getRuntime().freeMemory() * 100L) / Runtime.getRuntime().totalMemory());
        if (percentFree < 10) {
            System.gc();
            percentFree = (int) ((Runtime.getRuntime().freeMemory() * 100L) / Runtime.getRuntime().totalMemory());
            if (percentFree < 10) {
                // Removes this reader's references to the partly built document and its groups
                // before the second collection request.
                document = null;
                layerStack = null;
                System.gc();
                throw new ServerIOException("Not enough memory on server to process this document");
            }
        }
    }

    /**
     * True for any positive depth; a depth driven below zero by unmatched end-table records counts
     * as outside a table.
     */
    boolean isInTable() {
        if (tableDepth > 0) {
            return true;
        }
        return false;
    }

    /**
     * Entry point: reads records until EOF_TAG and returns the document, naming it with the given
     * name. Each call resets the style lists and the table depth. The dash, hatch, block, style id
     * and raster tables and the layer stack persist across calls on the same instance. Style and
     * group records are handled anywhere, while drawable records are skipped inside tables.
     */
    public Layer readLayer(String name) throws IOException {
        int tag;
        int tagCount = 0, checkSteps = 0;
        boolean isDrawingLayer = true;

        // 100 is only the initial capacity; the lists grow with the number of style records.
        polylineStyles = new ArrayList(100);
        ellipseStyles = new ArrayList(100);
        gradients = new ArrayList(100);
        opacities = new ArrayList(100);
        fillStyles = new ArrayList(100);
        patternStyles = new ArrayList(100);

        tableDepth = 0;

        // Older files start with a layer record
        if (reader.version < 75) {
            // For versions below 75 the text reader first consumes the layer list. The next record
            // must then be a layer record, or an IOException is thrown.
            groupReader.readLayers();
            if (reader.nextTag() != LAYER_TAG) {
                throw new IOException("Layer tag expected");
            }

            // Fixed-width name field of 81, which is logged and stored as the document's Name
            // property.
            String outStr = reader.readString(81);
            Status.log(9, "LayerName=" + outStr);

            // The header rectangle is logged here and copied into the document bounds once the
            // document exists.
            Rectangle2D rect = reader.readRectangle();
            Status.log(9, "MinX=" + rect.getMinX());
            Status.log(9, "MinY=" + rect.getMinY());
            Status.log(9, "MaxX=" + rect.getMaxX());
            Status.log(9, "MaxY=" + rect.getMaxY());

            // The int read here is used as an absolute stream position, so the reader jumps
            // straight to it.
            int layerSize = reader.readInt32();
            reader.setPosition(layerSize);
            // Older files create the document here and newer files create it in readV2Layer. Only
            // this path copies a rectangle into the document bounds.
            document = new Layer(name);
            document.setProperty(new NameValuePair(name, "Name"), outStr);
            document.setBoundsFrom(rect);

            // Create a default layer
            ObjectGroup rootGroup = document.getRootGroup();
            layerStack.push(rootGroup);
        }

        // Keep reading records until EOF tag
        do {
            try {
                // A failing nextTag is printed and treated as EOF, so a truncated stream still
                // returns the records read so far.
                tag = reader.nextTag();
            } catch (Exception e) {
                e.printStackTrace();
                tag = EOF_TAG;
            }

            // Check memory only periodically, so as not to slow the program down
            if (checkSteps++ > 1000) {
                // checkSteps is tested before it is incremented, so the test passes when it
                // already holds 1001. Memory is therefore checked once every 1002 records.
                checkSteps = 0;
                checkMemory();
            }

            // Records that are read even inside a table
            boolean handled = true;
            // Counts every tag, including EOF and style records. Only tags with no case in either
            // switch are taken back out, and only when outside a table. The total is only logged.
            tagCount++;
            switch (tag) {
                case GRPEND_TAG:
                    readGroupEnd();
                    break;

                case V2_GDIPLUSSTROKE_TAG:
                    readFillStyle();
                    break;

                case GDIPLUS_FILL_TAG:
                    readOpacity();
                    break;

                case GDIPLUS_GRADIENT_TAG:
                    readGradient();
                    break;

                case GDI_FILL_TAG:
                    readPolylineStyle();
                    break;

                case GDISTROKE_TAG:
                    readStrokeStyle();
                    break;

                case GDIELLIPSE_TAG:
                    readEllipseStyle();
                    break;

                case STARTTABLE_TAG:
                    // Table markers only change the depth and nothing bounds it, so an extra
                    // end-table record drives it below zero.
                    tableDepth++;
                    break;

                case ENDTABLE_TAG:
                    tableDepth--;
                    break;

                case RASTER_FILL_TAG:
                    readRasterFill();
                    break;

                case DASHPATTERN_TAG:
                    readDashPattern();
                    break;

                case CADLAYER_TAG:
                    readCadLayer();
                    break;

                case HATCH_TAG:
                    readHatch();
                    break;

                case V2_TEXTSTYLE_TAG:
                    // Text style records go to the text reader, which keeps them for later text
                    // records.
                    groupReader.readRecordV2();
                    break;

                case GRPSTART_TAG:
                    readGroupStart();
                    break;

                case V2_LAYER_TAG:
                    // Creates the document and pushes its root group for newer files.
                    readV2Layer(name);
                    break;

                case EOF_TAG:
                    break;

                default:
                    // Marks the tag for the drawable switch below. Inside a table that switch is
                    // skipped and the record produces nothing.
                    handled = false;
                    break;
            }

            // Skip tags that are found within a table
            if (!handled && !isInTable()) {

                // Now take care of the cases that are *not* in tables
                switch (tag) {
                    case LINE_TAG:
                        readLine();
                        break;

                    case POLYLINE_TAG:
                        readPolyline();
                        break;

                    case REGION_TAG:
                        readRegion();
                        break;

                    case POLYGON_TAG:
                        readPolygon();
                        break;

                    case ELLIPSE_TAG:
                        readEllipse();
                        break;

                    case TEXT_TAG:
                        readText();
                        break;

                    case CLOUD_TAG:
                        readCloud();
                        break;

                    case CROSSOUT_TAG:
                        readCrossout();
                        break;

                    case DIAMOND_TAG:
                        readDiamond();
                        break;

                    case ANNOTATION_TAG:
                        readAnnotation();
                        break;

                    case PATHSTART_TAG:
                        // The 0 tells readPath to take its style from the path record itself. The
                        // true makes this outermost call add the combined shape to the current
                        // group.
                        readPath(0, true);
                        break;

                    case V2_LINE_TAG:
                        readV2Line();
                        break;

                    case V2_PLINE_TAG:
                        readV2Polyline();
                        break;

                    case ARC_TAG:
                        readArc();
                        break;

                    case ARROW_TAG:
                        readArrow();
                        break;

                    case V2_POLYGON_TAG:
                        readV2Polygon();
                        break;

                    case V2_ELLIPSE_TAG:
                        readV2Ellipse();
                        break;

                    case V2_TEXT_TAG:
                        readV2Text();
                        break;

                    case V2_ANNOTATION_TAG:
                        // Both annotation versions share readAnnotation, which uses reader.version
                        // rather than the tag to decide whether extra header bytes come before the
                        // location.
                        readAnnotation();
                        break;

                    case V3_ARC_TAG:
                        readV3Arc();
                        break;

                    case V3_ARROW_TAG:
                        readV3Arrow();
                        break;

                    case IMAGE_TAG:
                        readImage();
                        // Images can be large, so check memory right away
                        checkMemory();
                        break;

                    default:
                        // Tags with no case here are not counted in the logged total and create
                        // nothing.
                        tagCount--;
                        break;
                }
            }

            // Stop checking once an element other than a group has been added
            if (isDrawingLayer) {
                // Only the last child of the group on top of the stack is inspected after each
                // record. The first non-group LayerElement found clears the flag for good, so
                // later records skip this check. EmptyStackException, raised before a layer header
                // has pushed a root group, is ignored here so those records do not end the loop.
                try {
                    List children = currentLayer().getChildren();
                    if (!children.isEmpty()) {
                        Object child = children.get(children.size() - 1);
                        if (child instanceof LayerElement && !(child instanceof ObjectGroup)) {
                            isDrawingLayer = false;
                        }
                    }
                } catch (EmptyStackException exc) {
                }
            }
        }
        while (tag != EOF_TAG);

        Status.log(9, "EntityCount=" + tagCount);

        // Tell the document whether only groups were found
        document.setModified(isDrawingLayer);
        return document;
    }


    /**
     * Newer-format line: two end points, then three unsigned style indices. The defaults apply
     * when the pen index is 0: width 1, unit scale, black, dash 0 and fill type 1. A pen replaces
     * all of them, and a pattern then replaces the dash id and fill type again. The VectorObject
     * goes to the current group, and a separate GeneralPath built from the line is returned for
     * readPath to join.
     */
    GeneralPath readV2Line() throws IOException {
        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();
        int penID = (int) reader.readUInt32();
        int patternID = (int) reader.readUInt32();
        reader.readUInt32();  // third style index, not used

        int dashWidth = 1;
        ScaleFactors unitSize = new ScaleFactors(1.0, 1.0, true);
        Color fillColor = Color.black;
        int dashID = 0;
        int fillType = 1;
        if (penID > 0) {
            // Pen id n reads fillStyles element n - 1. An id past the end of the list throws
            // IndexOutOfBoundsException, which ends readLayer with that exception.
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);

            dashWidth = penStyle.width;
            unitSize = penStyle.dimension;
            fillColor = penStyle.color;
            dashID = penStyle.index;
            fillType = penStyle.fillType;

            // A translucency of 1 keeps the pen's RGB but sets alpha to 223; any other value keeps
            // the colour exactly as read.
            if (penStyle.translucency == 1) {
                fillColor = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }

        // Use the v2.0 pattern, if supplied
        if (patternID > 0) {
            // Pattern id n reads patternStyles element n - 1. Only its dash id and fill type are
            // used, and they override the pen's values.
            RecordHeader patternStyle = (RecordHeader) patternStyles.get(patternID - 1);
            dashID = patternStyle.dashId;
            fillType = patternStyle.fillType;
        }

        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(unitSize, dashAttribs, fillType, dashWidth);

        Line2DDouble line = new Line2DDouble(p0, p1);
        // The clip id comes from the record's aux value through blockIds. The style id comes from
        // the renderer cache, which registers the renderer with the document on first use.
        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), line, getStyleId(style), fillColor);

        // Add the object to the current layer
        currentLayer().add(obj);
        // new GeneralPath(line) builds a fresh path from the line's outline, so later appends in
        // readPath do not alter the line held by the VectorObject.
        return new GeneralPath(line);
    }

    /**
     * Newer layer header: a name, then two unit counts around one paperUnit that serves both axes.
     * Each axis scale is paperUnit divided by count / 1000: paperUnit 1.0 and a count of 2000 give
     * 1.0 / 2.0 = 0.5. A count of 0 yields an infinite scale, or NaN if paperUnit is also 0,
     * because the division is in double. Unlike the older header, this one sets no bounds on the
     * document.
     */
    void readV2Layer(String name) throws IOException {
        String outStr = reader.readString(81);
        Status.log(9, "LayerName=" + outStr);

        reader.skip(4);
        long coord1 = reader.readUInt32();
        double paperUnit = reader.readUnit();
        // coord1 / 1000.0 is computed in double, so counts that are not multiples of 1000 keep
        // their fraction: 1500 becomes 1.5.
        reader.xScale = paperUnit / (coord1 / 1000.0);

        reader.skip(3);
        long coord2 = reader.readUInt32();
        reader.yScale = paperUnit / (coord2 / 1000.0);

        // Now create the document
        document = new Layer(name);
        document.setProperty(new NameValuePair(name, "Name"), outStr);

        // Create a default layer
        ObjectGroup rootGroup = document.getRootGroup();
        // Every later shape goes to this root group or to a group nested under it.
        layerStack.push(rootGroup);
    }

    /**
     * Pen record appended to fillStyles, so the n-th pen record read becomes pen id n. The reads
     * must stay in this order to match the record layout. Readers use dimension as the dash unit,
     * index as the dash id, translucency for the alpha-223 rule, and fillType, width and color
     * directly.
     */
    void readStrokeStyle() throws IOException {
        StyleAttributes delta = new StyleAttributes();
        delta.dimension = reader.readLength();
        delta.index = reader.readByte();
        delta.translucency = reader.readByte();
        delta.fillType = reader.readLockedFlag();
        delta.width = reader.readVisibleFlag();
        delta.height = reader.readUInt16();
        delta.color = reader.readColor();
        fillStyles.add(delta);
    }

    /**
     * Pattern record appended to patternStyles as the next one-based id. Every field is read to
     * move past the record, but the line, polyline and arc readers use only dashId and fillType.
     */
    void readFillStyle() throws IOException {
        RecordHeader delta = new RecordHeader();
        delta.fillType = reader.readLockedFlag();
        delta.layerType = reader.readLayerType();
        delta.dashId = reader.readUInt16();
        delta.reservedByte1 = reader.readByte();
        delta.reservedByte2 = reader.readByte();
        delta.reservedByte3 = reader.readByte();
        delta.reservedByte4 = reader.readByte();
        delta.reservedFlag1 = reader.readBool();
        delta.reservedFlag2 = reader.readBool();
        delta.reservedWord1 = reader.readUInt16();
        delta.reservedWord2 = reader.readUInt16();
        delta.reservedFlag3 = reader.readBool();
        delta.reservedByte5 = reader.readByte();
        delta.reservedFlag4 = reader.readBool();
        delta.angle = reader.readAngle();
        delta.reservedLong = reader.readUInt32();
        patternStyles.add(delta);
    }

    /**
     * Opacity record appended to opacities as the next one-based id. The polygon readers apply
     * foreAlpha to the fore colour and backAlpha to the back colour; the skipped byte runs are not
     * stored.
     */
    void readOpacity() throws IOException {
        IntBox delta = new IntBox();

        reader.skip(11);
        delta.foreAlpha = reader.readSelector();
        delta.backAlpha = reader.readSelector();

        reader.skip(8);
        delta.reservedByte1 = reader.readByte();
        delta.reservedByte2 = reader.readByte();
        opacities.add(delta);
    }

    /**
     * Gradient record appended to gradients as the next one-based id. All colours are read first,
     * then one alpha per colour, and each colour is rebuilt with its alpha; for a count of 2 the
     * stream holds colour, colour, alpha, alpha. A count of 0 leaves empty arrays, and shape
     * readers that use such a gradient then drop their gradient points.
     */
    void readGradient() throws IOException {
        PaletteData gradient = new PaletteData();
        reader.skip(24);
        gradient.gradientType = reader.readSelector();
        gradient.colorCount = reader.readSelector();
        gradient.gradientFlags = reader.readSelector();

        // Older versions carry one extra byte here
        if (reader.version < 75) {
            reader.skip(1);
        }
        gradient.colors = new Color[gradient.colorCount];
        for (int i = 0; i < gradient.colorCount; i++) {
            gradient.colors[i] = reader.readColor();
        }

        // Read alpha values for the gradient
        gradient.alphas = new Integer[gradient.colorCount];
        for (int i = 0; i < gradient.colorCount; i++) {
            gradient.alphas[i] = new Integer(reader.readSelector());
            gradient.colors[i] = new Color(gradient.colors[i].getRed(), gradient.colors[i].getGreen(), gradient.colors[i].getBlue(), gradient.alphas[i].intValue());
        }
        gradients.add(gradient);
    }

    /**
     * Ellipse style appended to ellipseStyles. readV2Ellipse uses its scale, fill and pen colours,
     * rotation, fillType and hatchId, and uses dashId as the dash table key.
     */
    void readEllipseStyle() throws IOException {
        LayerAttributes style = new LayerAttributes();
        style.scale = reader.readLength();
        style.dashId = reader.readSelector();
        style.fillType = reader.readLayerType();
        style.reservedShort = (short) reader.readUInt16();
        style.reservedSelector1 = reader.readSelector();
        style.fillColor = reader.readColor();
        style.penColor = reader.readColor();
        style.reservedSelector2 = reader.readSelector();
        style.hatchId = reader.readUInt16();
        style.reservedLong = reader.readUInt32();
        style.rotation = reader.readUInt32();
        ellipseStyles.add(style);
    }

    /**
     * Line style appended to polylineStyles for readPath, readDiamond and readV2Polygon. Versions
     * below 75 add a leading selector, a selector after lineWidth and another after the two
     * skipped bytes. They also read hatchId with readSelector instead of readUInt16, so the fields
     * land in the same members either way.
     */
    void readPolylineStyle() throws IOException {
        ObjectAttributes style = new ObjectAttributes();

        if (reader.version >= 75) {
            style.scale = reader.readLength();
            style.dashId = reader.readSelector();
            style.fillMode = reader.readFlag();
            style.windingRule = reader.readWindingRule();
            style.closed = reader.readBool();
            style.fillType = reader.readLayerType();
            style.lineWidth = reader.readVisibleFlag();
            style.curveFlags = reader.readSelector();

            reader.skip(2);
            style.foreColor = reader.readColor();
            style.backColor = reader.readColor();
            style.patternIndex = reader.readSelector();
            style.rasterFillId = reader.readSelector();
            style.reservedLong = reader.readUInt32();
            style.hatchId = reader.readUInt16();
        } else {
            style.headerSelector = reader.readSelector();
            style.scale = reader.readLength();
            style.dashId = reader.readSelector();
            style.fillMode = reader.readFlag();
            style.windingRule = reader.readWindingRule();
            style.closed = reader.readBool();
            style.fillType = reader.readLayerType();
            style.lineWidth = reader.readVisibleFlag();
            style.reservedSelector1 = reader.readSelector();
            style.curveFlags = reader.readSelector();

            reader.skip(2);
            style.reservedSelector2 = reader.readSelector();
            style.foreColor = reader.readColor();
            style.backColor = reader.readColor();
            style.patternIndex = reader.readSelector();
            style.rasterFillId = reader.readSelector();
            style.reservedLong = reader.readUInt32();
            style.hatchId = reader.readSelector();
        }

        polylineStyles.add(style);
    }

    /**
     * Reads a path header, then every following record up to PATHEND_TAG, joining the geometry
     * each piece returns into one GeneralPath. Pieces add their own objects to a temporary group
     * that is thrown away at the end. Only the combined shape survives, and only when
     * isUserCallable is true. A defaultPlineStyle of 0 means use the header's polyline style.
     */
    GeneralPath readPath(int defaultPlineStyle, boolean isUserCallable) throws IOException {
        // Number of points read after the header, each paired with a gradient colour.
        int polygonNumber = reader.readSelector();
        // The flag only chooses how the next field is passed over; its value is not kept.
        boolean newVersionFormat = (reader.readSelector() != 0);

        if (newVersionFormat) {
            reader.readUInt32();
        } else {
            reader.skip(4);
        }

        reader.readInt32();
        int polygonGradientID = reader.readInt32();  // Gradient ID for the polygon
        reader.readInt32();
        int polylineStyleID = reader.readInt32();  // Attribute ID for the associated polyline
        // A nested call receives the outer path's resolved style, so only the outermost path,
        // called with 0, uses its own header style.
        if (defaultPlineStyle == 0) {
            defaultPlineStyle = polylineStyleID;
        }

        reader.readSelector();
        reader.readBool();
        // closeToStart adds a segment back to the first point once the path is complete.
        // connectSubpaths decides whether the piece read after a nested path joins onto it.
        boolean closeToStart = reader.readBool();
        boolean connectSubpaths = reader.readBool();

        Point2D[] polygonPts = new Point2D[polygonNumber];
        Color[] polygonColors = new Color[polygonNumber];
        // The first point takes the gradient's first colour and every other point its last colour.
        // Any exception, such as a gradient id of 0 or one past the list, discards both arrays, so
        // the shape is built without gradient points.
        try {
            for (int i = 0; i < polygonNumber; i++) {
                polygonPts[i] = reader.readPoint2D();
                PaletteData polygonData = (PaletteData) gradients.get(polygonGradientID - 1);
                if (i == 0) {
                    polygonColors[i] = polygonData.colors[i];
                } else {
                    polygonColors[i] = polygonData.colors[polygonData.colors.length - 1];
                }
            }
        } catch (Exception e) {
            polygonPts = null;
            polygonColors = null;
        }

        // Collect the path's own shapes in a temporary group
        ObjectGroup pathGroup = new ObjectGroup((short) 0, false);
        // The temporary group is added under the current group and pushed, so each piece reader's
        // currentLayer().add lands in it. The group is removed again after PATHEND_TAG.
        parentLayer = currentLayer();
        parentLayer.add((LayerElement) pathGroup);
        layerStack.push(pathGroup);
        GeneralPath path = null;
        Point2D startPoint = null;
        boolean isClosed = false;
        int tag;

        // Tags with no case below, including group, text and style records, have no effect inside
        // a path.
        do {
            try {
                tag = reader.nextTag();
            } catch (Exception e) {
                e.printStackTrace();
                tag = EOF_TAG;
            }
            switch (tag) {
                case LINE_TAG:
                    // isClosed is the connect argument for the next piece. After a line, polyline
                    // or arc, the next piece starts with a lineTo from this end point; after an
                    // ellipse, it starts a new subpath.
                    path = appendPath(path, readLine(), isClosed);
                    isClosed = true;
                    break;

                case POLYLINE_TAG:
                    path = appendPath(path, readPolyline(), isClosed);
                    isClosed = true;
                    break;

                case POLYGON_TAG:
                    path = appendPath(path, readPolygon(), isClosed);
                    // pathClosed was just set by the polygon reader, so an open polygon lets the
                    // next piece join on and a closed one does not.
                    isClosed = !pathClosed;
                    break;

                case ELLIPSE_TAG:
                    path = appendPath(path, readEllipse(), isClosed);
                    isClosed = false;
                    break;

                case PATHSTART_TAG:
                    path = appendPath(path, readPath(defaultPlineStyle, false), isClosed);
                    // After a nested path, this header's connectSubpaths flag decides whether the
                    // next piece joins.
                    isClosed = connectSubpaths;
                    break;

                case V2_LINE_TAG:
                    path = appendPath(path, readV2Line(), isClosed);
                    isClosed = true;
                    break;

                case V2_PLINE_TAG:
                    path = appendPath(path, readV2Polyline(), isClosed);
                    isClosed = true;
                    break;

                case ARC_TAG:
                    path = appendPath(path, readArc(), isClosed);
                    isClosed = true;
                    break;

                case V2_POLYGON_TAG:
                    path = appendPath(path, readV2Polygon(), isClosed);
                    isClosed = !pathClosed;
                    break;

                case V2_ELLIPSE_TAG:
                    path = appendPath(path, readV2Ellipse(), isClosed);
                    isClosed = false;
                    break;

                case V3_ARC_TAG:
                    path = appendPath(path, readV3Arc(), isClosed);
                    isClosed = true;
                    break;

                default:
                    break;
            }

            // Remember the first point of the path
            if (startPoint == null && path != null) {
                // Walks segments only until the first SEG_MOVETO. Because startPoint is set once,
                // the first piece that yields geometry fixes the point that closeToStart returns
                // to.
                PathIterator iterator = path.getPathIterator(new AffineTransform());
                float[] seg = new float[6];
                while (!iterator.isDone() && startPoint == null) {
                    switch (iterator.currentSegment(seg)) {
                        case PathIterator.SEG_MOVETO:
                            startPoint = new Point2DDouble(seg[0], seg[1]);
                            break;

                        default:
                            break;
                    }
                    iterator.next();
                }
            }
        }
        while (tag != EOF_TAG && tag != PATHEND_TAG);

        // Pops the temporary group and removes it from the group now on top, discarding the
        // objects the pieces added.
        layerStack.pop();
        currentLayer().remove(pathGroup);
        // A shape is built only when some piece produced geometry and a style id is known, either
        // from this header or from the outer path.
        if (defaultPlineStyle > 0 && path != null) {

            // Complete the line if it is closed
            if (closeToStart) {
                GeneralPath path1;
                // Every path here is a GeneralPath, so lineTo extends the joined path in place.
                if (path instanceof GeneralPath) {
                    path1 = path;
                } else {
                    path1 = new GeneralPath(path);
                    path = path1;
                }
                path1.lineTo((float) startPoint.getX(), (float) startPoint.getY());
            }

            // Fill and stroke the path
            ObjectAttributes lineStyle = (ObjectAttributes) polylineStyles.get(defaultPlineStyle - 1);
            ValueSeries dashAttribs = dashTable.getLayer(lineStyle.dashId);
            path.setWindingRule(lineStyle.windingRule);

            // Only the outermost path adds a shape
            if (isUserCallable) {
                // The renderer gets fill type 0 plus the style's scale and line width. The style's
                // own fill type goes to the FilledShape, together with the hatch, both colours and
                // the header's gradient points.
                LineStyleRenderer style = new LineStyleRenderer(lineStyle.scale, dashAttribs, 0, lineStyle.lineWidth);

                FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path, getStyleId(style), lineStyle.fillType, getAuxValue(lineStyle.hatchId), lineStyle.foreColor, lineStyle.backColor, null, polygonPts, polygonColors, null);

                // Add the polygon to the containing layer
                currentLayer().add(shape);
            }
        }
        // Returned even from nested calls so the caller can join it; it is null when no piece
        // produced geometry.
        return path;
    }

    /**
     * Joins addedPath onto path. A null addedPath leaves path as it is, and a null path adopts
     * addedPath itself rather than a copy, so later appends extend that object. Otherwise
     * GeneralPath.append with connect true turns the added path's first moveTo into a lineTo. A
     * path ending at (10,0) joined to one starting at (10,5) gains a segment between them instead
     * of a new subpath. An exception while appending is printed and the added piece is dropped.
     */
    GeneralPath appendPath(GeneralPath path, GeneralPath addedPath, boolean isClosed) {
        if (addedPath == null) {
            return path;
        }

        if (path == null) {
            path = addedPath;

        } else {
            try {
                path.append(addedPath, isClosed);
            } catch (Exception e) {
                System.out.println(addedPath);
            }
        }
        return path;
    }

    /**
     * Newer-format group start; files below version 75 carry 16 extra leading bytes. Bit 0x40 of
     * the selector becomes the group's flag. The new group is added under the current one and
     * pushed, so every element up to the matching group end goes into it.
     */
    void readGroupStart() throws IOException {
        if (reader.version < 75) {
            reader.skip(16);
        }
        reader.skip(1);
        int selectorBits = reader.readSelector();
        boolean groupFlag = (selectorBits & 0x40) != 0;

        ObjectGroup group = new ObjectGroup(getClipId(reader.getAuxValue()), groupFlag);
        parentLayer = currentLayer();
        parentLayer.add((LayerElement) group);
        layerStack.push(group);
    }

    /**
     * Pops the group on top of the stack and, if it holds nothing, removes it from the group now
     * on top. parentLayer only has to be non-null, which it is once any group or path has been
     * pushed.
     */
    void readGroupEnd() throws IOException {
        ObjectGroup group = currentLayer();
        layerStack.pop();

        // Delete the group if it turned out to contain nothing
        if (group.isEmpty() && parentLayer != null) {
            currentLayer().remove(group);
        }
    }

    /**
     * Builds a hatch pattern from this record and the hatch-line records that follow it. Ids below
     * 7 and ids already in the table return at once, so the first definition of an id wins. Any
     * hatch-line records that follow then reach readLayer, which has no case for them.
     */
    void readHatch() throws IOException {
        int hatchID = reader.readSelector();
        if (hatchID < 7) {
            return;
        }

        // No need to re-read the table
        if (hatchTable.hasStyle(hatchID)) {
            return;
        }

        String outStr = reader.readString(24);
        // Origins and line spacing are scaled by this value times 1200, while dash lengths are
        // scaled by this value alone.
        double paperUnit = reader.readScale();

        // Read all hatchlines until the next tag is not a hatchline tag
        HatchLine curLine;
        HatchPattern hatch = new HatchPattern(outStr);
        boolean adjust = false;
        // Reading stops at the first tag that is not a hatch line. That tag is pushed back at the
        // end so readLayer handles it.
        while (reader.nextTag() == HATCHLINE_TAG) {
            double xOrigin = reader.readDouble() * paperUnit * 1200.0;
            double yOrigin = reader.readDouble() * paperUnit * 1200.0;
            double angle = reader.readDouble();

            // The y spacing is read before the x spacing.
            double deltaY = reader.readDouble() * paperUnit * 1200.0;
            double deltaX = reader.readDouble() * paperUnit * 1200.0;
            // A negative x spacing flips the sign of both spacings: deltaX -5 with deltaY 2
            // becomes deltaX 5 with deltaY -2. deltaX is therefore never negative when the
            // HatchLine is built.
            if (deltaX < 0.0) {
                deltaX = -deltaX;
                deltaY = -deltaY;
            }

            Color curColor = reader.readColor();

            reader.skip(2);
            // Files below version 75 carry two more bytes here.
            if (reader.version < 75) {
                reader.skip(2);
            }

            int dashCount = reader.readSelector();
            double[] dashAttribs;
            // A dash count of 0 gives the single value 1.0 without reading any dash values.
            if (dashCount == 0) {
                dashAttribs = new double[]{1.0};
            } else {
                dashAttribs = new double[dashCount];
            }

            // All-zero dash values mean a solid line
            boolean isSolid = true;
            for (int i = 0; i < dashCount; i++) {
                dashAttribs[i] = reader.readFixed12() * paperUnit;
                if (dashAttribs[i] != 0.0) {
                    isSolid = false;
                }
            }

            // Example: dash values 0 and 0 leave isSolid true, and the pattern is replaced by the
            // single value 1.0, the same as a count of 0.
            if (isSolid) {
                dashAttribs = new double[1];
                dashAttribs[0] = 1.0;
            }
            // adjust is false for every line this method builds.
            curLine = new HatchLine(xOrigin, yOrigin, curColor, angle, deltaX, deltaY, dashAttribs, adjust);

            // Add this line to the pattern
            hatch.addLine(curLine);
        }

        // Add the pattern to the table of styles
        hatchTable.addStyle(hatchID, hatch);

        // Push back the tag that ended the hatch lines
        reader.unreadTag();
    }

    /**
     * Reads a dash pattern and stores it under its id, with optional text elements placed at
     * chosen positions. Fewer than two values, or a second value of 0, return before the table is
     * touched, leaving any earlier entry for the id in place. Values are scaled by unitSize / 1000
     * and stored as absolute values.
     */
    void readDashPattern() throws IOException {
        boolean isScaleDefined = false;
        int dashID = reader.readSelector();
        reader.skip(21);

        int patternCount = reader.readSelector();
        if (patternCount < 2) {
            return;
        }

        // Unit rules: exactly -1.0 becomes 1200. Any other negative value is replaced by 1000
        // times a separately read scale and marks the series as scale-defined. Zero or positive
        // values are used as read.
        double unitSize = reader.readUnit();
        if (unitSize < 0.0) {
            if (unitSize == -1.0) {
                unitSize = -1200.0 * unitSize;
            } else {

                // Otherwise the scale is read separately
                unitSize = 1000.0 * reader.readDashScale();
                isScaleDefined = true;
            }
        }

        double[] dashValues = new double[patternCount];
        for (int i = 0; i < patternCount; i++) {
            // Example with unitSize 1200: a raw value of 0.5 becomes 0.5 * 1200 / 1000 = 0.6.
            dashValues[i] = reader.readFixed12() * unitSize / 1000.0;

            // A negative first value gets a zero-length dash in front of it
            if (i == 0 && (dashValues[0] < 0.0)) {
                double opacity = dashValues[0];
                patternCount += 1;
                dashValues = new double[patternCount];
                dashValues[0] = 0.0;
                dashValues[1] = opacity;
                i++;
            }

            dashValues[i] = Math.abs(dashValues[i]);
        }

        // Patterns whose second value is zero are not stored
        if (dashValues[1] == 0.0) {
            return;
        }

        // Bit 0x01 of the next selector decides whether the series loops.
        boolean isLooping = (reader.readSelector() & 0x01) != 0;
        ValueSeries dashAttribs = new ValueSeries(dashValues, isLooping, isScaleDefined);

        // Read the positions that get a text element
        int refCount = reader.readSelector();

        // For each position, read in the immediately following text record
        if (refCount > 0) {
            int[] refValues = new int[refCount];
            for (int i = 0; i < refCount; i++) {
                refValues[i] = reader.readSelector();
            }

            // Each V2 text record fills the next position in refValues order. The first other tag
            // is pushed back and ends the loop, leaving any later positions empty.
            int refIndex = 0;
            int textTag;
            do {
                try {
                    textTag = reader.nextTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    textTag = EOF_TAG;
                }

                switch (textTag) {
                    case V2_TEXT_TAG:
                        // The text reader creates the element with the clip id of this text
                        // record's aux value. The element is stored in the series, not added to
                        // any group.
                        LayerElement textValue = groupReader.processTextV2(document, getClipId(reader.getAuxValue()));

                        // Place the element at its position in the pattern
                        dashAttribs.putElement(refValues[refIndex], textValue);
                        refIndex++;
                        break;

                    default:
                        reader.unreadTag();
                        refIndex = refCount + 1;
                        break;
                }
            }
            while (textTag != EOF_TAG && (refIndex < refCount));
        }

        // Store the dashed line in the table
        dashTable.setLayer(dashID, dashAttribs);
    }

    /**
     * CAD layer record: registers an empty LayerStub with the document and stores the block id it
     * receives under this record's aux value. Shapes whose aux value matches then get that id as
     * their clip id. The colour and one selector are read and discarded. Name is always set,
     * Visible false only for hidden layers and Frozen true only for frozen ones. The document must
     * already exist.
     */
    void readCadLayer() throws IOException {
        boolean isVisible = (reader.readSelector() != 0);
        String layerName = reader.readString(81);
        reader.readColor();
        reader.readSelector();
        reader.skip(3);
        boolean isFrozen = (reader.readSelector() != 0);

        // Cache a new (empty) layer
        LayerStub newLayer = new LayerStub();

        // Remember the block id in order to add shapes to it
        int blockRef = reader.getAuxValue();
        short blockID = document.nextIndex(newLayer);
        blockIds.put(new Integer(blockRef), new Short(blockID));

        document.setProperty(new StyleKey(document.getName2(), blockID, "Name"), layerName);
        if (!isVisible) {
            document.setProperty(new StyleKey(document.getName2(), blockID, "Visible"), new Boolean(false));
        }
        if (isFrozen) {
            document.setProperty(new StyleKey(document.getName2(), blockID, "Frozen"), new Boolean(true));
        }
    }

    /**
     * Older-format line with its style inline: dash unit, dash id, translucency, fill type and
     * width, then the colour and the two end points. Returns a path built from the line's outline
     * for readPath.
     */
    GeneralPath readLine() throws IOException {
        reader.skip(17);
        ScaleFactors dashUnit = reader.readLength();
        int dashID = reader.readSelector();
        int translucency = reader.readFlag();
        int fillType = reader.readLockedFlag();
        int dashWidth = reader.readVisibleFlag();
        reader.skip(1);

        int transparency = 255;
        // A translucency of 1 reads the colour with alpha 223; otherwise alpha is 255.
        if (translucency == 1) {
            transparency = 223;
        }
        Color color = reader.readColorAlpha(transparency);

        reader.skip(5);
        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();

        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, fillType, dashWidth);

        Line2DDouble line = new Line2DDouble(p0, p1);
        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), line, getStyleId(style), color);

        // Add the object to the current layer
        currentLayer().add(obj);
        return new GeneralPath(line);
    }


    /**
     * Older-format polyline with inline style. After the header the reader advances to the next
     * record, whose body supplies the points. Fewer than two points return null, which readPath
     * ignores, and no object is added. Unlike readLine, the path returned is the same GeneralPath
     * handed to the VectorObject.
     */
    GeneralPath readPolyline() throws IOException {
        reader.skip(17);
        ScaleFactors dashUnit = reader.readLength();
        int dashID = reader.readSelector();
        int translucency = reader.readFlag();
        int fillType = reader.readLockedFlag();
        int dashWidth = reader.readVisibleFlag();
        reader.skip(1);

        int transparency = 255;
        if (translucency == 1) {
            transparency = 223;
        }
        Color color = reader.readColorAlpha(transparency);

        reader.skip(5);
        int pointCount = reader.readUInt16();
        reader.nextTag();
        if (pointCount < 2) {
            return null;
        }

        // Build the polyline
        GeneralPath pline = new GeneralPath(GeneralPath.WIND_NON_ZERO, pointCount);
        Point2D p0 = reader.readPoint2D();
        pline.moveTo((float) p0.getX(), (float) p0.getY());
        for (int i = 1; i < pointCount; i++) {
            Point2D pi = reader.readPoint2D();
            pline.lineTo((float) pi.getX(), (float) pi.getY());
        }

        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, fillType, dashWidth);

        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), pline, getStyleId(style), color);

        // Add the line to the current layer
        currentLayer().add(obj);
        return pline;
    }

    /**
     * Newer-format polyline: a point count, then the pen index, the pattern index and an ignored
     * third index, then the point record. Defaults and overrides follow readV2Line, except that
     * the default ScaleFactors gets false as its third argument. Fewer than two points return null
     * before any style is looked up.
     */
    GeneralPath readV2Polyline() throws IOException {
        reader.skip(3);

        int pointCount = reader.readUInt16();

        reader.skip(2);
        int penID = (int) reader.readUInt32();
        int patternID = (int) reader.readUInt32();
        reader.readUInt32();  // third style index, not used

        reader.nextTag();
        if (pointCount < 2) {
            return null;
        }

        int dashID = 0, fillType = 1, dashWidth = 1;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, false);
        Color penColor = Color.black;

        // Use the v2.0 pen, if supplied
        if (penID > 0) {
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);
            dashWidth = penStyle.width;
            scale = penStyle.dimension;
            penColor = penStyle.color;
            dashID = penStyle.index;
            fillType = penStyle.fillType;

            if (penStyle.translucency == 1) {
                penColor = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }

        // Use the v2.0 pattern, if supplied
        if (patternID > 0) {
            RecordHeader patternStyle = (RecordHeader) patternStyles.get(patternID - 1);
            dashID = patternStyle.dashId;
            fillType = patternStyle.fillType;
        }

        // Build the polyline
        GeneralPath pline = new GeneralPath(GeneralPath.WIND_NON_ZERO, pointCount);
        Point2D p0 = reader.readPoint2D();
        pline.moveTo((float) p0.getX(), (float) p0.getY());
        for (int i = 1; i < pointCount; i++) {
            Point2D pi = reader.readPoint2D();
            pline.lineTo((float) pi.getX(), (float) pi.getY());
        }

        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, fillType, dashWidth);

        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), pline, getStyleId(style), penColor);

        // Add the line to the current layer
        currentLayer().add(obj);
        return pline;
    }

    /**
     * Splits the vector from `from` to `to` into count equal steps, truncated toward zero to int.
     * Example: from (0,0) to (1000,0) with 3 steps gives 333, so three steps reach 999, not 1000.
     */
    void computeStep(int[] step, Point2D to, Point2D from, int count) {
        step[0] = (int) ((to.getX() - from.getX()) / count);
        step[1] = (int) ((to.getY() - from.getY()) / count);
    }

    /**
     * Draws a scalloped outline through four corners in the order 0, 1, 2, 3. Each side gets its
     * length divided by 200 scallops, with at least one. Each scallop is a quadratic curve whose
     * control point sits half a step along the side and half a step off it, always on the same
     * side relative to the direction of travel. Example: a side from (0,0) to (400,0) gives two
     * scallops, with controls (100,-100) and (300,-100) and ends (200,0) and (400,0). closePath
     * covers any gap left by truncated steps.
     */
    public GeneralPath createCloudPath(Point2D[] corners) {
        int arcSize = 200;
        // The distance from corner 0 to 1 sets the scallop count for sides 0-1 and 2-3; the
        // distance from corner 1 to 2 sets it for the other two sides.
        int width = (int) Point.distance(corners[0].getX(), corners[0].getY(), corners[1].getX(), corners[1].getY());
        int height = (int) Point.distance(corners[1].getX(), corners[1].getY(), corners[2].getX(), corners[2].getY());
        int xArcs = width / arcSize;
        int yArcs = height / arcSize;
        if (xArcs == 0) {
            xArcs = 1;
        }
        if (yArcs == 0) {
            yArcs = 1;
        }
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        int x = (int) corners[0].getX();
        int y = (int) corners[0].getY();
        path.moveTo(x, y);
        int[] step = new int[2];

        // Each side is a row of scallops bulging out by half a step
        computeStep(step, corners[1], corners[0], xArcs);
        // Shifting right by 1 halves the step, rounding toward negative infinity, so a step of -3
        // gives -2.
        int halfX = step[0] >> 1;
        int halfY = step[1] >> 1;
        for (int i = 0; i < xArcs; i++) {
            path.quadTo(x + halfX + halfY, y + halfY - halfX, x + step[0], y + step[1]);
            x += step[0];
            y += step[1];
        }

        // Sides two to four pass their corners in reverse and subtract the step. The outline thus
        // moves from corner 1 toward 2, from 2 toward 3 and from 3 toward 0, with the bulge on the
        // same side of travel.
        computeStep(step, corners[1], corners[2], yArcs);
        halfX = step[0] >> 1;
        halfY = step[1] >> 1;
        for (int i = 0; i < yArcs; i++) {
            path.quadTo(x - halfX - halfY, y - halfY + halfX, x - step[0], y - step[1]);
            x -= step[0];
            y -= step[1];
        }

        computeStep(step, corners[2], corners[3], xArcs);
        halfX = step[0] >> 1;
        halfY = step[1] >> 1;
        for (int i = 0; i < xArcs; i++) {
            path.quadTo(x - halfX - halfY, y - halfY + halfX, x - step[0], y - step[1]);
            x -= step[0];
            y -= step[1];
        }

        computeStep(step, corners[3], corners[0], yArcs);
        halfX = step[0] >> 1;
        halfY = step[1] >> 1;
        for (int i = 0; i < yArcs; i++) {
            path.quadTo(x - halfX - halfY, y - halfY + halfX, x - step[0], y - step[1]);
            x -= step[0];
            y -= step[1];
        }
        path.closePath();
        return path;
    }

    /**
     * Cloud record: a pen index, then four corners. The corners are stored into slots 0, 3, 2, 1,
     * so createCloudPath walks the first stored point and then the other three in reverse order.
     * The shape always has fill type 0, hatch 0 and a black fill colour, while the pen supplies
     * the outline. A pen dash id of 253 gives style id -1 and registers no renderer.
     */
    GeneralPath readCloud() throws IOException {
        reader.skip(1);
        int penID = (int) reader.readUInt32();
        int dashWidth = 1;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);
        Color penColor = Color.black;
        int dashID = 0;
        int hatchID = 0;
        Color fillColor = Color.black;
        int fillType = 0;
        int lineFill = 0;
        if (penID > 0) {
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);
            dashWidth = penStyle.width;
            scale = penStyle.dimension;
            penColor = penStyle.color;
            dashID = penStyle.index;
            // The pen's fill type goes to the renderer here, not to the shape.
            lineFill = penStyle.fillType;
            if (penStyle.translucency == 1) {
                penColor = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }
        Point2D[] corners = new Point2D[4];
        corners[0] = reader.readPoint2D();
        corners[3] = reader.readPoint2D();
        corners[2] = reader.readPoint2D();
        corners[1] = reader.readPoint2D();
        GeneralPath path = createCloudPath(corners);
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, lineFill, dashWidth);
        FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path, dashID == 253 ? (short) -1 : getStyleId(style),
                (short) fillType, getAuxValue(hatchID), penColor, fillColor, null, null, null, null);
        currentLayer().add(shape);
        return path;
    }

    /**
     * Crossout: two separate strokes, p0 to p1 and p2 to p3, each starting with its own moveTo.
     * Pen handling matches readCloud, except that the renderer always gets fill type 0. A dash id
     * of 253 again gives style id -1.
     */
    GeneralPath readCrossout() throws IOException {
        reader.skip(1);
        int penID = (int) reader.readUInt32();
        int dashWidth = 1;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);
        Color penColor = Color.black;
        int dashID = 0;
        int fillType = 0;
        int hatchID = 0;
        Color fillColor = Color.black;
        if (penID > 0) {
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);
            dashID = penStyle.index;
            dashWidth = penStyle.width;
            scale = penStyle.dimension;
            penColor = penStyle.color;
            if (penStyle.translucency == 1) {
                penColor = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }
        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();
        Point2D p2 = reader.readPoint2D();
        Point2D p3 = reader.readPoint2D();
        GeneralPath path = new GeneralPath();
        path.moveTo((float) p0.getX(), (float) p0.getY());
        path.lineTo((float) p1.getX(), (float) p1.getY());
        path.moveTo((float) p2.getX(), (float) p2.getY());
        path.lineTo((float) p3.getX(), (float) p3.getY());
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, 0, dashWidth);
        FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path, dashID == 253 ? (short) -1 : getStyleId(style),
                (short) fillType, getAuxValue(hatchID), penColor, fillColor, null, null, null, null);
        currentLayer().add(shape);
        return path;
    }

    /**
     * Diamond: four points joined by lineTo and led back to p0 with a lineTo rather than
     * closePath. Its style comes from polylineStyles by one-based index and also supplies the fill
     * type, hatch and both colours. The renderer gets fill type 0, and a dash id of 253 gives
     * style id -1.
     */
    GeneralPath readDiamond() throws IOException {
        reader.skip(2);
        int lineStyleID = (int) reader.readUInt32();
        int dashID = 0;
        int dashWidth = 1;
        short fillType = 0;
        int hatchID = 0;
        Color foreColor = Color.black;
        Color backColor = Color.black;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);
        if (lineStyleID > 0) {
            ObjectAttributes lineStyle = (ObjectAttributes) polylineStyles.get(lineStyleID - 1);
            dashID = lineStyle.dashId;
            dashWidth = lineStyle.lineWidth;
            fillType = lineStyle.fillType;
            hatchID = lineStyle.hatchId;
            foreColor = lineStyle.foreColor;
            backColor = lineStyle.backColor;
            scale = lineStyle.scale;
        }
        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();
        Point2D p2 = reader.readPoint2D();
        Point2D p3 = reader.readPoint2D();
        GeneralPath path = new GeneralPath();
        path.moveTo((float) p0.getX(), (float) p0.getY());
        path.lineTo((float) p1.getX(), (float) p1.getY());
        path.lineTo((float) p2.getX(), (float) p2.getY());
        path.lineTo((float) p3.getX(), (float) p3.getY());
        path.lineTo((float) p0.getX(), (float) p0.getY());
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, 0, dashWidth);
        FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path, dashID == 253 ? (short) -1 : getStyleId(style), fillType,
                getAuxValue(hatchID), foreColor, backColor, null, null, null, null);
        currentLayer().add(shape);
        return path;
    }

    /**
     * Newer-format polygon. The header holds counts, a hatch index, line style, opacity and
     * gradient ids, and shape flags; sub-path sizes, gradient points and finally the point record
     * follow. A line style replaces the closed flag and curve flags taken from the header. Returns
     * a copy of the last path built, for readPath.
     */
    GeneralPath readV2Polygon() throws IOException {
        reader.skip(1);
        int polygonFlags = reader.readSelector();
        boolean showPen = true;
        // A flags value of exactly 1 hides the pen. Further down it also makes the shape a pattern
        // fill with the header's hatch index, overriding any line style.
        if (polygonFlags == 1) {
            showPen = false;
        }
        int pointCount = reader.readUInt16();
        reader.skip(2);
        int subPathCount = reader.readUInt16();
        int gradientPointCount = reader.readUInt16();
        int hatchIndex = reader.readUInt16();
        int lineStyleID = (int) reader.readUInt32();
        int opacityID = (int) reader.readUInt32();
        int gradientID = (int) reader.readUInt32();
        reader.readUInt32();
        reader.readByte();
        reader.readByte();
        reader.readUInt16();
        int shapeFlags = reader.readByte();
        int[] subPathSizes = new int[subPathCount];
        for (int i = 0; i < subPathCount; i++) {
            subPathSizes[i] = reader.readUInt16();
        }
        // No sub-path sizes means one sub-path of pointCount points.
        if (subPathCount == 0) {
            subPathCount = 1;
            subPathSizes = new int[]{pointCount};
        }
        int lineFill = 1;
        // Bit 0x10 of the shape flags marks the polygon as open, and bit 1 selects cubic curves.
        boolean isClosed = (shapeFlags & 0x10) == 0;
        int dashID = 0;
        int dashWidth = 1;
        int curveFlags = shapeFlags & 1;
        int windingRule = 0;
        short fillType = 0;
        int hatchID = 0;
        Color foreColor = Color.black;
        Color backColor = Color.black;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);
        ImageLayer rasterFill = null;
        if (lineStyleID > 0) {
            ObjectAttributes lineStyle = (ObjectAttributes) polylineStyles.get(lineStyleID - 1);
            isClosed = lineStyle.closed;
            dashID = lineStyle.dashId;
            dashWidth = lineStyle.lineWidth;
            curveFlags = lineStyle.curveFlags;
            windingRule = lineStyle.windingRule;
            fillType = lineStyle.fillType;
            hatchID = lineStyle.hatchId;
            foreColor = lineStyle.foreColor;
            backColor = lineStyle.backColor;
            scale = lineStyle.scale;
            // A raster fill id or a pattern index above 0 looks up the raster fill in patternTable
            // by the raster fill id.
            if (lineStyle.rasterFillId > 0 || lineStyle.patternIndex > 0) {
                rasterFill = patternTable.getLayer(lineStyle.rasterFillId);
            }
        }
        if (polygonFlags == 1) {
            hatchID = hatchIndex;
            fillType = FilledShape.FILL_PATTERN;
        }
        // Published for readPath, which reads it right after this call.
        pathClosed = isClosed;
        Point2D[] gradientPts = null;
        Color[] gradientColors = null;
        try {
            // Gradient points are read only for the two gradient fill types. Gradient id n uses
            // gradients element n - 1; the first point gets the first colour and every other point
            // the last. Any failure drops both arrays.
            if (fillType == FilledShape.FILL_GRADIENT || fillType == FilledShape.FILL_GRADIENT_ALT) {
                gradientPts = new Point2D[gradientPointCount];
                gradientColors = new Color[gradientPointCount];
                for (int i = 0; i < gradientPointCount; i++) {
                    gradientPts[i] = reader.readPoint2D();
                    PaletteData gradient = (PaletteData) gradients.get(gradientID - 1);
                    if (i == 0) {
                        gradientColors[i] = gradient.colors[i];
                    } else {
                        gradientColors[i] = gradient.colors[gradient.colors.length - 1];
                    }
                }
            }
        } catch (Exception e) {
            gradientPts = null;
            gradientColors = null;
        }
        // Opacity id n sets the alpha of the back and fore colours from opacities element n - 1. A
        // failure here clears the gradient arrays.
        try {
            if (opacityID > 0) {
                IntBox opacity = (IntBox) opacities.get(opacityID - 1);
                int backAlpha = opacity.backAlpha;
                backColor = new Color(backColor.getRed(), backColor.getGreen(), backColor.getBlue(), backAlpha);
                int foreAlpha = opacity.foreAlpha;
                foreColor = new Color(foreColor.getRed(), foreColor.getGreen(), foreColor.getBlue(), foreAlpha);
            }
        } catch (Exception e) {
            gradientPts = null;
            gradientColors = null;
        }
        // Advances to the record whose body carries the points.
        reader.nextTag();
        int totalPoints = 0;
        // Only sub-paths with more than one point count, plus one each when the polygon is closed.
        // Example: closed sizes 4, 1, 3 give 4+1 + 3+1 = 9. A total of 0 returns null with nothing
        // added.
        for (int i = 0; i < subPathCount; i++) {
            if (subPathSizes[i] > 1) {
                totalPoints += subPathSizes[i];
                if (isClosed) {
                    totalPoints++;
                }
            }
        }
        if (totalPoints == 0) {
            return null;
        }
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        // The dash pattern is chosen before the pen is hidden. Dash id 253 then makes every shape
        // below use style id -1.
        if (!showPen) {
            dashID = 253;
        }
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, lineFill, dashWidth);
        GeneralPath path;
        // Open polygons at or above MAX_PATH_POINTS are split. When a chunk reaches
        // MAX_PATH_POINTS - 2 points, it is added as its own shape and a new chunk starts at the
        // last point, so neighbouring chunks share an end point. The final chunk is added only if
        // it has more than one point. Chunks carry no raster fill.
        if (!isClosed && totalPoints >= MAX_PATH_POINTS) {

            // Split long open paths into several shapes
            GeneralPath chunk = new GeneralPath(windingRule, MAX_PATH_POINTS);
            int chunkPoints = 0;
            for (int i = 0; i < subPathCount; i++) {
                if (subPathSizes[i] > 1) {
                    Point2D p0 = reader.readPoint2D();
                    chunk.moveTo((float) p0.getX(), (float) p0.getY());
                    chunkPoints++;
                    for (int j = 1; j < subPathSizes[i]; j++) {
                        Point2D pj = reader.readPoint2D();
                        chunk.lineTo((float) pj.getX(), (float) pj.getY());
                        if (++chunkPoints >= MAX_PATH_POINTS - 2) {
                            FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), chunk,
                                    dashID == 253 ? (short) -1 : getStyleId(style), fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, null);
                            currentLayer().add(shape);
                            chunk = new GeneralPath(windingRule, MAX_PATH_POINTS);
                            chunk.moveTo((float) pj.getX(), (float) pj.getY());
                            chunkPoints = 1;
                        }
                    }
                }
            }
            if (chunkPoints > 1) {
                FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), chunk,
                        dashID == 253 ? (short) -1 : getStyleId(style), fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, null);
                currentLayer().add(shape);
            }
            path = chunk;
        } else {
            // Curve mode reads each sub-path as one cubic segment: a start point, then three
            // points for curveTo.
            if ((curveFlags & 1) != 0) {
                GeneralPath curves = new GeneralPath(windingRule, totalPoints);
                for (int i = 0; i < subPathCount; i++) {
                    if (subPathSizes[i] > 1) {
                        Point2D p0 = reader.readPoint2D();
                        curves.moveTo((float) p0.getX(), (float) p0.getY());
                        Point2D p1 = reader.readPoint2D();
                        Point2D p2 = reader.readPoint2D();
                        Point2D p3 = reader.readPoint2D();
                        curves.curveTo((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY(),
                                (float) p3.getX(), (float) p3.getY());
                        if (isClosed) {
                            curves.closePath();
                        }
                    }
                }
                path = curves;
            } else {
                GeneralPath lines = new GeneralPath(windingRule, totalPoints);
                for (int i = 0; i < subPathCount; i++) {
                    if (subPathSizes[i] > 1) {
                        Point2D p0 = reader.readPoint2D();
                        lines.moveTo((float) p0.getX(), (float) p0.getY());
                        for (int j = 1; j < subPathSizes[i]; j++) {
                            Point2D pj = reader.readPoint2D();
                            lines.lineTo((float) pj.getX(), (float) pj.getY());
                        }
                        if (isClosed) {
                            lines.closePath();
                        }
                    }
                }
                path = lines;
            }
            FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path,
                    dashID == 253 ? (short) -1 : getStyleId(style), fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, rasterFill);
            currentLayer().add(shape);
        }
        // A copy is returned, so later appends in readPath do not change the path held by the
        // shape.
        return new GeneralPath(path);
    }

    /**
     * Older-format polygon with its style inline; point handling, totals, chunking and the return
     * value follow readV2Polygon. A flags value of exactly 1 hides the pen, while bit 1 alone
     * selects the second hatch id and a pattern fill. Gradient ids follow the opacity id only for
     * gradient fill types.
     */
    GeneralPath readPolygon() throws IOException {
        reader.skip(17);
        ScaleFactors scale = reader.readLength();
        int dashID = reader.readSelector();
        reader.skip(1);
        int lineFill = reader.readLockedFlag();
        int dashWidth = reader.readVisibleFlag();
        short fillType = reader.readLayerType();
        int windingRule = reader.readWindingRule();
        reader.skip(3);
        int polygonFlags = reader.readSelector();
        boolean hidePen = false;
        if (polygonFlags == 1) {
            hidePen = true;
        }
        int transparency = 255;
        // A translucent fill is turned into a solid one, and both colours are read with alpha 223.
        if (fillType == FilledShape.FILL_TRANSLUCENT) {
            fillType = FilledShape.FILL_SOLID;
            transparency = 223;
        }
        Color foreColor = reader.readColorAlpha(transparency);
        Color backColor = reader.readColorAlpha(transparency);
        int shapeFlags = reader.readSelector();
        boolean isClosed = (shapeFlags & 0x10) == 0;
        pathClosed = isClosed;
        reader.skip(1);
        int pointCount = reader.readUInt16();
        reader.skip(2);
        int subPathCount = reader.readUInt16();
        int[] subPathSizes = new int[subPathCount];
        for (int i = 0; i < subPathCount; i++) {
            subPathSizes[i] = reader.readUInt16();
        }
        if (subPathCount == 0) {
            subPathCount = 1;
            subPathSizes = new int[]{pointCount};
        }
        int hatchID = reader.readUInt16();
        // With bit 1 set, a second hatch id replaces the first and the fill becomes a pattern;
        // otherwise that field is skipped.
        if ((polygonFlags & 1) != 0) {
            hatchID = reader.readUInt16();
            fillType = FilledShape.FILL_PATTERN;
        } else {
            reader.skip(2);
        }
        int opacityID = reader.readInt32();
        Point2D[] gradientPts = null;
        Color[] gradientColors = null;
        try {
            // The gradient id, a discarded int, the point count and the points are read only for
            // these fill types.
            if (fillType == FilledShape.FILL_GRADIENT || fillType == FilledShape.FILL_GRADIENT_ALT) {
                int gradientID = reader.readInt32();
                reader.readInt32();
                int gradientPointCount = reader.readUInt16();
                gradientPts = new Point2D[gradientPointCount];
                gradientColors = new Color[gradientPointCount];
                for (int i = 0; i < gradientPointCount; i++) {
                    gradientPts[i] = reader.readPoint2D();
                    PaletteData gradient = (PaletteData) gradients.get(gradientID - 1);
                    if (i == 0) {
                        gradientColors[i] = gradient.colors[i];
                    } else {
                        gradientColors[i] = gradient.colors[gradient.colors.length - 1];
                    }
                }
            }
        } catch (Exception e) {
            gradientPts = null;
            gradientColors = null;
        }
        try {
            if (opacityID > 0) {
                IntBox opacity = (IntBox) opacities.get(opacityID - 1);
                int backAlpha = opacity.backAlpha;
                backColor = new Color(backColor.getRed(), backColor.getGreen(), backColor.getBlue(), backAlpha);
                int foreAlpha = opacity.foreAlpha;
                foreColor = new Color(foreColor.getRed(), foreColor.getGreen(), foreColor.getBlue(), foreAlpha);
            }
        } catch (Exception e) {
            gradientPts = null;
            gradientColors = null;
        }
        reader.nextTag();
        int totalPoints = 0;
        for (int i = 0; i < subPathCount; i++) {
            if (subPathSizes[i] > 1) {
                totalPoints += subPathSizes[i];
                if (isClosed) {
                    totalPoints++;
                }
            }
        }
        if (totalPoints == 0) {
            return null;
        }
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        if (hidePen) {
            dashID = 253;
        }
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, lineFill, dashWidth);
        GeneralPath path;
        if (!isClosed && totalPoints >= MAX_PATH_POINTS) {

            // Split long open paths into several shapes
            GeneralPath chunk = new GeneralPath(windingRule, MAX_PATH_POINTS);
            int chunkPoints = 0;
            for (int i = 0; i < subPathCount; i++) {
                if (subPathSizes[i] > 1) {
                    Point2D p0 = reader.readPoint2D();
                    chunk.moveTo((float) p0.getX(), (float) p0.getY());
                    chunkPoints++;
                    for (int j = 1; j < subPathSizes[i]; j++) {
                        Point2D pj = reader.readPoint2D();
                        chunk.lineTo((float) pj.getX(), (float) pj.getY());
                        if (++chunkPoints >= MAX_PATH_POINTS - 2) {
                            FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), chunk,
                                    dashID == 253 ? (short) -1 : getStyleId(style), fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, null);
                            currentLayer().add(shape);
                            chunk = new GeneralPath(windingRule, MAX_PATH_POINTS);
                            chunk.moveTo((float) pj.getX(), (float) pj.getY());
                            chunkPoints = 1;
                        }
                    }
                }
            }
            if (chunkPoints > 1) {
                FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), chunk,
                        dashID == 253 ? (short) -1 : getStyleId(style), fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, null);
                currentLayer().add(shape);
            }
            path = chunk;
        } else {
            // Curve mode reads one cubic per sub-path, as in readV2Polygon.
            if ((shapeFlags & 1) != 0) {
                GeneralPath curves = new GeneralPath(windingRule, totalPoints);
                for (int i = 0; i < subPathCount; i++) {
                    if (subPathSizes[i] > 1) {
                        Point2D p0 = reader.readPoint2D();
                        curves.moveTo((float) p0.getX(), (float) p0.getY());
                        Point2D p1 = reader.readPoint2D();
                        Point2D p2 = reader.readPoint2D();
                        Point2D p3 = reader.readPoint2D();
                        curves.curveTo((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY(),
                                (float) p3.getX(), (float) p3.getY());
                        if (isClosed) {
                            curves.closePath();
                        }
                    }
                }
                path = curves;
            } else {
                GeneralPath lines = new GeneralPath(windingRule, totalPoints);
                for (int i = 0; i < subPathCount; i++) {
                    if (subPathSizes[i] > 1) {
                        Point2D p0 = reader.readPoint2D();
                        lines.moveTo((float) p0.getX(), (float) p0.getY());
                        for (int j = 1; j < subPathSizes[i]; j++) {
                            Point2D pj = reader.readPoint2D();
                            lines.lineTo((float) pj.getX(), (float) pj.getY());
                        }
                        if (isClosed) {
                            lines.closePath();
                        }
                    }
                }
                path = lines;
            }
            FilledShape shape = new FilledShape(getClipId(reader.getAuxValue()), path, dashID == 253 ? (short) -1 : getStyleId(style),
                    fillType, getAuxValue(hatchID), foreColor, backColor, null, gradientPts, gradientColors, null);
            currentLayer().add(shape);
        }
        return new GeneralPath(path);
    }

    /**
     * Older-format arc with inline style: a centre, two radii, and start and end angles. The
     * extent is end minus start, plus 360 when end is not greater: start 300 and end 30 give 90,
     * and equal angles give a full 360. The arc is open, and its bounds run from centre minus
     * radius to centre plus radius.
     */
    GeneralPath readArc() throws IOException {
        reader.skip(17);
        ScaleFactors dashUnit = reader.readLength();
        int dashID = reader.readSelector();
        int translucency = reader.readFlag();
        int fillType = reader.readLockedFlag();
        int dashWidth = reader.readVisibleFlag();

        reader.skip(1);
        int transparency = 255;
        if (translucency == 1) {
            transparency = 223;
        }
        Color color = reader.readColorAlpha(transparency);
        reader.skip(5);
        Point2D cntr = reader.readPoint2D();
        double rX = reader.readCoord();
        double rY = reader.readCoord();
        double fromAngle0 = reader.readDegrees(), endAngle = reader.readDegrees();
        float startAngle = (float) fromAngle0, arcAngle;
        if (endAngle > fromAngle0) {
            arcAngle = (float) (endAngle - fromAngle0);
        } else {
            arcAngle = (float) (endAngle - fromAngle0 + 360.0);
        }
        Arc2DFloat arc = new Arc2DFloat((float) (cntr.getX() - rX), (float) (cntr.getY() - rY), (float) (rX * 2.0), (float) (rY * 2.0), startAngle, arcAngle, Arc2D.OPEN);
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, fillType, dashWidth);
        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), arc, getStyleId(style), color);

        // Add the arc to the current layer
        currentLayer().add(obj);
        return new GeneralPath(arc);
    }

    /**
     * Newer-format arc. The geometry comes first, then the pen index, the pattern index and an
     * ignored third index, with defaults and overrides as in readV2Line. The extent rule matches
     * readArc.
     */
    GeneralPath readV3Arc() throws IOException {

        Point2D cntr = reader.readPoint2D();
        double rX = reader.readCoord();
        double rY = reader.readCoord();
        double fromAngle0 = reader.readDegrees(), endAngle = reader.readDegrees();
        reader.skip(3);

        // Read the three style indices
        int penID = (int) reader.readUInt32();
        int patternID = (int) reader.readUInt32();
        reader.readUInt32();

        // Assign a default style to the arc
        int fillType = 1, dashID = 0, dashWidth = 1;
        Color color = Color.black;
        ScaleFactors dashUnit = new ScaleFactors(1.0, 1.0, true);

        // Use the v2.0 pen, if supplied
        if (penID > 0) {
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);
            fillType = penStyle.fillType;
            dashWidth = penStyle.width;
            dashUnit = penStyle.dimension;
            color = penStyle.color;
            dashID = penStyle.index;

            if (penStyle.translucency == 1) {
                color = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }

        // Use the v2.0 pattern, if supplied
        if (patternID > 0) {
            RecordHeader patternStyle = (RecordHeader) patternStyles.get(patternID - 1);
            dashID = patternStyle.dashId;
            fillType = patternStyle.fillType;
        }

        // Create an arc using the components
        float startAngle = (float) fromAngle0, arcAngle;
        if (endAngle > fromAngle0) {
            arcAngle = (float) (endAngle - fromAngle0);
        } else {
            arcAngle = (float) (endAngle - fromAngle0 + 360.0);
        }
        Arc2DFloat arc = new Arc2DFloat((float) (cntr.getX() - rX), (float) (cntr.getY() - rY), (float) (rX * 2.0), (float) (rY * 2.0), startAngle, arcAngle, Arc2D.OPEN);

        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, fillType, dashWidth);
        VectorObject obj = new VectorObject(getClipId(reader.getAuxValue()), arc, getStyleId(style), color);

        // Add the arc to the current layer
        currentLayer().add(obj);
        return new GeneralPath(arc);
    }

    /**
     * Older-format arrow with inline style: the shaft end points, then four head points stored
     * into slots 2, 3, 0, 1. Bits 0x4, 0x1 and 0x2 of the flags become, in that order, the three
     * booleans passed to ArrowLine. Nothing is returned, so arrows take no part in readPath.
     */
    void readArrow() throws IOException {
        reader.skip(17);
        ScaleFactors dashUnit = reader.readLength();
        int dashID = reader.readSelector();
        int translucency = reader.readFlag();
        int fillType = reader.readLockedFlag();
        int dashWidth = reader.readVisibleFlag();
        reader.skip(1);
        int flags = reader.readSelector();
        int transparency = 255;
        if (translucency == 1) {
            transparency = 223;
        }
        Color color = reader.readColorAlpha(transparency);
        reader.skip(4);

        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();

        Point2D[] arrowHeadPositions = new Point2D[4];
        arrowHeadPositions[2] = reader.readPoint2D();
        arrowHeadPositions[3] = reader.readPoint2D();
        arrowHeadPositions[0] = reader.readPoint2D();
        arrowHeadPositions[1] = reader.readPoint2D();

        // Build the arrow object
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, fillType, dashWidth);

        ArrowLine obj = new ArrowLine(getClipId(reader.getAuxValue()), p0, p1, arrowHeadPositions, (flags & 0x0004) != 0, (flags & 0x0001) != 0, (flags & 0x0002) != 0, getStyleId(style), color);

        // Add the arrow to the current layer
        currentLayer().add(obj);
    }


    /**
     * Newer-format arrow: the flags, the shaft, and head points in the same 2, 3, 0, 1 order, then
     * a pen index handled as in readV2Line. There is no pattern index.
     */
    void readV3Arrow() throws IOException {
        reader.skip(1);
        int flags = reader.readSelector();
        Point2D p0 = reader.readPoint2D();
        Point2D p1 = reader.readPoint2D();

        Point2D[] arrowHeadPositions = new Point2D[4];
        arrowHeadPositions[2] = reader.readPoint2D();
        arrowHeadPositions[3] = reader.readPoint2D();
        arrowHeadPositions[0] = reader.readPoint2D();
        arrowHeadPositions[1] = reader.readPoint2D();

        int penID = (int) reader.readUInt32();

        // Assign a default line style to the arrow
        int dashID = 0, dashWidth = 1, fillType = 1;
        Color penColor = Color.black;
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);

        // Use the v2.0 pen, if supplied
        if (penID > 0) {
            StyleAttributes penStyle = (StyleAttributes) fillStyles.get(penID - 1);
            dashWidth = penStyle.width;
            scale = penStyle.dimension;
            penColor = penStyle.color;
            dashID = penStyle.index;
            fillType = penStyle.fillType;
            if (penStyle.translucency == 1) {
                penColor = new Color(penStyle.color.getRed(), penStyle.color.getGreen(), penStyle.color.getBlue(), 223);
            }
        }

        // Build the arrow object
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, fillType, dashWidth);

        ArrowLine obj = new ArrowLine(getClipId(reader.getAuxValue()), p0, p1, arrowHeadPositions, (flags & 0x0004) != 0, (flags & 0x0001) != 0, (flags & 0x0002) != 0, getStyleId(style), penColor);

        // Add the arrow to the current layer
        currentLayer().add(obj);
    }


    /**
     * Older-format ellipse or elliptic arc with inline style. A translucent fill becomes solid,
     * with alpha 223 on both colours. A full turn gives an ellipse; any other angle pair gives an
     * open arc with fill type forced to none. Gradient fields are read only when the fill type is
     * still FILL_GRADIENT after that, so arcs never read them.
     */
    GeneralPath readEllipse() throws IOException {
        reader.skip(17);
        ScaleFactors dashUnit = reader.readLength();
        int dashID = reader.readSelector();
        reader.skip(1);
        int lineFill = reader.readLockedFlag();
        reader.skip(1);
        short fillType = reader.readLayerType();
        reader.skip(6);

        int transparency = 255;
        if (fillType == FilledShape.FILL_TRANSLUCENT) {
            fillType = FilledShape.FILL_SOLID;
            transparency = 223;
        }
        Color fillColor = reader.readColorAlpha(transparency);
        Color altColor = reader.readColorAlpha(transparency);
        reader.skip(2);

        Point2D cntr = reader.readPoint2D();
        double rX = reader.readCoord();
        double rY = reader.readCoord();
        reader.skip(2);
        int subShapeID = reader.readUInt16();

        // Hatched shapes need a non-zero hatch id
        if (fillType == FilledShape.FILL_PATTERN && subShapeID == 0) {
            subShapeID = 1;
        }

        reader.skip(1);
        long fromAngle0 = reader.readUInt32(), endAngle = reader.readUInt32();

        // Angles are stored in millionths of a degree
        double startAngle = fromAngle0 * 1e-06;
        double stopAngle = endAngle * 1e-06;
        long ellipticalAngle = reader.readUInt32();

        AffineTransform rotationMatrix;
        // A rotation of 0 leaves the transform null. Otherwise the shape turns about its centre,
        // with the stored angle negated before AffineTransform.rotate, which takes radians.
        if (ellipticalAngle == 0L) {
            rotationMatrix = null;
        } else {
            rotationMatrix = new AffineTransform();
            rotationMatrix.rotate(-ellipticalAngle * 1.745329222e-08, cntr.getX(), cntr.getY());
        }

        RectangularShape shape;
        // A full turn means equal angles, or an end exactly 360000000 above the start, which is
        // 360 degrees in millionths. Example: start 90000000 and end 450000000 give an ellipse.
        if (fromAngle0 == endAngle || fromAngle0 + 360000000L == endAngle) {

            // A full turn is a simple ellipse
            shape = new Ellipse2DDouble(cntr.getX() - rX, cntr.getY() - rY, rX * 2.0, rY * 2.0);
        } else {
            // The extent is stop minus start in degrees and is negative when the end angle is
            // smaller.
            shape = new Arc2DDouble(cntr.getX() - rX, cntr.getY() - rY, rX * 2.0, rY * 2.0, startAngle, stopAngle - startAngle, Arc2D.OPEN);
            fillType = FilledShape.FILL_NONE;
        }

        Point2D[] gradientLocations = null;
        Color[] fillColors = null;
        // Only FILL_GRADIENT reads gradient fields here. The first location gets the gradient's
        // first colour and the rest get its last, and any failure drops both arrays.
        if (fillType == FilledShape.FILL_GRADIENT) {
            reader.readInt32();
            int gradientID = reader.readInt32();
            reader.readInt32();
            int gradCount = reader.readUInt16();

            gradientLocations = new Point2D[gradCount];
            fillColors = new Color[gradCount];
            try {
                for (int i = 0; i < gradCount; i++) {
                    gradientLocations[i] = reader.readPoint2D();
                    PaletteData gradientData = (PaletteData) gradients.get(gradientID - 1);

                    if (i == 0) {
                        fillColors[i] = gradientData.colors[i];
                    } else {
                        fillColors[i] = gradientData.colors[gradientData.colors.length - 1];
                    }
                }
            } catch (Exception e) {
                gradientLocations = null;
                fillColors = null;
            }
        }
        ValueSeries dashAttribs = dashTable.getLayer(dashID);
        // The renderer width is fixed at 1 for ellipses; the fill type argument is the stroke flag
        // read above.
        LineStyleRenderer style = new LineStyleRenderer(dashUnit, dashAttribs, lineFill, 1);
        GeneralPath poly = new GeneralPath(shape);
        FilledShape polyShape = new FilledShape(getClipId(reader.getAuxValue()), poly, getStyleId(style), fillType, getAuxValue(subShapeID), fillColor, altColor, rotationMatrix, gradientLocations, fillColors, null);

        // Add the polygon to the containing layer
        currentLayer().add(polyShape);
        return poly;
    }

    /**
     * Newer-format ellipse: a centre, radii and angles in millionths of a degree, then an ellipse
     * style index and three ignored indices. Without a style the shape is black, with fill type 0,
     * hatch 0 and dash key 1. A style supplies the scale, colours, rotation, fill type, hatch and
     * dash key. The full-turn and arc rules match readEllipse.
     */
    GeneralPath readV2Ellipse() throws IOException {
        reader.skip(1);
        Point2D cntr = reader.readPoint2D();
        double rX = reader.readCoord();
        double rY = reader.readCoord();
        reader.skip(2);

        long fromAngle0 = reader.readUInt32(), endAngle = reader.readUInt32();

        double startAngle = fromAngle0 * 1e-06;
        double stopAngle = endAngle * 1e-06;
        reader.skip(1);
        int penID = (int) reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();

        // Default to a plain ellipse
        ScaleFactors scale = new ScaleFactors(1.0, 1.0, true);
        Color fillColor = Color.black, penColor = Color.black;
        long ellipticalAngle = 0L;
        short shapeID = 0;
        int subShapeID = 0;
        int patternTableKey = 1;

        // Choose an elliptical style
        if (penID > 0) {
            // Unlike the other newer readers, the pen index here selects from ellipseStyles,
            // element penID - 1.
            LayerAttributes ellipseStyle = (LayerAttributes) ellipseStyles.get(penID - 1);
            scale = ellipseStyle.scale;
            fillColor = ellipseStyle.fillColor;
            penColor = ellipseStyle.penColor;
            ellipticalAngle = ellipseStyle.rotation;
            shapeID = ellipseStyle.fillType;
            subShapeID = ellipseStyle.hatchId;
            patternTableKey = ellipseStyle.dashId;
        }

        AffineTransform dx;
        if (ellipticalAngle == 0L) {
            dx = null;
        } else {
            dx = new AffineTransform();
            // The rotation comes from the style's rotation field, negated and applied about the
            // centre as in readEllipse.
            dx.rotate(-ellipticalAngle * 1.745329222e-08, cntr.getX(), cntr.getY());
        }

        RectangularShape shape;
        if (fromAngle0 == endAngle || fromAngle0 + 360000000L == endAngle) {
            // A full turn is a simple ellipse
            shape = new Ellipse2DDouble(cntr.getX() - rX, cntr.getY() - rY, rX * 2.0, rY * 2.0);
        } else {
            shape = new Arc2DDouble(cntr.getX() - rX, cntr.getY() - rY, rX * 2.0, rY * 2.0, startAngle, stopAngle - startAngle, Arc2D.OPEN);
            shapeID = FilledShape.FILL_NONE;
        }

        ValueSeries dashAttribs = dashTable.getLayer(patternTableKey);
        // The fill type and width arguments are both fixed at 1.
        LineStyleRenderer style = new LineStyleRenderer(scale, dashAttribs, 1, 1);
        GeneralPath poly = new GeneralPath(shape);
        FilledShape polyShape = new FilledShape(getClipId(reader.getAuxValue()), poly, getStyleId(style), shapeID, getAuxValue(subShapeID), fillColor, penColor, dx, null, null, null);

        // Add the polygon to the containing layer
        currentLayer().add(polyShape);
        return poly;
    }


    void readText() throws IOException {
        // The text reader builds the element; a null result adds nothing.
        LayerElement text = groupReader.processTextV1(document, getClipId(reader.getAuxValue()));
        if (text != null) {
            currentLayer().add(text);
        }
    }

    void readV2Text() throws IOException {
        LayerElement text = groupReader.processTextV2(document, getClipId(reader.getAuxValue()));
        if (text != null) {
            currentLayer().add(text);
        }
    }

    /**
     * Raster fill definitions are read even inside tables and appended to patternTable, where
     * readV2Polygon finds them by raster fill id. A null image adds nothing.
     */
    void readRasterFill() throws IOException {
        ImageLayer rasterDef = objectReader.readImageObject(getClipId(reader.getAuxValue()), document);
        if (rasterDef != null) {
            patternTable.addLayer(rasterDef);
        }
    }

    void readImage() throws IOException {
        // The drawable image is added to the current group, and readLayer checks memory right
        // after this call.
        ColoredObject image = objectReader.readDrawable(getClipId(reader.getAuxValue()));
        if (image != null) {
            currentLayer().add(image);
        }
    }


    /**
     * Annotation: header bytes, with 8 more below version 75, then a location, then the data
     * record whose whole tag length is read as text. new String(byte[]) decodes with the platform
     * default charset.
     */
    void readAnnotation() throws IOException {
        reader.skip(8);
        if (reader.version < 75) {
            reader.skip(8);
        }
        Point2D location = reader.readPoint2D();
        reader.nextTag();
        byte[] buffer = new byte[reader.getTagLength()];
        reader.readBytes(buffer);
        String text = new String(buffer);
        ExternalAnnotation annotation = new ExternalAnnotation(getClipId(reader.getAuxValue()), location, text);
        currentLayer().add(annotation);
    }


    /**
     * Region record: three selectors, a point count and a sub-shape count. Each sub-shape's end
     * point follows, or a single end point equal to the point count, and then the points come from
     * the following record. The ShapeGeometry becomes the current group's clip provider rather
     * than a child, so it adds no element.
     */
    void readRegion() throws IOException {
        int restoredColor = reader.readSelector();
        int restoredPattern = reader.readSelector();
        int restoredStyle = reader.readSelector();
        int pointCount = reader.readUInt16();
        int subShapeCount = reader.readUInt16();

        int[] subShapeEndPoints;
        if (subShapeCount != 0) {
            subShapeEndPoints = new int[subShapeCount];
            for (int i = 0; i < subShapeCount; i++) {
                subShapeEndPoints[i] = reader.readUInt16();
            }
        } else {
            subShapeEndPoints = new int[1];
            subShapeEndPoints[0] = pointCount;
        }

        reader.nextTag();

        Point2D[] points = new Point2D[pointCount];
        for (int i = 0; i < pointCount; i++) {
            points[i] = reader.readPoint2D();
        }

        ShapeGeometry defRegion = new ShapeGeometry(restoredColor, restoredPattern, restoredStyle, subShapeEndPoints, points);
        currentLayer().setClipProvider(defRegion);
    }

    /**
     * Returns the cached id for a matching renderer. Otherwise it registers the renderer with
     * document.addBackground and caches the returned id. The document must exist.
     */
    short getStyleId(LineStyleRenderer style) {
        Short cachedID = (Short) styleIds.get(style);
        if (cachedID != null) {
            return cachedID.shortValue();
        }

        // Register the style with the document the first time it is seen
        Short newID = new Short(document.addBackground(style));
        styleIds.put(style, newID);
        return newID.shortValue();
    }

    /**
     * Maps a hatch id to the document's index for that pattern. On first use it registers
     * hatchTable.getStyle(hatchID) through document.addBevel and remembers the index in
     * hatchTable. shortValue keeps the low 16 bits, so an index of 40000 would come back as
     * -25536.
     */
    short getAuxValue(int hatchID) throws IOException {

        // See whether the hatch pattern was already added to the document
        Integer styleID = hatchTable.getMappedIndex(hatchID);
        if (styleID == null) {
            styleID = new Integer(document.addBevel(hatchTable.getStyle(hatchID)));
            hatchTable.mapIndex(new Integer(hatchID), styleID);
        }
        return styleID.shortValue();
    }

    /**
     * -1 means no block. Any other aux value returns the block id that readCadLayer stored for it,
     * or -1 when none was stored.
     */
    short getClipId(int clipFlag) throws IOException {
        if (clipFlag != -1) {
            Short idx = (Short) blockIds.get(new Integer(clipFlag));
            return (idx == null ? -1 : idx.shortValue());
        } else {
            return -1;
        }

    }

    // Prints the name of a tag, for debugging
    void printTag(int tag) {
        // Tags without a case print their decimal value after the words Unknown tag.
        switch (tag) {
            case LINE_TAG:
                System.out.println("LINE_TAG");
                break;
            case POLYLINE_TAG:
                System.out.println("POLYLINE_TAG");
                break;
            case POLYLINEDATA_TAG:
                System.out.println("POLYLINEDATA_TAG");
                break;
            case REGION_TAG:
                System.out.println("REGION_TAG");
                break;
            case REGIONDATA_TAG:
                System.out.println("REGIONDATA_TAG");
                break;
            case POLYGON_TAG:
                System.out.println("POLYGON_TAG");
                break;
            case POLYGONDATA_TAG:
                System.out.println("POLYGONDATA_TAG");
                break;
            case ELLIPSE_TAG:
                System.out.println("ELLIPSE_TAG");
                break;
            case TEXT_TAG:
                System.out.println("TEXT_TAG");
                break;
            case TEXTDATA_TAG:
                System.out.println("TEXTDATA_TAG");
                break;
            case TEXTSTYLE_TAG:
                System.out.println("TEXTSTYLE_TAG");
                break;
            case CLOUD_TAG:
                System.out.println("CLOUD_TAG");
                break;
            case CROSSOUT_TAG:
                System.out.println("CROSSOUT_TAG");
                break;
            case DIAMOND_TAG:
                System.out.println("DIAMOND_TAG");
                break;
            case ANNOTATION_TAG:
                System.out.println("ANNOTATION_TAG");
                break;
            case ANNOTATIONDATA_TAG:
                System.out.println("ANNOTATIONDATA_TAG");
                break;
            case OBJECTOFFSET_TAG:
                System.out.println("OBJECTOFFSET_TAG");
                break;
            case GRPEND_TAG:
                System.out.println("GRPEND_TAG");
                break;
            case PATHSTART_TAG:
                System.out.println("PATHSTART_TAG");
                break;
            case PATHEND_TAG:
                System.out.println("PATHEND_TAG");
                break;
            case V2_GDIPLUSSTROKE_TAG:
                System.out.println("V2_GDIPLUSSTROKE_TAG");
                break;
            case GDIPLUS_FILL_TAG:
                System.out.println("GDIPLUS_FILL_TAG");
                break;
            case GDIPLUS_GRADIENT_TAG:
                System.out.println("GDIPLUS_GRADIENT_TAG");
                break;
            case GDI_FILL_TAG:
                System.out.println("GDI_FILL_TAG");
                break;
            case GDISTROKE_TAG:
                System.out.println("GDISTROKE_TAG");
                break;
            case GDIELLIPSE_TAG:
                System.out.println("GDIELLIPSE_TAG");
                break;
            case PAGE_TAG:
                System.out.println("PAGE_TAG");
                break;
            case STARTTABLE_TAG:
                System.out.println("STARTTABLE_TAG");
                break;
            case ENDTABLE_TAG:
                System.out.println("ENDTABLE_TAG");
                break;
            case RASTER_FILL_TAG:
                System.out.println("RASTER_FILL_TAG");
                break;
            case LAYER_TAG:
                System.out.println("LAYER_TAG");
                break;
            case DASHPATTERN_TAG:
                System.out.println("DASHPATTERN_TAG");
                break;
            case CADLAYER_TAG:
                System.out.println("CADLAYER_TAG");
                break;
            case HATCH_TAG:
                System.out.println("HATCH_TAG");
                break;
            case HATCHLINE_TAG:
                System.out.println("HATCHLINE_TAG");
                break;
            case DWG3DMODELDATA_TAG:
                System.out.println("DWG3DMODELDATA_TAG");
                break;
            case V2_LINE_TAG:
                System.out.println("V2_LINE_TAG");
                break;
            case V2_PLINE_TAG:
                System.out.println("V2_PLINE_TAG");
                break;
            case V2_PLINEDATA_TAG:
                System.out.println("V2_PLINEDATA_TAG");
                break;
            case ARC_TAG:
                System.out.println("ARC_TAG");
                break;
            case ARROW_TAG:
                System.out.println("ARROW_TAG");
                break;
            case V2_POLYGON_TAG:
                System.out.println("V2_POLYGON_TAG");
                break;
            case V2_ELLIPSE_TAG:
                System.out.println("V2_ELLIPSE_TAG");
                break;
            case V2_TEXT_TAG:
                System.out.println("V2_TEXT_TAG");
                break;
            case V2_TEXTSTYLE_TAG:
                System.out.println("V2_TEXTSTYLE_TAG");
                break;
            case V2_ANNOTATION_TAG:
                System.out.println("V2_ANNOTATION_TAG");
                break;
            case V2_ANNOTATIONDATA_TAG:
                System.out.println("V2_ANNOTATIONDATA_TAG");
                break;
            case GRPSTART_TAG:
                System.out.println("GRPSTART_TAG");
                break;
            case V2_LAYER_TAG:
                System.out.println("V2_LAYER_TAG");
                break;
            case V3_ARC_TAG:
                System.out.println("V3_ARC_TAG");
                break;
            case V3_ARROW_TAG:
                System.out.println("V3_ARROW_TAG");
                break;
            case IMAGE_TAG:
                System.out.println("IMAGE_TAG");
                break;
            case IMAGEDATA_TAG:
                System.out.println("IMAGEDATA_TAG");
                break;
            case EOF_TAG:
                System.out.println("EOF_TAG");
                break;

            default:
                System.out.println("Unknown tag: " + tag);
                break;
        }
    }


}
