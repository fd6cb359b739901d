/*
 * Checks LicenseManagerImpl against licence files in a temporary folder. With no file it refuses
 * every kind of request. With one Standard seat it shares the seat among logins from the holding
 * computer and frees it only when all of them are released. Its main binds it under the name the
 * system properties give.
 */
package com.alvozo.license;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseManagerImplTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void refusesEveryRequestWithoutALicenceFile() throws Exception
	{
		// The temporary folder is empty here, so no licence file can be read.
		LicenseManagerImpl manager = new LicenseManagerImpl(folder.getRoot());
		try
		{
			manager.obtainCoreServerLicense(ServerLicense.TYPE_BASIC, "id", "server", "host");
			fail("a core server licence was granted without a licence file");
		}
		catch (LicenseException expected)
		{
		}
		assertFalse(manager.hasFreeLicenseType(LicenseRecord.TYPE_STANDARD));
		try
		{
			manager.obtainLicense(new HashSet(), new Reservation("anna", 0, null), "", LicenseRecord.TYPE_STANDARD);
			fail("a floating licence was granted without a licence file");
		}
		catch (LicenseException expected)
		{
		}
		try
		{
			manager.obtainLicense(new HashSet(), "1.0", LicenseRecord.TYPE_STANDARD);
			fail("a billed licence was granted without a licence file");
		}
		catch (LicenseException expected)
		{
		}
	}

	@Test
	public void floatingLicenceIsSharedByItsHolderAndFreedForOthers() throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "site.lic"));
		// One Standard seat offering view and markup; print is not among its features.
		out.write("License=Standard\nCount=1\nFeatures=view, markup\n".getBytes());
		out.close();
		LicenseManagerImpl manager = new LicenseManagerImpl(folder.getRoot());
		Set markup = Collections.singleton("markup");

		LicenseRecord first = manager.obtainLicense(markup, new Reservation("anna", 1, null), "pc1", "Standard");
		// A second login from the same computer, pc1, gets the very record already held rather
		// than a new seat.
		assertSame(first, manager.obtainLicense(markup, new Reservation("anna", 2, null), "pc1", "Standard"));
		assertFalse(manager.hasFreeLicenseType("Standard"));
		try
		{
			manager.obtainLicense(markup, new Reservation("bert", 3, null), "pc2", "Standard");
			fail("a held licence was handed to another computer");
		}
		catch (LicenseException expected)
		{
		}
		try
		{
			// Even the holder is refused a feature its licence lacks.
			manager.obtainLicense(Collections.singleton("print"), new Reservation("anna", 4, null), "pc1", "Standard");
			fail("a licence without the feature was granted");
		}
		catch (LicenseException expected)
		{
		}

		// freed by both of its logins, it goes to the other computer
		manager.freeLicense(first.getName(), 1, false);
		// The number in each Reservation is the slot later passed to freeLicense; with slot 1
		// freed, slot 2 still holds the seat.
		assertFalse(manager.hasFreeLicenseType("Standard"));
		manager.freeLicense(first.getName(), 2, false);
		assertTrue(manager.hasFreeLicenseType("Standard"));
		// Once both slots are freed, the same record goes to the other computer.
		assertSame(first, manager.obtainLicense(markup, new Reservation("bert", 3, null), "pc2", "Standard"));
	}

	@Test
	public void mainBindsTheManagerWhereTheCoreServerLooksForIt() throws Exception
	{
		// A ServerSocket on port 0 picks a free port, which is closed again so that main can bind
		// to it.
		ServerSocket socket = new ServerSocket(0);
		String name = "//localhost:" + socket.getLocalPort() + "/LicenseManager";
		System.setProperty("RMIPort", "" + socket.getLocalPort());
		socket.close();
		System.setProperty("LicenseManager.Name", name);
		System.setProperty("LicenseDirectory", folder.getRoot().getPath());
		try
		{
			LicenseManagerImpl.main(new String[0]);
			LicenseManager manager = (LicenseManager)Naming.lookup(name);
			// The manager found under that name refuses the core server, showing that it reads the
			// empty folder given in LicenseDirectory.
			manager.obtainCoreServerLicense(ServerLicense.TYPE_BASIC, "id", "server", "host");
			fail("the core server got its licence without a licence file");
		}
		catch (LicenseException expected)
		{
		}
		finally
		{
			// The properties are cleared whatever happens, so they do not carry over to other
			// tests in the same JVM.
			System.clearProperty("RMIPort");
			System.clearProperty("LicenseManager.Name");
			System.clearProperty("LicenseDirectory");
		}
	}
}
