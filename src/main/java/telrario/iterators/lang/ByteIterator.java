/*
 * Chains byte sub-iterators into one sequence, read in list order. index points at the
 * sub-iterator in use, and value() and shift() first skip any that are null or already stopped.
 * Segments, points, arrays or other iterators can be appended at any time, and items not yet
 * reached can be removed. Copies clone each non-null sub-iterator.
 */
package telrario.iterators.lang;

public class ByteIterator extends AbstractByteIterator implements IByteIterator
{
    public static byte[] defaultValues = new byte[] {
        Byte.MIN_VALUE, Byte.MAX_VALUE, -Byte.MAX_VALUE, Byte.MAX_VALUE - 1, 0, 1,
        -1, -96, 95, -55
    };
    /**
     * Starts with one ArrayByteIterator built with no arguments; the add methods append after it
     * rather than replacing it.
     */
    protected IByteIterator[] items = new IByteIterator[] { new ArrayByteIterator() };
    protected int index = 0;

    public ByteIterator()
  {
    }

    public ByteIterator(byte[] values)
  {
        if(values==null) throw new IllegalArgumentException("Argument should not be null");
        items = new IByteIterator[] { new ArrayByteIterator(values) };
    }

    public ByteIterator(byte start, byte end, int offset, int divisor)
  {
        items = new IByteIterator[] { new SegmentByteIterator(start, end, offset, divisor) };
    }

    public ByteIterator(byte point, int offset)
  {
        items = new IByteIterator[] { new NeighbourhoodByteIterator(point,offset) };
    }

    /**
     * The given array is stored directly, not copied.
     */
    public ByteIterator(IByteIterator[] values)
  {
        if(values==null) throw new IllegalArgumentException("Argument should not be null");
        items = values;
    }

    public void addSegment(byte start, byte end, int offset, int divisor)
  {
        IByteIterator[] newItems = new IByteIterator[items.length+1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new SegmentByteIterator(start, end, offset, divisor);
        items = newItems;
    }

    public void addSegment(byte start, byte end, int offset)
  {
        addSegment(start, end, offset, 1);
    }

    public void addSegment(byte start, byte end)
  {
        addSegment(start, end, 0,1);
    }

    public void addPoint(byte point, int offset)
  {
        IByteIterator[] newItems = new IByteIterator[items.length+1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new NeighbourhoodByteIterator(point,offset);
        items = newItems;
    }

    public void addArray(byte[] values)
  {
        if(values==null) throw new IllegalArgumentException("Argument should not be null");
        IByteIterator[] newItems = new IByteIterator[items.length+1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new ArrayByteIterator(values);
        items = newItems;
    }

    public void addIterator(IByteIterator it)
  {
        if(it==null) throw new IllegalArgumentException("Argument should not be null");
        IByteIterator[] newItems = new IByteIterator[items.length+1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        // A clone is stored rather than the caller's object, so the two are separate references.
        newItems[items.length] = (IByteIterator)it.clone();
        items = newItems;
    }

    public void removeItem(int index)
  {
        // Items before index are already consumed, and out-of-range indices are ignored. Removing
        // the current item makes the next one current, because the later items shift down one
        // slot.
        if(index<this.index || index >=items.length) return;
        IByteIterator[] newItems = new IByteIterator[items.length-1];
        System.arraycopy(items, 0, newItems, 0, index);
        System.arraycopy(items, index+1, newItems, index, items.length-index-1);
        items = newItems;
    }

    public ByteIterator(ByteIterator r)
  {
        this.index = r.index;
        this.items = new IByteIterator[r.items.length];
        for(int i=0; i<items.length; i++)
      {
            if(r.items[i]!=null)
          {
                items[i] = (IByteIterator)r.items[i].clone();
            }
        }
    }

    public synchronized Object clone()
    {
        return new ByteIterator(this);
    }

    /**
     * The first loop finds a live item, next() is called on it, and the second loop moves past it
     * if it now stops, so index rests on a live item or at items.length. Example: with items
     * {exhausted A, B}, index goes from 0 to 1, B.next() runs, and if B then stops, index ends at
     * 2.
     */
    public synchronized void shift()
  {
        while(index < items.length && (items[index]==null || items[index].stop()))
        { ++index; }
        if(index < items.length) items[index].next();
        while(index < items.length && (items[index]==null || items[index].stop()))
        { ++index; }
    }

    /**
     * Like shift(), this moves index past spent items, so a read can change state. When every item
     * is spent, items[index] is out of range and throws ArrayIndexOutOfBoundsException.
     */
    public byte value()
  {
        while(index < items.length && (items[index]==null || items[index].stop()))
        { ++index; }
        return items[index].value();
    }

    public boolean   stop()
  {
        // Scans with a local copy so that checking does not move index.
        int i = index;
        while(i < items.length && (items[i]==null || items[i].stop()) )
        { ++i; }
        if(i >= items.length) return true;
        return false;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ByteIterator)) return false;
        ByteIterator obj = (ByteIterator)o;
        if(index!=obj.index || items.length!=obj.items.length) return false;
        for(int i=0; i<items.length; i++)
        {
            if((items[i]==null && obj.items[i]!=null) ||
               (items[i]!=null && !items[i].equals(obj.items[i])))
          {
                return false;
            }
        }
        return true;
    }

    public int hashCode()
    {
        // Sums the item hashes only; index is left out.
        int r = 0;
        for(int i=0; i<items.length; ++i) r += items[i]==null?0:items[i].hashCode();
        return r;
    }

}
