package telrario.util;

import telrario.iterators.lang.IObjectIterator;

/**
 * This class implements the interfaces ISet defined in this package.
 * It uses the identity of an object to place it in one bucket.
 * These objects are implemented by the mean of trees.
 **/
public class IdentitySet extends AbstractTreeSet implements ISet {
    
    /**
     * Constructor of an identity set
     **/
    public IdentitySet() {
        super();
    }
    
    /**
     * Constructor of an identity set, initialized with one element
     * @param val element to add
     **/
    public IdentitySet(Object val) {
        super(val);
    }
    
    /**
     * Constructor of an identity set.
     * @param other a set to copy, values are NOT copied (shared).
     **/
    public IdentitySet(IdentitySet other) {
        super(other);
    }
    
    /**
     * Constructor of an identity set.
     * @param other a set to copy, values are NOT copied (shared).
     **/
    public IdentitySet(ISet other) {
        super(other);
    }
    
    /**
     * Clones the set, values are shared
     * @return the cloned set
     **/
    public Object clone() {
        return new IdentitySet(this);
    }
    
    /**
     * Hashing functions, by default uses the identity hash code.
     * Override this method in a subclass to use a more efficient hashing function.
     * @param obj the object to hash
     * @return the hash of the argument
     **/
    protected int hash(Object obj) {
        // Elements are bucketed by Utils.identityHash and matched by Utils.sameObjects. A subclass
        // that overrides one of these must keep the other consistent with it, or equal elements
        // could land in different buckets.
        return Utils.identityHash(obj);
    }
    
    /**
     * Equality on elements, using Utils.sameObjects.
     * Override this method in a subclass to use a more efficient equality.
     * @param obj1 the first object to compare
     * @param obj2 the second object to compare
     * @return true if the object both satisfy an equality relation.
     **/
    protected boolean equalObjects(Object obj1, Object obj2) {
        return Utils.sameObjects(obj1, obj2);
    }

    /**
     * Checks presence of an object.
     * @param obj the object to determine the presence
     * @return true if the object is present, otherwise false.
     **/
    public boolean containsRef(Object obj) { return contains(obj); }
    
    /**
     * Same as equals(Object).
     * @param t a set
     * @return true if the two sets contain the same elements, false otherwise
     **/
    public boolean equalsByRefs(Object t) {
        return equals(t);
    }
    
    //conveniency functions
    /**
     * Generates a new IdentitySet {val}
     * @param val the value of this singleton
     * @return a new set {val}
     **/
    public static ISet singleton(Object val) {
        return new IdentitySet(val);
    }
    
    /**
     * Computes union of two sets
     * @param s1 first set
     * @param s2 second set
     * @return new set s1 \/ s2
     **/
    public static ISet union(ISet s1, ISet s2) {
        // Each helper builds a new IdentitySet from s1 and updates it, so the result is an
        // IdentitySet whatever the argument classes.
        ISet res = new IdentitySet(s1);
        res.addAll(s2);
        return res;
    }
    
    /**
     * Computes intersection of two sets
     * @param s1 first set
     * @param s2 second set
     * @return new set s1 /\ s2
     **/
    public static ISet intersection(ISet s1, ISet s2) {
        ISet res = new IdentitySet(s1);
        res.retain(s2);
        return res;
    }
    
    /**
     * Computes difference of two sets
     * @param s1 first set
     * @param s2 second set
     * @return new set s1 - s2
     **/
    public static ISet difference(ISet s1, ISet s2) {
        ISet res = new IdentitySet(s1);
        res.removeAll(s2);
        return res;
    }
    
    /**
     * Computes symmetric difference of two sets
     * @param s1 first set
     * @param s2 second set
     * @return new set s1 - s2 \/ s2 - s1
     **/
    public static ISet symDifference(ISet s1, ISet s2) {
        ISet res = difference(s1, s2);
        res.addAll(difference(s2, s1));
        return res;
    }
    
    /**
     * Returns the distribution union of s, i.e. UNION {x | x IS_IN s}
     * @param s the set of set to compute the distribution union on
     * @return the union of all sets in s
     **/
    public static ISet distrUnion(ISet s) {
        // Every member of s is cast to ISet, so a member of another type throws
        // ClassCastException; an empty s gives an empty set.
        IObjectIterator i = s.iterator();
        ISet res = new IdentitySet();
        while (!i.stop()) {
            ISet t = (ISet) i.value();
            i.shift();
            res.addAll(t);
        }
        return res;
    }
    
    /**
     * Returns the distribution intersection of s,
     * i.e. INTERSECT {x | x IS_IN s} if s is not empty, null otherwise
     * @param s the set of set to compute the distribution intersection on
     * @return the intersection of all sets in s
     **/
    public static ISet distrIntersection(ISet s) {
        IObjectIterator i = s.iterator();
        // res stays null until the first member is seen, so an empty s returns null rather than an
        // empty set. The first member is wrapped in a new IdentitySet, and later retains act on
        // that new set.
        ISet res = null;
        while (!i.stop()) {
            ISet t = (ISet) i.value();
            i.shift();
            if (res == null) {
                res = new IdentitySet(t);
            } else {
                res.retain(t);
            }
        }
        return res;
    }
    
    /**
     * this method is not implemented, and will simply return null
     * @return null
     **/
    protected IList makeList() { return null; }
}
