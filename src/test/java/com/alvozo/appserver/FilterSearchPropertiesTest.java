/*
 * Checks how FilterSearchProperties reads a log page's form from a query parsed by
 * WebServer.parseQuery. The filter action turns on only the event kinds sent as true, and the
 * search action carries the decoded search text and the match-case flag.
 */
package com.alvozo.appserver;

import static org.junit.Assert.*;

import com.alvozo.util.Log;

import java.util.Properties;

import org.junit.Test;

public class FilterSearchPropertiesTest
{
	static FilterSearchProperties query(String text) throws Exception
	{
		Properties query = new Properties();
		WebServer.parseQuery(text, query);
		return new FilterSearchProperties(query);
	}

	@Test
	public void filterFormSelectsTheCheckedEventKinds() throws Exception
	{
		FilterSearchProperties filter = query("server=cs1&action=filter&CONNECTION_MADE=true&LICENSE_DENIED=true");
		assertTrue(filter.getFilterBoolean());
		assertFalse(filter.getSearchBoolean());
		assertTrue(filter.getFilterValue(Log.connectionMadeKey));
		assertTrue(filter.getFilterValue(Log.licenseDeniedKey));
		assertFalse(filter.getFilterValue(Log.disconnectionKey));
	}

	@Test
	public void searchFormCarriesTheDecodedTextAndCase() throws Exception
	{
		// "+" decodes to a space and "%26" to "&", giving "Bob & Co".
		FilterSearchProperties search = query("server=cs1&action=search&search=Bob+%26+Co&matchCase=true");
		assertFalse(search.getFilterBoolean());
		assertTrue(search.getSearchBoolean());
		assertEquals("Bob & Co", search.getSearchString());
		assertTrue(search.getSearchMatchCase());
		// Without a matchCase parameter the search ignores case.
		assertFalse(query("action=search&search=bob").getSearchMatchCase());
		// an empty search, or no form at all, shows every event
		assertFalse(query("action=search&search=").getSearchBoolean());
		assertFalse(query("server=cs1").getFilterBoolean());
	}
}
