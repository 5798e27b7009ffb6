package telrario.util;

import telrario.iterators.lang.AbstractObjectPairIterator;
import telrario.iterators.lang.IObjectIterator;
import telrario.iterators.lang.IObjectPairIterator;

/**
 * Hash map with a fixed number of rows that iterates pairs in insertion order; subclasses supply
 * hashing, equality and the collection factories.
 */
public abstract class AbstractHashMap extends AbstractMap implements IMap {
    /** compute key's hash code;
        only the low bits selecting the hashtable row are used
    */
    protected abstract int hashKey(Object k);
    /** compute hash code for value */
    protected abstract int hashValue(Object v);
    /** compare keys */
    protected abstract boolean equalKeys(Object k1, Object k2);
    /** compare values */
    protected abstract boolean equalValues(Object v1, Object v2);
    protected abstract IList makeList();
    protected abstract ISet makeSet();
    protected abstract IMultiSet makeMultiSet();
    /** clones the map */
    public abstract Object clone();
    
    /** constructor for empty map */
    public AbstractHashMap() {}
    /** constructor for one element map */
    public AbstractHashMap(Object key, Object val) {
        // Builds the one-node state directly: the node is alone in its row and in the ring, so
        // both ring pointers refer to itself.
        _size = 1;
        MapNode p = new MapNode(key,val);
        _items[hashKey(key) & (_itemsNumber-1)] = p;
        _last = p;
        p._frw = p;
        p._bkw = p;
    }
    /** copy constructor */
    public AbstractHashMap(IMap m) {
        putAll(m);
    }
    /** copy from set constructor (each element of the set
    is used both as a key and as its value) */
    public AbstractHashMap(ISet s) {
        if (s == null)
            return;
        IObjectIterator i = s.iterator();
        for (; !i.stop(); i.shift())
            put(i.value(),i.value());
    }
    /** copy from set constructor (keys are taken from the set,
    all values set to v) */
    public AbstractHashMap(ISet s, Object v) {
        if (s == null)
            return;
        IObjectIterator i = s.iterator();
        for (; !i.stop(); i.shift())
            put(i.value(),v);
    }
    
    public void clear() {
        // A fresh array drops every row chain at once; _last is reset so the ring and iterators
        // treat the map as empty.
        _items = new MapNode[_itemsNumber];
        _size = 0;
        _last = null;
    }
    
    public int size() {
        return _size;
    }
    
    
    /**
     * Keys are unique in a row, so the first key match decides the result; the value comparison is
     * never retried on later nodes.
     */
    public boolean contains(Object k, Object v) {
        int h = hashKey(k) & (_itemsNumber-1);
        MapNode p = _items[h];
        
        while (p != null) {
            if (equalKeys(p._key,k))
                return equalValues(p._val,v);
            p = p._next;
        }
        return false;
    }
    /** Returns true, if there is a pair in map with the key used */
    public boolean containsKey(Object k) {
        int h = hashKey(k) & (_itemsNumber-1);
        MapNode p = _items[h];
        while (p != null) {
            if (equalKeys(p._key,k))
                return true;
            p = p._next;
        }
        return false;
    }
    /** Returns the value of the pair with k as a key,
    if the map contains such a pair, and returns null otherwise */
    public Object get(Object k) {
        int h = hashKey(k) & (_itemsNumber-1);
        MapNode p = _items[h];
        while (p != null) {
            if (equalKeys(p._key,k)) 
                return p._val;
            p = p._next;
        }
        return null;
    }
    /** If the map contains a pair with k as a key,
        then this pair's value is replaced by new,
        and the old value is returned. Otherwise the pair
        (k,new) is added to the map and null is returned. */
    public Object put(Object key, Object newValue) {
        int h = hashKey(key) & (_itemsNumber-1);
        MapNode p = _items[h];
        Object r = null;
        
        while (p != null) {
            if (equalKeys(p._key,key)) {
                r = p._val;
                p._val = newValue;
                return r;
            }
            p = p._next;
        }
        p = new MapNode(key,newValue);
        // New nodes go to the head of their row chain, which costs nothing extra since the chain
        // was already walked to rule out a duplicate key.
        p._next = _items[h];
        _items[h] = p;
        
        // Compares the size before the increment: the first node forms a ring of one with itself.
        if (_size++ == 0) {
            p._frw = p;
            p._bkw = p;
            _last = p;
        }
        else {
            // Splices the new node between _last and the oldest node, then makes it _last, so the
            // ring stays circular and ordered oldest to newest.
            p._frw = _last._frw;
            p._bkw = _last;
            _last._frw._bkw = p;
            _last._frw = p;
            _last = p;
        }
        return null;
    }
    
