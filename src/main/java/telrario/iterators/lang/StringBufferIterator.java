/*
 * Yields StringBuffer values, first from an array of buffers and then from a backing string
 * iterator whose strings are wrapped in new buffers. Buffers passed in are copied through
 * toString, so later edits to the caller's buffers do not reach this iterator. index walks the
 * array, shift moves on to the iterator only after the array is used up, and next() returns
 * value() and then shifts. equals and hashCode work on buffer contents, because StringBuffer
 * itself compares by identity.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class StringBufferIterator
extends AbstractIterator
implements Iterator {
	/**
	 * After the static block, element 3 is the same buffer object as element 1.
	 */
	public static StringBuffer defaultValues[] = {null, new StringBuffer(""), new StringBuffer(""), null};
	static {
		defaultValues[3] = defaultValues[1];
	}
	protected StringBuffer values[] = defaultValues;
	/**
	 * Source used after the array: a StringIterator, whose own default holds a single
	 * ArrayStringIterator.
	 */
	protected IStringIterator it = new StringIterator();
	protected int index = 0;

	public StringBufferIterator() {}

	public StringBufferIterator(StringBuffer values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = new StringBuffer[values.length];
		this.it = null;
		for (int i = 0; i < values.length; i++) {
			this.values[i] = (values[i] == null ? null : new StringBuffer(values[i].toString()));
		}
	}

	public StringBufferIterator(IStringIterator it) {
		if (it == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = null;
		this.it = (IStringIterator)it.clone();
	}

	/**
	 * Either argument may be null but not both; the array is copied buffer by buffer and the
	 * iterator is cloned.
	 */
	public StringBufferIterator(StringBuffer values[], IStringIterator it) {
		if (values == null && it == null) throw new IllegalArgumentException("Both arguments should not be null");
		if (values != null) {
			this.values = new StringBuffer[values.length];
			for (int i = 0; i < values.length; i++) {
				this.values[i] = (values[i] == null ? null : new StringBuffer(values[i].toString()));
			}
		} else {
			this.values = null;
		}
		this.it = (it == null ? null : (IStringIterator)it.clone());
	}

	public void setValueIterator(IStringIterator it) {
		if (it == null) throw new IllegalArgumentException("Argument should not be null");
		this.it = (IStringIterator)it.clone();
	}

	/**
	 * Replaces the array without resetting index, so an index at or past the new length sends
	 * reads to the iterator.
	 */
	public void setArray(StringBuffer values[]) {
		if (values == null) throw new IllegalArgumentException("Argument should not be null");
		this.values = new StringBuffer[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = (values[i] == null ? null : new StringBuffer(values[i].toString()));
		}
	}

	public StringBufferIterator(StringBufferIterator r) {
		this.index = r.index;
		this.it = (r.it == null ? null : (IStringIterator)r.it.clone());
		if (r.values == null) { this.values = null; return; }
		this.values = new StringBuffer[r.values.length];
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = (r.values[i] == null ? null : new StringBuffer(r.values[i].toString()));
		}
	}

	public Object clone() {
		return new StringBufferIterator(this);
	}

	public boolean equals(Object o) {
		if (!(o instanceof StringBufferIterator)) return false;
		StringBufferIterator obj = (StringBufferIterator)o;
		if (this.index != obj.index) return false;
		if ((this.it == null && obj.it != null) || (this.it != null && !this.it.equals(obj.it))) return false;
		if (this.values == null) return obj.values == null;
		if (this.values != null && obj.values == null) return false;
		if (this.values.length != obj.values.length) return false;
		for (int i = 0; i < this.values.length; i++) {
			// Compares contents through toString, because two StringBuffers with the same text are
			// not equal under StringBuffer.equals.
			if ((this.values[i] == null && obj.values[i] != null) || (this.values[i] != null && (obj.values[i] == null || !this.values[i].toString().equals(obj.values[i].toString())))) return false;
		}
		return true;
	}

	/**
	 * Array elements are returned as the stored buffers themselves, so a caller who edits one
	 * changes later reads and equals. Iterator strings are wrapped in a fresh buffer on each call,
	 * and a null string gives null.
	 */
	public StringBuffer value() {
		if (this.values != null && this.index < this.values.length) return this.values[this.index];
		if (this.it != null) return (this.it.value() == null ? null : new StringBuffer(this.it.value()));
		return null;
	}

	/**
	 * With both sources present, exhausted only when the array index is past the end and the
	 * iterator has stopped.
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

	public int hashCode() {
		int r = this.index;
		if (this.values != null) {
			for (int i = 0; i < this.values.length; i++) {
				// Each element's text hash is weighted by its position, so element 0 contributes
				// nothing.
				if (this.values[i] != null) r += this.values[i].toString().hashCode() * i;
			}
		}
		if (this.it != null) r += this.it.hashCode();
		return r;
	}
}
