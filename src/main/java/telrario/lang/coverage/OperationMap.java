/*
 * Keeps OperationInfo values under String keys in a red-black binary search tree ordered by
 * String.compareTo. Lookups walk down from the root _node. put and remove splice nodes in or out,
 * then restore the coloring: put uses inline rotations, remove uses rotate and fixup. Ordered
 * walks start at minimum and step with next, which climbs _parent links, so every change to child
 * links must also keep _parent consistent. _size is a separate counter kept by put, remove and
 * clear, and the enumerator walks the live tree, not a snapshot.
 */
package telrario.lang.coverage;

import telrario.util.StringSet;

/**
 * Sorted map from String keys to OperationInfo values, kept as a red-black tree.
 */
public class OperationMap {

	/**
	 * Root of the tree, or null when empty; rotate, put and remove reassign it whenever a
	 * different node becomes the root.
	 */
	OperationMapNode _node = null;

	/**
	 * Entry count kept apart from the tree: put raises it only when it creates a node, and remove
	 * lowers it only when the key was found.
	 */
	int _size = 0;

	public OperationMap() {

	}

	public String toString() {
		// Builds "{k1 : v1, k2 : v2}" in ascending key order; the first entry is appended before
		// the loop so separators fall only between entries, and an empty map gives "{}".
		StringBuffer st = new StringBuffer("{");

		OperationMapNode n = minimum();
		if (n != null) {
			st.append("" + n._key + " : " + n._value);
			n = next(n);
		}

		while (n != null) {
			st.append(", ");
			st.append("" + n._key + " : " + n._value);
			n = next(n);
		}
		st.append("}");
		return st.toString();
	}

	/**
	 * With left true, x's right child y, which must be non-null, takes x's place under x's parent
	 * or as root, x becomes y's left child, and y's former left subtree becomes x's right; the
	 * other case mirrors this. Colors are left unchanged.
	 */
	void rotate(boolean left, OperationMapNode x) {
		OperationMapNode y;
		if (left) {
			y = x._right;
			x._right = y._left;
			if (y._left != null)
				y._left._parent = x;

			y._parent = x._parent;
			if (x._parent != null) {
				if (x == x._parent._left)
					x._parent._left = y;
				else
					x._parent._right = y;
			} else
				_node = y;
			y._left = x;
			x._parent = y;
		} else {
			y = x._left;
			x._left = y._right;
			if (y._right != null)
				y._right._parent = x;

			y._parent = x._parent;
			if (x._parent != null) {
				if (x == x._parent._left)
					x._parent._left = y;
				else
					x._parent._right = y;
			} else
				_node = y;
			y._right = x;
			x._parent = y;
		}
	}

	/**
	 * Binary search from the root: compareTo greater than zero means the node's key sorts after
	 * key, so the search goes left. On a non-empty map a null key throws NullPointerException from
	 * compareTo.
	 */
	public boolean containsKey(String key) {
		if (_node == null) {
			return false;
		}
		int c;
		OperationMapNode p = _node;
		do {
			c = p._key.compareTo(key);
			if (c == 0) {
				return true;
			}
			if (c > 0) {
				p = p._left;
			} else {
				p = p._right;
			}
		} while (p != null);
		return false;
	}

	/**
	 * Visits every node and compares with ==, so an equal but distinct OperationInfo object is not
	 * found.
	 */
	public boolean containsValue(OperationInfo _value) {
		if (_node == null) {
			return false;
		} else {
			return _node.containsValue(_value);
		}
	}

	OperationMapNode minimum() {
		if (_node == null)
			return null;
		else
			return _node.minimum();
	}

	OperationMapNode maximum() {
		if (_node == null)
			return null;
		else
			return _node.maximum();
	}

	/**
	 * In-order successor: the leftmost node of the right subtree if there is one, else the first
	 * ancestor reached from a left child. Example: with root "b" and children "a" and "c",
	 * next("a") climbs once and returns "b", and next("c") climbs past the root and returns null.
	 */
	OperationMapNode next(OperationMapNode p) {
		OperationMapNode q;
		if (p._right != null) {
			return p._right.minimum();
		} else {
			q = p;
			while (q._parent != null) {
				if (q != q._parent._right)
					break;
				q = q._parent;
			}
			return q._parent;
		}
	}

	/**
	 * Mirror of next: the in-order predecessor, or null for the smallest key.
	 */
	OperationMapNode prev(OperationMapNode p) {
		OperationMapNode q;
		if (p._left != null) {
			return p._left.maximum();
		} else {
			q = p;
			while (q._parent != null) {
				if (q != q._parent._left)
					break;
				q = q._parent;
			}
			return q._parent;
		}
	}

