package telrario.iterators.lang;

import java.util.Vector;

/**
 * Iterates over an array of objects; unlike NumberIterator the objects and the array passed in are
 * used as they are, not copied.
 */
public class ObjectIterator extends AbstractObjectIterator
	implements IObjectIterator 
{
    public static Object [] defaultValues = {
        null,
        new Object(),
        new Character(Character.MAX_VALUE),
        new Integer(Integer.MAX_VALUE),
        null,
        new Character(Character.MAX_VALUE),
        null,
        "\u041f72jFb#8a{u W>j\u0434\u042b='",
        new Vector<>(18, 15),
        null
    };

    static {
	// Entries 2 and 4 are the same Character instance.
	defaultValues[4] = defaultValues[2];
	try {
	    // If the lookup fails the error is printed and entry 6 stays null.
	    defaultValues[6] = Class.forName("java.lang.Object");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Default iterators share this public static array with no copy.
     */
    protected Object [] values = defaultValues;
    
    protected int index = 0;
    
    /**
     * Creates an iterator with default values array.
     */
    public ObjectIterator()
    {
    }
    
    /**
     * Creates an iterator over the given values.
     *
     * @param   values
     */
    public ObjectIterator(Object [] values)
    {
        if (values == null)
	    throw new IllegalArgumentException("Argument should not be null");
	// The array is kept by reference, so later writes by the caller show through this iterator.
	this.values = values;
    }
    
    /**
     * Copy constructor.
     *
     * @param   right
     */
    public ObjectIterator(ObjectIterator right)
    {
        index = right.index;
	// The array is shared with the source iterator until either one calls addObject, which swaps
	// in a new array.
	values = right.values;
    }
    
    /**
     * Extends the iterator with a new value.
     *
     * @param n
     */
    public void addObject(Object n)
    {
        Object [] newValues = new Object[values.length + 1];
        System.arraycopy(values, 0, newValues, 0, values.length);
        newValues[values.length] = n;
        values = newValues;
    }
    
    /**
     * Clones the iterator.
     *
     * @return
     */
    public synchronized Object clone()
    {
        return new ObjectIterator(this);
    }
    
    /**
     * Shifts the iterator to the next value.
     */
    public synchronized void shift()
    {
        index++;
    }
    
    /**
     * Returns the value of the iterator.
     *
     * @return
     */
    public Object value()
    {
        // Fails with ArrayIndexOutOfBoundsException once stop() is true.
        return values[index];
    }
    
    /**
     * Tests if the iterator is exhausted and no more values
     * are in the iterator.
     *
     * @return
     */
    public boolean stop()
    {
        //check ranges
        return index >= values.length;
    }
    
    /**
     * Tests for equality.
     *
     * @param	right
     * @return
     */
    public boolean equals(Object right)
    {
        if (!(right instanceof ObjectIterator))
            return false;
        ObjectIterator obj = (ObjectIterator)right;
        if (index != obj.index)
            return false;
        if (values.length != obj.values.length)
            return false;
        for (int i = 0; i < values.length; i++)
	    if (values[i] == null && obj.values[i] != null ||
		values[i] != null && !values[i].equals(obj.values[i]))
                return false;
        return true;
    }
    
    /**
     * Returns a hash code. 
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
