package telrario.util;

import telrario.iterators.lang.AbstractObjectPairIterator;
import telrario.iterators.lang.IObjectPairIterator;

/**
 * Map backed by a red-black tree ordered only by hashKey, plus a doubly linked circular list of
 * the same nodes that keeps insertion order; two keys with the same hashKey are treated as the
 * same key.
 */
public abstract class AbstractTreeMap extends AbstractMap implements IMap {

    //================================abstract methods accorind to to the type of 
    //                                the collections stored inside the map
    // These methods are implemented in the inheriting classes
    // They should know the real type of collections inside
    // other collections

    // Abstract hash function over the keys stored in the map
    protected abstract int hashKey(Object key);

    // Abstract hash function over the values stored in the map
    protected abstract int hashValue(Object val);

    // Abstract equality checker between 2 objects stored in the map's values.
    // Returns true if similar
    protected abstract boolean equalValues(Object v1, Object v2);

    // Abstract list creator which creates an apropriate
    // list type for this Map
    protected abstract IList makeList();

    // Abstract set creator which creates an apropriate
    // set type for this Map
    protected abstract ISet makeSet();

    // Abstract multiset creator which creates an apropriate
    // multiset type for this Map
    protected abstract IMultiSet makeMultiSet();

    public abstract Object clone();

    //=======================================instance fields for this map==========================
    // root of the tree of map nodes
    MapNode _head;

    //  Size of the structure
    int _size;

    // the last node in the map
    MapNode _last;

    //====================================constructors==========================
    public AbstractTreeMap() {
    };

    public AbstractTreeMap(Object key, Object val) { 
        _size = 1;
        _head = new MapNode(key, val);
        _head._red = false;
        // A single node is its own forward and backward neighbour, closing the circular list.
        _last = _head._frw = _head._bkw = _head;
    };
    
    public AbstractTreeMap(IMap m) { super(m); };
    public AbstractTreeMap(ISet s) { super(s); };
    public AbstractTreeMap(ISet s, Object o) { super(s, o); };
    // cloning is done int the respective subclasses !!!!!!

    //=====================MAIN ACCESSING AND UPDATING OPERATIONS================

    // clears the map instance
    public void clear() { 
        _head = null;
        _last = null;
        _size = 0;
    };

    // returns size of the map
    public int size() { 
        return _size;
    };

    // returns true if the instance contains
    // the given KEY @key
    public boolean containsKey(Object key) {
        if (_head == null) 
            return false;
        MapNode p = _head;
        do {
            // Key equality is hash equality here; the node with the matching hashKey is taken
            // without calling equals.
            if (hashKey(p._key) == hashKey(key)) 
                return true;
            if (hashKey(p._key) > hashKey(key)) {
                p = p._left;
            } else {
                p = p._right;
            } 
        } while (p != null);
        return false;
    };

    // returns true if the value @val is in the pair
    // mapped to the key @key
    public boolean contains(Object key, Object val) {
        if (_head == null) 
            return false;
        MapNode p = _head;
        do {
            if (hashKey(p._key) == hashKey(key)) 
                return equalValues(p._val, val);
            if (hashKey(p._key) > hashKey(key)) {
                p = p._left;
            } else {
                p = p._right;
            }
        } while (p != null);
        return false;
    };

    // returns the value mapped to the key @key
    public Object get(Object key) {
        if (_head == null) 
            return null;
        MapNode p = _head;
        do {
            if (hashKey(p._key) == hashKey(key)) 
                return p._val;
            if (hashKey(p._key) > hashKey(key)) {
                p = p._left;
            } else {
                p = p._right;
            } 
        } while (p != null);
        return null;
    };

