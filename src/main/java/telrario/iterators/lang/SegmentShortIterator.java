package telrario.iterators.lang;

/** segment - numbers between `start' and `end'
 * <p>
 * visits neighbourhoods of width offset around divisor+1 evenly spaced points
 */
public class SegmentShortIterator
    extends AbstractShortIterator
    implements IShortIterator
{
    /** left-hand side (fill from, unfilled by default) */
    protected short start = 0;
    /** right-hand side (fill before, unfilled by default) */
    protected short end  = 0;
    /** width */
    protected int offset = 0;
    /** (2*offset+1)*divisor is interval length */
    protected int divisor = 1;
    /** iterator index */
    protected int index = 0;
    /** jump index */
    protected int subindex = 0;

    /** segment iterator */
    public SegmentShortIterator(short start, short end, int offset, int divisor) {
        if (divisor <= 0) divisor = 1;

        if (offset < 0) offset = 0;
        // The 32767 bound keeps 2*offset+1 at most 65535.
        if (offset > Short.MAX_VALUE)
            offset = Short.MAX_VALUE;
        // short operands are promoted to int, so end-start never overflows. When the
        // neighbourhoods cover the span every value becomes a point. E.g. 0 to 6 with offset 1 and
        // divisor 2 gives divisor 6 and offset 0.
        if ((2L*offset+1)*divisor >= Math.abs(end-start)) { // full set in one interval
            divisor = Math.abs(end-start);
            offset = 0;
        }

        this.start = start;
        this.end = end;
        this.offset = offset;
        this.divisor = divisor;
    }

    /** segment iterator */
    public SegmentShortIterator(short start, short end, int offset) {
        this(start, end, offset, 1);
    }

    public SegmentShortIterator(short start, short end) {
        this(start, end, 0, 1);
    }

    public SegmentShortIterator(SegmentShortIterator source) {
        this.start = source.start;
        this.end = source.end;
        this.offset = source.offset;
        this.divisor = source.divisor;
        this.index = source.index;
        this.subindex = source.subindex;
    }

    @Override
    public Object clone() {
        return new SegmentShortIterator(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SegmentShortIterator)) {
            return false;
        }
        SegmentShortIterator obj = (SegmentShortIterator)o;
        return index == obj.index && subindex == obj.subindex
            && start == obj.start && end == obj.end
            && offset == obj.offset && divisor == obj.divisor;
    }

    @Override
    public short value() {
        if (index == 0) {
            // End points have one-sided neighbourhoods of offset+1 values toward the inside. The
            // cast returns the int sum to short.
            return (short)(start+subindex*(start<=end ? 1 : -1));
        } else if (index == divisor) {
            return (short)(end-subindex*(start<=end ? 1 : -1));
        } else {
            // Offsets 0,-1,1,-2,2 around point index for subindex 0 to 4.
            return (short)(start+(((long)end-start))*index/divisor +
                           (subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2));
        }

    }

    @Override
    public boolean stop() {
        return index > divisor;
    }

    @Override
    public void shift() {
        subindex++;
        // subindex is jump index
        // jump buffer = jump over gap - interval length if jump over
        if ((index ==0 || index == divisor) && subindex > offset) {
            // End points take offset+1 values; inner points take 2*offset+1.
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
