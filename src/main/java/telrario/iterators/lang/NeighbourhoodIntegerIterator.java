/*
 * Enumerates ints centred on point as point, point - 1, point + 1, point - 2 and so on, until
 * index exceeds 2 * offset; shift() skips any index whose value would overflow int.
 */
package telrario.iterators.lang;

public class NeighbourhoodIntegerIterator extends AbstractIntegerIterator
	implements IIntegerIterator 
{
            
    protected int point = 0;
    
    protected int offset = 0;
    
    protected int index = 0;
    
    public NeighbourhoodIntegerIterator(int point, int offset)
    {
	if (offset < 0)
	    offset = 0;
	if (offset > 1073741823)
            offset = 1073741823;
        this.point = point;
        this.offset = offset;
    }
    
    public NeighbourhoodIntegerIterator(int point)
    {
        this(point, 0);
    }
    
    public NeighbourhoodIntegerIterator(NeighbourhoodIntegerIterator right)
    {
        point = right.point;
        offset = right.offset;
        index = right.index;
    }
    
    public Object clone()
    {
        return new NeighbourhoodIntegerIterator(this);
    }
    
    public boolean equals(Object right)
    {
        if (!(right instanceof NeighbourhoodIntegerIterator))
            return false;
        NeighbourhoodIntegerIterator obj = (NeighbourhoodIntegerIterator)right;
        return index == obj.index
            && point == obj.point
            && offset == obj.offset;
    }
    
    public int value()
    {
        // Even index adds index/2 and odd index subtracts index/2 + 1: index 4 gives point + 2,
        // index 5 gives point - 3.
        return point + (index % 2 == 0 ? index/2 : -(index/2 + 1));
    }
    
    public boolean stop()
    {
        return index > 2 * offset;
    }
    
    public void shift()
    {
	if (++index == Integer.MAX_VALUE)
	    return;
        // The bounds are tested by subtracting from the limit so the test itself cannot overflow;
        // with point = Integer.MAX_VALUE, index 2 fails and moves to 3, giving MAX_VALUE - 2.
        if (index % 2 == 0 && point > Integer.MAX_VALUE - index/2
            || index % 2 == 1 && point < Integer.MIN_VALUE + (index + 1)/2)
            ++index;
    }
    
    public int hashCode()
    {
        return index + 3 * point + 11 * offset;
    }
}
