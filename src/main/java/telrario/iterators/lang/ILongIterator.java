/*
 * Iterator exposing its current element as a primitive long through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface ILongIterator extends Iterator {
 long value();
}
