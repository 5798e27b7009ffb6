/*
 * Holds one node of a red-black binary search tree keyed by int: child and parent links, a key, an
 * object value and a colour flag. Nodes give recursive helpers over their subtree: minimum and
 * maximum by following one side, preorder walks that fill an IntSet or a text buffer, a value
 * search, and a deep copy. The check methods test parent links, red nodes with red children, and
 * equal black counts on every path, printing what they find.
 */
package telrario.util;

class IntToObjectMapNode
{
  /**
   * A child's _parent must point back to the node holding it; check() reports any node where it
   * does not.
   */
  IntToObjectMapNode _left = null, _right = null, _parent = null;
  int _key = 0;
  Object _value = null;
  /**
   * New nodes start red; false means black.
   */
  boolean _red = true;
  
  IntToObjectMapNode(int key, Object value)
  {
    _key = key;
    _value = value;
  }
  
  /**
   * In a search tree smaller keys sit to the left, so the leftmost node has the smallest key of
   * this subtree.
   */
  IntToObjectMapNode minimum()
  {
    IntToObjectMapNode p = this;
    while (p._left != null)
      p = p._left;
    return p;
  }

  IntToObjectMapNode maximum()
  {
    IntToObjectMapNode p = this;
    while (p._right != null)
      p = p._right;
    return p;
  }

  /**
   * Preorder: node, then left subtree, then right subtree, so entries do not come out in key
   * order.
   */
  void appendStringBuffer(StringBuffer st)
  {
    st.append(""+_key+" : "+_value);
    if (_left != null)
    {
      st.append(", ");
      _left.appendStringBuffer(st);
      if (_right != null)
      {
        st.append(", ");
        _right.appendStringBuffer(st);
      }
    }
    else
      if (_right != null)
      {
        st.append(", ");
        _right.appendStringBuffer(st);
      }
  }
  
  void appendKeySet(IntSet s)
  {
    s.add(_key);
    if (_left != null)
      _left.appendKeySet(s);
    if (_right != null)
      _right.appendKeySet(s);
  }
  
  /**
   * Compares by reference (==), not equals(), and may visit the whole subtree, since values are
   * not ordered.
   */
  boolean containsValue(Object value)
  {
    if (_value == value)
      return true;
    if (_left != null && _left.containsValue(value))
      return true;
    if (_right != null && _right.containsValue(value))
      return true;
    return false;
  }
  
  /**
   * Fills the given node instead of returning one; each child is first made as a (0, null) node
   * linked to n, then filled by recursion, and values are shared by reference.
   */
  void nodeClone(IntToObjectMapNode n)
  {
    n._key = _key;
    n._value = _value;
    n._red = _red;
    if (_left != null)
    {
      n._left = new IntToObjectMapNode(0, null);
      n._left._parent = n;
      _left.nodeClone(n._left);
    }
    if (_right != null)
    {
      n._right = new IntToObjectMapNode(0, null);
      n._right._parent = n;
      _right.nodeClone(n._right);
    }
  }

  boolean check()
  {
    boolean result = true;
    if (_left != null && _left._parent != this)
    {
      result = false;
      System.out.println("CHECK: Inconsistent parent-left links: left is " + _left._value + ", parent must be " + _value + ", but is " + (_left._parent == null ? "null" : _left._parent._value));
      // Keeps walking below the broken link to print further problems.
      _left.check();
    }
    else
      if (_left != null)
      {
        result = _left.check();
      }
    if (_right != null && _right._parent != this)
    {
      result = false;
      System.out.println("CHECK: Inconsistent parent-right links: right is " + _right._value + ", parent must be " + _value + ", but is " + (_right._parent == null ? "null" : _right._parent._value));
      _right.check();
    }
    else
      if (_right != null)
        result = _right.check() && result;
    return result;
  }
  
  boolean checkColors()
  {
    boolean result = true;
    if (_red && _left != null && _left._red)
    {
      result = false;
      System.out.println("CHECK: Inconsistent colors: " + _value + " is red, while left " + _left._value + " is red");
      _left.checkColors();
    }
    else
      if (_left != null)
        result = _left.checkColors();
    if (_red && _right != null && _right._red)
    {
      result = false;
      System.out.println("CHECK: Inconsistent colors: " + _value + " is red, while right " + _right._value + " is red");
      _right.checkColors();
    }
    else
      if (_right != null)
        result = _right.checkColors() && result;
    return result;
  }

  boolean checkPaths()
  {
    try
    {
      // blackHeight throws on the first mismatch, which becomes false here.
      System.out.println("Black height: " + blackHeight());
      return true;
    }
    catch (ObjectMapCheckException err)
    {
      return false;
    }
  }
  
  // Returns number of black nodes on any path from here.
  // If there are two different number of black nodes,
  // throw an exception.
  // Note: at this moment, the basic register checks
  // should be already passed.
  int blackHeight() throws ObjectMapCheckException
  {
    // A missing child counts as one black node, so a leaf yields 1 if red, 2 if black.
    if (_left == null && _right == null)
      return 1 + (_red ? 0 : 1);
    else if (_left == null)
    {
      // The missing side counts 1, so the child must report 1 too; for example a black node with a
      // red leaf gives 1 + 1 = 2, like a black leaf.
      if (_right.blackHeight() == 1)
        return 1 + (_red ? 0 : 1);
      else throw new ObjectMapCheckException(_value);
    }
    else if (_right == null)
    {
      if (_left.blackHeight() == 1)
        return 1 + (_red ? 0 : 1);
      else throw new ObjectMapCheckException(_value);
    }
    else if (_left.blackHeight() != _right.blackHeight())
      throw new ObjectMapCheckException(_value);
    else return _left.blackHeight() + (_red ? 0 : 1);
  }
}
