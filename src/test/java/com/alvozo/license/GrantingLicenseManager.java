package com.alvozo.license;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A licence manager of the tests: it grants the core server its Basic licence (no 3D) and each
 * viewer login a floating licence to view, mark up and print, so that runs begin behind the check.
 */
public class GrantingLicenseManager extends UnicastRemoteObject implements LicenseManager
{
	public GrantingLicenseManager() throws RemoteException
	{
	}

	public ServerLicenseLink obtainCoreServerLicense(String type, String clientId, String serverName, String host)
			throws RemoteException, LicenseException
	{
		// Only the Basic type is granted; any other type is refused with a LicenseException
		// carrying the requested type.
		if (!type.equals(ServerLicense.TYPE_BASIC))
			throw new LicenseException(type);
		return new ServerLicenseLinkImpl(new ServerLicense("test", new File("test.lic")));
	}

	public boolean createBillingLog()
	{
		return false;
	}

	/**
	 * Always reports a free licence, so no login here ever waits for a slot.
	 */
	public boolean hasFreeLicenseType(String edition)
	{
		return true;
	}

	public void freeLicense(String licenseName, int slot, boolean expire)
	{
	}

	public LicenseRecord obtainLicense(Set features, Reservation reservation, String computerId, String edition)
	{
		// Every request gets the same record whatever it asks for: view, markup and print, slot 0
		// and the 2D type; reservation and computer id are ignored.
		return new LicenseRecord(new File("test.lic"), "test", new HashSet(Arrays.asList(new String[] {"view", "markup", "print"})), 0, edition, LicenseRecord.TYPE_2D);
	}

	public LicenseRecord obtainLicense(Set features, String version, String edition)
	{
		// The version is ignored; this delegates with no reservation and an empty computer id.
		return obtainLicense(features, null, "", edition);
	}
}
