package com.alvozo.license;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class LicensePoolTest
{
	@Test
	public void reservesReusesAndRefusesServerLicenses() throws Exception
	{
		LicensePool pool = new LicensePool();
		// One Basic licence only, so a second user finds none left.
		pool.addLicenses(ServerLicense.TYPE_BASIC, 1, new File("basic.lic"));

		ServerLicenseLink first = pool.obtain(ServerLicense.TYPE_BASIC, "anna", "h1", "127.0.0.1");
		ServerLicense license = ((ServerLicenseLinkImpl)first).getCoreServerLicense();
		assertTrue(license.isInUseBy(ServerLicense.TYPE_BASIC, "anna"));

		// the same user shares the licence she holds
		ServerLicenseLink second = pool.obtain(ServerLicense.TYPE_BASIC, "anna", "h2", "127.0.0.1");
		// A different host but the same user still gets the licence she holds.
		assertSame(license, ((ServerLicenseLinkImpl)second).getCoreServerLicense());

		// another user gets none while it is held, nor a type the pool lacks
		try
		{
			pool.obtain(ServerLicense.TYPE_BASIC, "bert", "h3", "127.0.0.1");
			fail("a held licence was handed to a second user");
		}
		catch (LicenseException expected)
		{
		}
		try
		{
			// No TYPE_JT licences were added, so even the current holder is refused.
			pool.obtain(ServerLicense.TYPE_JT, "anna", "h1", "127.0.0.1");
			fail("a licence type that the pool lacks was granted");
		}
		catch (LicenseException expected)
		{
		}

		// released by every link, it is free for another user
		license.release(first);
		// Released by one of its two links, it is still not available.
		assertFalse(license.isAvailableTo(ServerLicense.TYPE_BASIC));
		license.release(second);
		assertTrue(license.isAvailableTo(ServerLicense.TYPE_BASIC));
		pool.obtain(ServerLicense.TYPE_BASIC, "bert", "h3", "127.0.0.1");
		// Now it belongs to the second user.
		assertTrue(license.isInUseBy(ServerLicense.TYPE_BASIC, "bert"));
	}
}
