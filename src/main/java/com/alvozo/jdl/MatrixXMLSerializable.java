package com.alvozo.jdl;

import com.alvozo.util.XXDecoder;
import com.alvozo.util.XXEncoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The XML codec of the Matrix calls that MatrixXMLDispatch reads and answers.
 * Every value is an element of its own line, indented by its level:
 * <pre>
 *   &lt;name attribute="value"&gt;text&lt;/name&gt;
 * </pre>
 * Strings, booleans and shorts are the element's text (XML escaped); a byte
 * array is XX encoded, with its size in the attribute "length"; a string
 * array holds "length" elements &lt;string&gt;.
 */
public class MatrixXMLSerializable
{
    private static final String LENGTH = "length";
    private static final String STRING = "string";

    private BufferedReader rdr;
    private BufferedWriter wtr;
    private Properties props = null;
    private int pushed = -2;

    /** Constructor: reads from the reader */
    public MatrixXMLSerializable(BufferedReader aReader)
    {
        rdr = aReader;
    }// MatrixXMLSerializable()

    /** Parses the next start tag and returns its name; its attributes are then
     *  returned by getProperties() */
    public String parseTag(int level)
            throws IOException
    {
        int c = skipSpace();

        if (c != '<'){
            throw new IOException("Expected a tag at level " + level);
        }// if

        c = read();

        if ((c == '?') || (c == '!')){
            // Skip a declaration or a comment
            while ((c != '>') && (c != -1)){
                c = read();
            }
            return parseTag(level);
        }// if

        if (c == '/'){
            throw new IOException("Unexpected end tag at level " + level);
        }// if

        StringBuffer name = new StringBuffer();

        while ((c != -1) && (c != '>') && !Character.isWhitespace((char)c)){
            name.append((char)c);
            c = read();
        }

        props = null;
        pushed = c;

        while ((c = skipSpace()) != '>'){
            if (c == -1){
                throw new IOException("Unterminated tag <" + name + ">");
            }// if

            StringBuffer key = new StringBuffer();

            while ((c != '=') && (c != -1)){
                key.append((char)c);
                c = read();
            }

            int quote = skipSpace();
            StringBuffer value = new StringBuffer();

            while (((c = read()) != quote) && (c != -1)){
                value.append((char)c);
            }

            if (props == null){
                props = new Properties();
            }// if

            props.setProperty(key.toString().trim(), unescape(value.toString()));
        }// while

        return name.toString();
    }// parseTag()

    /** Return the attributes of the last tag parsed, or null if it had none */
    public Properties getProperties()
    {
        return props;
    }// getProperties()

    /** Parses the text up to the next tag */
    public String parseString(boolean decode)
            throws IOException
    {
        StringBuffer text = new StringBuffer();
        int c;

        while (((c = read()) != '<') && (c != -1)){
            text.append((char)c);
        }

        pushed = c;

        if (decode){
            return unescape(text.toString());

        } else {
            return text.toString();
        }// if
    }// parseString()

    /** Parses the end tag of the element name */
    public void decodeEnd(String name, int level)
            throws IOException
    {
        int c = skipSpace();

        if ((c != '<') || (read() != '/')){
            throw new IOException("Expected </" + name + "> at level " + level);
        }// if

        StringBuffer end = new StringBuffer();

        while (((c = read()) != '>') && (c != -1)){
            end.append((char)c);
        }

        if (!end.toString().trim().equals(name)){
            throw new IOException("Expected </" + name + "> but found </" + end + "> at level " + level);
        }// if
    }// decodeEnd()

    /** Decodes the byte array content of the tag just parsed */
    public byte[] decodeByteArrayRaw(int level)
            throws IOException
    {
        int length = 0;

        if (props != null){
            length = Integer.parseInt(props.getProperty(LENGTH, "0"));
        }// if

        byte[] text = parseString(false).trim().getBytes("US-ASCII");

        return new XXDecoder().xxDecode(text, 0, length);
    }// decodeByteArrayRaw()

    /** Decodes the byte array element name */
    public byte[] decodeByteArray(String name, int level)
            throws IOException
    {
        expectTag(name, level);

        byte[] bytes = decodeByteArrayRaw(level + 1);

        decodeEnd(name, level);
        return bytes;
    }// decodeByteArray()

    /** Decodes the string element name */
    public String decodeString(String name, int level)
            throws IOException
    {
        expectTag(name, level);

        String value = parseString(true);

        decodeEnd(name, level);
        return value;
    }// decodeString()

    /** Decodes the string array element name */
    public String[] decodeStringArray(String name, int level)
            throws IOException
    {
        expectTag(name, level);

        String[] values = new String[Integer.parseInt(props.getProperty(LENGTH))];

        for (int x=0; x<values.length; x++){
            values[x] = decodeString(STRING, level + 1);
        }

        decodeEnd(name, level);
        return values;
    }// decodeStringArray()

