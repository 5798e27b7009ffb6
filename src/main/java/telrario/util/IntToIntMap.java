/*
 * Stores int keys with int values in a red-black search tree of IntToIntMapNode objects rooted at
 * _node, with _size kept as the entry count. Lookups walk down from the root comparing keys. put
 * and remove change links and then restore the coloring rules: put does its rotations inline, and
 * remove does them through fixup, which calls rotate. Ordered walks start at minimum and step with
 * next; toString, equals, hashCode and the inner iterator all walk this way. Public operations
 * other than checkInvariants, the constructors and iterator are synchronized on the map.
 */
package telrario.util;

import telrario.iterators.lang.AbstractIntPairIterator;
import telrario.iterators.lang.IIntPairIterator;

/** Class IntToIntMap is a subclass of class Object implementing a red-black tree
 *  with the integer types of keys and values.
 */
public class IntToIntMap {
  /**
   * Root of the tree, null exactly when the map is empty; put and fixup recolor it black when they
   * finish.
   */
  protected IntToIntMapNode _node = null;
  /**
   * Entry count, raised only when put adds a new node and lowered only when remove finds the key.
   */
  protected int _size = 0;

  public IntToIntMap () {
  }

  /**
   * Runs three node-level checks: each child points back to its parent, no red node has a red
   * child, and all paths have equal black counts. The node checks print diagnostics to standard
   * output, and the && skips later checks once one fails.
   */
  public boolean checkInvariants () {
    if (_node != null)
      return _node.check() && _node.checkColors() && _node.checkPaths();
    else
      return true;
  }
  
  /**
   * Lists entries in preorder (node, then left subtree, then right), so the order follows the tree
   * shape rather than key order.
   */
  public synchronized String toStringX () {
    StringBuffer st = new StringBuffer("{");
    if (_node != null)
      _node.appendStringBuffer(st);
    st.append("}");
    return st.toString();
  }
  
  public synchronized String toString () {
    StringBuffer st = new StringBuffer("{");
    // Walks in ascending key order and writes the first entry before the loop so separators fall
    // only between entries; keys 1 and 2 with values 10 and 20 give {1 : 10, 2 : 20}.
    IntToIntMapNode n = minimum();
    if (n != null) {
      st.append(""+n._key+" : "+n._value);
      n = next(n);
    }
    while (n != null) {
      st.append(", ");
      st.append(""+n._key+" : "+n._value);
      n = next(n);
    }
    st.append("}");
    return st.toString();
  }
  
  /**
   * Left rotation lifts x's right child y into x's place and hangs x as y's left child, moving y's
   * old left subtree to x's right; the other branch mirrors it. The child on the rotating side
   * must be non-null, _node is updated when x was the root, and in-order key order is unchanged.
   */
  protected void rotate (boolean left, IntToIntMapNode x) {
    IntToIntMapNode y;
    if (left) {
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
        _node = y;
      
      y._left = x;
      x._parent = y;
    } else {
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
        _node = y;
      
      y._right = x;
      x._parent = y;
    }
  }

  public synchronized boolean containsKey (int key) {
    if (_node == null)
      return false;
    IntToIntMapNode p = _node;
    do {
      if (p._key == key)
        return true;
      else if (p._key > key)
        p = p._left;
      else
        p = p._right;
    } while (p != null);
    return false;
  }
  
  /**
   * Values are not ordered in the tree, so this searches nodes recursively until one matches, in
   * the worst case all of them.
   */
  public synchronized boolean containsValue (int value) {
    if (_node == null)
      return false;
    return _node.containsValue(value);
  }

  protected IntToIntMapNode minimum () {
    if (_node == null)
      return null;
    return _node.minimum();
  }

  protected IntToIntMapNode maximum () {
    if (_node == null)
      return null;
    return _node.maximum();
  }

  /**
   * In-order successor: the leftmost node of the right subtree if there is one, otherwise the
   * first ancestor reached from a left child; returns null after the largest key.
   */
  protected IntToIntMapNode next (IntToIntMapNode p) {
    if (p._right != null)
      return p._right.minimum();
    while ((p._parent != null) && (p == p._parent._right)) {
      p = p._parent;
    }
    return p._parent;
  }

