/*
 * Produces floats near a centre, one side then the other: value() maps index to a step count
 * handed to FloatIterator.shiftFloat, shift() increments index and jumps over steps beyond the
 * finite limits, and stop() is true once index passes 2 * offset. With a NaN centre the order is
 * NaN, +inf, -inf, then steps inward from each infinity.
 */
package telrario.iterators.lang;

public class NeighbourhoodFloatIterator extends AbstractFloatIterator
	implements IFloatIterator 
{
            
    protected float point = 0;
    
    protected int offset = 0;
    
    protected int index = 0;
    
    public NeighbourhoodFloatIterator(float point, int offset)
    {
	if (offset < 0)
	    offset = 0;
	// At this cap 2 * offset is 2147483646, still a valid int.
	if (offset > 1073741823)
            offset = 1073741823;
        this.point = point;
        this.offset = offset;
    }
    
    public NeighbourhoodFloatIterator(float point)
    {
        this(point, 0);
    }
    
    public NeighbourhoodFloatIterator(NeighbourhoodFloatIterator right)
    {
        point = right.point;
        offset = right.offset;
        index = right.index;
    }
    
    public Object clone()
    {
        return new NeighbourhoodFloatIterator(this);
    }
    
    public boolean equals(Object right)
    {
        if (!(right instanceof NeighbourhoodFloatIterator))
            return false;
        NeighbourhoodFloatIterator obj = (NeighbourhoodFloatIterator)right;
        return index == obj.index
            && (point == obj.point ||
                    Float.isNaN(point) && Float.isNaN(obj.point))
            && offset == obj.offset;
    }
    
    public float value()
    {
        if (Float.isNaN(point))
	    switch (index) {
                case 0: return Float.NaN; 
                case 1: return Float.POSITIVE_INFINITY; 
                case 2: return Float.NEGATIVE_INFINITY; 
                default: return (index & 1) == 0 ?
                    FloatIterator.shiftFloat(Float.NEGATIVE_INFINITY, index/2 - 1) :
                    FloatIterator.shiftFloat(Float.POSITIVE_INFINITY, -index/2);
	    }
        // Even index 2k gives step k and odd index 2k+1 gives step -(k+1); index 5 gives step -3.
        return FloatIterator.shiftFloat(point,
                index % 2 == 0 ? index/2 : -(index/2 + 1));
    }
    
    public boolean stop()
    {
        return index > 2 * offset;
    }
    
    public void shift()
    {
        ++index;
	if (index == Integer.MAX_VALUE || Float.isNaN(point))
            return;
	// For +inf, even indices past 2 are skipped, so from there on only downward steps are visited.
	if (point == Float.POSITIVE_INFINITY) {
	    if ((index & 1) == 0 && index > 2)
		index++;
	    return;
	}
	if (point == Float.NEGATIVE_INFINITY) {
            if ((index & 1) != 0 && index > 1)
		index++;
	    return;
	}
        // An even index is skipped when stepping up would exceed Float.MAX_VALUE, an odd one when
        // stepping down would pass -Float.MAX_VALUE.
        if (index % 2 == 0 && point > 
                FloatIterator.shiftFloat(Float.MAX_VALUE, -index/2)
            || index % 2 == 1 &&
                point < FloatIterator.shiftFloat(-Float.MAX_VALUE, (index + 1)/2))
            ++index;
    }
    
    public int hashCode()
    {
        // floatToIntBits maps every NaN to one bit pattern, so the hash agrees with equals for NaN
        // centres.
        return index + 3 * Float.floatToIntBits(point) + 11 * offset;
    }
}
