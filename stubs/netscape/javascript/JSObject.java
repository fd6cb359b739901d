/*
 * Stand-in for the browser's JavaScript bridge (LiveConnect, the Java Plug-in's
 * netscape.javascript.JSObject). JDK 17's module jdk.jsobject has no getWindow(Applet), and
 * a class of this package is only ours with javac and java run with "--limit-modules java.se".
 * There is no page here: each call is printed, and eval finds no variable (null).
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
	/** The window of the page holding the applet. */
	public static JSObject getWindow(Applet applet) throws JSException
	{
		return new JSObject();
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

	/** Evaluates a JavaScript expression in the window: printed, no page variable exists (null). */
	public Object eval(String expression) throws JSException
	{
		System.out.println("JSObject.eval: " + expression);
		return null;
	}
}
