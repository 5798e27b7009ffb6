package telrario.util;

import telrario.iterators.lang.AbstractIntegerIterator;
import telrario.iterators.lang.IIntegerIterator;
import telrario.iterators.lang.IObjectIterator;

import java.util.IdentityHashMap;

/**
 * <p><b>This class represents sets of integers</b>.</p>
 *
 * <p>The internal data structure is a red-black tree that is not synchronized:
 * this way, order relationships on the elements are provided and exploited,
 * allowing some advanced services (like finding maxima or minima).</p>
 *
 * <p>Methods are synchronized, in order to avoid inconsistencies when the same
 * set is accessed by several threads in a concurrent framework.</p>
 *
 * <p>Several set-theoretic operations are implemented both as destructive
 * public methods and as static methods returning newly allocated sets.</p>
 *
 * <p><b>The class supports integrity checks of its internal data structures</b>
 * via the auxiliary class Checker.</p>
 */
public class IntSet
{
    /**
     * Builds up an empty set.
     */
    public IntSet()
    {
    }

    /**
     * Builds up a singleton set.
     *
     * @param i the only element of the built-up set.
     */
    public IntSet(int i)
    {
        super();
        add(i);
    }

    /**
     * Modifies the object destructively, by removing all of its elements.
     */
    public synchronized void clear()
    {
        this._node = null;
        this._size = 0;
    }

    /**
     * Returns the number of elements of the set.
     *
     * @return the number of elements of the set.
     */
    public synchronized int size()
    {
        return this._size;
    }

    /**
     * Checks whether the set is empty.
     *
     * @return true if and only if the receiver does not contain any element.
     */
    public synchronized boolean isEmpty()
    {
        return this._node == null;
    }

