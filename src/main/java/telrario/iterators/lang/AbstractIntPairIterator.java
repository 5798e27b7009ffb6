package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.util.IntPair;

/**
 * Base of the iterators over pairs: next() returns the current pair as IntPair, then shifts.
 */
public abstract class AbstractIntPairIterator extends AbstractIterator implements IIntPairIterator {
 /**
  * Both halves are read before shift(), so they come from one item.
  */
 public Object next() {
  Object r = new IntPair(value1(), value2());
  shift();
  return r;
 }
}
