package telrario.util;

/**
 * This class implements the interfaces IMap defined in this package.
 * It uses the identity of an object to place it in one bucket.
 * These objects are implemented by the mean of trees.
 **/
public class IdentityMap extends AbstractTreeMap implements IMap {
    
    /**
     * Constructor of an IdentityMap
     **/
    public IdentityMap() {
        super();
    }
    
    /**
     * Constructor of an IdentityMap, initialized with a single pair
     * @param key the first element of the pair
     * @param val the second element of the pair
     **/
    public IdentityMap(Object key, Object val) {
        super(key, val);
    }
    
    /**
     * Constructor of an IdentityMap, initialized with a set of keys
     * @param keys keys for initizalizing the map
     **/
    public IdentityMap(ISet keys) {
        super(keys);
    }
    
    /**
     * Constructor of an IdentityMap, initialized with a list of keys, all
     * of them related to the same value.
     * @param keys hints for initizalizing the map
     * @param val the value related to each key
     **/
    public IdentityMap(ISet keys, Object val) {
        super(keys, val);
    }
    
    /**
     * Constructor of an IdentityMap
     * @param other a map to copy
     **/
    public IdentityMap(IMap other) {
        super(other);
    }
    
    /**
     * Clones the map
     * @return the cloned map
     **/
    public Object clone() {
        return new IdentityMap(this);
    }
    
    /**
     * Hashing functions, by default uses the identity hash code
     * @param obj the object to hash
     * @return the hash of the argument
     **/
    protected int hashKey(Object obj) {
        // Keys are bucketed by Utils.identityHash; values are hashed by Utils.hash, to agree with
        // equalValues.
        return Utils.identityHash(obj);
    }
    
    /**
     * Hashing functions for values, which equalValues compares by equals
     * @param obj the object to hash
     * @return the hash of the argument
     **/
    protected int hashValue(Object obj) {
        return Utils.hash(obj);
    }
    
    /**
     * Equality on values
     * @param val1 the first value to compare
     * @param val2 the second value to compare
     * @return true if the values are equal
     **/
    protected boolean equalValues(Object val1, Object val2) {
        return Utils.equalObjects(val1, val2);
    }
    
    /**
     * Not implemented, returns null
     * @return null
     **/
    protected IList makeList() {
        return null;
    }
    
    /**
     * Returns a new concrete implementation of a set
     * @return a new set
     **/
    protected ISet makeSet() {
        // Sets built by the base class come out as IdentitySet, which also hashes with
        // Utils.identityHash, so they place elements the same way this map places keys.
        return new IdentitySet();
    }
    
    /**
     * Not implemented, returns null
     * @return null
     **/
    protected IMultiSet makeMultiSet() {
        return null;
    }
    
    /**
     * Same as equals(Object).
     * @param t a map
     * @return true if the maps contain the same bindings, false otherwise
     **/
    public boolean equalsByRefs(Object t) {
        // The Ref variants delegate unchanged to the plain methods, since lookups here already go
        // through identityHash.
        return equals(t);
    }
    
    /**
     * Checks if the map contains a given key.
     * @param key the key to lookup
     * @return true if the key is present, false otherwise
     **/
    public boolean containsKeyRef(Object key) {
        return containsKey(key);
    }
    
    /**
     * Checks if the map contains a given value.
     * @param val the value to lookup
     * @return true if the value is present, false otherwise
     **/
    public boolean containsValueRef(Object val) {
        return containsValue(val);
    }
    
    /**
     * Checks if the map contains a given pair key->value.
     * @param key the first component of the pair to lookup
     * @param val the second component of the pair to lookup
     * @return true if the pair is present, false otherwise
     **/
    public boolean containsRefs(Object key, Object val) {
        return contains(key, val);
    }
    
    //conveniency functions
    /**
     * Generates a pair key->value, i.e. a new set contraining
     * a single mapping from key to value.
     * @param key the key to bind to value
     * @param value the value to bound to key
     * @return a new map of {key->value}
     **/
    public static IMap pair(Object key, Object value) {
        return new IdentityMap(key, value);
    }
    
    /**
     * Generates an identity IMap, i.e. {x --> x | x IS IN s}
     * @param s the range of keys
     * @return a new identity of {x --> x | x IS IN s}
     **/
    public static IMap identity(ISet s) {
        return new IdentityMap(s);
    }
    
    /**
     * Generates a constant IMap, i.e. {x --> value | x IS IN s}
     * @param s the range of keys
     * @param value the associated value to all keys
     * @return a new constant map of {x --> value | x IS IN s}
     **/
    public static IMap constant(ISet s, Object value) {
        return new IdentityMap(s, value);
    }
    
    /**
     * Computes the intersection of two maps.
     * @param s1 the first set
     * @param s2 the second set
     * @return a new IMap s1 /\ s2
     **/
    public static IMap intersection(IMap s1, IMap s2) {
        // Each helper builds a new IdentityMap from s1 and applies the operation to it. The result
        // is an IdentityMap whatever class s1 and s2 are.
        IMap res = new IdentityMap(s1);
        res.retain(s2);
        return res;
    }
    
    /**
     * Computes the difference of two maps
     * @param s1 the base set
     * @param s2 the map removed from s1
     * @return a new IMap s1 - s2
     **/
    public static IMap difference(IMap s1, IMap s2) {
        IMap res = new IdentityMap(s1);
        res.removeAll(s2);
        return res;
    }
    
    /**
     * Computes the symetric difference of two maps
     * @param s1 first map
     * @param s2 second map
     * @return s1 - s2 \/ s2 - s1
     **/
    public static IMap symDifference(IMap s1, IMap s2) {
        // The two one-sided differences are computed separately, then the second is merged into
        // the first with putAll.
        IMap res = difference(s1, s2);
        res.putAll(difference(s2, s1));
        return res;
    }
    
    /**
     * Computes the composition of two maps
     * @param s1 the first map
     * @param s2 the map to compose with
     * @return a new IMap s1 (-) s2
     **/
    public static IMap composition(IMap s1, IMap s2) {
        IMap res = new IdentityMap(s1);
        res.compose(s2);
        return res;
    }
    
    /**
     * Computes the extension of two maps
     * @param s1 the first map
     * @param s2 the map to extend with
     * @return a new IMap s2 <@ s1
     **/
    public static IMap extension(IMap s1, IMap s2) {
        IMap res = new IdentityMap(s1);
        res.extend(s2);
        return res;
    }
}
