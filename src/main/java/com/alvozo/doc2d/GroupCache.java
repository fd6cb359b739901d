package com.alvozo.doc2d;

import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.ObjectGroup;

import java.awt.geom.Rectangle2D;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote store of the groups of a vector layer that is loaded progressively.
 */
public interface GroupCache extends Remote {

	ObjectGroup getGroup(Integer id) throws RemoteException;

	void put(Integer id, ObjectGroup group) throws RemoteException;

	Rectangle2D getBounds(Layer layer) throws RemoteException;
}
