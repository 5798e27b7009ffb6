package telrario.util;

import telrario.iterators.lang.AbstractObjectIntPairIterator;
import telrario.iterators.lang.IObjectIntPairIterator;

/**
  * IdentityToIntMap is a synchronized, concrete data structure; 
  * it represents a map whose keys are tested by identity.  
  * It only accepts Objects as keys and integers as values.
  * The underlying implementation is a red-black tree.
  *
  * @see telrario.util.IdentityToIntMap.IdentityToIntMapNode
  */
public class IdentityToIntMap {

    /*------------------------------------------------------------------------*/
    /* Data members and Constructor                                           */
    /*------------------------------------------------------------------------*/

    /** The root node of this map. 
      */
    protected IdentityToIntMapNode _node = null; 

    /** The number of elements in this map.  
      */
    protected int _size = 0;

    /** Constructs an empty map.
      */
    public IdentityToIntMap() { }


    /*------------------------------------------------------------------------*/
    /* Utility instance methods                                               */
    /*------------------------------------------------------------------------*/

    /** 
      * It outputs a String representation of this map, walking the tree
      * in preorder. 
      * The string contains the mapping to each element separated by ", ", and 
      * surrounded by opening and closing braces ({}).
      * An element means the key (toString'ed), followed by a colon (:), 
      * followed by the value (toString'ed).
      *
      * @return A String representation of this map.
      */
    public synchronized String toStringX() {
        StringBuffer st = new StringBuffer("{");
        if (_node != null) _node.appendStringBuffer(st);
        st.append("}");
        return st.toString();
    }
    
    /** Overrides Object.toString. 
      * It outputs a String representation of this map. 
      * The string contains the mapping to each element separated by ", ", and 
      * surrounded by opening and closing braces ({}).
      * An element means the key (toString'ed), followed by a colon (:), 
      * followed by the value (toString'ed).
      * 
      * @return A String representation of this map.
      */
    public synchronized String toString() {
        StringBuffer st = new StringBuffer("{");
        IdentityToIntMapNode n = minimum();
        if (n != null) { st.append("" + n._key + " : " + n._value); n = next(n); }
        while (n != null) { st.append(", "); st.append("" + n._key + " : " + n._value); n = next(n); }
        st.append("}");
        return st.toString();
    }

    /*------------------------------------------------------------------------*/
    /* Tree rotation                                                          */
    /*------------------------------------------------------------------------*/

    /** Rotates the tree around the node p in either direction, depending 
      * on the value of the boolean left.
      * @param left Direction of rotate (if true, left rotate, else right rotate)
      * @param p Node to rotate around.
      */
    protected void rotate(boolean left, IdentityToIntMapNode p) {

        if (left) {
            IdentityToIntMapNode q = p._right; 
            // Relink
            p._right = q._left; // p.right = q.left
            if (q._left != null) q._left._parent = p; // q.left.parent = p
            q._parent = p._parent; // q.parent = p.parent

            if (p._parent != null) {
                if (p == p._parent._left) p._parent._left = q; 
                else p._parent._right = q; 
            } else _node = q;

            q._left = p; p._parent = q;
        } else {
            IdentityToIntMapNode q = p._left;
            // Relink
            p._left = q._right; 
            if (q._right != null) q._right._parent = p;

            q._parent = p._parent;
            if (p._parent != null) { 
                if (p == p._parent._left) p._parent._left = q;
                else p._parent._right = q; 
            } else _node = q;

            q._right = p; p._parent = q;
        }

    }

    /*------------------------------------------------------------------------*/
    /* Real instance methods                                                  */
    /*------------------------------------------------------------------------*/

    /** Hash function for key of type Object.
      * @param o An object.
      * @return An int representing the hash of the passed Object.
      */
    private int hashKey(Object o) {
        return Utils.identityHash(o);
    }

    /** Determines if a key k is in this map.
      * @param key An Object to determine whether or not it is a key in this map.
      * @return true is key is in the domain of this map, false otherwise.
      */
    public synchronized boolean containsKey(Object key) {
        if (_node == null) return false;
        IdentityToIntMapNode p = _node;
        while (true) {
            // Keys are ordered by Utils.identityHash; every key with the same identity hash lies
            // below the first such node met, and find tells them apart by identity.
            if (hashKey(p._key) == hashKey(key)) return p.find(key, hashKey(key)) != null;
            if (hashKey(p._key) > hashKey(key)) p = p._left;
            else p = p._right;
            if (p == null) return false;
        }
    }

