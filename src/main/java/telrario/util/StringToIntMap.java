/*
 * Maps distinct strings to int values in a red-black tree of key/value nodes ordered by
 * String.compareTo on the keys, with _node as the root and _size as the entry count. put, get,
 * containsKey and remove descend from the root. put inserts a red leaf and rebalances with inline
 * rotations, while remove unlinks a node or its successor and calls fixup, which uses rotate. A
 * missing key makes get, put and remove return 0, so the int result alone cannot tell an absent
 * key from one stored with 0. In-order walks via minimum and next feed toString, equals, hashCode
 * and the enumerator, and keys() copies the keys into a StringSet.
 */
package telrario.util;

import java.util.Objects;

public class StringToIntMap
{
    /**
     * Root of the tree ordered by key; null only when the map holds no entries.
     */
    StringToIntMapNode _node;
    /**
     * Number of entries; put raises it only for a new key, and remove lowers it only on a hit.
     */
    int _size;


    public StringToIntMap()
    {
        _node = null;
        _size = 0;
    }

    /**
     * Renders entries in ascending key order as "{k : v, ...}". For example, {"a":1,"b":2} gives
     * "{a : 1, b : 2}". The first entry is emitted before the loop so commas fall only between
     * entries.
     */
    public String toString()
    {
        StringBuffer st = new StringBuffer("{");
        StringToIntMapNode n;
        n = minimum();
        if (n != null)
        {
            st.append(""+n._key +" : "+n._value);
            n = next(n);
        }
        for ( ; n != null; n = this.next(n))
        {
            st.append(", ");
            st.append(""+n._key +" : "+n._value);
        }
        st.append("}");
        return st.toString();
    }

