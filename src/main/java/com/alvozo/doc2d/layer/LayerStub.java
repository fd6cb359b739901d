/*
 * Declares an empty serializable type that carries no state of its own.
 */
package com.alvozo.doc2d.layer;

import java.io.Serializable;

public class LayerStub implements Serializable{

}
