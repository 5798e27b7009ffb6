package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.util.ObjectPair;

/**
 * Base of the iterators over pairs: next() returns the current pair as ObjectPair, then shifts.
 */
public abstract class AbstractObjectPairIterator extends AbstractIterator implements IObjectPairIterator {
 /**
  * Both halves are read before shift(), so they come from one item.
  */
 public Object next() {
  Object r = new ObjectPair(value1(), value2());
  shift();
  return r;
 }
}
