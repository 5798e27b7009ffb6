package telrario.util;

import telrario.iterators.lang.IObjectIterator;
import telrario.iterators.lang.IObjectPairIterator;

/**
 * Base map whose operations are built on iterator, put, contains and the other abstract
 * primitives, so subclasses must implement those consistently.
 */
public abstract class AbstractMap implements IMap {
    /** compute key's hash code */
    protected abstract int hashKey(Object k);
    /** compute hash code for value */
    protected abstract int hashValue(Object v);
    /** compare values */
    protected abstract boolean equalValues(Object v1, Object v2);
    protected abstract IList makeList();
    protected abstract ISet makeSet();
    protected abstract IMultiSet makeMultiSet();
    /** clones the map */
    public abstract Object clone();
    public abstract void clear();
    public abstract int size();
    public abstract boolean contains(Object k, Object v);
    /** Returns true, if there is a pair in map with the key used */
    public abstract boolean containsKey(Object k);
    /** If the map contains a pair with k as a key,
        then this pair's value is replaced by new,
        and the old value is returned. Otherwise the pair
        (k,new) is added to the map and null is returned. */
    public abstract Object put(Object key, Object newValue);
    /** Returns the value of the pair with k as a key,
    if the map contains such a pair, and returns null otherwise */
    public abstract Object get(Object k);
    /** removes the pair from the map if the pair is in the map;
        returns true if removes the pair successfully,
        and returns false otherwise */
    public abstract boolean remove(Object k, Object v);
    /** removes from the map the pair with the given key;
    returns its value, or null if there is no such pair */
    public abstract Object removeKey(Object k);
    public abstract IObjectPairIterator iterator();
    