    /** Determines if this map contains the value v.
      * @param value An int to determine whether this map's range contains it.
      * @return true if this map's range contains value, false otherwise.
      */
    public synchronized boolean containsValue(int value) {
        if (_node == null) return false;
        return _node.containsValue(value);
    }

    /** Computes the minimum node in this map (according to some arbitrary ordering)
      */
    protected IdentityToIntMapNode minimum() {
        if (_node == null) return null;
        return _node.minimum();
    }

    /** Computes the maximum node in this map (according to some arbitrary ordering)
      */
    protected IdentityToIntMapNode maximum() {
        if (_node == null) return null;
        return _node.maximum();
    }

    /** Computes the next node of a given node (a node whose key is greater in the
      * arbitrary ordering of the map.
      */
    protected IdentityToIntMapNode next(IdentityToIntMapNode p) {
        if (p._right != null) return p._right.minimum();

        while ((p._parent != null) && (p == p._parent._right)) p = p._parent;

        return p._parent;
    }

    /** Computes the previous node of a given node (a node whose key is lesser in the
      * arbitrary ordering of the map.
      */
    protected IdentityToIntMapNode prev(IdentityToIntMapNode p) {
        if (p._left != null) return p._left.maximum();

        while ((p._parent != null) && (p == p._parent._left)) p = p._parent;

        return p._parent;
    }

    /** Computes the image of a key k under this map.
      * @param key An object to compute the image for (the value that the map sends a given key to)
      * @return The mapping of this key (or its zero representation) if the
      * key is not in the map.
      */
    public synchronized int get(Object key) {
        if (_node == null) return 0;
        IdentityToIntMapNode p = _node; 
        while (true) {
            // A missing key and a key mapped to 0 both return 0; use containsKey to tell them
            // apart.
            if (hashKey(p._key) == hashKey(key)) {
                p = p.find(key, hashKey(key));
                return p == null ? 0 : p._value;
            }
            if (hashKey(p._key) > hashKey(key)) p = p._left;
            else p = p._right;
            if (p == null) return 0;
        }
    }

