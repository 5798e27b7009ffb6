/*
 * Iterator over pairs of ints, each part read by its own accessor.
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IIntPairIterator extends Iterator {
 int value1();
 int value2();
}