    /**
     * Adds a new element to the set and, consequently, rebalances the
     * set so that all of the invariants of red-black trees are preserved.
     *
     * @param value the integer to be added to the receiver.
     *
     * @return true if and only if the receiver was modified by the addition of
     * the new element, i.e., was not yet containing the integer.
     */
    public synchronized boolean add(int value)
    {
        // An empty tree gets its first node as the root, and the root is always black, so it is
        // recolored at once instead of running the rebalancing loop.
        if (this._node == null)
        {
            this._node = new IntSetNode(value);
            this._node._red = false;
            _size++;
            return true;
        }

        IntSetNode p = this._node;

        IntSetNode q;

        // This is a plain binary-search descent. q trails one step behind p, so when p falls off
        // the tree, q is the node the new leaf hangs from. An equal value ends the call with no
        // change, so duplicates are never stored.
        do
        {
            q = p;
            if (p._value == value)
                return false;
            p = (p._value > value ? p._left : p._right);
        }
        while (p != null);

        // The new node is red, as the node constructor sets it. Hanging it under a black q keeps
        // every invariant; only a red q needs the loop below.
        if (q._value > value)
            q._left = p = new IntSetNode(value);
        else
            q._right = p = new IntSetNode(value);
        p._parent = q;

        _size++;

        // q is the father of p and p is a fresh red node

        while (q != null && q._red)
            if (q == q._parent._left)
            {
                IntSetNode r = q._parent._right;

                // The uncle is red, so recoloring alone fixes this level: the parent and uncle
                // turn black and the grandparent turns red. The check then moves two levels up,
                // because the grandparent may now sit under a red node.
                if (r != null && r._red)
                {
                    q._red = false;
                    r._red = false;
                    q._parent._red = true;
                    p = q._parent;
                    q = p._parent;
                    continue;
                }
                // p is an inner grandchild. Rotating it above q turns the zig-zag into a straight
                // line, so the single restructure below can finish the job. After the swap, p and
                // q again name the lower and upper red nodes.
                if (p == q._right)
                {
                    // rotate p above q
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

                // "restructure"
                if (q._parent._parent != null)
                {
                    if (q._parent._parent._left == q._parent)
                        q._parent._parent._left = q;
                    else
                        q._parent._parent._right = q;
                }
                else
                    this._node = q;
                q._red = false;
                q._parent._red = true;
                // q's right subtree moves under the old grandparent as its left child. It holds
                // values between q and the grandparent, so the search order is kept.
                q._parent._left = q._right;
                if (q._right != null)
                    q._right._parent = q._parent;
                q._right = q._parent;
                // This must come after the grandparent's left pointer is updated. Until then,
                // q._parent still names the grandparent.
                q._parent = q._parent._parent;
                q._right._parent = q;
                return true;
            }
            else
            {
                // This is the mirror image of the branch above, used when q is the right child of
                // its parent. Left and right are swapped throughout.
                IntSetNode r = q._parent._left;

                if (r != null && r._red)
                {
                    q._red = false;
                    r._red = false;
                    q._parent._red = true;
                    p = q._parent;
                    q = p._parent;
                    continue;
                }
                if (p == q._left)
                {
                    // rotate p above q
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

                // "restructure"
                if (q._parent._parent != null)
                {
                    if (q._parent._parent._left == q._parent)
                        q._parent._parent._left = q;
                    else
                        q._parent._parent._right = q;
                }
                else
                    this._node = q;
                q._red = false;
                q._parent._red = true;
                q._parent._right = q._left;
                if (q._left != null)
                    q._left._parent = q._parent;
                q._left = q._parent;
                q._parent = q._parent._parent;
                q._left._parent = q;
                return true;
            }
        // The loop ends either at the root or after a recoloring that made the root red. The root
        // is forced back to black in both cases.
        this._node._red = false;
        return true;
    }

    /**
     * Destructively adds all of the elements of another set to the receiver.
     *
     * @param s another integer set.
     *
     * @return true if and only if the receiver was modified by the operation.
     */
    public synchronized boolean addAll(IntSet s)
    {
        boolean res = false;
        // A null or empty argument changes nothing and returns false.
        if (s != null && s.size() != 0)
            for (IIntegerIterator i = s.iterator(); !i.stop(); i.shift())
                res |= this.add(i.value());
        return res;
    }

    /**
     * Checks whether an integer belongs to the set.
     *
     * @param value the integer to search in the receiver.
     *
     * @return true if and only if the given integer belongs to the receiver.
     */
    public synchronized boolean contains(int value)
    {
        if (this._node == null)
            return false;
        IntSetNode p = this._node;
        do
        {
            if (p._value == value)
                return true;
            p = (p._value > value ? p._left : p._right);
        }
        while (p != null);
        return false;
    }

    /**
     * Checks whether the argument is included in the receiver.
     *
     * @param s another object of the same type.
     *
     * @return true if and only if all of the elements of the argument belong
     * also to the receiver.
     */
    public synchronized boolean containsAll(IntSet s)
    {
        // A null argument is reported as not included, while an empty argument is included in
        // every set.
        if (s == null)
            return false;
        if (s.size() == 0)
            return true;
        for (IIntegerIterator i = s.iterator(); !i.stop(); i.shift())
            if (!this.contains(i.value()))
                return false;
        return true;
    }

    /**
     * Checks whether the receiver is included in the argument.
     *
     * @param s another object of the same type.
     *
     * @return true if and only if all of the elements of the receiver belong
     * to the argument.
     */
    public synchronized boolean isSubset(IntSet s)
    {
        if (s == null)
            return false;
        return s.containsAll(this);
    }

    /**
     * Removes an element from the set and, consequently, rebalances the
     * set so that all of the invariants of red-black trees are preserved.
     *
     * @param value the integer to be deleted.
     *
     * @return true if and only if the receiver was modified by the removal of
     * the element, i.e., was already containing the integer.
     */
    public synchronized boolean remove(int value)
    {
        if (this._node == null)
            return false;
        IntSetNode p = this._node;
        do
        {
            if (p._value > value)
                p = p._left;
            else if (p._value < value)
                p = p._right;
            else
                break;
        }
        while (p != null);
        if (p == null)
            return false;
        // isLeft records on which side of the parent the replacement now hangs. fixup needs it
        // because the replacement may be null and then carries no link back to its parent.
        boolean isLeft;
        if (p._left == null)
        {
            if (p._parent == null)
            {
                this._node = p._right;
                isLeft = true;
            }
            else if (p == p._parent._left)
            {
                p._parent._left = p._right;
                isLeft = true;
            }
            else
            {
                p._parent._right = p._right;
                isLeft = false;
            }
            if (p._right != null)
                p._right._parent = p._parent;
            // Unlinking a red node leaves every black height as it was. Only a black node leaves
            // its paths one black short, and fixup restores them.
            if (!p._red)
                fixup(p._parent, p._right, isLeft);
        }
        else if (p._right == null)
        {
            if (p._parent == null)
            {
                this._node = p._left;
                isLeft = true;
            }
            else if (p == p._parent._left)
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
            if (!p._red)
                fixup(p._parent, p._left, isLeft);
        }
        else
        {
            // The node has two children, so the in-order successor takes its place. The successor
            // is the leftmost node of the right subtree, so it has no left child. Its value is
            // copied into p, and the successor node is the one actually unlinked. As a result, the
            // node that held the removed value now holds the next value. For {3, 5, 8} with 5 at a
            // two-child node, that node ends up holding 8.
            IntSetNode q = next(p);
            p._value = q._value;
            // The successor is never the root here, since it lies below p. This branch only
            // mirrors the shape of the single-child cases.
            if (q._parent == null)
            {
                this._node = q._right;
                isLeft = true;
            }
            else if (q == q._parent._left)
            {
                q._parent._left = q._right;
                isLeft = true;
            }
            else
            {
                q._parent._right = q._right;
                isLeft = false;
            }
            if (q._right != null)
                q._right._parent = q._parent;
            if (!q._red)
                fixup(q._parent, q._right, isLeft);
        }
        _size--;
        return true;
    }

    /**
     * Destructively subtracts another set from the receiver.
     *
     * @param s a set of integers, to be subtracted from the receiver.
     *
     * @return true if and only if the receiver was modified by the operation.
     */
    public synchronized boolean removeAll(IntSet s)
    {
        boolean res = false;
        if (s != null && s.size() != 0)
            for (IIntegerIterator i = s.iterator(); !i.stop(); i.shift())
                res |= this.remove(i.value());
        return res;
    }

    /**
     * Destructively intersects with another set the receiver. A null
     * argument leaves the receiver unchanged; an empty one empties it.
     *
     * @param s a set of integers, to be intersected with the receiver.
     *
     * @return true if and only if the receiver was modified by the operation.
     */
    public synchronized boolean retain(IntSet s)
    {
        boolean res = false;
        if (s == null)
            return res;
        IIntegerIterator i;
        // The iterator's remove already advances to the next element, so shift is called only when
        // the element is kept. Calling it after a removal would skip one element.
        for (i = this.iterator(); !i.stop();)
            if (!s.contains(i.value()))
            {
                i.remove();
                res = true;
            }
            else
                i.shift();
        return res;
    }

    /**
     * Replaces, in the receiver, an integer by another.
     *
     * @param i the integer to be replaced with j.
     * @param j the replacement for i, whether i belongs to the set.
     *
     * @return true if and only if the operation changed the receiver,
     * namely there was i in the set.
     */
    public synchronized boolean replace(int i, int j)
    {
        // j is added only if i was present. When j was already in the set, the set shrinks by one,
        // and true is still returned.
        if (this.remove(i))
        {
            this.add(j);
            return true;
        }
        else
            return false;
    }

    /**
     * Replacement through a map is not supported: the receiver is left
     * unchanged.
     *
     * @param m a mapping of the integers to integers, possibly also partial.
     *
     * @return always false.
     */
    public synchronized boolean replace(IMap m)
    {
        return false;
    }

    /**
     * Gets a list equivalent to the receiver. The list is generated according
     * to the iteration order of the receiver.
     *
     * @return the list of the members of the set.
     */
    public synchronized IntList toList()
    {
        IntList l = new IntList();

        for (IIntegerIterator i = this.iterator(); !i.stop(); i.shift())
            l.addLast(i.value());
        return l;
    }

    /**
     * Gets an array of the ints belonging to the receiver, in the order of
     * iteration on the receiver.
     *
     * @return an array with all of the members of the receiver.
     */
    public synchronized int[] toArray()
    {
        // The array is sized from _size, so the iteration has to yield exactly that many elements.
        int[] res = new int[size()];

        int j = 0;

        for (IIntegerIterator i = this.iterator(); !i.stop(); i.shift())
            res[j++] = i.value();
        return res;
    }

    /**
     * Gets an iterator on the receiver.
     *
     * @return an iterator that goes through all of the elements of the
     * receiver, in the natural order of the integers.
     */
    public synchronized IIntegerIterator iterator()
    {
        return new IntSetIterator(this);
    }

    /**
     * Initializes a set, as a newly allocated red-black tree which has all and
     * only the same elements as the argument, in the same order.
     *
     * @param r another set of integers.
     */
    public IntSet(IntSet r)
    {
        super();
        this._size = r._size;
        if (r._node != null)
        {
            // This placeholder value is overwritten by nodeClone, which copies value, color and
            // both subtrees. The size is copied directly, because it already matches the tree
            // being copied.
            this._node = new IntSetNode(0); // value of the integer (indifferent)
            r._node.nodeClone(this._node);
        }
    }

    /**
     * Gets a deep copy of the receiver.
     *
     * @return a cloned set, with a deeply linked tree structure.
     */
    public synchronized Object clone()
    {
        return new IntSet(this);
    }

    /**
     * Gets a string representation of the receiver.
     *
     * @return a string representation of the receiver.
     */
    public synchronized String toString()
    {
        StringBuffer st = new StringBuffer("{");

        IntSetNode n = this.minimum();
        if (n != null)
        {
            st.append(n._value);
            n = this.next(n);
        }
        while (n != null)
        {
            st.append(", ");
            st.append(n._value);
            n = this.next(n);
        }
        st.append("}");
        return st.toString();
    }

    /**
     * Compares the receiver for equality with another set.
     *
     * @param o some other object.
     *
     * @return true if and only if the other object is an IntSet with the
     * same elements as the receiver.
     */
    public synchronized boolean equals(Object o)
    {
        if (!(o instanceof IntSet))
            return false;
        IntSet r = (IntSet) o;
        // Sizes are compared first. When they are equal, both in-order walks reach null at the
        // same step, so q is never null while p is not.
        if (this._size != r._size)
            return false;
        if (r == this)
            return true;
        // Both trees are walked in ascending order side by side. Two sets with the same elements
        // are equal even if their tree shapes differ.
        IntSetNode p = this.minimum();
        IntSetNode q = r.minimum();
        while (p != null)
        {
            if (p._value != q._value)
                return false;
            p = this.next(p);
            q = r.next(q);
        }
        return true;
    }

    /**
     * Sum of the values in the set.
     *
     * @return the sum of the elements of the receiver.
     */
    public synchronized int hashCode()
    {
        // The hash is the sum of the elements, with int overflow wrapping around. It does not
        // depend on tree shape, so sets that are equal under equals get the same value. For
        // example, {1, 2, 7} gives 10.
        int res = 0;

        if (this._node == null)
            return res;

        IntSetNode p = this.minimum();
        while (p != null)
        {
            res += p._value;
            p = this.next(p);
        }
        return res;
    }

    /**
     * Gets a singleton set.
     *
     * @param i an integer.
     *
     * @return a newly allocated singleton set, with only i as a member.
     */
    public static IntSet singleton(int i)
    {
        return new IntSet(i);
    }

    /**
     * Gets the union of two sets.
     *
     * @param s1 a set of integers.
     * @param s2 another set of integers.
     *
     * @return the newly allocated set which contains both the members of s1
     * and the members of s2.
     */
    public static IntSet union(IntSet s1, IntSet s2)
    {
        IntSet res = new IntSet(s1);
        res.addAll(s2);
        return res;
    }

    /**
     * Gets the intersection of two sets.
     *
     * @param s1 a set of integers.
     * @param s2 another set of integers.
     *
     * @return the newly allocated set which contains the members of s1
     * that also belong to s2.
     */
    public static IntSet intersection(IntSet s1, IntSet s2)
    {
        IntSet res = new IntSet(s1);
        res.retain(s2);
        return res;
    }

    /**
     * Gets the difference of two sets.
     *
     * @param s1 a set of integers.
     * @param s2 another set of integers.
     *
     * @return the newly allocated set which contains the members of s1
     * that do not belong to s2.
     */
    public static IntSet difference(IntSet s1, IntSet s2)
    {
        IntSet res = new IntSet(s1);
        res.removeAll(s2);
        return res;
    }

    /**
     * Gets the symmetric difference of two sets.
     *
     * @param s1 a set of integers.
     * @param s2 another set of integers.
     *
     * @return the newly allocated set which contains all of the elements of
     * s1 which do not belong to s2, together with all of the elements of
     * s2 which do not belong to s1.
     */
    public static IntSet symDifference(IntSet s1, IntSet s2)
    {
        // Two temporary differences are built. Their union is s1 minus s2 plus s2 minus s1.
        IntSet res = difference(s1, s2);
        res.addAll(difference(s2, s1));
        return res;
    }

    /**
     * Gets the distributed union of a set of sets of ints.
     *
     * @param s a set whose elements are supposed to be sets of integers.
     *
     * @return the newly allocated set which is the union of all of the
     * elements of s.
     */
    public static IntSet distrUnion(ISet s)
    {
        IObjectIterator i = s.iterator();
        IntSet res = new IntSet();
        while(!i.stop())
        {
            // Each element is cast to IntSet. An element of any other type fails here with a
            // ClassCastException.
            res.addAll((IntSet) i.value());
            i.shift();
        }
        return res;
    }

    /**
     * Gets the distributed intersection of a set of sets of integers.
     *
     * @param s a set whose elements are supposed to be sets of integers.
     *
     * @return the newly allocated set which is the intersection of all of the
     * elements of s. The result is null if s is empty: actually, s should
     * always contain at least one set as a member.
     */
    public static IntSet distrIntersection(ISet s)
    {
        // The first member is copied and later members are intersected into the copy. An empty s
        // gives null, not an empty set.
        IObjectIterator i = s.iterator();
        IntSet res = null;
        while(!i.stop())
        {
            IntSet t = (IntSet) i.value();
            if (res == null)
                res = new IntSet(t);
            else
                res.retain(t);
            i.shift();
        }
        return res;
    }

    /**
     * Gets the maximum integer in the receiver.
     *
     * @return the maximum of the receiver, or Integer.MIN_VALUE if the
     * receiver is empty.
	 */
	public synchronized int max()
	{
		// An empty set yields the sentinel, which cannot be told apart from a set whose maximum is
		// Integer.MIN_VALUE.
		if (this._node == null)
			return Integer.MIN_VALUE;
		return maximum()._value;
	}

    /**
     * Gets the minimum integer in the receiver.
     *
     * @return the minimum of the receiver, or Integer.MAX_VALUE if the
     * receiver is empty.
     */
	public synchronized int min()
	{
		if (this._node == null)
			return Integer.MAX_VALUE;
		return minimum()._value;
	}

    /**
     * Gets the number of the integers not greater than a parameter in
     * the receiver.
     *
     * @param n an int.
     *
     * @return the number of elements of the receiver which are not greater
     * than n.
     */
	public synchronized int numberNotGreater(int n)
	{
		IntSetNode p = minimum();

		int c = 0;
		// The walk goes upward from the minimum and stops at the first element greater than n, so
		// it costs time proportional to the count returned.
		while (p != null && p._value <= n)
		{
			c++;
			p = next(p);
		}
		return c;
	}
	
    /**
     * Gets the number of the integers not less than a parameter in
     * the receiver.
     *
     * @param n an int.
     *
     * @return the number of elements of the receiver which are not less
     * than n.
     */
	public synchronized int numberNotLess(int n)
	{
		IntSetNode p = maximum();

		int c = 0;
		while (p != null && p._value >= n)
		{
			c++;
			p = prev(p);
		}
		return c;
	}

    /**
     * Gets the maximum element of the receiver, which is not greater
     * than the argument.
     *
     * @param n an int.
     *
     * @return the max element of the receiver, which is not greater than n.
     * If such an element does not exist, Integer.MIN_VALUE is returned.
     */
	public synchronized int maxNotGreater(int n)
	{
		if (_node == null)
			return Integer.MIN_VALUE;
		IntSetNode p = _node;
		IntSetNode q;
		do
		{
			if (p._value == n)
				return n;
			else if (p._value > n)
			{	
				q = p;
				p = p._left;
			}
			else
			{	
				q = p;
				p = p._right;
			}
		}
		while (p != null);
		// q is the last node visited by a search that missed n. It is either the tightest element
		// above n or the tightest one below it, so at most one predecessor step is needed. For {2,
		// 5, 9} with n = 7, the search ends at 9, and its predecessor 5 is returned.
		if (q._value > n)
		{
			q = prev(q);
			return (q == null ? Integer.MIN_VALUE : q._value);
		}
		else
			return q._value;
	}

    /**
     * Gets the minimum element of the receiver, s.t. it is not less
     * than the argument.
     *
     * @param n an int.
     *
     * @return the min element of the receiver s.t. it is not less than n.
     * If such an element does not exist, Integer.MAX_VALUE is returned.
     */
	public synchronized int minNotLess(int n)
	{
		if (_node == null)
			return Integer.MAX_VALUE;
		IntSetNode p = _node;
		IntSetNode q;
		do
		{
			if (p._value == n)
				return n;
			else if (p._value > n)
			{	
				q = p;
				p = p._left;
			}
			else
			{	
				q = p;
				p = p._right;
			}
		}
		while (p != null);
		// This mirrors maxNotGreater. For {2, 5, 9} with n = 6, the search ends at 5, and its
		// successor 9 is returned. A search that ends above n returns that node directly.
		if (q._value < n)
		{
			q = next(q);
			return (q == null ? Integer.MAX_VALUE : q._value);
		}
		else
			return q._value;
	}
	
    /**
     * Searches for a given value in the set.
     *
     * @param value the integer to be found.
     *
     * @return the node of the balanced search tree which is associated
     * to the given value, or null if the value does not belong to the set.
     */
    protected IntSetNode find(int value)
    {
        if (this._node == null)
            return null;
        IntSetNode p = this._node;
        do
        {
            if (p._value > value)
                p = p._left;
            else if (p._value < value)
                p = p._right;
            else
                return p;
        }
        while (p != null);
        return p;
    }

    /**
     * Removes a node of which the pointer is known.
     *
     * @param p a node of the tree whose value yields the element to be removed.
     */
    protected void remove(IntSetNode p)
    {
        boolean isLeft;
        if (p._left == null)
        {
            if (p._parent == null)
            {
                this._node = p._right;
                isLeft = true;
            }
            else if (p == p._parent._left)
            {
                p._parent._left = p._right;
                isLeft = true;
            }
            else
            {
                p._parent._right = p._right;
                isLeft = false;
            }
            if (p._right != null)
                p._right._parent = p._parent;
            if (!p._red)
                fixup(p._parent, p._right, isLeft);
        }
        else if (p._right == null)
        {
            if (p._parent == null)
            {
                this._node = p._left;
                isLeft = true;
            }
            else if (p == p._parent._left)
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
            if (!p._red)
                fixup(p._parent, p._left, isLeft);
        }
        else
        {
            IntSetNode q = next(p);
            p._value = q._value;
            if (q._parent == null)
            {
                this._node = q._right;
                isLeft = true;
            }
            else if (q == q._parent._left)
            {
                q._parent._left = q._right;
                isLeft = true;
            }
            else
            {
                q._parent._right = q._right;
                isLeft = false;
            }
            if (q._right != null)
                q._right._parent = q._parent;
            if (!q._red)
                fixup(q._parent, q._right, isLeft);
        }
        _size--;
    }

    /**
     * Gets the leftmost node of the whole tree, in an inner method.
     *
     * @return the leftmost node of the tree, or null if the tree is empty.
     */
    protected IntSetNode minimum()
    {
        if (this._node == null)
            return null;
        return this._node.minimum();
    }

    /**
     * Gets the rightmost node of the whole tree, in an inner method.
     *
     * @return the rightmost node of the tree, or null if the tree is empty.
     */
    protected IntSetNode maximum()
    {
        if (this._node == null)
            return null;
        return this._node.maximum();
    }

    /**
     * Gets the "in-order successor" of a node.
     *
     * @param p an already existent node.
     *
     * @return the "next" node in the set-theoretical order, i.e., the node
     * holding in its turn the next integer in the order relationship among
     * the integers belonging to the set.
     */
    protected IntSetNode next(IntSetNode p)
    {
        // With a right subtree, the successor is its leftmost node. Otherwise the walk climbs
        // while coming up from a right child. The first ancestor reached from a left child is the
        // successor, and null means p was the maximum.
        if (p._right != null)
            return p._right.minimum();
        while (p._parent != null && p == p._parent._right)
            p = p._parent;
        return p._parent;
    }

    /**
     * Gets the "in-order predecessor" of a node.
     *
     * @param p an already existent node.
     *
     * @return the "previous" node in the set-theoretical order, i.e., the node
     * holding in its turn the previous integer in the order relationship among
     * the integers belonging to the set.
     */
    protected IntSetNode prev(IntSetNode p)
    {
        // This mirrors next. A null result means p was the minimum.
        if (p._left != null)
            return p._left.maximum();
        while (p._parent != null && p == p._parent._left)
            p = p._parent;
        return p._parent;
    }

    /**
     * Fixes the red-black tree after that a black node has been deleted.
     *
     * @param p the parent of the node that took the place of the removed one.
     * @param q the node that took the place of the removed one, possibly null.
     * @param isLeft true if and only if q is (or would be) the left child of
     * p.
     */
    protected void fixup(IntSetNode p, IntSetNode q, boolean isLeft)
    {
        // q carries an extra black. The loop runs while q is black or null and not the root. A red
        // q just turns black at the end, which pays the debt at once.
        while (p != null && (q == null || !q._red))
            if (isLeft)
            {
                // The sibling w cannot be null. q's side is one black short, so w's side holds at
                // least one black node.
                IntSetNode w = p._right;

                // A red sibling is first turned into a black one: swap the colors of w and p, then
                // rotate at p. The new sibling is then black, and one of the cases below applies.
                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(true, p);
                    w = p._right;
                }

                IntSetNode v = w._left;

                // The far nephew is red. Recolor, rotate at p, and the extra black is gone.
                // Setting q to the root and p to null ends the loop, and the final recolor keeps
                // the root black.
                if (w._right != null && w._right._red)
                {
                    w._red = p._red;
                    p._red = false;
                    if (w._right != null)
                        w._right._red = false;
                    rotate(true, p);
                    q = this._node;
                    p = null;
                }
                else if (v != null && v._red)
                {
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
                    q = this._node;
                    p = null;
                }
                else
                {
                    w._red = true;
                    q = p;
                    p = p._parent;
                    if (p == null)
                        isLeft = true;
                    else
                        isLeft = q == p._left;
                }
            }
            else
            {
                IntSetNode w = p._left;

                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(false, p);
                    w = p._left;
                }

                IntSetNode v = w._right;

                if (w._left != null && w._left._red)
                {
                    w._red = p._red;
                    p._red = false;
                    if (w._left != null)
                        w._left._red = false;
                    rotate(false, p);
                    q = this._node;
                    p = null;
                }
                else if (v != null && v._red)
                {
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
                    q = this._node;
                    p = null;
                }
                else
                {
                    w._red = true;
                    q = p;
                    p = p._parent;
                    if (p == null)
                        isLeft = true;
                    else
                        isLeft = q == p._left;
                }
            }
        // This absorbs the extra black into q. When q is red, or when q is the root, turning it
        // black restores the black heights.
        if (q != null)
            q._red = false;
    }

