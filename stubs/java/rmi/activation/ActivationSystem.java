/*
 * Stand-in for java.rmi.activation.ActivationSystem, which JDK 17 removed with rmid (JEP 407): the activation system
 * that the stand-in daemon Rmid runs and binds in its registry. Compiled into the module java.rmi (--patch-module).
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActivationSystem extends Remote
{
	/** The port of the activation system's registry, unless java.rmi.activation.port names another. */
	public static final int SYSTEM_PORT = 1098;

	public ActivationGroupID registerGroup(ActivationGroupDesc desc) throws RemoteException;

	/** Registers the descriptor and creates its object in its group, in the activation system's JVM: returns its stub. */
	public Remote registerObject(ActivationDesc desc) throws RemoteException;
}
