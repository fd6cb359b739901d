package com.alvozo.doc2d;

import com.alvozo.doc.DocProducerBase;
import com.alvozo.doc2d.layer.raster.JpegTile;

import java.awt.geom.Rectangle2D;
import java.rmi.RemoteException;

/**
 * Remote producer of a 2D document: its pages, their bounds, resolution and
 * thumbnails, and the layers of each page.
 */
public interface Doc2DProducer extends DocProducerBase {

	/** Subsample factors of the levels of a tiled raster. */
	public static final int[] SUBSAMPLE_LEVELS = { 1, 2, 4, 8, 16, 32, 64 };

	/** Subsample factors of the levels of a tiled RGB raster. */
	public static final int[] RGB_SUBSAMPLE_LEVELS = { 1, 2, 4, 8, 16, 32 };

	int[] getFirstPages() throws Exception, RemoteException;

	Page getPage(int number) throws Exception, RemoteException;

	Rectangle2D getPageBounds(int page) throws Exception, RemoteException;

	int getPageCount() throws Exception, RemoteException;

	double[] getPageResolution(int page) throws Exception, RemoteException;

	JpegTile getPageThumbnail(int page, int dpi) throws Exception, RemoteException;

	String getThumbnailLabel(int page) throws Exception, RemoteException;

	boolean isVariablePage() throws Exception, RemoteException;

	boolean isVector() throws Exception, RemoteException;

	void loadAllTiles() throws Exception, RemoteException;
}
