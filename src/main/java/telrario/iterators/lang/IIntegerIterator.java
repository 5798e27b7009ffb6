/*
 * Iterator exposing its current element as a primitive int through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IIntegerIterator extends Iterator {
 public int value();
}
