/*
 * Wraps one String and forwards each instance method to it, returning the same String, int, char
 * or byte results. The static methods forward to the matching String statics and need no instance.
 * Each constructor mirrors a String constructor and builds a new String from its argument. Because
 * equals, hashCode and compareTo all work on the wrapped value, two wrappers of the same text act
 * as the same key and sort in String order.
 */
package com.alvozo.util;

/**
 * SymbolKey is a wrapper for the String class. Every method delegates to the
 * wrapped String; equality and hash code are those of the wrapped value, so
 * a SymbolKey can be used as a Hashtable key and compared with a plain String.
 */

public class SymbolKey implements java.io.Serializable, Comparable {

	/**
	 * Assigned only in the constructors and never changed afterwards, so hashCode stays the same
	 * for as long as a key is stored.
	 */
	private String value;

	public SymbolKey() {
		super();
		value = new String();
	}

	public SymbolKey(byte[] bytes) {
		super();
		value = new String(bytes);
	}

	public SymbolKey(byte[] bytes, int offset) {
		super();
		value = new String(bytes, offset);
	}

	public SymbolKey(byte[] bytes, int offset, int count) {
		super();
		value = new String(bytes, offset, count);
	}

	public SymbolKey(byte[] bytes, int offset, int count, int hibyte) {
		super();
		// Builds each char from hibyte as the high byte and the array byte as the low byte; for
		// example, hibyte 0 with byte 0x41 yields 'A'.
		value = new String(bytes, offset, count, hibyte);
	}

	public SymbolKey(byte[] bytes, int offset, int count, String charsetName)
			throws java.io.UnsupportedEncodingException {
		super();
		// Throws UnsupportedEncodingException when the JVM does not know charsetName, so no
		// SymbolKey is made.
		value = new String(bytes, offset, count, charsetName);
	}

	public SymbolKey(byte[] bytes, String charsetName)
			throws java.io.UnsupportedEncodingException {
		super();
		value = new String(bytes, charsetName);
	}

	public SymbolKey(char[] data) {
		super();
		value = new String(data);
	}

	public SymbolKey(char[] data, int offset, int count) {
		super();
		value = new String(data, offset, count);
	}

	public SymbolKey(String value) {
		super();
		// Copies the text into a new String; a null argument throws NullPointerException.
		this.value = new String(value);
	}

	public SymbolKey(StringBuffer value) {
		super();
		this.value = new String(value);
	}

	public char charAt(int param) {
		return value.charAt(param);
	}

	public int compareTo(Object param) {
		// Two wrappers compare by their values; any other argument is cast to String, so passing
		// neither a SymbolKey nor a String throws ClassCastException.
		if (param instanceof SymbolKey)
			return value.compareTo(((SymbolKey) param).value);
		return value.compareTo((String) param);
	}

	/**
	 * Chosen over the Object overload when the argument's static type is String, and skips the
	 * instanceof check.
	 */
	public int compareTo(String param) {
		return value.compareTo(param);
	}

	public int compareToIgnoreCase(String param) {
		return value.compareToIgnoreCase(param);
	}

	/**
	 * Returns a plain String rather than a SymbolKey, as do substring, replace, trim and the case
	 * methods below.
	 */
	public String concat(String param) {
		return value.concat(param);
	}

	public static String copyValueOf(char[] param) {
		return String.copyValueOf(param);
	}

	public static String copyValueOf(char[] param, int param2, int param3) {
		return String.copyValueOf(param, param2, param3);
	}

	public boolean endsWith(String param) {
		return value.endsWith(param);
	}

	/**
	 * Compares the wrapped value with another SymbolKey's value, or directly
	 * with the given object.
	 */
	public boolean equals(Object param) {
		// Wrapper against wrapper compares texts; anything else goes to String.equals, which is
		// true only for a String of the same characters.
		if (param instanceof SymbolKey) {
			SymbolKey o = (SymbolKey) param;
			return this.value.equals(o.value);
		} else
			return this.value.equals(param);
	}

	public boolean equalsIgnoreCase(String param) {
		return value.equalsIgnoreCase(param);
	}

	public byte[] getBytes() {
		return value.getBytes();
	}

	public void getBytes(int param, int param2, byte[] param3, int param4) {
		value.getBytes(param, param2, param3, param4);
	}

	public byte[] getBytes(String param) throws java.io.UnsupportedEncodingException {
		return value.getBytes(param);
	}

	public void getChars(int param, int param2, char[] param3, int param4) {
		value.getChars(param, param2, param3, param4);
	}

	/**
	 * Same hash as the wrapped String, so equal wrappers, and a wrapper and its equal String, land
	 * in the same hash bucket.
	 */
	public int hashCode() {
		return value.hashCode();
	}

	public int indexOf(int param) {
		return value.indexOf(param);
	}

	public int indexOf(int param, int param2) {
		return value.indexOf(param, param2);
	}

	public int indexOf(String param) {
		return value.indexOf(param);
	}

	public int indexOf(String param, int param2) {
		return value.indexOf(param, param2);
	}

	public String intern() {
		return value.intern();
	}

	public int lastIndexOf(int param) {
		return value.lastIndexOf(param);
	}

	public int lastIndexOf(int param, int param2) {
		return value.lastIndexOf(param, param2);
	}

	public int lastIndexOf(String param) {
		return value.lastIndexOf(param);
	}

	public int lastIndexOf(String param, int param2) {
		return value.lastIndexOf(param, param2);
	}

	public int length() {
		return value.length();
	}

	public boolean regionMatches(boolean param, int param2, String param3, int param4, int param5) {
		return value.regionMatches(param, param2, param3, param4, param5);
	}

	public boolean regionMatches(int param, String param2, int param3, int param4) {
		return value.regionMatches(param, param2, param3, param4);
	}

	public String replace(char param, char param2) {
		return value.replace(param, param2);
	}

	public boolean startsWith(String param) {
		return value.startsWith(param);
	}

	public boolean startsWith(String param, int param2) {
		return value.startsWith(param, param2);
	}

	public String substring(int param) {
		return value.substring(param);
	}

	public String substring(int param, int param2) {
		return value.substring(param, param2);
	}

	public char[] toCharArray() {
		return value.toCharArray();
	}

	public String toLowerCase() {
		return value.toLowerCase();
	}

	public String toLowerCase(java.util.Locale param) {
		return value.toLowerCase(param);
	}

	public String toString() {
		// Gives the wrapped text, which turns a key back into a String for APIs that take only
		// Strings.
		return value.toString();
	}

	public String toUpperCase() {
		return value.toUpperCase();
	}

	public String toUpperCase(java.util.Locale param) {
		return value.toUpperCase(param);
	}

	public String trim() {
		return value.trim();
	}

	/**
	 * The static helpers from here on forward to String.valueOf and return Strings; none of them
	 * reads or builds a SymbolKey.
	 */
	public static String valueOf(boolean param) {
		return String.valueOf(param);
	}

	public static String valueOf(char param) {
		return String.valueOf(param);
	}

	public static String valueOf(char[] param) {
		return String.valueOf(param);
	}

	public static String valueOf(char[] param, int param2, int param3) {
		return String.valueOf(param, param2, param3);
	}

	public static String valueOf(double param) {
		return String.valueOf(param);
	}

	public static String valueOf(float param) {
		return String.valueOf(param);
	}

	public static String valueOf(int param) {
		return String.valueOf(param);
	}

	public static String valueOf(long param) {
		return String.valueOf(param);
	}

	public static String valueOf(Object param) {
		return String.valueOf(param);
	}
}
