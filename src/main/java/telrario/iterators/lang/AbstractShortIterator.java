package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the short iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractShortIterator extends AbstractIterator implements IShortIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Short(value());
  shift();
  return r;
 }
}
