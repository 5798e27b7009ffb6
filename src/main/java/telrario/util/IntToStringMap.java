package telrario.util;

/**
  * Map of integer keys to strings values.
  */
public class IntToStringMap {

	/**
	 * Root of the red-black tree; null when the map is empty. The root is always black after put
	 * and after a fixup that reaches it.
	 */
	IntToStringMapNode _node = null;
	/**
	 * Count of bindings, kept in step by put and remove; overwriting an existing key leaves it
	 * unchanged.
	 */
	int _size = 0;
	
	public IntToStringMap() {
	}
	
	public String toString() {
		// Entries are listed in ascending key order, e.g. keys put as 5, 1, 3 print as "{1 : a, 3
		// : b, 5 : c}"; an empty map gives "{}".
		StringBuffer st = new StringBuffer("{");
		IntToStringMapNode n = minimum();
	
		if(n != null) {
			st.append("" + n._key + " : " + n._value);
			n = next(n);
		}
		
		while(n != null) {
			st.append(", ");
			st.append("" + n._key + " : " + n._value);
			n = next(n);
		}
		st.append("}");
		return st.toString();
	}
	
	/** 
	  * Rotation around x\n
	  * @param left if true the node moves to the left child ; else to
	  * the right child
	  */
	void rotate(boolean left, IntToStringMapNode x) {
		// Precondition: the child that moves up (x._right for a left rotation, x._left otherwise)
		// must be non-null. Key order is preserved, and the root pointer is updated when x was the
		// root.
		IntToStringMapNode y;
		
		if(left) {
			y = x._right;
			x._right = y._left;
			if(y._left != null) y._left._parent = x;
			y._parent = x._parent;
			if(x._parent != null) {
				if(x == x._parent._left) x._parent._left = y;
				else x._parent._right = y;
			}
			else _node = y;
			y._left = x;
			x._parent = y;
		}
		else {
			y = x._left;
			x._left = y._right;
			if(y._right != null) y._right._parent = x;
			y._parent = x._parent;
			if(x._parent != null) {
				if(x == x._parent._left) x._parent._left = y;
				else x._parent._right = y;
			}
			else _node = y;
			y._right = x;
			x._parent = y;
		}
	}
	
	/** 
	 * Does an object with a given key belong to the map ?
	 * @param key the key we are trying to find.
	 * @returns true if there is a key in this Map equal to the argument
	 */
	public boolean containsKey(int key){
		IntToStringMapNode p;

		if(_node == null) return false;
		else {
			p = _node;
			while(true) {
				// Plain binary search down the tree, O(height), which the red-black colouring
				// keeps logarithmic in the size.
				if(p._key == key) return true;
				else if(p._key > key) p = p._left;
				else p = p._right;
				if(p == null) break;
			}
		}
		return false;
	}

	/**
	 * Does a value belong to the map ?
	 * @param val the value which may belong to the map
	 * @returns true if there is an object in this Map equal to the argument.
	 */
	public boolean containsValue(String val){
		// Walks every node, since values are not ordered. A stored null value matches only a null
		// argument.
		if(_node == null) return false;
		else return _node.containsValue(val);
	}

	IntToStringMapNode minimum() {
		if(_node == null) return null;
		return _node.minimum();
	}
	
	IntToStringMapNode maximum() {
		if(_node == null) return null;
		return _node.maximum();
	}
	
	/**
	 * Find the node following a given node in key order.
	 * @returns the next node, or null if p is the last one
	 */
	IntToStringMapNode next(IntToStringMapNode p) {
		// The successor is the leftmost node of the right subtree. Failing that, climb until we
		// come up from a left child; that parent is next, or null after the largest key.
		if(p._right != null) return p._right.minimum();
		
		while(p._parent != null && p == p._parent._right) p = p._parent;
		return p._parent;
	}
	
