/*
 * Produces Long objects from a copied array first and, after the array runs out, from a wrapped
 * ILongIterator. index walks the array; past its end, shift advances only the wrapped iterator.
 * stop() is true only once each source that is present is finished. At least one of values and it
 * is always non-null, since every constructor and setter keeps that so. next() hands back the
 * current value and then shifts.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class LongObjectIterator extends AbstractIterator implements Iterator {

    /**
     * Entry 3 becomes the very Long object stored in entry 1, set by the static block after the
     * array is built.
     */
    public static Long[] defaultValues = new Long[]{null, new Long(-Long.MAX_VALUE), new Long(0L), null};
    static {
        defaultValues[3] = defaultValues[1];
    }

    /**
     * With the default constructor the shared static array itself is used, not a copy; this class
     * replaces the field but never writes into it.
     */
    protected Long[] values = defaultValues;

    protected ILongIterator it = new ArrayLongIterator();

    protected int index = 0;

    public LongObjectIterator() {
    }

    public LongObjectIterator(Long[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        this.values = new Long[values.length];
        it = null;

        // A new array is filled so the caller's array can change afterwards without affecting this
        // one; nulls are kept.
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i] == null ? null : new Long(values[i].longValue());
        }
    }

    public LongObjectIterator(ILongIterator it) {
        if (it == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        values = null;
        // A clone is stored, so the caller's iterator keeps its own position.
        this.it = (ILongIterator) it.clone();
    }

    public LongObjectIterator(Long[] values, ILongIterator it) {
        if (values == null && it == null) {
            throw new IllegalArgumentException("Both arguments should not be null");
        }

        // A null argument leaves its field null, as in the one-argument constructors.
        if (values != null) {
            this.values = new Long[values.length];

            for (int i = 0; i < values.length; i++) {
                this.values[i] = values[i] == null ? null : new Long(values[i].longValue());
            }
        } else {
            this.values = null;
        }

        this.it = it == null ? null : (ILongIterator) it.clone();
    }

    /**
     * Swaps only the fallback source; index and the array are left alone.
     */
    public void setValueIterator(ILongIterator it) {
        if (it == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }

        this.it = (ILongIterator) it.clone();
    }

    public void setArray(Long[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }

        this.values = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i] == null ? null : new Long(values[i].longValue());
        }
    }

    public LongObjectIterator(LongObjectIterator other) {
        index = other.index;
        it = other.it == null ? null : (ILongIterator) other.it.clone();

        if (other.values == null) {
            values = null;
            return;
        }

        values = new Long[other.values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = other.values[i] == null ? null : new Long(other.values[i].longValue());
        }
    }

    public Object clone() {
        return new LongObjectIterator(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof LongObjectIterator)) {
            return false;
        }

        LongObjectIterator obj = (LongObjectIterator) o;
        if (index != obj.index) {
            return false;
        }

        if (it == null) {
            if (obj.it != null) {
                return false;
            }
        } else if (!it.equals(obj.it)) {
            return false;
        }

        if (values == null) {
            return obj.values == null;
        }

        if (values != null && obj.values == null) {
            return false;
        }

        if (values.length != obj.values.length) {
            return false;
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                if (obj.values[i] != null) {
                    return false;
                }
            } else if (!values[i].equals(obj.values[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null both for a null array entry and when everything is used up with it null; stop()
     * distinguishes the two.
     */
    public Long value() {
        if (values != null && index < values.length) {
            return values[index];
        }
        if (it != null) {
            return new Long(it.value());
        }
        return null;
    }

    public boolean stop() {
        if (it == null) {
            // Safe to read values.length here, because no path leaves both it and values null.
            return index >= values.length;
        }
        if (values == null) {
            return it.stop();
        }
        return index >= values.length && it.stop();
    }

    /**
     * Example: values {4} and it yielding 9. The first shift moves index to 1, so value() turns to
     * 9, and each later shift calls it.next().
     */
    public void shift() {
        if (values != null && index < values.length) {
            index++;
        } else if (it != null) {
            it.next();
        }
    }

    public String toString() {
        if (stop()) {
            return "<exhausted>";
        }
        return "" + value();
    }

    public Object next() {
        Object result = value();
        shift();
        return result;
    }

    /**
     * Example: index 0 and values {2, 3} give 0 + 2*0 + 3*1 = 3 before it.hashCode() is added. The
     * cast keeps only the low 32 bits of each long product.
     */
    public int hashCode() {
        int result = index;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    result += (int) (values[i].longValue() * i);
                }
            }
        }
        if (it != null) {
            result += it.hashCode();
        }
        return result;
    }

}
