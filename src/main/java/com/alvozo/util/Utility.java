package com.alvozo.util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class Utility
{

	/**
	 * 600000 ms is ten minutes.
	 */
	public final static int TIMEOUT_MILLIS = 600000;

	private static String clientID = null;

	/**
	 * Computed once and cached, so later calls return the same string. The format is
	 * "mac:ip:host", and the MAC part is empty when getMACAddress returns one character or less.
	 */
	public static String getClientID()
	{

		if (clientID != null)
			return clientID;

		/*
		 * Perform an IFCONFIG on the machine to see if we get an interface w/ a
		 * hardware address that identifies the machine
		 */

		String macAddress = getMACAddress();

		// Reset to empty before building, so a failure below still leaves a non-null value cached.
		clientID = "";

		if (macAddress != null && macAddress.length() > 1)
		{
			clientID = macAddress;
		}

		// If the local host cannot be resolved, only the MAC part is kept and the stack trace is
		// printed.
		try
		{
			java.net.InetAddress ia = java.net.InetAddress.getLocalHost();
			clientID += ":" + ia.getHostAddress();
			clientID += ":" + ia.getHostName();
		} catch (java.lang.Exception e)
		{
			e.printStackTrace();
		}

		return clientID;

	}

	/**
	 * Get the current machine MAC address
	 *
	 * @return The MAC address
	 */

	static String getMACAddress()
	{

		/*
		 * Fall back to a random value in case no hardware address is found
		 */

		String macAddress = "" + Math.random() + "." + Math.random() + "."
				+ Math.random();

		// Picks the command from the first word of os.name, and anything not starting with
		// "Windows" runs ifconfig. When no address line is found, the random fallback is returned,
		// so the ID then differs between runs.
		StringTokenizer st = new StringTokenizer(System
				.getProperty("os.name"), " ");
		if (st.nextToken().equals("Windows"))
		{

			try
			{

				String osVersion = st.nextToken();

				/*
				 * For Windows based machines, the command syntax is different
				 */

				String osCommand;

				// The 95/98/Me family has no cmd.exe, so ipconfig runs under command.com there.
				if (osVersion.equals("95") || osVersion.equals("98")
						|| osVersion.equals("Me"))
				{
					osCommand = "command.com /c ipconfig /all";
				} else
				{
					osCommand = "cmd.exe /c ipconfig /all";
				}

				Process p = Runtime.getRuntime().exec(osCommand);
				BufferedReader in = new BufferedReader(new InputStreamReader(p
						.getInputStream()));

				String line;

				while ((line = in.readLine()) != null)
				{
					// The label must not start the line (index greater than 0). The value begins
					// two characters after the first colon, which skips ": ".
					if (line.indexOf("Physical Address") > 0)
					{
						int parIndex = line.indexOf(":");
						macAddress = line.substring(parIndex + 2);
						break;
					}

				}

				in.close();

				return macAddress.trim();

			} catch (java.io.IOException e)
			{
			}

		} else
		{

			try
			{

				String osCommand = "ifconfig -a";
				Process p = Runtime.getRuntime().exec(osCommand);
				BufferedReader in = new BufferedReader(new InputStreamReader(p
						.getInputStream()));

				String line;

				while ((line = in.readLine()) != null)
				{
					if (line.indexOf("HWAddr") > 0)
					{
						int parIndex = line.indexOf("HWAddr");
						// Skips the six-letter label and the space that follows it.
						macAddress = line.substring(parIndex + 7);
						break;
					}

				}

				in.close();

				return macAddress.trim();

			} catch (java.io.IOException e)
			{
			}

		}

		// Reached only after an IOException; the random fallback is returned untrimmed.
		return macAddress;

	}

	/**
	 * Logs "+name" at level 3 and returns the start time to pass to stopTimer.
	 */
	public static long startTimer(String s)
	{

		long t = System.currentTimeMillis();

		Status.log(3, "+" + s);

		return t;

	}

	public static void stopTimer(String s, long t)
	{

		long tt = System.currentTimeMillis();

		// Elapsed wall time in milliseconds, e.g. "-load: 125".
		Status.log(3, "-" + s + ": " + (tt - t));

	}

	/**
	 * Calculate the scale of the transform in the X axis (based on 0 rotation
	 * always).
	 * 
	 * @param transform
	 *            The AffineTransform inputed
	 * @returns The calculated scale of the X axis based on the transform
	 */

	public static double calculateTransformScaleX(AffineTransform transform)
	{

		double scaleX;

		// With a four-element array, getMatrix fills {m00, m10, m01, m11}, and translation is
		// ignored.
		double m[] = new double[4];
		transform.getMatrix(m);

		// Length of the first matrix row, sqrt(m00² + m01²). For a plain scale(2, 3) this is 2.
		scaleX = Math.sqrt((m[0] * m[0]) + (m[2] * m[2]));

		return scaleX;

	}

	/**
	 * Calculate the scale of the transform in the Y axis (based on 0 rotation
	 * always).
	 * 
	 * @param transform
	 *            The AffineTransform inputed
	 * @returns The calculated scale of the Y axis based on the transform
	 */

	public static double calculateTransformScaleY(AffineTransform transform)
	{

		double scaleY;

		double m[] = new double[4];
		transform.getMatrix(m);

		// Length of the second row, sqrt(m10² + m11²). For scale(2, 3) this is 3.
		scaleY = Math.sqrt((m[1] * m[1]) + (m[3] * m[3]));

		return scaleY;

	}

	/**
	 * Create the specified cursor object
	 * 
	 * @param image
	 *            The Image to be used
	 * @param cursorPoint
	 *            The hotspot point in the cursor
	 * @param name
	 *            The name of the object
	 */

	public static Cursor createCursor(Image image, Point cursorPoint,
			String name)
	{

		Dimension cursorDimensions;

		// Asks the toolkit for the nearest supported cursor size. The image is then drawn unscaled
		// at the origin of a transparent buffer, so a larger image is clipped and a smaller one
		// leaves a transparent margin.
		cursorDimensions = Toolkit.getDefaultToolkit().getBestCursorSize(
				image.getWidth(null), image.getHeight(null));

		Image myImage = new BufferedImage(cursorDimensions.width,
				cursorDimensions.height, BufferedImage.TYPE_INT_ARGB);
		Graphics myGraphics = myImage.getGraphics();
		myGraphics.drawImage(image, 0, 0, null);

		return Toolkit.getDefaultToolkit().createCustomCursor(myImage,
				cursorPoint, name);

	}

	/**
	 * Lazily filled Class caches used by getResource and parseKeyStroke.
	 */
	static Class class$com$alvozo$util$Utility;

	static Class class$java$awt$event$KeyEvent;

	/**
	 * Get a URL reference to a file in the current JAR
	 */

	public static URL getResource(String name) throws MissingResourceException
	{

		// The leading slash resolves the name from the classpath root rather than from this
		// package.
		URL returnURL = (class$com$alvozo$util$Utility == null ? (class$com$alvozo$util$Utility = class$(
				"com.alvozo.util.Utility"))
				: class$com$alvozo$util$Utility).getResource("/" + name);

		// A missing resource throws the unchecked MissingResourceException instead of returning
		// null.
		if (returnURL == null)
			throw new MissingResourceException("Resource " + name
					+ " not found", "Utility", name);

		return returnURL;

	}

	/**
	 * Get an icon reference to a file in the current JAR
	 */

	public static ImageIcon getIcon(String name)
	{

		// Icons are looked up under icons/ in the classpath root.
		return new ImageIcon(getResource("icons/" + name));

	}

	/**
	 * Get a cursor reference to an image in the current JAR
	 */

	public static Cursor getCursor(String name, Point cursorPoint)
	{

		return createCursor(getIcon(name).getImage(), cursorPoint, name);

	}

	/**
	 * Utility method to parse the given menu accelerator keystroke string and
	 * create a KeyStroke object from it.
	 */

	public static KeyStroke parseKeyStroke(String key)
	{
		// Expects tokens joined by '+', e.g. "CTRL+SHIFT+S". Every token but the last is a
		// modifier, and the last names a KeyEvent VK_ constant. An empty string gives no tokens
		// and fails at elementAt(-1).
		Vector<String> v = new Vector<String>();
		StringTokenizer st = new StringTokenizer(key, "+");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken());

		// A single token is handed to KeyStroke's own string syntax instead of the VK_ lookup.
		if (v.size() == 1)
		{
			try
			{
				return KeyStroke.getKeyStroke(v.firstElement());
			} catch (Exception e)
			{
				throw new IllegalArgumentException("Invalid key:"
						+ v.firstElement() + "\n" + e.toString());
			}
		}

		int modifier = 0;
		for (int i = 0; i < (v.size() - 1); ++i)
		{
			String s = v.elementAt(i);
			// Modifier names are case-sensitive, so "ctrl" is rejected.
			if (s.equals("SHIFT"))
				modifier |= InputEvent.SHIFT_MASK;
			else if (s.equals("CTRL"))
				modifier |= InputEvent.CTRL_MASK;
			else if (s.equals("META"))
				modifier |= InputEvent.META_MASK;
			else if (s.equals("ALT"))
				modifier |= InputEvent.ALT_MASK;
			else
				throw new IllegalArgumentException("Invalid modifier:" + s);
		}

		int keycode = 0;
		String code = v.elementAt(v.size() - 1);

		try
		{
			// Reflection maps "S" to KeyEvent.VK_S. An unknown name throws and is rethrown as
			// IllegalArgumentException.
			keycode = (class$java$awt$event$KeyEvent == null ? (class$java$awt$event$KeyEvent = class$("java.awt.event.KeyEvent"))
					: class$java$awt$event$KeyEvent).getField("VK_" + code)
					.getInt(null);
		} catch (Exception e)
		{
			throw new IllegalArgumentException("Invalid key:" + code + "\n"
					+ e.toString());
		}

		return KeyStroke.getKeyStroke(keycode, modifier);

	}

	public static String byteToHexString(byte byteNumber)
	{

		int byteNumberUnsigned = byteNumber;

		// Maps the signed range to 0..255, e.g. -1 becomes 255 and prints "FF".
		if (byteNumberUnsigned < 0)
			byteNumberUnsigned += 256;

		String s = Integer.toHexString(byteNumberUnsigned);

		// Pads to two digits, e.g. 10 gives "0A".
		if (byteNumberUnsigned < (16))
		{
			s = "0" + s;
		}

		return (s.toUpperCase());

	}

	public static byte hexStringToByte(String hexString)
	{

		// Only the first two characters are parsed, e.g. "ABCD" reads as "AB".
		if (hexString.length() > 2)
			hexString = hexString.substring(0, 2);

		// Values above 127 wrap on the cast, so "FF" gives -1. An empty or non-hex string throws
		// NumberFormatException.
		byte b = (byte) Integer.parseInt(hexString, 16);

		return b;

	}

	public static String intToHexString(int intNumber)
	{

		long longNumberUnsigned = intNumber;

		// Treats the int as unsigned 32-bit, e.g. -1 becomes 4294967295 and prints "FFFFFFFF".
		if (longNumberUnsigned < 0)
			longNumberUnsigned += 4294967296L;

		String s = Long.toHexString(longNumberUnsigned);

		// Left-pads to eight digits: 255 gives "000000FF" and 0 gives "00000000".
		if (longNumberUnsigned < (0x10))
		{
			s = "0000000" + s;
		} else if (longNumberUnsigned < (0x100))
		{
			s = "000000" + s;
		} else if (longNumberUnsigned < (0x1000))
		{
			s = "00000" + s;
		} else if (longNumberUnsigned < (0x10000))
		{
			s = "0000" + s;
		} else if (longNumberUnsigned < (0x100000))
		{
			s = "000" + s;
		} else if (longNumberUnsigned < (0x1000000))
		{
			s = "00" + s;
		} else if (longNumberUnsigned < (0x10000000))
		{
			s = "0" + s;
		}

		return (s.toUpperCase());

	}

	public static String doubleToString(double number, int digits)
	{

		// Double.toString always contains a point except for NaN and Infinity, which come back
		// unchanged.
		String s = Double.toString(number);

		if (s.indexOf('.') == -1)
		{
			return s;
		} else
		{

			int e = s.indexOf('E');

			if (e == -1)
			{
				e = s.indexOf('e');
			}

			// Truncates without rounding, and the point counts towards digits: 3.14159 with digits
			// 3 gives "3.14". Any exponent is appended afterwards, so 1.2345E10 with digits 3
			// gives "1.23E10".
			String we = s.substring(0, Math.min(s.indexOf('.') + digits,
					e != -1 ? e : s.length()));

			if (e != -1)
			{
				String es = s.substring(e, s.length());
				return we + es;
			} else
			{
				return we;
			}

		}

	}

	public static void checkAWTThread(int id)
	{

		// logs when painting happens outside an AWT thread

		if (Thread.currentThread().toString().indexOf("AWT") == -1)
		{
			// Detection relies on the thread's toString containing "AWT", as the event dispatch
			// thread's name does.
			Status.log(2, "Painting outside AWT Thread " + id);
		}

	}

	/**
	 * Write a GeneralPath to an ObjectOutputStream. Since GeneralPath doesn't
	 * support Seralizable we write using this static method
	 * 
	 * @param objectOutputStream
	 *            The ObjectOutputStream
	 * @param shape
	 *            The shape to be written
	 * @exception IOException
	 *                If error while writing to stream
	 */

	public static void writeGeneralPath(ObjectOutputStream objectOutputStream,
			Shape shape) throws IOException
	{
		// Copies the shape into a GeneralPath so both overloads share one stream format.
		writeGeneralPath(objectOutputStream, new GeneralPath(shape));
	}

	/**
	 * Write a GeneralPath to an ObjectOutputStream. Since GeneralPath doesn't
	 * support Seralizable we write using this static method
	 * 
	 * @param objectOutputStream
	 *            The ObjectOutputStream
	 * @param generalPath
	 *            The path to be written
	 * @exception IOException
	 *                If error while writing to stream
	 */

	public static void writeGeneralPath(ObjectOutputStream objectOutputStream,
			GeneralPath generalPath) throws IOException
	{

		int segmentType;
		float[] segmentPoints = new float[6];

		PathIterator pathIterator = generalPath
				.getPathIterator(new AffineTransform());

		// Stream layout: winding rule, segment count, then for each segment its type followed by
		// 2, 4 or 6 floats, with none for SEG_CLOSE. readGeneralPath reads in the same order.
		objectOutputStream.writeInt(pathIterator.getWindingRule());

		// A first pass only counts segments, because the count must be written before them.
		int segmentCount = 0;

		while (!pathIterator.isDone())
		{
			segmentCount++;
			pathIterator.next();
		}

		objectOutputStream.writeInt(segmentCount);

		// A fresh iterator for the second pass; the identity transform writes coordinates
		// unchanged.
		pathIterator = generalPath.getPathIterator(new AffineTransform());

		while (!pathIterator.isDone())
		{
			segmentType = pathIterator.currentSegment(segmentPoints);
			objectOutputStream.writeInt(segmentType);
			switch (segmentType)
			{
			case PathIterator.SEG_MOVETO:
				objectOutputStream.writeFloat(segmentPoints[0]);
				objectOutputStream.writeFloat(segmentPoints[1]);
				break;
			case PathIterator.SEG_LINETO:
				objectOutputStream.writeFloat(segmentPoints[0]);
				objectOutputStream.writeFloat(segmentPoints[1]);
				break;
			case PathIterator.SEG_QUADTO:
				objectOutputStream.writeFloat(segmentPoints[0]);
				objectOutputStream.writeFloat(segmentPoints[1]);
				objectOutputStream.writeFloat(segmentPoints[2]);
				objectOutputStream.writeFloat(segmentPoints[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				objectOutputStream.writeFloat(segmentPoints[0]);
				objectOutputStream.writeFloat(segmentPoints[1]);
				objectOutputStream.writeFloat(segmentPoints[2]);
				objectOutputStream.writeFloat(segmentPoints[3]);
				objectOutputStream.writeFloat(segmentPoints[4]);
				objectOutputStream.writeFloat(segmentPoints[5]);
				break;
			case PathIterator.SEG_CLOSE:
				break;
			}
			pathIterator.next();
		}

	}

	/**
	 * Read a GeneralPath from an ObjectInputStream. Since GeneralPath doesn't
	 * support Seralizable we write using this static method
	 * 
	 * @param objectInputStream
	 *            The ObjectInputStream
	 * @return The GeneralPath
	 * @exception IOException
	 *                If error while reading from stream
	 */

	public static GeneralPath readGeneralPath(ObjectInputStream objectInputStream)
			throws IOException
	{

		int segmentType;
		float segmentPoints[] = new float[6];

		GeneralPath generalPath;

		int windingRule = objectInputStream.readInt();
		int segmentCount = objectInputStream.readInt();

		// The segment count doubles as the initial capacity of the path.
		generalPath = new GeneralPath(windingRule, segmentCount);

		for (int i = 0; i < segmentCount; i++)
		{

			segmentType = objectInputStream.readInt();

			switch (segmentType)
			{
			case PathIterator.SEG_MOVETO:
				segmentPoints[0] = objectInputStream.readFloat();
				segmentPoints[1] = objectInputStream.readFloat();
				generalPath.moveTo(segmentPoints[0], segmentPoints[1]);
				break;
			case PathIterator.SEG_LINETO:
				segmentPoints[0] = objectInputStream.readFloat();
				segmentPoints[1] = objectInputStream.readFloat();
				generalPath.lineTo(segmentPoints[0], segmentPoints[1]);
				break;
			case PathIterator.SEG_QUADTO:
				segmentPoints[0] = objectInputStream.readFloat();
				segmentPoints[1] = objectInputStream.readFloat();
				segmentPoints[2] = objectInputStream.readFloat();
				segmentPoints[3] = objectInputStream.readFloat();
				generalPath.quadTo(segmentPoints[0], segmentPoints[1],
						segmentPoints[2], segmentPoints[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				segmentPoints[0] = objectInputStream.readFloat();
				segmentPoints[1] = objectInputStream.readFloat();
				segmentPoints[2] = objectInputStream.readFloat();
				segmentPoints[3] = objectInputStream.readFloat();
				segmentPoints[4] = objectInputStream.readFloat();
				segmentPoints[5] = objectInputStream.readFloat();
				generalPath.curveTo(segmentPoints[0], segmentPoints[1],
						segmentPoints[2], segmentPoints[3], segmentPoints[4],
						segmentPoints[5]);
				break;
			case PathIterator.SEG_CLOSE:
				generalPath.closePath();
				break;
			}
		}

		return generalPath;

	}

	/**
	 * 
	 * Return current time stamp in specified format
	 * 
	 * @return Date formated as string
	 * @param format
	 *            The date format, or null for the default one
	 */

	public static String currentDateTimeStamp(String format)
	{

		SimpleDateFormat sdf;

		if (format == null)
		{
			// Default pattern is year.month.day-hour:minute:second:millis, with millis unpadded. A
			// new formatter is made on each call, so none is shared between threads. An invalid
			// pattern throws IllegalArgumentException.
			sdf = new SimpleDateFormat("yyyy.MM.dd'-'HH:mm:ss:S");
		} else
		{
			sdf = new SimpleDateFormat(format);
		}

		Date currentDate = new Date();

		return sdf.format(currentDate);

	}

	/**
	 * Class utility used by other methods
	 */

	static Class class$(String className)
	{

		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException x)
		{
			// A missing class becomes an Error rather than a checked exception, so callers need no
			// try block.
			throw new NoClassDefFoundError(x.getMessage());
		}

	}

}