  /**
   * Mirror of next, giving the in-order predecessor, or null before the smallest key.
   */
  protected IntToIntMapNode prev (IntToIntMapNode p) {
    if (p._left != null)
      return p._left.maximum();
    while ((p._parent != null) && (p == p._parent._left)) {
      p = p._parent;
    }
    return p._parent;
  }

  /**
   * Returns 0 both for a missing key and for a key stored with value 0, so containsKey is needed
   * to tell them apart.
   */
  public synchronized int get (int key) {
    if (_node == null)
      return 0; // null - insert any value you like
    IntToIntMapNode p = _node;
    do {
      if (p._key == key)
        return p._value;
      else if (p._key > key)
        p = p._left;
      else
        p = p._right;
    } while (p != null);
    return 0; // null - insert any value you like
  }
  
  /**
   * An existing key only gets its value replaced, with the tree shape untouched, and the old value
   * is returned; otherwise a red leaf is added and 0 is returned.
   */
  public synchronized int put (int key, int value) {
    if (_node == null) {
      _node = new IntToIntMapNode(key, value);
      _node._red = false;
      _size++;
      return 0; // null - insert any value you like
    }
    IntToIntMapNode p, q;
    p = _node;
    // q trails one step behind p, so when p falls off the tree q is the parent for the new leaf.
    do {
      q = p;
      if (p._key == key) {
        int res = p._value;
        p._value = value;
        return res;
      } else if (p._key > key)
        p = p._left;
      else
        p = p._right;
    } while (p != null);
    if (q._key > key)
      q._left = p = new IntToIntMapNode(key, value);
    else
      q._right = p = new IntToIntMapNode(key, value);
    p._parent = q;
    _size++;
    //Fixup:
    while ((q != null) && q._red) {
      // The loop runs while new node p and its parent q are both red; a red q is never the root,
      // so q._parent exists. r is the uncle.
      IntToIntMapNode r;
      if (q == q._parent._left) {
        r = q._parent._right;
        // Red uncle: blacken parent and uncle, redden the grandparent, then repeat from the
        // grandparent; if that reaches the root the loop stops and the root is blackened after it.
        if ((r != null) && r._red) {
          q._red = false;
          r._red = false;
          q._parent._red = true;
          p = q._parent;
          q = p._parent;
        } else {
          // Black or missing uncle with p as the inner child: an inline left rotation at q swaps p
          // and q, so the red pair lies on the outer side before the final rotation.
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
          // Right rotation at the grandparent makes q the subtree root, black, with the old
          // grandparent red beneath it; black heights match again, so the method returns at once.
          // Example: putting 1, 2, 3 into an empty map reaches the mirrored branch with q = 2,
          // which becomes the black root with red children 1 and 3.
          if (q._parent._parent != null)
            if (q._parent._parent._left == q._parent)
              q._parent._parent._left = q;
            else
              q._parent._parent._right = q;
          else
            _node = q;
          q._red = false;
          q._parent._red = true;
          q._parent._left = q._right;
          if (q._right != null)
            q._right._parent = q._parent;
          q._right = q._parent;
          q._parent = q._parent._parent;
          q._right._parent = q;
          return 0; // null - insert any value you like
        }
      } else {
        // Mirror of the left-side case with left and right swapped.
        r = q._parent._left;
        if ((r != null) && r._red) {
          q._red = false;
          r._red = false;
          q._parent._red = true;
          p = q._parent;
          q = p._parent;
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
          if (q._parent._parent != null)
            if (q._parent._parent._left == q._parent)
              q._parent._parent._left = q;
            else
              q._parent._parent._right = q;
          else
            _node = q;
          q._red = false;
          q._parent._red = true;
          q._parent._right = q._left;
          if (q._left != null)
            q._left._parent = q._parent;
          q._left = q._parent;
          q._parent = q._parent._parent;
          q._left._parent = q;
          return 0; // null - insert any value you like
        }
      }
    }
    // Reached when the loop stops at a black parent or climbs past the root; a red-uncle recolor
    // may have reddened the root, so it is blackened here.
    _node._red = false;
    return 0; // null - insert any value you like
  }
  
