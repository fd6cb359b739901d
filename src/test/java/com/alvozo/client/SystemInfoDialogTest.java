/*
 * listProperties writes one "key = value" line per property, each ending in a newline and sorted
 * by key, so java.version comes before os.name.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class SystemInfoDialogTest
{
	@Test
	public void propertiesListedByName()
	{
		Properties props = new Properties();
		props.setProperty("os.name", "Linux");
		props.setProperty("java.version", "17");
		assertEquals("java.version = 17\nos.name = Linux\n", SystemInfoDialog.listProperties(props));
	}
}
