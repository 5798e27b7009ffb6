package telrario.util;

/**
 * Circular doubly linked list: _head._prev is the tail, and an empty list has _head null. equals,
 * contains and remove(Object) match values with ==. _last caches the node touched most recently
 * and _lastIndex its index, so that reading indexes in order costs one step each instead of a walk
 * from the head.
 */
public class IdentityList {
    
    int _size = 0;
    
    IdentityListNode _head = null;
    
    /**
     * Meaningful only while _last is non-null; every change that shifts positions must update it
     * or drop _last.
     */
    int _lastIndex = 0;
    
    IdentityListNode _last = null;
    
    /**
     * Default constructor
     **/
    public IdentityList() {
    }
    
    /**
     * Copy a list. Values are not cloned.
     * @param other another IdentityList
     */
    public IdentityList(IdentityList other) {
        // An empty source leaves this list empty, with no cursor.
        IdentityListNode p = other._head;
        if (p == null) {
            return;
        }
        _size = other._size;
        // The cursor index is carried over; the walk below rebinds _last when it meets other's
        // cursor node past the head.
        if (other._last != null) {
            _lastIndex = other._lastIndex;
        } else {
            _last = null;
        }
        IdentityListNode s = new IdentityListNode(p);
        IdentityListNode q = null;
        _head = s;
        p = p._next;
        // The ring has no null end, so the walk stops on coming back to other's head.
        while (p != other._head) {
            q = new IdentityListNode(p);
            s._next = q;
            q._prev = s;
            if (other._last == p) {
                _last = q;
            }
            p = p._next;
            s = q;
        }
        // Close the ring; with a single element s is still the head, which then links to itself
        // both ways.
        _head._prev = s;
        s._next = _head;
    }
    
    /**
     * Returns the size of the list
     * @return the size of the list
     */
    public int size() { return _size; }
    
    /**
     * Is the list empty ?
     * @return true iff the list is empty.
     */
    public boolean isEmpty() { return _size == 0; }
    
    /**
     * Value of first element.
     * @return first value, or null if the list is empty
     **/
    public Object first() {
        if (_head != null) {
            return _head._val;
        } else {
            return null;
        }
    }
    
    /**
     * Value of first element.
     * @param o the object to set to head
     **/
    public void setFirst(Object o) {
        if (_head != null) {
            _head._val = o;
        } else {
            // On an empty list the value becomes the only node, linked to itself, so first and
            // last are the same node.
            _head = new IdentityListNode(o);
            _head._next = _head;
            _head._prev = _head;
            _size++;
        }
    }
    
    /**
     * get the last element.
     * @return the last element.
     **/
    public Object last() {
        if (_head != null) {
            return _head._prev._val;
        } else {
            return null;
        }
    }
    
    /**
     * set the last element.
     * @param o the new last element.
     **/
    public void setLast(Object o) {
        if (_head != null) {
            _head._prev._val = o;
        } else {
            // Same one-node ring as setFirst; on an empty list setLast and setFirst do the same
            // thing.
            _head = new IdentityListNode(o);
            _head._next = _head;
            _head._prev = _head;
            _size++;
        }
    }
    
    /**
     * Appends the object to the end of the list
     * @param val the object to append
     **/
    public void addLast(Object val) {
        if (_head == null) {
            _head = new IdentityListNode(val);
            _head._next = _head;
            _head._prev = _head;
        } else {
            // The new tail goes between the old tail and the head; no index shifts, so the cursor
            // stays valid.
            IdentityListNode p = new IdentityListNode(val);
            p._prev = _head._prev;
            p._next = _head;
            _head._prev._next = p;
            _head._prev = p;
        }
        _size++;
    }
    
    /**
     * Appends the object to the start of the list
     * @param val the object to append
     **/
    public void addFirst(Object val) {
        if (_head == null) {
            _head = new IdentityListNode(val);
            _head._next = _head;
            _head._prev = _head;
        } else {
            // The node is linked in as the tail and then made the head, which rotates it to
            // position 0.
            IdentityListNode p = new IdentityListNode(val);
            p._prev = _head._prev;
            p._next = _head;
            _head._prev._next = p;
            _head._prev = p;
            _head = p;
        }
        _size++;
        // Every existing element moves one place later, so a live cursor index moves with it.
        if (_last != null) {
            _lastIndex++;
        }
    }
    
    /**
     * Removes all the elements
     **/
    public void clear() {
        // Dropping the head releases the whole ring; _lastIndex may keep its value because it only
        // counts while _last is set.
        _head = null;
        _size = 0;
        _last = null;
    }
    
    /**
     * Removes the last element
     **/
    public void removeLast() {
        if (_head == null) {
            return;
        }
        if (_size == 1) {
            _head = null;
        } else {
            // Unlink the tail by joining the node before it to the head.
            _head._prev._prev._next = _head;
            _head._prev = _head._prev._prev;
        }
        _size--;
        // The cursor is dropped when it pointed at or past the new end, i.e. at the removed tail.
        if (_last != null && _lastIndex >= _size) {
            _last = null;
        }
    }
    
