package com.alvozo.doc2d.layer;

import com.alvozo.doc2d.GroupCache;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serialized reference that restores the group cache of a Layer when read.
 */

class GroupRef implements Serializable
{
  // use Object to use class for either Layers or ImageLayers
  Object target;
  
  GroupCache cache;
  
  public GroupRef(Object ref, GroupCache groupCache)
  {
    target = ref;
    cache = groupCache;
  }
  
  Object readResolve() throws ObjectStreamException
  {
    if(target instanceof Layer)
      ((Layer)target).setGroupCache(cache);
    return target;
  }
}
