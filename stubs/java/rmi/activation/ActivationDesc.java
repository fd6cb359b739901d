/*
 * Stand-in for java.rmi.activation.ActivationDesc, which JDK 17 removed (JEP 407): what the activation system needs to
 * create an object: its group, its class and where to load it from, and the data handed to its constructor.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public final class ActivationDesc implements Serializable
{
	ActivationGroupID groupID;
	String className;
	String location;
	MarshalledObject data;

	public ActivationDesc(ActivationGroupID groupID, String className, String location, MarshalledObject data)
	{
		this.groupID = groupID;
		this.className = className;
		this.location = location;
		this.data = data;
	}
}
