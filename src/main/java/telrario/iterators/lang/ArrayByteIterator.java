package telrario.iterators.lang;

/**
 * Iterates a byte array from index up to its length. The array is shared with the caller and with
 * copies.
 */
public class ArrayByteIterator extends
                AbstractByteIterator implements
                IByteIterator
{
    /**
     * Starts on the shared defaults; a null array given later is replaced by an empty one.
     */
    protected byte[] values = ByteIterator.defaultValues;
    protected int index = 0;

    public ArrayByteIterator()
  {
    }

    public ArrayByteIterator(byte[] values)
  {
        if(values!=null) this.values = values;
        else this.values = new byte[0];
    }

    /**
     * The copy shares the values array with r and keeps its position. A null r gives an empty
     * iterator.
     */
    public ArrayByteIterator(ArrayByteIterator r)
  {
        if(r!=null)
      {
            this.values = r.values;
            this.index = r.index;
        } else {
            this.values = new byte[0];
        }
    }

    public Object clone()
    {
        return new ArrayByteIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayByteIterator)) return false;
        ArrayByteIterator obj = (ArrayByteIterator)o;
        // Equal only at the same position over arrays of equal contents, whether or not the arrays
        // are the same object.
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if(values[i]!=obj.values[i]) return false;
        }
        return true;
    }

    /**
     * Valid only while stop() is false; past the end the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        // Position and contents both count, as in equals. Index 1 over {2, -1} gives (113*3+2)*3-1
        // = 1022.
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            // The byte widens to int, so negative values lower the hash.
            r+=values[i];
        }
        return r;
    }
}
