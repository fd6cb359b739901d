/*
 * Stand-in for the 3D converter host behind Doc3DBridge (the engine that makes the model data):
 * Wavefront .obj files only, read through Java3D's own loader in j3d-core-utils.
 */
package com.alvozo.extra3d.doc3d.bridge;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.objectfile.ObjectFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the 3D converter host (the native engine that turns CAD models
 * into the ZGL data that Doc3DBridge sends to the client and cache/CacheLayer3D
 * stores, and that the client builds the scene from). It knows Wavefront .obj
 * files only: their text is the "ZGL" data, and the scene is built by Java3D's
 * own loader (j3d-core-utils ObjectFile), one named part per group of the file.
 */
public class ModelConverter {

	/** Whether the converter reads this file */
	public static boolean canConvert(String path) {
		return path.toLowerCase().endsWith(".obj");
	}

	/** The model data of the file; checks that it builds */
	public static byte[] convert(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			in.close();
		}
		load(data);
		return data;
	}

	/** The scene of the model data: getNamedObjects() maps part names to their Shape3D */
	public static Scene load(byte[] zglData) throws IOException {
		ObjectFile loader = new ObjectFile(0);
		return loader.load(new InputStreamReader(new ByteArrayInputStream(zglData), "ISO-8859-1"));
	}
}
