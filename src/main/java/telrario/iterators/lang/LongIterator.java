/*
 * Joins a list of ILongIterator sources into one run of longs, draining each in turn. index marks
 * the source now read in items. shift, value and stop all step past null or finished sources from
 * there. Sources appended by the add methods are read after the existing ones, and removeItem
 * affects only sources not yet reached. The copy constructor clones each source, so copies never
 * share position.
 */
package telrario.iterators.lang;

public class LongIterator extends AbstractLongIterator implements ILongIterator {

    /**
     * A public, mutable static array: every user of the field sees the same array, and any code
     * may change its entries.
     */
    public static long[] defaultValues = new long[]{
                Long.MIN_VALUE, Long.MAX_VALUE, -Long.MAX_VALUE, Long.MAX_VALUE - 1, 0L, 1, -1, -129, 128, -32769, 32768, -2147483649L, 2147483648L, -9223372036854441574L, 9216242210951556860L, -8983697233145254149L};

    protected ILongIterator[] items = new ILongIterator[]{new ArrayLongIterator()};

    /**
     * Index of the source being read; nothing here decreases it, and items.length means all
     * sources are spent.
     */
    protected int index = 0;

    public LongIterator() {
    }

    public LongIterator(long[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        items = new ILongIterator[]{new ArrayLongIterator(values)};
    }

    public LongIterator(long start, long end, int offset, int divisor) {
        items = new ILongIterator[]{new SegmentLongIterator(start, end, offset, divisor)};
    }

    public LongIterator(long point, int offset) {
        items = new ILongIterator[]{new NeighbourhoodLongIterator(point, offset)};
    }

    /**
     * Stores the caller's array itself, so its iterators are advanced by this object and changes
     * the caller makes to the array are seen here.
     */
    public LongIterator(ILongIterator[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        items = values;
    }

    public void addSegment(long start, long end, int offset, int divisor) {
        // items grows by one slot per call, and the new source is read last. After exhaustion
        // index sits at the old length, which is exactly the new slot, so iteration resumes with
        // it.
        ILongIterator[] newItems = new ILongIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new SegmentLongIterator(start, end, offset, divisor);
        items = newItems;
    }

    public void addSegment(long start, long end, int offset) {
        addSegment(start, end, offset, 1);
    }

    public void addSegment(long start, long end) {
        addSegment(start, end, 0, 1);
    }

    public void addPoint(long point, int offset) {
        ILongIterator[] newItems = new ILongIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new NeighbourhoodLongIterator(point, offset);
        items = newItems;
    }

    public void addArray(long[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        ILongIterator[] newItems = new ILongIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new ArrayLongIterator(values);
        items = newItems;
    }

    public void addIterator(ILongIterator it) {
        if (it == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        ILongIterator[] newItems = new ILongIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        // The argument is cloned so this iterator never advances the caller's one.
        newItems[items.length] = (ILongIterator) it.clone();
        items = newItems;
    }

    public void removeItem(int index) {
        // Sources before index are never removed, and an index outside the array does nothing.
        // Example: [A, B, C] with index 0, removing 2 leaves [A, B].
        if (index >= this.index && index < items.length) {
            ILongIterator[] newItems = new ILongIterator[items.length - 1];
            System.arraycopy(items, 0, newItems, 0, index);
            System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
            items = newItems;
        }
    }

    public LongIterator(LongIterator other) {
        index = other.index;
        items = new ILongIterator[other.items.length];
        for (int i = 0; i < items.length; i++) {
            if (other.items[i] != null) {
                items[i] = (ILongIterator) other.items[i].clone();
            }
        }
    }

    public Object clone() {
        return new LongIterator(this);
    }

    /**
     * Example: items [A, B] with A at its last value and index 0. A is advanced and runs out, so
     * the second loop moves index to 1 and B is in use.
     */
    public void shift() {
        while (index < items.length) {
            if (items[index] == null || items[index].stop()) {
                index++;
            } else {
                break;
            }
        }
        if (index < items.length) {
            items[index].next();
        }
        while (index < items.length) {
            if (items[index] == null || items[index].stop()) {
                index++;
            } else {
                break;
            }
        }
    }

    /**
     * stop() must be false first; otherwise index ends at items.length and items[index] throws
     * ArrayIndexOutOfBoundsException.
     */
    public long value() {
        while (index < items.length) {
            if (items[index] == null || items[index].stop()) {
                index++;
            } else {
                break;
            }
        }
        return items[index].value();
    }

    public boolean stop() {
        // Uses a local counter so the check leaves index unchanged.
        int i = index;
        while (i < items.length) {
            if (items[i] == null || items[i].stop()) {
                i++;
            } else {
                break;
            }
        }

        if (i >= items.length) {
            return true;
        }

        return false;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LongIterator)) {
            return false;
        }
        LongIterator obj = (LongIterator) o;
        // Iterators at different positions or with different source counts are never equal; slots
        // then compare pairwise, with null equal only to null.
        if (index != obj.index || items.length != obj.items.length) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                if (obj.items[i] != null) {
                    return false;
                } else {
                    continue;
                }
            }
            if (!items[i].equals(obj.items[i])) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // index is left out of the sum; since equal iterators have equal items, their hashes still
        // match.
        int result = 0;
        for (int i = 0; i < items.length; i++) {
            result += items[i]==null?0:items[i].hashCode();
        }
        return result;
    }

}
