/*
 * Checks that MarkupChangeFlag records a change on a structure event, clears it on refresh, and
 * after reset ignores further events and reports itself disabled.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import com.alvozo.markup.StructureEvent;

import org.junit.Test;

public class MarkupChangeFlagTest
{
	@Test
	public void tracksChangesUntilSavedAndStopsWhenReset()
	{
		MarkupChangeFlag flag = new MarkupChangeFlag();
		assertFalse(flag.hasChanges());
		flag.handleMarkupEvent(new StructureEvent(this, 0, "line", null));
		assertTrue(flag.hasChanges());
		assertTrue(flag.isActive());

		flag.refresh();
		assertFalse(flag.hasChanges());

		flag.reset();
		flag.handleMarkupEvent(new StructureEvent(this, 1, "line", null));
		assertFalse(flag.hasChanges());
		assertFalse(flag.isEnabled());
	}
}
