/*
 * Keeps a set of objects compared by reference identity, holding each one through a WeakReference
 * so the garbage collector can still reclaim members. Every node sits both in one of 16 hash
 * buckets, chained through _next, and in a circular doubly linked ring through _frw/_bkw. The
 * ring's tail is _last, so iteration runs in insertion order. Lookups, adds and removes unlink any
 * cleared node they meet in a bucket, and the iterator does the same on the ring, so _size counts
 * linked nodes rather than live objects. The static helpers build a fresh set by copying and then
 * combining.
 */
package telrario.util;

import telrario.iterators.lang.AbstractObjectIterator;
import telrario.iterators.lang.IObjectIterator;

import java.lang.ref.WeakReference;

public class WeakIdentitySet extends AbstractSet implements ISet {
    
    /**
     * Creates empty set with identity
     * and weak refs
     */ 
    public WeakIdentitySet() {}    

    /**
     * Creates set with 1 element
     */
    public WeakIdentitySet(Object o) {
        // A null element leaves the set empty; nulls are never stored.
        if (o == null) {
            return;
        }    
        _size = 1;
        SetNode p = new SetNode(o);
        // As the only node it forms a one-element ring and is also the tail.
        _items[hash(o) & (_itemsNumber - 1)] = p;
        _last = p;
        p._frw = p;
        p._bkw = p;
    }


    /**
     * Dumps every bucket, marking nodes whose referent is cleared with <!!!>, and appends a note
     * when the number of nodes walked differs from _size.
     */
    private String debug() {
        int count = 0;
        StringBuffer s = new StringBuffer("" + _size + " {");
        if (_size != 0) {
            boolean first = true;
            for (int i = 0; i < _itemsNumber; i++)
            {
                s.append("\n\n | (" + i + ")");
                SetNode p;
                if (null != (p = _items[i]))  
                    while (p != null) {
                        Object x;
                        if ((x = p._ref.get()) == null) {
                            if (!first)
                                s.append(", ");
                            else 
                                first = false;
                            s.append(p + "<!!!>");
                            count++;
                        }    
                        else {        
                            if (!first)
                                s.append(", ");
                            else 
                                first = false;
                            s.append(""+p+'<'+x+'>');
                            count++;
                        }   
                        p = p._next;
                    }
                }                    
        }        
        s.append('}');
        if (count != _size)
            s.append(" !!!ERROR, cc = " + count + ", _size = " + _size);
        return s.toString();
    }


    /** 
     * Creates set with given set as content
     */ 
    public WeakIdentitySet(ISet m) {
        // Elements arrive through the superclass's addAll.
        addAll(m);
    }

    /**
      Hashing function used for keys */
    protected int hash(Object key) {
        // Only the low four bits choose the bucket, e.g. a hash of 42 masks to bucket 10.
        return Utils.identityHash(key);
    }


    /**
     * Returns null
     */
    protected IList makeList() {
        return null;
    }
    

    // method 'stripObject' removes all links to
    // SetNodes that contain null
    // and correspond to reclaimed object 
    private void stripObject(SetNode p, SetNode q, int i) {
        // q must be p's predecessor in bucket i, or null when p is the head. p._next is left
        // intact, so callers can keep walking with p = p._next after the unlink.
        if (q == null) {
            if (p != _items[i])
                System.out.println("!!!ERORR1 in stripObject");        
            _items[i] = p._next;
        }
        else {
            if (p != q._next)
                System.out.println("!!!ERORR2 in stripObject");        
            q._next = p._next;
        }
        // Post-decrement tests the old size: if it was 1, the ring is now empty.
        if (_size-- == 1)
            _last = null;
        else {
            // Splices p out of the ring; if p was the tail, its predecessor becomes the tail.
            p._bkw._frw = p._frw;
            p._frw._bkw = p._bkw;
            if (p == _last) 
                _last = p._bkw;
        }        
    }


    // method 'stripNode' removes all links to
    // given SetNode 
    private void stripNode(SetNode p) {
       // Finds the predecessor by walking the bucket chosen from the cached _hash, because the
       // referent may already be gone. p must be linked in that bucket.
       SetNode q = _items[p._hash & (_itemsNumber - 1)];
       SetNode r = null;
       while (q != p) {
          if (q == null)
              System.out.println("!!!ERORR3 in stripNode");
          r = q;
          q = q._next;
       }
       if (r == null)
           _items[p._hash & (_itemsNumber - 1)] = p._next;
       else
           r._next = p._next;
       if (_size-- == 1)
           _last = null;
       else {
            p._bkw._frw = p._frw;
            p._frw._bkw = p._bkw;
            if (p == _last) 
                _last = p._bkw;
        }        
    }


    /** 
     * Returns a clone of current set
     */
    public Object clone() {
        // The copy holds only referents still live when it is made.
        return new WeakIdentitySet(this);
    }


