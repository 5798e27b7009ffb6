package telrario.util;

import telrario.iterators.lang.IObjectIterator;

/**
 * Set whose membership rules come from the subclass: hash() gives the element hash and
 * contains/add/remove decide equality; every bulk method here is built only on add, remove,
 * contains and iterator.
 */
public abstract class AbstractSet implements ISet {

    //=====================abstract methods used to implement the functionality===========

    // Abstract hash function over the objects stored in the set
    protected abstract int hash(Object o);

    // Abstract new-list creator that makes an apropriate IList
    // of objects that are also stored in this set
    protected abstract IList makeList();

    //============================implemented clone and clear for this collecion==========
    // must be redefined in children, since this method can not
    // be implemented via interfaces only
    public abstract Object clone();

    // clears the collection
    public abstract void clear();

    // Returns the size of the collection (number of objects in it).
    // Should run in O(1)
    public abstract int size();

    //===================abstract collecions functionality methods============
    // a unique method to add an object.
    // @result true if the object was added
    // Should run in O(1) plus the complexity of the 2 hash computations
    public abstract boolean add(Object o);

    // Returns @true if this set contains @o.
    // Should use the contract: "o1.equals(o2) <=> o1.hash()==o2.hash()
    public abstract boolean contains(Object o);

    // Removes from this set the object @o.
    // Should use the contract: "o1.equals(o2) <=> o1.hash()==o2.hash()
    // @result true if succeeded
    public abstract boolean remove(Object o);

    // Returns the IObjectIterator. SHould run in O(1)
    public abstract IObjectIterator iterator();

    //=============================implemented constructors========================
    public AbstractSet() {
    }

    public AbstractSet(Object o) {
        // Calls the subclass's add before the subclass constructor has run, so add must not rely
        // on fields the subclass constructor sets.
        add(o);
    }

    public AbstractSet(ISet s) {
        // A null or empty source leaves this set empty; no iterator is requested.
        if ((s == null) || (s.size() == 0)) return;
        IObjectIterator i = s.iterator();
        // Elements that are equal under this set's rules collapse into one, so size() can end up
        // smaller than s.size().
        while (!i.stop()) {
            add(i.value());
            i.shift();
        }
    }

    //=============================implemented basic methods===========================

    // Returns true if this set is empty
    public boolean isEmpty() {
        return size() == 0;
    }

