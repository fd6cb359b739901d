/*
 * Checks that moving the selected markups one step toward the start or the end of their parent's
 * list keeps the selected ones in their order. A minimal tool subclass is built straight on a view
 * and a selection. The cafe's document api is swapped for one that gives a fixed notification
 * path.
 */
package com.alvozo.markup;

import static org.junit.Assert.*;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.DocumentApi;
import com.alvozo.client.ViewCafe;
import com.alvozo.doc2d.Doc2DViewEssence;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.VectorDocumentTest;
import com.alvozo.ui.ToolManagerTest;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class CanvasMarkupToolTest
{
	static class Select extends CanvasMarkupTool
	{
		Select(ViewCafe cafe, MarkupIndex selection, DocumentView view)
		{
			// Null goes in as the third argument; the view is set directly on currentView instead.
			super(cafe, selection, null);
			currentView = view;
		}
		protected boolean canHover() { return false; }
		public String getToolName() { return "Select"; }
	}

	@Test
	public void selectionMovesOneStepKeepingItsOrder() throws Exception
	{
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		DocumentView view = doc.getMarkupObject(doc.getMarkup(1));
		ViewCafe cafe = ToolManagerTest.cafe(new Object[1]);
		Field api = ViewCafe.class.getDeclaredField("api");
		api.setAccessible(true);
		api.set(cafe, new DocumentApi() {
			public String getMarkupIndexPath(ViewCafe c, MarkupObject m) { return "(0,0,0)"; } // the path of the notification
		});
		MarkupIndex selection = new MarkupIndex();
		MarkupRoot root = new MarkupRoot(new Doc2DViewEssence(1));
		MarkupObject[] m = new MarkupObject[4];
		for (int i = 0; i < m.length; i++) {
			// Four one-unit rectangles go into the root as children 0 to 3, and m[1] is the only
			// one left unselected.
			m[i] = new MarkupShape(new Rectangle2D.Double(i, i, 1, 1), Color.red, 0, null, null, 0, new AffineTransform(), "R");
			root.addChild(m[i]);
		}
		selection.addMarkups(new Vector(Arrays.asList(new MarkupObject[] { m[0], m[2], m[3] })), doc);
		Select tool = new Select(cafe, selection, view);

		tool.moveSelectionTowardStart();
		// Toward the start, m[0] is already first and stays there; m[2] and m[3] each move one
		// step, ahead of m[1].
		assertEquals(Arrays.asList(new MarkupObject[] { m[0], m[2], m[3], m[1] }), Arrays.asList(root.getChildren()));
		tool.moveSelectionTowardEnd();
		// Toward the end, the selected block m[0], m[2], m[3] moves one step past m[1], which ends
		// up first.
		assertEquals(Arrays.asList(new MarkupObject[] { m[1], m[0], m[2], m[3] }), Arrays.asList(root.getChildren()));
	}
}
