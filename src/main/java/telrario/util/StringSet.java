/*
 * Keeps a sorted set of distinct strings in a red-black tree whose nodes link to their left child,
 * right child and parent, with _node as the root and _size counting the stored strings. Lookups
 * walk down from the root using String.compareTo. add inserts a red leaf, then recolors or rotates
 * upward. remove unlinks the node or its in-order successor and calls fixup, which uses rotate, to
 * restore black heights. In-order walks through minimum_X and next drive ToString, equals,
 * hashCode, toArray and the enumerator, so all of them see strings in ascending order.
 */
package telrario.util;

import java.util.Objects;

public class StringSet
{
    /**
     * Root of the red-black tree; null exactly when the set holds no strings, which isEmpty relies
     * on.
     */
    StringSetNode _node;
    /**
     * Count of stored strings, raised by add only for a new value and lowered by remove only on a
     * hit; toArray and equals rely on it matching the node count.
     */
    int _size;


    public StringSet()
    {
        _node = null;
        _size = 0;
    }

    /**
     * Builds text such as "{a, b, c}" by walking in ascending order from the smallest node. The
     * first element is appended before the loop so separators fall only between elements; an empty
     * set gives "{}".
     */
    public String ToString()
    {
        StringBuffer st = new StringBuffer("{");
        StringSetNode n;
        n = minimum_X();
        if (n != null)
        {
            st.append(n._value);
            n = next(n);
        }
        for ( ; n != null; n = this.next(n))
        {
            st.append(", ");
            st.append(n._value);
        }
        st.append("}");
        return st.toString();
    }

    /**
     * With left true, x's right child y moves up into x's place, and y's old left subtree becomes
     * x's right; left false is the mirror. The child on the rotated side must be non-null. Parent
     * links of all moved nodes are patched, so the in-order sequence is unchanged. Example: a left
     * rotation at b, whose right child d has left child c, puts d in b's place, with b as d's left
     * and c as b's right.
     */
    void rotate(boolean left, StringSetNode x)
    {
        if (left)
        {
            StringSetNode y = x._right;
            x._right = y._left;

            if (y._left != null)
            {
                y._left._parent = x;
            }
            y._parent = x._parent;
            if (x._parent != null)
            {
                if (x == x._parent._left)
                {
                    x._parent._left = y;
                }
                else
                {
                    x._parent._right = y;
                }
            }
            else
            {
                // x was the root, so y becomes the new root.
                _node = y;
            }
            y._left = x;
            x._parent = y;
        }
        else // ~left
        {
            StringSetNode y = x._left;

            x._left = y._right;

            if (y._right != null)
            {
                y._right._parent = x;
            }
            y._parent = x._parent;
            if (x._parent != null)
            {
                if (x == x._parent._left)
                {
                    x._parent._left = y;
                }
                else
                {
                    x._parent._right = y;
                }
            }
            else
            {
                _node = y;
            }
            y._right = x;
            x._parent = y;
        }
    }

    /**
     * Binary search from the root. A positive compareTo means the node's string sorts after value,
     * so the search goes left, otherwise right, until a match or a null child. An empty set
     * answers false without comparing; otherwise a null value reaches String.compareTo, which
     * throws NullPointerException.
     */
    public boolean contains(String value)
    {
        if (_node == null)
        {
            return false;
        }

        StringSetNode p = _node;

        while (true)
        {
            int c = p._value.compareTo(value);

            if (c == 0)
            {
                return true;
            }
            else
            {
                if (c > 0)
                {
                    p = p._left;
                }
                else
                {
                    p = p._right;
                }
            }
            if (p == null)
            {
                return false;
            }

        }
    }

    /**
     * Leftmost node, holding the smallest string, or null for an empty set; every ascending walk
     * starts here.
     */
    StringSetNode minimum_X()
    {
        if (_node == null)
        {
            return null;
        }
        return _node.minimum_X();
    }