    /**
     * A left rotation moves x's right child y up into x's place, with y's old left subtree
     * becoming x's right; a right rotation mirrors this. The child on the rotated side must exist.
     * All parent links are rewired, and _node follows y when x was the root, so key order is kept.
     */
    void rotate(boolean left, StringToIntMapNode x)
    {
        if (left)
        {
            StringToIntMapNode y = x._right;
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
                _node = y;
            }
            y._left = x;
            x._parent = y;
        }
        else // ~left
        {
            StringToIntMapNode y = x._left;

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
     * Goes left when the node's key sorts after key and right when it sorts before, stopping at a
     * match or a missing child. An empty map answers false at once; otherwise a null key reaches
     * String.compareTo, which throws NullPointerException.
     */
    public boolean containsKey(String key)
    {
        if (_node == null)
        {
            return false;
        }

        StringToIntMapNode p = _node;

        while (true)
        {
            int c = p._key.compareTo(key);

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
     * Values are not ordered, so this cannot search by comparison; it visits nodes through the
     * node's recursive containsValue until a match.
     */
    public boolean containsValue(int val)
    {
        if (_node == null)
        {
            return false;
        }
        return _node.containsValue(val);
    }

    /**
     * Leftmost node, holding the smallest key; the start of each ascending walk, or null for an
     * empty map.
     */
    StringToIntMapNode minimum()
    {
        if (_node == null)
        {
            return null;
        }
        return _node.minimum();
    }

    StringToIntMapNode maximum()
    {
        if (_node == null)
        {
            return null;
        }
        return _node.maximum();
    }

    /**
     * Successor in key order: the leftmost node of p's right subtree if it has one, else the
     * nearest ancestor whose left subtree holds p; null after the largest key. Example: with root
     * "m" and its left child "f", next of "f" finds no right subtree, sees it is a left child and
     * returns "m".
     */
    StringToIntMapNode next(StringToIntMapNode p)
    {
        if (p._right != null)
        {
            return p._right.minimum();
        }

        while (p._parent != null && p == p._parent._right)
        {
            p = p._parent;
        }
        return p._parent;
    }

    /**
     * Predecessor: the rightmost node of the left subtree, or the nearest ancestor whose right
     * subtree holds p; null before the smallest key.
     */
    StringToIntMapNode prev(StringToIntMapNode p)
    {
        if (p._left != null)
        {
            return p._left.maximum();
        }

        while (p._parent != null && p == p._parent._left)
        {
            p = p._parent;
        }
        return p._parent;
    }

    /**
     * Looks up as containsKey does but returns the stored value. A missing key or an empty map
     * gives 0, the same as a key stored with 0; containsKey is what separates the two.
     */
    public int get(String key)
    {
        if (_node == null)
        {
            return 0;
        }

        StringToIntMapNode p = _node;

        while (true)
        {
            int c = p._key.compareTo(key);

            if (c == 0)
            {
                return p._value;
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
                return 0;
            }

        }
    }

    /**
     * Inserts or overwrites, returning the previous value for an existing key and 0 for a new one.
     * Example: on {"b":5}, put("b",9) returns 5 and leaves the size at 1; then put("a",1) returns
     * 0 and the size becomes 2.
     */
    public int put(String key, int val)
    {
        if (_node == null)
        {
            _node = new StringToIntMapNode(key, val);
            _node._red = false;
            _size += 1;
            return 0;
        }
        else
        {
            StringToIntMapNode p = _node;
            StringToIntMapNode q;
            // q trails p by one step, so when p runs off the tree q is the node to attach the new
            // entry under. A key match instead overwrites in place without changing shape or
            // colors.
            do
            {
                q = p;
                int c =  p._key.compareTo(key);
                if (c == 0)
                {
                    int res = p._value;
                    p._value = val;
                    return res;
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

            // The side is chosen by comparing again with q. The new node is red by default, so
            // only a red parent can break the rules.
            if (q._key.compareTo(key) > 0) 
            {
                q._left = p = new StringToIntMapNode(key, val);
            }
            else 
            {
                q._right = p = new StringToIntMapNode(key, val);
            }
            p._parent = q;

            _size += 1;


            // Rebalancing loop with p as the red node and q as its parent. A red q cannot be the
            // root, so its parent exists. The first branch handles q as the grandparent's left
            // child, and the else branch handles the mirror case.
            while (q != null && q._red)
            {
                if (q == q._parent._left)
                {
                    StringToIntMapNode r;
                    r = q._parent._right;
                    // Red uncle: the parent and uncle turn black and the grandparent turns red.
                    // The loop continues two levels up, since the grandparent may now have a red
                    // parent.
                    if ((r != null) && (r._red))
                    {
                        q._red = false;
                        r._red = false;
                        q._parent._red = true;
                        p = q._parent;
                        q = p._parent;
                        continue;
                    }

                    // Zigzag case, where p is q's right child while q is a left child. An inline
                    // left rotation lifts p above q, and the swap of p and q leaves q as the upper
                    // of two red nodes in a straight line.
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
                    // in its place, black, with the old grandparent as its red right child holding
                    // q's old right subtree. This removes the red-red pair without changing black
                    // heights, so put returns 0 at once.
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

                    return 0;
                }
                else
                {
                    StringToIntMapNode r;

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

                    return 0;
                }
            }
            // Recoloring stopped at a black parent or passed the root. The root may have turned
            // red, so it is set black again.
            _node._red = false;

            return 0;
        }
    }

    /**
     * Removes the key and returns its value, or 0 if the key is absent or the map is empty. A
     * return of 0 alone therefore does not show whether anything was removed, whereas a drop in
     * _size does.
     */
    public int remove(String key)
    {
        if (_node == null)
        {
            return 0;
        }
        else
        {
            StringToIntMapNode p = _node;
            do
            {
                int c = p._key.compareTo(key);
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
                return 0;
            }
            else
            {
                // Saved before the two-children case below overwrites p's key and value with its
                // successor's.
                int res = p._value;
                // Side of the parent that lost a node, needed by fixup since the replacement may
                // be null.
                boolean isLeft;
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
                    // Only a black removal shortens paths; the replacement and its parent go to
                    // fixup.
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
                    // Two children: the successor is the leftmost node of p's right subtree and so
                    // has no left child. Its key and value move into p, and the successor node is
                    // spliced out instead. Example: removing "b" from b(a, d(c, e)) puts "c" and
                    // its value into b's node and unlinks the old "c" node.
                    StringToIntMapNode q = next(p);
                    p._key = q._key;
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
                return res;
            }
        }
    }

    /**
     * Delete repair: q is the slot one black short (null counts as black), p its parent and isLeft
     * its side. A red sibling is first rotated away. A sibling with two black children is made
     * red, moving the shortage up. A red near child is rotated to the far side. A red far child
     * ends the loop after a rotation at p. q ends as a red node or the root and is blackened.
     */
    void fixup(StringToIntMapNode p, StringToIntMapNode q, boolean isLeft)
    {
        while (p != null && (q == null || !q._red))
        {
            if (isLeft)
            {
                StringToIntMapNode w = p._right;
                // The sibling is non-null because p's other side carries one more black node than
                // q's side.
                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(true, p);
                    w = p._right;
                }
                StringToIntMapNode v = w._left;
                if (w._right == null || !w._right._red)
                {
                    if (v == null || !v._red)
                    {
                        w._red = true;
                        q = p;
                        p = p._parent;
                        // isLeft is recomputed for the new q against its parent; when p becomes
                        // null the loop exits and the value is not used.
                        isLeft = (p == null) ? true : (q == p._left);
                        continue;
                    }
                    // Near child v is red and the far child is black: rotating w away from q makes
                    // v the sibling.
                    w._red = true;
                    v._red = false;
                    rotate(false, w);
                    w = v;
                    v = v._left;
                }
                w._red = p._red;
                p._red = false;
                if (w._right != null)
                {
                    w._right._red = false;
                }
                rotate(true, p);
                // After the final rotation the tree is balanced. Setting q to the root and p to
                // null ends the loop and blackens the root.
                q = _node;
                p = null;
            }
            else
            {
                // Mirror of the branch above, for q as p's right child.
                StringToIntMapNode w = p._left;
                if (w._red)
                {
                    w._red = false;
                    p._red = true;
                    rotate(false, p);
                    w = p._left;
                }
                StringToIntMapNode v = w._right;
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
     * Releases the root with all its nodes and resets the count, so size() and isEmpty() agree.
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
     * Equal when both maps hold the same keys with the same values. Sizes are compared first, then
     * both maps are walked in ascending key order in lockstep, so differing tree shapes do not
     * matter.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof StringToIntMap))
        {
            return false;
        }
        StringToIntMap r = (StringToIntMap)o;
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
            StringToIntMapNode p = minimum();
            StringToIntMapNode q = r.minimum();
            while (p != null)
            {
                if (!Objects.equals(p._key, q._key) || p._value != q._value)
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
     * Adds each key's hash plus seven times its value, with int overflow wrapping. The sum is
     * independent of order, so equal maps hash equally. Example: {"a":2} gives 97 + 14 = 111.
     */
    public int hashCode()
    {
        int res = 0;
        StringToIntMapNode p = minimum();
        while (p != null)
        {   
            res += p._key.hashCode() + 7 * p._value;
            p = next(p);
        }    
        return res;
    }

    public int size()
    {
        return _size;
    }

    /**
     * New StringSet of the keys, added in preorder. Each add does its own search and rebalancing,
     * so the set's order does not depend on this map's shape. An empty map gives an empty set.
     */
    public StringSet keys()
    {
        StringSet res = new StringSet();
        if (_node != null)
        {
            _node.appendKeySet(res);
        }
        return res;
    }

    /**
     * Copy constructor that reproduces the node tree's shape, colors and entries, so the copy is
     * balanced without re-insertion. The nodes are separate, so later puts on either map leave the
     * other unchanged.
     */
    public StringToIntMap(StringToIntMap r)
    {
        _size = r._size;
        if (r._node != null)
        {
            // Root placeholder filled by nodeClone; its parent stays null.
            _node = new StringToIntMapNode(null, 0);
            r._node.nodeClone(_node);
        }
    }

    public Object clone()
    {
        return new StringToIntMap(this);
    }

    public StringToIntMapEnumerator GetEnumerator()
    {
        return new StringToIntMapEnumerator(this);
    }

    /**
     * Key/value pair handed out by the enumerator. current() builds a new one on each call, so
     * changing its fields leaves the map untouched.
     */
    public class Entry
    {
        public String key = null;
        public int value = 0;
        public Entry(String key, int val)
        {
            this.key = key;
            this.value = val;
        }
    }

    /**
     * Walks entries in ascending key order; current() is valid only after moveNext has returned
     * true.
     */
    public class StringToIntMapEnumerator 
    {
        StringToIntMap _base;
        StringToIntMapNode _current;

        public StringToIntMapEnumerator(StringToIntMap s)
        {
            _base = s;
        }

        public Entry current()
        {
            return new Entry(_current._key, _current._value);
        }

        /**
         * The first call moves to the smallest key and later calls move to the successor. Returns
         * false for an empty map or after the largest key, when _current is cleared.
         */
        public boolean moveNext()
        {
            StringToIntMapNode q = null;

            if (_current == null && _base._node == null)
            {
                return false;
            }

            if (_current == null)
            {
                _current = _base.minimum();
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
     * Tree node holding one entry, its color and its links. New nodes start red, as put expects.
     */
    protected class StringToIntMapNode
    {
        public StringToIntMapNode _left = null;
        public StringToIntMapNode _right = null;
        public StringToIntMapNode _parent = null;

        //---------
        // map data
        // --------
        public String _key = null;
        public int _value = 0;

        public boolean _red = true;

        public StringToIntMapNode(String key, int val)
        {
            _key = key;
            _value = val;
        }

        public StringToIntMapNode minimum()
        {
            StringToIntMapNode p;

            for (p = this; p._left != null; p = p._left)
            {
                ;
            }
            return p;
        }

        public StringToIntMapNode maximum()
        {
            StringToIntMapNode p;

            for (p = this; p._right != null; p = p._right)
            {
                ;
            }
            return p;
        }

        /**
         * Preorder: this key, then the left subtree, then the right.
         */
        public void appendKeySet(StringSet s)
        {
            s.add(_key);
            if (_left != null)
            {
                _left.appendKeySet(s);
            }
            if (_right != null)
            {
                _right.appendKeySet(s);
            }
        }

        /**
         * Preorder search of this subtree for val, stopping at the first match; since values carry
         * no order, a miss visits every node.
         */
        public boolean containsValue(int val)
        {
            if (_value == val)
            {
                return true;
            }
            if (_left != null && _left.containsValue(val))
            {
                return true;
            }
            if (_right != null && _right.containsValue(val))
            {
                return true;
            }
            return false;
        }

        /**
         * Copies key, value and color into n, then creates n's children with parent links back to
         * n and recurses, so next and prev work on the copy. Recursion depth equals the tree
         * height.
         */
        public void nodeClone(StringToIntMapNode n)
        {
            n._key = _key;
            n._value = _value;
            n._red = _red;
            if (_left != null)
            {
                n._left = new StringToIntMapNode(null, 0);
                n._left._parent = n;
                _left.nodeClone(n._left);
            }
            if (_right != null)
            {
                n._right = new StringToIntMapNode(null, 0);
                n._right._parent = n;
                _right.nodeClone(n._right);
            }
        }
    }
}
