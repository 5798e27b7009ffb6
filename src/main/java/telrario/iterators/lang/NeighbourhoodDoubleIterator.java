/*
 * Yields doubles around a centre point, alternating below and above it: value() turns index into a
 * step count for DoubleIterator.shiftDouble, shift() advances index and skips steps that would
 * pass the finite extremes, and stop() ends once index exceeds 2 * offset. A NaN centre yields
 * NaN, both infinities, then values stepping inward from each infinity.
 */
package telrario.iterators.lang;

public class NeighbourhoodDoubleIterator extends AbstractDoubleIterator
	implements IDoubleIterator 
{
            
    protected double point = 0;
    
    protected int offset = 0;
    
    protected int index = 0;
    
    public NeighbourhoodDoubleIterator(double point, int offset)
    {
	if (offset < 0)
	    offset = 0;
	// The cap keeps 2 * offset in stop() within int range: 2 * 1073741823 = 2147483646.
	if (offset > 1073741823)
	    offset = 1073741823;	
        this.point = point;
        this.offset = offset;
    }
    
    public NeighbourhoodDoubleIterator(double point)
    {
        this(point, 0);
    }
    
    public NeighbourhoodDoubleIterator(NeighbourhoodDoubleIterator right)
    {
        point = right.point;
        offset = right.offset;
        index = right.index;
    }
    
    public Object clone()
    {
        return new NeighbourhoodDoubleIterator(this);
    }
    
    public boolean equals(Object right)
    {
        if (!(right instanceof NeighbourhoodDoubleIterator))
            return false;
        NeighbourhoodDoubleIterator obj = (NeighbourhoodDoubleIterator)right;
        // NaN is never == itself, so NaN centres are matched by Double.isNaN.
        return index == obj.index
            && (point == obj.point ||
                    Double.isNaN(point) && Double.isNaN(obj.point))
            && offset == obj.offset;
    }
    
    public double value()
    {
        if (Double.isNaN(point))
	    switch (index) {
		case 0: return Double.NaN; 
		case 1: return Double.POSITIVE_INFINITY; 
		case 2: return Double.NEGATIVE_INFINITY; 
		// Index 3 gives shiftDouble(+inf, -1) and index 4 gives shiftDouble(-inf, 1), so the
		// values close in from both ends.
		default: return (index & 1) == 0 ?
                    DoubleIterator.shiftDouble(Double.NEGATIVE_INFINITY, index/2 - 1) :
                    DoubleIterator.shiftDouble(Double.POSITIVE_INFINITY, -index/2);
	    }
        // Index 2k steps k up and index 2k+1 steps k+1 down: indices 0, 1, 2, 3 give steps 0, -1,
        // +1, -2.
        return DoubleIterator.shiftDouble(point,
                index % 2 == 0 ?
                        index/2 :
                        -(index/2 + 1));
    }
    
    public boolean stop()
    {
        return index > 2 * offset;
    }
    
    public void shift()
    {
        ++index;
	if (index == Integer.MAX_VALUE || Double.isNaN(point))
	    return;
	if (point == Double.POSITIVE_INFINITY) {
	    if ((index & 1) == 0 && index > 2)
		index++;
	    return;
	}
	if (point == Double.NEGATIVE_INFINITY) {
            if ((index & 1) != 0 && index > 1)
		index++;
	    return;
	}
        // An index whose step would pass Double.MAX_VALUE or -Double.MAX_VALUE is skipped; the
        // skip still counts toward stop(), so such centres yield fewer values.
        if (index % 2 == 0 &&
                point > DoubleIterator.shiftDouble(Double.MAX_VALUE, -index/2)
            || index % 2 == 1 &&
                point < DoubleIterator.shiftDouble(-Double.MAX_VALUE, (index + 1)/2))
            ++index;
    }
    
    public int hashCode()
    {
        return index + 3 * (int)Double.doubleToLongBits(point) + 11 * offset;
    }
}
