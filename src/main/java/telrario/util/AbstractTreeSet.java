package telrario.util;

import telrario.iterators.lang.AbstractObjectIterator;
import telrario.iterators.lang.IObjectIterator;

/**
 * This the base implementation for all sets, it is a straight implementation of a Red-Black Tree.
 * <p>
 * Besides the tree, all nodes are kept in a circular doubly linked list in insertion order,
 * which is the order used for iteration.
 */
public abstract class AbstractTreeSet extends AbstractSet implements ISet, Iterable
{
    //root of the tree
    SetNode _head = null;
    //current number of elements
    int _size = 0;
    //last node in the insertion list
    SetNode _last = null;
    
    /**
     * The <code>hash</code> function must be implemented by all subclasses.
     */
    protected abstract int hash(Object o);

    
    /**
     * Check if two objects are equal, <b><i>they are not assumed to be of equal type</i></b>
     */    
    protected abstract boolean equalObjects(Object o1, Object o2);

    /**
     * Create a list of the concrete implementation.
     */
    protected abstract IList makeList();   

    /**
     * The clone method must be implemented by each of the subclasses.
     */
    public abstract Object clone();   
    
    /** Default constructor */
    public AbstractTreeSet() {}
    
    /**
     * Create a tree with one single element
     */
    public AbstractTreeSet(Object o)
    {
	// Like the first add, this builds a one-node circular list with a black root.
	_size = 1;
	_head = new SetNode( o );
	_head._red = false;
	_head._frw = _head._bkw = _last =_head; 
    }   

    /**
     * Constructor copies all elements from another collection
     */
    public AbstractTreeSet(ISet s)
    {
        addAll(s);
    }

    /**
     * Clear the set.
     */
    @Override
    public void clear()
    {
	_head = null;
	_size = 0;
        _last = null;
    }

    /**
     * The size of the collection.
     */
    @Override
    public int size()
    {
	return _size;
    }

