/*
 * Iterator over pairs, reading an Object first part and an int second part.
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IObjectIntPairIterator extends Iterator {
 Object value1();
 int value2();
}