    /** Decodes the boolean element name */
    public boolean decodeBoolean(String name, int level)
            throws IOException
    {
        return Boolean.valueOf(decodeString(name, level).trim()).booleanValue();
    }// decodeBoolean()

    /** Start writing to the writer */
    public void reset(BufferedWriter aWriter)
    {
        wtr = aWriter;
    }// reset()

    /** Encodes the start tag of name, with the attributes if any */
    public void encodeStart(String name, Properties attributes, int level)
            throws IOException
    {
        indent(level);
        wtr.write("<" + name);

        if (attributes != null){
            for (Enumeration e = attributes.propertyNames(); e.hasMoreElements(); ){
                String key = (String)e.nextElement();

                wtr.write(" " + key + "=\"" + escape(attributes.getProperty(key)) + "\"");
            }
        }// if

        wtr.write(">");
        wtr.newLine();
    }// encodeStart()

    /** Encodes the end tag of name */
    public void encodeEnd(String name, int level)
            throws IOException
    {
        indent(level);
        wtr.write("</" + name + ">");
        wtr.newLine();
    }// encodeEnd()

    /** Encodes the string element name */
    public void encodeString(String name, int level, String value)
            throws IOException
    {
        indent(level);
        wtr.write("<" + name + ">" + escape(value) + "</" + name + ">");
        wtr.newLine();
    }// encodeString()

    /** Encodes the short element name */
    public void encodeShort(String name, int level, short value)
            throws IOException
    {
        encodeString(name, level, Short.toString(value));
    }// encodeShort()

    /** Encodes the byte array element name */
    public void encodeByteArray(String name, int level, byte[] value)
            throws IOException
    {
        if (value == null){
            value = new byte[0];
        }// if

        indent(level);
        wtr.write("<" + name + " " + LENGTH + "=\"" + value.length + "\">");
        wtr.write(new String(new XXEncoder().xxEncode(value), "US-ASCII"));
        wtr.write("</" + name + ">");
        wtr.newLine();
    }// encodeByteArray()

    /** Parses the start tag name */
    private void expectTag(String name, int level)
            throws IOException
    {
        String tag = parseTag(level);

        if (!tag.equals(name)){
            throw new IOException("Expected <" + name + "> but found <" + tag + "> at level " + level);
        }// if
    }// expectTag()

    /** Return the next character */
    private int read()
            throws IOException
    {
        int c = pushed;

        if (c != -2){
            pushed = -2;
            return c;
        }// if

        return rdr.read();
    }// read()

    /** Return the next character that is not a space */
    private int skipSpace()
            throws IOException
    {
        int c;

        while (((c = read()) != -1) && Character.isWhitespace((char)c)){
        }

        return c;
    }// skipSpace()

    /** Write the indentation of the level */
    private void indent(int level)
            throws IOException
    {
        for (int x=0; x<level; x++){
            wtr.write("  ");
        }
    }// indent()

    /** Return the text with the XML special characters escaped */
    private static String escape(String text)
    {
        if (text == null){
            return "";
        }// if

        StringBuffer buf = new StringBuffer();

        for (int x=0; x<text.length(); x++){
            char c = text.charAt(x);

            switch (c){
                case '&':  buf.append("&amp;"); break;
                case '<':  buf.append("&lt;"); break;
                case '>':  buf.append("&gt;"); break;
                case '"':  buf.append("&quot;"); break;
                case '\'': buf.append("&apos;"); break;
                default:   buf.append(c);
            }// switch
        }

        return buf.toString();
    }// escape()

    /** Return the text with the XML entities replaced */
    private static String unescape(String text)
    {
        if (text.indexOf('&') < 0){
            return text;
        }// if

        StringBuffer buf = new StringBuffer();
        int idx = 0;
        int amp;

        while ((amp = text.indexOf('&', idx)) >= 0){
            int semi = text.indexOf(';', amp);

            if (semi < 0){
                break;
            }// if

            buf.append(text.substring(idx, amp));

            String entity = text.substring(amp + 1, semi);

            if (entity.equals("amp")){
                buf.append('&');
            } else if (entity.equals("lt")){
                buf.append('<');
            } else if (entity.equals("gt")){
                buf.append('>');
            } else if (entity.equals("quot")){
                buf.append('"');
            } else if (entity.equals("apos")){
                buf.append('\'');
            } else {
                buf.append('&').append(entity).append(';');
            }// if

            idx = semi + 1;
        }

        buf.append(text.substring(idx));
        return buf.toString();
    }// unescape()
}
