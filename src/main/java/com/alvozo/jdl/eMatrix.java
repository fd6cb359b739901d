/*
 * Runs an RMI activatable front server that hands out bosInterface objects, rotating among a list
 * of servers given on the command line. main parses the options into a ServerState, registers an
 * activation group and descriptor carrying that state, and binds the activatable object under
 * "/eMatrixServer" in the registry. When activated, the constructor unmarshals the state, and each
 * getInterface call updates the shared counters under a lock to choose a server, then resolves it
 * through lookup.
 */
package com.alvozo.jdl;

import java.rmi.MarshalledObject;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.util.Date;
import java.util.Properties;

public class eMatrix extends Activatable implements eMatrixServer {

  /**
   * Shared by every getInterface call and guarded by synchronizing on it, so count, time and which
   * stay consistent across concurrent clients.
   */
  private ServerState state = null;
  private bosInterfaceImpl inter = null;
  /**
   * Each of these system properties that is set is copied into the activation group's environment,
   * so the activated VM runs with the same settings.
   */
  private static String[] props = {
            // used to specify security polciy file;
            "java.security.policy",
            // port to be used for the activation system
            "java.rmi.activation.port",
            // length of time a client's lease is renewed and thus kept alive.
            "java.rmi.dgc.leaseValue",
            // use to print info from rmi during call log.
            "java.rmi.server.logCalls",
            // defines what host name is to be used by an rmi server.
            "java.rmi.server.hostname",
    // defines where code can be downloaded from
    "java.rmi.server.codebase"};
    private static String defaultRegistry = "//localhost:1099";
    private static String registryName = "/eMatrixServer";

  public eMatrix( ActivationID activationID, MarshalledObject data)
                  throws RemoteException
  {
    // Port 0 exports the object on any free port.
    super(activationID, 0); //register and export this object

    try {
      state = (ServerState)data.get();
    }
    catch( Exception ce ) {
      throw new RemoteException( ce.getMessage() );
    }
  }

  public bosInterface getInterface() throws RemoteException {
    // without -ops or an interval every call moves on to the next server
    boolean gotoNextHost = true;
    boolean gotoNextHostSpecified = false;
    boolean doQuiesce = false;
    int s;
    int next;
    synchronized (state) {
      // With -ops 3, calls one to three only raise count to 3 and stay on one server; the fourth
      // sees count >= 3, resets it, and quiesces and advances.
      if ( state.ops > 0 ) {
	if ( state.count >= state.ops ) {
	  state.count = 0;
	  doQuiesce = true;
	}
	state.count++;
	gotoNextHostSpecified = true;
      }
      if ( state.interval > 0 ) {
	Date now = new Date();
	// The first call after a reset starts the deadline, so each interval is counted from the first
	// request, not from the last switch.
	if ( state.time == 0 )
	  state.time = now.getTime() + state.interval;
	
	if ( now.getTime() >= state.time ) {
	  state.time = 0;
	  doQuiesce = true;
	}
	gotoNextHostSpecified = true;
      }
      // If -ops or an interval is set, the server only changes when one of them has triggered.
      if ( gotoNextHostSpecified && !doQuiesce ) {
	gotoNextHost = false;
      }
      s = state.which;
      if ( gotoNextHost ) {
	state.which++;
        if ( state.which >= state.servers.length )
	  state.which = 0;
      }
      next = state.which;
    }
    if ( doQuiesce ) {
      try {
        // Quiesce runs outside the lock on the server being left, and any failure is ignored so
        // the client still gets the next interface.
        lookup(s).quiesce(null, true);
      }
      catch ( Exception e ) {}
    }
    return lookup(next);
  }

