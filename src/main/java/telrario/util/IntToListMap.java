/*
 * Satisfies IMap without holding any fields. Queries return false, 0 or null, and isEmpty returns
 * true. Mutators do nothing or return null or false, so nothing put in can be read back.
 */
package telrario.util;

import telrario.iterators.lang.IObjectPairIterator;

/** Class IntToListMap is a placeholder for a map from integer keys to lists of objects;
 *  every method returns a default value.
 */
public class IntToListMap implements IMap {

  /**
   * Returns null instead of a new map, so a caller that clones gets no object back.
   */
  public Object clone () {
    return null;
  }

  /**
   * False even when o is this same object.
   */
  public boolean equalsByRefs (Object o) {
    return false;
  }
  
  public int size () {
    return 0;
  }
  
  public void clear () {
  }
  
  public boolean isEmpty () {
    // Nothing is ever stored, so the map is always empty, as size's 0 says.
    return true;
  }
  
  public boolean containsKey (Object key) {
    return false;
  }
  
  public boolean containsKeyRef (Object key) {
    return false;
  }
  
  public boolean containsValue (Object value) {
    return false;
  }
  
  public boolean containsValueRef (Object value) {
    return false;
  }
  
  public boolean contains (Object key, Object val) {
    return false;
  }
  
  public boolean containsRefs (Object key, Object val) {
    return false;
  }
  
  public Object get (Object key) {
    return null;
  }
  
  public Object remove (Object key) {
    return null;
  }
  
  /**
   * The pair is discarded, so a later get for the same key still returns null.
   */
  public Object put (Object key, Object value) {
    return null;
  }
  
  /**
   * Returns null rather than an empty set, so callers must check before use; the other set,
   * multiset, list, iterator and array results below are null too.
   */
  public ISet keys () {
    return null;
  }
  
  public ISet preimage (ISet s) {
    return null;
  }
  
  public ISet range () {
    return null;
  }
  
  public ISet image (ISet s) {
    return null;
  }
  
  public IMultiSet values () {
    return null;
  }
  
  public IMultiSet values (ISet s) {
    return null;
  }
  
  public boolean containsAll (IMap m) {
    return false;
  }
  
  public boolean putAll (IMap m) {
    return false;
  }
  
  public boolean retainKeys (ISet s) {
    return false;
  }
  
  public boolean retainValues (ISet s) {
    return false;
  }
  
  public boolean removeKeys (ISet s) {
    return false;
  }
  
  public boolean removeValues (ISet s) {
    return false;
  }
  
  public boolean extend (IMap m) {
    return false;
  }
  
  public boolean replace (IMap m) {
    return false;
  }
  
  public void compose (IMap m) {
  }
  
  public boolean removeAll (IMap m) {
    return false;
  }
  
  public boolean retain (IMap m) {
    return false;
  }
  
  public IObjectPairIterator iterator () {
    return null;
  }
  
  public ISet entrySet () {
    return null;
  }
  
  public IList entryList () {
    return null;
  }
  
  public Object removeKey (Object key) {
    return null;
  }
  
  public boolean removeValue (Object val) {
    return false;
  }
  
  public boolean remove (Object key, Object val) {
    return false;
  }
  
  /**
   * Null rather than a zero-length array.
   */
  public ObjectPair[] toArray () {
    return null;
  }
}
