/*
 * Enumerates longs from start toward end in either direction, with int offset and divisor:
 * offset+1 values inward from each end and a zigzag of 2*offset+1 values around each interior
 * anchor. shift() advances subindex and index, and stop() ends once index passes divisor. value()
 * picks one of several anchor formulas by the size of end-start, so that (end-start)*index/divisor
 * never overflows long.
 */
package telrario.iterators.lang;

/** segment - numbers between `start' and `end'
 * <p>
 * visits neighbourhoods of width offset around divisor+1 evenly spaced points
 */
public class SegmentLongIterator
    extends AbstractLongIterator
    implements ILongIterator
{
    /** left-hand side (fill from, unfilled by default) */
    protected long start = 0L;
    /** right-hand side (fill before, unfilled by default) */
    protected long end  = 0L;
    /** width */
    protected int offset = 0;
    /** (2*offset+1)*divisor is interval length */
    protected int divisor = 1;
    /** iterator index */
    protected int index = 0;
    /** jump index */
    protected int subindex = 0;

    /** segment iterator */
    public SegmentLongIterator(long start, long end, int offset, int divisor) {
        if (divisor <= 0) divisor = 1;

        if (offset < 0) offset = 0;
        if (offset > 1073741823)
            offset = 1073741823;
        // Shrinks offset, divisor or both so that (2*offset+1)*divisor stays within
        // Integer.MAX_VALUE.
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

        // The difference must not overflow and must fit in an int, since it becomes divisor and
        // each integer then gets its own anchor.
        if (start-end!=Long.MIN_VALUE
            && ((start<=end && start-end<=0) || (start>=end && start-end>=0)) // check length
            && Math.abs(end-start) <= Integer.MAX_VALUE // check numbers in set
            && (2L*offset+1L)*divisor >= Math.abs(end-start)) { // full set in one interval
            divisor = (int)Math.abs(end-start);
            offset = 0;
        }

        this.start = start;
        this.end = end;
        this.offset = offset;
        this.divisor = divisor;
    }

    /** segment iterator */
    public SegmentLongIterator(long start, long end, int offset) {
        this(start, end, offset, 1);
    }

    public SegmentLongIterator(long start, long end) {
        this(start, end, 0, 1);
    }

    public SegmentLongIterator(SegmentLongIterator source) {
        this.start = source.start;
        this.end = source.end;
        this.offset = source.offset;
        this.divisor = source.divisor;
        this.index = source.index;
        this.subindex = source.subindex;
    }

    @Override
    public Object clone() {
        return new SegmentLongIterator(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SegmentLongIterator)) {
            return false;
        }
        SegmentLongIterator obj = (SegmentLongIterator)o;
        return index == obj.index && subindex == obj.subindex
            && start == obj.start && end == obj.end
            && offset == obj.offset && divisor == obj.divisor;
    }

    @Override
    public long value() {
        if (index == 0) {
            return start+subindex*(start<=end ? 1 : -1);
        } else if (index == divisor) {
            return end-subindex*(start<=end ? 1 : -1);
        } else {
            // For a small, non-overflowing distance both factors are below 2^31, so
            // (end-start)*index stays under 2^62 and the exact formula is used. A larger
            // non-overflowing distance is divided by divisor before it is multiplied by index,
            // dropping the remainder.
            if (start-end!=Long.MIN_VALUE
                && ((start<=end && start-end<=0) || (start>=end && start-end>=0)) // check length
                && Math.abs(end-start) < Integer.MAX_VALUE // check numbers in set
                ) {
                return start+((end-start))*index/divisor +
                             (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2);
            } else if (start-end!=Long.MIN_VALUE
                       && ((start<=end && start-end<=0) || (start>=end && start-end>=0))) // check length
                return start+ ((end - start)/ divisor)*index +
                    (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2);
            else
                if (start-end == Long.MIN_VALUE) {
                    // Here end-start wraps to exactly Long.MIN_VALUE, so Long.MAX_VALUE (or
                    // MIN_VALUE when descending) stands in for the distance.
                    return start+(start<=end ?  Long.MAX_VALUE : Long.MIN_VALUE)/divisor*index +
                        (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2);
                } else {
                    // Any other overflowing distance is halved first: end/2 - start/2 fits in a
                    // long and is doubled back after the division.
                    return
                        start + ((end/2 - start/2)/ divisor)*index*2
                        + (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2);
                }
        }

    }

    @Override
    public boolean stop() {
        return index > divisor || index < 0;
    }

    @Override
    public void shift() {
        // End neighbourhoods yield offset+1 values and interior ones 2*offset+1 before index
        // advances.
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
        // The casts keep only the low 32 bits of start and end.
        return index + 3 * subindex + 5 * (int)start +
            7 * (int)end + 11 * offset + 13 * divisor;
    }
}