    // maps the key @key to the value @value
    // MUST return the previous value in case it already existed
    // for @key, otherwise NULL
    public Object put(Object key, Object value) {
        if (_head == null) {
            _head = new MapNode(key, value);
            // The root is always black.
            _head._red = false;
            // The first node starts the circular insertion list, linked to itself.
            _last = _head._frw = _head._bkw = _head;
            _size++;
            return null;
        }

        MapNode p = _head, q; Object v = null;
        do {
            q = p;
            // An existing key keeps its node and its place in the insertion order; only the value
            // changes, and the old value is returned.
            if (hashKey(p._key) == hashKey(key)) {
                v = p._val;
                p._val = value;
                return v;
            } else 
                if (hashKey(p._key) > hashKey(key)) {
                    p = p._left;
                } else {
                    p = p._right;
                }
        } while (p != null);

        // q is the last node visited; the new node hangs on whichever side the search would have
        // gone next.
        if (hashKey(q._key) > hashKey(key)) {
            q._left = (p = new MapNode(key, value));
        } else {
            q._right = (p = new MapNode(key, value));
        }
        p._parent = q;
        _size++;

        // add the node in the tail of the list
        p._frw = _last._frw;
        p._bkw = _last;
        _last._frw._bkw = p;
        _last._frw = p; 
        _last = p; 

        // New nodes are red; the loop repairs a red parent q under red child p, climbing while
        // both are red.
        while ((q != null) && q._red) {
            if (q == q._parent._left) {
                MapNode r = q._parent._right;
                // case 1: the uncle is red
                if ((r != null) && r._red) { 
                    // Recolouring moves the red-red conflict two levels up, so the loop goes on
                    // from the grandparent.
                    q._red = r._red = false;
                    q._parent._red = true;
                    p = q._parent;
                    q = p._parent;
                    // case 2: the uncle is missing or black
                } else {

                    // An inner child is first rotated to the outer side so the single rotation
                    // that follows can finish.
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
                    //case 3:
                    if (q._parent._parent != null) {
                        if (q._parent._parent._left == q._parent) {
                            q._parent._parent._left = q; 
                        } else {
                            q._parent._parent._right = q;
                        }
                    } else {
                        _head = q;
                    }
                    q._red = false;
                    q._parent._red = true;
                    q._parent._left = q._right;
                    if (q._right != null) {
                        q._right._parent = q._parent;
                    }
                    q._right = q._parent;
                    q._parent = q._parent._parent;
                    q._right._parent = q;
                    // After this rotation q is black at the top of the subtree, so no further
                    // fixing is needed and the method returns at once.
                    return null;
                }
                // q is the right child of its parent
            } else { 
                MapNode r = q._parent._left;
                // case 1:
                if ((r != null) && r._red) { 
                    q._red = r._red = false;
                    q._parent._red = true;
                    p = q._parent;
                    q = p._parent;
                    // case 2:
                } else { 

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
                    // case 3:
                    if (q._parent._parent != null) {
                        if (q._parent._parent._left == q._parent) {
                            q._parent._parent._left = q; 
                        } else {
                            q._parent._parent._right = q;
                        }
                    } else {
                        _head = q;
                    }
                    q._red = false;
                    q._parent._red = true;
                    q._parent._right = q._left;
                    if (q._left != null) q._left._parent = q._parent; 
                    q._left = q._parent;
                    q._parent = q._parent._parent;
                    q._left._parent = q;
                    return null;
                }
            }
        }
        // The recolouring case can leave the root red; forcing it black keeps the red-black rules.
        _head._red = false;
        return null;
    };

    // removes from the instance the section defined by @key
    // Should MUST return the removed value, if it existed,
    // otherwise NULL
    public Object removeKey(Object key) {
        if (_head == null) return null;
        MapNode p = _head;
        do {
            if (hashKey(p._key) > hashKey(key)) p = p._left;
            else 
                if (hashKey(p._key) >= hashKey(key)) break;
                else 
                    p = p._right;
        } while (p != null);
        if (p == null)  return null;
        Object v = p._val;
        // removeNode may copy another node's key and value into p, so the value is read
        // beforehand.
        removeNode(p); // also rebalances the tree
        return v;
    };

    // removes from the instance the pair defined by @key and
    // @val. The values are compared via equalValues.
    public boolean remove(Object key, Object val) {
        if (_head == null) 
            return false;
        MapNode p = _head;
        do {
            if (hashKey(p._key) > hashKey(key)) p = p._left;
            else 
                if (hashKey(p._key) >= hashKey(key)) break;
                else 
                    p = p._right;
        } while (p != null);
        // The pair is removed only when the stored value matches under equalValues.
        if ((p == null) || !equalValues(p._val, val)) 
            return false; 
        removeNode(p);
        return true;
    };

