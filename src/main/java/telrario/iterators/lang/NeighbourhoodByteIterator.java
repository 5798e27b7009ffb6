/*
 * Visits the bytes around point in the order point, point-1, point+1, point-2, point+2, out to
 * offset on each side. index counts steps in that order, value() maps a step to a byte, and
 * shift() jumps over steps that would leave the byte range.
 */
package telrario.iterators.lang;

public class NeighbourhoodByteIterator extends AbstractByteIterator implements IByteIterator {

    protected byte point = 0;

    protected int offset = 0;

    protected int index = 0;

    public NeighbourhoodByteIterator(byte point, int offset) {
        // offset is clamped to 0 up to the room on the wider side. When one side runs out, the
        // other side at that distance still fits, so a single skip in shift suffices.
        int max = Math.max(Byte.MAX_VALUE - point, point - Byte.MIN_VALUE);
        if (offset > max) {
            offset = max;
        }
        if (offset < 0) {
            offset = 0;
        }

        this.point = point;
        this.offset = offset;
    }

    public NeighbourhoodByteIterator(byte point) {
        this(point, 0);
    }

    public NeighbourhoodByteIterator(NeighbourhoodByteIterator other) {
        point = other.point;
        offset = other.offset;
        index = other.index;
    }

    public Object clone() {
        return new NeighbourhoodByteIterator(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof NeighbourhoodByteIterator)) {
            return false;
        }

        NeighbourhoodByteIterator obj = (NeighbourhoodByteIterator) o;
        return index == obj.index && point == obj.point && offset == obj.offset;
    }

    public byte value() {
        return (byte) (point + ((index % 2) == 0 ? (index / 2) : (-((index + 1) / 2))));
    }

    public boolean stop() {
        return index > 2 * offset;
    }

    public void shift() {
        index++;
        // Example: point 126, offset 3. Step 4 would be 128, so shift jumps to step 5, giving 126,
        // 125, 127, 124, 123, and the skip to step 7 then passes 2*offset.
        if ((index % 2) == 0 && point > Byte.MAX_VALUE - (index / 2) || (index % 2) == 1 && point < Byte.MIN_VALUE + ((index + 1) / 2)) {
            index++;
        }
    }

    public int hashCode() {
        return index + 3 * point + 11 * offset;
    }

}
