/*
 * Walks a long array with a cursor: value() reads the current element, shift() advances one place,
 * and stop() is true once the cursor reaches the array length. A copy shares the array but keeps
 * its own cursor, and equals compares the cursor and every element.
 */
package telrario.iterators.lang;

public class ArrayLongIterator extends
                AbstractLongIterator implements
                ILongIterator
{
    protected long[] values = LongIterator.defaultValues;
    protected int index = 0;

    public ArrayLongIterator()
  {
    }

    public ArrayLongIterator(long[] values)
  {
        // Null yields an empty array rather than a stored null, so later length checks never fail.
        if(values!=null) this.values = values;
        else this.values = new long[0];
    }

    public ArrayLongIterator(ArrayLongIterator r)
  {
        if(r!=null)
      {
            this.values = r.values;
            this.index = r.index;
        } else {
            this.values = new long[0];
        }
    }

    public Object clone()
    {
        return new ArrayLongIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayLongIterator)) return false;
        ArrayLongIterator obj = (ArrayLongIterator)o;
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if(values[i]!=obj.values[i]) return false;
        }
        return true;
    }

    public long value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            // The compound assignment casts the sum back to int, so each step keeps only the low
            // 32 bits of the long sum.
            r+=values[i];
        }
        return r;
    }
}
