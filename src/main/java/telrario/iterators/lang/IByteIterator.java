/*
 * Iterator whose current element is read as a primitive byte through value().
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IByteIterator extends Iterator {
 byte value();
}
