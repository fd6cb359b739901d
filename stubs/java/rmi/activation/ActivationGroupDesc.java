/*
 * Stand-in for java.rmi.activation.ActivationGroupDesc, which JDK 17 removed (JEP 407): the properties of a group's
 * JVM. The stand-in starts no JVM for a group (its objects live in Rmid's JVM), so it has no command to run.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

public final class ActivationGroupDesc implements Serializable
{
	Properties overrides;

	public ActivationGroupDesc(Properties overrides, CommandEnvironment cmd)
	{
		this.overrides = overrides;
	}

	/** The command that would start the group's JVM. */
	public static class CommandEnvironment implements Serializable
	{
	}
}
