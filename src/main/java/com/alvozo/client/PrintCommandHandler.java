/*
 * Handles the two print commands. Each copies any supplied properties into the shared
 * PrintSettings and then fires the GuiBuilder action of the same name, so that action sees the
 * updated settings. Settings persist between calls: setContext loads them from a GuiBuilder, and
 * resolveString reads single values back. handleCommand returns false for any other command.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Action;

import com.alvozo.ui.GuiBuilder;

/**
 * Supports printer-specific properties.
 **/
public class PrintCommandHandler {
    private final String PRINT_PAGE_ACTION = "PrintCurrentPage";
    private final String PRINT_DOCUMENT_ACTION = "PrintCurrentDocument";

    /**
     * Printer settings, maintained across method calls.
     */
    PrintSettings printer = null;

    public PrintCommandHandler() {
        try {
            printer = new PrintSettings();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setContext(GuiBuilder context) {
        printer.loadSettings(context);
    }

    public String resolveString(String stringKey) {
        return printer.getProperty(stringKey);
    }

    public boolean handleCommand(String theCommand, Properties theProperties, GuiBuilder context) {
        boolean eventHandled = false;

        // Names are compared exactly and case-sensitively, and the same strings are used as action
        // keys in dispatch.
        if (theCommand.equals(PRINT_PAGE_ACTION)) {
            printPage(theProperties, context);
            eventHandled = true;
        } else if (theCommand.equals(PRINT_DOCUMENT_ACTION)) {
            printDocument(theProperties, context);
            eventHandled = true;
        }

        return eventHandled;
    }

    private void printPage(Properties properties, GuiBuilder context) {
		updateProperties(properties);
		dispatch(context, PRINT_PAGE_ACTION);
    }

    private void printDocument(Properties properties, GuiBuilder context) {
		updateProperties(properties);
		dispatch(context, PRINT_DOCUMENT_ACTION);
    }

	private void updateProperties(Properties properties) {
		// Null or empty properties leave the settings as they were. Each supplied key overwrites
		// its earlier value, while other keys keep values from previous calls. propertyNames also
		// yields keys from the Properties defaults.
		if ((properties != null) && (properties.size() > 0)) {
            Enumeration propertyKeys = properties.propertyNames();
            while (propertyKeys.hasMoreElements()) {
                String key = (String)propertyKeys.nextElement();
                String value = properties.getProperty(key);
                printer.setProperty(key, value);
            }
        }
	}

	private void dispatch(GuiBuilder context,  String actionName) {
		Action action = context.getAction(actionName);
        // An action missing from the context is skipped quietly. The event carries this handler as
        // source, id 0 and the action name as its command.
        if (action != null) {
			action.actionPerformed(new ActionEvent(this, 0, actionName));
		}
	}
}
