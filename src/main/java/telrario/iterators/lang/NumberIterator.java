package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

/**
 * Iterates over an array of Number values, copying each one so later changes to the caller's
 * objects are not seen.
 */
public class NumberIterator extends AbstractIterator
	implements Iterator 
{
    /**
     * <p>
     * Clones the number. The returned value must be cast to 
     * the type of the original 
     * object if it is required to treat it as the original type.
     * </p>
     * @param n
     * @return
     */
    public static Number cloneNumber(Number n)
    {
	// Null stays null; a Number subtype outside the listed ones also returns null.
	if (n == null)
	    return null;
        if (n instanceof Byte)
            return new Byte(n.byteValue());
        if (n instanceof Short)
            return new Short(n.shortValue());
        if (n instanceof Integer)
            return new Integer(n.intValue());
        if (n instanceof Long)
            return new Long(n.longValue());
        if (n instanceof Float)
            return new Float(n.floatValue());
        if (n instanceof Double)
            return new Double(n.doubleValue());
        // Rebuilt from the two's-complement bytes, which keeps both value and sign.
        if (n instanceof java.math.BigInteger)
            return new java.math.BigInteger(((java.math.BigInteger)n).toByteArray());
        // Keeps the unscaled value and scale, so the copy has the same scale, not only an equal
        // value.
        if (n instanceof java.math.BigDecimal)
            return new java.math.BigDecimal(((java.math.BigDecimal)n).unscaledValue(), 
                        ((java.math.BigDecimal)n).scale());
        return null;
    }

    /**
     * Default values; entries 6, 11 and 12 are filled in by the static block below.
     */
    public static Number [] defaultValues = {
        null,
        new Byte((byte)-Byte.MAX_VALUE),
	new Short((short)0),
        new Integer(Integer.MIN_VALUE),
        new Double(Double.MIN_VALUE),
        new Long(Long.MAX_VALUE - 1),
        null,
        new Float(Float.POSITIVE_INFINITY), 
        new Double(Double.NaN),
        new Integer(739016704 + 31),
        new Double(1.286492e-85),
        null,
        null
    };
    
    static {
	try {
            // Entry 6 is the same object as entry 3.
            defaultValues[6] = defaultValues[3];
	    // If parsing fails the remaining entries stay null.
	    defaultValues[11] = new java.math.BigInteger("829431735066921579304918267384910539");
	    defaultValues[12] = new java.math.BigDecimal(
                    "-3095812250763.0047623943602193863754018347e-1872");
	} catch (NumberFormatException e) {
	}	
    }
    
    /**
     * Default iterators share this public static array, so a change to it is seen by every
     * default-built iterator.
     */
    protected Number [] values = defaultValues;
    
    protected int index = 0;
    
    /**
     * <p>
     * Creates an iterator with default values array.
     * </p>
     */
    public NumberIterator()
    {
    }
    
    /**
     * <p>
     * Creates an iterator over copies of the given values.
     * </p>
     *
     * @param   values
     */
    public NumberIterator( Number[] values )
    {
        if (values == null)
	    throw new IllegalArgumentException("Argument should not be null");
	// Null elements are kept as null.
	this.values = new Number[values.length];
	for (int i = 0; i < values.length; i++)
                this.values[i] = values[i] == null? 
                    null:
                    cloneNumber(values[i]);
    }
    
    /**
     * <p>
     * Copy constructor.
     * </p>
     *
     * @param   right
     */
    public NumberIterator(NumberIterator right)
    {
        index = right.index;
	// The copy gets its own array of copied numbers, so addNumber on either iterator does not
	// change the other.
	values = new Number[right.values.length];
	for (int i = 0; i < values.length; i++)
                values[i] = right.values[i] == null? 
                    null:
                    cloneNumber(right.values[i]);
    }
    
    /**
     * <p>
     * Extends the iterator with a new value.
     * </p>
     *
     * @param n
     */
    public void addNumber(Number n)
    {
        // Each append copies the whole array, so adding n values one by one costs quadratic time.
        Number [] newValues = new Number[values.length + 1];
        System.arraycopy(values, 0, newValues, 0, values.length);
        newValues[values.length] = cloneNumber(n);
        values = newValues;
    }
    
    /**
     * <p>
     * Clones the iterator.
     * </p>
     *
     * @return
     */
    public Object clone()
    {
        return new NumberIterator(this);
    }
    
    /**
     * <p>
     * Shifts the iterator to the next value.
     * </p>
     */
    public void shift()
    {
        index++;
    }
    
    /**
     * <p>
     * Returns the value of the iterator.
     * </p>
     *
     * @return
     */
    public Number value()
    {
        // Throws ArrayIndexOutOfBoundsException if called after stop() returns true.
        return values[index];
    }
    
    /**
     * <p>
     * Tests if the iterator is exhausted and no more values
     * are in the iterator.
     * </p>
     *
     * @return
     */
    public boolean stop()
    {
        //check ranges
        return index >= values.length;
    }
    
    /**
     * <p>
     * Tests for equality.
     * </p>
     *
     * @param	right
     * @return
     */
    public boolean equals(Object right)
    {
        if (!(right instanceof NumberIterator))
            return false;
        NumberIterator obj = (NumberIterator)right;
        if (index != obj.index)
            return false;
        if (values.length != obj.values.length)
            return false;
        // Elements are compared with equals, so a Double and a Long of equal value are not equal.
        for (int i = 0; i < values.length; i++)
	    if (values[i] == null && obj.values[i] != null ||
		values[i] != null && !values[i].equals(obj.values[i]))
                return false;
        return true;
    }
    
    /**
     * <p>
     * Converts this object to string.
     * </p>
     *
     * @return
     */
    public String toString()
    {
        if (stop())
            return "<exhausted>";
        return "" + value();
    }
    
    /**
     * <p>
     * Returns the next value of the iterator. Hence
     * the iterator is required support the Iterator
     * interface.
     * </p>
     *
     * @return
     */
    public Object next()
    {
        // The value is read before the shift.
        Object result = value();
        shift();
        return result;
    }
    
    /**
     * <p>
     * Returns a hash code. 
     * </p>
     *
     * @return
     */
    public int hashCode()
    {
        int result = index;
        for (int i = 0; i < values.length; i++)
            result += (values[i] == null ? 0 : values[i].hashCode()) * i;
        return result;
    }
}
