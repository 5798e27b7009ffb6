package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the float iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractFloatIterator extends AbstractIterator implements IFloatIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Float(value());
  shift();
  return r;
 }
}