  public bosInterface lookup (int which) throws RemoteException{
    eMatrixServer server;
    // A server entry equal to this process's own registry is served by a local implementation,
    // created on first use; any other entry is resolved by name and asked for its own interface,
    // which applies that server's rotation.
    if ( state.servers[which].equals(state.registry) ) {
      if ( inter == null )
        inter = new bosInterfaceImpl();
      return inter;
    }
    else {
      try {
	server = (eMatrixServer)Naming.lookup(state.servers[which]+registryName);
      }
      catch ( Exception e ) {
        throw new RemoteException( e.getMessage() );
      }
      return server.getInterface();
    }
  }

public static void main(String args[]) throws Exception {
        ServerState state = new ServerState();
    for (int i = 0; i < args.length; i++) {
      if ( args[i].equals("-servers") ) {
                        // split the comma separated list into
        // the server names.
        String s = args[++i];
        int nextIndex;
        int index = 0;
        int servers = 0;
        while ( (index = s.indexOf(',',index)) > 0 ) {
          servers++;
          index++;
        }
        state.servers = new String[servers+1];
        servers = 0;
        index = 0;
        while ( (nextIndex = s.indexOf(',',index)) > 0 ) {
          state.servers[servers++] = s.substring(index,nextIndex);
          index = nextIndex+1;
        }
        state.servers[servers] = s.substring(index);
      }
      else if ( args[i].equals("-ops") ) {
	state.ops = Integer.valueOf(args[++i]).intValue();
      }
      else if ( args[i].equals("-minutes") ) {
	state.interval = Integer.valueOf(args[++i]).intValue();
	// For example, -minutes 5 gives 5 * 60000 = 300000 milliseconds.
	state.interval *= 60*1000;
      }
      else if ( args[i].equals("-hours") ) {
	state.interval = Integer.valueOf(args[++i]).intValue();
	state.interval *= 60*60*1000;
      }
      else if ( args[i].equals("-days") ) {
	state.interval = Integer.valueOf(args[++i]).intValue();
	state.interval *= 24*60*60*1000;
      }
      else if ( state.registry == null ) {
        state.registry = args[i];
      }
      else {
        System.out.println("usage: eMatrix [-ops n] [-minutes n] [-hours n] [-days n] [-servers a,b,c] registry");
        System.exit(1);
      }
    }
    if ( state.registry == null )
      state.registry = defaultRegistry;

    // Without -servers the only server is this registry, so lookup always returns the local
    // implementation.
    if ( state.servers == null ) {
      state.servers = new String[1];
      state.servers[0] = state.registry;
    }

    System.setSecurityManager( new RMISecurityManager() );

        Properties env = new Properties();
    String s = null;
        for (int i = 0; i < props.length; i++) {
      s = System.getProperty(props[i]);
      if ( s != null )
        env.put(props[i],s);
    }
    // After the loop s holds the codebase property, the last entry of props, which is passed below
    // as the descriptor's code location and may be null.
    ActivationGroupDesc groupDesc = new ActivationGroupDesc(env, null);
    ActivationGroupID groupID;
    groupID = ActivationGroup.getSystem().registerGroup(groupDesc);
    ActivationGroup.createGroup(groupID, groupDesc, 0);

    // The parsed state travels inside the descriptor and is read back by the constructor through
    // data.get().
    MarshalledObject data = new MarshalledObject(state);

    ActivationDesc desc = new ActivationDesc(groupID,
      "com.alvozo.jdl.eMatrix", s, data);

    // Registration and binding are retried up to 30 times, one second apart; after that main goes
    // on without a binding.
    for ( int i = 0; i < 30; i++ ) {
      try {
      Naming.rebind(state.registry+registryName,Activatable.register(desc));
      break;
      }
      catch ( RemoteException e ) {
        e.printStackTrace();
        new Thread();
        Thread.sleep( 1000 );
      }
    }
    try {
      String sess = null;
      if ( args.length > 0 )
        sess = args[0];

      // Makes one call through the registry.
      MatrixSession.create( state.registry ).getInterface();
    }
    catch (Exception e) {
      System.err.println("Caught an unexpected exception!");
      e.printStackTrace();
    }
    System.exit(0);
  }
}
