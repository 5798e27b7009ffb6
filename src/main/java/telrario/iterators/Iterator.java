package telrario.iterators;

/**
 * The supertype of every test-value iterator: value() reads the current item, shift() moves to the
 * next one and stop() tells that none is left. As a java.util.Iterator, next() returns the current
 * value and shifts.
 */
public interface Iterator extends java.util.Iterator {
 /**
  * True once no current item is left; hasNext() is its negation.
  */
 boolean stop();
 void shift();
 Object clone();
}
