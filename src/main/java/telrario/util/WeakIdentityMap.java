package telrario.util;

import telrario.iterators.lang.AbstractObjectPairIterator;
import telrario.iterators.lang.IObjectIterator;
import telrario.iterators.lang.IObjectPairIterator;

import java.lang.ref.WeakReference;

/**
 * Hash map keyed by object identity that holds its keys through weak references. Each entry sits
 * in a bucket chain linked by _next and also in a circular ring linked by _frw/_bkw that keeps
 * insertion order. _last is the newest entry, and _last._frw is the oldest. Entries whose key was
 * reclaimed stay counted in _size until some operation unlinks them.
 */
public class WeakIdentityMap extends AbstractMap implements IMap { 

    /**
     * Creates empty map with identity
     * and weak references
     */
    public WeakIdentityMap() {}

    /**
     * Creates map with one element
     */
    public WeakIdentityMap(Object key, Object val) {
        if (key == null) {
            return;
        }
        _size = 1;
        MapNode p = new MapNode(key, val);
        // The bucket is the low bits of the hash. With 16 buckets the mask is 15, so a hash of 37
        // goes to bucket 5.
        _items[hashKey(key) & (_itemsNumber - 1)] = p;
        _last = p;
        // A single node forms a ring with itself, which is what put and the iterator expect.
        p._frw = p;
        p._bkw = p;
    } 
        
    /** 
     * Creates map with given map as content
     */ 
    public WeakIdentityMap(IMap m) {
        putAll(m);
    }

    /** 
     * Creates map with given set as its base
     */
    public WeakIdentityMap(ISet s) {
        if (s == null)
            return;
        IObjectIterator i = s.iterator();
        for (; !i.stop(); i.shift())
            put(i.value(),i.value());
    }

    /** 
     * Creates map with given set as its base
     * and given value for any object in the set
     */
    public WeakIdentityMap(ISet s, Object o) {
        if (s == null)
            return;
        IObjectIterator i = s.iterator();
        for (; !i.stop(); i.shift())
            put(i.value(),o);
    }
   

    // method 'strip' removes all links to
    // MapNodes that contain null
    // and correspond to reclaimed objects
    private void strip(MapNode p, MapNode q, int i) {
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
        // Post-decrement: a size of 1 before removal means the ring becomes empty.
        if (_size-- == 1)
            _last = null;
        else {
            p._bkw._frw = p._frw;
            p._frw._bkw = p._bkw;
            // Removing the newest entry makes its predecessor the newest, so appends keep their
            // order.
            if (p == _last) 
                _last = p._bkw;
        }        
    }


    // method 'stripNode' removes all links to
    // given MapNode 
    private void stripNode(MapNode p) {
       // Walks bucket p._hash from its head to find the predecessor of p. p must be present in that
       // chain, otherwise the walk runs off its end.
       MapNode q = _items[p._hash & (_itemsNumber - 1)];
       MapNode r = null;
       while (q != p) {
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
      Hashing function used for keys */
    protected int hashKey(Object key) {
        return Utils.identityHash(key);
    }

    /**
      Hashing function used for values */
    protected int hashValue(Object val) {
        return Utils.hash(val);
    }

    /**
      Function used for comparing values */
    protected boolean equalValues(Object o1, Object o2) {
        return Utils.equalObjects(o1,o2);
    }

    /**
     * Returns null 
     */
    protected IList makeList() {
        return null;
    }


    /**
     * Returns a set with identity and weak refs
     */    
    protected ISet makeSet() {
        return new WeakIdentitySet();
    }


    /**
     * Returns null 
     */
    protected IMultiSet makeMultiSet() {
        return null;
    }
   

    /** 
     * Returns a clone of current map
     */
    public Object clone() {
        return new WeakIdentityMap(this);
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

    /**
     * Removes all links to reclaimed objects
     */
    public void strip() {
        // Sweeps every bucket. After a node is stripped, q is not advanced because it is still the
        // predecessor of the next node.
        if (_size == 0)
            return;
        for (int i = 0; i < _itemsNumber; i++)
        {
            MapNode p;
            if (null != (p = _items[i])) {
                       
                MapNode q = null;        
                while (p != null) {
                    // A null referent means the key was reclaimed.
                    if (p._key.get() == null) 
                        strip(p,q,i);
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
     * Removes all pairs
     */
    public void clear() {
        // A fresh table and a null _last drop all chains and the ring at once, without unlinking
        // node by node.
        _size = 0;            
        _items = new MapNode[_itemsNumber];
        _last = null;
    }
    

    /** 
     * Returns true if map contains
     * given key
     */
    public boolean containsKey(Object key) {
        // Null keys are never stored, so they are reported as absent.
        if (key == null || _size == 0)
            return false;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            // Keys compare by ==, not equals. Dead nodes met on the way are unlinked as a side
            // effect, so even a lookup can shrink size.
            if ((x = p._key.get()) != null && x == key) 
                return true;
            if (x == null)
                strip(p,q,h);   
            else 
                q = p;
            p = p._next;
        }
        return false;           
    }

    /** 
     * Returns true if map contains
     * given key
     * This method uses identity-based comparison
     * @see #containsKey
     */
    public boolean containsKeyRef(Object key) {
        return containsKey(key);
    }
    

    /**
     * Returns true if map contains
     * given pair
     */
    public boolean contains(Object key, Object val) {
        if (key == null || _size == 0)
            return false;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._key.get()) != null &&  x == key)
                return equalValues(p._val, val);
            if (x == null)
                strip(p,q,h); 
            else 
               q = p;
            p = p._next;
        }
        return false;
    }

    /**
     * Returns true if map contains
     * given pair
     * This method uses identity-based comparison
     * @see #contains
     */
    public boolean containsRefs(Object key, Object val) {
        if (key == null || _size == 0)
            return false;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._key.get()) != null && x == key)
                return p._val == val;
            if (x == null)
                strip(p,q,h);          
            else 
                q = p;
            p = p._next;
        }
        return false;
    }


