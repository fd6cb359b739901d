package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.FontFactory;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerElement;
import com.alvozo.doc2d.layer.TextLayer;
import com.alvozo.doc2d.layer.VectorLayer;
import com.alvozo.util.Config;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * Reads text elements and their attribute records from a DS2 stream,
 * for document format versions 1 and 2.
 *
 */
public class DS2TextReader
{
	public DS2TextReader ()
	{
	}


	public DS2TextReader(Ds2Reader stream)
	{
		this();
		this.stream = stream;
	}


	/**
	 * Method used to read a text element of file version 1.
	 */
	public LayerElement processTextV1 (Layer layer, short id)
		   throws IOException
	{
		int tag;
		byte[] text;
		boolean charsetFixFlag = false;

		Rectangle2D boundRect = stream.readRectangle();

		stream.skip(1);
		// the original flags
		int originalFlags = stream.readSelector();

		int justFlags = originalFlags & 0x1f;
		int directionFlags = originalFlags & 0x60;

		// height of glpyhs in world units
		double unitHeight =  stream.readUnit();
		if (unitHeight < 0.0)
		{
			unitHeight = 1000.0 * stream.getXScale();
		}

		// text height in world units
		double capHeight = stream.readFixed12() * unitHeight / 1000.0;

		// horizontal scale
		double scaleX = stream.readUInt32()/100000.0;

		// angle to rotate glyph
		double rotate = - stream.readAngle();

		// text font style
		int fStyleFlags = stream.readSelector();

		// origin of text in world units
		Point2D location = stream.readPoint2D();

		// the font name
		String font = stream.readString(81);

		// Replace blank name with SansSerif
		if ( font.equals("") )
		{
			font = "sansserif";
		}
		Status.log(6,"DS2TextReader.processTextV1: fontname="+font);

		stream.skip(1);

		// the color of the text
		Color fill = stream.readColor();

		// unused values 5 bytes
		stream.skip(5);

		// scale-y
		double scaleY = -stream.readAngle();

		// slant angle
		double thesis = stream.readSignedAngle();

		// charset
		int charset = stream.readSelector();
		Status.log(6,"DS2TextReader.processTextV1: charset="+charset);

		stream.skip(1);

		// character spacing (letter width)
		double charWidth = stream.readFixed12();

		// the conversion from Fixed12 to world units
		charWidth = charWidth * unitHeight/1000.0;

		stream.skip(1);

		// right to left flag
		boolean rightToLeft = stream.readSelector() > 0;
		Status.log(6,"DS2TextReader.processTextV1: rToL="+rightToLeft);

		// word spacing
		double spacing = stream.readFixed12();

		// the conversion from Fixed12 to world units
		spacing = spacing * unitHeight/1000.0;

		// do we break lines based on the field
		boolean fieldWrap = stream.readSelector() > 0;

		// layer type
		int strType = stream.readLayerType();

		// font type mapped to normal glpyh flags
		int fontType = stream.readSelector();
		boolean strokedFont = (fontType == 1);
		Status.log(6,"DS2TextReader.processTextV1: strokedFont="+strokedFont);
		boolean embeddedFont = (fontType == 2);
		Status.log(6,"DS2TextReader.processTextV1: embeddedFont="+embeddedFont);
		boolean filledFont = (fontType == 0) || (fontType > 1);
		Status.log(6,"DS2TextReader.processTextV1: filledFont="+filledFont);

		// font type masks
		int fontFlags = stream.readVersionByte();

		// second flag byte, not used
		stream.readVersionByte();


		// bit mask descriptions
		// REVERSE_WRAP_FLAG = 0x8;
		// TEXT_EXPAND_FLAG  = 0x4;
		// RIGHT_WRAP_FLAG   = 0x2;
		// LEFT_WRAP_FLAG    = 0x1;
		// KERN_FLAG         = 0x20;
		// ITALIC_FLAG       = 0x80;
		// OBLIQUE_FLAG      = 0x40;

		boolean reverseWrap = false;
		boolean textExpand = false;
		boolean rightWrap = false;
		boolean leftWrap = false;

		if ((fontFlags & 0x8) != 0) reverseWrap = true;
		if ((fontFlags & 0x4) != 0) textExpand = true;
		if ((fontFlags & 0x2) != 0) rightWrap = true;
		if ((fontFlags & 0x1) != 0) leftWrap = true;

		// oblique and italic faces in white are drawn gray
		if (((fontFlags & 0x40) != 0) && fill.equals (new Color(255,255,255))) {
			fill = new Color(128,128,128);
		}
		if (((fontFlags & 0x80) != 0)  && fill.equals (new Color(255,255,255))) {
			fill = new Color(128,128,128);
		}


		// draw the text upside down or not
		boolean topFirst = stream.readSelector() > 0;

		// spacing between first point of lines
		double lineSpace = stream.readCoord();

		// length of world title info
		stream.nextTag();
		tag = stream.getTagLength();

		// the text bytes
		text = new byte[tag];
		stream.readBytes(text);

		// check for a two font string separated by ; and remove one
		int ind = font.indexOf(";");
		if (ind > 0)
		{
			charsetFixFlag = true;
			int is7Bit = 0;
			// check for 7 bit string
			for (int i=0;i < tag;i++)
			{
				if (text[i] < (byte)0)
				{
					is7Bit = 1;
					break;
				}
			}
			if (is7Bit != 0)
			{
				font = font.substring(ind+1);
			}
			else
			{
				font = font.substring(0,ind);
			}
		}

		if (Status.willLog(6))
		{
			if (tag > 0)
			{
				String str = Utility.byteToHexString(text[0]);
				for (int i=1;i<tag;i++)
				{
					str += " " + Utility.byteToHexString(text[i]);
				}
				Status.log(6,"DS2TextReader.processTextV1: text="+str);
			}
			else
			{
				Status.log(6,"DS2TextReader.processTextV1: text is empty (i.e. length of 0)");
			}
		}

		FontConfig fontConfig = new FontConfig();
		// plain text only for fonts that are neither stroked, embedded nor charset 40
		if (!strokedFont && !embeddedFont && (charset != 40) && !fontConfig.usesServerSource(font,charset))
		{
			String string = new String(text); // The text
			string = getEncodedString(text,charset,font);

			// reset the font name if symbol font
			if (charset == 2)
			{
				NamedParams np = findSymbolFont(font);
				if ( np != null)
				{
					font = new String(np.getName());
				}
			}

			Status.log(6,"DS2TextReader.processTextV1: string="+string);

			// Create the font for the Glyphs
			Map attributes = new HashMap();

			// Font size attribute
			attributes.put(TextAttribute.SIZE, new Float((float)capHeight));

			attributes.put(TextAttribute.FAMILY, font);

			// posture from the italic flag and the slant angle
			if ((fStyleFlags & STYLE_ITALIC) > 0)
			{
				if (thesis == 0)
				{
					attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
				}
				else
				{
					double shift = TextAttribute.POSTURE_OBLIQUE.floatValue();
					shift +=  Math.tan(Math.toRadians(thesis));
					attributes.put(TextAttribute.POSTURE,new Float(shift));
				}
			}
			else
			{
				// NORMAL Text
				if (thesis == 0)
				{
					attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
				}
				else
				{
					double shift =  Math.tan(Math.toRadians(thesis));
					attributes.put(TextAttribute.POSTURE,new Float(shift));
				}
			}

			attributes.put(TextAttribute.WIDTH, new Float(scaleX));
			attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
			if ((fStyleFlags & STYLE_BOLD) > 0)
			{
				attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			}
			if ((fStyleFlags & STYLE_LIGHT) > 0)
			{
				attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT);
			}

			// determine underlining, etc.
			short style = 0;
			if ((fStyleFlags & 0x40) > 0)
			{
				style |= 4;
			}
			if ((fStyleFlags & 0x20) > 0)
			{
				style |= 8;
			}
			if ((fontFlags & 0x20) > 0)
			{
				style |= 0x10;
			}


			boolean symbolFont = (charset==0);
			FontFactory font2d = getFont(attributes,symbolFont);

			AffineTransform transform = new AffineTransform();
			transform.translate(location.getX(), location.getY());
			transform.rotate(rotate);

			int just = 0;
			switch (justFlags)
			{
			case 0x00:
				just = 0;
				break;
			case 0x01:
				just = 1;
				break;
			case 0x02:
				just = 2;
				break;
			default:
				throw new IOException("Unsupported text justification");
			}

			LayerElement elem = new TextLayer(id,string,font2d,fill,style,transform,(short)just,lineSpace,
			                                  topFirst,(short)0,fieldWrap,textExpand,reverseWrap,leftWrap,
			                                  rightWrap,0,boundRect);
			return elem;
		}
		else
		{
			// stroked, embedded or special fonts are drawn from glyph codes
			String string = new String(text); // The text
			string = getEncodedString(text,charset,font);

			Status.log(6,"DS2TextReader.processTextV1: string="+string);

			short style = 0;
			if ((fStyleFlags & STYLE_BOLD) > 0)
			{
				style |= 1;
			}

			// determine underlining, etc.
			if ((fStyleFlags & 0x80) > 0)
			{
				style |= 2;
				thesis += -0.3;
			}

			if ((fStyleFlags & 0x40) > 0)
			{
				style |= 4;
			}
			if ((fStyleFlags & 0x20) > 0)
			{
				style |= 8;
			}
			if ((fontFlags & 0x20) > 0)
			{
				style |= 0x10;
			}


			AffineTransform transform = new AffineTransform();
			transform.translate(location.getX(), location.getY());

			if (topFirst)
			{
				transform.scale((directionFlags & 0x20) > 0 ? -1 : 1,
				                (directionFlags & 0x40) > 0 ? -1 : 1);
			}
			else if ((directionFlags & 0x40) > 0)
			{
				transform.scale(-1, -1);
			}

			transform.rotate(rotate);

			GlyphDecoder glyphDecoder = new GlyphDecoder();
			short[] glyphCodes;

			// Create an array of glyph indices
			// Check for Unicode or Local encoded string and then do conversions
			if ( glyphDecoder.needsDecoding(charset))
			{
				glyphCodes = decodeGlyphs(text,charsetFixFlag, charset);
			}
			else if ( !glyphDecoder.hasGlyphTable(charset) )
			{
				glyphCodes = new short[stream.getTagLength()];
				for (int i=0; i<stream.getTagLength();i++)
				{
					if (text[i] < (byte)0)
					{
						glyphCodes[i] = (short)((short)text[i] + (short)0x100);
					}
					else
					{
						glyphCodes[i] = (short)text[i];
					}
				}
			}
			else
			{
				glyphCodes = glyphDecoder.toGlyphCodes(charset, text);
			}

			// print out glyphs
			if (Status.willLog(6) && glyphCodes.length > 0)
			{
				String str = new String(""+glyphCodes[0]);
				for (int i=1;i<glyphCodes.length;i++)
				{
					if (glyphCodes[i] < (short)0)
					{
						str +=" "+ (glyphCodes[i]+0x10000);
					}
					else
					{
						str +=" "+ glyphCodes[i];
					}
				}

				Status.log(6,"DS2TextReader.processTextV1: glyphCodes="+str);
			}
			// Store the glyph codes in the layer to lookup the actual path
			layer.setValues(font,(short)charset,glyphCodes);

			LayerElement elem = new VectorLayer(id,string,font,(short)charset,glyphCodes,fill,style,
			                                    topFirst,lineSpace,capHeight,(float)scaleX,charWidth,spacing,
			                                    thesis,scaleY,transform,fieldWrap,boundRect,filledFont);
			return elem;
		}
	}


	/**
	 * Method used to read a text element of file version 2.
	 */
	public LayerElement processTextV2 (Layer layer, short id)
		   throws IOException
	{
		byte[] text;
		boolean charsetFixFlag = false;

		Rectangle2D boundRect = stream.readRectangle();

		// origin of text in world units
		Point2D location = stream.readPoint2D();

		double lineSpace = stream.readCoord();
		stream.skip(1);

		// index of the attribute record
		int tindex = (int)stream.readUInt32();

		if (tindex <= 0)
		{
			return null;
		}

		// glyph string length
		int strLength = stream.readUInt16();

		DrawAttributes tm = (DrawAttributes) records.get(tindex-1);

		// the original flags
		int originalFlags = tm.lineStyle;

		int justFlags = 0;
		int directionFlags = originalFlags & 0x60;

		// height of glpyhs in world units
		double unitHeight =  tm.x;
		if (unitHeight < 0.0)
		{
			unitHeight = 1000.0 * stream.getYScale();
		}

		// text height in world units
		double capHeight = tm.y * unitHeight / 1000.0;

		// horizontal scale
		double scaleX = tm.width/100000.0;

		// angle to rotate glyph
		double rotate = - tm.scaleX;

		// text font style
		int fStyleFlags = tm.fontSize;

		// the font name
		String font = new String(tm.text);

		// Replace blank name with SansSerif
		if ( font.equals("") )
		{
			font = "sansserif";
		}
		Status.log(6,"DS2TextReader.processTextV2: fontname="+font);

		// the color of the text
		Color fill = tm.color;

		// scale-y
		double scaleY = -tm.scaleY;

		// slant angle
		double thesis = tm.opacity;

		// charset
		int charset = tm.alignment;
		Status.log(6,"DS2TextReader.processTextV2: charset="+charset);

		// the conversion from Fixed12 to world units
		double charWidth = tm.height * unitHeight/1000.0;

		// right to left flag
		boolean rightToLeft = false;
		if ( (tm.pageCount & 1) > 0)
		{
			rightToLeft = true;
		}
		Status.log(6,"DS2TextReader.processTextV2: rToL="+rightToLeft);

		// the conversion from Fixed12 to world units
		double spacing = tm.rotation * unitHeight/1000.0;

		// do we break lines based on the field
		boolean fieldWrap = false;
		if ( (tm.pageCount & 2) > 0)
		{
			fieldWrap = true;
		}

		// layer type
		int strType = tm.weight;

		// font type mapped to normal glpyh flags
		int fontType = tm.pageNumber;
		boolean strokedFont = (fontType == 1);
		Status.log(6,"DS2TextReader.processTextV2: strokedFont="+strokedFont);
		boolean embeddedFont = (fontType == 2);
		Status.log(6,"DS2TextReader.processTextV2: embeddedFont="+embeddedFont);
		boolean filledFont = (fontType == 0) || (fontType > 1);
		Status.log(6,"DS2TextReader.processTextV2: filledFont="+filledFont);

		// font type masks
		int fontFlags = tm.justification;

		// bit mask descriptions
		// REVERSE_WRAP_FLAG = 0x8;
		// TEXT_EXPAND_FLAG  = 0x4;
		// RIGHT_WRAP_FLAG   = 0x2;
		// LEFT_WRAP_FLAG    = 0x1;
		// KERN_FLAG         = 0x20;
		// ITALIC_FLAG       = 0x80;
		// OBLIQUE_FLAG      = 0x40;

		boolean reverseWrap = false;
		boolean textExpand = false;
		boolean rightWrap = false;
		boolean leftWrap = false;

		if ((fontFlags & 0x8) != 0) reverseWrap = true;
		if ((fontFlags & 0x4) != 0) textExpand = true;
		if ((fontFlags & 0x2) != 0) rightWrap = true;
		if ((fontFlags & 0x1) != 0) leftWrap = true;

		// oblique and italic faces in white are drawn gray
		if (((fontFlags & 0x40) != 0) && fill.equals (new Color(255,255,255))) {
			fill = new Color(128,128,128);
		}

		if (((fontFlags & 0x80) != 0)  && fill.equals (new Color(255,255,255))) {
			fill = new Color(128,128,128);
		}

		// draw the text upside down or not
		boolean topFirst = false;
		if ( (tm.pageCount & 4) > 0)
		{
			topFirst = true;
		}

		// copy string to buffer
		text = new byte[strLength];
		stream.readBytes(text);

		// check for a two font string separated by ; and remove one
		int ind = font.indexOf(";");
		if (ind > 0)
		{
			charsetFixFlag = true;
			int is7Bit = 0;
			// check for 7 bit string
			for (int i=0;i < strLength;i++)
			{
				if (text[i] < (byte)0)
				{
					is7Bit = 1;
					break;
				}
			}
			if (is7Bit != 0)
			{
				font = font.substring(ind+1);
			}
			else
			{
				font = font.substring(0,ind);
			}
		}

		if (Status.willLog(6))
		{
			if (strLength > 0)
			{
				String str = Utility.byteToHexString(text[0]);
				for (int i=1;i<strLength;i++)
				{
					str += " " + Utility.byteToHexString(text[i]);
				}
				Status.log(6,"DS2TextReader.processTextV2: text="+str);
			}
			else
			{
				Status.log(6,"DS2TextReader.processTextV2: text is empty (i.e. length of 0)");
			}
		}

		FontConfig fontConfig = new FontConfig();

		// plain text only for fonts that are neither stroked, embedded
		// nor charset 40 or 36
		if (!strokedFont && !embeddedFont &&
		    (charset != 40) &&
			(charset != 36) &&
			!fontConfig.usesServerSource(font,charset))
		{
			String string = new String(text); // The text
			string = getEncodedString(text,charset,font);

			// reset the font name if symbol font
			if (charset == 2)
			{
				NamedParams np = findSymbolFont(font);
				if ( np != null)
				{
					font = new String(np.getName());
				}
			}

			Status.log(6,"DS2TextReader.processTextV2: string="+string);

			// Create the font for the Glyphs
			Map attributes = new HashMap();

			// Font size attribute
			attributes.put(TextAttribute.SIZE, new Float((float)capHeight));

			attributes.put(TextAttribute.FAMILY, font);

			// posture from the italic flag and the slant angle
			if ((fStyleFlags & STYLE_ITALIC) > 0)
			{
				if (thesis == 0)
				{
					attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
				}
				else
				{
					double shift = TextAttribute.POSTURE_OBLIQUE.floatValue();
					shift +=  Math.tan(Math.toRadians(thesis));
					attributes.put(TextAttribute.POSTURE,new Float(shift));
				}
			}
			else
			{
				// NORMAL Text
				if (thesis == 0)
				{
					attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
				}
				else
				{
					double shift =  Math.tan(Math.toRadians(thesis));
					attributes.put(TextAttribute.POSTURE,new Float(shift));
				}
			}

			attributes.put(TextAttribute.WIDTH, new Float(scaleX));
			attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
			if ((fStyleFlags & STYLE_BOLD) > 0)
			{
				attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			}
			if ((fStyleFlags & STYLE_LIGHT) > 0)
			{
				attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT);
			}

			// determine underlining, etc.
			short style = 0;
			if ((fStyleFlags & 0x40) > 0)
			{
				style |= 4;
			}
			if ((fStyleFlags & 0x20) > 0)
			{
				style |= 8;
			}
			if ((fontFlags & 0x20) > 0)
			{
				style |= 0x10;
			}


			boolean symbolFont = (charset==0);
			FontFactory font2d = getFont(attributes,symbolFont);

			AffineTransform transform = new AffineTransform();
			transform.translate(location.getX(), location.getY());
			transform.rotate(rotate);

			if (topFirst)
			{
				transform.scale((directionFlags & 0x20) > 0 ? -1 : 1,
				                (directionFlags & 0x40) > 0 ? -1 : 1);
			}
			else if ((directionFlags & 0x60) > 0)
			{
				transform.scale(-1,1);
			}

			int just = 0;
			switch (justFlags)
			{
			case 0:
				just = 0;
				break;
			case 1:
				just = 1;
				break;
			case 2:
				just = 2;
				break;
			default:
				throw new IOException("Unsupported text justification:" +
				                      justFlags);
			}

			LayerElement elem = new TextLayer(id,string,font2d,fill,style,transform,(short)just,lineSpace,
			                                  topFirst,(short)0,fieldWrap,textExpand,reverseWrap,leftWrap,
			                                  rightWrap,spacing,boundRect);
			return elem;
		}
		else
		{
			// stroked, embedded or special fonts are drawn from glyph codes
			String string = new String(text); // The text
			string = getEncodedString(text,charset,font);

			Status.log(6,"DS2TextReader.processTextV2: string="+string);

			short style = 0;
			if ((fStyleFlags & STYLE_BOLD) > 0)
			{
				style |= 1;
			}

			// determine underlining, etc.
			if ((fStyleFlags & STYLE_ITALIC) > 0)
			{
				style |= 2;
				thesis += -0.3;
			}

			if ((fStyleFlags & 0x40) > 0)
			{
				style |= 4;
			}
			if ((fStyleFlags & 0x20) > 0)
			{
				style |= 8;
			}
			if ((fontFlags & 0x20) > 0)
			{
				style |= 0x10;
			}


			AffineTransform transform = new AffineTransform();
			transform.translate(location.getX(), location.getY());

			if (topFirst)
			{
				transform.scale((directionFlags & 0x20) > 0 ? -1 : 1,
				                (directionFlags & 0x40) > 0 ? -1 : 1);
				rotate = Math.PI / 2 - thesis;
			}
			else if ((directionFlags & 0x40) > 0)
			{
				transform.scale(-1, -1);
			}

			transform.rotate(rotate);

			GlyphDecoder glyphDecoder = new GlyphDecoder();
			short[] glyphCodes;

			// Create an array of glyph indices
			// Check for Unicode or Local encoded string and then do conversions
			if ( glyphDecoder.needsDecoding(charset) )
			{
				glyphCodes = decodeGlyphs(text,charsetFixFlag, charset);
			}
			else if ( !glyphDecoder.hasGlyphTable(charset) )
			{
				glyphCodes = new short[text.length];
				for (int i=0; i<text.length; i++)
				{
					if (text[i] < (byte)0)
					{
						glyphCodes[i] = (short)((short)text[i] + (short)0x100);
					}
					else
					{
						glyphCodes[i] = (short)text[i];
					}
				}
			}
			else
			{
				glyphCodes = glyphDecoder.toGlyphCodes(charset, text);
			}

			// print out glyphs
			if (Status.willLog(6) && glyphCodes.length > 0)
			{
				String str = new String(""+glyphCodes[0]);
				for (int i=1;i<glyphCodes.length;i++)
				{
					if (glyphCodes[i] < (short)0)
					{
						str +=" "+ (glyphCodes[i]+0x10000);
					}
					else
					{
						str +=" "+ glyphCodes[i];
					}
				}

				Status.log(6,"DS2TextReader.processTextV2: glyphCodes="+str);
			}

			// Store the glyph codes in the layer to lookup the actual path
			layer.setValues(font,(short)charset,glyphCodes);

			LayerElement elem = new VectorLayer(id,string,font,(short)charset,glyphCodes,fill,style,
			                                    topFirst,lineSpace,capHeight,(float)scaleX,charWidth,spacing,
			                                    thesis,scaleY,transform,fieldWrap,boundRect,filledFont);
			return elem;
		}
	}


	/**
	 * Converts a byte array to glyph indices.
	 * @param data the array to convert
	 * @param tag true if the font name listed two fonts; bytes with the high
	 *            bit set are then combined with the following byte
	 * @param charset the charset of the text
	 * @return the glpyh indices
	 */
	private short[] decodeGlyphs (byte[] data, boolean tag, int charset)
	{
		short[] glyphs = new short[data.length];
		int tot = 0;
		int inc;
		int length = data.length;
		int codePoint;

		for (int i=0; i < length;i+= inc)
		{
			codePoint = (short)data[i];

			if (codePoint < 0)
			{
				codePoint = codePoint + 0x100;
			}

			if (data[i] == '%')
			{
				// Do some additional checks
				if (length -i > 2 && data[i+1] == '%')
				{
					// Now do a switch on the next character.
					switch (data[i+2])
					{
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						// numeric glyph index of up to three digits
						glyphs[tot] = (short)(data[i+2]-(byte)'0');
						for (inc = 3; inc < 5 && inc < length - i
						     && data[i+inc] >= (byte)'0' && data[i+inc] <= '9'; inc++)
						{
							glyphs[tot] = (short) (glyphs[tot] * 10 + (data[i+inc]-((byte)'0')));
						}
						tot++;
						continue;

					case 'd':
					case 'D':
						glyphs[tot] = GLYPH_D;
						tot++;
						inc = 3;
						continue;

					case 'p':
					case 'P':
						glyphs[tot] = GLYPH_P;
						tot++;
						inc = 3;
						continue;

					case 'c':
					case 'C':
						glyphs[tot] = GLYPH_C;
						tot++;
						inc = 3;
						continue;

					case 'u':
					case 'U':
						glyphs[tot] = GLYPH_U;
						tot++;
						inc = 3;
						continue;

					case 'o':
					case 'O':
						glyphs[tot] = GLYPH_O;
						tot++;
						inc = 3;
						continue;

					default:
						// This is unknown so just add the printing character value.
						if (data[i+2] < 0)
						{
							glyphs[tot] = (short)((short)data[i+2] + (short)0x100);
						}
						else
						{
							glyphs[tot] = (short)data[i+2];
						}
						tot++;
						inc = 3;
						continue;
					}
				}
				else if (length -i == 2 && data[i+1] == '%')
				{
					// a trailing %% becomes glyph 0
					glyphs[tot] = 0;
					tot++;
					inc = 2;
					continue;
				}
				else
				{
					// This is unknown so just add the printing character value.
					if (data[i] < 0)
					{
						glyphs[tot] = (short)((short)data[i] + (short)0x100);
					}
					else
					{
						glyphs[tot] = (short)data[i];
					}
					inc = 1;
					tot++;
					continue;
				}
			}

			// Try to do a Unicode conversion using a back slash
			if (data[i] == '\\' )
			{
				// Do some additional checks
				if (length -i > 1)
				{
					// Now do a switch on the next character.
					switch (data[i+1])
					{
					case 'U':
						// \U+XXXX hexadecimal code
						if (length -i > 6 && data[i+2] == '+')
						{
							try
							{
								byte[] unicode = new byte[4];
								for(int j = 0; j<4; j++)
								{
									unicode[j] = data[i+3+j];
								}
								glyphs[tot] = (short)Integer.parseInt(new String(unicode, "Cp1252"), 16);
								tot++;
								inc = 7;
							}
							catch (Exception e)
							{
								// Just skip to the next character
								if (data[i] < 0)
								{
									glyphs[tot] = (short)((short)data[i] + (short)0x100);
								}
								else
								{
									glyphs[tot] = (short)data[i];
								}
								inc = 1;
								tot++;
							}
						}
						else
						{
							// No match encountered. The next characters were not part of the Unicode string
							if (data[i] < 0)
							{
								glyphs[tot] = (short)((short)data[i] + (short)0x100);
							}
							else
							{
								glyphs[tot] = (short)data[i];
							}
							inc = 1;
							tot++;
						}
						break;
					case 'M':
						// \M+NXXXX hexadecimal code
						if (length -i > 7 && data[i+2] == '+')
						{
							try
							{
								Short.parseShort(""+data[i+3]);
								byte[] unicode = new byte[4];
								for(int j = 0; j<4; j++)
								{
									unicode[j] = data[i+4+j];
								}
								glyphs[tot] = (short)Integer.parseInt(new String(unicode, "Cp1252"), 16);
								tot++;
								inc = 8;
							}
							catch (Exception e)
							{
								// Just skip to the next character
								if (data[i] < 0)
								{
									glyphs[tot] = (short)((short)data[i] + (short)0x100);
								}
								else
								{
									glyphs[tot] = (short)data[i];
								}
								inc = 1;
								tot++;
							}
						}
						else
						{
							// No match encountered. The next characters were not part of the Unicode string
							if (data[i] < 0)
							{
								glyphs[tot] = (short)((short)data[i] + (short)0x100);
							}
							else
							{
								glyphs[tot] = (short)data[i];
							}
							inc = 1;
							tot++;
						}
						break;
					default:
						// This is unknown so just add the printing character value.
						if (data[i] < 0)
						{
							glyphs[tot] = (short)((short)data[i] + (short)0x100);
						}
						else
						{
							glyphs[tot] = (short)data[i];
						}
						inc = 1;
						tot++;
						break;
					}
				}
				else
				{
					// This is unknown so just add the printing character value.
					if (data[i] < 0)
					{
						glyphs[tot] = (short)((short)data[i] + (short)0x100);
					}
					else
					{
						glyphs[tot] = (short)data[i];
					}
					inc = 1;
					tot++;
				}
			}
			else
			{
				// Look for double byte (kanji) lead bytes
				if ( (codePoint >= 0x81 && codePoint <= 0x9F) ||
				     (codePoint >= 0xE0 && codePoint <= 0xEF) ||
				     (codePoint >= 0xFA && codePoint <= 0xFC) )
				{
					if ( charset != 36 )
					{
						// combine the lead byte with the following byte
						if ( i < data.length - 1 )
						{
							glyphs[tot] = (short)(codePoint*0x100 + data[i+1]);
							if ( (short) data[i+1] < 0 )
							{
								glyphs[tot] += 0x100;
							}
							tot++;
							inc = 2;
						}
						else
						{
							// a lead byte at the end is dropped
							inc = 1;
						}
					}
					else
					{
						// charset 36 keeps the single byte value
						glyphs[tot] = (short) codePoint;
						tot++;
						inc = 1;
					}
				}
				else if ( tag )
				{
					// convert the 2 bytes to one code
					if ( (short) data[i] < 0 )
					{
						glyphs[tot] = (short)(((short) data[i] + (short) 0x100)*(short) 256);
						if ( i + 1 < data.length && (short) data[i+1] < 0 )
						{
							glyphs[tot] += (short) data[i + 1] + (short) 0x100;
						}
						else if ( i + 1 < data.length )
						{
							glyphs[tot] += (short) data[i + 1];
						}
						inc = 2;
					}
					else
					{
						glyphs[tot] = (short) data[i];
						inc = 1;
					}
					tot++;
				}
				else
				{
					// Just copy the code point value
					if ( (short) data[i] < 0 )
					{
						glyphs[tot] = (short)((short) data[i] + (short) 0x100);
					}
					else
					{
						glyphs[tot] = (short) data[i];
					}
					tot++;
					inc = 1;
				}
			}
		}

		// copy back the buffer
		short[] gArray = new short[tot];
		for (int i=0;i < tot; i++)
		{
			gArray[i] = glyphs[i];
		}
		return gArray;
	}


	/**
	 * Converts a byte string to a Unicode string.
	 * @param bytes the byte string to convert
	 * @param charset the encoding to use for the conversion
	 * @param font the font name to use for symbol encodings
	 * @return a Unicode String
	 */
	private String getEncodedString (byte[] bytes, int charset, String font)
	{
		Object encoding = null;
		String text = null;
		Integer cs = new Integer(charset);

		// Test for a symbol font
		if (charset == 2)
		{
			NamedParams obj = findSymbolFont(font);
			if ( obj != null )
			{
				Map map = obj.getParams();

				byte[] tmp = mapBytes( bytes, map);
				if (Status.willLog(6) && tmp.length > 0)
				{
					String str = Utility.byteToHexString(tmp[0]);
					for (int i=1;i<tmp.length;i++)
					{
						str += " " + Utility.byteToHexString(tmp[i]);
					}
					Status.log(6,"DS2TextReader.getEncodedString: unicode bytes="+str);
				}
				try
				{
					String sEnc = "UnicodeBig";
					text = new String(tmp,sEnc);
				}
				catch(UnsupportedEncodingException e)
				{
					ByteArrayOutputStream baos =	new ByteArrayOutputStream();
					e.printStackTrace(new PrintStream(baos));
					Status.log(2,"Requested String encoding not supported. "+
							"Exception is:\n"+e.getMessage()+"\n"+baos.toString());
					text = new String(bytes); // Use java default charset
				}
			}
			else
			{
				text = new String(bytes);
			}
		}
		else
		{
			text = new GlyphDecoder().decodeString(bytes,charset);
		}

		return text;
	}

	/**
	 * Maps each byte to a two byte big-endian value; unmapped bytes become zero.
	 */
	private byte[] mapBytes(byte[] bytes, Map map)
	{
		byte[] tmp = new byte[bytes.length * 2];
		for (int i = 0;i < bytes.length;i++)
		{
			Byte b = new Byte(bytes[i]);
			if (map.containsKey(b))
			{
				Byte[] mapped = ( Byte[]) map.get(b);
				tmp[2*i] = mapped[0].byteValue();
				tmp[2*i + 1] = mapped[1].byteValue();
			}
			else
			{
				tmp[2*i] = (byte) 0;
				tmp[2*i + 1] = (byte) 0;
			}
		}
		return tmp;
	}

	/**
	 * Finds the first symbol encoding whose key occurs in the font name.
	 */
	private NamedParams findSymbolFont(String font)
	{
		NamedParams obj = null;
		for (Iterator it = SYMBOL_FONTS.keySet().iterator();it.hasNext(); )
		{
			String name = (String) it.next();
			if (font.indexOf(name) > -1)
			{
				obj = (NamedParams) SYMBOL_FONTS.get(name);
				break;
			}
		}
		return obj;
	}

	public void readLayers() throws IOException
	{
		// Mark off the Layer chunk to skip the stream.
		stream.mark();

		int tag = stream.nextTag();

		if (tag != 1000)
		{
			throw new IOException ("Layer tag expected");
		}
		String layerName = stream.readString(81);
		Rectangle2D layerSize = stream.readRectangle();
		int layerLoc = stream.readInt32();
		int headerLoc = 0;

		stream.setPosition(layerLoc);
		do
		{
			try
			{
				tag = stream.nextTag();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				tag = 0x7fff;
			}
			switch(tag)
			{
			case 202:
				readRecordV1(); // read a text attribute record
				break;
			case 310:
				// header holding a pointer to the next tag
				int version = stream.readUInt16();
				int nextTag = stream.readInt32(); // Get a pointer to the next tag
				headerLoc = stream.readInt32(); // Not used
				if ( nextTag > 0 )
				{
					// continue at the next tag
					stream.seekTo(nextTag);
				}
				else
				{
					// Setting this to stop processing
					tag = 0x7fff;
				}
				break;
			default:
				break;
			}
		}
		while (tag != 0x7fff);
		stream.reset();
	}


	private void readRecordV1() throws IOException
	{
		DrawAttributes tm = new DrawAttributes();

		tm.fillMode = stream.readSelector();
		tm.lineStyle = stream.readSelector();
		tm.x = stream.readUnit ();
		tm.y = stream.readFixed12();

		tm.width = stream.readUInt32();

		tm.height =  stream.readFixed12();
		tm.rotation =  stream.readFixed12();
		tm.scaleX = stream.readAngle();
		tm.scaleY = stream.readAngle();

		tm.opacity = stream.readSignedAngle();
		tm.color = stream.readColor();
		tm.weight = stream.readLayerType();
		tm.fontSize =  stream.readSelector();

		tm.text = stream.readString(81);
		tm.alignment =  stream.readSelector();
		tm.justification =  stream.readSelector();

		tm.layerIndex =  stream.readSelector();

		tm.pageNumber =  stream.readSelector();

		tm.pageCount =  stream.readUInt16();

		if (records == null)
		{
			records = new ArrayList(100);
		}

		records.add(tm);
	}

	public void readRecordV2() throws IOException
	{
		DrawAttributes tm = new DrawAttributes();

		tm.lineStyle = stream.readSelector();
		tm.x = stream.readUnit ();
		tm.y = stream.readFixed12();

		tm.width = stream.readUInt32();
		tm.angle = stream.readUInt32();
		tm.width = tm.angle;

		tm.height =  stream.readFixed12();
		tm.rotation =  stream.readFixed12();
		tm.scaleX = stream.readAngle();
		tm.scaleY = stream.readAngle();

		tm.opacity = stream.readSignedAngle();
		tm.color = stream.readColor();
		tm.weight = stream.readLayerType();
		tm.fontSize =  stream.readSelector();

		tm.text = stream.readString(81);
		tm.alignment =  stream.readSelector();
		tm.justification =  stream.readUInt16();

		tm.pageNumber =  stream.readSelector();

		// Margin indent
		tm.marginLeft = stream.readSelector();
		tm.marginTop = stream.readSelector();

		tm.pageCount =  (int) stream.readUInt16();

		if (records == null)
		{
			records = new ArrayList(100);
		}

		records.add(tm);
	}

	private FontFactory getFont(Map attributes, boolean symbolFont)
	{
		String key = attributes.toString() + symbolFont;
		FontFactory font = (FontFactory)fontCache.get(key);
		if (font == null)
		{
			font = FontFactory.create(attributes,symbolFont);
			fontCache.put(key,font);
		}
		return font;
	}



	final static  int STYLE_BOLD = 0x01;
	final static  int STYLE_LIGHT = 0x02;
	final static  int STYLE_SHADOW = 0x04;
	final static  int STYLE_OUTLINE = 0x08;
	final static  int STYLE_STRIKE = 0x20;
	final static  int STYLE_OBLIQUE = 0x40;
	final static  int STYLE_ITALIC = 0x80;

	/**
	 * Glyph index for the %%d escape.
	 */
	final static short GLYPH_D = 256;

	/**
	 * Glyph index for the %%p escape.
	 */
	final static short GLYPH_P = 257;

	/**
	 * Glyph index for the %%c escape.
	 */
	final static short GLYPH_C = 258;

	/**
	 * Glyph index for the %%u escape.
	 */
	final static short GLYPH_U = 259;

	/**
	 * Glyph index for the %%o escape.
	 */
	final static short GLYPH_O = 260;

	/**
	 * The symbol font encoding configuration.
	 */
	static Config	   SYMBOL_CONFIG;
	private Ds2Reader stream	= null;
	private ArrayList records   = null;
	private Map fontCache = new HashMap();

	/**
	 * The symbol encoding maps stored by font name.
	 */
	static Map		    SYMBOL_FONTS;
	static
	{
		try
		{
			SYMBOL_CONFIG = Config.load ("SymbolFontEncoding");
		}
		catch (MissingResourceException d)
		{
			Status.log (1, "Missing Resource: "+d);
		}

		SYMBOL_FONTS = new HashMap();
		String code;
		String high;
		String low;

		if (SYMBOL_CONFIG != null)
		{
			for (Iterator it=SYMBOL_CONFIG.getProperties().iterator(); it.hasNext();)
			{
				String font = (String) it.next();
				String rawValue = SYMBOL_CONFIG.getString(font);
				StringTokenizer st = new StringTokenizer(rawValue,",:");
				String name = st.nextToken();
				HashMap fontMap = new HashMap();
				while(st.hasMoreTokens())
				{
					high = "00";
					low = "00";
					code = st.nextToken();
					if (st.hasMoreTokens()) high = st.nextToken();
					if (st.hasMoreTokens()) low = st.nextToken();
					try
					{
						fontMap.put(new Byte((byte)Integer.parseInt(code,16)),new Byte[]{new Byte((byte)Integer.parseInt(high,16)),new Byte((byte)Integer.parseInt(low,16))});
					}
					catch (NumberFormatException ne)
					{
						Status.log (1, "Error parsing symbol codes: "+ne);
					}
				}
				NamedParams obj = new NamedParams(name,fontMap);
				SYMBOL_FONTS.put(font,obj);
			}
		}

	}
}
