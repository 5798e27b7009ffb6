/*
 * Iterates a Boolean array, nulls included, with a cursor: value() returns the current element,
 * shift() advances, stop() is true past the end, and next() does both. The copy constructor
 * rebuilds each element as a new Boolean, so clones hold equal but separate objects. toString
 * reports "<exhausted>" once the iterator is done.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class BooleanObjectIterator extends AbstractIterator implements Iterator
{

    /**
     * The static block replaces the last null with the same instance stored at index 1, so only
     * index 0 holds null. The array is public and is shared by every instance made with the
     * no-argument constructor.
     */
    public static Boolean[] defaultValues = new Boolean[] { null, new Boolean(true), new Boolean(false), new Boolean(true), null };
    static { defaultValues[defaultValues.length-1] = defaultValues[1]; }

    protected Boolean[] values = defaultValues;
    protected int index = 0;

    public BooleanObjectIterator()
  {
    }

    public BooleanObjectIterator(Boolean[] values)
  {
        if(values!=null) this.values = values;
        else this.values = new Boolean[0];
    }

    public BooleanObjectIterator(BooleanObjectIterator r)
  {
        if(r!=null)
      {
            this.index = r.index;
            this.values = new Boolean[r.values.length];
            for(int i=0; i<values.length; i++)
          {
                values[i] = r.values[i]==null?null:new Boolean(r.values[i].booleanValue());
            }
        } else {
            values = new Boolean[0];
        }
    }

    public Object clone()
    {
        return new BooleanObjectIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof BooleanObjectIterator)) return false;
        BooleanObjectIterator obj = (BooleanObjectIterator)o;
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            // Null matches only null; otherwise Boolean.equals compares the values.
            if((values[i]==null && obj.values[i]!=null) ||
               (values[i]!=null && !values[i].equals(obj.values[i])))
          {
                return false;
            }
        }
        return true;
    }

    public Boolean value(){ return values[index]; }
    public boolean   stop(){ return index>=values.length; }
    public void    shift() { ++index; }
    public String toString()
    {
        if(stop()) return "<exhausted>";
        return ""+value();
    }

    public int hashCode()
    {
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            r+=values[i]==null?0:values[i].hashCode();
        }
        return r;
    }

    /**
     * Returns the element before advancing, so the result may be null.
     */
    public Object next(){ Object r = value(); shift(); return r; }
}
