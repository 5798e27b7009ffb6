/*
 * Chains a list of ICharacterIterator sub-iterators into one sequence of chars, played one after
 * another in array order. index names the sub-iterator in use, and shift, value and stop all look
 * past null slots and exhausted sub-iterators before acting. The add methods grow the list by
 * copying it into an array one slot longer. removeItem shrinks it, but only at or after the
 * current position. A copy made by clone holds its own clone of every sub-iterator, so advancing
 * the copy leaves the source where it was.
 */
package telrario.iterators.lang;

public class CharacterIterator extends AbstractCharacterIterator implements ICharacterIterator {
   /**
    * Public, mutable boundary characters: both ends of the char range, the values one step inside
    * each end, and two further points.
    */
   public static char[] defaultValues = {
      Character.MIN_VALUE, Character.MAX_VALUE, 1, Character.MAX_VALUE - 1, 128, 32768};
   
   /**
    * Without a constructor argument, the sequence is whatever a no-argument ArrayCharacterIterator
    * yields.
    */
   protected ICharacterIterator[] items = {
      new ArrayCharacterIterator(),
   };
   
   /**
    * Position of the current sub-iterator in items. It only grows, so sub-iterators before it are
    * never visited again.
    */
   protected int index = 0;
   
   public CharacterIterator() {
   }
   
   public CharacterIterator(final char[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         items = new ICharacterIterator[]{
            new ArrayCharacterIterator(values),
         };
      }
   }
   
   public CharacterIterator(final char start, final char end, final int offset, final int divisor) {
      items = new ICharacterIterator[]{
         new SegmentCharacterIterator(start, end, offset, divisor),
      };
   }
   
   public CharacterIterator(final char point, final int offset) {
      items = new ICharacterIterator[]{
         new NeighbourhoodCharacterIterator(point, offset),
      };
   }
   
   /**
    * The caller's array is kept as is, not copied, so its sub-iterators are advanced in place. A
    * later add call swaps items for a fresh array.
    */
   public CharacterIterator(final ICharacterIterator[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         items = values;
      }
   }
   
   /**
    * The new segment goes after all existing sub-iterators, so it is visited last. The shorter
    * overloads pass 0 for offset and 1 for divisor.
    */
   public void addSegment(final char start, final char end, final int offset, final int divisor) {
      final ICharacterIterator[] newItems = new ICharacterIterator[items.length + 1];
      System.arraycopy(items, 0, newItems, 0, items.length);
      newItems[items.length] = new SegmentCharacterIterator(start, end, offset, divisor);
      items = newItems;
   }
   
   public void addSegment(final char start, final char end, final int offset) {
      addSegment(start, end, offset, 1);
   }
   
   public void addSegment(final char start, final char end) {
      addSegment(start, end, 0, 1);
   }
   
   public void addPoint(final char point, final int offset) {
      final ICharacterIterator[] newItems = new ICharacterIterator[items.length + 1];
      System.arraycopy(items, 0, newItems, 0, items.length);
      newItems[items.length] = new NeighbourhoodCharacterIterator(point, offset);
      items = newItems;
   }
   
   public void addArray(final char[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         final ICharacterIterator[] newItems = new ICharacterIterator[items.length + 1];
         System.arraycopy(items, 0, newItems, 0, items.length);
         newItems[items.length] = new ArrayCharacterIterator(values);
         items = newItems;
      }
   }
   
   /**
    * Unlike the array constructor, this stores a clone, so the caller's iterator keeps its own
    * position.
    */
   public void addIterator(final ICharacterIterator it) {
      if (it == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         final ICharacterIterator[] newItems = new ICharacterIterator[items.length + 1];
         System.arraycopy(items, 0, newItems, 0, items.length);
         newItems[items.length] = (ICharacterIterator) it.clone();
         items = newItems;
      }
   }
   
   /**
    * Only slots from the current index on can be removed; an index below it or past the end is
    * ignored. With three items and index 1, removeItem(0) does nothing, while removeItem(1) makes
    * the old third item current.
    */
   public void removeItem(final int index) {
      if (index >= this.index && index < items.length) {
         final ICharacterIterator[] newItems = new ICharacterIterator[items.length - 1];
         System.arraycopy(items, 0, newItems, 0, index);
         System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
         items = newItems;
      }
   }
   
   /**
    * Copies the position and clones each non-null sub-iterator; null slots stay null.
    */
   public CharacterIterator(final CharacterIterator other) {
      index = other.index;
      items = new ICharacterIterator[other.items.length];
      for (int i = 0; i < items.length; i++) {
         if (other.items[i] != null) {
            items[i] = (ICharacterIterator)other.items[i].clone();
         }
      }
   }
   
   public Object clone() {
      return new CharacterIterator(this);
   }
   
   public void shift() {
      // skip exhausted or missing sub-iterators, advance the current one, then skip again
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
      if (index < items.length) {
         items[index].next();
      }
      // Skipping again leaves index on a live sub-iterator, or at items.length once everything is
      // spent. If nothing is live, shift changes nothing.
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
   }
   
   /**
    * Also moves index past spent sub-iterators. Callers must check stop() first: when nothing is
    * left, items[index] is read with index equal to items.length, which throws
    * ArrayIndexOutOfBoundsException.
    */
   public char value() {
      while (index < items.length && (items[index] == null || items[index].stop())) {
         index++;
      }
      return items[index].value();
   }
   
   /**
    * Scans ahead with a local counter and leaves index unchanged. An empty items array counts as
    * stopped.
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
   
   /**
    * Equal only with the same position and pairwise-equal sub-iterators, where a null slot matches
    * only a null slot.
    */
   public boolean equals(final Object i_o) {
      if (!(i_o instanceof CharacterIterator)) {
         return false;
      }
      final CharacterIterator obj = (CharacterIterator)i_o;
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
    * Sums the sub-iterator hashes and ignores index. This stays consistent with equals, since
    * equal objects have equal items.
    */
   public int hashCode() {
      int r = 0;
      for (int i = 0; i < items.length; i++) {
         r += items[i]==null?0:items[i].hashCode();
      }
      return r;
   }
}