    /**
     * Removes the first element
     **/
    public void removeFirst() {
        if (_head == null) {
            return;
        }
        if (_size == 1) {
            _head = null;
        } else {
            // Unlink the head from both neighbours and promote its successor.
            _head._prev._next = _head._next;
            _head._next._prev = _head._prev;
            _head = _head._next;
        }
        _size--;
        // Remaining elements move one place earlier, so the cursor index drops by one; a cursor on
        // the removed head, or in a list left empty, is dropped.
        if (_last != null && _size > 0) {
            _lastIndex--;
            if (_lastIndex < 0) {
                _last = null;
            }
        } else if (_size == 0) {
            _last = null;
        }
    }
    
    /**
     * Returns the node at the given index
     * @param i index of the value
     * @return node corresponding to index i
     **/
    protected IdentityListNode getNode(int i) {
        // Takes the shortest of four walks: forward from the cursor, backward from the head (whose
        // predecessor is index size-1), backward from the cursor, or forward from the head. With
        // size 10 and the cursor at 3, i=5 walks 2 steps forward from the cursor and i=9 walks 1
        // step back from the head. i equal to size yields the head, before which add places a new
        // tail. Returns null on an empty list.
        IdentityListNode s = null;
        if (_head != null) {
            if (_last != null && i - _lastIndex >= 0 && (_size - i)
                    >= (i - _lastIndex)) {
                s = _last;
                while (i - _lastIndex > 0) {
                    s = s._next;
                    i--;
                }
            } else if ((_last != null && i - _lastIndex >= 0 && (_size - i)
                    < (i - _lastIndex)) || (_last == null && i >= _size - i)) {
                s = _head;
                while (_size - i > 0) {
                    s = s._prev;
                    i++;
                }
            } else if (_last != null && i - _lastIndex < 0 && i >= (_lastIndex
                    - i)) {
                s = _last;
                while (_lastIndex - i > 0) {
                    s = s._prev;
                    i++;
                }
            } else {
                s = _head;
                while (i > 0) {
                    s = s._next;
                    i--;
                }
            }
        }
        return s;
    }
    
    /**
     * Inserts a value at index i, which may be equal to size
     * @param i index of the new value
     * @param val to new value to insert
     **/
    public void add(int i, Object val) {
        // i equal to size appends; any other out-of-range index is ignored silently.
        if (i < 0 || i > _size) {
            return;
        }
        IdentityListNode p = new IdentityListNode(val);
        IdentityListNode s = getNode(i);
        // Insert p before the node at i; for i equal to size that node is the head, so p becomes
        // the tail and the head is unchanged.
        if (s != null) {
            p._prev = s._prev;
            s._prev._next = p;
            p._next = s;
            s._prev = p;
            if (i == 0) {
                _head = p;
            }
        } else {
            // Reached only on an empty list, where p becomes a one-node ring.
            _head = p;
            p._prev = _head;
            p._next = _head;
        }
        _size++;
        // The old cursor index may now be off by one, so the cursor moves to the new node.
        _lastIndex = i;
        _last = p;
    }
    
    /**
     * Sets the ith element, i must be lesser than size
     * @param i index of the value to change
     * @param val value to set
     **/
    public void set(int i, Object val) {
        if (i < 0 || i >= _size) {
            return;
        }
        IdentityListNode s = getNode(i);
        s._val = val;
        // Caching i keeps a following access near i to a short walk.
        _lastIndex = i;
        _last = s;
    }
    
    /**
     * Gets the ith element, i must be lesser than size
     **/
    public Object get(int i) {
        // An out-of-range index returns null, which cannot be told apart from a stored null.
        if (i < 0 || i >= _size) {
            return null;
        }
        IdentityListNode s = getNode(i);
        // Caching the node makes reading indexes in order one step each.
        _lastIndex = i;
        _last = s;
        return s._val;
    }
    
    /**
     * Removes the ith element, i must be lesser than size
     * @param i index of the element to remove
     **/
    public void remove(int i) {
        if (i < 0 || i >= _size) {
            return;
        }
        // A single element is removed through clear, which drops the head and the cursor together.
        if (_size == 1) {
            clear();
            return;
        }
        IdentityListNode s = getNode(i);
        s._prev._next = s._next;
        s._next._prev = s._prev;
        if (s == _head) {
            _head = s._next;
        }
        _size--;
        // The successor now holds index i; when the tail was removed the successor is the head, at
        // index 0.
        _last = s._next;
        _lastIndex = (i == _size) ? 0 : i ;
    }
    