    // Adds the elements of @s to this set
    // Should run in O(size(s))
    public boolean addAll(ISet s) {
        boolean res = false;
        if ((s == null) || (s.size() == 0)) return res;
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            // The result is true if at least one add changed the set; duplicates already present
            // leave it false.
            res |= add(i.value());
            i.shift();
        }
        return res;
    };

    // Returns true if this set contains the REFERENCE @o
    // Should run in O(size)
    public boolean containsRef(Object o) {
        IObjectIterator i = iterator();
        while (!i.stop()) {
            // Compares identity with ==, not equals, so an equal but distinct object gives false.
            if (i.value() == o) return true;
            i.shift();
        }
        return false;
    }

    // Returns true if this set contains all the elements of @s.
    // Should run in O(size(s))
    public boolean containsAll(ISet s) {
        if (s == null) return false;
        // The empty set is a subset of anything, while null counts as not contained.
        if (s.size() == 0) return true;
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            if (!contains(i.value())) return false;
            i.shift();
        }
        return true;
    }

    // Returns true if set s contains this collection
    public boolean isSubset(ISet s) {
        if (s == null) return false;
        // Delegates to s, so the answer follows s's notion of equality, not this set's.
        return s.containsAll(this);
    }
    

    // Removes all the elements in the set @s from this set.
    // Should run in O(size(s))
    public boolean removeAll(ISet s) {
        boolean res = false;
        if ((s == null) || (s.size() == 0)) return res;
        IObjectIterator i = s.iterator();
        while (!i.stop()) {
            // True if any element of s was actually present and removed.
            res |= remove(i.value());
            i.shift();
        }
        return res;
    }

    // Removes all the elements except the elements in
    // the set @s. Does nothing if @s is null; an empty @s empties this set.
    public boolean retain(ISet s) {
        boolean res = false;
        if (s == null) return res;
        IObjectIterator i = iterator();
        while (!i.stop()) {
            if (!s.contains(i.value())) {
                // The iterator's remove already moves it to the next element, so shift is called
                // only on the kept branch; calling both would skip an element.
                i.remove();
                res = true;
            } else {
                i.shift();
            }
        }
        return res;
    }

    // Replace the object @o1 by the object @o2.
    // This operation must take into account this possibly
    // existing or not "@o1.equals(@o2) <=> @o1.hash()==@o2.hash()"
    // Should run in O(1) if the hash exists
    public boolean replace(Object o1, Object o2) {
        // o2 is added only when o1 was present; if o2 was already in the set, the set shrinks by
        // one and the method still returns true.
        if (remove(o1)) {
            add(o2);
            return true;
        }
        return false;
    };

    // Implementation for the Set does not do anything.
    public boolean replace(IMap m) {
        // A set has no key/value pairs to replace, so this is always false.
        return false;
    };


    // Converts the set to a list
    public IList toList() {
        // The list gets the elements in this set's iteration order.
        IList l = makeList();
        IObjectIterator i = iterator();
        while (!i.stop()) {
            l.addLast(i.value());
            i.shift();
        }
        return l;
    };

    public Object[] toArray() {
        // The array is sized from size() before iterating, so size() must match the number of
        // elements the iterator yields.
        Object res[] = new Object[size()];
        int j = 0;
        IObjectIterator i = iterator();
        while (!i.stop()) {
            res[j++] = i.value();
            i.shift();
        }
        return res;
    }

    // Must be implemented in the inheriting classes
    public ISet power() {
        return null;
    }

    public String toString() {
        StringBuffer s = new StringBuffer("{");
        boolean first = true;
        IObjectIterator i = iterator();
        while (!i.stop()) {
            // The flag keeps the separator off the first element, e.g. {a, b, c}.
            if (!first) s.append(", ");
            else first = false;
            s.append(i.value());
            i.shift();
        }
        s.append('}');
        return s.toString();
    }

    // Computes hash of this set, which counts an addition of
    // all hash values of the components. The problem is that
    // the hash value of the component objects can be not computable
    // before they're put in this or another structure (for example, when
    // there's a Map in an IList
    // Should run in O(size)
    public int hashCode() {
        int r = 0;
        // An empty set hashes to 0.
        if (size() == 0) return r;
        IObjectIterator i = iterator();
        while (!i.stop()) {
            // Summing makes the result independent of iteration order; e.g. element hashes 3 and 5
            // give 8 in either order, matching equals which ignores order. Overflow just wraps.
            r += hash(i.value());
            i.shift();
        }
        return r;
    };

    // Returns true if o is a Set
    // or a multiset of the same size
    // which contains the same elements
    // as in this set.
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (o instanceof ISet) {
            ISet s = (ISet)o;
            // Equal sizes plus one-way containment prove equality only because a set holds no
            // duplicates.
            if (s.size() != size()) return false;
            if (size() == 0) return true;
            IObjectIterator i = iterator();
            while (!i.stop()) {
                if (!s.contains(i.value())) return false;
                i.shift();
            }
            return true;
        }

        // A multiset of the same size that holds each element of this set once is equal; each of
        // its elements is taken from a copy of this set, so a repeated one is not found twice.
        if (o instanceof IMultiSet) {
            IMultiSet c = (IMultiSet)o;
            if (c.size() != size()) return false;
            if (size() == 0) return true;
            AbstractSet rest = (AbstractSet)clone();
            IObjectIterator i = c.iterator();
            while (!i.stop()) {
                if (!rest.remove(i.value())) return false;
                i.shift();
            }
            return true;
        }
        return false;
    };


    // Returns true if o is a Set
    // or a multiset of the same size
    // which contains the same elements as in
    // this set by REFERENCE !!
    public boolean equalsByRefs(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (o instanceof ISet) {
            ISet s = (ISet)o;
            if (s.size() != size()) return false;
            if (size() == 0) return true;
            IObjectIterator i = iterator();
            while (!i.stop()) {
                // Each element must be found by identity in s, not by equals.
                if (!s.containsRef(i.value())) return false;
                i.shift();
            }
            return true;
        }

        if (o instanceof IMultiSet) {
            IMultiSet c = (IMultiSet)o;
            if (c.size() != size()) return false;
            if (size() == 0) return true;
            AbstractSet rest = (AbstractSet)clone();
            IObjectIterator i = c.iterator();
            while (!i.stop()) {
                if (!rest.containsRef(i.value()) || !rest.remove(i.value())) return false;
                i.shift();
            }
            return true;
        }
        return false;
    };

}// end of Class
