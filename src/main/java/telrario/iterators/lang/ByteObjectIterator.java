/*
 * Yields boxed bytes from two sources in turn: first the entries of a Byte array, then the values
 * of a byte sub-iterator once the array is used up. Either source may be null, and stop() checks
 * whichever exist. Arrays passed in are copied and iterators are cloned. The no-argument form uses
 * the default array followed by an ArrayByteIterator built with no arguments.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class ByteObjectIterator extends AbstractIterator implements Iterator
{
    /**
     * The static block makes the last slot the same instance as slot 1.
     */
    public static Byte[] defaultValues = new Byte[] {
        null, new Byte((byte)-Byte.MAX_VALUE), new Byte((byte)0), null
    };
    static { defaultValues[defaultValues.length-1] = defaultValues[1]; }
    protected Byte[] values = defaultValues;
    protected IByteIterator it = new ArrayByteIterator();
    protected int index = 0;

    public ByteObjectIterator()
  {
    }

    public ByteObjectIterator(Byte[] values)
  {
        if(values==null) throw new IllegalArgumentException("Argument should not be null");
        this.values = new Byte[values.length];
        // With only an array given there is no sub-iterator, so stop() ends with the array.
        it = null;
        for(int i=0; i<values.length; i++)
        {
            this.values[i] = values[i]==null?null:new Byte(values[i].byteValue());
        }
    }

    public ByteObjectIterator(IByteIterator it)
  {
        if(it==null) throw new IllegalArgumentException("Argument should not be null");
        values = null;
        this.it = (IByteIterator)it.clone();
    }

    /**
     * If one argument is null, that part is null, as in the one-argument constructors.
     */
    public ByteObjectIterator(Byte[] values, IByteIterator it)
  {
        // Rejected only when both are null, because stop() reads values.length whenever it is
        // null.
        if(values==null && it==null) throw new IllegalArgumentException("Both arguments should not be null");
        if(values!=null)
      {
            this.values = new Byte[values.length];
            for(int i=0; i<values.length; i++)
          {
                this.values[i] = values[i]==null?null:new Byte(values[i].byteValue());
            }
        }
        else this.values = null;
        this.it = it==null?null:(IByteIterator)it.clone();
    }

    /**
     * Replaces only the sub-iterator; index and the array are unchanged.
     */
    public void setValueIterator(IByteIterator it)
  {
        if(it==null) throw new IllegalArgumentException("Argument should not be null");
        this.it = (IByteIterator)it.clone();
    }

    /**
     * Replaces the array without resetting index, so reading resumes at the old position in the
     * new array.
     */
    public void setArray(Byte[] values)
  {
        if(values==null) throw new IllegalArgumentException("Argument should not be null");
        this.values = new Byte[values.length];
        for(int i=0; i<values.length; i++)
        {
            this.values[i] = values[i]==null?null:new Byte(values[i].byteValue());
        }
    }

    public ByteObjectIterator(ByteObjectIterator r)
  {
        this.index = r.index;
        this.it = r.it==null?null:(IByteIterator)r.it.clone();
        if(r.values==null) this.values = null;
        else
      {
            values = new Byte[r.values.length];
            for(int i=0; i<values.length; i++)
          {
                values[i] = r.values[i]==null?null:new Byte(r.values[i].byteValue());
            }
        }
    }

    public synchronized Object clone()
    {
        return new ByteObjectIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ByteObjectIterator)) return false;
        ByteObjectIterator obj = (ByteObjectIterator)o;
        if(index!=obj.index) return false;
        if((it==null && obj.it!=null) || (it!=null && !it.equals(obj.it))) return false;
        // Both null counts as equal; one null and one not does not.
        if(values==null) return obj.values==null;
        else if(values!=null && obj.values==null) return false;

        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if((values[i]==null && obj.values[i]!=null) ||
               (values[i]!=null && !values[i].equals(obj.values[i])))
          {
                return false;
            }
        }
        return true;
    }

    public Byte value()
  {
        // The array is served while index is inside it; after that the sub-iterator's current byte
        // is boxed. A null result comes from a null entry or from neither source applying.
        if(values != null && index < values.length) return values[index];
        else if(it != null) return new Byte(it.value());
        return null;
    }

    public boolean stop(){
        // Example: with an array of two entries plus a sub-iterator, stop() stays false at index 2
        // until the sub-iterator also stops.
        if(it==null) return index >= values.length;
        else if(values==null) return it.stop();
        else return index >= values.length && it.stop();
    }

    public void shift()
  {
        // index stops growing at values.length; from then on the sub-iterator's next() is called
        // instead.
        if(values != null && index < values.length) ++index;
        else if(it != null) it.next();
    }

    public String toString()
    {
        if(stop()) return "<exhausted>";
        return ""+value();
    }

    public Object next(){ Object r=value(); shift(); return r; }

    public int hashCode()
    {
        // Adds each non-null entry times its position to the cursor, then the sub-iterator's hash.
        // For example, index 0 and entries {5,7} give 0 + 0 + 7 = 7.
        int r = index;
        if(values!=null)
      {
            for(int i=0; i<values.length; i++)
          {
                r += values[i]==null?0:values[i].byteValue()*i;
            }
        }
        if(it!=null)
      {
            r += it.hashCode();
        }
        return r;
    }
}