  /**
   * Returns the removed value, or 0 when the key is missing, which can't be told apart from a
   * stored 0.
   */
  public synchronized int remove (int key) {
    if (_node == null)
      return 0; // null - insert any value you like
    IntToIntMapNode p = _node;
    do {
      if (p._key > key)
        p = p._left;
      else if (p._key < key)
        p = p._right;
      else
        break;
    } while (p != null);
    if (p == null)
      return 0; // null - insert any value you like
    int res = p._value;
    // b records whether the spliced-out node was a left child (also true at the root), telling
    // fixup which side lost black height.
    boolean b;
    if (p._left == null) {
      if (p._parent == null) {
        _node = p._right;
        b = true;
      } else if (p == p._parent._left) {
        p._parent._left = p._right;
        b = true;
      } else {
        p._parent._right = p._right;
        b = false;
      }
      if (p._right != null)
        p._right._parent = p._parent;
      // Removing a red node keeps every black height, so fixup runs only for a black one, starting
      // at its parent and the child that took its place.
      if (! p._red)
        fixup(p._parent, p._right, b);
    } else if (p._right == null) {
      if (p._parent == null) {
        _node = p._left;
        b = true;
      } else if (p == p._parent._left) {
        p._parent._left = p._left;
        b = true;
      } else {
        p._parent._right = p._left;
        b = false;
      }
      p._left._parent = p._parent;
      if (! p._red)
        fixup(p._parent, p._left, b);
    } else {
      // Two children: copy the in-order successor's entry into p and splice out the successor
      // instead, which, being leftmost in p's right subtree, has no left child.
      IntToIntMapNode q = next(p);
      p._key = q._key;
      p._value = q._value;
      if (q._parent == null) {
        _node = q._right;
        b = true;
      } else if (q == q._parent._left) {
        q._parent._left = q._right;
        b = true;
      } else {
        q._parent._right = q._right;
        b = false;
      }
      if (q._right != null)
        q._right._parent = q._parent;
      if (! q._red)
        fixup(q._parent, q._right, b);
    }
    _size--;
    return res;
  }
  