	/**
	 * Find the node preceding a given node in key order.
	 * @returns the previous node, or null if p is the first one
	 */
	IntToStringMapNode prev(IntToStringMapNode p) {
		// Mirror of next: the rightmost node of the left subtree, or the first ancestor we reach
		// from a right child.
		if(p._left != null) return p._left.maximum();
		
		while(p._parent != null && p == p._parent._left) p = p._parent;
		return p._parent;
	}
	
	/**
	 * Return the object with the given key in the map.
	 * Note: null is returned if no object matches the key.
	 * @param key the key of the value we are trying to find.
	 * @returns the value bound to the argument or null if none
	 * of the keys is matched.
	 */
	public String get(int key) {
		IntToStringMapNode p;
		
		if(_node == null) return null;
		else {
			p = _node;
			while(true) {
				if(p._key == key) return p._value;
				else if(p._key > key) p = p._left;
				else p = p._right;
				if(p == null) break;
			}
		}
		return null;
	}
	
	/**
	 * Add an object to the map.
	 * If an object with the same key exists, it will be overriden.
	 * @param val new value to the Entry with the corresponding key.
	 * @param key key of the value to put in the map
	 * @returns whatever was at this key before with the returned val (can be null).
	 */
	public String put(int key, String val) {
		IntToStringMapNode q = null, r = null, p;
		
		if(_node == null) {
			_node = new IntToStringMapNode(key, val);
			_node._red = false;
			_size++;
			return null;
		}
		
		p = _node;
		while(true) {
			// q trails p so that it holds the parent slot for the new leaf once p runs off the
			// tree.
			q = p;
			if(p._key == key) {
				String res = p._value;
				p._value = val;
				return res;
			}
			else if(p._key > key) p = p._left;
			else p = p._right;
			if(p == null) break;
		}
		
		// New nodes start red, so black heights stay equal and only a red parent with a red child
		// needs repair.
		if(q._key > key) q._left = p = new IntToStringMapNode(key, val);
		else q._right = p = new IntToStringMapNode(key, val);
		p._parent = q;
		_size++;
		
		// q is the parent of the red node p. A red q is never the root, because the root is kept
		// black, so q._parent is non-null here.
		while(q != null && q._red) {      /* We have four cases whether the uncle is */
			/* black or red combined with the fact that this node is */
			/* a left (resp. right) child of a left (resp. right) child, or not. */
			
			if(q == q._parent._left) {
				r = q._parent._right;
				
				// Red uncle: recolour and move the problem two levels up. No rotation is needed.
				if(r != null && r._red) {
					q._red = false; r._red = false; q._parent._red = true;
					p = q._parent;
					q = p._parent;
					continue;
				}
				
				// Inner grandchild: rotate p over q inline, so that the outer-child case below
				// applies with p and q swapped.
				if(p == q._right) {
					q._right = p._left;
					if(p._left != null) p._left._parent = q;
					p._left = q;
					p._parent = q._parent;
					q._parent._left = p;
					q._parent = p;
					p = q;
					q = q._parent;
				}
				// Rotate q over the grandparent inline, then recolour. After this, no red-red pair
				// remains, so the loop ends.
				if(q._parent._parent != null) {
					if(q._parent._parent._left == q._parent) q._parent._parent._left = q;
					else q._parent._parent._right = q;
				}
				else _node = q;
				q._red = false;
				q._parent._red = true;
				q._parent._left = q._right;
				if(q._right != null) q._right._parent = q._parent;
				q._right = q._parent;
				q._parent = q._parent._parent;
				q._right._parent = q;
				break;
			}
			else {
				r = q._parent._left;
				
				if(r != null && r._red) {
					q._red = false; r._red = false; q._parent._red = true;
					p = q._parent;
					q = p._parent;
					continue;
				}
				
				if(p == q._left) {
					q._left = p._right;
					if(p._right != null) p._right._parent = q;
					p._right = q;
					p._parent = q._parent;
					q._parent._right = p;
					q._parent = p;
					p = q;
					q = q._parent;
				}
				
				if(q._parent._parent != null) {
					if(q._parent._parent._left == q._parent) q._parent._parent._left = q;
					else q._parent._parent._right = q;
				}
				else _node = q;
				q._red = false;
				q._parent._red = true;
				q._parent._right = q._left;
				if(q._left != null) q._left._parent = q._parent;
				q._left = q._parent;
				q._parent = q._parent._parent;
				q._left._parent = q;
				break;
			}
		}
		// Covers the recolouring case that turns the root red.
		_node._red = false;
		// Only an existing key returns its old value; a fresh insertion always returns null.
		return null;
	}
	