    /**
     * Rotates a node of the tree.
     *
     * @param left true if and only if the node x must be brought down to
     * the left.
     * @param x the node which must be rotated.
     */
    protected void rotate(boolean left, IntSetNode x)
    {
        IntSetNode y;
        // A left rotation lifts the right child y above x. y's left subtree becomes x's right
        // subtree, and y takes over x's link from x's parent, or becomes the root. The right
        // rotation mirrors this.
        if (left)
        {
            y = x._right;
            x._right = y._left;
            if (y._left != null)
                y._left._parent = x;
            y._parent = x._parent;
            if (x._parent != null)
                if (x == x._parent._left)
                    x._parent._left = y;
                else
                    x._parent._right = y;
            else
                this._node = y;
            // These links are set last, because the parent update above still needs x._parent as
            // it was before the rotation.
            y._left = x;
            x._parent = y;
        }
        else
        {
            y = x._left;
            x._left = y._right;
            if (y._right != null)
                y._right._parent = x;
            y._parent = x._parent;
            if (x._parent != null)
                if (x == x._parent._left)
                    x._parent._left = y;
                else
                    x._parent._right = y;
            else
                this._node = y;
            y._right = x;
            x._parent = y;
        }
    }

    /**
     * Number of elements in the set.
     */
    protected int _size = 0;

