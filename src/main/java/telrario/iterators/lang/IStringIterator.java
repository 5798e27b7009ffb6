/*
 * Iterator exposing its current element as a String through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IStringIterator extends Iterator {
 public String value();
}
