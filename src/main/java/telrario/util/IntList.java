package telrario.util;

/**
  * IntList is a synchronized, concrete data structure; 
  * it represents a finite sequence of integers. 
  * The underlying implementation is a doubly linked list where each node can 
  * be thought of as a node of a finite, circular list that has no distinguished starting node.
  * The class keeps the last index used and the node associated with it, which improves the performance of 
  * get and remove by a lot, when subsequent index inputs differ by one.
  * 
  * @see telrario.util.IntListNode
  */
public class IntList {

    int _size = 0;
    IntListNode _head = null;
    /**
     * _lastIndex is meaningful only while _last is non-null; _last must be the node at index
     * _lastIndex.
     */
    int _lastIndex = 0;
    IntListNode _last = null;

    /** 
      * Constructs an empty list.
      */
    public IntList() { }

    /** Constructs a deep copy of another list.
      * @param other Another int list to copy.
      */
    public IntList(IntList other) {
        IntListNode p = other._head;
        if (p == null) return;

        _size = other._size;
        if (other._last != null) _lastIndex = other._lastIndex;
        else _last = null;

        IntListNode s = new IntListNode(p);
        IntListNode q = null;

        _head = s;
        // The cache is carried over by position: the copied node at the same place as other._last
        // becomes _last.
        if (other._last == p) _last = s;

        p = p._next;
        while (p != other._head) {
            q = new IntListNode(p);
            s._next = q; q._prev = s;
            if (other._last == p) _last = q;

            p = p._next;
            s = q;
        }
        _head._prev = s; s._next = _head;
    }

    /** Returns the size of this list.
      */
    public synchronized int size() {
        return _size;
    }

    /** Determines if this list is empty.
      * @return true if the list is empty, false otherwise.
      */
    public synchronized boolean isEmpty() {
        return _size == 0;
    }

    /** Returns first element of this list.
      */
    public synchronized int first() {
        if (_head != null) return _head._val;
        return 0;
    }

    /** Returns last element of this list.
      */
    public synchronized int last() {
        if (_head != null) return _head._prev._val;
        return 0;
    }

    /** Appends (inserts at the end) an element to this list.
      * @param val Value of the element to insert.
      */
    public synchronized void addLast(int val) {
        if (_head == null) {
            _head = new IntListNode(val);
            _head._next = _head; _head._prev = _head;
        } else {
            IntListNode p = new IntListNode(val);
            p._prev = _head._prev; p._next = _head;
            _head._prev._next = p; _head._prev = p;
        }

        _size++;
    }

    /** Prepends (inserts at the beginning) an element to this list.
      * @param val Value of the element to insert.
      */
    public synchronized void addFirst(int val) {
        if (_head == null) {
            _head = new IntListNode(val);
            _head._next = _head; _head._prev = _head;
        } else {
            IntListNode p = new IntListNode(val);
            p._prev = _head._prev; p._next = _head;
            _head._prev._next = p; _head._prev = p;
            _head = p;
        }
        _size++;
        // Prepending shifts every index by one, so the cached index moves with its node.
        if (_last != null) _lastIndex++;
    }

    /** Clears this list (removes all elements from it).
      */
    public synchronized void clear() {
        _head = null;
        _size = 0;
        _last = null;
    }

    /** removes the last element of the linked list.
      */
    public synchronized void removeLast() {
        if (_head == null) return;
        if (_size == 1) {
            _head = null;
        } else {
            _head._prev._prev._next = _head; 
            _head._prev = _head._prev._prev;  
        }
        _size--;
        // If the cached node was the removed tail, its index equals the new size and the cache is
        // dropped.
        if ((_last != null) && (_lastIndex >= _size)) _last = null;
    }

    /** removes the first element of the linked list.
      */
    public synchronized void removeFirst() {

        if (_head == null) return;
        if (_size == 1) {
            _head = null; 
        } else {
            _head._prev._next = _head._next; 
            _head._next._prev = _head._prev; 
            _head = _head._next; 
        }
        _size--;
        if ((_last != null) && (_size > 0)) {
            _lastIndex--;
            // the cached node was the removed head
            if (_lastIndex < 0) _last = null;
        }
        else if (_size == 0) _last = null;
    }