    /**
     * Root node of the tree (if not null); note that null is the only
     * representation of the empty set. The parent of the root node is null.
     */
    protected IntSetNode _node = null;

    /**
     * Node of the balanced tree which supports the set of integers.
     */
    private static class IntSetNode
    {
        /**
         * These nodes must necessarily be constructed with a value.
         *
         * @param value the integer that the node represents.
         */
        IntSetNode(int value)
        {
            super();
            this._value = value;
        }

        /**
         * Gets the hash code of the node.
         *
         * @return a number depending on the tree structure.
         */
        public int hashCode()
        {
            // This hash mixes the value, the color and which links are present. So it reflects
            // tree structure and not just the element.
            return this._value +
                (this._red ? 0 : 1139) +
                (this._parent == null ? 0 : 67547) +
                (this._left == null ? 0 : 132381) +
                (this._right == null ? 0 : 541873);
        }

        /**
         * Gets the leftmost node in the subtree having the receiver as a root.
         *
         * @return the node of which the associated integer is lowest in the
         * subtree.
         */
        IntSetNode minimum()
        {
            IntSetNode p = this;

            while (p._left != null)
                p = p._left;
            return p;
        }

        /**
         * Checks whether a given node is a child of the receiver.
         *
         * @param p an object.
         *
         * @return true if and only if the object is a node of the subtree
         * having the receiver as a root.
         */
        boolean isChild(IntSetNode p)
        {
            // This searches the whole subtree by identity, with a cost linear in its size.
            if (p == null)
                return false;
            if (p == this)
                return true;
            if (this._left != null && this._left.isChild(p))
                return true;
            if (this._right != null && this._right.isChild(p))
                return true;
            return false;
        }

