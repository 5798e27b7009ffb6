package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;

/**
 * Base of the char iterators: next() returns the current value, boxed, then shifts.
 */
public abstract class AbstractCharacterIterator extends AbstractIterator implements ICharacterIterator {
 /**
  * Reads before shifting, so the returned value is the current item.
  */
 public Object next() {
  Object r = new Character(value());
  shift();
  return r;
 }
}
