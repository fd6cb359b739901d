/*
 * Decodes a big-endian binary drawing format from a byte array through one shared cursor,
 * position. The constructor checks a six-character magic string and derives xScale and yScale from
 * the header's resolution and unit. Callers then loop on nextTag, which jumps to the previous
 * tag's end and reads an 8-byte tag header, and decode each body with the typed readers. Of the
 * cursor movers, reset and seekTo also set tagEnd to the new position, while setPosition and skip
 * leave it.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.SerializableColor;
import com.alvozo.doc2d.layer.FilledShape;
import com.alvozo.doc2d.layer.ScaleFactors;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class Ds2Reader {

    /* Units of length
     */
    static final double UNIT_INCH_1200   = 1200.0;
    static final double UNIT_6000        = 6000.0;
    /**
     * 472.44 times 2.54 is about 1200, so the centimetre and millimetre entries share the
     * 1200-per-inch scale of UNIT_INCH_1200.
     */
    static final double UNIT_CM          = 472.44;
    static final double UNIT_MM          = 47.244;
    static final double UNIT_4724        = 4724.4;
    static final double UNIT_14400       = 14400.0;
    static final double UNIT_POINT       = 16.666;
    static final double UNIT_MINUTE      = 0.83333;

    /* Flags
     */
    static final int FLAG_OFF  = 0;
    static final int FLAG_ON   = 1;

    String fileId;
    int version;
    int flags;
    int flags2;
    double xScale;
    double yScale;
    byte[] data;
    /**
     * Index of the next byte; every reader advances it without checking data.length.
     */
    int position;
    int markPosition;
    int auxValue;
    int tagLength;
    /**
     * Absolute index just past the current tag's body, set by nextTag.
     */
    int tagEnd;
    int tagCode;
    /**
     * Set by unreadTag so nextTag returns tagCode again without reading.
     */
    boolean tagPending;
    boolean firstTag;

    /**
     * Parses the header at once: a wrong magic string throws IOException, otherwise position is
     * left at the first tag.
     */
    public Ds2Reader(byte[] zData) throws IOException {
        markPosition = -1;
        version = 0;
        flags = 0;
        flags2 = 0;
        data = zData;
        position = 0;
        tagPending = false;
        firstTag = true;
        markPosition = -1;
        readHeader();
    }

    public void mark() {
        markPosition = position;
    }

    /**
     * Also sets tagEnd to the restored position so the next nextTag reads a header here instead of
     * jumping forward; the mark is cleared.
     */
    public void reset() {
        position = markPosition;
        tagEnd = position;
        markPosition = -1;
    }

    public int readBytes(byte[] zBuffer) {
        int i, length = zBuffer.length;
        for (i = 0; i < length; i++)
            zBuffer[i] = (byte) readUnsignedByte();
        return length;
    }

    public int getAuxValue() {
        return auxValue;
    }

    public String getFileId() {
        return fileId;
    }

    public double getXScale() {
        return xScale;
    }

    public double getYScale() {
        return yScale;
    }

    protected void readHeader() throws IOException {
        String magic = readString(6);

        if (!magic.equals("|>$$'j"))
            throw new IOException("Invalid DS2 File ID: " + magic);

        /* Read version
         */
        version = readVersionByte();

        // Version 75 and later store separate x and y resolutions after an extra flag byte; older
        // headers store one resolution for both axes.
        if (version >= 75) {
            /* Read more flags
             */
            flags2 = readVersionByte();
            skip(81);
            flags = readUInt16();
            long xr = readUInt32();
            long yr = readUInt32();

            /* A missing unit falls back to 1200 units per inch
             */
            double units = readUnit();
            if (units == -1.0)
                units = UNIT_INCH_1200;
            // Unit over resolution in thousandths: a missing unit (1200) with xr 300000 gives 1200
            // / 300 = 4.0.
            xScale = units / (((double) xr) / 1000.0);
            yScale = units / (((double) yr) / 1000.0);
        }
        else {
            skip(82);
            long xres = readUInt32();
            double unit = readUnit();
            if (unit == -1.0)
                unit = UNIT_INCH_1200;
            xScale = unit / (((double) xres) / 1000.0);
            yScale = xScale;
        }
    }

    /**
     * The cursor is not rewound; the next nextTag returns the cached code without skipping, so
     * body reads continue from here.
     */
    public void unreadTag() throws IOException {
        tagPending = true;
    }

    public int nextTag() throws IOException {
        /* Store the tag ID and remember where it ends
         */
        if (tagPending) {
            tagPending = false;
            return tagCode;
        }

        /* Ensure position is at tag end before reading tag ID
         */
        if (!firstTag)
            skipToTagEnd();
        firstTag = false;
        // Code, aux value and length form an 8-byte header; a header at 100 with length 20 puts
        // tagEnd at 128, so the length excludes the header.
        tagCode = readUInt16();
        auxValue = readUInt16();
        if (auxValue == 65535)
            auxValue = -1;
        tagLength = readInt32();
        tagEnd = position + tagLength;
        return tagCode;
    }

    public int getTagLength() {
        return tagLength;
    }

    /**
     * A missing unit converts the value with xScale, unit code 14 keeps it and sets the flag, and
     * a real unit divides by 1000: raw 8192 with centimetres gives 0.002 with scale 472.44.
     */
    public ScaleFactors readLength() throws IOException {
        double value = readFixed12();
        double scale = readUnit();

        boolean negative = false;
        if (scale == -1.0)
        {
            /* No unit: value is in document coordinates
             */
            value *= xScale;
            scale = 1.0;
        }
        else if (scale == -2.0)
        {
            scale = 1.0;
            negative = true;
        }
        else
            value /= 1000.0;

        /* Prevent a divide by zero error
         */
        if (value == 0.0)
        {
            // Zero becomes the smallest positive float in the same scale-1, flagged form as code
            // 14.
            value = Float.MIN_VALUE;
            scale = 1.0;
            negative = true;
        }
        return new ScaleFactors(value, scale, negative);
    }

    /**
     * Inverted: selector 0 gives 1 and any other gives 0; readLockedFlag behaves the same.
     */
    public int readVisibleFlag() throws IOException {
        int flag = readSelector();
        switch (flag) {
        case 0:  return 1;
        case 1:  return 0;
        default: return 0;
        }
    }

    public int readLockedFlag() throws IOException {
        int flag = readSelector();
        switch (flag) {
        case 0:  return 1;
        case 1:  return 0;
        default: return 0;
        }
    }

    /**
     * Codes 5 to 8 and any code above 10 fall back to FILL_NONE.
     */
    public short readLayerType() throws IOException {
        int type = readSelector();
        switch (type) {
        case 0:  return FilledShape.FILL_NONE;
        case 1:  return FilledShape.FILL_SOLID;
        case 2:  return FilledShape.FILL_BACKGROUND;
        case 3:  return FilledShape.FILL_TRANSLUCENT;
        case 4:  return FilledShape.FILL_PATTERN;
        case 9:  return FilledShape.FILL_GRADIENT;
        case 10: return FilledShape.FILL_GRADIENT_ALT;
        default: return FilledShape.FILL_NONE;
        }
    }

    /**
     * Only selector 1 gives 0; every other selector gives 1.
     */
    public int readNegatedFlag() throws IOException {
        int flag = readSelector();
        switch (flag) {
        case 0:  return 1;
        case 1:  return 0;
        default: return 1;
        }
    }

    /* Polygon fill mode as GDI stores it: 1 alternate, 2 winding
     */
    public int readWindingRule() throws IOException {
        return readNegatedFlag();
    }

    /**
     * Only selector 1 gives 1.
     */
    public int readFlag() throws IOException {
        int flag = readSelector();
        switch (flag) {
        case 0:  return 0;
        case 1:  return 1;
        default: return 0;
        }
    }

    public Color readColor() throws IOException {
        return readColorAlpha(255);
    }

    public Color readColorAlpha(int ff) throws IOException {
        int r = readUnsignedByte();
        int g = readUnsignedByte();
        int b = readUnsignedByte();
        // Pure black and pure white swap; every other color and the given alpha pass through
        // unchanged.
        if (r==0 && g==0 && b==0) {
            r=g=b=255;
        }
        else if (r==255 && g==255 && b==255) {
            r=g=b=0;
        }
        return new SerializableColor(r, g, b, ff);
    }

    public Color readRawColor(int ff) throws IOException {
        int r = readUnsignedByte();
        int g = readUnsignedByte();
        int b = readUnsignedByte();
        return new SerializableColor(r, g, b, ff);
    }

    public Point2D readPoint2D() throws IOException {
        double x = readCoord();
        double y = readCoord();
        return new Point2DDouble(x, y);
    }

    public Rectangle2D readRectangle() throws IOException {
        double x1 = readCoord();
        double y1 = readCoord();
        double x2 = readCoord();
        double y2 = readCoord();
        return new Rectangle2DDouble(x1, y1, x2-x1, y2-y1);
    }

    public double readCoord() throws IOException {
        // Both axes use xScale: raw 12288 is 3.0, and times xScale 4.0 gives 12.0.
        double coord = readFixed12();
        return coord * xScale;
    }

    public double readAngle() throws IOException {
        // A signed high byte and an unsigned low byte form a signed 16-bit count of tenths of a
        // degree.
        byte u1 = data[position++];
        int  u2 = data[position++];
        if (u2 < 0)
            u2 += 256;
        // The % operator keeps the sign, giving -3599 to 3599 tenths; the factor is pi/1800, so
        // 900 gives about 1.5708 radians.
        double angle = (u1 * 256 + u2)%3600;
        return angle * 0.001745329222;
    }

    public double readSignedAngle() throws IOException {
        byte u1 = data[position++];
        int  u2 = data[position++];
        if (u2 < 0)
            u2 += 256;
        int tmp = u1 * 256 + u2;
        // Counts below -1800 gain a full turn, so -2700 becomes 900.
        if (tmp < -1800)
            tmp += 3600;
        double angle = tmp%3600;
        return angle * 0.001745329222;
    }

    public double readDegrees() throws IOException {
        return Math.toDegrees(readAngle());
    }

    public double readFineAngle() throws IOException {
        long fa = readUInt32();
        // The factor is pi/180 times 1e-6, so each unit is one microdegree.
        return fa * 0.00000001745329222;
    }

    public double readMicro() throws IOException {
        long micro = readUInt32();
        // Millionths: 1500000 reads as 1.5.
        return micro * 0.000001;
    }

    public double readScale() throws IOException {
        return readMicro();
    }

    public double readDashScale() throws IOException {
        return readMicro();
    }

    public double readFixed12() throws IOException {
        long l1 = readUInt32();
        // Twelve fractional bits: 4096 is 1.0, and since readUInt32 can be negative, 0xFFFFF000 is
        // -1.0.
        return ((double) l1) / 4096.0;
    }

    public double readDouble() throws IOException {
        long msw = ((long)readInt32()) << 32;
        // Masking stops the low half's sign bit spilling into the high half; the low 32 bits of
        // msw are zero, so the sum equals a bitwise OR.
        long lsw = ((long)readInt32()) & 0xFFFFFFFFL;
        long bits = msw + lsw;
        return Double.longBitsToDouble(bits);
    }

    public long readUInt32() throws IOException {
        // The shifts and the sum run in int arithmetic, so a first byte of 128 or more gives a
        // negative int, sign-extended to long, matching readInt32.
        return (readUnsignedByte() << 24)
            +  (readUnsignedByte() << 16)
            +  (readUnsignedByte() << 8)
            +  (readUnsignedByte() << 0);
    }

    public int readInt32() throws IOException {
        return (int) readUInt32();
    }

    public int readUInt16() throws IOException {
        return (readUnsignedByte() << 8)
            +  (readUnsignedByte() << 0);
    }

    public boolean readBool() throws IOException {
        int i = readUnsignedByte();
        if (i > 0)
            return true;
        return false;
    }

    public int readSelector() throws IOException {
        /* Should check if selector is valid
         */
        return readUnsignedByte();
    }

    public int readByte() throws IOException {
        return readUnsignedByte();
    }

    public int readVersionByte() throws IOException {
        return readUnsignedByte();
    }

    public int readUnsignedByte()
    {
        // Adding 256 turns Java's signed bytes unsigned, e.g. -1 to 255; reading past the end
        // throws ArrayIndexOutOfBoundsException, not IOException.
        int i = data[position++];
        if (i < 0)
            i += 256;
        return i;
    }

    /**
     * Code 0 gives the sentinel -1 for no unit and code 14 gives -2; unlisted codes throw
     * IOException.
     */
    public double readUnit() throws IOException {
        int value = readUnsignedByte();
        switch (value) {
        case 0:  return -1.0;
        case 1:  return UNIT_INCH_1200;
        case 2:  return UNIT_CM;
        case 3:  return UNIT_MM;
        case 4:  return UNIT_4724;
        case 5:  return UNIT_14400;
        case 6:  return UNIT_POINT;
        case 7:  return UNIT_MINUTE;
        case 14: return -2.0;
        default:
            throw new IOException("Unknown unit value");
        }
    }

    public double readWideUnit() throws IOException {
        int value = readUInt16();
        switch (value) {
        // Unlike readUnit, code 0 gives 1 here, not the -1 sentinel.
        case 0:  return 1;
        case 1:  return UNIT_INCH_1200;
        case 2:  return UNIT_CM;
        case 3:  return UNIT_MM;
        case 4:  return UNIT_4724;
        case 5:  return UNIT_14400;
        case 6:  return UNIT_POINT;
        case 7:  return UNIT_MINUTE;
        case 14: return -2.0;
        default:
            throw new IOException("Unknown unit value");
        }
    }

    public String readString(int length) throws IOException {
        StringBuffer buffer = new StringBuffer(length);
        int value, i;
        for (i = 0; i < length; i++) {
            value = readUnsignedByte();
            if (value == 0)
                break;
            buffer.append((char)value);
        }
        String zString = buffer.toString();
        // Stopping at a NUL at index i consumed i+1 bytes, so the rest is skipped: length 6 with
        // NUL at index 2 reads 3 and skips 3.
        if (i < length)
            skip(length - i - 1);
        return zString;
    }

    void skipToTagEnd() throws IOException {
        /* Initial case
         */
        if (position == 0)
            return;
        // Reading beyond the body throws rather than moving the cursor backwards.
        if (position > tagEnd)
            throw new IOException("Tag too long (" + position + ">" + tagEnd + ")");
        setPosition(tagEnd);
    }

    /**
     * Leaves tagEnd alone, so the next nextTag still jumps to the current tag's end or throws if
     * the cursor is past it.
     */
    public void setPosition(int ff) throws IOException {
        position = ff;
    }

    public void skip(int n) throws IOException {
        position += n;
    }

    /**
     * Moving tagEnd too makes the next nextTag read a tag header at ff.
     */
    public void seekTo(int ff) throws IOException {
        position = ff;
        tagEnd = position;
    }
}
