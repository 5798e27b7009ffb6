package telrario.util;

import telrario.iterators.lang.AbstractObjectIntPairIterator;
import telrario.iterators.lang.IObjectIntPairIterator;

/**
 * Map from int keys to objects, kept as a red-black tree ordered by key; keys are unique and null
 * values are allowed, so get returning null does not tell an absent key from a null value.
 */
public class IntToObjectMap
{
  /**
   * Root of the tree, or null when the map is empty; rotations and removals may replace it.
   */
  protected IntToObjectMapNode _node = null;
  /**
   * Count of stored keys; put raises it only when a new node is linked in, remove lowers it only
   * when a key was found.
   */
  protected int _size = 0;

  public IntToObjectMap()
  {
  }

  /**
   * Walks the whole tree checking parent links, no red node with a red child, and equal black
   * height; it prints what it finds to standard output.
   */
  public boolean checkInvariants()
  {
    if (_node != null)
      return _node.check() && _node.checkColors() && _node.checkPaths();
    return true;
  }

  /**
   * Lists entries in tree order, root first, not in key order; toString gives the sorted form.
   */
  public synchronized String toStringX()
  {
    StringBuffer st = new StringBuffer("{");

    if (_node != null)
      _node.appendStringBuffer(st);
      
    st.append("}");
    return st.toString();
  }

  /**
   * Entries in ascending key order, written as "key : value" and separated by commas, e.g. {1 : a,
   * 5 : b}.
   */
  public synchronized String toString()
  {
    StringBuffer st = new StringBuffer("{");

    IntToObjectMapNode n = minimum();
    if (n != null)
    {
      st.append(""+n._key+" : "+n._value);
      n = next(n);
    }
    while (n != null)
    {
      st.append(", ");
      st.append(""+n._key+" : "+n._value);
      n = next(n);
    }
      
    st.append("}");
    return st.toString();
  }

// if left, do left rotation;
// else do right rotation
  protected void rotate(boolean left, IntToObjectMapNode x)
  {
    IntToObjectMapNode y;

    if (left)
    {
//    y <- x^.right;
      y = x._right;
//    x^.right <- y^.left;
      x._right = y._left;
      if (y._left != null)
//      y^.left^.parent <- x;
        y._left._parent = x;
//    y^.parent <- x^.parent;
      y._parent = x._parent;
      if (x._parent != null)
      {
//      if x = x^.parent^.left
        if (x == x._parent._left)
//        x^.parent^.left <- y;
          x._parent._left = y;
//      else x^.parent^.right <- y;
        else x._parent._right = y;
      }
//    else root <- y;
      else _node = y;
//    y^.left <- x;
      y._left = x;
//    x^.parent <- y
      x._parent = y;
    }
    else
    {
//    y <- x^.left;
      y = x._left;
//    x^.left <- y^.right;
      x._left = y._right;
      if (y._right != null)
//      y^.right^.parent <- x;
        y._right._parent = x;
//    y^.parent <- x^.parent;
      y._parent = x._parent;
      if (x._parent != null)
      {
//      if x = x^.parent^.left
        if (x == x._parent._left)
//        x^.parent^.left <- y;
          x._parent._left = y;
//      else x^.parent^.right <- y;
        else x._parent._right = y;
      }
//    else root <- y;
      else _node = y;
//    y^.right <- x;
      y._right = x;
//    x^.parent <- y
      x._parent = y;
    }
  }

  public synchronized boolean containsKey(int key)
  {
    if (_node == null)
      return false;
    IntToObjectMapNode p = _node;
    do
    {
      if (p._key == key)
        return true;
      if (p._key > key)
        p = p._left;
      else p = p._right;
    } while (p != null);
    return false;
  }

  public synchronized boolean containsValue(Object value)
  {
    if (_node == null)
      return false;
    return _node.containsValue(value);
  }

