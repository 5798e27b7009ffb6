/*
 * Iterator exposing its current element as a primitive float through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IFloatIterator extends Iterator {
 float value();
}
