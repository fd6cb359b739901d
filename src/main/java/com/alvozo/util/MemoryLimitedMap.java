/*
 * Wraps a HashMap and drops entries once both the entry count and the JVM's heap use pass set
 * limits. Each key has a KeyStamp in keyStamps: put adds one, get refreshes it through resetDate,
 * remove deletes it, and eviction picks the key whose stamp date compares lowest. The other Map
 * methods pass straight through to the inner map.
 */
package com.alvozo.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryLimitedMap implements Map {
  Map map;
  List keyStamps;
  int maxEntries;
  int maxMemoryPercent;

  public MemoryLimitedMap() {
    // Three entries and 75 percent heap use.
    this(3, 75); // Defaults
  }

  public MemoryLimitedMap(int entries, int percent) {
    map = new HashMap();
    keyStamps = Collections.synchronizedList(new LinkedList());
    maxEntries = entries;
    maxMemoryPercent = percent;
  }

  public void clear() {
    map.clear();
    keyStamps.clear();
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  public Set entrySet() {
    return map.entrySet();
  }

  public boolean equals(Object other) {
    return map.equals(other);
  }

  public Object get(Object key) {
    Object retVal = map.get(key);
    // Refreshes the stamp even when the value is null; a key with no stamp is left alone.
    resetDate(key);
    return retVal;
  }

  public int hashCode() {
    return map.hashCode();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public Set keySet() {
    return map.keySet();
  }

  public Object put(Object key, Object value) {
    Runtime rt = Runtime.getRuntime();
    // Dropping the old stamp first keeps a key from having two.
    if (map.containsKey(key)) removeKeyStamp(key);
    map.put(key, value);
    keyStamps.add(new KeyStamp(key));
    // Used heap as a whole percent of the current total, truncated; e.g. 512 MB total with 128 MB
    // free gives 75.
    int memoryPercent = (int)(100*(((double)rt.totalMemory()-rt.freeMemory())/rt.totalMemory()));
    // Eviction needs both conditions: with the defaults and 5 entries at 80 percent, entries go
    // one at a time, with a GC and a new reading after each, until at most 3 remain or use falls
    // to 75 percent or lower.
    while (map.size() > maxEntries && memoryPercent > maxMemoryPercent) {
      // Remove the oldest item
      Object removeKey = findOldestKey();
      if (removeKey != null) {
        remove(removeKey);
      }
      System.gc();
      memoryPercent = (int)(100*(((double)rt.totalMemory()-rt.freeMemory())/rt.totalMemory()));
    }
    // Returns the value passed in.
    return value;
  }

  public void putAll(Map map) {
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      Object key = i.next();
      put(key, map.get(key));
    }
  }

  public Object remove(Object key) {
    removeKeyStamp(key);
    return map.remove(key);
  }

  public int size() {
    return map.size();
  }

  public Collection values() {
    return map.values();
  }

  private void resetDate(Object key) {
    // Linear scan; only the first stamp with an equal key is touched.
    Iterator iterator = keyStamps.listIterator();
    KeyStamp keyStamp = null;
    while (iterator.hasNext()) {
      keyStamp = (KeyStamp)iterator.next();
      if (keyStamp.getKey().equals(key)) {
        keyStamp.resetDate();
        break;
      }
    }
  }

  private void removeKeyStamp(Object key) {
    Iterator iterator = keyStamps.listIterator();
    KeyStamp keyStamp = null;
    while (iterator.hasNext()) {
      keyStamp = (KeyStamp)iterator.next();
      if (keyStamp.getKey().equals(key)) {
        keyStamps.remove(keyStamp);
        break;
      }
    }
  }

  private Object findOldestKey() {
    Iterator iterator = keyStamps.listIterator();
    KeyStamp oldestKeyStamp = null;
    while (iterator.hasNext()) {
      if (oldestKeyStamp == null) oldestKeyStamp = (KeyStamp)iterator.next();
      else {
        KeyStamp keyStamp = (KeyStamp)iterator.next();
        // On a tie the stamp earlier in the list is kept.
        if (oldestKeyStamp.getDate().compareTo(keyStamp.getDate()) > 0) oldestKeyStamp = keyStamp;
      }
    }
    // Null only when keyStamps is empty.
    if (oldestKeyStamp == null) return null;
    else return oldestKeyStamp.getKey();
  }
}
