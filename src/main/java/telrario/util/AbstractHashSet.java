package telrario.util;

import telrario.iterators.lang.AbstractObjectIterator;
import telrario.iterators.lang.IObjectIterator;

/**
 * Hash set with a fixed number of rows that iterates elements in insertion order through a
 * circular doubly linked ring.
 */
public abstract class AbstractHashSet extends AbstractSet implements ISet {
    /** compute key's hash code;
        only the low bits selecting the hashtable row are used
    */
    protected abstract int hash(Object k);
    /** compare objects */
    protected abstract boolean equalObjects(Object o1, Object o2);
    protected abstract IList makeList();
    /** clones the set */
    public abstract Object clone();
    
    /** constructor for empty set */
    public AbstractHashSet() {}
    /** constructor for one object set */
    public AbstractHashSet(Object o) {
        // Sets up a single node that is alone in its row and forms a ring with itself.
        _size = 1;
        SetNode p = new SetNode(o);
        _items[hash(o) & (_itemsNumber-1)] = p;
        _last = p;
        p._frw = p;
        p._bkw = p;
    }
    /** copy constructor */
    public AbstractHashSet(ISet s) {
        addAll(s);
    }
    
    public void clear() {
        _size = 0;
        _last = null;
        _items = new SetNode[_itemsNumber];
    }
    
    /** returns cardinality of the set */
    public int size() {
        return _size;
    }
    
    /** adds the object to the set;
    does not replace the old object if the set already contains this object;
        returns true if the object added, and returns false otherwise */
    public boolean add(Object o) {
        // An equal object already present is kept and the argument is discarded, so the stored
        // reference does not change.
        int h = hash(o) & (_itemsNumber-1);
        
        SetNode p = _items[h];
        while (p != null)
            if (equalObjects(p._o,o))
                return false;
            else
                p = p._next;
        p = new SetNode(o);
        p._next = _items[h];
        _items[h] = p;
        
        // Size is tested before the increment; the first element becomes a ring of one.
        if (_size++ == 0) {
            p._frw = p;
            p._bkw = p;
            _last = p;
        }
        else {
            // Inserts after _last and before the oldest node, then makes it the newest, keeping
            // the ring ordered.
            p._frw = _last._frw;
            p._bkw = _last;
            _last._frw._bkw = p;
            _last._frw = p;
            _last = p;
        }
        return true;
    }
    
    /** checks the set to contain the object and returns true in this case;
        and returns false otherwise */
    public boolean contains(Object o) {
        int h = hash(o) & (_itemsNumber-1);
        
        SetNode p = _items[h];
        while (p != null) {
            if (equalObjects(p._o,o))
                return true;
            p = p._next;
        }
        return false;
    }
    
    /** removes the object from the set, if it contains the object;
        returns true if the object removed, and returns false otherwise */
    public boolean remove(Object o) {
        int h = hash(o) & (_itemsNumber-1);
        
        SetNode p = _items[h];
        SetNode q = null;
        while (p != null) {
            if (equalObjects(p._o,o)) {
                if (q == null)
                    _items[h] = p._next;
                else
                    q._next = p._next;
                // Size is tested before the decrement; removing the last element just empties the
                // ring.
                if (_size-- == 1) 
                    _last = null;
                else {
                    p._bkw._frw = p._frw;
                    p._frw._bkw = p._bkw;
                    // Keeps _last on the newest remaining element.
                    if (p == _last)
                        _last = p._bkw;
                }
                return true;
            }
            q = p;
            p = p._next;
        }
        return false;
    }
    
    /** removes objects from the set
        that do not belong to the argument set */
    public boolean retain(ISet s) {
        // Visits rows directly instead of using an iterator, so nodes can be unlinked from both
        // the row chain and the ring during the walk.
        if (s == null)
            return false;
        
        boolean res = false;
        for (int i = 0; i < _itemsNumber; ++i) {
            SetNode p = _items[i];
            SetNode q = null;
            if (null != p)
                while (p != null) {
                    if (!s.contains(p._o)) {
                        res = true;
                        if (q == null)
                            _items[i] = p._next;
                        else
                            q._next = p._next;
                        if (_size-- == 1)
                            _last = null;
                        else {
                            p._bkw._frw = p._frw;
                            p._frw._bkw = p._bkw;
                            if (p == _last)
                                 _last = p._bkw;
                        }
                        // q stays on the last kept node, so the following removal in this row
                        // still unlinks correctly.
                        p = p._next;
                    }
                    else {
                        q = p;
                        p = p._next;
                    }
                }
        }
        return res;
    }

    /** does not change the set; always returns false */
    public boolean replace(IMap m) {
        return false;
    }

    public IObjectIterator iterator() {
        return new SetIterator(this);
    }
    
    protected static class SetIterator extends AbstractObjectIterator implements IObjectIterator {
        private SetNode p = null;
        private AbstractHashSet s = null;
        
        SetIterator(AbstractHashSet s)
        {
            this.s = s;
            
            if (s._last == null)
                p = null;
            else
                p = s._last._frw;
        }
        
        // cloning constructor
        SetIterator(SetIterator r) {
            s = r.s;
            p = r.p;
        }
        
        public boolean stop() {
            if (p == null)
                return true;
            else
                return false;
        }
        
        
        public void shift() 
        {
            // Stopping at _last prevents looping around the circular ring.
            if (p == s._last)
                p = null;
            else
                p = p._frw;
        }
        
        public Object value()
        {
            return p._o;
        }
        
        public Object clone()
        {
            return new SetIterator(this);
        }
        
        
        public boolean equals(Object o)
        {
            if (!(o instanceof SetIterator))
                return false;
            SetIterator r = (SetIterator)o;
            return ((r.s == s) && (r.p == p));
        }
        
        
        public int hashCode()
        {
            return s.hashCode() + 17*System.identityHashCode(p);
        }
        
        
        /**
         * Moves to the next element before removal; if that is the oldest node, the walk has
         * wrapped and ends.
         */
        public void remove()
        {
            Object o = p._o;
            p = p._frw;
            if (p == s._last._frw)
                p = null;
            s.remove(o);
        }
    }
    
    /**
     * The row is chosen by hash(o) & (_itemsNumber-1); with 16 rows a hash of 37 selects row 5.
     * The table is never resized.
     */
    static int _itemsNumber = 1 << 4;  // hashtable items number (power of 2)
    SetNode[] _items = new SetNode[_itemsNumber];
    int _size;
    
    protected static class SetNode
    {
        Object _o;       // entry object
        
        SetNode _frw; // forward pointer in the insertion-order ring
        SetNode _bkw; // backward pointer in the insertion-order ring
        
        SetNode _next;    // intra row pointer
        
        SetNode(Object o)
        {
            _o = o;
        }
    }
    /**
     * Newest node of the ring, or null when empty; _last._frw is the oldest node.
     */
    SetNode _last;
}
