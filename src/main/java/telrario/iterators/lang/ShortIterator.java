/*
 * Chains several short iterators into one stream and drains each item before moving on to the
 * next. The index field marks the current item. shift and value skip null or exhausted items from
 * there, so index never moves back, while stop only looks ahead. Items are appended as segments,
 * neighbourhood points, arrays or cloned iterators, and items not yet passed can be removed.
 * Cloning copies each item and the index, so a copy resumes where the source stands.
 */
package telrario.iterators.lang;

public class ShortIterator
extends AbstractShortIterator
implements IShortIterator {
	public static short defaultValues[] = {
		Short.MIN_VALUE, Short.MAX_VALUE, -Short.MAX_VALUE, Short.MAX_VALUE - 1, 0, 1, -1, -129, 128};
	protected IShortIterator items[] = {new ArrayShortIterator()};
	/**
	 * Current item; equals items.length once every item is exhausted.
	 */
	protected int index = 0;

	public ShortIterator() {}

	public ShortIterator(short values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.items = new IShortIterator[] { new ArrayShortIterator(values) };
	}

	public ShortIterator(short start, short end, int offset, int divisor) {
	this.items = new IShortIterator[] { new SegmentShortIterator(start, end, offset, divisor) };
	}

	public ShortIterator(short point, int offset) {
		this.items = new IShortIterator[] { new NeighbourhoodShortIterator(point, offset) };
	}

	/**
	 * Keeps the caller's array itself until an add or remove replaces it; null slots are skipped
	 * while iterating.
	 */
	public ShortIterator(IShortIterator values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.items = values;
	}

	public void addSegment(short start, short end, int offset, int divisor) {
		IShortIterator newItems[] = new IShortIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = new SegmentShortIterator(start, end, offset, divisor);
		this.items = newItems;
	}

	public void addSegment(short start, short end, int offset) {
		this.addSegment(start, end, offset, 1);
	}

	public void addSegment(short start, short end) {
		this.addSegment(start, end, 0, 1);
	}

	public void addPoint(short point, int offset) {
		IShortIterator newItems[] = new IShortIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = new NeighbourhoodShortIterator(point, offset);
		this.items = newItems;
	}

	public void addArray(short values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		IShortIterator newItems[] = new IShortIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = new ArrayShortIterator(values);
		this.items = newItems;
	}

	/**
	 * Stores a clone, so advancing the caller's iterator later does not move this item.
	 */
	public void addIterator(IShortIterator it) {
		if (it == null) throw new IllegalArgumentException("Argument should not be null");
		IShortIterator newItems[] = new IShortIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = (IShortIterator)it.clone();
		this.items = newItems;
	}

	/**
	 * Indexes below the current item or past the end are ignored. Removing the current item slides
	 * the next one into its slot: with three items and index 1, removeItem(1) leaves two items and
	 * the old third becomes current.
	 */
	public void removeItem(int index) {
		if (index < this.index || index >= this.items.length) return;
		IShortIterator newItems[] = new IShortIterator[this.items.length - 1];
		System.arraycopy(this.items, 0, newItems, 0, index);
		System.arraycopy(this.items, index + 1, newItems, index, this.items.length - index - 1);
		this.items = newItems;
	}

	public ShortIterator(ShortIterator r) {
		this.index = r.index;
		this.items = new IShortIterator[r.items.length];
		for (int i = 0; i < this.items.length; i++) {
			if (r.items[i] == null) continue;
			this.items[i] = (IShortIterator)r.items[i].clone();
		}
	}

	public Object clone() {
		return new ShortIterator(this);
	}

	/**
	 * Skips dead items so next() reaches a live one, then skips again so index rests on a live
	 * item or at items.length.
	 */
	public void shift() {
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
		if (this.index < this.items.length) {
			this.items[this.index].next();
		}
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
	}

	/**
	 * Even this read moves index past dead items. Check stop() first: with no live item left,
	 * index equals items.length and the array access throws.
	 */
	public short value() {
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
		return this.items[this.index].value();
	}

	/**
	 * Scans with a local counter and leaves index untouched.
	 */
	public boolean stop() {
		int i;
		for (i = this.index; i < this.items.length && (this.items[i] == null || this.items[i].stop()); i++) {}
		if (i >= this.items.length) return true;
		return false;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ShortIterator)) return false;
		ShortIterator obj = (ShortIterator)o;
		if (this.index != obj.index || this.items.length != obj.items.length) return false;
		for (int i = 0; i < this.items.length; i++) {
			if ((this.items[i] == null && obj.items[i] != null) || (this.items[i] != null && !this.items[i].equals(obj.items[i]))) return false;
		}
		return true;
	}

	/**
	 * Sums item hashes, with 0 for null slots; index is not included.
	 */
	public int hashCode() {
		int r = 0;
		for (int i = 0; i < this.items.length; i++) {
			r += this.items[i]==null?0:this.items[i].hashCode();
		}
		return r;
	}
}
