/*
 * Keeps a sorted map from String keys to Object values as a red-black tree of parent-linked nodes,
 * ordered by String.compareTo, with _node as the root and _size as the entry count. Lookups walk
 * down from the root comparing keys. put attaches a red leaf, then recolors and rotates upward.
 * remove unlinks a node, or the node of its in-order successor, and hands any lost black height to
 * fixup. toString, equals, hashCode and the enumerator all walk the entries in order through
 * minimum and next.
 */
package telrario.util;

public class StringToObjectMap
{
   /**
    * Root of the tree, null when empty; rotations and rebalancing reassign it whenever the top
    * node changes, so it must always point at the one parentless node.
    */
   StringToObjectMapNode _node = null;
   /**
    * Entry count, raised only when put adds a node (not when it replaces a value) and lowered only
    * when remove finds the key.
    */
   int _size = 0;
   
   public StringToObjectMap()
   {
   }
   
   /**
    * Builds "{k1 : v1, k2 : v2}" in ascending key order; the first entry is written before the
    * loop so ", " goes only between entries, and an empty map gives "{}".
    */
   @Override
   public String toString()
   {
      StringBuffer st = new StringBuffer("{");
      StringToObjectMapNode n = minimum();
      if(n != null)
      {
         st.append("" + n._key + " : " + n._value);
         n = next(n);
      }
      
      for(;n != null; n = next(n))
      {
         st.append(", ");
         st.append("" + n._key + " : " + n._value);
      }
      
      st.append("}");
      return st.toString();
   }
   