    /**
     * Removes all links to reclaimed objects
     */
    public void strip() {
        if (_size == 0)
            return;        
        for (int i = 0; i < _itemsNumber; i++)
        {
            SetNode p;
            if (null != (p = _items[i])) {       
                SetNode q = null;        
                while (p != null) {
                    // After a cleared node is unlinked, q stays put, so it remains the predecessor
                    // of the next node visited.
                    if (p._ref.get() == null)
                        stripObject(p,q,i);
                    else
                        q = p;
                    p = p._next;
                }
            }
        }
    }

        

    /** 
     * Returns size
     */
    public int size() {
        return _size;
    }

    
    /** 
     * Removes all elements
     */
    public void clear() {
        // Nodes are dropped by swapping in a fresh bucket array rather than unlinking them one by
        // one.
        _size = 0;            
        _items = new SetNode[_itemsNumber];
        _last = null;
    }

    
    /** 
     * Adds given object to the set
     */
    public boolean add(Object o) {
        if (o == null)
            return false;
        int h = hash(o) & (_itemsNumber - 1);
        SetNode p = _items[h];
        SetNode q = null;
        // An empty set skips the scan entirely.
        if (_size != 0) { 
            while (p != null) {
                Object x;
                // Membership is ==, not equals. A cleared reference reads as null and is unlinked
                // in passing.
                if ((x = p._ref.get()) != null && x == o) 
                    return false;
                if (x == null) 
                    stripObject(p,q,h);
                else 
                    q = p;                    
                p = p._next;
            }
        }
        // The node is pushed at the bucket head and then spliced into the ring after _last.
        // Example: ring A,B with _last B gives C frw A and bkw B, and C becomes the tail, so
        // iteration yields A, B, C.
        p = new SetNode(o);
        p._next = _items[h];
        _items[h] = p;
        // The first node links to itself in both directions.
        if (_size++ == 0) {
            p._frw = p;
            p._bkw = p;
            _last = p;
        }
        else {
            p._frw = _last._frw;
            p._bkw = _last;
            _last._frw._bkw = p;
            _last._frw = p;
            _last = p;
        }
        return true;
    }