    /**
     * Smallest string, or null when the set is empty.
     */
    public String minimum()
    {
        if (_node == null)
        {
            return null;
        }
        return minimum_X()._value;
    }

    /**
     * Rightmost node, holding the largest string, or null for an empty set.
     */
    StringSetNode maximum_X()
    {
        if (_node == null)
        {
            return null;
        }
        return _node.maximum_X();
    }

    public String maximum()
    {
        if (_node == null)
        {
            return null;
        }
        return maximum_X()._value;
    }

    /**
     * In-order successor. If p has a right subtree, the answer is that subtree's leftmost node.
     * Otherwise the walk climbs while p is a right child, and the first ancestor reached from its
     * left side is the successor. Returns null after the largest. Example: in b(a, c), next(a)
     * returns b directly because a is b's left child; next(c) climbs to b, which has no parent, so
     * it returns null.
     */
    StringSetNode next(StringSetNode p)
    {
        if (p._right != null)
        {
            return p._right.minimum_X();
        }

        while (p._parent != null && p == p._parent._right)
        {
            p = p._parent;
        }
        return p._parent;
    }

    /**
     * Mirror of next: the rightmost node of the left subtree, or the nearest ancestor reached from
     * its right side; null before the smallest.
     */
    StringSetNode prev(StringSetNode p)
    {
        if (p._left != null)
        {
            return p._left.maximum_X();
        }

        while (p._parent != null && p == p._parent._left)
        {
            p = p._parent;
        }
        return p._parent;
    }

    /**
     * Returns true if value was newly stored, and false if it was already present, leaving the
     * tree and _size unchanged. The first value becomes a black root.
     */
    public boolean add(String value)
    {
        if (_node == null)
        {
            _node = new StringSetNode(value);
            _node._red = false;
            _size += 1;
            return true;
        }
        else
        {
            StringSetNode p = _node;
            StringSetNode q;
            // Descends as contains does, keeping q one step behind p, so that when p runs off the
            // tree q is the node to hang the new leaf under.
            do
            {
                q = p;
                int c =  p._value.compareTo(value);
                if (c == 0)
                {
                    return false;
                }
                else if (c > 0)
                {
                    p = p._left;
                }
                else
                {
                    p = p._right;
                }
            }
            while (p != null);

            // Comparing again with q picks the side p fell off. The new node starts red, so black
            // heights are unchanged and only a red q can break the rules.
            if (q._value.compareTo(value) > 0) 
            {
                q._left = p = new StringSetNode(value);
            }
            else 
            {
                q._right = p = new StringSetNode(value);
            }
            p._parent = q;

            _size += 1;


            // Repair loop with p as the red node and q as its parent. The root is black whenever
            // this test runs, so a red q is never the root and q._parent exists. The first branch
            // handles q as its grandparent's left child, and the else branch handles the mirror
            // case.
            while (q != null && q._red)
            {
                if (q == q._parent._left)
                {
                    StringSetNode r;
                    r = q._parent._right;
                    // Red uncle r: q and r turn black and the grandparent turns red, which keeps
                    // black counts. The loop then repeats with the grandparent as p, since it may
                    // now clash with its own red parent.
                    if ((r != null) && (r._red))
                    {
                        q._red = false;
                        r._red = false;
                        q._parent._red = true;
                        p = q._parent;
                        q = p._parent;
                        continue;
                    }

                    // Zigzag case, where p is the right child of a left child. An inline left
                    // rotation lifts p above q. Swapping the names then leaves q as the upper of
                    // two red nodes in a straight line.
                    if (p == q._right)
                    {
                        q._right = p._left;
                        if (p._left != null)
                        {
                            p._left._parent = q;
                        }
                        p._left = q;
                        p._parent = q._parent;
                        q._parent._left = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    // Straight-line case. An inline right rotation around the grandparent puts q
                    // in its place, updating the great-grandparent's link or _node. q becomes
                    // black, and the old grandparent becomes q's red right child holding q's old
                    // right subtree. No red-red pair remains and q is black even if it became the
                    // root, so add returns at once.
                    if (q._parent._parent != null)
                    {
                        if (q._parent._parent._left == q._parent)
                        {
                            q._parent._parent._left = q;
                        }
                        else
                        {
                            q._parent._parent._right = q;
                        }
                    }
                    else
                    {
                        _node = q;
                    }
                    q._red = false;
                    q._parent._red = true;
                    q._parent._left = q._right;
                    if (q._right != null)
                    {
                        q._right._parent = q._parent;
                    }
                    q._right = q._parent;
                    q._parent = q._parent._parent;
                    q._right._parent = q;

                    return true;
                }
                else
                {
                    StringSetNode r;

                    r = q._parent._left;
                    if ((r != null) && (r._red))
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
                        q._left = p._right;
                        if (p._right != null)
                        {
                            p._right._parent = q;
                        }
                        p._right = q;
                        p._parent = q._parent;
                        q._parent._right = p;
                        q._parent = p;
                        p = q;
                        q = q._parent;
                    }
                    if (q._parent._parent != null)
                    {
                        if (q._parent._parent._left == q._parent)
                        {
                            q._parent._parent._left = q;
                        }
                        else
                        {
                            q._parent._parent._right = q;
                        }
                    }
                    else
                    {
                        _node = q;
                    }
                    q._red = false;
                    q._parent._red = true;
                    q._parent._right = q._left;
                    if (q._left != null)
                    {
                        q._left._parent = q._parent;
                    }
                    q._left = q._parent;
                    q._parent = q._parent._parent;
                    q._left._parent = q;

                    return true;
                }
            }
            // Reached when recoloring stopped at a black parent or passed the root (q null).
            // Recoloring may have made the root red, so it is set back to black.
            _node._red = false;

            return true;
        }
    }

