package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.util.ObjectIntPair;

/**
 * Base of the iterators over pairs: next() returns the current pair as ObjectIntPair, then shifts.
 */
public abstract class AbstractObjectIntPairIterator extends AbstractIterator implements IObjectIntPairIterator {
 /**
  * Both halves are read before shift(), so they come from one item.
  */
 public Object next() {
  Object r = new ObjectIntPair(value1(), value2());
  shift();
  return r;
 }
}
