package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the int iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractIntegerIterator extends AbstractIterator implements IIntegerIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Integer(value());
  shift();
  return r;
 }
}