	/**
	 * Remove the entry with a corresponding key (key) form the map.
	 * @param key the key of the object we need to remove
	 * @returns the removed object with the corresponding key (note: null if none is
	 * found).
	 */
	public String remove(int key) {
		IntToStringMapNode p, q;
		
		if(_node == null) {
			return null;
		}
		p = _node;
		while(true) {
			if(p._key > key) p = p._left;
			else if(p._key < key) p = p._right;
			else break;
			if(p == null) break;
		}
		if(p == null) return null;
		
		String res = p._value;
		/* Now p points to the item which should be deleted */
		if(p._left == null) {
			/* If the node has only one son this case
			is more elegant. */
			boolean isLeft;
			if(p._parent == null) {
				_node = p._right;
				isLeft = true;
			}
			else if (p == p._parent._left) {
				p._parent._left = p._right;
				isLeft = true;
			}
			else {  /* p == p._parent._right */
				p._parent._right = p._right;
				isLeft = false;
			}
			
			if(p._right != null) p._right._parent = p._parent;
			// Removing a black node shortens every path through it by one black. fixup is given
			// the parent and which side lost it, because the replacing child may be null.
			if(p._red == false) fixup(p._parent, p._right, isLeft);
		}
		else if(p._right == null) {
			/* Almost the same as above. */
			boolean isLeft;
			if(p._parent == null) {
				_node = p._left;
				isLeft = true;
			}
			else if ( p == p._parent._left) {
				p._parent._left = p._left;
				isLeft = true;
			}
			else {
				p._parent._right = p._left;
				isLeft = false;
			}
			p._left._parent = p._parent;
			if(p._red == false) fixup(p._parent, p._left, isLeft);
		}
		else {
			/* Do the trick of remplacing the node with the next node in the
			ordering of the elements. This case is slightly more tricky
			because this next node may have one son, which will move
			up to take the place of his parent. */
			q = next(p);
			p._key = q._key;
			p._value = q._value;
			boolean isLeft;
			if(q._parent == null) {
				_node = q._right;
				isLeft = true;
			}
			else if(q == q._parent._left) {
				q._parent._left = q._right;
				isLeft = true;
			}
			else {
				q._parent._right = q._right;
				isLeft = false;
			}
			if(q._right != null) q._right._parent = q._parent;
			if(q._red == false) fixup(q._parent, q._right, isLeft);
		}
		_size--;
		return res;
	}
	
