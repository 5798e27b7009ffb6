/*
 * Enumerates shorts outward from point, alternating below and above, over indices 0 to 2 * offset;
 * shift() skips indices whose value would leave the short range.
 */
package telrario.iterators.lang;

public class NeighbourhoodShortIterator extends AbstractShortIterator
	implements IShortIterator 
{
            
    protected short point = 0;
    
    protected int offset = 0;
    
    protected int index = 0;
    
    public NeighbourhoodShortIterator(short point, int offset)
    {
	// The offset is capped at the larger distance to a short bound: point 0 gives max(32767,
	// 32768) = 32768.
	int max = Math.max(Short.MAX_VALUE - point, point - Short.MIN_VALUE);
	if (offset > max)
	    offset = max;
	if (offset < 0)
	    offset = 0;
        this.point = point;
        this.offset = offset;
    }
    
    public NeighbourhoodShortIterator(short point)
    {
        this(point, 0);
    }
    
    public NeighbourhoodShortIterator(NeighbourhoodShortIterator right)
    {
        point = right.point;
        offset = right.offset;
        index = right.index;
    }
    
    public Object clone()
    {
        return new NeighbourhoodShortIterator(this);
    }
    
    public boolean equals(Object right)
    {
        if (!(right instanceof NeighbourhoodShortIterator))
            return false;
        NeighbourhoodShortIterator obj = (NeighbourhoodShortIterator)right;
        return index == obj.index
            && point == obj.point
            && offset == obj.offset;
    }
    
    public short value()
    {
        // Odd index 2k+1 gives -(k+1), so index 3 gives point - 2; the int sum is cast back to
        // short.
        return (short)(point + (index % 2 == 0 ? index/2 : -(index + 1)/2));
    }
    
    public boolean stop()
    {
        return index > 2 * offset;
    }
    
    public void shift()
    {
        index++;
        // With point = Short.MIN_VALUE, index 1 would give MIN_VALUE - 1, so it moves to 2, giving
        // MIN_VALUE + 1.
        if (index % 2 == 0 && point > Short.MAX_VALUE - index/2
            || index % 2 == 1 && point < Short.MIN_VALUE + (index + 1)/2)
            ++index;
    }
    
    public int hashCode()
    {
        return index + 3 * point + 11 * offset;
    }
}