    /**
     * Returns true if the string was found and removed. The node is unlinked directly if it has at
     * most one child; otherwise its successor is unlinked in its place.
     */
    public boolean remove(String value)
    {
        if (_node == null)
        {
            return false;
        }
        else
        {
            StringSetNode p = _node;
            do
            {
                int c = p._value.compareTo(value);
                if (c > 0)
                {
                    p = p._left;
                }
                else if (c < 0)
                {
                    p = p._right;
                }
                else
                {
                    break;
                }
            }
            while (p != null);

            if (p == null)
            {
                return false;
            }
            else
            {
                // Records which side of the parent lost a node. fixup needs this because the
                // replacement child may be null and cannot report its own side.
                boolean isLeft;
                // With no left child, the right child, possibly null, is spliced into p's place.
                if (p._left == null)
                {
                    if (p._parent == null)
                    {
                        _node = p._right;
                        isLeft = true;
                    }
                    else
                    {
                        if (p == p._parent._left)
                        {
                            p._parent._left = p._right;
                            isLeft = true;
                        }
                        else
                        {
                            p._parent._right = p._right;
                            isLeft = false;
                        }
                    }
                    if (p._right != null)
                    {
                        p._right._parent = p._parent;
                    }
                    // Removing a red node leaves every path's black count intact. Only a black
                    // removal calls fixup, with the parent and the child now filling p's slot.
                    if (!p._red)
                    {
                        fixup(p._parent, p._right, isLeft);
                    }
                }
                else if (p._right == null)
                {
                    if (p._parent == null)
                    {
                        _node = p._left;
                        isLeft = true;
                    }
                    else
                    {
                        if (p == p._parent._left)
                        {
                            p._parent._left = p._left;
                            isLeft = true;
                        }
                        else
                        {
                            p._parent._right = p._left;
                            isLeft = false;
                        }
                    }
                    p._left._parent = p._parent;
                    if (!p._red)
                    {
                        fixup(p._parent, p._left, isLeft);
                    }
                }
                else
                {
                    // Two children: the successor is the leftmost node of p's right subtree, so it
                    // has no left child. Its string is copied into p and the successor is unlinked
                    // instead, keeping the order. Example: removing b from b(a, d(c, e)) writes
                    // "c" into b's node and splices out the old c node.
                    StringSetNode q = next(p);
                    p._value = q._value;
                    if (q._parent == null)
                    {
                        _node = q._right;
                        isLeft = true;
                    }
                    else
                    {
                        if (q == q._parent._left)
                        {
                            q._parent._left = q._right;
                            isLeft = true;
                        }
                        else
                        {
                            q._parent._right = q._right;
                            isLeft = false;
                        }
                    }
                    if (q._right != null)
                    {
                        q._right._parent = q._parent;
                    }
                    if (!q._red)
                    {
                        fixup(q._parent, q._right, isLeft);
                    }
                }
                _size -= 1;
                return true;
            }
        }
    }

