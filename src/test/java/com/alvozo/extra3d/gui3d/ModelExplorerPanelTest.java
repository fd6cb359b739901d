/*
 * Checks the model explorer's tree against a model loaded from text. The helper loads the model,
 * builds the panel with no-op tool actions and fills the tree through its private populateTree;
 * each test then selects parts by their tree paths. One test hides every part, shows the selected
 * one, and checks that selecting a part swaps its appearance and that clearing the selection
 * restores it. The other checks the part centre reported after the selection changes.
 */
package com.alvozo.extra3d.gui3d;

import static org.junit.Assert.*;

import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.ui.GuiBuilder;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class ModelExplorerPanelTest {

	/** The explorer of the model's parts, its tools in place */
	static ModelExplorerPanel explorer(String model) throws Exception {
		Layer3D layer = new Layer3D(model.getBytes());
		layer.load();
		GuiBuilder builder = new GuiBuilder("ClientGui");
		// Each name is registered as "Select3DTool." plus the name, with an action that does
		// nothing, so the panel gets these tools without any of them running.
		String[] tools = { "FreeRotate", "PartFreeRotate", "PartFreeZoom", "PartFreePan", "Explode" };
		for (int i = 0; i < tools.length; i++)
			builder.putAction("Select3DTool." + tools[i], new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		ModelExplorerPanel explorer = new ModelExplorerPanel(builder);
		explorer.pickables = layer.getPickableObjects();
		// populateTree is not public, so it is reached by reflection; pickables is set first
		// because it is the argument passed in.
		Method populate = ModelExplorerPanel.class.getDeclaredMethod("populateTree", PickableObjects.class);
		populate.setAccessible(true);
		populate.invoke(explorer, explorer.pickables);
		return explorer;
	}

	@Test
	public void showsHidesAndHighlightsThePartsOfTheLoadedModel() throws Exception {
		ModelExplorerPanel explorer = explorer("v 0 0 0\nv 1 0 0\nv 0 1 0\ng wheel\nf 1 2 3\ng axle\nf 1 3 2\n");
		// The test takes the iterator's first object as the axle part, and its tree node gives the
		// path to select.
		PickObject axle = (PickObject)explorer.pickables.getObjectsIterator().next();
		ModelExplorerMenuListener menu = new ModelExplorerMenuListener(explorer);

		ModelExplorerMenuListener.applyAllVisibility(menu, false);
		assertFalse(axle.isVisible());
		explorer.tree.setSelectionPath(new TreePath(axle.getNode().getPath()));
		ModelExplorerMenuListener.applySelectedVisibility(menu, true);
		assertTrue(axle.isVisible());
		// While the axle is selected its shape carries an appearance other than the stored one;
		// clearing the selection puts back that same stored object.
		assertNotSame(axle.appearance, axle.getShape().getAppearance());
		explorer.tree.clearSelection();
		assertSame(axle.appearance, axle.getShape().getAppearance());
	}

	@Test
	public void aPartTurnsAboutTheCentreOfTheNewSelection() throws Exception {
		ModelExplorerPanel explorer = explorer("v 0 0 0\nv 1 0 0\nv 0 1 0\nv 2 2 2\nv 3 2 2\nv 2 3 2\ng wheel\nf 1 2 3\ng axle\nf 4 5 6\n");
		PickObject axle = (PickObject)explorer.pickables.getObjectsIterator().next();
		PickObject wheel = (PickObject)explorer.pickables.objects.get(1);
		explorer.tree.setSelectionPath(new TreePath(wheel.getNode().getPath()));
		explorer.tree.setSelectionPath(new TreePath(axle.getNode().getPath()));
		// The axle's vertices (2,2,2), (3,2,2) and (2,3,2) span x and y from 2 to 3 at z 2. The
		// expected (2.5, 2.5, 2) is therefore the middle of their bounds, not the vertex mean
		// (2.33, 2.33, 2), and the wheel selected first plays no part in it.
		assertEquals(new Point3d(2.5, 2.5, 2), explorer.getPartCenters()[0]);
	}
}
