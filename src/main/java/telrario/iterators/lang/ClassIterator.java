/*
 * Walks an array of Class objects by index: value returns the current entry, and next returns it
 * and then advances. Copies made by clone or the copy constructor share the same array. addClass
 * replaces the array instead of writing into it, so a class added to one copy does not appear in
 * the others.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class ClassIterator extends AbstractIterator implements Iterator {
   public static Class[] defaultValues;
   static {
      // The array has eight slots: both ends stay null, and slots 2 and 5 hold the same String
      // class object. If a lookup throws, the trace is printed, and that slot and all those
      // assigned after it stay null.
      defaultValues = new Class[8];
      defaultValues[0] = defaultValues[7] = null;
      
      try {
         defaultValues[1] = Class.forName( "java.lang.Object"            );
         defaultValues[5] = defaultValues[2] = Class.forName( "java.lang.String" );
         defaultValues[3] = Class.forName( "java.lang.Object"            );
         defaultValues[4] = Class.forName( "java.util.Vector"            );
         defaultValues[6] = Class.forName( "java.lang.Class"             );
      } catch (ClassNotFoundException ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * Refers to the shared static array unless the array constructor supplies another. The caller's
    * array is stored, not copied.
    */
   protected Class[] values    = defaultValues;
   protected int         index     = 0;
   
   public ClassIterator ()
   {
   }
   
   public ClassIterator (Class[] values)
   {
      if (values == null) throw new IllegalArgumentException("Argument should not be null");
      else this.values = values;
   }
   
   public ClassIterator (ClassIterator right)
   {
      index     = right.index;
      values    = right.values;
   }
   
   public void addClass(Class n) {
      Class[] newValues = new Class[values.length+1];
      System.arraycopy(values,0,newValues,0,values.length);
      newValues[values.length] = n;
      values = newValues;
   }
   
   public Object clone()
   {
      return new ClassIterator(this);
   }
   
   public void shift()
   {
      this.index++;
   }
   
   /**
    * Only valid while stop() is false; past the end, the array read throws
    * ArrayIndexOutOfBoundsException. A null entry is a real element, not an end marker.
    */
   public Class value()
   {
      return values[index];
   }
   
   public boolean stop()
   {
      return (index >= values.length);
   }
   
   public boolean equals(Object i_o)
   {
      if (!(i_o instanceof ClassIterator)) return false;
      final ClassIterator obj = (ClassIterator)i_o;
      if (this.index != obj.index)                return false;
      if (this.values.length != obj.values.length) return false;
      for (int i = 0; i < values.length; i++)
      {
         if (((values[i] == null) && (obj.values[i] !=  null)) || (values[i] != null && !values[i].equals(obj.values[i]))) return false;
      }
      return true;
   }
   
   public String toString()
   {
      if (stop()) return "<exhausted>";
      else        return ""+value();
   }
   
   public Object next()
   {
      final Object r = value();
      shift();
      return r;
   }
   
   /**
    * Weights each class hash by its position, so slot 0 adds nothing, and null entries are
    * skipped.
    */
   public int hashCode()
   {
      int r = index;
      for (int i=0; i < values.length; i++)
      {
         if (values[i] != null) r += values[i].hashCode()*i;
      }
      return r;
   }
}
