/*
 * Yields boxed Double values, first from its own array in index order and then from a wrapped
 * double iterator, boxing each primitive it reads. value reads the current element, and shift
 * advances either the array index or the inner iterator; next returns value() and then calls
 * shift. stop holds only once every non-null source is used up. Constructors, setters and the copy
 * constructor copy arrays element by element and store clones of iterators rather than the
 * arguments themselves. Each constructor leaves at least one of the two sources non-null, which
 * stop depends on.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class DoubleObjectIterator extends AbstractIterator implements Iterator {
 /**
  * Every instance made with the no-argument constructor uses this array itself rather than a copy.
  */
 public static Double[] defaultValues =
  { null, new Double(1), new Double(0), null };
 // the last default value is the same object as the second one
 static {
  defaultValues[3] = defaultValues[1];
 };
 protected Double[] values = defaultValues;
 /**
  * Default inner source, reached only after the array is used up.
  */
 protected IDoubleIterator it = new ArrayDoubleIterator();
 protected int index = 0;
 /**
  * Array elements come first; once index passes the end, each read boxes the inner iterator's
  * current value. Null is returned only when there is no inner iterator and the array is used up.
  */
 public Double value() {
  if(values != null && index < values.length) return values[index];
  if(it != null) return new Double(it.value());
  return null;
 }
 public boolean stop() {
  if(it == null) return index >= values.length;
  if(values == null) return it.stop();
  return index >= values.length && it.stop();
 }
 public void shift() {
  if(values != null && index < values.length) index++;
  else if(it != null)it.next();
 }
 public String toString() {
  if(stop()) return "<exhausted>";
  return "" + value();
 }
 public Object next() {
  Object r = value();
  shift();
  return r;
 }
 /**
  * Adds index, each non-null element's bits times its position, and the inner iterator's hash. The
  * int cast keeps only the low 32 bits, so element 0 never counts, and 1.0 and 2.0, whose low
  * halves are both zero, add the same amount.
  */
 public int hashCode() {
  int r = index;
  if(values != null)
   for(int i = 0; i < values.length; i++)r += values[i] == null ? 0 : (int) Double.doubleToLongBits(values[i]) * i;
  if(it != null)r += it.hashCode();
  return r;
 }
 /**
  * Double.equals compares bit patterns, so NaN matches NaN while 0.0 and -0.0 differ.
  */
 public boolean equals(Object o) {
  if(!(o instanceof DoubleObjectIterator)) return false;
  DoubleObjectIterator obj = (DoubleObjectIterator) o;
  if(index != obj.index) return false;
  if(it == null && obj.it != null || it != null && !it.equals(obj.it)) return false;
  if(values == null) return obj.values == null;
  else if(values != null && obj.values == null) return false;
  if(values.length != obj.values.length) return false;
  for(int i = 0; i < values.length; i++)
   if(values[i] == null && obj.values[i] != null || values[i] != null && !values[i].equals(obj.values[i])) return false;
  return true;
 }
 public DoubleObjectIterator() {
 }
 public DoubleObjectIterator(Double[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  this.values = new Double[values.length];
  this.it = null;
  for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Double(values[i].doubleValue());
 }
 public DoubleObjectIterator(IDoubleIterator it) {
  if(it == null) throw new IllegalArgumentException("Argument should not be null");
  values = null;
  this.it = (IDoubleIterator) it.clone();
 }
 public DoubleObjectIterator(Double[] values, IDoubleIterator it) {
  if(values == null && it == null) throw new IllegalArgumentException("Both arguments should not be null");
  if(values != null) {
   this.values = new Double[values.length];
   for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Double(values[i].doubleValue());
  } else this.values = null;
  // A null argument leaves its source null, as the one-argument constructors do.
  this.it = it == null ? null : (IDoubleIterator) it.clone();
 }
 /**
  * Replaces the inner source with a clone but keeps index, so a partly read array resumes where it
  * was.
  */
 public void setValueIterator(IDoubleIterator it) {
  if(it == null) throw new IllegalArgumentException("Argument should not be null");
  this.it = (IDoubleIterator) it.clone();
 }
 /**
  * Index is not reset; if it already lies past the new array's end, the array counts as used up.
  */
 public void setArray(Double[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  this.values = new Double[values.length];
  for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Double(values[i].doubleValue());
 }
 /**
  * Copies the read position too, so the copy continues from the same element.
  */
 public DoubleObjectIterator(DoubleObjectIterator other) {
  index = other.index;
  it = (other.it == null) ? null : (IDoubleIterator) other.it.clone();
  if(other.values == null) values = null;
  else {
   values = new Double[other.values.length];
   for(int i = 0; i < values.length; i++)
    values[i] = other.values[i] == null ? null : new Double(other.values[i].doubleValue());
  }
 }
 public Object clone() {
  return new DoubleObjectIterator(this);
 }
}
