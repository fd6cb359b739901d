package com.alvozo.coreserver;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the document handler, its factory, a loader and the document it loads:
 * every call answers an empty value of its return type (another stand-in for an interface).
 */
class Fakes implements InvocationHandler
{
	/**
	 * type must be an interface, since Proxy can only implement interfaces.
	 */
	static Object of(Class type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new Fakes());
	}

	public Object invoke(Object proxy, Method method, Object[] args)
	{
		Class type = method.getReturnType();
		// hashCode and equals follow identity, so a fake behaves correctly in collections such as
		// the server's bridge list.
		if (method.getName().equals("hashCode"))
			return new Integer(System.identityHashCode(proxy));
		if (method.getName().equals("equals"))
			return Boolean.valueOf(proxy == args[0]);
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == int.class)
			return new Integer(0);
		if (type == long.class)
			return new Long(0);
		if (type.isArray())
			return Array.newInstance(type.getComponentType(), 0);
		// Interface results get another fake, so chained calls keep working; other class types,
		// String included, answer null.
		return type.isInterface() ? of(type) : null;
	}
}
