/*
 * Stand-in for java.rmi.activation.Activatable, which JDK 17 removed (JEP 407): the superclass of an object that the
 * activation system creates, and the registration of its descriptor.
 */
package java.rmi.activation;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;

public abstract class Activatable extends RemoteServer
{
	/** Exports the object on the port (0: any). */
	protected Activatable(ActivationID id, int port) throws RemoteException
	{
		UnicastRemoteObject.exportObject(this, port);
	}

	/** Registers the descriptor with the activation system, which creates the object: returns its stub. */
	public static Remote register(ActivationDesc desc) throws RemoteException, NotBoundException
	{
		return ActivationGroup.getSystem().registerObject(desc);
	}
}
