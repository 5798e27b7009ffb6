/*
 * Chains several IIntegerIterator sources into one sequence of ints, reading each source to its
 * end before moving on. items holds the sources in visiting order and index names the one in use.
 * shift, value and stop each pass over null or exhausted items from index onward. The add methods
 * append sources and removeItem drops one not yet passed, so both work mid-iteration. Copies
 * deep-clone every item, so a copy advances on its own.
 */
package telrario.iterators.lang;

public class IntegerIterator extends AbstractIntegerIterator implements IIntegerIterator {

    /**
     * Public, static and not final, so this one array is shared by every reader and any caller can
     * overwrite its entries.
     */
    public static int[] defaultValues = new int[]{
                Integer.MIN_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, Integer.MAX_VALUE - 1, 0, 1, -1, -129, 128, -32769, 32768, -2147483076, 2147154700, -2073582013, 2040758664};

    protected IIntegerIterator[] items = new IIntegerIterator[]{new ArrayIntegerIterator()};

    /**
     * Position in items of the source in use; it only ever grows, and reaching items.length means
     * every source is done.
     */
    protected int index = 0;

    public IntegerIterator() {
    }

    public IntegerIterator(int[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        items = new IIntegerIterator[]{new ArrayIntegerIterator(values)};
    }

    public IntegerIterator(int start, int end, int offset, int divisor) {
        items = new IIntegerIterator[]{new SegmentIntegerIterator(start, end, offset, divisor)};
    }

    public IntegerIterator(int point, int offset) {
        items = new IIntegerIterator[]{new NeighbourhoodIntegerIterator(point, offset)};
    }

    /**
     * The array is kept as given, not copied, so its iterators are the ones advanced here and
     * later writes by the caller show through.
     */
    public IntegerIterator(IIntegerIterator[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        items = values;
    }

    public void addSegment(int start, int end, int offset, int divisor) {
        // Each add grows items by one and places the new source last. If the iterator had already
        // stopped, index equals the old length and now names the new item, so stop() turns false
        // again.
        IIntegerIterator[] newItems = new IIntegerIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new SegmentIntegerIterator(start, end, offset, divisor);
        items = newItems;
    }

    public void addSegment(int start, int end, int offset) {
        addSegment(start, end, offset, 1);
    }

    public void addSegment(int start, int end) {
        addSegment(start, end, 0, 1);
    }

    public void addPoint(int point, int offset) {
        IIntegerIterator[] newItems = new IIntegerIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new NeighbourhoodIntegerIterator(point, offset);
        items = newItems;
    }

    public void addArray(int[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        IIntegerIterator[] newItems = new IIntegerIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[items.length] = new ArrayIntegerIterator(values);
        items = newItems;
    }

    public void addIterator(IIntegerIterator it) {
        if (it == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        IIntegerIterator[] newItems = new IIntegerIterator[items.length + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        // The argument is cloned so this iterator never advances the caller's one.
        newItems[items.length] = (IIntegerIterator) it.clone();
        items = newItems;
    }

    public void removeItem(int index) {
        // Only items at or after the current index can go; a smaller or out-of-range index is
        // silently ignored. Example: removing 1 from [A, B, C] with index 1 leaves [A, C] with C
        // in use.
        if (index >= this.index && index < items.length) {
            IIntegerIterator[] newItems = new IIntegerIterator[items.length - 1];
            System.arraycopy(items, 0, newItems, 0, index);
            System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
            items = newItems;
        }
    }

    public IntegerIterator(IntegerIterator other) {
        index = other.index;
        items = new IIntegerIterator[other.items.length];
        for (int i = 0; i < items.length; i++) {
            if (other.items[i] != null) {
                items[i] = (IIntegerIterator) other.items[i].clone();
            }
        }
    }

    public Object clone() {
        return new IntegerIterator(this);
    }

    /**
     * Example: items [A exhausted, B], index 0. The first loop moves index to 1 and B is advanced.
     * If that used B up, the second loop moves index to 2, past the end.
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
     * Callers must check stop() first: when every item is done, index reaches items.length and the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    public int value() {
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
        // Scans with a local copy so that asking whether anything is left never moves index.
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
        if (!(o instanceof IntegerIterator)) {
            return false;
        }
        IntegerIterator obj = (IntegerIterator) o;
        // Position and item count must match before the slots are compared one by one; a null slot
        // matches only a null slot.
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
        // Sums the items' hashes and leaves out index; equal iterators have equal items, so they
        // still hash alike.
        int result = 0;
        for (int i = 0; i < items.length; i++) {
            result += items[i]==null?0:items[i].hashCode();
        }
        return result;
    }

}