    /** constructor for empty map */
    public AbstractMap() {}
    /** constructor for one element map */
    public AbstractMap(Object k, Object v) {
        put(k,v);
    }
    /** copy constructor */
    public AbstractMap(IMap m) {
        // Null and empty sources both yield an empty map; copying goes through put, so duplicate
        // keys in the source keep the last value.
        if ((m == null) || (m.size() == 0))
            return;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            put(i.value1(),i.value2());
            i.shift();
        }
    }
    /** copy from set constructor (each element of the set
    is used both as a key and as its value) */
    public AbstractMap(ISet s) {
        if ((s == null) || (s.size() == 0))
            return;
        
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            put(i.value(),i.value());
            i.shift();
        }
    }
    /** copy from set constructor (keys are taken from the set,
    all values set to v) */
    public AbstractMap(ISet s, Object v) {
        if ((s == null) || (s.size() == 0))
            return;
        
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            put(i.value(),v);
            i.shift();
        }
    }
    
    public boolean isEmpty() {
        return size() == 0;
    }
    
    /** checks whether the map contains at least one pair with the value;
    returns true if there is at least one such pair, and returns false otherwise;
    uses `equalValues' method */
    public boolean containsValue(Object v) {
        // Linear scan over all pairs, since values are not indexed.
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (equalValues(i.value2(),v))
                return true;
            i.shift();
        }
        return false;
    }
    /** checks whether the second map contained in the first map;
        returns true or false;
        uses `contains' method to check for containment */
    public boolean containsAll(IMap m) {
        // A null map counts as not contained, while an empty map is contained in any map.
        if (m == null)
            return false;
        if (m.size() == 0)
            return true;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            if (!contains(i.value1(),i.value2()))
                return false;
            i.shift();
        }
        return true;
    }
    /** checks whether the map contains a pair (k,v) where
        k reference is the same as the argument key reference
        and v reference is the same as the argument value reference */
    public boolean containsRefs(Object k, Object v) {
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if ((i.value1() == k) && (i.value2() == v))
                return true;
            i.shift();
        }
        return false;
    }
    
    /** checks whether the map contains at least one pair with
        a key k reference exactly the same as the reference `k'
        of the argment object; returns true if there is at least one such pair,
        and returns false otherwise */
    public boolean containsKeyRef(Object k) {
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (i.value1() == k)
                return true;
            i.shift();
        }
        return false;
    }
    /** Checks to have the value reference identical to the argument reference
    */
    public boolean containsValueRef(Object v) {
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (i.value2() == v)
                return true;
            i.shift();
         }
        return false;
    }
    
    
    /** adds all pairs of the given map to the map;
        returns true if anything changed in the map, and returns false otherwise */
    public boolean putAll(IMap m) {
        boolean res = false;
        if (m == null || m.size() == 0)
            return res;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            // put returns the old value, or null for a new key, so a change is counted whenever
            // old and new differ under equalValues. A new key whose value is null counts as no
            // change.
            res |= !equalValues(put(i.value1(),i.value2()),i.value2());
            i.shift();
        }
        return res;
    }
    
    /** removes all pairs having the argument value(s)
        from the map; returns true if anything removed,
        otherwise returns false 
        uses the associative iterator */
    public boolean removeValue(Object v) {
        boolean res = false;
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (equalValues(i.value2(),v)) {
                res = true;
                i.remove();
            }  
            else
                i.shift();
        }
        return res;
    }
    /** removes all elements that belong to the argument map from this map;
    returns true if anything removed, otherwise returns false;
    uses 'remove' method for removal */
    public boolean removeAll(IMap m) {
        boolean res = false;
        if (m == null || m.size() == 0)
            return res;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            // Each pair is removed only when both key and value match.
            res |= remove(i.value1(),i.value2());
            i.shift();
        }
        return res;
    }
    /** removes all elements with keys belonging to the given set;
        returns true if anything removed, otherwise returns false;
        uses the associative iterator */
    public boolean removeKeys(ISet s) {
        boolean res = false;
        if (s == null || s.size() == 0)
            return res;
        
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (s.contains(i.value1())) {
                res = true;
                i.remove();
            }
            else
                i.shift();
        }
        return res;
    }
    /** removes all pairs with values belonging to the given set;
    returns true if anything removed, otherwise returns false */
    public boolean removeValues(ISet s) {
        boolean res = false;
        if (s == null || s.size() == 0)
            return res;
        
        // Walks the argument set and runs a full scan of this map for each element, so the cost is
        // the product of both sizes.
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            res |= removeValue(i.value());
            i.shift();
        }
        return res;
    }
    /** removes all elements that do not belong to the argument map from this map;
    returns true if anything removed, otherwise returns false;
    uses 'shift' method of the associative iterator for traveling and
    'remove' method of the associative iterator for removal */
    public boolean retain(IMap m) {
        boolean res = false;
        if (m == null)
            return res;
        
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (!m.contains(i.value1(),i.value2())) {
                res = true;
                i.remove();
            }
            else
                i.shift();
        }
        return res;
    }
    
    /** removes all elements with keys that do not belong to the argument set from this map;
    returns true if anything removed, otherwise returns false;
    uses 'shift' method of the associative iterator for traveling and
    'remove' method of the associative iterator for removal */
    public boolean retainKeys(ISet s) {
        boolean res = false;
        if (s == null)
            return res;
        
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (!s.contains(i.value1())) {
                res = true;
                i.remove();
            }
            else
                i.shift();
        }
        return res;
    }
    
    /** removes all elements with values not belonging to the argument set from this map;
    returns true if anything removed, otherwise returns false;
    uses 'shift' method of the associative iterator for traveling and
    'remove' method of the associative iterator for removal */
    public boolean retainValues(ISet s) {
        boolean res = false;
        if (s == null)
            return res;
        
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (!s.contains(i.value2())) {
                res = true;
                i.remove();
            }
            else
                i.shift();
        }
        return res;
    }
    
    /** adds to the map all new pairs of the given map */
    public boolean extend(IMap m) {
        boolean res = false;
        if (m == null || m.size() == 0)
            return res;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            // Does two lookups per new key, containsKey and then put; the hash map overrides this
            // with a single row search.
            if (!containsKey(i.value1())) {
                res = true;
                put(i.value1(),i.value2());
            }
            i.shift();
        }
        return res;
    }
    
    /** replaces the values of matching keys by values from the given map */
    public boolean replace(IMap m) {
        boolean res = false;
        if (m == null || m.size() == 0)
            return res;
        
        IObjectPairIterator i = m.iterator();
        while (!i.stop()) {
            if (containsKey(i.value1()))
                if (!equalValues(get(i.value1()),i.value2())) {
                    res = true;
                    put(i.value1(),i.value2());
                }
            i.shift();
        }
        return res;
    }
   
    /** computes composition of the map with the argument map:
    each value is replaced by the argument map's value for it;
    pairs whose value is not a key of the argument map are removed */
    public void compose(IMap m) {
        if (m == null)
            return;
        
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (m.containsKey(i.value2())) {
                i.replaceObject2(m.get(i.value2()));
                // Shifts only after a kept pair, because the iterator's remove already advances.
                i.shift();
            }
            else
                i.remove();
        }
    }
    
    /** returns the map's content in the form of the array of `ObjectPair' objects;
   uses iterator */
    public ObjectPair[] toArray() {
        // The array is sized from size() before iterating and relies on the iterator visiting
        // exactly that many pairs.
        ObjectPair[] r = new ObjectPair[size()];
        int j = 0;
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            r[j++] = new ObjectPair(i.value1(),i.value2());
            i.shift();
        }
        return r;
    }
    
    
    /** returns the map in the form of list of `ObjectPair' objects;
        uses iterator */
    public IList entryList() {
        IList l = makeList();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            l.addLast(new ObjectPair(i.value1(),i.value2()));
            i.shift();
        }
        return l;
    }
    
    /** returns the map in the form of Set of `ObjectPair' objects;
    uses iterator */
    public ISet entrySet() {
        ISet s = makeSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            s.add(new ObjectPair(i.value1(),i.value2()));
            i.shift();
        }
        return s;
    }
    
    /** returns image of the set argument;
    uses iterator */
    public ISet image(ISet s) {
        // A null set gives null rather than an empty set.
        if (s == null)
            return null;
        
        ISet r = makeSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (s.contains(i.value1()))
                r.add(i.value2());
            i.shift();
        }
        return r;
    }
    
    /** returns range of the map (i.e. a set of map's values);
    uses iterator */
    public ISet range() {
        ISet r = makeSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            r.add(i.value2());
            i.shift();
        }
        return r;
    }
    
    /** returns preimage of the set argument;
    uses iterator */
    public ISet preimage(ISet s) {
        if (s == null)
            return null;
        
        ISet r = makeSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (s.contains(i.value2()))
                r.add(i.value1());
            i.shift();
        }
        return r;
    }
    
    /** returns a set of keys (domain of the map);
        uses iterator */
    public ISet keys() {
        ISet r = makeSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            r.add(i.value1());
            i.shift();
        }
        return r;
    }

    /** returns the multiset of values for keys from the given set;
    uses iterator */
    public IMultiSet values(ISet s) {
        // A multiset keeps duplicate values that come from different keys.
        if (s == null)
            return null;
        
        IMultiSet r = makeMultiSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (s.contains(i.value1()))
                r.add(i.value2());
            i.shift();
        }
        return r;
    }
    /** Returns the multiset of values of the map;
        uses iterator */
    public IMultiSet values() {
        IMultiSet r = makeMultiSet();
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            r.add(i.value2());
            i.shift();
        }
        return r;
    }
    
    /** Map must be equal by contents to the argument object 'o'
    to return true,
    and must return false in all other cases;
        map can be compared with other maps by their contents
        or can be compared by contents with a relation */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        
        if (o instanceof IMap) {
            IMap m = (IMap)o;
            // Equal sizes plus every pair of this map found in the other map imply equality,
            // because keys are unique in each map.
            if (m.size() != size())
                return false;
            if (size() == 0)
                return true;
            
            IObjectPairIterator i = iterator();
            while (!i.stop()) {
                if (!m.contains(i.value1(),i.value2()))
                    return false;
                i.shift();
            }
            return true;
        }
        if (o instanceof IRelation) {
            IRelation c = (IRelation)o;
            if (c.size() != size())
                return false;
            if (size() == 0)
                return true;
            
            // For a relation, the relation's pairs are checked against this map; with equal counts
            // this matches every pair.
            IObjectPairIterator i = c.iterator();
            while (!i.stop()) {
                if (!contains(i.value1(),i.value2()))
                    return false;
                i.shift();
            }
            return true;
        }
        return false;
    }
    
    /** compares the map with the argument object `o'
        by the references of keys and values */
    public boolean equalsByRefs(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        
        if (o instanceof IMap) {
            IMap m = (IMap)o;
            if (m.size() != size())
                return false;
            if (size() == 0)
                return true;
            
            IObjectPairIterator i = iterator();
            while (!i.stop()) {
                // Same size and containment logic as equals, but by reference identity.
                if (!m.containsRefs(i.value1(),i.value2()))
                    return false;
                i.shift();
            }
            return true;
        }
        if (o instanceof IRelation) {
            IRelation c = (IRelation)o;
            if (c.size() != size())
                return false;
            if (size() == 0)
                return true;
            
            IObjectPairIterator i = c.iterator();
            while (!i.stop()) {
                if (!containsRefs(i.value1(),i.value2()))
                    return false;
                i.shift();
            }
            return true;
        }
        return false;
    }
    /**
     * Adds up per-pair hashes so the result does not depend on iteration order; equal maps then
     * give equal hashes as long as hashKey and hashValue agree with the equality checks. For
     * example, pairs hashing 3+4 and 5+1 give 13 in either order.
     */
    public int hashCode() {
        int r = 0;
        if (size() != 0) {
            IObjectPairIterator i = iterator();
            while (!i.stop()) {
                r = r + hashKey(i.value1()) + hashValue(i.value2());
                i.shift();
            }
        }
        return r;
    }
    
    /** converts map to string; uses iterator */
    public String toString() {
        // Produces pairs in iteration order, e.g. "(a : 1, b : 2)", and "()" for an empty map.
        StringBuffer s = new StringBuffer("(");
        boolean first = true;
        IObjectPairIterator i = iterator();
        while (!i.stop()) {
            if (!first)
                s.append(", ");
            else
                first = false;
            s.append("" + i.value1() + " : " + i.value2());
            i.shift();
        }
        s.append(')');
        return s.toString();
    }
}
