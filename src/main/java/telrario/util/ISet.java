package telrario.util;

import telrario.iterators.lang.IObjectIterator;

/**
 * A set of objects, as AbstractSet implements it.
 */
public interface ISet {
    int size();
    void clear();
    IObjectIterator iterator();
    boolean add(Object o);
    boolean contains(Object o);
    boolean containsRef(Object o);
    boolean containsAll(ISet s);
    boolean addAll(ISet s);
    boolean removeAll(ISet s);
    boolean retain(ISet s);
}