    /**
     * Add a single element to the tree.
     */
    @Override
    public boolean add(Object o)
    {
	SetNode p; //the new node
	SetNode q; //the previous node, where we insert a descending branch
	SetNode r; //auxiliary nodes
        // tree is empty, just add head
        if( _head == null )
        {
	    // The first node is its own forward and backward neighbour, which forms a one-element
	    // circular list.
	    _head = new SetNode( o );		    
	    _head._red = false;
	    _head._frw = _head._bkw = _last = _head;
	    _size++;
	    return true;
        }    
       	//otherwise find parent, return if equal
        p = _head;
        //traverse the tree
        do
        {
	    q = p;
	    //if node equal to object, return
	    if( hash(p._o) == hash(o) && sameHashNode( p, o ) != null ) return false;
	    //if node is "less than" o, traverse in right direction
	    if( hash(p._o) > hash(o) ) p = p._left;
            else p = p._right;
        }while( p != null );	    
        //if new o is "less than" q, add to left
        if( hash(q._o) > hash(o) )        
	    q._left = p = new SetNode( o );
	else //otherwise right
	    q._right = p = new SetNode( o );
	p._parent = q;
        //size increased
	_size++;
	//add the element to the list
	p._frw = _last._frw;
	p._bkw = _last;
	_last._frw._bkw = p;
	_last._frw = p;
	_last = p;
	    	
	//rebalance Red-Black Tree
        while( q != null && q._red )
        {
	    //if the node is on the left side of the parent node
	    if( q == q._parent._left ) 
            {
                //get parent's right node
                r = q._parent._right;
		//if parent's right is red too, color both black and the parent red (preserves balancing invariant)
                if( r != null && r._red ) 
                {
                    //recolor
                    q._red = false;
                    r._red = false;
                    q._parent._red = true;
                    //move up
                    p = q._parent;
                    q = p._parent;
                } 
                else 
                {
                    //if current node is right child
                    if( p == q._right ) 
                    {
                        //rotate left
                        q._right = p._left;
                        if( p._left != null )
                            p._left._parent = q;
                        p._left = q;
                        p._parent = q._parent;
                        q._parent._left = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    //rotate and correct colors
                    if( q._parent._parent != null) 
                    {		 
                        if( q._parent._parent._left == q._parent )
                            q._parent._parent._left = q;
                        else
                            q._parent._parent._right = q;
                    } 
                    else
                        //head color is black if at top
                        _head = q;			
                    //rotate
                    q._red = false;
                    q._parent._red = true;
                    q._parent._left = q._right;
                    if( q._right != null )
                        q._right._parent = q._parent;
                    q._right = q._parent;
                    q._parent = q._parent._parent;
                    q._right._parent = q;
                    // After the rotation q is black and holds the subtree's old position, so no
                    // red-red pair remains higher up and the method can return.
                    return true;
                }
	    }
            else
            {
                r = q._parent._left; // uncle of q
                if( r != null && r._red )
                {
                    q._red = false;
                    r._red = false;
                    q._parent._red = true;
                    //move up
                    p = q._parent;
                    q = p._parent;
                }
                else
                {
                    // This mirrors the left-hand case with left and right swapped.
                    if( p == q._left )
                    {
                        // rotate cw
                        q._left = p._right;
                        if( p._right != null )
                            p._right._parent = q;
                        p._right = q;
                        p._parent = q._parent;
                        q._parent._right = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    if( q._parent._parent != null )
                    {
                        if( q._parent._parent._left == q._parent )
                            q._parent._parent._left = q;
                        else
                            q._parent._parent._right = q;
                    }
                    else
                        // head color is black if at top
                        _head = q;			
                    // rotate ccw and correct colors
                    q._red = false;
                    q._parent._red = true;
                    q._parent._right = q._left;
                    if( q._left != null )
                        q._left._parent = q._parent;
                    q._left = q._parent;
                    q._parent = q._parent._parent;
                    q._left._parent = q;
                    return true;
                }
            }
        } 
        // repair possible coloring invariant failure
        _head._red = false;
	return true;
    }
    /**
     * Test the tree if the element is contained.
     */
    @Override
    public boolean contains(Object o)
    {
	if( _head == null ) return false;
        SetNode p;
        p = _head;
        do
        {
	    if( hash(p._o) == hash(o) ) return sameHashNode( p, o ) != null;
	    if( hash(p._o) > hash(o) ) p = p._left;
            else p = p._right;
        }while( p != null );	    
	return false;
    }

    /**
     * Remove a single element from the tree.
     */
    @Override
    public boolean remove(Object o)
    {
	SetNode p;
	if( _head == null ) 
		return false;
        p = _head;
        //find node corresponding to element to be removed
        do
        {
	    // The search stops at the first node with o's hash; the element equal to o is then looked
	    // for among the nodes with that hash.
	    if( hash(p._o) > hash(o) ) p = p._left;
            else if( hash(p._o) < hash(o) ) p = p._right;
            else break;
        }while( p != null );
	if( p == null || (p = sameHashNode( p, o )) == null ) return false;
	//unlink the node
	removeNode( p );
	return true;
    }
	  
    /**
    * Get the set iterator.
    */
    @Override
    public IObjectIterator iterator()
    {
        return new SetIterator(this);
    }     

    /**
     * Get minimum node in subtree, remember that ordering is the ordering used for the tree, not the one implied by the ordered main list.
     */
    protected SetNode minNode()
    {
	if( _head == null ) return null;
        return _head.min();
    }        
    /**
     * Get maximum node, remember that ordering is the ordering used for the tree, not the one implied by the ordered main list.
     */
    protected SetNode maxNode()
    {
	if( _head == null ) return null;
        return _head.max();
    }
    /**
     * Get the next node of the subtree.
     */
    protected SetNode nextNode(SetNode p)
    {
	if( p._right != null)
	{
	    return p._right.min();
	}
        while( p._parent != null && p == p._parent._right )
	{
            p = p._parent;
        }
	return p._parent;
    }								
    /**
     * Get the previous node in the subtree.
     */
    protected SetNode prevNode(SetNode p)
    {
	if( p._left != null ) return p._left.max();
        while( p._parent != null && p == p._parent._left )
            p = p._parent;
        return p._parent;
    }
    /**
     * Get the node whose object equals o, looking from p, which has o's hash, through its
     * neighbours in tree order: nodes with equal hashes are neighbours there.
     */
    protected SetNode sameHashNode(SetNode p, Object o)
    {
	for( SetNode r = p; r != null && hash(r._o) == hash(o); r = prevNode( r ) )
	    if( equalObjects( r._o, o ) ) return r;
	for( SetNode r = nextNode( p ); r != null && hash(r._o) == hash(o); r = nextNode( r ) )
	    if( equalObjects( r._o, o ) ) return r;
	return null;
    }
	
    /**
     * Fixup a node or a subtree in case we have removed a single node.
     */
    protected void fixup( SetNode p, SetNode q, boolean isLeft )
    {
	SetNode w, v;
	//fixup deletion from a red-black tree, until q is red or p is beyond the root
        while( p != null && (q == null || !q._red)) 
        {
	    //we removed a left child
	    if(isLeft)
            {
                //check sibling
                w = p._right;
                // A red sibling is rotated above p, giving a black sibling, so the later cases
                // apply.
                if( w._red ) 
                {
                    //correct the coloring and rotate parent
                    w._red = false;
                    p._red = true;
                    rotate( true, p );
                    w = p._right;
                }
                //check the children of the sibling
                v = w._left;
                if( !(w._right != null && w._right._red) ) 
                {
                    //check if both nodes are null or black (null nodes are black)
                    if( v == null || !v._red ) 
                    {
			//we have to spread, recolor red
                        w._red = true;
                        //update position
                        q = p;
                        p = p._parent;
			
                        //if p==null, we are at the root and we are done
                        isLeft = p == null ? true : q == p._left;
                        continue;
                    }
		    //correct colors (right is black)
                    w._red = true;
                    v._red = false;
                    rotate( false, w );
                    w = v;
                    v = v._left;
                }
		//correct colors
                w._red = p._red;
                p._red = false;
                if( w._right != null )
                    w._right._red = false;			
                rotate( true, p );
                q = _head;
                p = null;
            } 
            else 
            {
		//right child
                w = p._left;
                //sibling is red, rotate
                if( w._red ) 
                {
                    w._red = false;
                    p._red = true;
                    rotate( false, p );
                    w = p._left;
                }
                v = w._right;
                //check children of the sibling
                if( !( w._left != null && w._left._red ) ) 
                { 
                    //black, spread
                    if( v == null || !v._red ) 
                    {
                        //still black, push and repeat.
                        w._red = true;
                        q = p;
                        p = p._parent;
			
                        isLeft = p == null ? true : q == p._left;
                        continue;
                    }
		    //rotate if the inner child is red
                    w._red = true;
                    v._red = false;
                    rotate( true, w );
                    w = v;
                    v = v._right;
                }
		//recolor
                w._red = p._red;
                p._red = false;
                if( w._left != null )
                    w._left._red = false;
                // finished
                rotate( false, p );
                q = _head;
                p = null;
            }
        }
        if( q != null )
            q._red = false;
    }
    /**
     * Tree rotate, left or right.
     */
    protected void rotate( boolean left, SetNode x )
    {
        if(left) 
        {
            SetNode y = x._right;
            x._right = y._left;
            if( y._left != null )
                y._left._parent = x;
            y._parent = x._parent;
            if( x._parent != null ) 
            {
                if( x == x._parent._left )
                    x._parent._left = y;
                else
                    x._parent._right = y;
            } 
            else
                _head = y;			
            y._left = x;
            x._parent = y;
        } 
        else 
        {
            SetNode y = x._left;
            x._left = y._right;
            if( y._right != null )
                y._right._parent = x;
            y._parent = x._parent;
            if( x._parent != null ) 
            {
                if( x == x._parent._left )
                    x._parent._left = y;
                else
                    x._parent._right = y;
            } 
            else
                _head = y;
            y._right = x;
            x._parent = y;
        }
    }
    
    protected void removeNode(SetNode p)
    {
	//one single element -- simply erase
	if( _size == 1 )
	{
	    //trivial deletion		    
	   _last = _head = null;
	   _size--;
	   return;
	}
	//remove from the list
	p._bkw._frw = p._frw;
	p._frw._bkw = p._bkw;
        if( p == _last ) _last = p._bkw;
	
	//remove from the tree
	SetNode q;
	// With at most one child the node is spliced out directly; removing a black node needs fixup
	// on the parent, with the moved-up child and the side it now fills.
	if( p._left == null )   
	{
	    boolean isLeft;
	    //there exists no left child
	    if( p._parent == null ) 
	    {
		_head = p._right;
		isLeft = true;
	    } else if( p == p._parent._left ) 
	    {
		//p is a left child
		p._parent._left = p._right;
		isLeft = true;
	    } else 
	    {
		p._parent._right = p._right;
		isLeft = false;
	    }
	    if( p._right != null )
		p._right._parent = p._parent;
	    if( !p._red )
		fixup( p._parent, p._right, isLeft );
	} 
	else if( p._right == null )
	{
	    boolean isLeft;
	    //there exists no right child
	    if( p._parent == null ) 
	    {
		_head = p._left;
		isLeft = true;
	    }
	    else if( p == p._parent._left )	
	    {
		p._parent._left = p._left;
		isLeft = true;
	    } 
	    else 
	    {
		p._parent._right = p._left;
		isLeft = false;
	    }
	    
	    p._left._parent = p._parent;
	    if( !p._red )
		fixup( p._parent, p._left, isLeft);
	} 
	else 
	{
	    //there exist both children, swap with next node
	    boolean isLeft;
	    // With two children the in-order successor, found in the right subtree, is the node that
	    // leaves the tree. Its object moves into p, and p takes over its place in the insertion
	    // list, so the surviving element keeps its iteration position.
	    q = nextNode( p );
	    p._o = q._o;
	    //swap list pointers
	    SetNode before, after;
	    before = q._bkw;
	    after = q._frw;
	    before._frw = p;
	    after._bkw = p;
	    p._bkw =before;
	    p._frw = after;
	    if( q == _last ) _last = p;
	    if( q._parent == null ) 
	    {
		// The successor has no left child, so its right child takes its place. It can never be the
		// root here because it sits below p.
		_head = q._right;
		isLeft = true;
	    }
	    else if( q == q._parent._left ) 
	    {
		q._parent._left = q._right;
		isLeft = true;
	    }
	    else 
	    {
		q._parent._right = q._right;
		isLeft = false;
	    }
	    if( q._right != null )
		q._right._parent = q._parent;
	    // Only removing a black node changes the black height, so fixup runs only then.
	    if( !q._red )
		fixup( q._parent, q._right, isLeft );
	}        
	_size--;
    }
		
    /** node */
    protected static class SetNode
    {
        //backward, and forward hyperlinks
        SetNode _bkw,_frw;
        //descending left/right
        SetNode _left,_right;
        //ascending parent
        SetNode _parent;
        //object
        Object _o;
        //color
        boolean _red = true;
        /** simple constructor */
        SetNode(Object o)
        {
            _o = o;
        }
        SetNode min()
	{
            SetNode p = this;
            while( p._left != null ) p = p._left;
            return p;
        }					
        SetNode max()
	{
            SetNode p = this;
            while( p._right != null ) p = p._right;
            return p;
        }
        /**
         * Returns true when p is this node or lies anywhere in its subtree.
         */
        boolean isChild(SetNode p)
        {
            if( p == null ) return false;
            if( p == this ) return true;
            if( _left != null && _left.isChild(p)) return true;
            if( _right != null && _right.isChild(p)) return true;
            return false;
        }
        /** "pre-order" traversal fill of array */
        int fill(Object[] array, int ind)
        {
            int res = ind + 1;
            array[ind] = _o;
            if( _left != null ) //fill left side
            {
                res = _left.fill( array, ind + 1 );
                if( _right != null )
                    res = _right.fill( array, res );
            } 
            else if(_right != null) //else right side
                res = _right.fill( array, ind + 1 );
            return res;
        }
        /** add this subtree to string buffer */
        void appendStringBuffer( StringBuffer st )
        {
            //first print this
            st.append(_o);
            // Each value is followed by the values of its list neighbours, or null when a link is
            // not set.
            st.append("( "+(_frw == null ? _frw : _frw._o)+" | "+(_bkw == null ? _bkw : _bkw._o) +" )");
            if( _left != null )
            {
                //print next node
                st.append( ", " );
                _left.appendStringBuffer( st );
                //if right child is there print right node
                if( _right != null ) 
                {
                    st.append( ", " );
                    _right.appendStringBuffer( st );
                }
            } 
            else if(_right != null) 
            {
                //otherwise print right node
                st.append( ", " );
                _right.appendStringBuffer( st );
            }
        }
        /** Clone this subtree into n */
        void nodeClone( SetNode n )
        {
            n._o = _o;
            n._red = _red;
            if( this._left != null ) 
            {
                n._left = new SetNode( null );
                n._left._parent = n;
                this._left.nodeClone( n._left );
            }
            if( this._right != null ) 
            {
                n._right = new SetNode( null );
                n._right._parent = n;
                this._right.nodeClone( n._right );
            }
        }		
    }
    	
    /**
     * iterator
     */
    protected static class SetIterator extends AbstractObjectIterator implements IObjectIterator
    {
        //link to current node
        private SetNode p = null;
        private AbstractTreeSet s = null;
        /**
         * Constructor, pointer is set to beginning.
         */
        SetIterator(AbstractTreeSet s)
        {
            this.s = s;
            // Iteration starts at the first inserted node, _last._frw; an empty set gives a
            // stopped iterator.
            if( s._last == null )
                p = null;
            else
                p = s._last._frw;
        }
        /**
         * Copy constructor.
         */
        SetIterator(SetIterator r)
        {
            s = r.s;
            p = r.p;
        }
        /**
         * Check if end of iterator has been reached.
         */
        public boolean stop()
        {
            if(p == null) return true;
            return false;
        }
        /**
         * Move to next element.
         */
        public void shift()
        {
            // The circular list never reaches null on its own, so reaching _last ends the
            // iteration.
            if(p == s._last)
                p = null;
            else 
                p = p._frw;
        }
        /**
         * Retrieve the pointer's value.
         */
        public Object value()
        {
            return p._o;
        }
        /**
         * Clone.
         */
        public Object clone()
        {
            return new SetIterator(this);
        }
        /**
         * Check equality with another iterator, the contained sets must match, and the pointers must be identical.
         */                
        public boolean equals(Object o)
        {
            if(!(o instanceof SetIterator)) return false;
            SetIterator r = (SetIterator)o;
            // Equality is by identity of the set and the node, not by the stored values.
            return (r.s == this.s && r.p == this.p);
        }
        /**
         * Hash code.
         */
        public int hashCode()
        {
            // Uses the node's identity hash so that it matches equals, which compares nodes by
            // identity.
            return s.hashCode() + 17 * System.identityHashCode(p);
        }
        /**
         * Remove current value.
         */
        public void remove()
        {
	    SetNode q = p;
            // The iterator moves forward before the node is removed; wrapping around to the first
            // node means q was last, so iteration ends.
            p = p._frw;
            if( p == s._last._frw ) p = null;
	    s.removeNode( q );
	    if( p != null && p._bkw._frw != p ) p = q; // p was the unlinked successor, q took its place
        }
    }        
}