        /**
         * Gets the rightmost node in the subtree having the receiver as a root.
         *
         * @return the node of which the associated integer is highest in the
         * subtree.
         */
        IntSetNode maximum()
        {
            IntSetNode p = this;

            while (p._right != null)
                p = p._right;
            return p;
        }

        /**
         * Fills an array (the first parameter) with the elements
         * of the subtree of the receiver, from the position of index ind.
         *
         * @param array an integer array, which is going to be progressively
         * filled up with the integers in the tree.
         * @param ind the position to be filled up in the array.
         *
         * @return the position of the array where the next filling up is to
         * be done.
         */
        int fill(int[] array, int ind)
        {
            // This is a pre-order fill, so the array order is the tree's shape and not ascending
            // order. The caller's array must have room for every node of the subtree starting at
            // ind.
            int res = ind + 1;

            array[ind] = this._value;
            if (this._left != null)
            {
                res = this._left.fill(array, ind + 1);
                if (this._right != null)
                    res = this._right.fill(array, res);
            }
            else if (this._right != null)
                res = this._right.fill(array, ind + 1);
            return res;
        }

        /**
         * Appends the string representation of the tree to a pre-generated
         * string buffer.
         *
         * @param st an empty or non-empty string buffer.
         */
        void appendStringBuffer(StringBuffer st)
        {
            // This also lists elements in pre-order, unlike toString, which walks in ascending
            // order.
            st.append(this._value);

            if (this._left != null)
            {
                st.append(", ");
                this._left.appendStringBuffer(st);
                if (this._right != null)
                {
                    st.append(", ");
                    this._right.appendStringBuffer(st);
                }
            }
            else if (this._right != null)
            {
                st.append(", ");
                this._right.appendStringBuffer(st);
            }
        }

