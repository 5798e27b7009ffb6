/*
 * Iterator whose current element is read as a primitive char through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface ICharacterIterator extends Iterator {
 char value();
}
