/*
 * Yields Character objects from two sources in turn. First come the slots of the values array,
 * walked by index, then the chars of the ICharacterIterator it, each boxed into a new Character.
 * Every constructor and setter leaves at least one of values and it non-null, and stop relies on
 * that. A null slot in values is returned as null, so a null result does not mean the end; stop
 * must be asked. Arrays and iterators passed in are copied or cloned, but a default instance
 * refers to the shared static defaultValues array.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class CharacterObjectIterator extends AbstractIterator implements Iterator {
   /**
    * The static block below makes slot 3 the same object as slot 1, so the defaults are null, a
    * char 1 that appears twice, and a zero char.
    */
   public static Character[] defaultValues = {
      null,
      new Character((char)1),
      new Character((char)0),
      null,
   };
   
   static {
      defaultValues[3] = defaultValues[1];
   }
   
   /**
    * By default this refers to the shared static array itself. A default instance then continues
    * with a no-argument ArrayCharacterIterator.
    */
   protected Character[] values = defaultValues;
   protected ICharacterIterator it = new ArrayCharacterIterator();
   protected int index = 0;
   
   public CharacterObjectIterator() {
   }
   
   public CharacterObjectIterator(final Character[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         this.values = new Character[values.length];
         // With only an array there is no follow-on iterator, so stop ends exactly at the array's
         // length.
         it = null;
         for (int i = 0; i < values.length; i++) {
            this.values[i] = (values[i] == null) ? null : new Character(values[i].charValue());
         }
      }
   }
   
   public CharacterObjectIterator(final ICharacterIterator it) {
      if (it == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         values = null;
         this.it = (ICharacterIterator)it.clone();
      }
   }
   
   public CharacterObjectIterator(final Character[] values, final ICharacterIterator it) {
      // Either argument may be null, but not both, so stop always has a source to consult.
      if (values == null && it == null) {
         throw new IllegalArgumentException("Both arguments should not be null");
      } else {
         if (values != null) {
            this.values = new Character[values.length];
            for (int i = 0; i < values.length; i++) {
               this.values[i] = (values[i] == null) ? null : new Character(values[i].charValue());
            }
         } else {
            this.values = null;
         }
         this.it = (it == null) ? null : (ICharacterIterator)it.clone();
      }
   }
   
   public void setValueIterator(final ICharacterIterator it) {
      if (it == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         this.it = (ICharacterIterator)it.clone();
      }
   }
   
   /**
    * index is kept. If it already lies at or past the new array's length, the array counts as
    * consumed and values come from it.
    */
   public void setArray(final Character[] values) {
      if (values == null) {
         throw new IllegalArgumentException("Argument should not be null");
      } else {
         this.values = new Character[values.length];
         for (int i = 0; i < values.length; i++) {
            this.values[i] = (values[i] == null) ? null : new Character(values[i].charValue());
         }
      }
   }
   
   public CharacterObjectIterator(final CharacterObjectIterator other) {
      index = other.index;
      it = (other.it == null) ? null : (ICharacterIterator)other.it.clone();
      if (other.values == null) {
         values = null;
      } else {
         values = new Character[other.values.length];
         for (int i = 0; i < values.length; i++) {
            values[i] = (other.values[i] == null) ? null : new Character(other.values[i].charValue());
         }
      }
   }
   
   public Object clone() {
      return new CharacterObjectIterator(this);
   }
   
   public boolean equals(final Object i_o) {
      if (!(i_o instanceof CharacterObjectIterator)) {
         return false;
      }
      final CharacterObjectIterator obj = (CharacterObjectIterator)i_o;
      if (index != obj.index) {
         return false;
      }
      if ((it == null && obj.it != null) || (it != null && !it.equals(obj.it))) {
         return false;
      }
      if (values == null) {
         return obj.values == null;
      } else if (values != null && obj.values == null) {
         return false;
      } else {
         if (values.length != obj.values.length) {
            return false;
         }
         for (int i = 0; i < values.length; i++) {
            if ((values[i] == null && obj.values[i] != null) || (values[i] != null && !values[i].equals(obj.values[i]))) {
               return false;
            }
         }
         return true;
      }
   }
   
   public Character value() {
      // Array slots come first. Once index reaches the array's end, each call boxes the iterator's
      // current char. null comes back only when the array is spent and there is no iterator, or
      // when the current slot itself holds null.
      if (values != null && index < values.length) {
         return values[index];
      } else if (it != null) {
         return new Character(it.value());
      } else {
         return null;
      }
   }
   
   /**
    * With both sources present, the whole sequence stops only when the array is passed and it also
    * reports stop.
    */
   public boolean stop() {
      if (it == null) {
         return index >= values.length;
      } else if (values == null) {
         return it.stop();
      } else {
         return index >= values.length && it.stop();
      }
   }
   
   /**
    * Advances exactly one source: the array index while slots remain, otherwise the iterator
    * through its next().
    */
   public void shift() {
      if (values != null && index < values.length) {
         index++;
      } else if (it != null) {
         it.next();
      }
   }
   
   public String toString() {
      if (stop()) {
         return "<exhausted>";
      } else {
         // String concatenation turns a null slot into the text null.
         return "" + value();
      }
   }
   
   /**
    * Returns the element at the current position and then moves on, so repeated calls walk the
    * whole sequence.
    */
   public Object next() {
      final Object r = value();
      shift();
      return r;
   }
   
   /**
    * Adds each slot's char times its position to index, so slot 0 never counts. For {'a','b'} at
    * index 0, the array part is 97*0 + 98*1 = 98, before the iterator's hash is added.
    */
   public int hashCode() {
      int r = index;
      if (values != null) {
         for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
               r += values[i].charValue() * i;
            }
         }
      }
      if (it != null) {
         r += it.hashCode();
      }
      return r;
   }
}
