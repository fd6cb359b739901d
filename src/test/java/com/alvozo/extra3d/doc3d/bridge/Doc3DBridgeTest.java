/*
 * Loads a two-group OBJ model through Doc3DBridge.loadDocument and checks the edition gate and
 * what a client receives. The returned document goes through Java serialization first, and parsing
 * happens only when the model view is loaded afterwards.
 */
package com.alvozo.extra3d.doc3d.bridge;

import static org.junit.Assert.*;

import com.alvozo.coreserver.UnsupportedFileFormatException;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.extra3d.gui3d.PickObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Doc3DBridgeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String model() throws Exception {
		File file = folder.newFile("cart.obj");
		FileWriter w = new FileWriter(file);
		// Six vertices and two groups of one triangle each: wheel uses vertices 1 to 3 and axle 4
		// to 6, since OBJ face indices count from 1.
		w.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nv 2 2 2\nv 3 2 2\nv 2 3 2\ng wheel\nf 1 2 3\ng axle\nf 4 5 6\n");
		w.close();
		return file.getPath();
	}

	Object load(String edition) throws Exception {
		return new Doc3DBridge().loadDocument(new Properties(), new Properties(), new String[] { model() },
				new Properties[1], edition, false, false, null, null, null, null);
	}

	@Test
	public void theModelReachesTheClientWithItsGroupsAsParts() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(load("3D+"));
		Doc3D doc = (Doc3D)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("cart.obj", doc.getProperty("FileName"));
		// After deserialization the model is not parsed yet; loading the model markup object
		// parses it.
		assertFalse(doc.isParseDone());

		Doc3DViewModelMode view = (Doc3DViewModelMode)doc.loadMarkupObject(doc.findMarkupByName("model"), true);
		assertTrue(doc.isParseDone());
		String names = "";
		for (Iterator i = view.getLayer3D().getPickableObjects().getObjectsIterator(); i.hasNext(); )
			names += ((PickObject)i.next()) + " ";
		// The pickable parts come back as axle then wheel, the reverse of their order in the file.
		assertEquals("axle wheel ", names);
	}

	@Test(expected = UnsupportedFileFormatException.class)
	public void withoutA3DLicenceTheModelIsNotLoaded() throws Exception {
		// With edition Basic, loadDocument throws UnsupportedFileFormatException instead of
		// returning a document.
		load("Basic");
	}
}
