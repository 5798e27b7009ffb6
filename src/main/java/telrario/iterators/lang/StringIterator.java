/*
 * Chains string iterators into one stream and drains each item before moving on. index marks the
 * current item; shift, value and stop skip null or exhausted items from there, and index never
 * moves back. Single strings are merged into the first array-backed item at or after the current
 * position, while arrays and cloned iterators are appended as new items. Copies clone every item
 * and keep the index.
 */
package telrario.iterators.lang;

public class StringIterator
extends AbstractStringIterator
implements IStringIterator {
	/**
	 * The static block replaces elements 9 and 16 with the objects at 1 and 18, so each of those
	 * pairs is the same String instance.
	 */
	public static String defaultValues[] = {null, "", "", "", "\n", "", "", "", "", null, new String(""), "", "", "", "", "", null, "", ""};
	static {
		defaultValues[9] = defaultValues[1];
		defaultValues[16] = defaultValues[18];
	}
	/**
	 * Starts as one ArrayStringIterator built without arguments.
	 */
	protected IStringIterator items[] = {new ArrayStringIterator()};
	protected int index = 0;

	public StringIterator() {}

	public StringIterator(String values[]) {
		this.items = new IStringIterator[] { new ArrayStringIterator(values) };
	}

	public StringIterator(IStringIterator values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.items = values;
	}

	/**
	 * The string goes into the first ArrayStringIterator found from index onward, not into the
	 * last item. With items [A, X, B], index 0 and A an ArrayStringIterator, s is handed to A and
	 * comes before X's strings. If there is none, a new one-element item is appended, and an empty
	 * item list is replaced by that single item.
	 */
	public void addString(String s) {
		if (this.items.length > 0) {
			int i;
			for (i = this.index; i < this.items.length && !(this.items[i] instanceof ArrayStringIterator); i++) {}
			if (i >= this.items.length) {
				IStringIterator newItems[] = new IStringIterator[this.items.length + 1];
				System.arraycopy(this.items, 0, newItems, 0, this.items.length);
				newItems[this.items.length] = new ArrayStringIterator(new String[] {s});
				this.items = newItems;
			} else {
				((ArrayStringIterator)this.items[i]).addString(s);
			}
		} else {
			this.items = new IStringIterator[] { new ArrayStringIterator(new String[] {s}) };
		}
	}

	public void addArray(String values[]) {
		IStringIterator newItems[] = new IStringIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = new ArrayStringIterator(values);
		this.items = newItems;
	}

	/**
	 * Stores a clone, so the caller's iterator can move on without affecting this item.
	 */
	public void addIterator(IStringIterator it) {
		IStringIterator newItems[] = new IStringIterator[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, this.items.length);
		newItems[this.items.length] = (IStringIterator)it.clone();
		this.items = newItems;
	}

	/**
	 * Only the current item or later ones can be removed; lower or out-of-range indexes are
	 * ignored, so index stays valid.
	 */
	public void removeItem(int index) {
		if (index < this.index || index >= this.items.length) return;
		IStringIterator newItems[] = new IStringIterator[this.items.length - 1];
		System.arraycopy(this.items, 0, newItems, 0, index);
		System.arraycopy(this.items, index + 1, newItems, index, this.items.length - index - 1);
		this.items = newItems;
	}

	public StringIterator(StringIterator r) {
		this.index = r.index;
		this.items = new IStringIterator[r.items.length];
		for (int i = 0; i < this.items.length; i++) {
			if (r.items[i] == null) continue;
			this.items[i] = (IStringIterator)r.items[i].clone();
		}
	}

	public Object clone() {
		return new StringIterator(this);
	}

	/**
	 * Skip, advance the current live item, skip again: index then sits on a live item or at
	 * items.length.
	 */
	public void shift() {
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
		if (this.index < this.items.length) {
			this.items[this.index].next();
		}
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
	}

	/**
	 * Also moves index past dead items; when stop() is true, index equals items.length and the
	 * array read throws.
	 */
	public String value() {
		for ( ; this.index < this.items.length && (this.items[this.index] == null || this.items[this.index].stop()); this.index++) {}
		return this.items[this.index].value();
	}

	/**
	 * Uses a local counter, so asking does not move index.
	 */
	public boolean stop() {
		int i;
		for (i = this.index; i < this.items.length && (this.items[i] == null || this.items[i].stop()); i++) {}
		if (i >= this.items.length) return true;
		return false;
	}

	public boolean equals(Object o) {
		if (!(o instanceof StringIterator)) return false;
		StringIterator obj = (StringIterator)o;
		if (this.index != obj.index || this.items.length != obj.items.length) return false;
		for (int i = 0; i < this.items.length; i++) {
			if ((this.items[i] == null && obj.items[i] != null) || (this.items[i] != null && !this.items[i].equals(obj.items[i]))) return false;
		}
		return true;
	}

	public String toString() {
		if (this.stop()) return "<exhausted>";
		return "" + this.value();
	}

	/**
	 * Sums item hashes with 0 for null slots, ignoring index.
	 */
	public int hashCode() {
		int r = 0;
		for (int i = 0; i < this.items.length; i++) {
			r += this.items[i]==null?0:this.items[i].hashCode();
		}
		return r;
	}
}
