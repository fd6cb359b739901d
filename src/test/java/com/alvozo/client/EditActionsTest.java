/*
 * Runs nine edit actions and checks that each calls one EditorCommands method on the tool the
 * ToolManager has selected. The Commands stub records each operation name in ran, so the order of
 * the recorded list gives the operation of each action in the array. The class names do not show
 * the operation; the asserted list is the mapping.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ToolManagerTest;

import java.util.Vector;

import javax.swing.Action;

import org.junit.Test;

public class EditActionsTest
{
	/** The markup tool that the edit commands reach, recording the operations run */
	static class Commands extends Tool implements EditorCommands
	{
		/**
		 * Operation names in call order; toString of this Vector is what the test compares.
		 */
		Vector ran = new Vector();
		public String getToolName() { return "select"; }
		/**
		 * The lifecycle methods a Tool needs do nothing; only the editing operations are recorded.
		 */
		public void activate() { }
		public void deactivate() { }
		public void setEnabled(boolean enabled) { }
		public void cut() { ran.add("cut"); }
		public void copy() { ran.add("copy"); }
		public void paste() { ran.add("paste"); }
		public void delete() { ran.add("delete"); }
		public void selectAll() { ran.add("selectAll"); }
		public void moveSelectionToEnd() { ran.add("toEnd"); }
		public void moveSelectionToStart() { ran.add("toStart"); }
		public void moveSelectionTowardEnd() { ran.add("towardEnd"); }
		public void moveSelectionTowardStart() { ran.add("towardStart"); }
	}

	@Test
	public void eachCommandRunsItsOperationOnTheSelectedTool() throws Exception
	{
		ViewCafe cafe = ToolManagerTest.cafe(new Object[1]);
		ToolManager manager = new ToolManager(cafe);
		MarkupIndex index = new MarkupIndex();
		// Edit.Cut, Copy, Paste, Delete, SelectAll, BringToFront, SendToBack, BringForward, SendBackward as CommandRegistry binds them
		Action[] actions = { new CutMarkupAction(cafe, manager, index), new CopyMarkupAction(cafe, manager, index),
			new PasteMarkupAction(cafe, manager, index), new DeleteMarkupAction(cafe, manager, index),
			new MarkupListAction(cafe, manager, index), new BackAction(cafe, manager, index), new ExportAction(cafe, manager, index),
			new ForwardAction(cafe, manager, index), new PrintAction2(cafe, manager, index) };
		Commands tool = new Commands();
		// The actions reach whichever tool is selected, so the stub must be selected before any
		// action runs.
		manager.selectTool(tool);
		for (int i = 0; i < actions.length; i++)
			actions[i].actionPerformed(null);
		assertEquals("[cut, copy, paste, delete, selectAll, toEnd, toStart, towardEnd, towardStart]", tool.ran.toString());
	}
}