  /**
   * Restores the coloring after a black node was removed. q carries an extra black (null counts as
   * black), p is its parent, and b is true when q is p's left child. Each pass either moves the
   * problem up one level or ends it with a rotation at p; it then sets q to the root and p to
   * null, which stops the loop.
   */
  protected void fixup (IntToIntMapNode p, IntToIntMapNode q, boolean b) {
    while ((p != null) && ((q == null) || ! q._red)) {
      if (b) {
        IntToIntMapNode v, w = p._right;
        // Red sibling w: rotate at p so q gets a black sibling, then carry on with the cases
        // below.
        if (w._red) {
          w._red = false;
          p._red = true;
          rotate(true, p);
          w = p._right;
        }
        v = w._left;
        if ((w._right == null) || ! w._right._red) {
          // Sibling and both its children black: redden the sibling and move the extra black up to
          // p, recomputing b for the new position.
          if ((v == null) || ! v._red) {
            w._red = true;
            q = p;
            p = p._parent;
            if (p == null)
              b = true;
            else
              b = (q == p._left);
            continue;
          }
          // Far nephew black but near nephew v red: rotate at the sibling so that the final step
          // has a red far nephew.
          w._red = true;
          v._red = false;
          rotate(false, w);
          w = v;
          v = v._left;
        }
        // Final case: the sibling takes p's color, p and the far nephew turn black, and the
        // rotation at p adds one black to q's side.
        w._red = p._red;
        p._red = false;
        if (w._right != null)
          w._right._red = false;
        rotate(true, p);
        q = _node;
        p = null;
      } else {
        // Mirror of the left-child branch.
        IntToIntMapNode v, w = p._left;
        if (w._red) {
          w._red = false;
          p._red = true;
          rotate(false, p);
          w = p._left;
        }
        v = w._right;
        if ((w._left == null) || ! w._left._red) {
          if ((v == null) || ! v._red) {
            w._red = true;
            q = p;
            p = p._parent;
            if (p == null)
              b = true;
            else
              b = (q == p._left);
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
          w._left._red = false;
        rotate(false, p);
        q = _node;
        p = null;
      }
    }
    // A red q, or the root reached by climbing, is blackened to absorb the extra black.
    if (q != null)
      q._red = false;
  }
  
  public synchronized void clear () {
    _node = null;
    _size = 0;
  }
  
  public synchronized boolean isEmpty () {
    return _node == null;
  }
  
  public synchronized boolean equals (Object o) {
    if (o == null)
      return false;
    if (! (o instanceof IntToIntMap))
      return false;
    IntToIntMap r = (IntToIntMap) o;
    // Sizes are compared first, so both in-order walks below have the same length and q can't run
    // out before p.
    if (_size != r._size)
      return false;
    if (r == this)
      return true;

    IntToIntMapNode p = minimum();
    IntToIntMapNode q = r.minimum();
    // Maps are equal when their sorted key-value sequences match, whatever their tree shapes.
    while (p != null) {
      if ((p._key != q._key) || (p._value != q._value))
        return false;
      p = next(p);
      q = r.next(q);
    }
    return true;
  }
  
  public synchronized int hashCode () {
    int res = 0;
    if (_node == null)
      return res;
    IntToIntMapNode p = minimum();
    while (p != null) {
      // Order-independent sum with wrapping int overflow; key 2 with value 5 adds 16 + 5 = 21.
      // Equal maps give equal sums, consistent with equals.
      res += (p._key << 3) + p._value;
      p = next(p);
    }
    return res;
  }
  
  public synchronized int size () {
    return _size;
  }

  /**
   * Builds a new IntSet on each call by a preorder walk, so later changes to the map don't reach
   * it.
   */
  public synchronized IntSet keySet () {
    // returns the set of all keys
    IntSet res = new IntSet();
    if (_node != null)
      _node.appendKeySet(res);
    return res;
  }

  /**
   * Deep copy: nodeClone fills a fresh root and recursively creates children with their keys,
   * values, colors and parent links, so the two maps share no nodes.
   */
  public IntToIntMap (IntToIntMap r) {
    _size = r._size;
    if (r._node != null) {
      _node = new IntToIntMapNode(0,0);
      r._node.nodeClone(_node);
    }
  }

  public synchronized Object clone () {
    return new IntToIntMap(this);
  }

  /**
   * Not synchronized; the iterator reads this map's own nodes rather than a copy.
   */
  public IIntPairIterator iterator () {
    return new IntToIntMapIterator(this);
  }

  /* Inner class: */

  protected static class IntToIntMapIterator extends AbstractIntPairIterator implements IIntPairIterator {
    /**
     * p is the current node, null once the walk has passed the largest key.
     */
    private IntToIntMapNode p = null;
    private IntToIntMap s = null;
    
    IntToIntMapIterator (IntToIntMap s) {
      this.s = s;
      if (s._node == null)
        p = null;
      else
        p = s.minimum();
    }
    
    IntToIntMapIterator (IntToIntMapIterator r) {
      s = r.s;
      p = r.p;
    }
    
    public boolean stop () {
      if (p != null)
        return false;
      return true;
    }
    
    /**
     * Call only while stop() is false; leaving the largest key sets p to null.
     */
    public void shift () {
      if (p == s.maximum())
        p = null;
      else
        p = s.next(p);
    }
    
    /**
     * Valid only while stop() is false, since p is null afterwards; the same holds for value2.
     */
    public int value1 () {
      return p._key;
    }
    
    public int value2 () {
      return p._value;
    }

    public Object clone () {
      return new IntToIntMapIterator(this);
    }

    /**
     * Two iterators are equal when they walk the same map object and stand on the same node.
     */
    public boolean equals (Object o) {
      if (! (o instanceof IntToIntMapIterator))
        return false;
      IntToIntMapIterator r = (IntToIntMapIterator) o;
      return (r.s == s) && (r.p == p);
    }

    public int hashCode () {
      // Combines the map's content hash with the current node's identity; identityHashCode gives 0
      // for the null p of a finished iterator.
      return s.hashCode() + 17*System.identityHashCode(p);
    }
  }
}