    // returns iterator through the key/value pairs
    // in insertion order
    public IObjectPairIterator iterator() { 
        // Iteration follows insertion order through the linked list, not the tree's hash order.
        return new MapIterator(this);
    };

    //=======================protected methods==============================
    // returns the smallest node in this map
    protected MapNode minNode() { 
        if (_head == null) return null;
        return _head.min(); 
    }
    
    // returns the biggest node of this
    protected MapNode maxNode() {
        if (_head == null) return null; 
        return _head.max(); 
    };

    // returns the next node of p
    protected MapNode nextNode( MapNode p ) {
        // The in-order successor is the leftmost node of the right subtree if one exists,
        // otherwise the first ancestor reached from a left child; null after the largest node.
        if ( p._right != null ) {
            return p._right.min(); 
        }
        while ((p._parent != null) && (p == p._parent._right)) {
            p = p._parent;
        }
        return p._parent;   
    };
    
    // returns previous node of p
    protected MapNode prevNode( MapNode p ) {
        if ( p._left != null ) {
            return p._left.max(); 
        }
        while ( ( p._parent != null ) && ( p == p._parent._left ) ) {
            p = p._parent;
        }
        return p._parent;   
    };

    //====================================protected complex operations ===========
    // fixes the tree after a removal
    // p is the parent of the node q that took the removed node's place
    // isLeft indicates if q is the left or the right child of p
    protected void fixup( MapNode p, MapNode q, boolean isLeft ) {
        // Handles the doubly black q: repeats while q is black or null and is not the root.
        while ( (p != null) && ( (q == null) || !q._red )) {
            if ( isLeft ) {
                // The sibling w can't be null here because q's side had a black node removed, so
                // w's side has black height at least one.
                MapNode w = p._right;
                // c.1
                if ( w._red ) {
                    w._red = false; 
                    p._red = true; 
                    // A red sibling is rotated up so the new sibling is black, turning this into
                    // one of the later cases.
                    rotate( true, p ); 
                    w = p._right;
                } 
                MapNode v = w._left;
                // c.2
                if ( ( ( w._right == null ) || !w._right._red ) && ( (v == null ) || !v._red ) ) {
                    // With both of w's children black, w turns red and the extra black moves up to
                    // p.
                    w._red = true;
                    q = p;
                    p = p._parent;
                    // At the root, isLeft no longer matters; the loop ends because p is null.
                    isLeft =  p == null ? true : q == p._left;
                    //c.3-4
                } else {  
                    // c.3
                    if ( ( w._right == null ) || !w._right._red ) {
                        w._red = true;
                        v._red = false;
                        // A red near child is rotated up so the far child becomes red, setting up
                        // the last case.
                        rotate( false, w );
                        w = v;
                        v = v._left;
                        //c.4
                    }
                    w._red = p._red;        
                    p._red = false;
                    if ( w._right != null ) 
                        w._right._red = false;
                    rotate( true, p );
                    // The last rotation restores the black heights; setting q to the root and p to
                    // null ends the loop, and the root is then made black.
                    q = _head; p = null; 
                }
            } else { // not isLeft
                MapNode w = p._left;
                // c.1
                if ( w._red ) {
                    w._red = false; 
                    p._red = true; 
                    rotate( false, p ); 
                    w = p._left;
                } 
                MapNode v = w._right;
                // c.2
                if ( ( ( w._left == null ) || !w._left._red ) && ( (v == null ) || !v._red ) ) {
                    w._red = true;
                    q = p;
                    p = p._parent;
                    isLeft =  p == null ? true : q == p._left;
                    //c.3-4
                } else {    // c.3
                    if ( ( w._left == null ) || !w._left._red ) {
                        w._red = true;
                        v._red = false;
                        rotate( true, w );
                        w = v;
                        v = v._right;
                        //c.4
                    }
                    w._red = p._red;        p._red = false;
                    if ( w._left != null ) w._left._red = false;
                    rotate( false, p );
                    q = _head; p = null; 
                }
            } 
        } 
        //case 0:
        if ( q != null ) {
            // A red replacement node, or the root, absorbs the extra black by turning black.
            q._red = false; 
        }
        return;
    }; // end fixup

