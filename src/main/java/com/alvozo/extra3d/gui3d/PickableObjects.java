package com.alvozo.extra3d.gui3d;

import java.util.Iterator;
import java.util.Vector;

/**
 * The parts of a 3D model that can be picked, and the model explorer that
 * shows them, if one does.
 */
public class PickableObjects {

	Vector objects = new Vector();
	ModelExplorerPanel explorer;

	public void add(PickObject object) {
		objects.add(object);
	}

	public Iterator getObjectsIterator() {
		return objects.iterator();
	}

	public int size() {
		return objects.size();
	}

	public void setModelExplorer(ModelExplorerPanel explorer) {
		this.explorer = explorer;
	}

	public boolean hasModelExplorer() {
		return explorer != null;
	}
}
