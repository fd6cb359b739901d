/*
 * Stand-in for java.rmi.activation.ActivationGroup, which JDK 17 removed (JEP 407): finds the activation system, and
 * creates a group's objects in the JVM it was created in (Rmid's, for the groups registered there).
 */
package java.rmi.activation;

import java.rmi.MarshalledObject;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIClassLoader;
import java.util.Hashtable;

public class ActivationGroup
{
	/** The group's objects, by their ActivationID: kept while the group lives. */
	Hashtable active = new Hashtable();

	/** The activation system bound in the registry at java.rmi.activation.port of this machine. */
	public static ActivationSystem getSystem() throws RemoteException, NotBoundException
	{
		int port = Integer.getInteger("java.rmi.activation.port", ActivationSystem.SYSTEM_PORT).intValue();
		return (ActivationSystem)LocateRegistry.getRegistry(port).lookup(ActivationSystem.class.getName());
	}

	/** Creates the group in this JVM, which takes the group's properties. */
	public static ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation)
	{
		if (desc.overrides != null)
			System.getProperties().putAll(desc.overrides);
		return new ActivationGroup();
	}

	/** Creates the object of the descriptor through its (ActivationID, MarshalledObject) constructor. */
	Remote newInstance(ActivationDesc desc) throws RemoteException
	{
		ActivationID id = new ActivationID();
		try
		{
			Class c = RMIClassLoader.loadClass(desc.location, desc.className);
			Remote obj = (Remote)c.getConstructor(new Class[] {ActivationID.class, MarshalledObject.class})
				.newInstance(new Object[] {id, desc.data});
			active.put(id, obj);
			return obj;
		}
		catch (Exception e)
		{
			throw new RemoteException("cannot activate " + desc.className, e);
		}
	}
}
