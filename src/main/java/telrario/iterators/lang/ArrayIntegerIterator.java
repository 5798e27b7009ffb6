/*
 * Walks an int array with a cursor: value() reads the element at the cursor, shift() moves it on
 * by one, and stop() is true once it passes the last element. Copies share the source array but
 * keep their own cursor. Equality and hashing cover both the cursor and the contents.
 */
package telrario.iterators.lang;

public class ArrayIntegerIterator extends
                AbstractIntegerIterator implements
                IIntegerIterator
{
    protected int[] values = IntegerIterator.defaultValues;
    protected int index = 0;

    public ArrayIntegerIterator()
  {
    }

    public ArrayIntegerIterator(int[] values)
  {
        // A null array becomes an empty one, so stop() is true at once.
        if(values!=null) this.values = values;
        else this.values = new int[0];
    }

    public ArrayIntegerIterator(ArrayIntegerIterator r)
  {
        if(r!=null)
      {
            this.values = r.values;
            this.index = r.index;
        } else {
            this.values = new int[0];
        }
    }

    public Object clone()
    {
        return new ArrayIntegerIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayIntegerIterator)) return false;
        ArrayIntegerIterator obj = (ArrayIntegerIterator)o;
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            if(values[i]!=obj.values[i]) return false;
        }
        return true;
    }

    public int value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        // Example: index 1 and values {2,5} give 113, then 341, then 1028; int overflow wraps.
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            r+=values[i];
        }
        return r;
    }
}
