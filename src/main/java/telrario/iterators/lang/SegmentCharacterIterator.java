package telrario.iterators.lang;

/**
 * Character version of the segment walk: divisor + 1 evenly spaced points from start to end, each
 * with up to offset neighbours, inward only at the ends.
 */
public class SegmentCharacterIterator extends AbstractCharacterIterator
	implements ICharacterIterator
{
            
    protected char start = 0, end = 0;
    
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
    public SegmentCharacterIterator(char start,
                                    char end,
                                    int offset, 
                                    int divisor)
    {
	if (divisor <= 0)
	    divisor = 1;
	if (offset < 0)
	    offset = 0;
	// At most 32767, so (2 * offset + 1) fits below 65536.
	if (offset > 32767)
	    offset = 32767;
	// When the neighbourhoods would cover the segment, every char is visited once: divisor becomes
	// |end - start| and offset 0. With 'a' to 'e', offset 1 and divisor 2, 3 * 2 >= 4, so divisor
	// becomes 4.
	if ((2L * offset + 1) * divisor >= Math.abs(end - start)) {
            // If start equals end, divisor is 0 and only start is produced.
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
    public SegmentCharacterIterator(char start,
                               char end,
                               int offset)
    {
        this(start, end, offset, 1);
    }
    
    public SegmentCharacterIterator(char start,
                               char end)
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
    public SegmentCharacterIterator(SegmentCharacterIterator right)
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
        return new SegmentCharacterIterator(this);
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
        if (!(right instanceof SegmentCharacterIterator))
            return false;
        SegmentCharacterIterator obj = (SegmentCharacterIterator)right;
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
    public char value()
    {
	// At the first point, neighbours are taken in the direction of end only.
	if (index == 0)
	    return (char)(start + subindex * (start <= end ? 1 : -1));
	if (index == divisor)
	    return (char)(end - subindex * (start <= end ? 1 : -1));
	// The interpolation product is at most 65535 * divisor, so it can overflow int when divisor is
	// large; hence the long.
	return (char)(start + ((long)end - start)*index/divisor +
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
        // Endpoints give offset + 1 values, interior points 2 * offset + 1, before index moves on.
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
