/*
 * Walks a char array by an index: value() reads the current element, shift() advances, and stop()
 * turns true once the index reaches the length. next() comes from the base class. equals() and
 * hashCode() both depend on the position as well as the contents.
 */
package telrario.iterators.lang;

/**
 * Iterates a char array from index up to its length. The array is shared with the caller and with
 * copies.
 */
public class ArrayCharacterIterator extends
                AbstractCharacterIterator implements
                ICharacterIterator
{
    protected char[] values = CharacterIterator.defaultValues;
    protected int index = 0;

    public ArrayCharacterIterator()
  {
    }

    public ArrayCharacterIterator(char[] values)
  {
        // A null array becomes an empty one, so stop() is true at once.
        if(values!=null) this.values = values;
        else this.values = new char[0];
    }

    public ArrayCharacterIterator(ArrayCharacterIterator r)
  {
        if(r!=null)
      {
            this.values = r.values;
            this.index = r.index;
        } else {
            this.values = new char[0];
        }
    }

    public Object clone()
    {
        return new ArrayCharacterIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayCharacterIterator)) return false;
        ArrayCharacterIterator obj = (ArrayCharacterIterator)o;
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if(values[i]!=obj.values[i]) return false;
        }
        return true;
    }

    /**
     * Past the end this throws ArrayIndexOutOfBoundsException, so callers check stop() first.
     */
    public char value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        // Example: index 1 over {'a'} gives 113, then 339, then 339 + 97 = 436.
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            r+=values[i];
        }
        return r;
    }
}
