/*
 * Declares a map over object keys and values, iterated as object pairs, with bulk operations that
 * take another IMap.
 */
package telrario.util;

import telrario.iterators.lang.IObjectPairIterator;

/**
 * A map from objects to objects, as AbstractMap implements it.
 */
public interface IMap {
    int size();
    void clear();
    IObjectPairIterator iterator();
    boolean contains(Object k, Object v);
    boolean containsRefs(Object k, Object v);
    boolean containsKey(Object k);
    Object get(Object k);
    Object put(Object key, Object value);
    ISet keys();
    boolean putAll(IMap m);
    boolean extend(IMap m);
    void compose(IMap m);
    boolean removeAll(IMap m);
    boolean retain(IMap m);
}