	/**
	 * Restores equal black heights after a black node has been removed from the isLeft side of p.
	 * q is the node carrying the extra black, possibly null.
	 */
	void fixup(IntToStringMapNode p, IntToStringMapNode q, boolean isLeft) {   
		IntToStringMapNode v, w;
		
		while(p != null && (q == null || q._red == false)) {
			/* There are four cases whether the brother is on the left, right */
			/* and whether the nephews are black or red. q._parent may be null at the end; */
			/* in that case the loop ends ; no fixup to do */
			if(isLeft) {
				w = p._right;
				// Red sibling: rotate it over p so that the sibling becomes black and one of the
				// cases below applies.
				if(w._red) {
					w._red = false;
					p._red = true;
					rotate(true, p);
					w = p._right;
				}
				v = w._left;
				// Far nephew red: one rotation at p absorbs the extra black. Setting p to null
				// ends the loop, and q = _node makes the final line blacken the root.
				if(w._right != null && w._right._red) {
					w._red = p._red;
					p._red = false;
					if(w._right != null) w._right._red = false;
					rotate(true, p);
					q = _node;
					p = null;
				}
				else if(v != null && v._red) {
					w._red = true;
					v._red = false;
					rotate(false, w);
					w = v;
					v = v._left;
					w._red = p._red;
					p._red = false;
					if(w._right != null) w._right._red = false;
					rotate(true, p);
					q = _node;
					p = null;
				}
				else {
					// Both nephews black: recolour the sibling red and push the deficit up to p.
					w._red = true;
					q = p;
					p = p._parent;
					if(p == null) isLeft = true;
					else isLeft = (q == p._left);
				}
			}
			else {
				w = p._left;
				if(w._red) {
					w._red = false;
					p._red = true;
					rotate(false, p);
					w = p._left;
				}
				v = w._right;
				if(w._left != null && w._left._red) {
					w._red = p._red;
					p._red = false;
					if(w._left != null) w._left._red = false;
					rotate(false, p);
					q = _node;
					p = null;
				}
				else if(v != null && v._red) {
					w._red = true;
					v._red = false;
					rotate(true, w);
					w = v;
					v = v._right;
					w._red = p._red;
					p._red = false;
					if(w._left != null) w._left._red = false;
					rotate(false, p);
					q = _node;
					p = null;
				}
				else {
					w._red = true;
					q = p;
					p = p._parent;
					if(p == null) isLeft = true;
					else isLeft = (q == p._left);
				}
			}
		}
		// A red node receiving the extra black is turned black, which ends the repair.
		if(q != null) q._red = false;
	}
	
	/**
	 * Clear the map
	 */
	public void clear(){
		// Drops the whole tree at once; no nodes are visited.
		_node = null;
		_size = 0;
	}

	/**
	 * Test if the map has no bindings.
	 * @returns true if the map is empty
	 */
	public boolean isEmpty(){
		return _node == null;
	}

	/**
	 * Equality relation
	 * @param o the object to compare with.
	 * @returns true if the object has the same type as this map 
	 * and has the same bindings.
	 */
	public boolean equals(Object o){
		if(!(o instanceof IntToStringMap)) return false;
		
		IntToStringMap r = (IntToStringMap) o;
		// Sizes are compared first, so the parallel in-order walk below never runs q past the end
		// of r.
		if(_size != r._size) return false;
		if(r == this) return true;
	
		IntToStringMapNode p = minimum();
		IntToStringMapNode q = r.minimum();
		// Both trees are walked in key order, so the same bindings give the same sequence whatever
		// the tree shapes.
		while(p != null) {
			if(p._key != q._key
				|| (p._value == null ? q._value != null : !p._value.equals(q._value))) return false;
			p = next(p);
			q = r.next(q);
		}
		return true;
	}

	/**
	 * Return the hashcode.
	 * The hash does not depend on the order of the Entries in the map,
	 * but only on the bindings (key->value) in the map.
	 * @returns a value which depends on all the bindings in the map.
	 */
	public int hashCode(){
		int res = 0;
		for(IntToStringMapNode p = minimum(); p != null; p = next(p))
			res +=  p._key + 3 * (p._value == null ? 0 : p._value.hashCode());
		return res;
	}
	
	/**
	 * Return the size (number of bindings) in the map.
	 * @returns the number of bindings (may be O is the map is empty).
	 */
	public int size(){
		return _size;
	}

	/**
	 * Return a set of the keys, in an arbitrary order.
	 * @return the Set of keys
	 */
	public IntSet keys() {
		IntSet res = new IntSet();
		// Keys are added in preorder, which is not key order.
		if(_node != null) _node.appendKeySet(res);
		return res;
	}
	
