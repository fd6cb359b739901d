/*
 * Wraps a single mutable int in a serializable object.
 */
package com.alvozo.doc2d.layer;

import java.io.Serializable;

class IntHolder implements Serializable
{
  int value;

  public IntHolder(int value)
  {
    this.value = value;
  }
}
