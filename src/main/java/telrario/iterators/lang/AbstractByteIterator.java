package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the byte iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractByteIterator extends AbstractIterator implements IByteIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Byte(value());
  shift();
  return r;
 }
}