        /**
         * Clones the whole tree, below the receiver as a root, of the calling
         * object.
         *
         * @param n a node where the structure must be cloned (in principle,
         * the root of the counterpart of the tree below this node).
         */
        void nodeClone(IntSetNode n)
        {
            n._value = this._value;
            n._red = this._red;
            if (this._left != null)
            {
                // Each copied child is linked to its new parent before it recurses. In this way
                // the parent pointers of the copy point inside the copy, never back into the
                // source tree.
                n._left = new IntSetNode(0); // value of the integer (indifferent)
                n._left._parent = n;
                this._left.nodeClone(n._left);
            }
            if (this._right != null)
            {
                n._right = new IntSetNode(0); // value of the integer (indifferent)
                n._right._parent = n;
                this._right.nodeClone(n._right);
            }
        }

        /**
         * Pointer to the left child node, or null if there is no left
         * subtree.
         */
        IntSetNode _left = null;

        /**
         * Pointer to the right child node, or null if there is no right
         * subtree.
         */
        IntSetNode _right = null;

        /**
         * Pointer to the parent node: a null parent is only the symptom of
         * the node being the root of the tree.
         */
        IntSetNode _parent = null;

        /**
         * The integer that the node represents.
         */
        int _value = 0;

        /**
         * Whether the receiver is red.
         */
        boolean _red = true;
    }