	public OperationInfo get(String key) {
		if (_node == null) {
			return null;
		}

		int c;
		OperationMapNode p = _node;
		do {
			c = p._key.compareTo(key);
			if (c == 0) {
				return p._value;
			}
			if (c > 0) {
				p = p._left;
			} else {
				p = p._right;
			}
		} while (p != null);
		return null;
	}

	/**
	 * Replacing an existing key returns the old value and leaves the tree shape untouched;
	 * inserting returns null, so a null result alone does not show whether the key was new.
	 */
	public OperationInfo put(String key, OperationInfo val)

	{
		if (_node == null) {
			_node = new OperationMapNode(key, val);
			// New nodes start red, so a lone root is recolored black here.
			_node._red = false;
			_size++;
			return null;
		}
		int c;
		OperationMapNode p = _node;
		OperationMapNode q;
		do {
			q = p;
			c = p._key.compareTo(key);
			if (c == 0) {
				OperationInfo res = p._value;
				p._value = val;
				return res;
			}
			if (c > 0) {
				p = p._left;
			} else {
				p = p._right;
			}
		} while (p != null);

		// p is null here and q is the last node visited; the comparison is repeated to pick which
		// empty child slot of q receives the new node.
		if (q._key.compareTo(key) > 0) {
			q._left = p = new OperationMapNode(key, val);
		} else {
			q._right = p = new OperationMapNode(key, val);
		}
		p._parent = q;
		OperationMapNode r;
		_size++;
		// Rebalance after insertion: recolor upward, or rotate once and stop
		for (;;) {
			// p is the red node just placed or recolored and q its parent; the loop ends once p
			// has no parent (q null) or q is black, blackening the root on the way out.
			if (q == null) {
				_node._red = false;
				break;
			} else if (!q._red) {
				_node._red = false;
				break;
			}
			// A red uncle r means recoloring parent and uncle black and the grandparent red, then
			// continuing two levels up. A black or absent uncle means rotating: an inner-child p
			// is first turned to the outer side, then the grandparent is rotated inline and the
			// loop stops.
			if (q == q._parent._left) {
				r = q._parent._right;
				if (r != null && r._red) {
					q._red = false;
					r._red = false;
					q._parent._red = true;
					p = q._parent;
					q = p._parent;
				} else {
					if (p == q._right) {
						q._right = p._left;
						if (p._left != null)
							p._left._parent = q;

						p._left = q;
						p._parent = q._parent;
						q._parent._left = p;
						q._parent = p;
						p = q;
						q = q._parent;
					}
					// The grandparent's slot, either a child link of its own parent or the root,
					// is handed to q first, while q._parent still refers to the grandparent.
					if (q._parent._parent != null) {
						if (q._parent._parent._left == q._parent)
							q._parent._parent._left = q;
						else
							q._parent._parent._right = q;
					} else
						_node = q;
					q._red = false;
					q._parent._red = true;
					q._parent._left = q._right;
					if (q._right != null)
						q._right._parent = q._parent;

					q._right = q._parent;
					q._parent = q._parent._parent;
					q._right._parent = q;
					break;
				}
			} else {
				r = q._parent._left;
				if (r != null && r._red) {
					q._red = false;
					r._red = false;
					q._parent._red = true;
					p = q._parent;
					q = p._parent;
				} else {
					// Example: inserting "a", "b", "c" in that order arrives here with q = "b",
					// the right child of root "a", no uncle, and p = "c" already on the outer
					// side, so this step is skipped and the rotation below makes "b" the black
					// root with red children "a" and "c".
					if (p == q._left) {
						q._left = p._right;
						if (p._right != null)
							p._right._parent = q;

						p._right = q;
						p._parent = q._parent;
						q._parent._right = p;
						q._parent = p;
						p = q;
						q = q._parent;
					}
					if (q._parent._parent != null) {
						if (q._parent._parent._left == q._parent)
							q._parent._parent._left = q;
						else
							q._parent._parent._right = q;
					} else
						_node = q;
					q._red = false;
					q._parent._red = true;
					q._parent._right = q._left;
					if (q._left != null)
						q._left._parent = q._parent;

					q._left = q._parent;
					q._parent = q._parent._parent;
					q._left._parent = q;
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the node by the same descent as get; an absent key returns null and leaves _size
	 * unchanged.
	 */
	public OperationInfo remove(String key) {
		if (_node == null) {
			return null;
		}
		int c;
		OperationMapNode p = _node;
		do {
			c = p._key.compareTo(key);
			if (c == 0) {
				break;
			}
			if (c > 0) {
				p = p._left;
			} else {
				p = p._right;
			}
		} while (p != null);

		if (p == null) {
			return null;
		}
		OperationInfo res = p._value;
		boolean isLeft;

		// With at most one child the node is spliced out directly; isLeft records which side of
		// the parent took the replacement, since fixup cannot infer it when the replacement is
		// null.
		if (p._left == null) {
			if (p._parent == null) {
				_node = p._right;
				isLeft = true;
			} else if (p == p._parent._left) {
				p._parent._left = p._right;
				isLeft = true;
			} else {
				p._parent._right = p._right;
				isLeft = false;
			}
			if (p._right != null)
				p._right._parent = p._parent;

			// Unlinking a red node changes no black height, so only a black one needs fixup.
			if (!p._red) {
				fixup(p._parent, p._right, isLeft);
			}
		} else if (p._right == null) {
			if (p._parent == null) {
				_node = p._left;
				isLeft = true;
			} else if (p == p._parent._left) {
				p._parent._left = p._left;
				isLeft = true;
			} else {
				p._parent._right = p._left;
				isLeft = false;
			}
			p._left._parent = p._parent;
			if (!p._red) {
				fixup(p._parent, p._left, isLeft);
			}
		} else {
			// Two children: take over the successor's entry and unlink the successor
			OperationMapNode q = next(p);
			p._key = q._key;
			p._value = q._value;

			// The successor is the minimum of p's right subtree and so has no left child; it is
			// unlinked like the one-child case, while p keeps its own color and position.
			if (q._parent == null) {
				_node = q._right;
				isLeft = true;
			} else if (q == q._parent._left) {
				q._parent._left = q._right;
				isLeft = true;
			} else {
				q._parent._right = q._right;
				isLeft = false;
			}
			if (q._right != null)
				q._right._parent = q._parent;

			if (!q._red) {
				fixup(q._parent, q._right, isLeft);
			}
		}
		_size--;
		return res;
	}

	/**
	 * Restores the red-black properties after removing a black node;
	 * q replaced it as the left (isLeft) or right child of p.
	 */
	void fixup(OperationMapNode p, OperationMapNode q, boolean isLeft) {
		OperationMapNode w;
		OperationMapNode v;

		while (p != null && (q == null || !q._red)) {
			if (isLeft) {
				// The sibling w is non-null: q's side is one black short, so the other side holds
				// at least one black node.
				w = p._right;

				// A red sibling is rotated above p so that q gets a black sibling, reducing this
				// to the cases below.
				if (w._red) {
					w._red = false;
					p._red = true;
					rotate(true, p);
					w = p._right;
				}

				v = w._left;
				// Far nephew red: one rotation at p with recoloring removes the deficit; setting q
				// to the root and p to null ends the loop, and the root is blackened below.
				if (w._right != null && w._right._red) {
					w._red = p._red;
					p._red = false;
					if (w._right != null)
						w._right._red = false;
					rotate(true, p);
					q = _node;
					p = null;
				} else if (v != null && v._red) {
					w._red = true;
					v._red = false;
					rotate(false, w);
					w = v;
					v = v._left;
					w._red = p._red;
					p._red = false;
					if (w._right != null)
						w._right._red = false;
					rotate(true, p);
					q = _node;
					p = null;
				} else {
					// Both nephews black: the sibling turns red, moving the deficit up to p; the
					// loop goes on from p unless p is red, in which case blackening it after the
					// loop finishes the repair.
					w._red = true;
					q = p;
					p = p._parent;
					if (p == null)
						isLeft = true;
					else if (q == p._left)
						isLeft = true;
					else
						isLeft = false;
				}
			} else {
				// Mirror of the branch above with left and right swapped.
				w = p._left;
				if (w._red) {
					w._red = false;
					p._red = true;
					rotate(false, p);
					w = p._left;
				}
				v = w._right;
				if (w._left != null && w._left._red) {
					w._red = p._red;
					p._red = false;
					if (w._left != null)
						w._left._red = false;

					rotate(false, p);
					q = _node;
					p = null;
				} else if (v != null && v._red) {
					w._red = true;
					v._red = false;
					rotate(true, w);
					w = v;
					v = v._right;
					w._red = p._red;
					p._red = false;
					if (w._left != null)
						w._left._red = false;

					rotate(false, p);
					q = _node;
					p = null;
				} else {
					w._red = true;
					q = p;
					p = p._parent;
					if (p == null)
						isLeft = true;
					else if (q == p._left)
						isLeft = true;
					else
						isLeft = false;
				}
			}
		}
		// A red q ends the loop and absorbs the missing black here.
		if (q != null) {
			q._red = false;
		}
	}

	public void clear() {
		_node = null;
		_size = 0;
	}

	public boolean isEmpty() {
		return _node == null;
	}

	/**
	 * Both trees are walked in key order, comparing keys with equals but values with ==; equal
	 * sizes ensure q does not run out before p.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof OperationMap))
			return false;

		OperationMap r = (OperationMap) o;
		if (this._size != r._size)
			return false;

		if (r == this)
			return true;

		OperationMapNode p = minimum();
		OperationMapNode q = r.minimum();

		while (p != null) {
			if (!p._key.equals(q._key) || p._value != q._value) {
				return false;
			}
			p = next(p);
			q = r.next(q);
		}
		return true;
	}

	public int hashCode() {
		int res = 0;
		OperationMapNode p = minimum();
		while (p != null) {
			// A plain sum over entries, so the result does not depend on tree shape; overflow
			// wraps around as int arithmetic.
			res += p._key.hashCode() + 3 * p._value.hashCode();
			p = next(p);
		}
		return res;
	}

	public int size() {
		return _size;
	}

	/**
	 * Keys are added in pre-order (node, left subtree, right subtree), not in sorted order.
	 */
	public StringSet keys() {
		StringSet res = new StringSet();
		if (_node != null) {
			_node.appendKeySet(res);
		}
		return res;
	}

	/**
	 * Copies structure and colors into new nodes but shares the same OperationInfo objects with r;
	 * a placeholder root is allocated and filled by nodeClone, and its _parent stays null.
	 */
	public OperationMap(OperationMap r) {
		this._size = r._size;
		if (r._node != null) {
			this._node = new OperationMapNode(null, null);
			r._node.nodeClone(this._node);
		}
	}

	public Object clone() {
		return new OperationMap(this);
	}

	public OperationMapEnumerator GetEnumerator() {
		return new OperationMapEnumerator(this);
	}

	protected class OperationMapNode {
		public OperationMapNode _left = null;
		public OperationMapNode _right = null;
		public OperationMapNode _parent = null;
		public String _key = null;
		public OperationInfo _value = null;
		public boolean _red = true;

		public OperationMapNode(String key, OperationInfo val) {
			this._key = key;
			this._value = val;
		}

		public OperationMapNode minimum() {
			OperationMapNode p = this;
			while (p._left != null) {
				p = p._left;
			}
			return p;
		}

		public OperationMapNode maximum() {
			OperationMapNode p = this;
			while (p._right != null) {
				p = p._right;
			}
			return p;
		}

		public void appendKeySet(StringSet s) {
			s.add(this._key);
			if (this._left != null) {
				this._left.appendKeySet(s);
			}
			if (this._right != null) {
				this._right.appendKeySet(s);
			}
		}

		public boolean containsValue(OperationInfo val) {
			if (this._value == val)
				return true;
			else if (this._left != null && this._left.containsValue(val))
				return true;
			else if (this._right != null && this._right.containsValue(val))
				return true;
			else
				return false;
		}

		/** Copies this subtree into n, allocating new child nodes. */
		public void nodeClone(OperationMap.OperationMapNode n) {
			n._key = this._key;
			n._value = this._value;
			n._red = this._red;
			if (this._left != null) {
				n._left = new OperationMapNode(null, null);
				n._left._parent = n;
				this._left.nodeClone(n._left);
			}
			if (this._right != null) {
				n._right = new OperationMapNode(null, null);
				n._right._parent = n;
				this._right.nodeClone(n._right);
			}
		}
	}

	public class OperationMapEnumerator {

		OperationMap _base = null;
		OperationMapNode _current = null;

		public OperationMapEnumerator(OperationMap s) {
			_base = s;
		}

		/**
		 * Valid only after moveNext has returned true; before that _current is null and this
		 * throws NullPointerException. Each call builds a new Entry.
		 */
		public Entry current() {
			return new Entry(_current._key, _current._value);
		}

		/**
		 * The first call starts at the minimum. After the last entry it returns false and resets
		 * _current to null, so a further call starts over from the minimum. Each step calls next
		 * on the live tree from _current, so changes made between calls are seen.
		 */
		public boolean moveNext() {
			OperationMapNode q = null;
			if (_current == null && _base._node == null) {
				return false;
			} else if (_current == null) {
				_current = _base.minimum();
				return true;
			} else {
				if ((q = _base.next(_current)) == null) {
					_current = null;
					return false;
				} else {
					_current = q;
					return true;
				}
			}
		}
	}

	public class Entry {
		public String key = null;
		public OperationInfo value = null;

		public Entry(String key, OperationInfo val) {
			this.key = key;
			this.value = val;
		}
	}
}
