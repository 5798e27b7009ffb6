package telrario.util;

import telrario.iterators.lang.IObjectIterator;

/**
 * A collection of objects that may hold an object more than once.
 */
public interface IMultiSet {
    int size();
    IObjectIterator iterator();
    boolean add(Object o);
}
