/*
 * Holds one AnnotationDialog and one HotlinkDialog in public static fields.
 */
package com.alvozo.ui;

public class SharedState {
	public static AnnotationDialog resourceManager;
	public static HotlinkDialog mainFrame;

}
