/*
 * Iterator exposing its current element as a primitive short through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IShortIterator extends Iterator {
 public short value();
}
