package com.alvozo.ui;

import com.alvozo.markup.MarkupListener;
import com.alvozo.markup.StructureEvent;

/**
 * Tracks the markup changes of a view panel's session: whether markups have
 * changed since they were last saved ("save markups?").
 */
public class MarkupChangeFlag implements MarkupListener {

	/** Markups changed since the last save */
	private boolean changed;

	/** Markup events have come in */
	private boolean active;

	/** Changes are tracked until reset */
	private boolean enabled;

	public MarkupChangeFlag() {
		changed = false;
		active = false;
		enabled = true;
	}

	public void handleMarkupEvent(StructureEvent event) {
		if (!enabled) {
			return;
		}
		changed = true;
		active = true;
	}

	public boolean hasChanges() {
		return changed;
	}

	/**
	 * The markups have been saved: no changes are pending.
	 */
	public void refresh() {
		changed = false;
	}

	/**
	 * Stops tracking: the session is done with.
	 */
	public void reset() {
		changed = false;
		enabled = false;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