    /** removes the pair from the map if the pair is in the map;
        returns true if removes the pair successfully,
        and returns false otherwise */
    public boolean remove(Object key, Object val) {
        int h = hashKey(key) & (_itemsNumber-1);
        MapNode p = _items[h];
        MapNode q = null;
        
        // Tracks the previous chain node in q so the match can be unlinked from a singly linked
        // row.
        while (p != null) {
            // A key match with an unequal value ends the search with false, because no other node
            // in the row can hold the same key.
            if (equalKeys(p._key,key))
                if (equalValues(p._val,val)) {
                    if (q == null)
                        _items[h] = p._next;
                    else
                        q._next = p._next;
                    // Size is tested before the decrement; removing the only node leaves no ring
                    // to repair.
                    if (_size-- == 1)
                        _last = null;
                    else {
                        p._bkw._frw = p._frw;
                        p._frw._bkw = p._bkw;
                        // When the newest node is removed, its predecessor becomes _last so the
                        // ring still ends at the newest remaining pair.
                        if (p == _last)
                            _last = p._bkw;
                    }
                    return true;
                }
                else
                    return false;
            q = p;
            p = p._next;
        }
        return false;
    }
    /** removes from the map the pair with the given key;
    returns its value, or null if there is no such pair */
    public Object removeKey(Object key) {
        int h = hashKey(key) & (_itemsNumber-1);
        MapNode p = _items[h];
        MapNode q = null;
        
        while (p != null) {
            if (equalKeys(p._key,key)) {
                if (q == null)
                    _items[h] = p._next;
                else
                    q._next = p._next;
                if (_size-- == 1) 
                    _last = null;
                else 
                {
                    p._bkw._frw = p._frw;
                    p._frw._bkw = p._bkw;
                    if (p == _last) 
                        _last = p._bkw;
                }
                return p._val;
            }
            q = p;
            p = p._next;
        }
        return null;
    }
    /** adds to the map all new pairs of the given map */
    public boolean extend(IMap m) {
        if (m == null || m.size() == 0)
            return false;
        
        boolean res = false;
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            // Searches the row inline instead of calling containsKey and put, so each source pair
            // hashes only once.
            int h = hashKey(i.value1()) & (_itemsNumber-1);
            MapNode p = _items[h];
            while (p != null)
                if (equalKeys(p._key,i.value1()))
                    break ;
                else
                    p = p._next;
            if (p == null) {
                p = new MapNode(i.value1(),i.value2());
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
                res = true;
            };
            i.shift();
        }
        return res;
    }

    /** replaces the values of matching keys by values from the given map */
    public boolean replace(IMap m) {
        if (m == null || m.size() == 0)
            return false;
        
        boolean res = false;
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            int h = hashKey(i.value1()) & (_itemsNumber-1);
            MapNode p = _items[h];
            while (p != null)
                if (equalKeys(p._key,i.value1()))
                    break ;
                else
                    p = p._next;
            if (p != null) 
                if (!equalValues(p._val,i.value2())) {
                    res = true;
                    p._val = i.value2();
                };
            i.shift();
        }
        return res;
    }

    public IObjectPairIterator iterator() {
        return new MapIterator(this);
    }
    
    protected static class MapIterator extends AbstractObjectPairIterator implements IObjectPairIterator {
        private MapNode p = null;
        private AbstractHashMap map = null;
        
        /**
         * Starts at the oldest node, or stops at once when the map is empty.
         */
        MapIterator(AbstractHashMap map)
        {
            this.map = map;
            
            if (map._last == null)
                p = null;
            else
                p = map._last._frw;
        }
        
        // cloning constructor
        MapIterator(MapIterator r) {
            map = r.map;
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
            // Reaching _last ends the walk; without this check the ring would be cycled forever.
            if (p == map._last)
                p = null;
            else
                p = p._frw;
        }
        
        public Object value1()
        {
            return p._key;
        }
        
        public Object value2()
        {
            return p._val;
        }
        
        public Object clone()
        {
            return new MapIterator(this);
        }
        
        
        public boolean equals(Object o)
        {
            if (!(o instanceof MapIterator))
                return false;
            MapIterator r = (MapIterator)o;
            return ((r.map == map) && (r.p == p));
        }
        
        
        /**
         * Combines the map's own hash with the node identity, matching equals, which compares map
         * and position by reference.
         */
        public int hashCode()
        {
            return map.hashCode() + 17*System.identityHashCode(p);
        }
        
        
        /**
         * Moves to the next node before deleting the current one, because the current node is
         * unlinked afterward. If the next node is the oldest one, the ring has wrapped and the
         * walk stops.
         */
        public void remove()
        {
            Object k = p._key;
            p = p._frw;
            if (p == map._last._frw)
                p = null;
            map.removeKey(k);
        }
        
        
        /**
         * Intentionally empty: changing a key in place would leave the node in the wrong row.
         */
        public void replaceObject1(Object key)
        {
        }
        
        /**
         * Replaces the value in place; row and ring order are unaffected since the key is
         * unchanged.
         */
        public void replaceObject2(Object value)
        {
            p._val = value;
        }
    }
    
    /**
     * Shared by every instance and never changed here; rows are picked by masking with
     * _itemsNumber-1, which only selects every row because this is a power of two. With 16 rows
     * the mask is 15, so a key hashing to 37 lands in row 5. The table never grows, so chains
     * lengthen as the map fills.
     */
    static int _itemsNumber = 1 << 4; 
    MapNode[] _items = new MapNode[_itemsNumber];
    int _size;
    
    /**
     * One pair, linked twice: _next chains nodes within a hashtable row, while _frw and _bkw link
     * all pairs into a circular ring in insertion order.
     */
    protected static class MapNode
    {
        Object _key;      
        Object _val;   
        
        MapNode _frw;
        MapNode _bkw;
        MapNode _next;
        
        MapNode(Object key, Object value)
        {
            _key = key;
            _val = value;
        }
    }
    /**
     * Newest node of the insertion-order ring, or null when the map is empty; _last._frw is always
     * the oldest node, where iteration starts.
     */
    MapNode _last;
}
