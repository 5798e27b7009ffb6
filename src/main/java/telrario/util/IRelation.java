package telrario.util;

import telrario.iterators.lang.IObjectPairIterator;

/**
 * A relation: a set of pairs of objects.
 */
public interface IRelation {
    int size();
    IObjectPairIterator iterator();
}
