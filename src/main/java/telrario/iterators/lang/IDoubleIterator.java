/*
 * Iterator exposing its current element as a primitive double through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IDoubleIterator extends Iterator {
 double value();
}
