package telrario.util;

/** Map data type.
  * The data type comes with own specific methods for Maps, as well as all the methods inherited
  * from AbstractHashMap.
  */

public class Map extends AbstractHashMap implements IMap {

	/**
	 * Construct a new map with no bindings.
	 */
	 public Map() {
	 }
	 
	/**
	 * Construct a new map with a singleton binding.
	 */
	 public Map(Object key, Object val) {
		 // The binding semantics come from AbstractHashMap.
		 super(key, val);
	 }
	 
 	 /**
	 * Clone from a map
	 * @param m the map to be cloned from
	 */
	 public Map(IMap m) {
		 super(m);
	 }
	 
	 /**
	  * Construct a new map where the keys are from a set, and the range
	  * are the same.
	  * @param s the domain of the identity
	  */
	public Map(ISet s) {
		super(s);
	}

    /**
     * Construct a new map where the keys are from a set,
     * and the range are all the same items
     * @param s The Set from which the Map is made.
     * @param o The object that will be in the range
     */
    public Map(ISet s, Object o) {
        super(s, o);
    }
     
	/**
	 * Shallow copy of the Map class.
	 * @return a shallow copy of a Map object
	 */
	public Object clone() {
		return new Map(this);
	}

    /**
     * Computes the hash of an Object (Map domain).
     * @param o the object to be hashed (key of the map)
     * @returns the hash
     */
    protected int hashKey(Object o) {
		// Keys and values are hashed and compared through the same Utils helpers, so both sides
		// follow one equality rule.
		return Utils.hash(o);
	}

    /**
     * Computes the hash of an Object (Map range).
     * @param o the object to be hashed (value of the map)
     * @returns the hash
     */
    protected int hashValue(Object o) {
		return Utils.hash(o);
	}

    /**
     * Return if the 2 objects are equal (in the map domain)
     * @param o1 the first element
     * @param o2 the second element
     * @returns true if equals, false otherwise
     */
    protected boolean equalKeys(Object o1, Object o2) {
		return Utils.equalObjects(o1, o2);
	}

    /**
     * Return if the 2 objects are equal (in the map range)
     * @param o1 the first element
     * @param o2 the second element
     * @returns true if equals, false otherwise
     */
    protected boolean equalValues(Object o1, Object o2) {
		return Utils.equalObjects(o1, o2);
	}

	/**
	 * Returns an object that can be filled in the Map corresponding to the
	 * values present in the map (lists, sets, multisets). Must be overwritten
	 * for main Maps, and should return null unless the map contains instances of
	 * Collections.
	 * @returns null
	 */
	protected IList makeList() {
		// Among the collection factories, this Map gives only a Set; the list and multiset
		// factories return null.
		return null;
	}

	/**
	 * Returns an object that can be filled in the Map corresponding to the
	 * values present in the map (lists, sets, multisets). Must be overwritten
	 * for main Maps, and should return null unless the map contains instances of
	 * Collections.
	 * @returns an empty set
	 */
	protected ISet makeSet() {
		return new Set();
	}

	/**
	 * Returns an object that can be filled in the Map corresponding to the
	 * values present in the map (lists, sets, multisets). Must be overwritten
	 * for main Maps, and should return null unless the map contains instances of
	 * Collections.
	 * @returns null
	 */
	protected IMultiSet makeMultiSet() {
		return null;
	}

	/**
	 * Pair operator: creates a 1-binding map with a key and a value
	 * @param key the key
	 * @param value the value
	 * @return the resulting map [key -> value]
	 */
	public static IMap pair(Object key, Object value){
		return new Map(key, value);
	}

	/**
	 * Identity Map
	 * @param s the Keys of the Map
	 * @return the identity map of the set (values are the keys of the Map) 
	 */
	public static IMap identity(ISet s){
		return new Map(s);
	}
	
	/**
	* Constant Function. Returns the domain of the IMap, and the Range of the
	* IMap is all the same value.
	* @param d the domain of the IMap
	* @param r the common range
	* @return the constant Map
	*/
	public static IMap constant(ISet d, Object r) {
		return new Map(d,r);
	}
	
	/**
	 * Intersection
	 * @param s1 the first IMap to intersect
	 * @param s2 the second IMap to intersect
	 * @return the intersection of the two input IMaps
	 */
	public static IMap intersection(IMap s1, IMap s2){
		// The static operators copy s1 first, so neither argument is modified.
		IMap res = new Map(s1);
		res.retain(s2);
		return res;
	}
	
	/**
	 * Difference
	 * @param s1 the first IMap to difference
	 * @param s2 the second IMap to difference
	 * @return the difference of the two IMaps
	 */
	public static IMap difference(IMap s1, IMap s2){
		IMap res = new Map(s1);
		res.removeAll(s2);
		return res;
	}
	
	/**
	 * Symmetric difference
	 * @param s1 the first IMap to symmetric difference
	 * @param s2 the second IMap to symmetric difference
	 * @return the symmetric difference of the two IMaps
	 */
	public static IMap symDifference(IMap s1, IMap s2){
		IMap res = difference(s1, s2);
		// The two differences have disjoint key sets, so putAll overrides nothing.
		res.putAll(difference(s2,s1));
		return res;
	}
	
	/**
	 * IMap Composition
	 * @param s1 the first IMap to compose
	 * @param s2 the second IMap to compose
	 * @return the composition of the two IMaps
	 */
	public static IMap composition(IMap s1, IMap s2){
		IMap res = new Map(s1);
		res.compose(s2);
		return res;
	}

	/**
	 * Override Map (extension)
	 * @param s1 the first IMap to override
	 * @param s2 the second IMap to override
	 * @return the extension (overriding) of the two IMaps
	 */
	public static IMap extension(IMap s1, IMap s2){
		IMap res = new Map(s1);
		// Whether s1 or s2 wins on shared keys is decided by extend.
		res.extend(s2);
		return res;
	}
	

}
