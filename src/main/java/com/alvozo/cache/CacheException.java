/*
 * Wraps a cache failure with an optional message and an optional nested exception. getMessage
 * appends the nested exception's text. When a nested exception is present, the printStackTrace
 * overloads print this exception's line followed by the nested trace instead of this exception's
 * own trace.
 */
package com.alvozo.cache;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CacheException extends Exception
{
	/**
	 * Null when built without a cause; every override below checks it to choose between the
	 * inherited behavior and the nested form.
	 */
	private Exception nestedException;

	public CacheException()
	{
		nestedException = null;
	}

	public CacheException(String message)
	{
		super(message);
		nestedException = null;
	}

	public CacheException(Exception nestedException)
	{
		this.nestedException = nestedException;
	}

	public CacheException(String message, Exception nestedException)
	{
		super(message);
		this.nestedException = nestedException;
	}

	public String getMessage()
	{
		if (nestedException == null)
			return super.getMessage();
		else
		{
			return super.getMessage() +
			"; nested exception is: \n\t" +
			nestedException.toString();
		}
	}

	public Exception getException()
	{
		return nestedException;
	}

	public void printStackTrace(PrintStream printStream)
	{
		if (nestedException == null)
			super.printStackTrace(printStream);
		else
		{
			// Locking the stream keeps this exception's line and the nested trace together when
			// other threads print to the same stream.
			synchronized (printStream)
			{
				printStream.println(this);
				nestedException.printStackTrace(printStream);
			}
		}
	}

	public void printStackTrace()
	{
		printStackTrace(System.err);
	}

	public void printStackTrace(PrintWriter pw)
	{
		if (nestedException == null)
			super.printStackTrace(pw);
		else
		{
			synchronized (pw)
			{
				pw.println(this);
				nestedException.printStackTrace(pw);
			}
		}
	}
}
