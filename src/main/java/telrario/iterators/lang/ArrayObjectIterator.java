/*
 * Steps through an Object array with a cursor: value() returns the element at the cursor, shift()
 * moves on, and stop() is true once the cursor reaches the length. Unlike the primitive versions,
 * the copy constructor allocates a fresh array, so a clone's array is separate while its elements
 * are shared.
 */
package telrario.iterators.lang;

public class ArrayObjectIterator extends
                AbstractObjectIterator implements
                IObjectIterator
{
    protected Object[] values = ObjectIterator.defaultValues;
    protected int index = 0;

    public ArrayObjectIterator()
  {
    }

    public ArrayObjectIterator(Object[] values)
  {
        if(values!=null) this.values = values;
        else this.values = new Object[0];
    }

    public ArrayObjectIterator(ArrayObjectIterator r)
  {
        if(r!=null)
      {
            this.index = r.index;
            // Only the array is new; System.arraycopy copies references, so the elements are the
            // same objects.
            values = new Object[r.values.length];
            System.arraycopy(r.values, 0, values, 0, values.length);
        } else {
            this.values = new Object[0];
        }
    }

    public Object clone()
    {
        return new ArrayObjectIterator(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof ArrayObjectIterator)) return false;
        ArrayObjectIterator obj = (ArrayObjectIterator)o;
        if(index!=obj.index) return false;
        if(values.length!=obj.values.length) return false;
        for(int i=0; i<values.length; i++)
        {
            // A null entry matches only null; otherwise the element's own equals decides.
            if((values[i]==null && obj.values[i]!=null) ||
               (values[i]!=null && !values[i].equals(obj.values[i])))
          {
                return false;
            }
        }
        return true;
    }

    public Object value(){ return values[index]; }
    public boolean stop(){ return index>=values.length; }
    public void shift() { ++index; }
    public int hashCode()
    {
        int r = 113*index;
        for(int i=0; i<values.length; ++i)
        {
            r*=3;
            r+= values[i]==null?0:values[i].hashCode();
        }
        return r;
    }
}
