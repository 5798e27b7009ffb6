package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the String iterators: next() returns the current value, then shifts.
 */
public abstract class AbstractStringIterator extends AbstractIterator implements IStringIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = value();
  shift();
  return r;
 }
}
