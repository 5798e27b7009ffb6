package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the double iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractDoubleIterator extends AbstractIterator implements IDoubleIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Double(value());
  shift();
  return r;
 }
}
