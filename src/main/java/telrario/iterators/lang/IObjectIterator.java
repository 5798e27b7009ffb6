/*
 * Iterator exposing its current element as a plain Object through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IObjectIterator extends Iterator {
 Object value();
}
