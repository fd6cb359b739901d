/*
 * Stand-in for the browser's JavaScript bridge (LiveConnect, the Java Plug-in's
 * netscape.javascript.JSObject). JDK 17's module jdk.jsobject has no getWindow(Applet), and
 * a class of this package is only ours with javac and java run with "--limit-modules java.se".
 * There is no page here: each applet has one window holding the page's variables, which the
 * page's part (a program of its own) sets with setMember; eval reads a variable ("name") or an
 * element of an array variable ("name[index]"); each call is printed.
 */
package netscape.javascript;

import java.applet.Applet;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.WeakHashMap;

public class JSObject
{
	private static WeakHashMap windows = new WeakHashMap();

	private Hashtable members = new Hashtable();

	/** The window of the page holding the applet. */
	public static synchronized JSObject getWindow(Applet applet) throws JSException
	{
		JSObject window = (JSObject)windows.get(applet);
		if (window == null) {
			window = new JSObject();
			windows.put(applet, window);
		}
		return window;
	}

	/** Sets a variable of the window. */
	public void setMember(String name, Object value) throws JSException
	{
		members.put(name, value);
	}

	/** The value of a variable of the window, null if it has none. */
	public Object getMember(String name) throws JSException
	{
		return members.get(name);
	}

	/** Calls a JavaScript function of the window: printed, returns null. */
	public Object call(String methodName, Object[] args) throws JSException
	{
		StringBuffer text = new StringBuffer("JSObject.call: ").append(methodName).append("(");
		for (int i = 0; args != null && i < args.length; i++) {
			if (i > 0) text.append(", ");
			text.append(args[i]);
		}
		System.out.println(text.append(")").toString());
		return null;
	}

	/** Evaluates a variable name or an array element "name[index]" of the window. */
	public Object eval(String expression) throws JSException
	{
		int bracket = expression.indexOf('[');
		if (bracket < 0)
			return getMember(expression.trim());
		Object array = getMember(expression.substring(0, bracket).trim());
		int index = Integer.parseInt(expression.substring(bracket + 1, expression.indexOf(']')).trim());
		return array == null ? null : Array.get(array, index);
	}
}