    /** 
      * Creates the mapping key -> value in this map, overwriting any 
      * previous association.
      * @param key Key for mapping.
      * @param value Mapped value of the key.
      * @return The previously associated value of the key in the map, if any,
      * otherwise, its zero representation.
      */
    public synchronized int put(Object key, int value) {

        if (_node == null) {
            _node = new IdentityToIntMapNode(key, value);
            _node._red = false; // root is always black.
            _size++;
            return 0;
        }
        IdentityToIntMapNode p = _node, q, f; 
        while (true) {
            q = p;
            // A key already present has its value overwritten and _size does not change; another
            // key with the same identity hash is inserted to the right, like a greater one.
            if (hashKey(p._key) == hashKey(key) && (f = p.find(key, hashKey(key))) != null) {
                int res = f._value;
                f._value = value;
                return res;
            }
            if (hashKey(p._key) > hashKey(key)) {
                p = p._left;
            } else p = p._right;

            if (p == null) break;
        }

        if (hashKey(q._key) > hashKey(key)) q._left = p = new IdentityToIntMapNode(key, value);
        else q._right = p = new IdentityToIntMapNode(key, value);

        p._parent = q;
        _size++;

        // Insert fixup: p is the red node just placed and q its parent; the loop runs only while
        // two reds are adjacent. q is red, so it is never the root and q._parent is never null
        // here.
        while (q != null && q._red) {

            IdentityToIntMapNode r;
            if (q == q._parent._left) {

                r = q._parent._right;
                // Red uncle: recolor parent and uncle black and grandparent red, then continue two
                // levels up, since the grandparent may now sit under a red parent.
                if (r != null && r._red) {
                    q._red = false;
                    r._red = false;
                    q._parent._red = true;
                    p = q._parent;
                    q = p._parent;
                } else {
                    // p is an inner grandchild: rotate it over q inline so the red pair lies on
                    // the outer side, then swap roles so q is again the upper red node.
                    if (p == q._right) {
                        q._right = p._left;
                        if (p._left != null) p._left._parent = q;
                        p._left = q;
                        p._parent = q._parent;
                        q._parent._left = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    // Hook q into the grandparent's former slot before rotating, because after the
                    // rotation q takes the grandparent's place and may become the root.
                    if (q._parent._parent != null) {
                        if (q._parent._parent._left == q._parent) q._parent._parent._left = q;
                        else q._parent._parent._right = q;
                    } else _node = q;

                    q._red = false;
                    q._parent._red = true;
                    // Inline right rotation around the grandparent; q becomes a black subtree top
                    // with two red children, so the loop can stop.
                    q._parent._left = q._right;
                    if (q._right != null) q._right._parent = q._parent;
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
                    if (p == q._left) {
                        q._left = p._right;
                        if (p._right != null) p._right._parent = q;
                        p._right = q;
                        p._parent = q._parent;
                        q._parent._right = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    if (q._parent._parent != null) {
                        if (q._parent._parent._left == q._parent) q._parent._parent._left = q;
                        else q._parent._parent._right = q;
                    } else _node = q;

                    q._red = false;
                    q._parent._red = true;
                    // Mirror of the left case: inline left rotation around the grandparent.
                    q._parent._right = q._left;
                    if (q._left != null) q._left._parent = q._parent;
                    q._left = q._parent;
                    q._parent = q._parent._parent;
                    q._left._parent = q;
                    break;
                }
            }
        }

        // The root may have been recolored red by the red-uncle case; forcing it black keeps black
        // heights equal.
        _node._red = false;

        return 0;
    }

    /** 
      * Removes the mapping key -> value in this map.
      * @param key Key for removal.
      * @return The previously associated value of the key in the map, if any,
      * otherwise, its zero representation.
      */
    public synchronized int remove(Object key) {
        if (_node == null) return 0;
        IdentityToIntMapNode p = _node; 
        while (true) {
            // Unlike get, this compares with < and > separately, so an equal identity hash stops
            // the search, and find picks the node of this very key, or null.
            if (hashKey(p._key) > hashKey(key)) p = p._left;
            else if (hashKey(p._key) < hashKey(key)) p = p._right;
            else { p = p.find(key, hashKey(key)); break; }
            if (p == null) break;
        }

        if (p == null) return 0;

        int res = p._value;
        boolean isLeft;

        if (p._left == null) {
            if (p._parent == null) {
                _node = p._right;
                isLeft = true;
            } else
                if (p == p._parent._left) {
                    p._parent._left = p._right;
                    isLeft = true;
                } else {
                    p._parent._right = p._right;
                    isLeft = false;
                }
            if (p._right != null) p._right._parent = p._parent;
            // Only removing a black node changes black heights; a red leaf or red node with one
            // child can be unlinked without rebalancing.
            if (!p._red) fixup(p._parent, p._right, isLeft);

        } else
            if (p._right == null) {
                if (p._parent == null) {
                    _node = p._left;
                    isLeft = true;
                } else
                    if (p == p._parent._left) {
                        p._parent._left = p._left;
                        isLeft = true;
                    } else {
                        p._parent._right = p._left;
                        isLeft = false;
                    }
                p._left._parent = p._parent;
                if (!p._red) fixup(p._parent, p._left, isLeft);

            } else {
                // With two children, the in-order successor has no left child; its key and value
                // are copied into p and the successor node is unlinked instead, so p's links and
                // color stay put.
                IdentityToIntMapNode q = next(p);

                // Copying the successor's key into p keeps any outstanding iterator on p but on a
                // different pair.
                p._key = q._key;
                p._value = q._value;

                if (q._parent == null) {
                    _node = q._right;
                    isLeft = true;
                } else
                    if (q == q._parent._left) {
                        q._parent._left = q._right;
                        isLeft = true;
                    } else {
                        q._parent._right = q._right;
                        isLeft = false;
                    }
                if (q._right != null) q._right._parent = q._parent;
                if (!q._red) fixup(q._parent, q._right, isLeft);
            }

        _size--;
        return res;
    }

    /** Restores the red-black properties after removing a black node.
      * @param p Parent of the node that replaced the removed one.
      * @param q Node that replaced the removed one (may be null).
      * @param isLeft Whether q is the left child of p.
      */
    protected void fixup(IdentityToIntMapNode p, IdentityToIntMapNode q, boolean isLeft) {

        // q carries an extra black; stop when it reaches the root (p null) or when q is red, since
        // painting it black at the end absorbs the deficit.
        while (p != null && (q == null || !q._red)) {

            if (isLeft) {
                IdentityToIntMapNode w = p._right, v;
                // A red sibling is rotated above p so that the new sibling is black; the other
                // cases need a black sibling.
                if (w._red) {
                    w._red = false;
                    p._red = true;
                    rotate(true, p);
                    w = p._right;
                }
                v = w._left;
                // Far nephew red: one rotation around p restores the black count, so the loop ends
                // by setting p to null.
                if (w._right != null && w._right._red) {
                    w._red = p._red;
                    p._red = false;
                    if (w._right != null) w._right._red = false;
                    rotate(true, p);
                    q = _node;
                    p = null;
                } else 
                    if (v == null || !v._red) {
                        w._red = true;
                        q = p;
                        p = p._parent;
                        if (p == null) isLeft = true;
                        else isLeft = q == p._left;
                    } else {
                        w._red = true;
                        v._red = false;
                        rotate(false, w);
                        w = v;
                        v = v._left;
                        w._red = p._red;
                        p._red = false;
                        if (w._right != null) w._right._red = false;
                        rotate(true, p);
                        q = _node;
                        p = null;
                    }
            } else {
                IdentityToIntMapNode w = p._left, v;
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
                    if (w._left != null) w._left._red = false;
                    rotate(false, p);
                    q = _node;
                    p = null;
                } else 
                    if (v == null || !v._red) {
                        w._red = true;
                        q = p;
                        p = p._parent;
                        if (p == null) isLeft = true;
                        else isLeft = q == p._left;
                    } else {
                        w._red = true;
                        v._red = false;
                        rotate(true, w);
                        w = v;
                        v = v._right;
                        w._red = p._red;
                        p._red = false;
                        if (w._left != null) w._left._red = false;
                        rotate(false, p);
                        q = _node;
                        p = null;
                    }
            }
        }
        if (q != null) q._red = false;
    }

    /** 
      * Removes all mappings in this map.
      */
    public synchronized void clear() {
        _node = null;
        _size = 0;
    }

    /** 
      * Determines whether this map is empty (contains no keys).
      * @return true if this map contains no keys, false otherwise.
      */
    public synchronized boolean isEmpty() {
        return _node == null;
    }

    /** 
      * Determines whether this map is equal to another.
      * @param o The Object to compare this map to.
      * @return true if this map and o have the same contents (identity of
      * all keys and equality of all values), false otherwise.
      */
    public synchronized boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof IdentityToIntMap)) return false;
        IdentityToIntMap r = (IdentityToIntMap) o;
        if (_size != r._size) return false;
        if (r == this) return true;

        // Each key is looked up in r by identity, since keys with an equal identity hash may lie
        // in another order there; with equal sizes, finding every key makes the key sets equal.
        IdentityToIntMapNode p = minimum(), q;
        while (p != null) {
            q = r._node.find(p._key, hashKey(p._key));
            if (q == null) return false;
            if (p._value != q._value) return false;
            p = next(p);
        }
        return true;
    }

    /** Overrides Object.hashCode.
      * @return The hashCode of this object (implemented arbitrarily as a sum 
      * over all keys' hashCodes and values).
      */
    public synchronized int hashCode() {
        int res = 0;

        if (_node == null) return res;

        for (IdentityToIntMapNode p = minimum(); p != null; p = next(p)) {
            // Keys' own hashCode is used here while equality is by identity, so equal maps still
            // give equal hashes; overflow just wraps.
            res += (p._key.hashCode() << 3) + p._value;
        }

        return res;
    }

    /** 
      * @return The number of elements (key -> value mappings) in this map.
      */
    public synchronized int size() {
        return _size;
    }

    /** 
      * @return The set of keys in this map.
      */
    public synchronized IdentitySet keySet() {
        IdentitySet res = new IdentitySet();
        if (_node != null) _node.appendKeySet(res);
        return res;
    }

    /** Copy constructor.
      * Builds a duplicate of a map.
      */
    public IdentityToIntMap(IdentityToIntMap r) {
        synchronized (r) {
            _size = r._size;
            if (r._node != null) {
                // The new root is filled by nodeClone, which copies colors and builds fresh nodes
                // while sharing key objects with r.
                _node = new IdentityToIntMapNode(null, 0);
                // Keys are shared with the source map
                r._node.nodeClone(_node);
            }
        }
    }


    /** Clone method.
      * Returns a new object of this class, as if it was created by the operator new
      * and initialized with a blind copy of this object.
      */
    public synchronized Object clone() {
        return new IdentityToIntMap(this);
    }

    /*------------------------------------------------------------------------*/
    /* Iterator method                                                        */
    /*------------------------------------------------------------------------*/

    /** 
      * @return An iterator to the pairs (Object, int) of this map.
      */
    public IObjectIntPairIterator iterator() {
        return new IdentityToIntIterator(this);
    }

    /*------------------------------------------------------------------------*/
    /* Iterator class                                                         */
    /*------------------------------------------------------------------------*/

    /** Class IdentityToIntIterator.
      * This iterator returns each couple of an IdentityToIntMap. (It implements
      * the IObjectIntPairIterator interface).
      */
    protected static class IdentityToIntIterator extends AbstractObjectIntPairIterator implements IObjectIntPairIterator {

        private IdentityToIntMapNode p = null;
        private IdentityToIntMap map = null;

        IdentityToIntIterator(IdentityToIntMap map) { 
            this.map = map;
            if (map._node == null) this.p = null;
            else this.p = map.minimum();
        }

        IdentityToIntIterator(IdentityToIntIterator r) {
            this.map = r.map;
            this.p = r.p;
        }

        public boolean stop() {
            if (p != null) return false;
            return true;
        }

        public void shift() { 
            // Comparing with the maximum ends the walk explicitly; next on the maximum would also
            // yield null.
            if (p == map.maximum()) p = null;
            else p = map.next(p); 
        }

        public Object value1() { return p._key; }
        public int value2() { return p._value; }

        public Object clone() { return new IdentityToIntIterator(this); }

        public boolean equals(Object o) {
            if (!(o instanceof IdentityToIntIterator)) return false;
            IdentityToIntIterator r = (IdentityToIntIterator) o;
            return ((r.map == map) && (r.p == p));
        }

        public int hashCode() {
            // Uses System.identityHashCode for the node, so iterators at the same position of the
            // same map hash alike, matching equals.
            return map.hashCode() + 17 * System.identityHashCode(p);
        }

    }

    /*------------------------------------------------------------------------*/
    /* IdentityToIntMapNode class                                             */
    /*------------------------------------------------------------------------*/
    // The nodes for a red-black tree
    class IdentityToIntMapNode {
        IdentityToIntMapNode _left = null;
        IdentityToIntMapNode _right = null;
        IdentityToIntMapNode _parent = null;
        Object _key = null;
        int _value = 0;
        boolean _red = true; // default color is red

        IdentityToIntMapNode(Object key, int value) {
            this._key = key;
            this._value = value;
        }

        IdentityToIntMapNode minimum() {
            IdentityToIntMapNode p = this;
            while (p._left != null) p = p._left;
            return p;
        }

        IdentityToIntMapNode maximum() {
            IdentityToIntMapNode p = this;
            while (p._right != null) p = p._right;
            return p;
        }

        /**
         * Preorder output, so the order follows tree shape, not key order as in toString.
         */
        void appendStringBuffer(StringBuffer st) { 
            st.append("" + _key + " : " + _value);
            if (_left != null) { 
                st.append(", "); _left.appendStringBuffer(st); 
                if (_right != null) { 
                    st.append(", "); _right.appendStringBuffer(st); 
                } 
            } else 
                if (_right != null) { 
                st.append(", "); _right.appendStringBuffer(st); 
            }
        }

        void appendKeySet(IdentitySet s) { 
            s.add(_key);
            if (_left != null) _left.appendKeySet(s);
            if (_right != null) _right.appendKeySet(s);
        }

        /**
         * Node of this very key in the subtree, or null. Keys with an equal identity hash may lie
         * on both sides of each other after rotations, so an equal hash searches both subtrees.
         */
        IdentityToIntMapNode find(Object key, int h) {
            if (_key == key) return this;
            IdentityToIntMapNode r = null;
            if (_left != null && h <= hashKey(_key)) r = _left.find(key, h);
            if (r == null && _right != null && h >= hashKey(_key)) r = _right.find(key, h);
            return r;
        }

        boolean containsValue(int value) {
            if (_value == value) return true;
            if (_left != null && _left.containsValue(value)) return true;
            if (_right != null && _right.containsValue(value)) return true;
            return false;
        }

        void nodeClone(IdentityToIntMapNode n) {
             // Keys are shared with the source node
             n._key = _key; n._value = _value;
             n._red = _red;
             if (_left != null) {
                 n._left = new IdentityToIntMapNode(null, 0);
                 n._left._parent = n;
                 _left.nodeClone(n._left);
             }
             if (_right != null) {
                 n._right = new IdentityToIntMapNode(null, 0);
                 n._right._parent = n;
                 _right.nodeClone(n._right);
             }
        }
    }

}
