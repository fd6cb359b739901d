/*
 * Stand-in for rmid, the RMI activation daemon that JDK 17 removed (JEP 407): a program that runs the activation
 * system in a registry of its own at java.rmi.activation.port (default 1098). It registers groups and descriptors and
 * creates each registered object at once in its own JVM, where it stays while Rmid runs. It keeps no log: objects are
 * not activated again after a restart.
 *   java --patch-module java.rmi=target/activation --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED
 *        -cp <classes of the objects> java.rmi.activation.Rmid
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

public class Rmid extends UnicastRemoteObject implements ActivationSystem
{
	/** The registered groups, by their ActivationGroupID. */
	Hashtable groups = new Hashtable();

	Rmid() throws RemoteException
	{
		super();
	}

	public ActivationGroupID registerGroup(ActivationGroupDesc desc)
	{
		ActivationGroupID id = new ActivationGroupID();
		groups.put(id, ActivationGroup.createGroup(id, desc, 0));
		return id;
	}

	public Remote registerObject(ActivationDesc desc) throws RemoteException
	{
		ActivationGroup group = (ActivationGroup)groups.get(desc.groupID);
		if (group == null)
			throw new RemoteException("unknown activation group");
		return RemoteObject.toStub(group.newInstance(desc));
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.getInteger("java.rmi.activation.port", SYSTEM_PORT).intValue();
		LocateRegistry.createRegistry(port).rebind(ActivationSystem.class.getName(), new Rmid());
		System.out.println("Activation System Started on port " + port + ".");
	}
}