  /**
   * Smallest-key node, or null on an empty map.
   */
  protected IntToObjectMapNode minimum()
  {
    if (_node == null)
      return null;
    return _node.minimum();
  }

  protected IntToObjectMapNode maximum()
  {
    if (_node == null)
      return null;
    return _node.maximum();
  }

  /**
   * In-order successor of p, or null when p holds the largest key; p must be a node of this tree.
   */
  protected IntToObjectMapNode next(IntToObjectMapNode p)
  {
    if (p._right != null)
      return p._right.minimum();
    // Climb while p is a right child; the first ancestor reached from its left side is the
    // successor.
    while (p._parent != null && p == p._parent._right)
      p = p._parent;
    return p._parent;
  }

  /**
   * In-order predecessor of p, or null when p holds the smallest key.
   */
  protected IntToObjectMapNode prev(IntToObjectMapNode p)
  {
    if (p._left != null)
      return p._left.maximum();
    while (p._parent != null && p == p._parent._left)
      p = p._parent;
    return p._parent;
  }

  public synchronized Object get(int key)
  {
    if (_node == null)
      return null;
    IntToObjectMapNode p = _node;
    do
    {
      if (p._key == key)
        return p._value;
      if (p._key > key)
        p = p._left;
      else p = p._right;
    } while (p != null);
    return null;
  }

// Return old value, if key already existed,
// and null otherwise
  public synchronized Object put(int key, Object value)
  {
    if (_node == null)
    {
      _node = new IntToObjectMapNode(key,value);
      _node._red = false;
      _size++;
      return null;
    }

    IntToObjectMapNode p = _node, q;

    while (true)
    {
      q = p;
      if (p._key == key)
      {
        Object res = p._value;
        p._value = value;
        return res;
      }
      if (p._key > key)
      {
// comes to the left subtree
        p = p._left;
      }
      else
      {
// comes to the right subtree
        p = p._right;
      }
      if (p == null)
        break;
    }
// End of searching the place to insert with no tree rotations applied.
// The node that should be the new node's parent is q.

    if (q._key > key)
    {
      // The new node starts red (the node default), which keeps black heights equal but may put it
      // under a red parent.
      q._left = p = new IntToObjectMapNode(key, value);
    }
    else
    {
      q._right = p = new IntToObjectMapNode(key, value);
    }
    p._parent = q;

    _size++;

    IntToObjectMapNode r;
    // Rebalance while the parent q is red; a red q is never the root, so q._parent is not null
    // here.
    while (q != null && q._red)
    {
      if (q == q._parent._left)
      {
//      r <- q^.parent^.right;
        r = q._parent._right;
        // Red uncle: recolor and move the check two levels up, with no rotation.
        if (r != null && r._red)
        {
//        q^.red <- false;
          q._red = false;
//        r^.red <- false;
          r._red = false;
//        q^.parent^.red <- true;
          q._parent._red = true;
//        p <- q^.parent;
          p = q._parent;
//        q <- p^.parent;
          q = p._parent;
        }
        else
        {
//        if p = q^.right then
          if (p == q._right)
          {
// *** tree rotations applied
//          q^.right <- p^.left;
            q._right = p._left;
//          if p^.left /= null
            if (p._left != null)
//            p^.left^.parent <- q;
              p._left._parent = q;
//          p^.left <- q;
            p._left = q;
//          p^.parent <- q^.parent;
            p._parent = q._parent;
//          q^.parent^.left <- p;
            q._parent._left = p;
//          q^.parent <- p;
            q._parent = p;
//          p <- q;
            p = q;
//          q <- q^.parent;
            q = q._parent;
// *** end of tree rotations
          }
//        if q^.parent^.parent /= null
          if (q._parent._parent != null)
          {
//          if q^.parent^.parent^.left = q^.parent
            if (q._parent._parent._left == q._parent)
//            q^.parent^.parent^.left <- q;
              q._parent._parent._left = q;
            else q._parent._parent._right = q;
          }
//        else root <- q;
          else _node = q;
//        q^.red <- false;
          q._red = false;
//        q^.parent^.red <- true;
          q._parent._red = true;
// *** tree rotations applied
//        q^.parent^.left <- q^.right;
          q._parent._left = q._right;
//        if q^.right /= null
          if (q._right != null)
//        q^.right^.parent <- q^.parent;
          q._right._parent = q._parent;
//        q^.right <- q^.parent;
          q._right = q._parent;
//        q^.parent <- q^.parent^.parent;
          q._parent = q._parent._parent;
//        q^.right^.parent <- q;
          q._right._parent = q;
// *** end of tree rotations
        }
      }
      else
      {
//      r <- q^.parent^.left;
        r = q._parent._left;
        // Mirror image of the left-side case above.
        if (r != null && r._red)
        {
//        q^.red <- false;
          q._red = false;
//        r^.red <- false;
          r._red = false;
//        q^.parent^.red <- true;
          q._parent._red = true;
//        p <- q^.parent;
          p = q._parent;
//        q <- p^.parent;
          q = p._parent;
        }
        else
        {
//        if p = q^.left then
          if (p == q._left)
          {
// *** tree rotations applied
//          q^.left <- p^.right;
          q._left = p._right;
//          if p^.right /= null
          if (p._right != null)
//            p^.right^.parent <- q;
            p._right._parent = q;
//          p^.right <- q;
          p._right = q;
//          p^.parent <- q^.parent;
          p._parent = q._parent;
//          q^.parent^.right <- p;
          q._parent._right = p;
//          q^.parent <- p;
          q._parent = p;
//          p <- q;
          p = q;
//          q <- q^.parent;
          q = q._parent;
// *** end of tree rotations
          }
//        if q^.parent^.parent /= null
          if (q._parent._parent != null)
          {
//          if q^.parent^.parent^.left = q^.parent;
            if (q._parent._parent._left == q._parent)
//            q^.parent^.parent^.left <- q;
              q._parent._parent._left = q;
            else q._parent._parent._right = q;
          }
//        else root <- q;
          else _node = q;
//        q^.red <- false;
          q._red = false;
//        q^.parent^.red <- true;
          q._parent._red = true;
// *** tree rotations applied
//        q^.parent^.right <- q^.left;
          q._parent._right = q._left;
//        if q^.left /= null
          if (q._left != null)
//        q^.left^.parent <- q^.parent;
          q._left._parent = q._parent;
//        q^.left <- q^.parent;
          q._left = q._parent;
//        q^.parent <- q^.parent^.parent; 
          q._parent = q._parent._parent;
//        q^.left^.parent <- q;
          q._left._parent = q;
// *** end of tree rotations
        }
      }
    }
// root^.red <- false;
    _node._red = false;
    // Reached only after a new key was inserted.
    return null;
  }

// Return old value, if key already existed,
// and null otherwise
  public synchronized Object remove(int key)
  {
    if (_node == null)
      return null;

    IntToObjectMapNode p = _node;

    while (p != null && p._key != key)
    {
      if (p._key > key)
      {
// comes to the left subtree
        p = p._left;
      }
      else
      {
// comes to the right subtree
        p = p._right;
      }
    }
// End of looking for a key with no tree rotations applied
// the node p is the one, which should be deleted.

    if (p == null)
      return null;

    Object res = p._value;

    IntToObjectMapNode q;
    boolean isLeft;

    // With no left child, p is spliced out and replaced by its right subtree, which may be null.
    if (p._left == null)
    {
      if (p._parent == null)
      {
        _node = p._right;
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
      // Removing a red node leaves black heights unchanged; a black one leaves one side a black
      // short, which fixup repairs.
      if (!p._red)
        fixup(p._parent, p._right, isLeft);
    }
    else
    {
      if (p._right == null)
      {
        if (p._parent == null)
        {
          _node = p._left;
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
        // Two children: the successor is the leftmost node of the right subtree, so it has no left
        // child; its entry is copied into p and that node is unlinked instead.
        q = next(p);
// q.left is null for sure
        p._key = q._key;
        p._value = q._value;
        if (q._parent == null)
        {
          _node = q._right;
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
    }

    _size--;

    return res;
  }

  /**
   * Restores the tree after a black node was unlinked below p; q is the node that took its place
   * (possibly null), on p's left side when isLeft is true.
   */
  protected void fixup(IntToObjectMapNode p, IntToObjectMapNode q, boolean isLeft)
  {
    IntToObjectMapNode w, v;
    // Stop once q is red (it is then painted black) or the root is reached.
    while (p != null && (q == null || !q._red))
    {
      if (isLeft)
      {
//      w <- p^.right;
        w = p._right;
//      if w^.red
        if (w._red)
        {
//        w^.red <- false;
          w._red = false;
//        p^.red <- true;
          p._red = true;
// *** tree rotations applied
//        left_rotate(p,t);
          rotate(true, p);
// *** end of tree rotations
//        w <- p^.right
          w = p._right;
        }
//      v <- w^.left;
        v = w._left;
//      if (w^.right = null or else not w^.right^.red)
        if (w._right == null || !w._right._red)
        {
//        if (v = null or else not v^.red)
          if (v == null || !v._red)
          {
//          w^.red <- true;
            w._red = true;
//          q <- p;
            q = p;
//          p <- p^.parent;
            p = p._parent;
//          if (p != null)
            if (p != null)
//            isLeft <- (q = p^.left) 
              isLeft = (q == p._left); 
            else isLeft = true;
          }
          else
          {
//          w^.red <- true;
            w._red = true;
//          v^.red <- false;
            v._red = false;
// *** tree rotations applied
//          right_rotate(w,t);
            rotate(false, w);
// *** end of tree rotations
//          w <- v;
            w = v;
//          v <- w^.left;
            v = v._left;
          }
        }
        else
        {
//        w^.red <- p^.red;
          w._red = p._red;
//        p^.red <- false;
          p._red = false;
//        if (w^.right != null)
          if (w._right != null)
//          w^.right^.red <- false;
            w._right._red = false;
// *** tree rotations applied
//        left_rotate(p,t);
          rotate(true, p);
// *** end of tree rotations
//        q <- t^.root;
          q = _node;
//        p <- null;
          p = null;
        }
      }
      else
      {
//      w <- p^.left;
        w = p._left;
//      if w^.red
        if (w._red)
        {
//        w^.red <- false;
          w._red = false;
//        p^.red <- true;
          p._red = true;
// *** tree rotations applied
//        right_rotate(p,t);
          rotate(false, p);
// *** end of tree rotations
//        w <- p^.left
          w = p._left;
        }
//      v <- w^.right;
        v = w._right;
//      if (w^.left = null or else not w^.left^.red)
        if (w._left == null || !w._left._red)
        {
//        if (v = null or else not v^.red)
          if (v == null || !v._red)
          {
//          w^.red <- true;
            w._red = true;
//          q <- p;
            q = p;
//          p <- p^.parent;
            p = p._parent;
//          if (p != null)
            if (p != null)
//            isLeft <- (q = p^.left) 
              isLeft = (q == p._left); 
            else isLeft = true;
          }
          else
          {
//          w^.red <- true;
            w._red = true;
//          v^.red <- false;
            v._red = false;
// *** tree rotations applied
//          left_rotate(w,t);
            rotate(true, w);
// *** end of tree rotations
//          w <- v;
            w = v;
//          v <- w^.right;
            v = v._right;
          }
        }
        else
        {
//        w^.red <- p^.red;
          w._red = p._red;
//        p^.red <- false;
          p._red = false;
//        if (w^.left /= null)
          if (w._left != null)
//          w^.left^.red <- false;
            w._left._red = false;
// *** tree rotations applied
//        right_rotate(p,t);
          rotate(false, p);
// *** end of tree rotations
//        q <- t^.root;
          q = _node;
//        p <- null;
          p = null;
        }
      }
    }
    // Painting the final node black settles the missing black.
    if (q != null)
      q._red = false;
  }

  public synchronized void clear()
  {
    _node = null;
    _size = 0;
  }

  public synchronized boolean isEmpty()
  {
    return _node == null;
  }

  /**
   * Values are compared by reference, not with equals; maps of equal size are walked side by side
   * in key order.
   */
  public synchronized boolean equals(Object o)
  {
    if (o == null)
      return false;

    if (!(o instanceof IntToObjectMap))
      return false;

    IntToObjectMap r = (IntToObjectMap)o;

    if (_size != r._size)
      return false;
      
    if (r == this)
      return true;
      
    IntToObjectMapNode p = minimum();
    IntToObjectMapNode q = r.minimum();
    while (p != null)
    {
      // q cannot run out before p, because both maps have the same size.
      if (p._key != q._key || p._value != q._value)
        return false;
      p = next(p);
      q = r.next(q);
    }

    return true;
  }

  /**
   * Sum over entries of key times 8 plus the value's hash, e.g. key 2 with a null value adds 16.
   */
  public synchronized int hashCode()
  {
    int res = 0;
    
    if (_node == null)
      return res;

    for (IntToObjectMapNode p = minimum(); p != null; p = next(p))
      res += (p._key << 3) + (p._value == null ? 0 : p._value.hashCode());

    return res;
  }
  
  public synchronized int size()
  {
    return _size;
  }
  
  /**
   * The key set is a new set filled from the tree; later changes to the map do not change it.
   */
  public synchronized IntSet keySet()
  {
    IntSet res = new IntSet();
    if (_node != null)
      _node.appendKeySet(res);
    return res;
  }
  
  /**
   * Builds a copy of the node structure and colors; the values are shared with r, not copied.
   */
  public IntToObjectMap(IntToObjectMap r)
  {
    _size = r._size;
    if (r._node != null)
    {
      _node = new IntToObjectMapNode(0, null);
      r._node.nodeClone(_node);
    }
  }
  
  public synchronized Object clone()
  {
    return new IntToObjectMap(this);
  }
  
  public IObjectIntPairIterator iterator()
  {
    return new IntToObjectMapIterator(this);
  }

  /**
   * Walks entries in ascending key order; value1 is the value, value2 the key, and changing the
   * map while iterating can leave p pointing at a node no longer in the tree.
   */
  protected static class IntToObjectMapIterator extends AbstractObjectIntPairIterator implements IObjectIntPairIterator
  {
    private IntToObjectMapNode p = null;
    private IntToObjectMap s = null;

    IntToObjectMapIterator(IntToObjectMap s)
    {
      this.s = s;
      if (s._node == null)
        p = null;
      else
        p = s.minimum();
    }

    IntToObjectMapIterator(IntToObjectMapIterator r)
    {
      s = r.s;
      p = r.p;
    }

    public boolean stop()
    {
      if (p != null)
        return false;
      else return true;
    }

    public void shift()
    {
      // Takes a walk down to the maximum on each step; next would return null at the last node
      // anyway.
      if (p == s.maximum())
        p = null;
      else
      {
//      p <- s.successor(p);
        p = s.next(p);
      }
    }

    public Object value1()
    {
      return p._value;
    }

    public int value2()
    {
      return p._key;
    }

    public Object clone()
    {
      return new IntToObjectMapIterator(this);
    }

    /**
     * Two iterators are equal when they are on the same map and the same node.
     */
    public boolean equals(Object o)
    {
      if (!(o instanceof IntToObjectMapIterator))
        return false;
      IntToObjectMapIterator r = (IntToObjectMapIterator)o;
      return r.s == this.s && r.p == this.p;
    }

    public int hashCode()
    {
      return s.hashCode()+17*System.identityHashCode(p);
    }
  }

}
