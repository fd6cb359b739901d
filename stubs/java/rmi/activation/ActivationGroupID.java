/*
 * Stand-in for java.rmi.activation.ActivationGroupID, which JDK 17 removed (JEP 407): a group's identity, the same on
 * both ends of a remote call.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

public class ActivationGroupID implements Serializable
{
	private UID uid = new UID();

	public int hashCode()
	{
		return uid.hashCode();
	}

	public boolean equals(Object obj)
	{
		// Compares the UID only, where the JDK class also compares the activation system.
		return obj instanceof ActivationGroupID && uid.equals(((ActivationGroupID)obj).uid);
	}
}
