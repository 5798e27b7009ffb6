package telrario.iterators;

/**
 * Base of the iterators: hasNext() only asks stop() and does not advance.
 */
public abstract class AbstractIterator implements Iterator {
 public boolean hasNext() { return !stop(); }

 /**
  * A shallow field copy; a subclass that is not Cloneable ends in InternalError.
  */
 public Object clone() {
  try {
   return super.clone();
  } catch (CloneNotSupportedException e) {
   throw new InternalError(e.toString());
  }
 }
}