    /**
     * <b>Iterator on the underlying balanced binary search tree of the set</b>.
     */
    private static class IntSetIterator extends AbstractIntegerIterator implements IIntegerIterator
    {
        /**
         * Initializes an iterator.
         *
         * @param s the set on which the iterator is to be initialized.
         */
        IntSetIterator(IntSet s)
        {
            super();
            this.s = s;
            if (s._node == null)
                this.p = null;
            else
                this.p = s.minimum();
        }

        /**
         * Copy constructor.
         *
         * @param r another iterator.
         */
        IntSetIterator(IntSetIterator r)
        {
            this.s = r.s;
            this.p = r.p;
        }

        public boolean stop()
        {
            if (this.p != null)
                return false;
            else
                return true;
        }

        public void shift()
        {
            // The last element ends the iteration. Otherwise the in-order successor is taken.
            if (this.p == this.s.maximum())
                this.p = null;
            else
                this.p = this.s.next(this.p);
        }

        public int value()
        {
            return this.p._value;
        }

        public Object clone()
        {
            return new IntSetIterator(this);
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof IntSetIterator))
                return false;
            IntSetIterator r = (IntSetIterator) o;
            return r.s == this.s && r.p == this.p;
        }

        public int hashCode()
        {
            return this.s.hashCode() + 17 * System.identityHashCode(this.p);
        }

        /**
         * Removes the current integer and moves the iterator to the next one.
         */
        public void remove()
        {
            // remove(IntSetNode) may copy the successor's value into p and unlink a different
            // node. So p cannot simply be kept, and the iterator cannot step from a stale node.
            // The next value is read before the removal and found again by value afterwards.
            if (this.p == this.s.maximum())
            {
                this.s.remove(this.p);
                this.p = null;
            }
            else
            {
                int nextValue = this.s.next(this.p)._value;
                this.s.remove(this.p);
                this.p = this.s.find(nextValue);
            }
        }

        /**
         * Set on which the iterator is defined.
         */
        private IntSet s = null;

        /**
         * Node of the tree which the iterator currently points to.
         */
        private IntSetNode p = null;
    }

    /**
     * <p><b>Automated checker of class invariants for sets</b>.</p>
     *
     * The invariants of red-black trees, as they are set up for set data
     * types, are checked by statically accessible methods.
     */
    public static class Checker
    {
        /**
         * Checks the invariants of the tree.
         *
         * @param s the set to be checked.
         *
         * @return the "validity" of the set.
         */
        public static boolean checkInvariants(IntSet s)
        {
            if (s._node == null)
                return (s._size == 0);
            // the empty set is represented by a null root pointer.
            else
                return (checkForCycles(s._node) &&
                        checkTreeStructure(s._node) &&
                        checkSize(s._node, s._size) &&
                        checkColors(s._node) &&
                        checkEqualityOfBlackHeights(s._node));
        }

        /**
         * Checks whether there are loops in the tree.
         *
         * @param n the root node of the tree.
         *
         * @return the absence of loops.
         */
        private static boolean checkForCycles(IntSetNode n)
        {
            return checkForCyclesAndFill(n, new IdentityHashMap());
        }

        /**
         * Auxiliary method to check whether there are loops in the tree,
         * filling up a map with all of the nodes.
         *
         * @param n the node to be checked for cycles and queued.
         * @param m the map where all of the nodes have to be inserted, if
         * this is allowed.
         *
         * @return the absence of loops.
         */
        private static boolean checkForCyclesAndFill(IntSetNode n, IdentityHashMap m)
        {
            boolean result = true;

            if (m.containsKey(n))
                return false;
            m.put(n, null);
            if (n._left != null)
                result = checkForCyclesAndFill(n._left, m);
            if (!result)
                return false;
            if (n._right != null)
                result = checkForCyclesAndFill(n._right, m);
            return result;
        }

        /**
         * Checks whether all of the child pointers are correctly set up in the
         * tree.
         *
         * @param n the root node of a set.
         *
         * @return correctness of the references to the children.
         */
        private static boolean checkTreeStructure(IntSetNode n)
        {
            if (n._parent != null)
                return false;
            return checkForIncorrectBackReferences(n);
        }

        /**
         * Auxiliary method that checks whether all of the child pointers are
         * correctly set up, starting from a node that is not the root.
         *
         * @param n a node.
         *
         * @return correctness of the references to the children.
         */
        private static boolean checkForIncorrectBackReferences(IntSetNode n)
        {
            boolean result = true;

            if (n._left != null && n._left._parent != n)
                return false;
            if (n._left != null)
                result = checkForIncorrectBackReferences(n._left);
            if (!result)
                return false;
            if (n._right != null && n._right._parent != n)
                return false;
            if (n._right != null)
                result = checkForIncorrectBackReferences(n._right);
            return result;
        }

        /**
         * Checks whether the real number of nodes of the tree is coherent with
         * the size attribute.
         *
         * @param n the root node of a tree.
         * @param size the size recorded for the validated set.
         *
         * @return the coherence of the size attribute.
         */
        private static boolean checkSize(IntSetNode n, int size)
        {
            return countNumberOfNodes(n) == size;
        }

        /**
         * Counts the nodes below a given one in the tree.
         *
         * @param n the root node of a tree.
         *
         * @return the number of nodes in the subtree.
         */
        private static int countNumberOfNodes(IntSetNode n)
        {
            int res = 1;

            if (n._left != null)
                res += countNumberOfNodes(n._left);
            if (n._right != null)
                res += countNumberOfNodes(n._right);
            return res;
        }

        /**
         * Checks whether there are two red nodes adjacent to each other.
         *
         * @param n a node of a tree.
         *
         * @return absence of pairs of adjacent red nodes.
         */
        private static boolean checkColors(IntSetNode n)
        {
            boolean result = true;

            if (n._red && n._left != null && n._left._red)
                return false;
            if (n._left != null)
                result = checkColors(n._left);
            if (!result)
                return false;
            if (n._red && n._right != null && n._right._red)
                return false;
            if (n._right != null)
                result = checkColors(n._right);
            return result;
        }

        /**
         * Checks whether the number of black nodes in each path from root to a
         * leaf node, or a node which does not have all of the two children, is
         * the same, as prescribed by the properties of red-black trees.
         *
         * @param n the root node of a set.
         *
         * @return equality of the numbers of black nodes in the root-to-leaf
         * paths.
         */
        private static boolean checkEqualityOfBlackHeights(IntSetNode n)
        {
            IdentityHashMap m = new IdentityHashMap();

            countBlackHeights(n, m);
            return checkBlackHeights(n, m);
        }

        /**
         * Counts the number of black nodes in each path from a node to any of
         * the leaf-nodes below the node in the subtree.
         *
         * @param n a node.
         * @param m an empty map, auxiliary map where to store counters, for
         * each node of the tree.
         *
         * @return the number of black nodes in any path from n to a leaf-node
         * below n.
         */
        private static int countBlackHeights(IntSetNode n, IdentityHashMap m)
        {
            // Each node is given 1 plus 1 if it is black, plus its left child's count when both
            // children exist. A leaf or a one-child node ignores its child's count. So a red leaf
            // records 1 and a black leaf records 2.
            int r = 1;

            if (n._left == null && n._right == null)
            {
                r += n._red ? 0 : 1;
                // This is boxed with new Integer, so the map holds one object per node.
                // checkBlackHeights reads the values back by unboxing.
                m.put(n, new Integer(r));
                return r;
            }
            if (n._left == null)
            {
                countBlackHeights(n._right, m);
                r += n._red ? 0 : 1;
                m.put(n, new Integer(r));
                return r;
            }
            if (n._right == null)
            {
                countBlackHeights(n._left, m);
                r += n._red ? 0 : 1;
                m.put(n, new Integer(r));
                return r;
            }
            r = countBlackHeights(n._left, m);
            countBlackHeights(n._right, m);
            r += n._red ? 0 : 1;
            m.put(n, new Integer(r));
            return r;
        }

        /**
         * Checks whether each path of black nodes from a node to a descendant
         * leaf-node is associated to the same value.
         *
         * @param n a node.
         * @param m a map associating values to all of the nodes of the tree.
         *
         * @return equality of the numbers of black nodes in the paths.
         */
        private static boolean checkBlackHeights(IntSetNode n, IdentityHashMap m)
        {
            // In a valid tree, a node with only one child must have a red leaf as that child. That
            // is why the lone child's recorded count must equal 1. Nodes with two children must
            // show equal counts on both sides.
            if (n._left == null && n._right == null)
                return true;
            else if (n._left == null)
                if (((Integer)m.get(n._right)).intValue() != 1)
                    return false;
                else
                    return checkBlackHeights(n._right, m);
            else if (n._right == null)
                if (((Integer)m.get(n._left)).intValue() != 1)
                    return false;
                else
                    return checkBlackHeights(n._left, m);
            else if (((Integer)m.get(n._left)).intValue() != ((Integer)m.get(n._right)).intValue())
                return false;
            else
                return checkBlackHeights(n._left, m) && checkBlackHeights(n._right, m);
        }
    }
}
