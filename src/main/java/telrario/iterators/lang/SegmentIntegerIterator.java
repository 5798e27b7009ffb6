/*
 * Enumerates ints from start toward end in either direction: offset+1 values inward from each end
 * and a zigzag of 2*offset+1 values around each of the divisor-1 evenly spaced interior anchors.
 * The constructor bounds offset and divisor. If the neighbourhoods would cover the range, it sets
 * divisor to the distance so that every value is an anchor. shift() advances subindex and index,
 * value() turns them into a number, and stop() ends once index passes divisor.
 */
package telrario.iterators.lang;

/** segment - numbers between `start' and `end'
 * <p>
 * visits neighbourhoods of width offset around divisor+1 evenly spaced points
 */
public class SegmentIntegerIterator
    extends AbstractIntegerIterator
    implements IIntegerIterator
{
    /** left-hand side (fill from, unfilled by default) */
    protected int start = 0;
    /** right-hand side (fill before, unfilled by default) */
    protected int end  = 0;
    /** width */
    protected int offset = 0;
    /** (2*offset+1)*divisor is interval length */
    protected int divisor = 1;
    /** iterator index */
    protected int index = 0;
    /** jump index */
    protected int subindex = 0;

    /** segment iterator */
    public SegmentIntegerIterator(int start, int end, int offset, int divisor) {
        if (divisor <= 0) divisor = 1;

        if (offset < 0) offset = 0;
        if (offset > 1073741823)
            offset = 1073741823;
        // Same width limit as the float iterator: shrinks offset, divisor or both so that
        // (2*offset+1)*divisor stays within Integer.MAX_VALUE.
        if ((2L*offset+1L)*divisor > Integer.MAX_VALUE) {
            if (divisor < 16383)
                offset = (int)(offset/((2.*offset+1.)
                                       *divisor/Integer.MAX_VALUE));
            else if (offset < 16383)
                divisor= (int)(divisor/((2.*offset+1.)
                                        *divisor/Integer.MAX_VALUE));
            else {
                double x = (divisor +
                            Math.sqrt((double)divisor*divisor
                                      +(double)Integer.MAX_VALUE*8*offset*divisor))
                    /2./Integer.MAX_VALUE;
                offset = (int)(offset/x);
                divisor= (int)(divisor/x);
            }
        }

        // The first two tests reject an end-start that overflows int; then, if the total width
        // reaches the distance, each integer becomes its own anchor. Example: 0..5 with offset 1
        // and divisor 2 gives 6 >= 5, so divisor 5, offset 0, values 0 to 5.
        if (start-end!=Integer.MIN_VALUE
            && ((start<=end && start-end<=0) || (start>=end && start-end>=0)) // check length
            && Math.abs(end-start) <= Integer.MAX_VALUE // check number of numbers in set
            && (2L*offset+1L)*divisor >= Math.abs((long)end-start)) { // full set in one interval
            divisor = Math.abs(end-start);
            offset = 0;
        }

        this.start = start;
        this.end = end;
        this.offset = offset;
        this.divisor = divisor;
    }

    /** segment iterator */
    public SegmentIntegerIterator(int start, int end, int offset) {
        this(start, end, offset, 1);
    }

    public SegmentIntegerIterator(int start, int end) {
        this(start, end, 0, 1);
    }

    public SegmentIntegerIterator(SegmentIntegerIterator source) {
        this.start = source.start;
        this.end = source.end;
        this.offset = source.offset;
        this.divisor = source.divisor;
        this.index = source.index;
        this.subindex = source.subindex;
    }

    @Override
    public Object clone() {
        return new SegmentIntegerIterator(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SegmentIntegerIterator)) {
            return false;
        }
        SegmentIntegerIterator obj = (SegmentIntegerIterator)o;
        return index == obj.index && subindex == obj.subindex
            && start == obj.start && end == obj.end
            && offset == obj.offset && divisor == obj.divisor;
    }

    @Override
    public int value() {
        if (index == 0) {
            // At the ends only one side is visited, walking inward.
            return start+subindex*(start<=end ? 1 : -1);
        } else if (index == divisor) {
            return end-subindex*(start<=end ? 1 : -1);
        } else {
            // The anchor is computed in long so that end-start cannot overflow; subindex 0,1,2,3,4
            // maps to offsets 0,-1,1,-2,2.
            return (int)(start+(((long)end-start))*index/divisor +
                         (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2));
        }

    }

    @Override
    public boolean stop() {
        return index > divisor || index < 0;
    }

    @Override
    public void shift() {
        // End neighbourhoods yield offset+1 values and interior ones 2*offset+1. Example: 0..100
        // with offset 2 and divisor 2 yields 0,1,2, then 50,49,51,48,52, then 100,99,98.
        subindex++;
        // subindex is jump index
        // jump buffer = jump over gap - interval length if jump over
        if ((index ==0 || index == divisor) && subindex > offset) {
            index++;
            subindex = 0;
        } else if (subindex > 2*offset) {
            index++;
            subindex = 0;
        }
    }

    @Override
    public int hashCode() {
        return index + 3 * subindex + 5 * start +
            7 * end + 11 * offset + 13 * divisor;
    }
}
