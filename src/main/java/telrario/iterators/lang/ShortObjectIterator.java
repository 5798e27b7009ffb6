/*
 * Yields boxed Short values, first from an array of Short and then from a backing short iterator
 * once the array is used up. Either source may be null, giving array-only or iterator-only
 * iteration, but the constructors never leave both null. index walks the array, and shift hands
 * over to the iterator only once index reaches the array length. next() returns value() and then
 * calls shift().
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class ShortObjectIterator
extends AbstractIterator
implements Iterator {
	/**
	 * The static block sets element 3 to the same object as element 1, so the defaults hold one
	 * Short instance twice.
	 */
	public static Short defaultValues[] = {null, new Short((short)-Short.MAX_VALUE), new Short((short)0), null};
	static {
		defaultValues[3] = defaultValues[1];
	}
	/**
	 * The no-argument constructor keeps this static array itself, not a copy, together with an
	 * ArrayShortIterator built without arguments.
	 */
	protected Short values[] = defaultValues;
	protected IShortIterator it = new ArrayShortIterator();
	protected int index = 0;

	public ShortObjectIterator() {}

	/**
	 * Copies each element into a new Short and drops the backing iterator, so iteration ends with
	 * the array.
	 */
	public ShortObjectIterator(Short values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = new Short[values.length];
		this.it = null;
		for (int i = 0; i < values.length; i++) {
			this.values[i] = (values[i] == null ? null : new Short(values[i].shortValue()));
		}
	}

	public ShortObjectIterator(IShortIterator it) {
		if (it == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = null;
		this.it = (IShortIterator)it.clone();
	}

	public ShortObjectIterator(Short values[], IShortIterator it) {
		if (values == null && it == null) throw new IllegalArgumentException("Both arguments should not be null");
		if (values != null) {
			this.values = new Short[values.length];
			for (int i = 0; i < values.length; i++) {
				this.values[i] = (values[i] == null ? null : new Short(values[i].shortValue()));
			}
		} else {
			this.values = null;
		}
		this.it = (it == null ? null : (IShortIterator)it.clone());
	}

	public void setValueIterator(IShortIterator it) {
		if (it == null) throw new IllegalArgumentException("Argument should not be null");
		this.it = (IShortIterator)it.clone();
	}

	/**
	 * Replaces the array but keeps index: if index is already at or past the new length, the array
	 * counts as finished and values come from the iterator.
	 */
	public void setArray(Short values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = new Short[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = (values[i] == null ? null : new Short(values[i].shortValue()));
		}
	}

	public ShortObjectIterator(ShortObjectIterator r) {
		this.index = r.index;
		this.it = (r.it == null ? null : (IShortIterator)r.it.clone());
		if (r.values == null) { this.values = null; return; }
		this.values = new Short[r.values.length];
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = (r.values[i] == null ? null : new Short(r.values[i].shortValue()));
		}
	}

	public Object clone() {
		return new ShortObjectIterator(this);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ShortObjectIterator)) return false;
		ShortObjectIterator obj = (ShortObjectIterator)o;
		if (this.index != obj.index) return false;
		if ((this.it == null && obj.it != null) || (this.it != null && !this.it.equals(obj.it))) return false;
		if (this.values == null) return obj.values == null;
		if (this.values != null && obj.values == null) return false;
		if (this.values.length != obj.values.length) return false;
		for (int i = 0; i < this.values.length; i++) {
			if ((this.values[i] == null && obj.values[i] != null) || (this.values[i] != null && !this.values[i].equals(obj.values[i]))) return false;
		}
		return true;
	}

	/**
	 * While index is inside the array, returns that element, which may be null; after that it
	 * boxes the iterator's current value, and gives null only when there is no iterator.
	 */
	public Short value() {
		if (this.values != null && this.index < this.values.length) return this.values[this.index];
		if (this.it != null) return new Short(this.it.value());
		return null;
	}

	/**
	 * With both sources present, true only when index has passed the array and the iterator is
	 * exhausted as well.
	 */
	public boolean stop() {
		if (this.it == null) return this.index >= this.values.length;
		if (this.values == null) return this.it.stop();
		return this.index >= this.values.length && this.it.stop();
	}

	public void shift() {
		if (this.values != null && this.index < this.values.length) {
			this.index++;
		} else if (this.it != null) {
			this.it.next();
		}
	}

	public String toString() {
		if (this.stop()) return "<exhausted>";
		return "" + this.value();
	}

	public Object next() {
		Object r = this.value();
		this.shift();
		return r;
	}

	/**
	 * Adds index, each non-null element's low byte times its position, and the iterator's hash.
	 * Element 0 adds nothing: for values {5, 300} at index 0 the sum is 5*0 + 44*1 = 44 before the
	 * iterator hash.
	 */
	public int hashCode() {
		int r = this.index;
		if (this.values != null) {
			for (int i = 0; i < this.values.length; i++) {
				if (this.values[i] != null) r += this.values[i].byteValue() * i;
			}
		}
		if (this.it != null) r += this.it.hashCode();
		return r;
	}
}