    /**
     * Compares two lists
     * @param obj tob compare the list with
     * @return true if all element of both list equal, false otherwise.
     **/
    public boolean equals(Object obj) {
        if (!(obj instanceof IdentityList)) {
            return false;
        }
        IdentityList other = (IdentityList) obj;
        if (other._size != _size) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Values are compared with == in list order, so lists are equal only when they hold the
        // very same objects in the same order.
        IdentityListNode p = _head;
        IdentityListNode s = other._head;
        for (int i = 0; i < _size; i++) {
            if (p._val != s._val) {
                return false;
            }
            p = p._next;
            s = s._next;
        }
        return true;
    }
    
    /**
     * Returns a hash code value for the object.  This method is
     * supported for the benefit of hashtables such as those provided by
     * <code>java.util.Hashtable</code>.
     **/
    public int hashCode() {
        // Sum of element hash codes; it ignores order and wraps on overflow. Lists that are equal
        // hold the same objects, so their sums match.
        int r = 0;
        IdentityListNode p = _head;
        for (int i = 0; i < _size; i++) {
            r += (p._val == null) ? 0 : p._val.hashCode();
            p = p._next;
        }
        return r;
    }
    
    /**
     * Clones the list, values are not cloned
     * @return the cloned list
     **/
    public Object clone() {
        // The copy has its own ring and cursor, so structural changes to either list leave the
        // other alone.
        return new IdentityList(this);
    }
    
    /**
     * Checks if a value is present.
     **/
    public boolean contains(Object val) {
        IdentityListNode p = _head;
        if (p == null) {
            return false;
        }
        // A do-while, because the head must be tested before p comes back round to it.
        do {
            if (p._val == val) {
                return true;
            }
            p = p._next;
        } while (p != _head);
        return false;
    }
    
    /**
     * Removes the value and returns true iff
     * an equal value was found.
     * @param val if exists remove from the list
     * @return if a key have been removed from the list
     **/
    public boolean remove(Object val) {
        IdentityListNode p = _head;
        if (p == null) {
            return false;
        }
        do {
            // Only the first occurrence matched by reference is removed.
            if (p._val == val) {
                if (_size == 1) {
                    clear();
                    return true;
                }
                p._prev._next = p._next;
                p._next._prev = p._prev;
                if (p == _head) {
                    _head = p._next;
                }
                _size--;
                // The removed index is not tracked here, so the cursor is dropped.
                _lastIndex = 0;
                _last = null;
                return true;
            }
            p = p._next;
        } while (p != _head);
        return false;
    }
    
    /**
     * Converts this list to a readable form
     * @return textual form of the list
     **/
    public String toString() {
        StringBuffer bf = new StringBuffer("[");
        IdentityListNode p = _head;
        if (p != null) {
            do {
                bf.append(p._val);
                p = p._next;
                // The separator goes only between elements; an empty list prints as "[]".
                if (p == _head) {
                    break;
                }
                bf.append(", ");
            } while (true);
        }
        bf.append("]");
        return bf.toString();
    }
    
    /**
     * Creates a new enumerator iterating over the elements of this list.
     * Any changes in the underlying structure will be reflected by this
     * enumerator, however, if several consecutives states of a list have
     * to be iterated simultaneously, one must clone it and iterate over
     * the clone.
     * Calling current() on a non-started enumerator will throw a
     * NullPointerException.
     * @return a new IdentityListEnumerator enumerating over this structure.
     */
    public IdentityListEnumerator getEnumerator() {
        return new IdentityListEnumerator(this);
    }
    
    /**
     * Iterator for an IdentityList Structure.
     **/
    public class IdentityListEnumerator {
        
        IdentityList _base = null;
        
        IdentityList.IdentityListNode _current = null;
        
        /**
         * Constructs a new enumerator over a list
         * @param base the base list
         */
        public IdentityListEnumerator(IdentityList base) {
            _base = base;
        }
        
        /**
         * Current element.
         * @return current element.
         */
        public Object current() { return _current._val; }
        
        /**
         * Moves to next element, if possible.
         * Returns true iff the enumerator has moved.
         * @return true iff the enumerator has moved.
         */
        public boolean moveNext() {
            // simple case
            if (_current == null && _base._head == null) {
                // An unstarted enumerator on an empty list stays unstarted.
                return false;
            }
            if (_current == null) {
                _current = _base._head;
                return true;
            } else if (_current._next == _base._head) {
                // last element is trated aside
                _current = null;
                // After the tail the enumerator goes back to unstarted, so another moveNext starts
                // over at the head; current() throws until then.
                return false;
            } else {
                _current = _current._next;
                return true;
            }
        }
    }
    
    protected class IdentityListNode {
        
        public IdentityListNode _next = null;
        
        public IdentityListNode _prev = null;
        
        public Object _val = null;
        
        public IdentityListNode(Object elem) {
            _val = elem;
        }
        
        /**
         * Copies only the value; the caller must set _next and _prev.
         */
        public IdentityListNode(IdentityListNode right) {
            _val = right._val;
        }
        
        public Object clone() {
            // The clone is unlinked and shares the value.
            return new IdentityListNode(_val);
        }
    }
}
