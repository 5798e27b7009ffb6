/*
 * Yields true then false: the cursor starts at 0, value() is true only there, and stop() turns
 * true once shift() has run twice.
 */
package telrario.iterators.lang;

import telrario.iterators.AbstractIterator;
import telrario.iterators.Iterator;

public class BooleanIterator extends AbstractIterator implements Iterator
{
    protected int index = 0;

    public BooleanIterator()
  {
    }

    /**
     * The source must not be null.
     */
    public BooleanIterator(BooleanIterator right) { this.index = right.index; }

    public synchronized Object clone()
    {
        return new BooleanIterator(this);
    }

    public synchronized void shift() { ++index; }
    public boolean value(){ return index==0; }
    public boolean   stop(){ return index >= 2; }

    public boolean equals(Object o)
    {
        if(!(o instanceof BooleanIterator)) return false;
        return index==((BooleanIterator)o).index;
    }

    public String toString()
    {
        if(stop()) return "<exhausted>";
        return ""+value();
    }

    public int hashCode() { return index; }

    /**
     * Boxes the current value before advancing. Past the end it keeps returning false, because
     * nothing here checks stop().
     */
    public Object next()
  {
        Object r = new Boolean(value());
        shift();
        return r;
    }
}