    /**
     * Returns value corresponding to given key
     * If there is no such value,
     * returns null
     */
    public Object get(Object key) {
        if (key == null || _size == 0)
            return null;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._key.get()) != null && x == key)
                return p._val; 
            if (x == null) 
                strip(p,q,h);
            else
                q = p;
            p = p._next;
        }
        return null;           
    }


    /**
     * Removes value corresponding to given key
     * and returns it
     * If there is no such value,
     * returns null
     */
    public Object removeKey(Object key) {
        if (key == null || _size == 0)
            return null;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._key.get()) != null && x == key) { 
                // strip leaves p._val intact, so the value can still be returned after unlinking.
                strip(p,q,h);
                return p._val;
            }
            if (x == null) 
                strip(p,q,h);
            else 
                q = p;
            p = p._next;
        }
        return null;           
    }


    /**
     * Removes given pair
     * Returns true if such a pair exists
     * and false otherwise
     */ 
    public boolean remove(Object key, Object val) {
        if (key == null || _size == 0)
            return false;        
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        while (p != null) {
            Object x;
            if ((x = p._key.get()) != null &&  x == key) {
                // When the key matches but the value differs, the pair is kept and the scan stops,
                // since each key occurs at most once.
                if (equalValues(p._val, val)) { 
                    strip(p,q,h); 
                    return true;
                }
                else
                    return false;
            }
            if (x == null) 
                strip(p,q,h);
            else 
                q = p;
            p = p._next;
        }
        return false;           
    }


    /**
     * Puts given pair to the map
     * If map contains pair with given key
     * then updates corresponding value
     * and returns previous value
     * If map does not contain given key
     * adds pair and returns null
     */ 
        public Object put(Object key, Object value) {
        if (key == null)
            return null;
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        // The scan also removes dead nodes in this bucket before the new entry is inserted.
        if (_size != 0) { 
            while (p != null) {
                Object x;
                if ((x = p._key.get()) != null && x == key) {
                    Object v = p._val;
                    p._val = value;     
                    // An existing live key keeps its node and its position in the ring; only the
                    // value changes.
                    return v; 
                }
                if (x == null) 
                    strip(p,q,h);
                else 
                    q = p;                    
                p = p._next;
            }
        }
        p = new MapNode(key, value);
        // The new node is pushed at the head of its bucket.
        p._next = _items[h];
        _items[h] = p;
        if (_size++ == 0) {
            p._frw = p;
            p._bkw = p;
            _last = p;
        }
        else {
            // Splices the new node between _last and the oldest entry, then makes it _last.
            // Example with one node A: after adding B, B._frw = A, B._bkw = A, A._frw = B, A._bkw
            // = B, and _last = B.
            p._frw = _last._frw;
            p._bkw = _last;
            _last._frw._bkw = p;
            _last._frw = p;
            _last = p;
        }
        return null;
    }

    /**
     * Puts given pair if the key 
     * is not yet in the map 
     * and returns true;
     * Otherwise returns false
     */
    public boolean cput(Object key, Object value) {
        if (key == null)
            return false;
        int h = hashKey(key) & (_itemsNumber - 1);
        MapNode p = _items[h];
        MapNode q = null;
        if (_size != 0) { 
            while (p != null) {
                Object x;
                if ((x = p._key.get()) != null && x == key) 
                    return false;
                if (x == null) 
                    strip(p,q,h);
                else 
                    q = p;                    
                p = p._next;
            }
        }
        p = new MapNode(key, value);
        p._next = _items[h];
        _items[h] = p;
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
     * Returns iterator over pairs
     */
    public IObjectPairIterator iterator() { 
        return new WeakIdentityMapIterator(this);
    }
 


    // inner class - Iterator for WeakIdentityMap 
    private static class WeakIdentityMapIterator extends AbstractObjectPairIterator implements IObjectPairIterator
    {
        private MapNode p = null;
        private WeakIdentityMap s = null;
      
        WeakIdentityMapIterator(WeakIdentityMap s) {
            this.s = s;
            if (s._last == null) 
                p = null;
            else
                p = s._last._frw;    
            while (p != null) {
                if (p._key.get() == null) {
                    MapNode dead = p;
                    // The ring is circular, so reaching _last must end the walk. The next node is
                    // chosen before stripNode, because unlinking would change dead._frw.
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

        WeakIdentityMapIterator(WeakIdentityMapIterator r) {
            s = r.s;
            p = r.p;
        }

        public boolean stop() {
            if (p == null) 
                return true;
            else
                return false;                
        }


        public boolean equals(Object o) {
            if (!(o instanceof WeakIdentityMapIterator))
                return false;
            WeakIdentityMapIterator r = (WeakIdentityMapIterator)o;
            return (r.s == s) && (r.p == p);
        }


        public int hashCode() {
            // Built from the same two fields that equals compares, so equal iterators hash alike.
            return s.hashCode() + 17 * System.identityHashCode(p);
        }


        public void remove() {
            MapNode q = p;
            // The successor is taken before the current node is unlinked. Dead nodes that follow
            // are then skipped in the same way as in shift.
            if (p == s._last) { 
                p = null;
            } else
                p = p._frw;
            s.stripNode(q);
            while (p != null) { 
                if (p._key.get() == null) { 
                    MapNode dead = p;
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

        public void shift() {
            // Moving past _last ends the iteration rather than wrapping around to the oldest
            // entry.
            if (p == s._last)
                p = null;
            else
                p = p._frw; 
            while (p != null) { 
                if (p._key.get() == null) { 
                    MapNode dead = p;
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
         * Keys are left unchanged by this method.
         */
        public void replaceObject1(Object o) {
        }

        public void replaceObject2(Object o) {
            p._val = o;
        }

        public Object value1() {
            // This can return null if the key was reclaimed after the iterator moved here.
            return p._key.get();
        }

        public Object value2() {
            return p._val;
        }

        public Object clone() {
            return new WeakIdentityMapIterator(this);
        }


    }



    /**
     * Must stay a power of two, because bucket indices are taken by masking with _itemsNumber - 1.
     */
    private static int _itemsNumber = 16;
    private MapNode[] _items = new MapNode[_itemsNumber];
    private int _size = 0;
    private MapNode _last = null;

    // inner structure
    private static class MapNode
    {
        /**
         * _next links the bucket chain; _frw and _bkw link the insertion-order ring.
         */
        MapNode _next, _frw, _bkw ;
        /**
         * The key is held weakly, while the value is held strongly.
         */
        WeakReference _key;
        Object _val;
        int _hash;

        MapNode(Object key, Object val) {
            _key = new WeakReference(key);
            _val = val;
            _hash = Utils.identityHash(key);
        }
    }


    /** 
     * Constructs a map with one pair
     */
    public static IMap pair(Object key, Object value) {
        return new WeakIdentityMap(key, value);
    }

    /** 
     * Constructs an identity-map from the given set
     */
    public static IMap identity(ISet s) {
        return new WeakIdentityMap(s);
    }

    /** 
     * Constructs a constant map for given set
     */
    public static IMap constant(ISet s, Object value) {
        return new WeakIdentityMap(s,value);
    }

    /**
     * Returns the intersection of two maps
     */
    public static IMap intersection(IMap s1, IMap s2) {
        IMap res = new WeakIdentityMap(s1);
        res.retain(s2);
        return res;
    }
    
    /**
     * Returns the difference of two maps
     */
    public static IMap difference(IMap s1, IMap s2) {
        IMap res = new WeakIdentityMap(s1);
        res.removeAll(s2);
        return res;
    }

    /**
     * Returns the symmetric difference of two maps
     */
    public static IMap symDifference(IMap s1, IMap s2) {
        IMap res = difference(s1, s2);
        res.putAll(difference(s2,s1)); 
        return res;
    }


    /**
     * Returns the composition of two maps
     */
    public static IMap composition(IMap s1, IMap s2) {
        IMap res = new WeakIdentityMap(s1);
        res.compose(s2);
        return res;
    }

    /**
     * Returns the extension of two maps
     */
    public static IMap extension(IMap s1, IMap s2) {
        IMap res = new WeakIdentityMap(s1);
        res.extend(s2);
        return res;
    }
    
        
}
