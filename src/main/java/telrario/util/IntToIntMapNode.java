package telrario.util;

/** Class IntToIntMapNode is the node in the binary search tree for IntToIntMap.
 */
class IntToIntMapNode {
  IntToIntMapNode _left = null;
  IntToIntMapNode _right = null;
  IntToIntMapNode _parent = null;
  int _key = 0;
  int _value = 0;
  /**
   * New nodes are red so that inserting one never changes any black height.
   */
  boolean _red = true;
  
  IntToIntMapNode (int key, int value) {
    _key = key;
    _value = value;
  }
  
  IntToIntMapNode minimum () {
    IntToIntMapNode p = this;
    while (p._left != null)
      p = p._left;
    return p;
  }

  IntToIntMapNode maximum () {
    IntToIntMapNode p = this;
    while (p._right != null)
      p = p._right;
    return p;
  }
  
  void appendStringBuffer (StringBuffer st) {
    st.append(""+_key+" : "+_value);
    if (_left != null) {
      st.append(", ");
      _left.appendStringBuffer(st);
      if (_right != null) {
        st.append(", ");
        _right.appendStringBuffer(st);
      }
    } else if (_right != null) {
      st.append(", ");
      _right.appendStringBuffer(st);
    }
  }
  
  void appendKeySet (IntSet s) {
    s.add(_key);
    if (_left != null)
      _left.appendKeySet(s);
    if (_right != null)
      _right.appendKeySet(s);
  }

  boolean containsValue (int value) {
    // Return true if the subtree with root this contains the given value.
    if (_value == value)
      return true;
    if (_left != null && _left.containsValue(value))
      return true;
    if (_right != null && _right.containsValue(value))
      return true;
    return false;
  }
  
  /**
   * The parent links are set before recursing, so the copy is a complete tree with consistent
   * back-references.
   */
  void nodeClone (IntToIntMapNode n) {
    // n is a new empty node.
    // Substitute n with a deep clone of this.
    n._key = _key;
    n._value = _value;
    n._red = _red;
    if (_left != null) {
      n._left = new IntToIntMapNode(0,0);
      n._left._parent = n;
      _left.nodeClone(n._left);
    }
    if (_right != null) {
      n._right = new IntToIntMapNode(0,0);
      n._right._parent = n;
      _right.nodeClone(n._right);
    }
  }
  
  boolean check () {
    // Return true if the subtree with root this does not contain any "parent-left" or "parent-right" link violations.
    boolean result = true;
    // After a bad link the subtree is still checked so every fault gets printed, but its result is
    // ignored because result is already false.
    if (_left != null && _left._parent != this) {
      result = false;
      System.out.println("CHECK: Inconsistent parent-left links: left is "+_left._value+", parent must be "+_value+", but is "+((_left._parent==null) ? "null" : Integer.toString(_left._parent._value)));
      _left.check();
    }
    else if (_left != null)
      result = _left.check();
    if (_right != null && _right._parent != this) {
      result = false;
      System.out.println("CHECK: Inconsistent parent-right links: right is "+_right._value+", parent must be "+_value+", but is "+((_right._parent==null) ? "null" : Integer.toString(_right._parent._value)));
      _right.check();
    }
    else if (_right != null)
      result = _right.check() && result;
    return result;
  }
  
  boolean checkColors () {
    // Return true if the subtree with root this does not contain a red node with a red child.
    boolean result = true;
    if (_red && _left != null && _left._red) {
      result = false;
      System.out.println("CHECK: Inconsistent colors: "+_value+" is red, while left "+_left._value+" is red");
      _left.checkColors();
    }
    else if (_left != null)
      result = _left.checkColors();
    if (_red && _right != null && _right._red) {
      result = false;
      System.out.println("CHECK: Inconsistent colors: "+_value+" is red, while right "+_right._value+" is red");
      _right.checkColors();
    }
    else if (_right != null)
      result = _right.checkColors() && result;
    return result;
  }
  
  /**
   * The height is only printed; a mismatch is reported through MapCheckException and turned into
   * false.
   */
  boolean checkPaths () {
    // Return true if the number (length) of black nodes from the subtree with root this to any leaf in it is equal.
    try {
      System.out.println("Black height: "+blackHeight());
      return true;
    } catch (MapCheckException err) {
      return false;
    }
  }
  
  /**
   * A null child counts as height 1, so a node with one child is balanced only when that child is
   * a red leaf, which returns 1.
   */
  int blackHeight () throws MapCheckException {
    // If the length of the path between the subtree with root this and any its leaf is not equal, the exception MapCheckException is thrown.
    if (_left == null && _right == null)
      return 1 + (_red ? 0 : 1);
    else if (_left == null) {
      if (_right.blackHeight() != 1)
        throw new MapCheckException(_value);
      return 1 + (_red ? 0 : 1);
    } else if (_right == null) {
      if (_left.blackHeight() != 1)
        throw new MapCheckException(_value);
      return 1 + (_red ? 0 : 1);
    } else if (_left.blackHeight() != _right.blackHeight())
      throw new MapCheckException(_value);
    else
      return _left.blackHeight() + (_red ? 0 : 1);
  }
}