    /**
     * Returns true if set contains
     * given object
     */
    public boolean contains(Object o) {
        // Null is never a member, and an empty set needs no lookup.
        if (o == null || _size == 0)
            return false;        
        int h = hash(o) & (_itemsNumber - 1);
        SetNode p = _items[h];
        SetNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._ref.get()) != null && x == o) 
                return true;
            if (x == null) 
                stripObject(p,q,h);
            else 
                q = p;                    
            p = p._next;
        }
        return false;           
    }



    /**
     * Removes given object
     * Returns true if such an element exists
     * and false otherwise
     */ 
    public boolean remove(Object o) {
        if (o == null || _size == 0)
            return false;
        int h = hash(o) & (_itemsNumber - 1);
        SetNode p = _items[h];
        SetNode q = null;
        while (p != null) {
            Object x;
            // The match is unlinked with the current predecessor q, exactly as cleared nodes are.
            if ((x = p._ref.get()) != null && x == o) { 
                stripObject(p,q,h);
                return true;
            }
                
            if (x == null) 
                stripObject(p,q,h);
            else 
                q = p;
            p = p._next;
        }
        return false;           
    }


    /** 
     * Returns iterator over objects
     */
    public IObjectIterator iterator() { 
        return new WeakIdentitySetIterator(this);
    }
 


    /**
     * Returns true if set contains
     * given object
     */
    public boolean containsRef(Object k) {
        return contains(k);
    }


    /**
     * Returns true if two arbitrary object
     * contain the same references as this one
     * @param o arbitrary object
     * @see #equals
     */
    public boolean equalsByRefs(Object o) {
        return equals(o);
    }

    

    // inner class - Iterator for WeakIdentitySet 
    private static class WeakIdentitySetIterator extends AbstractObjectIterator implements IObjectIterator
    {
        private SetNode p = null;
        private WeakIdentitySet s = null;
      
        /**
         * Starts at _last._frw, the oldest node, and unlinks leading cleared nodes. Afterwards p
         * is null or points to a node whose referent was live when checked.
         */
        WeakIdentitySetIterator(WeakIdentitySet s) {
            this.s = s;
            if (s._last == null) 
                p = null;
            else
                p = s._last._frw;    
            while (p != null) {
                if (p._ref.get() == null) {
                    SetNode dead = p;
                    // Reaching the tail must end the walk; otherwise the circular ring would lead
                    // back to the head.
                    if (p == s._last)
                        p = null;
                    else
                        p = p._frw; 
                    s.stripNode(dead);
                }
                else
                    break;    
            }                      
        }          

        /**
         * Shares the set and position. Either copy may unlink nodes from the shared set.
         */
        WeakIdentitySetIterator(WeakIdentitySetIterator r) {
            s = r.s;
            p = r.p;
        }

        public boolean stop() {
            if (p == null) 
                return true;
            else
                return false;                
        }


        /**
         * Two iterators are equal only when they use the same set instance and sit on the same
         * node.
         */
        public boolean equals(Object o) {
            if (!(o instanceof WeakIdentitySetIterator))
                return false;
            WeakIdentitySetIterator r = (WeakIdentitySetIterator)o;
            return (r.s == s) && (r.p == p);
        }


        public int hashCode() {
            return s.hashCode() + 17 * System.identityHashCode(p);
        }


        /**
         * The next position is taken before the current node is unlinked. Any cleared nodes that
         * follow are then skipped and unlinked too.
         */
        public void remove() {
            SetNode q = p;
            if (p == s._last) { 
                p = null;
            } else
                p = p._frw;
            s.stripNode(q);
            while (p != null) { 
                if (p._ref.get() == null) { 
                    SetNode dead = p;
                    if (p == s._last)
                        p = null;
                    else
                        p = p._frw; 
                    s.stripNode(dead);
                }
                else
                    break;    
            }                      
        }

        /**
         * Moves one step along the ring, stopping at null after the tail, then skips and unlinks
         * cleared nodes.
         */
        public void shift() {
            if (p == s._last)
                p = null;
            else
                p = p._frw; 
            while (p != null) { 
                if (p._ref.get() == null) { 
                    SetNode dead = p;
                    if (p == s._last)
                        p = null;
                    else
                        p = p._frw; 
                    s.stripNode(dead);
                }
                else
                    break;    
            }          
        }

        /**
         * Can still return null if the referent was reclaimed after the cursor landed on it. With
         * p null, the call throws NullPointerException.
         */
        public Object value() {
            return p._ref.get();            
        }

        public Object clone() {
            return new WeakIdentitySetIterator(this);
        }
    }



    /**
     * Shared by all instances. It must stay a power of two for the bucket masking to work, and the
     * table never grows, so chains lengthen with size.
     */
    private static int _itemsNumber = 16;
    private SetNode[] _items = new SetNode[_itemsNumber];
    private int _size = 0;
    private SetNode _last = null;


    // inner structure
    private static class SetNode
    {
        /**
         * _next chains a bucket; _frw and _bkw link the insertion-order ring.
         */
        SetNode _next, _frw, _bkw ;
        WeakReference _ref;
        int _hash;

        SetNode(Object o) {
             _ref = new WeakReference(o);
             // Caching the hash lets stripNode find the bucket after the referent is cleared.
             _hash = System.identityHashCode(o);
        }

    }
 
    
    /**
     * Constructs a set with one element
     */
    public static ISet singleton(Object o) {
        return new WeakIdentitySet(o);
    }
    
    /**
     * Returns the union of two sets 
     */
    public static ISet union(ISet s1, ISet s2) {
        // The result is a new set; s1 and s2 are left untouched.
        ISet res = new WeakIdentitySet(s1);
        res.addAll(s2);
        return res;
    }
    
    /**
     * Returns the intersection of two sets
     */
    public static ISet intersection(ISet s1, ISet s2) {
        ISet res = new WeakIdentitySet(s1);
        res.retain(s2);
        return res;
    }
    
    /**
     * Returns the difference of two sets
     */
    public static ISet difference(ISet s1, ISet s2) {
        ISet res = new WeakIdentitySet(s1);
        res.removeAll(s2);
        return res;
    }

    /**
     * Returns the symmetric difference of two sets
     */
    public static ISet symDifference(ISet s1, ISet s2) {
        // Computed as (s1 minus s2) plus (s2 minus s1).
        ISet res = difference(s1, s2);
        res.addAll(difference(s2,s1)); 
        return res;
    }
    
    
    /**
     * Returns the distributive union of sets
     */
    public static ISet distrUnion(ISet s) {
        // Every element of s must be an ISet, or the cast throws. The cursor advances before each
        // addAll.
        IObjectIterator i = s.iterator();
        ISet res = new WeakIdentitySet();
        while (!i.stop()) {
             ISet t = (ISet) (i.value());
             i.shift();
             res.addAll(t);
        }
        return res;
    }
    
    /**
     * Returns the distributive intersection of sets
     */
    public static ISet distrIntersection(ISet s) {
        IObjectIterator i = s.iterator();
        // Stays null when s has no elements. The first member is copied, and each later member
        // narrows the copy through retain.
        ISet res = null;
        while (!i.stop()) {
             ISet t = (ISet) (i.value());
             i.shift();
             if (res == null) { 
                 res = new WeakIdentitySet(t); 
                 continue;
             }  
             res.retain(t);
        }
        return res;
    }
    

     
        
}
