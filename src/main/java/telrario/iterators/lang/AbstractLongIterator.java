package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the long iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractLongIterator extends AbstractIterator implements ILongIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Long(value());
  shift();
  return r;
 }
}
