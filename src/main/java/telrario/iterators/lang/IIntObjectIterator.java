/*
 * Iterator over pairs, reading an int first part and an Object second part.
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IIntObjectIterator extends Iterator {
 int value1();
 Object value2();
}
