/*
 * Starts and runs a remotely callable core server process. main checks for a stop request,
 * registers a stop handler, can send console output to a file, installs an RMI security manager,
 * creates or reuses an RMI registry, then builds the real server. The no-argument constructor
 * wires collaborators in a fixed order: loader bridges, document handler, markup session
 * factories, license manager and licenses, App Server registration, log, a cleanup thread and an
 * idle-session timer. Once running, it reports load and memory figures, client session details and
 * peak connection counts. It also serves filtered log events through a two-step protocol:
 * readFromStartOfLogFile once, then readNextEvent until it returns null.
 */
package com.alvozo.coreserver;

import com.alvozo.appserver.AppServer;
import com.alvozo.appserver.AppServerImpl;
import com.alvozo.appserver.FilterSearchProperties;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.coreserver.markupio.ReaderFactory;
import com.alvozo.coreserver.markupio.MarkupDocumentReader;
import com.alvozo.coreserver.markupio.MarkupWriter;
import com.alvozo.coreserver.svg.SvgSessionFactory;
import com.alvozo.coreserver.svg.SvgReader;
import com.alvozo.coreserver.svg.SvgWriter;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc2d.bridge.Doc2DBridge;
import com.alvozo.extra3d.doc3d.bridge.Doc3DBridge;
import com.alvozo.license.LicenseManager;
import com.alvozo.license.LicenseManagerImpl;
import com.alvozo.license.ServerLicenseLink;
import com.alvozo.license.LicenseException;
import com.alvozo.serverapi.DocumentHandlerFactory;
import com.alvozo.serverapi.StandardServerAPI;
import com.alvozo.util.Config;
import com.alvozo.util.Log;
import com.alvozo.util.LogEvent;
import com.alvozo.util.OperatingSystemAgent;
import com.alvozo.util.ServerSocketFactory;
import com.alvozo.util.ServiceStopper;
import com.alvozo.util.Stopable;
import com.alvozo.util.Utility;
import com.alvozo.util.WrapperImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports each instance for remote calls as soon as super() runs in
 * either constructor.
 */
