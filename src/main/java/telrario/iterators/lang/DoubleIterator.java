/*
 * Holds static helpers that step through doubles in order by treating their IEEE 754 bit patterns
 * as longs. Beside them sits a composite iterator that, like the char version, plays a list of
 * IDoubleIterator sub-iterators one after another. shiftDouble moves a value by a number of
 * representable steps, nextDouble and prevDouble are its one-step forms, and numberOfDoubles
 * counts the steps between two values. These helpers treat -0.0 and +0.0 as distinct neighbours.
 * The instance part keeps an index into items, which shift and value move past null or exhausted
 * sub-iterators.
 */
package telrario.iterators.lang;

public class DoubleIterator extends AbstractDoubleIterator implements IDoubleIterator {
   /**
    * The bit patterns of non-negative doubles grow with the value, so they move up by adding i.
    * Negative doubles store their magnitude after the sign bit, so they move up by subtracting i.
    * The overflow test handles crossing zero: for -0.0 (bits Long.MIN_VALUE) and i = 1, l - i
    * wraps to Long.MAX_VALUE, and Long.MAX_VALUE minus that gives bits 0, which is +0.0.
    */
   public static double shiftDouble(final double v, final long i) {
      final long l = Double.doubleToLongBits(v);
      if (l < 0) {
         if (i > 0 && l - i > 0) {
            return Double.longBitsToDouble(Long.MAX_VALUE - (l - i));
         } else {
            return Double.longBitsToDouble(l - i);
         }
      } else {
         // From +0.0 with i = -1, l + i is -1, and Long.MIN_VALUE - (-1) - 1 is Long.MIN_VALUE,
         // the bits of -0.0. From Double.MIN_VALUE (bits 1), the same step lands on bits 0, which
         // is +0.0.
         if (i < 0 && l + i < 0) {
            return Double.longBitsToDouble(Long.MIN_VALUE - (l + i) - 1);
         } else {
            return Double.longBitsToDouble(l + i);
         }
      }
   }
   
   public static double nextDouble(final double v) {
      return shiftDouble(v, 1L);
   }
   
   public static double prevDouble(final double v) {
      return shiftDouble(v, -1L);
   }
   
   /**
    * Returns the number of Doubles between the two arguments.
    *
    * @param   v   a Double.
    * @param   w   a Double.
    * @return  the number of Doubles between the Doubles.
    */
   public static long numberOfDoubles(final double v, final double w) {
      // Equal values count zero steps. The exception is 0.0 == -0.0, which holds while their bits
      // differ, and that pair counts as one step.
      if (v == w) {
         if (v != 0d) {
            return 0;
         } else {
            if (Double.doubleToLongBits(w) == Double.doubleToLongBits(v)) {
               return 0;
            } else {
               return 1;
            }
         }
      } else if (Double.isNaN(v) && Double.isNaN(w)) {
         return 0;
      } else if (Double.isNaN(v)) {
         // A NaN counts as one step beyond an infinity. As v it sits below negative infinity; as w
         // it sits above positive infinity.
         return numberOfDoubles(Double.NEGATIVE_INFINITY, w) + 1;
      } else if (Double.isNaN(w)) {
         return numberOfDoubles(v, Double.POSITIVE_INFINITY) + 1;
      } else {
         // Between a negative value and zero, bits(v) - bits(-0.0) is the step count down to -0.0,
         // and one more step is added when the zero is +0.0. For v = -Double.MIN_VALUE and w =
         // +0.0, this gives 1 + 1 = 2.
         if (v < 0 && w == 0) {
            if (Double.doubleToLongBits(w) == 0) {
               return Math.abs((Double.doubleToLongBits(v) - Double.doubleToLongBits(-0d) + 1));
            } else {
               return Math.abs((Double.doubleToLongBits(v) - Double.doubleToLongBits(-0d)));
            }
         } else if (w < 0 && v == 0) {
            if (Double.doubleToLongBits(v) == 0) {
               return Math.abs((Double.doubleToLongBits(w) - Double.doubleToLongBits(-0d) + 1));
            } else {
               return Math.abs((Double.doubleToLongBits(w) - Double.doubleToLongBits(-0d)));
            }
         } else if (v > 0 && w == 0) {
            // A positive value's bits equal its step count from +0.0. So Double.MIN_VALUE gives 1,
            // or 2 when the zero is -0.0.
            if (Double.doubleToLongBits(w) == 0) {
               return Double.doubleToLongBits(v);
            } else {
               return Double.doubleToLongBits(v) + 1;
            }
         } else if (w > 0 && v == 0) {
            if (Double.doubleToLongBits(v) == 0) {
               return Double.doubleToLongBits(w);
            } else {
               return Double.doubleToLongBits(w) + 1;
            }
         } else if ((v > w && w > 0) || (v < w && w < 0)) {
            return Math.abs((Double.doubleToLongBits(v) - Double.doubleToLongBits(w)));
         } else if ((w > v && v > 0) || (w < v && v < 0)) {
            return Math.abs((Double.doubleToLongBits(w) - Double.doubleToLongBits(v)));
         } else if (v > 0 && 0d > w) {
            return numberOfDoubles(v, 0d) + numberOfDoubles(0d, w);
         } else {
            return numberOfDoubles(w, 0d) + numberOfDoubles(0d, v);
         }
      }
   }
   
