package telrario.iterators.lang;

/**
 * Walks divisor + 1 points evenly spaced from start to end; at each point it also visits up to
 * offset neighbours, inward only at the two ends.
 */
public class SegmentByteIterator extends AbstractByteIterator
	implements IByteIterator
{
            
    protected byte start = 0, end = 0;
    
    protected int offset = 0;
    
    protected int divisor = 1;
    
    protected int index = 0;
    
    protected int subindex = 0;
    
    /**
     * <p>
     * Creates an iterator.
     * </p>
     *
     * @param   offset
     *          neighbourhood radius
     * @param   divisor
     *          the number of points dividing the segment 
     *          into elementary parts.
     */
    public SegmentByteIterator(byte start,
                                    byte end,
                                    int offset, 
                                    int divisor)
    {
	// A non-positive divisor falls back to a single part.
	if (divisor <= 0)
	    divisor = 1;
	if (offset < 0)
	    offset = 0;
	if (offset > Byte.MAX_VALUE)
	    offset = Byte.MAX_VALUE;
	// If the neighbourhoods would touch or overlap, each integer in the segment is visited once:
	// divisor becomes |end - start| and offset 0. From 0 to 10 with offset 2, divisor 2: 5 * 2 >=
	// 10, so divisor becomes 10.
	if ((2 * offset + 1) * divisor >= Math.abs(end - start)) {
            // With start equal to end divisor becomes 0, so index 0 is also the last point and the
            // walk ends after start.
            divisor = Math.abs(end - start);
            offset = 0;
	}
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.divisor = divisor;
    }
    
    /**
     *
     * @param   offset
     *          neighbourhood radius
     */
    public SegmentByteIterator(byte start,
                               byte end,
                               int offset)
    {
        this(start, end, offset, 1);
    }
    
    public SegmentByteIterator(byte start,
                               byte end)
    {
        this(start, end, 0, 1);
    }
    
    /**
     * <p>
     * Copy constructor.
     * </p>
     *
     * @param   right
     */
    public SegmentByteIterator(SegmentByteIterator right)
    {
	start = right.start;
	end = right.end;
        offset = right.offset;
        divisor = right.divisor;
        index = right.index;
        subindex = right.subindex;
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
        return new SegmentByteIterator(this);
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
        if (!(right instanceof SegmentByteIterator))
            return false;
        SegmentByteIterator obj = (SegmentByteIterator)right;
        return index == obj.index
            && subindex == obj.subindex
	    && start == obj.start
	    && end == obj.end
            && offset == obj.offset
            && divisor == obj.divisor;
    }
    
    /**
     * <p>
     * Returns the value of the segment on each step.
     * On the segment points the neighbourhoods overlap:
     * if <code>(2 * offset + 1) * divisor >= 
     * |end - start|</code> the offset is taken as zero.
     * </p>
     *
     * @return
     */
    public byte value()
    {
	// At the start, neighbours lie toward end only.
	if (index == 0)
	    return (byte)(start + subindex * (start <= end ? 1 : -1));
	if (index == divisor)
	    return (byte)(end - subindex * (start <= end ? 1 : -1));
	// Interior points go point, one below, one above, and so on; the product is computed in int
	// before division, so it cannot overflow for byte values.
	return (byte)(start + (end - start)*index/divisor +
                            (subindex % 2 == 0 ? subindex/2 : -(subindex + 1)/2));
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
        return index > divisor;
    }
    
    /**
     * <p>
     * Shifts the iterator to the next value. Firstly the method
     * shifts values in the neighbourhood of the current point 
     * and then shift to the next point.
     * </p>
     */
    public void shift()
    {
	subindex++;
        // The endpoints have offset + 1 values each; interior points have 2 * offset + 1.
        if (index == 0 || index == divisor) {
	    if (subindex > offset) {
                index++;
                subindex = 0;
	    }
	    return;
	}
	if (subindex > 2 * offset) {
            index++;
            subindex = 0;
	}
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
        return index + 3 * subindex + 5 * start + 7 * end + 11 * offset + 13 * divisor;
    }
}
