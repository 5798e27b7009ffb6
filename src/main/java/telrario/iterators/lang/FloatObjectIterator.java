/*
 * Produces boxed Float values, taken first from an internal array by index and then from a wrapped
 * float iterator once the array runs out. next returns value() and then calls shift, which moves
 * either the array index or the inner iterator. stop holds only when each non-null source is
 * exhausted. Arguments to constructors and setters are copied or cloned rather than stored, and
 * each constructor leaves at least one source non-null, as stop requires.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class FloatObjectIterator extends AbstractIterator implements Iterator {
 /**
  * The no-argument constructor points at this array itself, so all such instances share it.
  */
 public static Float[] defaultValues =
  { null, new Float(1), new Float(0), null };
 // the last default value is the same object as the second one
 static {
  defaultValues[3] = defaultValues[1];
 };
 protected Float[] values = defaultValues;
 protected IFloatIterator it = new ArrayFloatIterator();
 protected int index = 0;
 /**
  * After the array is used up, each call wraps the inner iterator's current float anew. Null is
  * returned only when there is no inner iterator and index is past the array.
  */
 public Float value() {
  if(values != null && index < values.length) return values[index];
  if(it != null) return new Float(it.value());
  return null;
 }
 public boolean stop() {
  // With no inner iterator, the array is the only source.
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
  * Sums index, each non-null element's floatToIntBits times its position, and the inner hash.
  * Element 0 adds nothing, so {null, 1} and {2, 1} hash the same at equal index and source.
  */
 public int hashCode() {
  int r = index;
  if(values != null)
   for(int i = 0; i < values.length; i++)r += values[i] == null ? 0 : Float.floatToIntBits(values[i]) * i;
  if(it != null)r += it.hashCode();
  return r;
 }
 /**
  * Float.equals compares bits, so NaN equals NaN and 0.0f differs from -0.0f.
  */
 public boolean equals(Object o) {
  if(!(o instanceof FloatObjectIterator)) return false;
  FloatObjectIterator obj = (FloatObjectIterator) o;
  if(index != obj.index) return false;
  if(it == null && obj.it != null || it != null && !it.equals(obj.it)) return false;
  if(values == null) return obj.values == null;
  else if(values != null && obj.values == null) return false;
  if(values.length != obj.values.length) return false;
  for(int i = 0; i < values.length; i++)
   if(values[i] == null && obj.values[i] != null || values[i] != null && !values[i].equals(obj.values[i])) return false;
  return true;
 }
 public FloatObjectIterator() {
 }
 public FloatObjectIterator(Float[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  this.values = new Float[values.length];
  this.it = null;
  for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Float(values[i].floatValue());
 }
 public FloatObjectIterator(IFloatIterator it) {
  if(it == null) throw new IllegalArgumentException("Argument should not be null");
  values = null;
  this.it = (IFloatIterator) it.clone();
 }
 public FloatObjectIterator(Float[] values, IFloatIterator it) {
  if(values == null && it == null) throw new IllegalArgumentException("Both arguments should not be null");
  if(values != null) {
   this.values = new Float[values.length];
   for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Float(values[i].floatValue());
  } else this.values = null;
  // A null argument leaves its source null, as the one-argument constructors do.
  this.it = it == null ? null : (IFloatIterator) it.clone();
 }
 /**
  * Swaps in a clone of the new source without resetting index.
  */
 public void setValueIterator(IFloatIterator it) {
  if(it == null) throw new IllegalArgumentException("Argument should not be null");
  this.it = (IFloatIterator) it.clone();
 }
 /**
  * Keeps the current index; an index beyond the new length makes the array count as used up.
  */
 public void setArray(Float[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  this.values = new Float[values.length];
  for(int i = 0; i < values.length; i++)this.values[i] = values[i] == null ? null : new Float(values[i].floatValue());
 }
 /**
  * Carries over the read position along with the copied elements and a cloned inner iterator.
  */
 public FloatObjectIterator(FloatObjectIterator other) {
  index = other.index;
  it = (other.it == null) ? null : (IFloatIterator) other.it.clone();
  if(other.values == null) values = null;
  else {
   values = new Float[other.values.length];
   for(int i = 0; i < values.length; i++)
    values[i] = other.values[i] == null ? null : new Float(other.values[i].floatValue());
  }
 }
 public Object clone() {
  return new FloatObjectIterator(this);
 }
}