   /**
    * Equality that counts NaN as equal to NaN. 0.0 and -0.0 compare equal here because == is used.
    */
   public static boolean compareDoubles(final double v, final double w) {
      return (Double.isNaN(v) && Double.isNaN(w)) || (!Double.isNaN(v) && v == w);
   }
   
   
   /**
    * Boundary doubles: zero, the smallest and largest magnitudes of each sign, both infinities,
    * NaN, and values next to 1.0 and to float limits. The helper calls work during class
    * initialisation because they read no static field.
    */
   public static double[] defaultValues = {
      0.0, Double.MIN_VALUE, Double.MAX_VALUE,
         -Double.MIN_VALUE, -Double.MAX_VALUE, Double.POSITIVE_INFINITY,
         Double.NEGATIVE_INFINITY, Double.NaN, 1.0, -1.0,
         // Next(1.0)
         Double.longBitsToDouble(0x3FF0000000000001L),
         // Prev(1.0)
         Double.longBitsToDouble(0x3FEFFFFFFFFFFFFFL),
         // Next(1.0), negated
         -Double.longBitsToDouble(0x3FF0000000000001L),
         // Prev(1.0), negated
         -Double.longBitsToDouble(0x3FEFFFFFFFFFFFFFL),
         // Prev(Float.MIN_VALUE)
         prevDouble(Float.MIN_VALUE),
         // Next(Float.MAX_VALUE)
         nextDouble(Float.MAX_VALUE),
         
         Double.longBitsToDouble(6540256845751220660L),
         -Double.longBitsToDouble(3601938177048508630L),
   };
   
   /**
    * A default instance yields what a no-argument ArrayDoubleIterator yields.
    */
   protected IDoubleIterator[] items = {
      new ArrayDoubleIterator(),
   };
   
   protected int index = 0;
   
   public DoubleIterator() {
   }
   
   public DoubleIterator(final double[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         items = new IDoubleIterator[]{
            new ArrayDoubleIterator(values),
         };
      }
   }
   
   public DoubleIterator(final double start, final double end, final int offset, final int divisor) {
      items = new IDoubleIterator[]{
         new SegmentDoubleIterator(start, end, offset, divisor),
      };
   }
   
   public DoubleIterator(final double point, final int offset) {
      items = new IDoubleIterator[]{
         new NeighbourhoodDoubleIterator(point, offset),
      };
   }
   
   /**
    * The array is stored without copying, so its sub-iterators are shared with the caller and
    * advanced in place.
    */
   public DoubleIterator(final IDoubleIterator[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         items = values;
      }
   }
   