public class CoreServerImpl extends UnicastRemoteObject implements
	CoreServer, Stopable {

	DocumentHandlerFactory documentHandler;
	String documentHandlerName;
	
	/**
	 * Set in the constructor to xmsBridge when the Document MarkupFileFormat setting is "xms" (any
	 * case), otherwise to standardBridge.
	 */
	MarkupSessionFactory selectedBridge;
	MarkupSessionFactory standardBridge;
	MarkupSessionFactory xmsBridge;
	
	LicenseManager licenseManager;
	String licenseManagerName;
	AppServer appServer;
	String appServerName;
	String coreServerName;
	long uniqueId;
	/**
	 * MarkupLoader objects added by addBridge; their priorities are summed for the LOAD figure and
	 * each is reset in closeCoreServer.
	 */
	List bridges;
	Log log;
	float waitFactor;
	/**
	 * Read as ConnectionImpl entries by getClientList; its size is reported as CLIENT_COUNT.
	 */
	Vector clients;
	/**
	 * Only its size is used here, added to the LOAD figure.
	 */
	Vector requests;
	/**
	 * Null means the setting has not been read yet; isResolveSymbolMacros fills it on first use
	 * and reuses it afterwards.
	 */
	Boolean resolveSymbolMacros = null;
	/**
	 * Licenses obtained for each edition
	 */
	ServerLicenseLink basicLicense;
	/**
	 * Null when the matching license could not be obtained; getEdition reports the highest
	 * non-null one.
	 */
	ServerLicenseLink license3D;
	ServerLicenseLink licenseJT;

	/**
	 * Set only by the no-argument constructor, so the standby instance made in main never becomes
	 * the shared instance.
	 */
	static CoreServer instance = null;
	public static CoreServer getInstance() {
		return instance;
	}
		
	static Config coreServerConfig = Config.load("CoreServer");
	static Config documentConfig = Config.load("Document");
	/**
	 * Read once when the class loads; defaults to "svg" when the setting is absent.
	 */
	static String markupFormat = documentConfig.getString("MarkupFileFormat", "svg");

	/**
	 * Standby instance: it is only exported and leaves every field unset. main hands it to
	 * ServiceStopper as the stop target.
	 */
	public CoreServerImpl(boolean standby) throws RemoteException, Exception {
		super();
	}
	
	public CoreServerImpl() throws RemoteException, Exception {
		super();
		clients = new Vector();
		requests = new Vector();
		coreServerName = coreServerConfig.getString("CoreServerName", null);
		// Published before initBridges and the remote lookups, so the instance is reachable while
		// later steps may still fail.
		instance = this;
		initBridges();
		documentHandlerName = coreServerConfig.getString("DocumentHandler.Name");
		licenseManagerName = coreServerConfig.getString("LicenseManager.Name");
		appServerName = coreServerConfig.getString("AppServer.Name");
		// Boolean.getBoolean reads the "Standalone" system property. A local StandardServerAPI is
		// used when that property is true or UseStandardDocumentHandler is set; otherwise the
		// handler is looked up by name.
		if (!Boolean.getBoolean("Standalone") && !coreServerConfig.getBoolean("UseStandardDocumentHandler", false))
			connectDocumentHandler();
		else
			documentHandler = new StandardServerAPI(); // Standalone Core Server

		// Must follow the handler choice above, so the cache receives the handler actually in use.
		CacheUtilities.setDHF(documentHandler);

		// Create the bridges 
		xmsBridge =  new ReaderFactory(new MarkupDocumentReader(),new MarkupWriter());
		standardBridge = new SvgSessionFactory(new SvgReader(),new SvgWriter());
		selectedBridge = standardBridge;
		if (markupFormat.equalsIgnoreCase("xms")) {
			selectedBridge = xmsBridge;
		}
		
		if (!Boolean.getBoolean("Standalone")
				&& !coreServerConfig.getBoolean("StartLicenseManager", false))
			connectLicenseManager();
		else
			licenseManager = new LicenseManagerImpl(); // Standalone Core Server

		// A Basic license is required: on failure the stack trace is printed and the process exits
		// with status 0.
		try {
			basicLicense = licenseManager.obtainCoreServerLicense("Basic", Utility
					.getClientID(), getName(), InetAddress.getLocalHost()
					.getHostName());
		}
		catch (LicenseException le) {
			le.printStackTrace();
			System.exit(0);
		}

		// Is there a 3D license? If this fails, there is just no 3D.
		try {
			// The 3D+ and JT licenses are optional; a LicenseException only leaves the field null.
			license3D = licenseManager.obtainCoreServerLicense("3D+", Utility
					.getClientID(), getName(), InetAddress.getLocalHost()
					.getHostName());
			
		}
		catch (LicenseException le) {
			license3D = null;
		}
		licenseJT = null;
		// JT is attempted only after 3D+ was granted, so getEdition can never report JT without
		// 3D+.
		if (license3D != null) {
			try {
			licenseJT = licenseManager.obtainCoreServerLicense("JT", Utility
					.getClientID(), getName(), InetAddress.getLocalHost()
					.getHostName());
			}
			catch (LicenseException le) {
				//no JT license
				licenseJT = null;
			}
		}
		// In standalone mode there is no App Server, so uniqueId stays 0 and the name stays as
		// configured.
		if (!Boolean.getBoolean("Standalone")) {

			// Start the AppServer if configured
			if (coreServerConfig.getBoolean("StartAppServer", false)) {
				new AppServerImpl();
			}
			
			connectAppServer();
			uniqueId = appServer.getUniqueCoreServerId();
			// The App Server supplies the wrapper factory and returns the name this server
			// registers under. That name replaces the configured one, which is why the Log is
			// created afterwards.
			CoreServer wrapper = (CoreServer) WrapperImpl.wrapObject(this,	appServer.getWrapperFactory());
			coreServerName = appServer.addCoreServer(this, wrapper, InetAddress.getLocalHost(), licenseManager.createBillingLog());
		}

		// Create the Log 
		log = new Log(coreServerName, coreServerConfig);

		// Wait factor used in the load figure, 2.0 unless configured
		waitFactor = 2.0f;
		// A missing or unreadable WaitFactor keeps the 2.0 default.
		try {
			waitFactor = (float) coreServerConfig.getDouble("WaitFactor");
		}
		catch (Exception e) {
		}

		// Shutdown
		Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
		// Cleanup interval, 10 unless configured; 0 or less disables the cleanup
		int cleanupInterval;
		try {
			cleanupInterval = coreServerConfig.getInt("CleanupInterval");
		}
		catch (Exception e) {
			cleanupInterval = 10;
		}
		// Example: CleanupInterval 0 or less starts no cleanup thread; a missing or unreadable
		// value becomes 10.
		if (cleanupInterval > 0) {
			CleanupThread cleaner = new CleanupThread(cleanupInterval);
			cleaner.start();
		}

		// Set up the idle client reaper, every ten minutes.
		timer = new Timer();
		cleanupTask = new IdleSessionReaper(this);
		// First run after 600,000 ms (ten minutes), then every ten minutes at a fixed rate.
		timer.scheduleAtFixedRate(cleanupTask, 10 * 60 * 1000, 10 * 60 * 1000);
	}

	/**
	 * Retries the RMI lookup every 5 seconds. After 720 failed retries (about 3,600 s) it prints
	 * and rethrows the last exception, which aborts the constructor. An interrupted sleep still
	 * counts as a retry.
	 */
	void connectDocumentHandler() throws Exception {
		boolean connected = false;
		int tries = 0;
		System.out.print("Looking for Document Handler " + documentHandlerName + "..");
		// Give up trying after about an hour
		while (!connected)
			try {
				documentHandler = (DocumentHandlerFactory) Naming.lookup(documentHandlerName);
				connected = true;
				System.out.println("found.");
			}
			catch (Exception e) {
				if (tries < 12 * 60) {
					try {
						Thread.sleep(5 * 1000);
						System.out.print(".");
					}
					catch (InterruptedException x) {
					}
					tries++;
				}
				else {
					System.err.println("Unable to connect to Document Handler");
					System.err.print(e);
					throw e;
				}
			}
	}

	/**
	 * Same retry scheme as connectDocumentHandler, but for the license manager name.
	 */
	void connectLicenseManager() throws Exception {
		boolean connected = false;
		int tries = 0;
		System.out.print("Looking for License Manager " + licenseManagerName + "..");
		// Give up trying after about an hour
		while (!connected)
			try {
				licenseManager = (LicenseManager) Naming.lookup(licenseManagerName);
				connected = true;
				System.out.println("found.");
			}
			catch (Exception e) {
				if (tries < 12 * 60) {
					try {
						Thread.sleep(5 * 1000);
						System.out.print(".");
					}
					catch (InterruptedException x) {
					}
					tries++;
				}
				else {
					System.err.println("Unable to connect to License Manager");
					System.err.print(e);
					throw e;
				}
			}
	}

	/**
	 * Same retry scheme again, for the App Server; the constructor needs the result before it can
	 * register.
	 */
	void connectAppServer() throws Exception {
		boolean connected = false;
		int tries = 0;
		System.out.print("Looking for App Server " + appServerName + "..");
		// Give up trying after about an hour
		while (!connected)
			try {
				appServer = (AppServer) Naming.lookup(appServerName);
				connected = true;
				System.out.println("found.");
			}
			catch (Exception e) {
				if (tries < 12 * 60) {
					try {
						Thread.sleep(5 * 1000);
						System.out.print(".");
					}
					catch (InterruptedException x) {
					}
					tries++;
				}
				else {
					System.err.println("Unable to connect to Application Server");
					System.err.print(e);
					throw e;
				}
			}
	}

	/**
	 * Builds one Properties object and passes it to both loaders. With user.dir "/srv" on a
	 * non-Windows host, the default path is "/srv/image/image"; on Windows it ends in "image.exe".
	 * A configured path overrides this default.
	 */
	void initBridges() throws Exception {

		if (bridges == null)
			bridges = new LinkedList();


		// Build the common Properties object
		Properties properties = new Properties();

		try {
            
			String user_dir= System.getProperty("user.dir");
            String tempPath= new String();
            
            if (OperatingSystemAgent.isWindows()) {
                     tempPath = user_dir + File.separator + "image" +  File.separator + "image.exe" ;           
            } else {
                     tempPath = user_dir + File.separator + "image" + File.separator + "image";
            }
         
			String imagenationPath = coreServerConfig.getString("Imagenation.Path", tempPath);
			String startNewCopy = coreServerConfig.getString("Imagenation.StartNewCopy", "true");
			String hidden = coreServerConfig.getString("Imagenation.Hidden", "true");
			properties.setProperty("Imagenation.Path", imagenationPath);
			properties.setProperty("Imagenation.StartNewCopy", startNewCopy);
			properties.setProperty("Imagenation.Hidden", hidden);
		}
		catch (Exception e) {
			System.err.println("Failed to set the bridge properties.");
			System.err.print(e);
			// Rethrown so the constructor fails before any loader is added.
			throw e;
		}
		
		addBridge(new Doc2DBridge(), properties);
		addBridge(new Doc3DBridge(), properties); 
	}

	/**
	 * The loader is listed before accepts is called, so it counts in load figures and close resets
	 * even if accepts throws.
	 */
	public void addBridge(MarkupLoader bridge, Properties properties) {
		bridges.add(bridge);
		// Call accepts on the bridge with the common properties object as a parameter
		bridge.accepts(properties);
	}

	public Connection connect(Properties properties) throws Exception {
		return new ConnectionImpl(properties, this);
	}

	/**
	 * Resets every loader and then exits. If the exit is refused with a SecurityException, the
	 * call returns normally with the resets already done.
	 */
	public void closeCoreServer() throws RemoteException {

		try {
			for (Iterator i = bridges.iterator(); i.hasNext(); ) {
				MarkupLoader bridge = (MarkupLoader) i.next();
				bridge.reset();
			}
			
			System.exit(0);
		}
		catch (SecurityException e) {
		}

	}

	public boolean isResolveSymbolMacros() {
		if (resolveSymbolMacros == null)
			resolveSymbolMacros = new Boolean(coreServerConfig.getBoolean("ResolveSymbolMacros", false));
		return resolveSymbolMacros.booleanValue();
	}

	public long getId() throws RemoteException {
		return uniqueId;
	}

	public String getName() throws RemoteException {
		return coreServerName;
	}

	/**
	 * Reports the highest edition obtained at construction: JT, then 3D+, then Basic.
	 */
	public String getEdition() throws RemoteException {
		if (licenseJT != null)
			return "JT";
		else if (license3D != null)
			return "3D+";
		else
			return "Basic";
	}

	/**
	 * LOAD is the sum of loader priorities times waitFactor, plus the request count. Example:
	 * priorities 1 and 3, factor 2.0 and 5 requests give 4 × 2.0 + 5 = 13.0.
	 */
	public Map getServerProperties() {
		Map p = new HashMap();
		float waitTime = 0;
		int priority = 0;
		int clientCount = 0;
		MarkupLoader b;
		Iterator i = bridges.iterator();
		while (i.hasNext()) {
			b = (MarkupLoader) i.next();
			priority += b.getPriority();
		}
		waitTime = priority * waitFactor;
		waitTime = waitTime + requests.size();
		p.put("LOAD", new Float(waitTime));
		p.put("CLIENT_COUNT", new Integer(clients.size()));
		p.put("TOTAL_MEMORY", new Long(Runtime.getRuntime().totalMemory()));
		p.put("FREE_MEMORY", new Long(Runtime.getRuntime().freeMemory()));
		return p;
	}

	/**
	 * Reads by index; if the list shrinks during the loop, the IndexOutOfBoundsException ends it
	 * early with the entries gathered so far.
	 */
	public Vector getClientList() throws RemoteException {
		Vector sessionInfo = new Vector();
		ConnectionImpl conn;
		for (int i = 0; i < clients.size(); i++) {
			try {
				conn = (ConnectionImpl) clients.get(i);
				sessionInfo.add(conn.getSessionInfo());
			}
			catch (IndexOutOfBoundsException iob) {
				break;
			}
		}
		return sessionInfo;
	}

	int peakConnections = 0;
	int activeConnections = 0;
	/**
	 * Guards activeConnections and peakConnections together, so a peak is never recorded from a
	 * half-updated count.
	 */
	private Object lock = new Object();
	protected Timer timer;
	protected TimerTask cleanupTask;
	
	public void incrementConnections() {
		synchronized (lock) {
			activeConnections++;
			if (peakConnections < activeConnections)
				peakConnections = activeConnections;
		}
	}

	public void decrementConnections() {
		synchronized (lock) {
			activeConnections--;
		}
	}

	/**
	 * Read-and-reset. It returns the peak since the last call and restarts the peak at the current
	 * active count. Example: with 3 active after a peak of 7, it returns 7 and the next peak
	 * starts from 3.
	 */
	public int getPeakConnections() throws RemoteException {
		int pc = 0;
		synchronized (lock) {
			pc = peakConnections;
			peakConnections = activeConnections;
		}
		return pc;
	}

	FilterSearchProperties searchProperties;
	LogEventFilter logFilter;
	String searchString;

	/**
	 * Stores the search settings before building a filter, since each filter receives this object.
	 * The filter flag wins over the search flag. Match-case searches get ContainsLogEventFilter,
	 * others get CaseLogEventFilter, and neither flag means no filter. An IOException returns
	 * false.
	 */
	public boolean readFromStartOfLogFile(FilterSearchProperties props) throws RemoteException {
		searchProperties = props;
		try {
			Log.readFromStartOfLogFile();
			if (props.getFilterBoolean()) {
				logFilter = new ConfigLogEventFilter(this);
			}
			else if (props.getSearchBoolean()) {
				// Now do the filtering of the data for this set of search paramaters
				searchString = props.getSearchString();
				if (props.getSearchMatchCase())
					logFilter = new ContainsLogEventFilter(this);
				else
					logFilter = new CaseLogEventFilter(this);
			}
			else
				logFilter = null;
			return true;
		}
		catch (IOException io) {
			return false;
		}
	}

	/**
	 * Skips events the current filter rejects and returns null once the shared Log has no more
	 * events.
	 */
	public LogEvent readNextEvent() throws RemoteException {
		LogEvent event = null;
		while (true) {
			event = Log.readNextEvent();
			if (event == null)
				return null;
			if (logFilter == null || logFilter.accepts(event))
				return event;
		}
	}

	/**
	 * Called by the service stopper; shuts down the native wrapper before the process ends.
	 */
	public void onServiceStop() {
		NativeWrapper.shutdown();
		System.out.println("Stopping Core Server");
	}

	public int timeToWait() {
		return 0; // Takes no time to close the Core Server
	}

	private static FileOutputStream outputStream;

	public static void main(String[] args) {

		// StopPort defaults to 8476. The same port is used to check for a stop request and to
		// register the standby instance.
		final int corePort = coreServerConfig.getInt("StopPort", 8476);
		ServiceStopper.checkForShutdown(args, corePort, "Core Server");

		try {
			ServiceStopper.stop(new CoreServerImpl(true), corePort);

			outputStream = null;
			if (coreServerConfig.getBoolean("OutputToFile", false)) {
				try {
					// The file is created in the working directory. The 128-byte buffer sits under
					// an auto-flushing PrintStream, and if the file cannot be opened, output stays
					// on the console.
					outputStream = new FileOutputStream("coreserverout.txt");
					BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream, 128);
					PrintStream toFile = new PrintStream(bufferedStream, true);
					System.setOut(toFile);
					System.setErr(toFile);
				}
				catch (FileNotFoundException e) {
				}
			}

			System.out.println("Acme DocViewer");
			System.out.println(".");
			// Set a security manager for the Core Server
			System.setSecurityManager(new RMISecurityManager());
			// SelectiveClientSocketFactory
			if (coreServerConfig.getBoolean("SelectivePorts", false))
				ServerSocketFactory.setSocketFactory(coreServerConfig);

			// Start the RMI Registry on the configured port
			int rmiPort;
			try {
				rmiPort = coreServerConfig.getInt("RMIPort");
			}
			catch (Exception e) {
				rmiPort = 1099;
			}
			// Example: an RMIPort of 80 or 70000 falls back to 1099.
			if (rmiPort < 1024 || rmiPort > 65535) {
				System.out.println("RMIPort is out of range, using default port 1099");
				rmiPort = 1099;
			}
			System.out.println("RMI Port=" + rmiPort);
			try {
				System.out.println(".");
				// An ExportException is ignored so an existing registry on the port can be reused;
				// other remote errors are printed and startup continues.
				LocateRegistry.createRegistry(rmiPort);
				
			}
			catch (ExportException e) {
				// A registry may already be running on this port
			}
			catch (RemoteException re) {
				System.err.println(re.getMessage());
				re.printStackTrace();
			}

			System.out.println(".");
			
			// Instantiate the Core Server
			CoreServer coreServer = new CoreServerImpl();

			System.out.println(".");
			System.out.println("Core Server Started");
		}
		catch (Exception e) {
			System.out.println("Exception occured");
			e.printStackTrace();
		}

	}

	/**
	 * Case-insensitive: "xms" selects the xms factory and any other value selects the svg factory.
	 */
	public MarkupSessionFactory selectBridge(String bridge) {
		if (bridge.equalsIgnoreCase("xms"))
			return xmsBridge;
		else
			return standardBridge;
	}

	/**
	 * Null unless OutputToFile was set and the file opened.
	 */
	static FileOutputStream getOutputStream() {
		return outputStream;
	}
	
}