	/**
	 * Clone the map.
	 * @param r the map to clone from
	 */
	public IntToStringMap(IntToStringMap r) {
		_size = r._size;
		
		if(r._node != null) {
			// A placeholder root that nodeClone fills in; nodes are copied, but keys and value
			// strings are shared.
			_node = new IntToStringMapNode(0, null);
			r._node.nodeClone(_node);
		}
	}
	
	/**
	 * Shallow copy of the IntToStringMap.
	 * @return the shallow copy of a IntToStringMap object
	 */
	public Object clone() {
		return new IntToStringMap(this);
	}

	public IntToStringMapEnumerator getEnumerator() {
		return new IntToStringMapEnumerator(this);
	}
	
	/* An Inner Class.
	The name will be IntToStringMap.Entry.
	*/
	
	public class Entry {
		public int key = 0;
		public String value = null;
		
		public Entry(int key, String val) {
			this.key = key;
			this.value = val;
		}
	}
	
	/**
	 * Enumeration for Map. From an Enumerator, you can get all
	 * the different values of the Map. 
	 */
	
	public class IntToStringMapEnumerator {
		IntToStringMap _base = null;
		IntToStringMapNode _current = null;
		

        /**
         * Create an IntToStringMapEnumerator.
         * @param s the map to get the Enumerator from
         */
		public IntToStringMapEnumerator(IntToStringMap s) {
			_base = s;
		}
		
		public Entry current() {
			// Returns a fresh Entry each time. It must not be called before moveNext returns true
			// or after it returns false.
			return new Entry(_current._key, _current._value);
		}
		
		/**
		 * Changes to the next value in the Map and update the Enumerator.
		 * The enumeration follows the order of the keys.
		 * @return true: the Enumerator was moved to the next position. Otherwise,
		 * false is returned, and the end of the enumeration has been reached, or the
		 * map is empty.
		 */
		public boolean moveNext() {
			IntToStringMapNode q = null;
			// After the end, _current is null, so a further moveNext restarts from the minimum.
			if(_current == null && _base._node == null) return false;
			else if(_current == null) {
				_current = _base.minimum();
				return true;
			}
			else if((q = _base.next(_current)) == null) {
				_current = null;
				return false;
			}
			else {
				_current = q;
				return true;
			}
		}
	}
	
	/* An Inner Class.
	IntToStringMap._node will be of type IntToStringMap.IntToStringMapNode.
	*/
	
	protected class IntToStringMapNode {
		public IntToStringMapNode _left = null;
		public IntToStringMapNode _right = null;
		public IntToStringMapNode _parent = null;
		
		public int _key = 0;
		public String _value = null;
		
		/**
		 * New nodes are red by default; put colours the first root black.
		 */
		public boolean _red = true;
	
		public IntToStringMapNode(int key, String val) {
			_key = key;
			_value = val;
		}
	
		public IntToStringMapNode minimum() {
			IntToStringMapNode p;
		
			for(p = this; p._left != null; p = p._left);
			return p;
		}
	
		public IntToStringMapNode maximum() {
			IntToStringMapNode p;
	
			for(p = this; p._right != null; p = p._right);
			return p;
		}
		
		public void appendKeySet(IntSet s) {
			s.add(_key);
			
			if(_left != null) _left.appendKeySet(s);
			if(_right != null) _right.appendKeySet(s);
		}
		
		public boolean containsValue(String val) {
			if(_value == null ? val == null : _value.equals(val)) return true;
			if(_left != null && _left.containsValue(val)) return true;
			if(_right != null && _right.containsValue(val)) return true;
			return false;
		}
		
		public void nodeClone(IntToStringMapNode n) {
			n._key = _key;
			n._value = _value;
			n._red = _red;
			if(_left != null) {
				n._left = new IntToStringMapNode(0, null);
				n._left._parent = n;
				_left.nodeClone(n._left);
			}
			if(_right != null) {
				n._right = new IntToStringMapNode(0, null);
				n._right._parent = n;
				_right.nodeClone(n._right);
			}
		}
	}
}