    /** Finds the node at index i, walking either from the head or from the
      * node of the last used index (_last), in the direction that needs the
      * fewest steps.
      * 
      * @param i Index of the node whose pointer is needed. 
      * @return The node at index i, or null if the list is empty.
      */
    protected IntListNode getNode(int i) {

        IntListNode s = null;

        if (_head != null) {
            // From _last forward when i lies after it and no closer to the tail; e.g. size 10,
            // last 3, i 5: two steps forward.
            if ((_last != null) && ((i - _lastIndex) >= 0) && ((_size - i) >= (i - _lastIndex))) {
                s = _last;
                while (((i - _lastIndex) > 0)) { s = s._next; i--; }
            } else if (((_last != null) && ((i - _lastIndex) >= 0) && ((_size - i) < (i - _lastIndex))) || 
                    ((_last == null) && (i >= (_size - i)))) {
                s = _head;
                while (((_size - i) > 0)) { s = s._prev; i++; }
            } else if ((_last != null) && ((i - _lastIndex) < 0) && (i >= (_lastIndex - i))) {
                s = _last;
                while (((_lastIndex - i) > 0)) { s = s._prev; i++; }
            } else { 
                s = _head;
                while (((i) > 0)) { s = s._next; i--; }
            }
        }

        return s;
    }


    /** 
      * Insert an element before an index of the linked list. 
      * Note: the current element in the user's defined position becomes the inserted element (i.e. all after it come after the new element.
      * @param val Value of the element to insert.
      * @param i index to insert to.
      */
    public synchronized void add(int val, int i) {
        if ((i < 0) || (i > _size)) return;
        IntListNode s, p = new IntListNode(val);
        s = getNode(i);
        if (s != null) {
            // Inserting before s also covers i == _size: getNode then returns the head, so p lands
            // before the head, that is at the tail.
            p._prev = s._prev; s._prev._next = p;
            p._next = s; s._prev = p;
            // Only an insert at index 0 moves the head; at _size the new node stays at the tail.
            if (i == 0) _head = p;
        } else {
            _head = p; _head._next = _head; _head._prev = _head;
        }
        /// set iff insert successful
        _size++;
        _lastIndex = i;
        _last = p;
    }

    /** 
      * Sets the value of the element located at the i^th index of the linked list.
      * @param val Value to set.
      * @param i index of the element.
      */
    public synchronized void set(int val, int i) {
        if ((i < 0) || (i >= _size)) return;
        IntListNode s = getNode(i);
        s._val = val;
        _lastIndex = i;
        _last = s;
    }

    /** 
      * @param i index of the element.
      * @return The value of the element located at the i^th index of the linked list.
      */
    public synchronized int get(int i) {
        if ((i < 0) || (i >= _size)) return 0;
        IntListNode s = getNode(i);
        _lastIndex = i;
        _last = s;
        return s._val;
    }

    /** 
      * Removes the element located at the i^th index of the linked list.
      * @param i index at which to remove the element.
      */
    public synchronized void remove(int i) {
        if ((i < 0) || (i >= _size)) return;
        if (_size == 1) { clear(); return; }
        IntListNode s = getNode(i);
        s._prev._next = s._next; s._next._prev = s._prev;
        if (s == _head) _head = s._next;
        _size--;
        // After removing index i the following node takes index i; if the tail was removed the
        // following node is the head, index 0.
        _lastIndex = i == _size ? 0 : i;
        _last = s._next;
    }

    /** Determines whether this list is equal to another. 
      * Equality is defined by equality of the elements of each list, in the same order.
      * @return true if this list is equal to obj, false otherwise. 
      */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof IntList)) return false;
        IntList other = (IntList) obj;
        if (other.size() != _size) return false;
        if (_size == 0) return true;
        IntListNode p = _head, s = other._head;
        for (int i = 0; i < _size; i++) {
            if (p._val != s._val) return false;
            p = p._next; s = s._next;
        }

        return true;
    }

    /** Defines a hash function for this list.
      * @return A hashCode for this list (it's the sum, arbitrarily defined, of all the elements).
      */
    public synchronized int hashCode() {
        int res = 0;

        if (_head == null) return res;

        IntListNode p = _head;
        for (int i = 0; i < _size; i++) {
            res += p._val;
            p = p._next;
        }

        return res;
    }

    /** Clone method.
      * Returns a new object of this class, as if it was created by the operator new
      * and initialized with a blind copy of this object.
      * Note: this implementation calls the copy constructor to provide a deep copy of this list.
      * @return A new integer list initialized to be a deep copy of this list.
      */
    public synchronized Object clone() {
        return new IntList(this);
    }

    /** contains.
      * @return true if int val is in this list, false otherwise.
      */
    public synchronized boolean contains(int val) {

        IntListNode p = _head;

        if (p == null) return false;

        do {
            if (p._val == val) return true;
            p = p._next;
        } while (p != _head);

        return false;
    }

    /** Overrides Object.toString. 
      * It outputs a String representation of this object. 
      * The string contains all the elements separated by ", ", and 
      * surrounded by opening and closing brackets.
      * @return A String representing this object.
      */
    public synchronized String toString() {

        StringBuffer bf = new StringBuffer("[");
        IntListNode p = _head;

        if (p != null) {
            do {
                bf.append(p._val);
                p = p._next;
                if (p != _head) bf.append(", ");
            } while (p != _head);
        }
        bf.append("]");

        return bf.toString();
    }
}