    // rotates the node x to the left if @left, otherwise to the right
    protected void rotate( boolean left, MapNode x ) {
        // A left rotation lifts x's right child y into x's place; x's right child must not be
        // null.
        if ( left ) {
            MapNode y = x._right;
            x._right=y._left;
            if ( y._left != null ) {
                y._left._parent=x;
            }
            y._parent = x._parent;
            if (x._parent != null) {
                if ( x == x._parent._left ) {
                    x._parent._left = y; 
                } else {
                    x._parent._right = y; 
                }
            } else {
                // A rotation at the root makes y the new root.
                _head = y;
            }
            y._left = x; 
            x._parent = y; 
        } else { // !leftRot
            MapNode y = x._left;
            x._left=y._right;
            if ( y._right != null ) {
                y._right._parent=x;
            }
            y._parent=x._parent;
            if (x._parent!=null) {
                if ( x == x._parent._left ) {
                    x._parent._left = y; 
                } else {
                    x._parent._right = y; 
                }
            } else {
                _head = y; 
            }
            y._right = x; 
            x._parent=y; 
        }
    };

    // removes a node from the tree
    protected void removeNode( MapNode p ) { 
        // Removing the last node empties both the tree and the list.
        if (_size == 1) {
            _head = _last = null;
            _size--;
            return;
        }

        // unlink the node from the list
        p._bkw._frw = p._frw;
        p._frw._bkw = p._bkw;
        if (p == _last) _last = p._bkw;
        
        boolean isLeft; 
        if (p._left == null) { 
            if (p._parent == null) { 
                _head = p._right; isLeft = true; 
            } else if (p == p._parent._left) {
                isLeft = true; p._parent._left = p._right; 
            } else {
                isLeft = false; p._parent._right = p._right; 
            }
            if (p._right != null) p._right._parent = p._parent;
            // Removing a red node keeps every black height, so only a black removal needs fixup.
            if (!p._red) fixup( p._parent, p._right, isLeft ); 
        } else if (p._right == null) { 
            if ( p._parent == null ) { 
                _head = p._left; isLeft = true; 
            } else
                if ( p == p._parent._left ) { 
                    isLeft = true; p._parent._left = p._left; 
                }
                else {  
                    isLeft = false; p._parent._right = p._left; 
                } 
            p._left._parent = p._parent; 
            if ( !p._red ) fixup( p._parent, p._left, isLeft ); 
        } else { // node with 2 children
            // With two children, the successor q, which has no left child, is unlinked from the
            // tree while its key and value move into p.
            MapNode q = nextNode( p );
            p._key = q._key;
            p._val = q._val;
            
            // p takes over q's position in the list
            q._bkw._frw = p;
            q._frw._bkw = p;
            p._bkw = q._bkw;
            p._frw = q._frw;
            if (q == _last) _last = p;
                        
            if (q._parent == null) { 
                _head = q._right; isLeft = true; 
            } else {
                if ( q == q._parent._left ) { 
                    isLeft = true; q._parent._left = q._right; 
                } else {    
                    isLeft = false; q._parent._right = q._right; 
                } 
            } 
            if ( q._right != null ) q._right._parent = q._parent;
            // The colour that matters is that of q, the node actually taken from the tree.
            if ( !q._red )  fixup( q._parent, q._right, isLeft ); 
        } // end node with 2 children
        _size--;
    }; // end removeNode(MapNode)
    
    
    //==========================node for binary tree===============================
    protected static class MapNode {
        MapNode _bkw, _frw; // list nodes of this map
        MapNode _left, _right, _parent;
        Object _key, _val;
        /**
         * New nodes start red, as insertion expects.
         */
        boolean _red = true;
        MapNode( Object key, Object val ) {
            this._key = key;
            this._val = val;
        };

        // returns the leftmost node of this subtree
        MapNode min() {
            MapNode p;
            for ( p = this; p._left != null; p = p._left ); 
            return p; 
        };
        
        // returns the rightmost node of this subtree
        MapNode max() {
            MapNode p; 

            for ( p = this; p._right != null; p = p._right ); 
            return p; 
        };

