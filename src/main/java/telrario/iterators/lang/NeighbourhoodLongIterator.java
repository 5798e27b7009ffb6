package telrario.iterators.lang;

/**
 * Long values around point, alternating below and above it, until index exceeds 2 * offset.
 */
public class NeighbourhoodLongIterator extends AbstractLongIterator
            implements ILongIterator 
{    
    protected long point = 0;
    
    protected long offset = 0;
    
    protected long index = 0;
    
    public NeighbourhoodLongIterator(long point, long offset)
    {
	if (offset < 0)
	    offset = 0;
	// The same 1073741823 cap as the int variants keeps the step count below 2^31.
	if (offset > 1073741823)
            offset = 1073741823;
        this.point = point;
        this.offset = offset;
    }
    
    public NeighbourhoodLongIterator(long point)
    {
        this(point, 0);
    }
    
    /**
     * Copy constructor
     *
     * @param   right
     */
    public NeighbourhoodLongIterator(NeighbourhoodLongIterator right)
    {
        point = right.point;
        offset = right.offset;
        index = right.index;
    }
    
    /**
     * <p>
     * Clones the iterator.
     * </p>
     *
     * @return
     */
    public Object clone()
    {
        return new NeighbourhoodLongIterator(this);
    }
    
    /**
     * <p>
     * Tests for equality.
     * </p>
     *
     * @param   right
     * @return
     */
    public boolean equals(Object right)
    {
        if (!(right instanceof NeighbourhoodLongIterator))
            return false;
        NeighbourhoodLongIterator obj = (NeighbourhoodLongIterator)right;
        return index == obj.index
            && point == obj.point
            && offset == obj.offset;
    }
    
    /**
     * <p>
     * Returns the value of the sequence. Even indices
     * give values at or above the point, odd indices
     * give values below the point.
     * </p>
     *
     * @return
     */
    public long value()
    {
        // Index stuck at Integer.MAX_VALUE, which is odd, maps to 1073741824 steps below point,
        // matching the general odd-index formula.
        if (index == Integer.MAX_VALUE)
	    return point - 1073741823 - 1;
        return point + (index % 2 == 0 ? index/2 : -(index + 1)/2);
    }
    
    /**
     * <p>
     * Tests if no more values are left in the iterator.
     * </p>
     *
     * @return  <code>true</code> if the range upper bound or the lower 
     *          bound are exceeded.
     */
    public boolean stop()
    {
        return index > 2 * offset;
    }
    
    public void shift()
    {
	// Index is left at Integer.MAX_VALUE; value() has a matching branch for it.
	if (++index == Integer.MAX_VALUE)
	    return;
        // Skips an index whose step would overflow past Long.MAX_VALUE or Long.MIN_VALUE; near
        // either limit the walk continues on one side only.
        if (index % 2 == 0 && point > Long.MAX_VALUE - index/2
            || index % 2 == 1 && point < Long.MIN_VALUE + (index + 1)/2)
            ++index;
    }
    
    /**
     * <p>
     * Returns the hash code.
     * </p>
     *
     * @return
     */
    public int hashCode()
    {
        // The long sum is truncated to its low 32 bits.
        return (int)(index + 3 * point + 11 * offset);
    }
}
