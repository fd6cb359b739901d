/*
 * Stand-in for the browser's netscape.javascript.JSException (see JSObject): the error of a
 * JavaScript call.
 */
package netscape.javascript;

/**
 * Has only the no-argument constructor, unlike the browser class.
 */
public class JSException extends RuntimeException
{
}