   /**
    * With left true, x's right child y takes x's place, x becomes y's left child and y's old left
    * subtree moves to x's right; the other branch is the mirror. Parent links and the root are
    * updated and in-order key order is kept. x must have a child on the side rotated in, since y
    * is dereferenced.
    */
   void rotate(boolean left, StringToObjectMapNode x)
   {
      StringToObjectMapNode y;
      if(left)
      {
         y = x._right;
         x._right = y._left;
         if(y._left != null)
            y._left._parent = x;
         y._parent = x._parent;
         if(x._parent != null)
         {
            if(x == x._parent._left)
               x._parent._left = y;
            else
               x._parent._right = y;
         }
         else
         {
            _node = y;
         }
         y._left = x;
         x._parent = y;
      }
      else
      {
         y = x._left;
         x._left = y._right;
         if(y._right != null)
            y._right._parent = x;
         y._parent = x._parent;
         if(x._parent != null)
         {
            if(x == x._parent._left)
               x._parent._left = y;
            else
               x._parent._right = y;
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
    * Binary search from the root: a node key greater than the argument sends the walk left, a
    * smaller one right, until a match or a null child. The argument must not be null, as
    * String.compareTo is called with it.
    */
   public boolean containsKey(String key)
   {
      if(_node == null)
         return false;
      StringToObjectMapNode p = _node;

      do
      {
         int c = p._key.compareTo(key);
         if(c == 0)
            return true;
         if(c > 0)
            p = p._left;
         else
            p = p._right;
      }
      while(p != null);
      return false;
   }

   /**
    * Values are not ordered, so every node is searched recursively; a match is by reference
    * identity (==), not equals.
    */
   public boolean containsValue(Object val)
   {
      if(_node == null)
         return false;
      return _node.containsValue(val);
   }

   /**
    * Node of the smallest key, or null when empty; every in-order walk starts here.
    */
   StringToObjectMapNode minimum()
   {
      if(_node == null)
         return null;
      return _node.minimum();
   }

   StringToObjectMapNode maximum()
   {
      if(_node == null)
         return null;
      return _node.maximum();
   }

   /**
    * In-order successor: the leftmost node of the right subtree if there is one, otherwise the
    * first ancestor reached from a left child. From the maximum the climb runs out of parents and
    * returns null, which ends the traversal loops.
    */
   StringToObjectMapNode next(StringToObjectMapNode p)
   {
      if(p._right != null)
      {
         return p._right.minimum();
      }
      else
      {
         while(p._parent != null && p == p._parent._right)
            p = p._parent;
         return p._parent;
      }
   }

   /**
    * Mirror of next: the rightmost node of the left subtree, else the first ancestor reached from
    * a right child; null from the minimum.
    */
   StringToObjectMapNode prev(StringToObjectMapNode p)
   {
      if(p._left != null)
      {
         return p._left.maximum();
      }
      else
      {
         while(p._parent != null && p == p._parent._left)
            p = p._parent;
         return p._parent;
      }
   }

   /**
    * Same descent as containsKey; null comes back both for an absent key and for a key stored with
    * a null value, so containsKey is needed to tell them apart.
    */
   public Object get(String key)
   {
      if(_node == null)
         return null;
      StringToObjectMapNode p = _node;

      do
      {
         int c = p._key.compareTo(key);
         if(c == 0)
            return p._value;
         if(c > 0)
            p = p._left;
         else
            p = p._right;
      }
      while(p != null);
      return null;
   }

   /**
    * An existing key gets the new value and its old one is returned; the node keeps its place and
    * color, so no rebalancing runs and _size is unchanged. A first entry becomes a black root.
    * Otherwise the descent keeps q as the last non-null node, and the new red node hangs under it.
    */
   public Object put(String key, Object val)
   {
      if(_node == null)
      {
         _node = new StringToObjectMapNode(key, val);
         _node._red = false;
         _size++;
         return null;
      }

      StringToObjectMapNode p = _node, q;
      do
      {
         q = p;
         int c = p._key.compareTo(key);
         if(c == 0)
         {
            Object res = p._value;
            p._value = val;
            return res;
         }

         if(c > 0)
            p = p._left;
         else
            p = p._right;
      }
      while(p != null);

      // p is null here, so the side is found again from q's key; an equal key has already returned
      // above.
      if(q._key.compareTo(key) > 0)
         q._left = p = new StringToObjectMapNode(key, val);
      else
         q._right = p = new StringToObjectMapNode(key, val);
      p._parent = q;
      _size++;

      // red-black rebalancing after insertion: p is the new node, q its parent
      while(q != null && q._red)
      {
         // q is red and the root is kept black, so q is not the root and q._parent can be read.
         if(q == q._parent._left)
         {
            StringToObjectMapNode r = q._parent._right;
            // Red uncle: parent and uncle turn black and the grandparent red, then the check moves
            // two levels up, since the grandparent may now sit under a red parent.
            if(r != null && r._red)
            {
               q._red = false;
               r._red = false;
               q._parent._red = true;
               p = q._parent;
               q = p._parent;
            }
            else
            {
               // New node is an inner grandchild: it is rotated above q so the red pair lies on
               // the outer line, and p and q are swapped so q is again the upper one.
               if(p == q._right)
               {
                  q._right = p._left;
                  if(p._left != null)
                     p._left._parent = q;
                  p._left = q;
                  p._parent = q._parent;
                  q._parent._left = p;
                  q._parent = p;
                  p = q;
                  q = q._parent;
               }
               // The grandparent is rotated down to the right beneath q, done inline here; q
               // becomes black and the old grandparent red. This removes the red-red pair without
               // changing any black height, so the method returns at once, and a q that becomes
               // root is already black.
               if(q._parent._parent != null)
               {
                  if(q._parent._parent._left == q._parent)
                     q._parent._parent._left = q;
                  else
                     q._parent._parent._right = q;
               }
               else
               {
                  _node = q;
               }
               q._red = false;
               q._parent._red = true;
               q._parent._left = q._right;
               if(q._right != null)
                  q._right._parent = q._parent;
               q._right = q._parent;
               q._parent = q._parent._parent;
               q._right._parent = q;
               return null;
            }
         }
         else
         {
            // Mirror of the branch above with left and right swapped.
            StringToObjectMapNode r = q._parent._left;
            if(r != null && r._red)
            {
               q._red = false;
               r._red = false;
               q._parent._red = true;
               p = q._parent;
               q = p._parent;
            }
            else
            {
               if(p == q._left)
               {
                  q._left = p._right;
                  if(p._right != null)
                     p._right._parent = q;
                  p._right = q;
                  p._parent = q._parent;
                  q._parent._right = p;
                  q._parent = p;
                  p = q;
                  q = q._parent;
               }
               if(q._parent._parent != null)
               {
                  if(q._parent._parent._left == q._parent)
                     q._parent._parent._left = q;
                  else
                     q._parent._parent._right = q;
               }
               else
               {
                  _node = q;
               }
               q._red = false;
               q._parent._red = true;
               q._parent._right = q._left;
               if(q._left != null)
                  q._left._parent = q._parent;
               q._left = q._parent;
               q._parent = q._parent._parent;
               q._left._parent = q;
               return null;
            }
         }
      }
      // Reached when recoloring has climbed to the root, which may have been turned red there, so
      // it is blackened.
      _node._red = false;

      return null;
   }

   /**
    * Finds the node by the same descent and returns its old value, or null if the key is absent. A
    * node with at most one child is replaced by that child. The side flag goes to fixup with the
    * parent because the replacement may be null and cannot tell where it sits.
    */
   public Object remove(String key)
   {
      if(_node == null)
         return null;
      boolean isLeft;
      StringToObjectMapNode p = _node;

      do
      {
         int c = p._key.compareTo(key);
         if(c > 0)
            p = p._left;
         else if(c < 0)
            p = p._right;
         else
            break;
      }
      while(p != null);
      if(p == null)
         return null;
      Object res = p._value;

      if(p._left == null)
      {
         if(p._parent == null)
         {
            _node = p._right;
            isLeft = true;
         }
         else if(p == p._parent._left)
         {
            p._parent._left = p._right;
            isLeft = true;
         }
         else
         {
            p._parent._right = p._right;
            isLeft = false;
         }
         if(p._right != null)
            p._right._parent = p._parent;
         // Removing a red node changes no black height, so fixup runs only when a black one is
         // unlinked.
         if(!p._red)
            fixup(p._parent, p._right, isLeft);
      }
      else if(p._right == null)
      {
         if(p._parent == null)
         {
            _node = p._left;
            isLeft = true;
         }
         else if(p == p._parent._left)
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
         if(!p._red)
            fixup(p._parent, p._left, isLeft);
      }
      else
      {
         // With two children the successor is the minimum of p's right subtree and has no left
         // child; its entry is copied into p, which keeps the key order, and the successor's node
         // is unlinked instead of p.
         StringToObjectMapNode q = next(p);
         p._key = q._key;
         p._value = q._value;
         if(q._parent == null)
         {
            _node = q._right;
            isLeft = true;
         }
         else if(q == q._parent._left)
         {
            q._parent._left = q._right;
            isLeft = true;
         }
         else
         {
            q._parent._right = q._right;
            isLeft = false;
         }
         if(q._right != null)
            q._right._parent = q._parent;
         if(!q._red)
            fixup(q._parent, q._right, isLeft);
      }

      _size--;
      return res;
   }

   // red-black rebalancing after removal: q replaced a black node under parent p,
   // isLeft tells on which side of p it sits
   void fixup(StringToObjectMapNode p, StringToObjectMapNode q, boolean isLeft)
   {
      // Runs while q is black or null, carrying one missing black, and stops at the root or at a
      // red q, which the last line blackens to make up the loss.
      while(p != null && (q == null || !q._red))
      {
         if(isLeft)
         {
            // w is q's sibling; q's side lost one black node, so every path on w's side still
            // holds one more, and w is non-null.
            StringToObjectMapNode w = p._right;
            // Red sibling: recolor and rotate p left so the new sibling, w's former left child, is
            // black, which leaves one of the cases below.
            if(w._red)
            {
               w._red = false;
               p._red = true;
               rotate(true, p);
               w = p._right;
            }
            StringToObjectMapNode v = w._left;
            // Far child of w red: one left rotation at p with recoloring gives q's side its
            // missing black; q set to the root and p to null end the loop, and the root is
            // blackened.
            if(w._right != null && w._right._red)
            {
               w._red = p._red;
               p._red = false;
               if(w._right != null)
                  w._right._red = false;
               rotate(true, p);
               q = _node;
               p = null;
            }
            else
            {
               // Both children of w black: turning w red takes a black from w's side too, so the
               // deficit moves up to p, and isLeft is found again for p's place under its parent.
               if(v == null || !v._red)
               {
                  w._red = true;
                  q = p;
                  p = p._parent;
                  if(p == null)
                     isLeft = true;
                  else
                     isLeft = q == p._left;
               }
               else
               {
                  // Near child red, far child black: rotating w right makes v the sibling, with
                  // old w as its red far child, and then the far-red case finishes it.
                  w._red = true;
                  v._red = false;
                  rotate(false, w);
                  w = v;
                  v = v._left;

                  w._red = p._red;
                  p._red = false;
                  if(w._right != null)
                     w._right._red = false;
                  rotate(true, p);
                  q = _node;
                  p = null;
               }
            }
         }
         else
         {
            // Mirror of the left-side cases with left and right swapped.
            StringToObjectMapNode w = p._left;
            if(w._red)
            {
               w._red = false;
               p._red = true;
               rotate(false, p);
               w = p._left;
            }
            StringToObjectMapNode v = w._right;
            if(w._left != null && w._left._red)
            {
               w._red = p._red;
               p._red = false;
               if(w._left != null)
                  w._left._red = false;
               rotate(false, p);
               q = _node;
               p = null;
            }
            else
            {
               if(v == null || !v._red)
               {
                  w._red = true;
                  q = p;
                  p = p._parent;
                  if(p == null)
                     isLeft = true;
                  else
                     isLeft = q == p._left;
               }
               else
               {
                  w._red = true;
                  v._red = false;
                  rotate(true, w);
                  w = v;
                  v = v._right;

                  w._red = p._red;
                  p._red = false;
                  if(w._left != null)
                     w._left._red = false;
                  rotate(false, p);
                  q = _node;
                  p = null;
               }
            }
         }
      }
      if(q != null)
         q._red = false;
   }

   /**
    * Drops the root reference, detaching all nodes, and zeroes the count.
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
    * Equal only to another StringToObjectMap of the same size whose in-order entries match
    * pairwise, keys and values compared with != (by reference). Since the sizes match, q runs out
    * exactly when p does.
    */
   @Override
   public boolean equals(Object o)
   {
      if (!( o instanceof StringToObjectMap ))
         return false;
      StringToObjectMap r = (StringToObjectMap) o;
      if ( _size != r._size)
         return false;
      if (r == this)
         return true;

      StringToObjectMapNode p = minimum();
      StringToObjectMapNode q = r.minimum();

      while (p != null)
      {
         if (p._key != q._key || p._value != q._value)
            return false;
         p = next(p); q = r.next(q);
      }
      return true;
   }

   /**
    * Sums key hash plus three times value hash over all entries, so the walk order does not affect
    * the result; every value must be non-null, as hashCode is called on it.
    */
   @Override
   public int hashCode()
   {
      int res = 0;
      for (StringToObjectMapNode p = minimum(); p != null; p = next(p))
      {
         res += p._key.hashCode() + 3*p._value.hashCode();
      }
      return res;
   }
   
   public int size()
   {
      return this._size;
   }

   /**
    * Adds the keys to a new StringSet by a preorder walk (node, left, right); an empty map gives
    * an empty set.
    */
   public StringSet keys ( )
   {
      StringSet res = new StringSet();
      if (_node != null)
         _node.appendKeySet(res);
      return res;
   }

   /**
    * A blank root is made and nodeClone fills it and builds every child, so the copy has its own
    * nodes with the same shape and colors while key and value objects are shared with r. The
    * copy's root keeps a null parent.
    */
   public StringToObjectMap(StringToObjectMap r)
   {
      _size = r._size;
      if (r._node != null)
      {
         _node = new StringToObjectMapNode(null, null);
         r._node.nodeClone(_node);
      }
   }
   
   @Override
   public Object clone ()
   {
      return new StringToObjectMap(this);
   }
   
   public StringToObjectMapEnumerator getEnumerator()
   {
      return new StringToObjectMapEnumerator(this);
   }
   
   public class Entry
   {
      public String key = null;
      public Object value = null;
      
      public Entry(String key, Object val)
      {
         this.key = key;
         this.value = val;
      }
   }
   
   /**
    * Walks the map in ascending key order; _current null means before the start or past the end.
    * moveNext must return true before current is called, since current reads _current directly,
    * and each Entry is a fresh snapshot that does not write back.
    */
   public class StringToObjectMapEnumerator
   {
      StringToObjectMap _base = null;
      StringToObjectMapNode _current = null;
      
      public StringToObjectMapEnumerator(StringToObjectMap s)
      {
         this._base = s;
      }
      
      public Entry current()
      {
         return new Entry(_current._key, _current._value);
      }
      
      /**
       * The first call goes to the minimum and later calls to the successor. Stepping past the
       * maximum resets _current to null, so a further call starts again from the minimum.
       */
      public boolean moveNext()
      {
         StringToObjectMapNode q = null;
         if (_current == null && _base._node == null)
            return false;
         if (_current == null)
         {
            _current = _base.minimum();
            return true;
         }
         else if ((q = _base.next(_current)) == null)
         {
            _current = null;
            return false;
         }
         _current = q;
         return true;
      }
      
      
   }
   
   /**
    * New nodes start red with no links, as put needs for insertion; the helpers below recurse over
    * the subtree rooted at this node.
    */
   protected class StringToObjectMapNode
   {
      public StringToObjectMapNode _left, _right, _parent;
      public String _key;
      public Object _value;
      public boolean _red;
      
      public StringToObjectMapNode(String key, Object val)
      {
         _left = _right = _parent = null;
         _red = true;
         _key = key; _value = val;
      }

      public StringToObjectMapNode minimum( )
      {
         StringToObjectMapNode p = this;
         while (p._left != null)
            p = p._left;
         return p;
      }

      public StringToObjectMapNode maximum( )
      {
         StringToObjectMapNode p = this;
         while (p._right != null)
            p = p._right;
         return p;
      }

      public void appendKeySet(StringSet s)
      {
         s.add(_key);
         if(_left != null)
            _left.appendKeySet(s);
         if(_right != null)
            _right.appendKeySet(s);
      }

      public boolean containsValue(Object val)
      {
         if(_value == val)
            return true;

         if(_left != null && _left.containsValue(val))
            return true;
         if(_right != null && _right.containsValue(val))
            return true;
         return false;
      }

      /**
       * Fills the already made n and recurses, creating each child in n first and linking its
       * parent so the copy's parent links mirror the source's. Recursion depth is the tree height,
       * which the balancing keeps logarithmic in the size.
       */
      public void nodeClone(StringToObjectMapNode n)
      {
         n._key = _key;
         n._value = _value;
         n._red = _red;

         if(_left != null)
         {
            n._left = new StringToObjectMapNode(null, null);
            n._left._parent = n;
            _left.nodeClone(n._left);
         }

         if(_right != null)
         {
            n._right = new StringToObjectMapNode(null, null);
            n._right._parent = n;
            _right.nodeClone(n._right);
         }
      }

   }

}
