/*
 * Chains float sources into one iterator: each item is a sub-iterator over an array, a segment or
 * the neighbourhood of a point, and items are consumed in order, with index naming the current
 * one. shift, value and stop skip items that are null or stopped, so exhausted parts are passed
 * over without notice. Static helpers walk the float line by raw bit pattern, treating -0 and +0
 * as adjacent steps, and numberOfFloats counts those same steps. Each add method grows the item
 * array by one copy and only appends, so it can be called while iterating.
 */
package telrario.iterators.lang;

public class FloatIterator extends AbstractFloatIterator implements IFloatIterator {
 // moves the value by the given number of representable floats
 public static float shiftFloat(float value, int offset) {
  int bits = Float.floatToRawIntBits(value);
  if(bits < 0) {
   if(offset > 0 && bits - offset > 0) return Float.intBitsToFloat(Integer.MAX_VALUE - (bits - offset));
   return Float.intBitsToFloat(bits - offset);
  } else {
   if(offset < 0 && bits + offset < 0) return Float.intBitsToFloat(Integer.MIN_VALUE - (bits + offset) - 1);
   return Float.intBitsToFloat(bits + offset);
  }
 }
 public static float nextFloat(float value) {
  return shiftFloat(value, 1);
 }
 public static float prevFloat(float value) {
  return shiftFloat(value, -1);
 }
 // counts the representable floats between the two values; NaN is placed next to the infinities
 public static long numberOfFloats(float first, float second) {
  if(first == second) {
   return first != 0 ? 0 : Float.floatToIntBits(second) != Float.floatToIntBits(first) ? 1 : 0;
  }
  if(Float.isNaN(first) && Float.isNaN(second)) return 0;
  if(Float.isNaN(first)) return numberOfFloats(Float.NEGATIVE_INFINITY, second) + 1;
  if(Float.isNaN(second)) return numberOfFloats(first, Float.POSITIVE_INFINITY) + 1;
  // The distance to -0 is the bit difference, and reaching +0 adds one more step; for example,
  // -Float.MIN_VALUE to +0 is 1 + 1 = 2.
  if(first < 0 && second == 0) {
   return Float.floatToIntBits(second) == 0 ? Math.abs((((long) Float.floatToIntBits(first))
   - Float.floatToIntBits(-0f)) + 1) : Math.abs(((long) Float.floatToIntBits(first)) - Float.floatToIntBits(-0f));
  }
  if(second < 0 && first == 0) {
   return Float.floatToIntBits(first) == 0 ? Math.abs(((long) Float.floatToIntBits(second)) - Float.floatToIntBits(-0f)
   + 1) : Math.abs(((long) Float.floatToIntBits(second)) - Float.floatToIntBits(-0f));
  }
  // A positive float's bits equal its step count from +0, plus one when the zero is -0.
  if(first > 0 && second == 0) {
   return Float.floatToIntBits(second) == 0 ? Float.floatToIntBits(first) : Float.floatToIntBits(first) + 1;
  }
  if(second > 0 && first == 0) {
   return Float.floatToIntBits(first) == 0 ? Float.floatToIntBits(second) : Float.floatToIntBits(second) + 1;
  }
  if(first > second && second > 0 || first < second && second < 0) {
   return Math.abs(((long) Float.floatToIntBits(first)) - Float.floatToIntBits(second));
  }
  if(second > first && first > 0 || second < first && first < 0) {
   return Math.abs(((long) Float.floatToIntBits(second)) - Float.floatToIntBits(first));
  }
  // Opposite signs are split at the literal 0, which is +0, and both halves are summed, so the -0
  // to +0 step is included.
  if(first > 0 && 0 > second) return numberOfFloats(first, 0) + numberOfFloats(0, second);
  return numberOfFloats(second, 0) + numberOfFloats(0, first);
 }
 /**
  * Unlike ==, treats two NaNs as equal; unlike Float.equals, treats 0 and -0 as equal.
  */
 public static boolean compareFloats(float first, float second) {
  return Float.isNaN(first) && Float.isNaN(second) || !Float.isNaN(first) && first == second;
 }
 /**
  * Edge-case floats, including zero, the extreme finite values, both infinities, NaN, and 1 and -1
  * together with the two neighbours of 1.
  */
 public static float[] defaultValues =
  { 0.0f, Float.MIN_VALUE, Float.MAX_VALUE, -Float.MIN_VALUE,
    -Float.MAX_VALUE, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
    Float.NaN, 1f, -1f, nextFloat(1f), prevFloat(1f),
    -Float.intBitsToFloat(0x3f800001), -Float.intBitsToFloat(0x3f7fffff), Float.intBitsToFloat(0x5ac3a8f3),
    -Float.intBitsToFloat(0x31fca7b0) };
 protected IFloatIterator[] items = { new ArrayFloatIterator() };
 protected int index = 0;
 public FloatIterator() {
 }
 public FloatIterator(float[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  items = new IFloatIterator[] { new ArrayFloatIterator(values) };
 }
 public FloatIterator(float start, float end, int offset, int divisor) {
  items = new IFloatIterator[] { new SegmentFloatIterator(start, end, offset, divisor) };
 }
 public FloatIterator(float point, int offset) {
  items = new IFloatIterator[] { new NeighbourhoodFloatIterator(point, offset) };
 }
 /**
  * Stores the given array itself, so later changes to it or to its items affect this iterator.
  */
 public FloatIterator(IFloatIterator[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  items = values;
 }
 public void addSegment(float start, float end, int offset, int divisor) {
  IFloatIterator[] newItems = new IFloatIterator[items.length + 1];
  System.arraycopy(items, 0, newItems, 0, items.length);
  newItems[items.length] = new SegmentFloatIterator(start, end, offset, divisor);
  items = newItems;
 }
 public void addSegment(float start, float end, int offset) {
  addSegment(start, end, offset, 1);
 }
 public void addSegment(float start, float end) {
  addSegment(start, end, 0, 1);
 }
 public void addPoint(float point, int offset) {
  IFloatIterator[] newItems = new IFloatIterator[items.length + 1];
  System.arraycopy(items, 0, newItems, 0, items.length);
  newItems[items.length] = new NeighbourhoodFloatIterator(point, offset);
  items = newItems;
 }
 public void addArray(float[] values) {
  if(values == null) throw new IllegalArgumentException("Argument should not be null");
  IFloatIterator[] newItems = new IFloatIterator[items.length + 1];
  System.arraycopy(items, 0, newItems, 0, items.length);
  newItems[items.length] = new ArrayFloatIterator(values);
  items = newItems;
 }
 public void addIterator(IFloatIterator it) {
  if(it == null) throw new IllegalArgumentException("Argument should not be null");
  IFloatIterator[] newItems = new IFloatIterator[items.length + 1];
  System.arraycopy(items, 0, newItems, 0, items.length);
  newItems[items.length] = (IFloatIterator) it.clone();
  items = newItems;
 }
 /**
  * Only items at or after the current one can be removed; other indexes are silently ignored.
  * Removing the current item makes the following one current.
  */
 public void removeItem(int index) {
  if(index >= this.index && index < items.length) {
   IFloatIterator[] newItems = new IFloatIterator[items.length - 1];
   System.arraycopy(items, 0, newItems, 0, index);
   System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
   items = newItems;
  }
 }
 /**
  * Clones each item rather than sharing it; null slots stay null.
  */
 public FloatIterator(FloatIterator other) {
  index = other.index;
  items = new IFloatIterator[other.items.length];
  for(int i = 0; i < items.length; i++) {
   if(other.items[i] != null) items[i] = (IFloatIterator) other.items[i].clone();
  }
 }
 public Object clone() {
  return new FloatIterator(this);
 }
 /**
  * Skips before advancing so next() lands on a live item, and again afterwards so index never
  * rests on a stopped item; after the last element, index ends at items.length.
  */
 public void shift() {
  while(index < items.length && (items[index] == null || items[index].stop()))index++;
  if(index < items.length) items[index].next();
  while(index < items.length && (items[index] == null || items[index].stop()))index++;
 }
 /**
  * Reading also moves index past stopped items, so it changes state that equals compares. Callers
  * must check stop() first: with every item used up, index equals items.length and the array
  * access throws.
  */
 public float value() {
  while(index < items.length && (items[index] == null || items[index].stop()))index++;
  return items[index].value();
 }
 public boolean stop() {
  // Scans with a local copy, so asking does not move index.
  int i = index;
  while(i < items.length && (items[i] == null || items[i].stop()))i++;
  if(i >= items.length) return true;
  return false;
 }
 public boolean equals(Object o) {
  if(!(o instanceof FloatIterator)) return false;
  FloatIterator obj = (FloatIterator) o;
  if(index != obj.index || items.length != obj.items.length) return false;
  for(int i = 0; i < items.length; i++) {
   if(items[i] == null && obj.items[i] != null || items[i] != null && !items[i].equals(obj.items[i]))
    return false;
  }
  return true;
 }
 public int hashCode() {
  // Ignores index; equal iterators still hash alike because equals requires equal items.
  int r = 0;
  for(int i = 0; i < items.length; i++) r += items[i]==null?0:items[i].hashCode();
  return r;
 }
}