   public void addSegment(final double start, final double end, final int offset, final int divisor) {
      final IDoubleIterator[] newItems = new IDoubleIterator[items.length + 1];
      System.arraycopy(items, 0, newItems, 0, items.length);
      newItems[items.length] = new SegmentDoubleIterator(start, end, offset, divisor);
      items = newItems;
   }
   
   public void addSegment(final double start, final double end, final int offset) {
      addSegment(start, end, offset, 1);
   }
   
   public void addSegment(final double start, final double end) {
      addSegment(start, end, 0, 1);
   }
   
   public void addPoint(final double point, final int offset) {
      final IDoubleIterator[] newItems = new IDoubleIterator[items.length + 1];
      System.arraycopy(items, 0, newItems, 0, items.length);
      newItems[items.length] = new NeighbourhoodDoubleIterator(point, offset);
      items = newItems;
   }
   
   public void addArray(final double[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         final IDoubleIterator[] newItems = new IDoubleIterator[items.length + 1];
         System.arraycopy(items, 0, newItems, 0, items.length);
         newItems[items.length] = new ArrayDoubleIterator(values);
         items = newItems;
      }
   }
   
   /**
    * The added iterator is cloned, so the caller's copy keeps its own position.
    */
   public void addIterator(final IDoubleIterator it) {
      if (it == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         final IDoubleIterator[] newItems = new IDoubleIterator[items.length + 1];
         System.arraycopy(items, 0, newItems, 0, items.length);
         newItems[items.length] = (IDoubleIterator)(it.clone());
         items = newItems;
      }
   }
   
   /**
    * Removes only at or after the current index; any other index is ignored without error.
    */
   public void removeItem(final int index) {
      if (index >= this.index && index < items.length) {
         final IDoubleIterator[] newItems = new IDoubleIterator[items.length - 1];
         System.arraycopy(items, 0, newItems, 0, index);
         System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
         items = newItems;
      }
   }
   
   public DoubleIterator(final DoubleIterator other) {
      index = other.index;
      items = new IDoubleIterator[other.items.length];
      for (int i = 0; i < items.length; i++) {
         if (other.items[i] != null) {
            items[i] = (IDoubleIterator)other.items[i].clone();
         }
      }
   }
   
   public Object clone() {
      return new DoubleIterator(this);
   }
   
   public void shift() {
      // skip exhausted or missing sub-iterators, advance the current one, then skip again
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
      if (index < items.length) {
         items[index].next();
      }
      // Leaves index on the next live sub-iterator, or at items.length when none remains.
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
   }
   
   /**
    * stop() must be false first; otherwise the read at items.length throws
    * ArrayIndexOutOfBoundsException.
    */
   public double value() {
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
      return items[index].value();
   }
   
   /**
    * Looks ahead with a local counter, so index is left unchanged.
    */
   public boolean stop() {
      int i;
      for (i = index; i < items.length && (items[i] == null || items[i].stop()); i++)
         ;
      if (i >= items.length) {
         return true;
      } else {
         return false;
      }
   }
   
   public boolean equals(final Object i_o) {
      if (!(i_o instanceof DoubleIterator)) {
         return false;
      }
      final DoubleIterator obj = (DoubleIterator)i_o;
      if (index != obj.index) {
         return false;
      }
      if (items.length != obj.items.length) {
         return false;
      }
      for (int i = 0; i < items.length; i++) {
         if ((items[i] == null && obj.items[i] != null) || (items[i] != null && !items[i].equals(obj.items[i]))) {
            return false;
         }
      }
      return true;
   }
   
   /**
    * Ignores index, yet stays consistent with equals, which requires equal items.
    */
   public int hashCode() {
      int r = 0;
      for (int i = 0; i < items.length; i++) {
         r += items[i]==null?0:items[i].hashCode();
      }
      return r;
   }
}