    /**
     * Restores black heights after a black node was removed. q is the node in the emptied slot
     * (null counts as black) and is one black short; p is its parent and isLeft gives q's side.
     * The loop stops when q is red or p is null, and q is then blackened. The sibling w exists
     * because p's other side carries one more black node than q's side.
     */
    void fixup(StringSetNode p, StringSetNode q, boolean isLeft)
    {
        while (p != null && (q == null || !q._red))
        {
            if (isLeft)
            {
                StringSetNode w = p._right;
                // Red sibling: recoloring and rotating p toward q gives q a black sibling, taken
                // from the old sibling's child.
                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(true, p);
                    w = p._right;
                }
                StringSetNode v = w._left;
                // Both of w's children are black: w turns red so both sides of p are short, and
                // the shortage moves up to p, with isLeft recomputed against p's parent. If p was
                // red, the loop exits and p is blackened below.
                if (w._right == null || !w._right._red)
                {
                    if (v == null || !v._red)
                    {
                        w._red = true;
                        q = p;
                        p = p._parent;
                        isLeft = (p == null) ? true : (q == p._left);
                        continue;
                    }
                    // Only the near child v is red: rotating w away from q makes v the sibling,
                    // with a red far child, which leads into the final case.
                    w._red = true;
                    v._red = false;
                    rotate(false, w);
                    w = v;
                    v = v._left;
                }
                // Far child red: rotating p toward q, giving w p's color and blackening p and the
                // far child adds the missing black to q's side. Setting q to the root and p to
                // null ends the loop and blackens the root.
                w._red = p._red;
                p._red = false;
                if (w._right != null)
                {
                    w._right._red = false;
                }
                rotate(true, p);
                q = _node;
                p = null;
            }
            else
            {
                // Mirror of the branch above, with left and right exchanged, for q as p's right
                // child.
                StringSetNode w = p._left;
                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(false, p);
                    w = p._left;
                }
                StringSetNode v = w._right;
                if (w._left == null || !w._left._red)
                {
                    if (v == null || !v._red)
                    {
                        w._red = true;
                        q = p;
                        p = p._parent;
                        isLeft = (p == null) ? true : (q == p._left);
                        continue;
                    }
                    w._red = true;
                    v._red = false;
                    rotate(true, w);
                    w = v;
                    v = v._right;
                }
                w._red = p._red;
                p._red = false;
                if (w._left != null)
                {
                    w._left._red = false;
                }
                rotate(false, p);
                q = _node;
                p = null;
            }
        }
        if (q != null)
        {
            q._red = false;
        }
    }

    /**
     * Releasing the root drops all nodes at once; _size is reset to match.
     */
    public void clear()
    {
        _node = null;
        _size = 0;
    }

    public boolean isEmpty()
    {
        return _node == null;
    }

    /**
     * Equal when both sets hold the same strings. After sizes match, both are walked in ascending
     * order in lockstep, and equal sizes keep q non-null whenever p is. Because order comes from
     * compareTo, equal contents give the same sequence whatever the tree shapes.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof StringSet))
        {
            return false;
        }
        StringSet r = (StringSet)o;
        if (_size != r._size)
        {
            return false;
        }
        else if (r == this)
        {
            return true;
        }
        else
        {
            StringSetNode p = minimum_X();
            StringSetNode q = r.minimum_X();
            while (p != null)
            {
                if (!Objects.equals(p._value, q._value))
                {
                    return false;
                }
                p = next(p);
                q = r.next(q);
            }
            return true;
        }
    }

    /**
     * Sum of element hashes, wrapping on int overflow. Addition makes the result independent of
     * order, so sets equal by equals hash alike.
     */
    public int hashCode()
    {
        int res = 0;
        StringSetNode p = minimum_X();
        while (p != null)
        {   
            res += p._value.hashCode();
            p = next(p);
        }    
        return res;
    }

    public int size()
    {
        return _size;
    }

    /**
     * Fills an array of _size strings in ascending order, stepping with next once per slot.
     */
    public String[] toArray()
    {
        String [] result = new String[_size];
        StringSetNode p = minimum_X();
        for (int i = 0; i < _size; i++)
        {
            result[i] = p._value;
            p = next(p);
        }
        return result;
    }

    /**
     * Copy constructor. Builds a node tree with the same shape and colors, so the copy is balanced
     * without re-inserting anything. The strings themselves are shared references. An empty source
     * leaves _node null.
     */
    public StringSet(StringSet r)
    {
        _size = r._size;
        if (r._node != null)
        {
            // Placeholder root that nodeClone fills in; its parent stays null, as a root's must.
            _node = new StringSetNode(null);
            r._node.nodeClone(_node);
        }
    }

    public Object clone()
    {
        return new StringSet(this);
    }

    public StringSetEnumerator getEnumerator()
    {
        return new StringSetEnumerator(this);
    }

    /**
     * Forward iterator over the strings in ascending order. _current is null before the first
     * moveNext, so current() is valid only after moveNext has returned true.
     */
    public class StringSetEnumerator 
    {
        StringSet _base;
        StringSetNode _current;

        public StringSetEnumerator(StringSet s)
        {
            _base = s;
        }

        public String current()
        {
            return _current._value;
        }

        /**
         * The first call positions on the smallest string, and later calls step to the in-order
         * successor. Returns false for an empty set, or once past the largest string, when
         * _current is cleared.
         */
        public boolean moveNext()
        {
            StringSetNode q = null;

            if (_current == null && _base._node == null)
            {
                return false;
            }

            if (_current == null)
            {
                _current = _base.minimum_X();
                return true;
            }


            if ((q = _base.next(_current)) == null)
            {
                _current = null;
                return false;
            }

            _current = q;
            return true;
        }
    }

    /**
     * Tree node with child and parent links, the stored string and its color. New nodes start red,
     * which add relies on.
     */
    protected class StringSetNode
    {
        public StringSetNode _left = null;
        public StringSetNode _right = null;
        public StringSetNode _parent = null;

        //---------
        // set data
        // --------

        public String _value = null;
        public boolean _red = true;

        public StringSetNode(String value)
        {
            _value = value;
        }

        /**
         * Leftmost node of this subtree, found by following left links.
         */
        public StringSetNode minimum_X()
        {
            StringSetNode p;

            for (p = this; p._left != null; p = p._left)
            {
                ;
            }
            return p;
        }

        public StringSetNode maximum_X()
        {
            StringSetNode p;

            for (p = this; p._right != null; p = p._right)
            {
                ;
            }
            return p;
        }

        /**
         * Copies this subtree's value and color into n. Each child of n is allocated with its
         * parent pointing back to n before recursing, so next and prev work on the copy. Recursion
         * depth equals the tree height.
         */
        public void nodeClone(StringSetNode n)
        {
            n._value = _value;
            n._red = _red;
            if (_left != null)
            {
                n._left = new StringSetNode(null);
                n._left._parent = n;
                _left.nodeClone(n._left);
            }
            if (_right != null)
            {
                n._right = new StringSetNode(null);
                n._right._parent = n;
                _right.nodeClone(n._right);
            }
        }
    }
}
