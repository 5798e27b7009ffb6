package telrario.iterators.lang;

/**
 * Iterates a double array from index up to its length. The array is shared with the caller and with
 * copies.
 */
public class ArrayDoubleIterator extends
                AbstractDoubleIterator implements
                IDoubleIterator
{
    /**
     * Starts on the shared defaults; a null array given later is replaced by an empty one.
     */
    protected double[] values = DoubleIterator.defaultValues;
    protected int index = 0;

    public ArrayDoubleIterator()
  {
    }

    public ArrayDoubleIterator(double[] values)
  {
        if(values!=null) this.values = values;
        else this.values = new double[0];
    }

    /**
     * The copy shares the values array with r and keeps its position. A null r gives an empty
     * iterator.
     */
    public ArrayDoubleIterator(ArrayDoubleIterator r)
  {
        if(r!=null)
      {
            this.values = r.values;
            this.index = r.index;
        } else {
            this.values = new double[0];
        }
    }

    public Object clone()
    {
        return new ArrayDoubleIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayDoubleIterator)) return false;
        ArrayDoubleIterator obj = (ArrayDoubleIterator)o;
        // Equal only at the same position; elements are tested by DoubleIterator.compareDoubles,
        // not by ==.
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if(!DoubleIterator.compareDoubles(values[i], obj.values[i])) return false;
        }
        return true;
    }

    /**
     * Valid only while stop() is false; past the end the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public double value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        // Position and contents both count. Index 0 over {1.5, 2.5}: 0+1.5 narrows to 1, then
        // 1*3+2.5 = 5.5 narrows to 5.
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            // The compound assignment narrows the sum to int; a NaN makes it 0.
            r+=values[i];
        }
        return r;
    }
}
