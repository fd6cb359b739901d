package com.alvozo.client;

import java.awt.Container;

/**
 * The Measurement side tab: the MeasurementPanel that the measure tool reports to.
 */
class MeasurementViewPanel extends ViewPanelAction2
{
public MeasurementViewPanel
				(ViewCafe session, com.alvozo.ui.GuiBuilder resources, Container container, Boolean initiallySelected,
				 com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	}
public EventHandler createPanel()
	{
	return new com.alvozo.ui.MeasurementPanel(resources);
	}
/** The panel, made now if it isn't yet: the measure tool needs it before the tab is shown */
public EventHandler getPanel()
	{
	if (panel == null)
		panel = createPanel();
	return panel;
	}
protected void initLabels()
	{
	titleKey = resources.getStringOrDefault("Measurement.Title", "Measurement");
	onCommand = "View.MeasurementOn";
	offCommand = "View.MeasurementOff";
	toggleCommand = "View.ToggleMeasurement";
	toggleName = "ToggleMeasurement";
	propertyKey = com.alvozo.cache2.ViewOption.MEASUREMENT_WINDOW;
	}
}
