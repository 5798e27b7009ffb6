package telrario.util;

import telrario.iterators.lang.IObjectIterator;

/** Set data type.
  * The data type comes with own specific methods for Sets, as well as all the methods inherited
  * from AbstractHashSet.
  */

public class Set extends AbstractHashSet implements ISet {

	/**
	 * Construct a new set with no Entries.
	 */
	 public Set() {
	 }
	 
	/**
	 * Construct a new set with one Entry.
	 */
	 public Set(Object o) {
		 super(o);
	 }
	 
 	 /**
	 * Clone the set.
	 * @param s the set to clone from
	 */
	 public Set(Set s) {
		 super(s);
	 }
	 
	 /**
	 * Construct a new set with a given set.
	 * @param s the set to copy from.
	 */
	 public Set(ISet s) {
		 super(s);
	 }

	/**
	 * Shallow copy of Set.
	 * @return the shallow copy of a set.
	 */
	public Object clone() {
		return new Set(this);
	}
	
	/**
	 * Power set: the set of all subsets of this set.
	 */
	public ISet power() {
		ISet res = new Set();
		res.add(new Set());
		IObjectIterator i = iterator();
		while(!i.stop()) {
			Object o = i.value();
			i.shift();
			// Each subset found so far is added once more with o in it.
			IObjectIterator j = new Set(res).iterator();
			while(!j.stop()) {
				ISet t = new Set((ISet) j.value());
				j.shift();
				t.add(o);
				res.add(t);
			}
		}
		return res;
	}

	/**
	 * Compute the hash of an Object.
	 * @param o the object to be hashed
	 * @return the hash
	 */
	protected int hash(Object o) {
		return Utils.hash(o);
	}

	/**
	 * Return if two Objects are equal.
	 * @param o1 the first Object
	 * @param o2 the second Object
	 * @return if they are equal
	 */
	protected boolean equalObjects(Object o1, Object o2) {
		return Utils.equalObjects(o1, o2);
	}

	/**
	 * Overridden method. Returns null since Set does not contain Collections.
	 * @return null
	 */
	protected IList makeList() {
		return null;
	}

	/**
	 * Singleton operator for a Set. 
	 * @param o the element which will be added to the Set.
	 */
	public static ISet singleton(Object o) {
		return new Set(o);
	}
	
	/**
	 * Set Union. The result is a new set. 
	 * @param s1 the first set to union
	 * @param s2 the second set to union
	 * @return the union of the two input sets.
	 */
	public static ISet union(ISet s1, ISet s2) {
		// Each static operator works on a fresh copy of s1, so the arguments are left unchanged.
		ISet res = new Set(s1);
		res.addAll(s2);
		return res;
	}

	/**
	 * Set Intersection. The result is a new set. 
	 * @param s1 the first set to intersection
	 * @param s2 the second set to intersection
	 * @return the intersection of the two input sets.
	 */
	public static ISet intersection(ISet s1, ISet s2) {
		ISet res = new Set(s1);
		res.retain(s2);
		return res;
	}

	/**
	 * Set Difference. The result is a new set. 
	 * @param s1 the first set to difference
	 * @param s2 the second set to difference
	 * @return the difference of the two input sets.
	 */
	public static ISet difference(ISet s1, ISet s2) {
		ISet res = new Set(s1);
		res.removeAll(s2);
		return res;
	}


	/**
	 * Set Symmetric Difference. The result is a new set. 
	 * @param s1 the first set to symmetric difference
	 * @param s2 the second set to symmetric difference
	 * @return the symmetric difference of the two input sets.
	 */
	public static ISet symDifference(ISet s1, ISet s2) {
		ISet res = difference(s1, s2);
		// The two differences are disjoint, so addAll only adds elements.
		res.addAll(difference(s2, s1));
		return res;
	}

	/**
	 * Distributed Set-Union This is the n-ary version of union.
	 * @param s the set of sets to union
	 * @return the big union of the set
	 */
	public static ISet distrUnion(ISet s) {
		IObjectIterator i = s.iterator();
		
		ISet res = new Set();
		while(!i.stop()) {
			ISet t = (ISet) i.value();
			i.shift();
			res.addAll(t);
		}
		return res;
	}
	
	/**
	 * Distributed Set-Intersection This is the n-ary version of intersection.
	 * @param s the set of sets to intersect
	 * @return the big intersection of the set
	 */
	public static ISet distrIntersection(ISet s) {
		IObjectIterator i = s.iterator();
		// An empty set of sets gives null, not an empty set. The first member seeds the copy, and
		// every later member narrows it.
		ISet res = null;		
		while(!i.stop()) {
			ISet t = (ISet) i.value();
			i.shift();
			if(res == null) res = new Set(t);
			else res.retain(t);
		}
		return res;
	}
}