        // returns true if p is a child of this
        boolean isChild( MapNode p ) {
            // Despite the name, true also for p == this and for any deeper descendant; the whole
            // subtree is searched.
            if ( p == null ) return false;
            if ( p == this ) return true;
            if ( ( _left != null ) && _left.isChild( p ) ) return true;
            if ( ( _right != null ) && _right.isChild( p ) ) return true;
            return false;
        };

        // fills @array from index @ind with the pairs of this subtree
        // in preorder, returns the next free index
        int fill( ObjectPair[] array, int ind ) {
            // array must have room from ind for every node of this subtree.
            int res = ind + 1;
            array[ind] = new ObjectPair( _key, _val );
            if ( _left != null ) {
                res = _left.fill( array, ind + 1 );
                if ( _right != null ) {
                    return _right.fill( array, res ); 
                }
            } else if ( _right != null ) {
                return _right.fill( array, ind + 1 ); 
            }
            return res;
        };

        void appendStringBuffer( StringBuffer st ) {
            st.append( "" + _key + " : " + _val );
            // Debug output includes each node's list neighbours' keys, in preorder.
            st.append( "( " + ( _frw == null ? _frw : _frw._key ) + " | " 
                           + ( _bkw == null ? _bkw : _bkw._key ) + " )" );
            if ( _left != null ) {// -1 child
                st.append( ", " );
                _left.appendStringBuffer( st );
                if ( _right != null ) { 
                    st.append( ", " ); 
                    _right.appendStringBuffer( st ); 
                }
            } else if ( _right != null ) { 
                st.append( ", " ); _right.appendStringBuffer( st ); } 
        };

        // does the cloning
        void nodeClone( MapNode n ) {
            // Copies only tree shape, colours and pairs; the list links _frw and _bkw are left
            // unset and must be rebuilt by the caller.
            n._key = _key;
            n._val = _val;
            n._red = _red;
            if ( _left != null ) {  // -1 child
                n._left = new MapNode( null, null ) ;
                n._left._parent = n;
                _left.nodeClone( n._left );
            }
            if ( _right != null ) { // +1 child
                n._right = new MapNode( null, null );
                n._right._parent = n;
                _right.nodeClone( n._right );
            }
        }
    };
    
    //===================MAP ITERATOR=================
    protected static class MapIterator extends AbstractObjectPairIterator implements IObjectPairIterator {
        private MapNode p = null;
        private AbstractTreeMap map = null;
        
        MapIterator( AbstractTreeMap map ) {
            this.map = map;
            if (map._last == null) {
                p = null;
            } else {
                // Starts at the head of the circular list, which follows the tail.
                p = map._last._frw;
            }
        };

        MapIterator( MapIterator r ) {
            map = r.map; p = r.p;
        }
        
        public boolean stop() { 
            if (p != null) return false;
            return true;
        }

        public void shift() {
            // The tail marks the end; without this check the circular list would loop forever.
            if (p == map._last) {    
                p = null;
            } else {
                p = p._frw; 
            }
        };

        public Object value1() { return p._key; }

        public Object value2() { return p._val; }

        public Object clone() {
            return new MapIterator( this ); 
        }

        public boolean equals( Object o ) {
            if ( !( o instanceof MapIterator )) return false;
            MapIterator r = (MapIterator)o;
            return ( r.map == map && r.p == p );
        }

        public int hashCode() {
            // Combines map and position so equal iterators, which share both, hash alike.
            return map.hashCode() + 17 * System.identityHashCode( p ); 
        }

        public void remove() {
            MapNode q = p;
            // Advances before removing, since removeNode may reuse this node for the successor's
            // pair when it has two children.
            p = p._frw;
            // Removing the tail ends the iteration.
            if (p == map._last._frw) {
                p = null;
            }
            map.removeNode( q ); 
            if (p != null && p._bkw._frw != p) p = q; // p was the unlinked successor, q took its place
        }

        // keys can not be replaced
        public void replaceObject1( Object o ) { }

        /**
         * Replacing a value leaves the key, and so the tree position, unchanged.
         */
        public void replaceObject2( Object o ) { p._val = o; }
        
    };// end MapIterator

};// end Class
