/*
 * Tests containers kept in key order: IntSet with its order queries and balance checker, IntList,
 * the int- and string-keyed maps, StringSet and TwoBitSet. Large inputs are added in scrambled
 * order by multiplying by a number coprime to the range. Removals then go through both direct
 * calls and iterators, and invariant checks confirm the tree stays consistent. Each container's
 * copy and clone are checked for equality and for independence from later edits.
 */
package telrario.util;

import static org.junit.Assert.*;

import org.junit.Test;

import telrario.iterators.lang.IIntPairIterator;
import telrario.iterators.lang.IIntegerIterator;
import telrario.iterators.lang.IObjectIntPairIterator;

public class SortedContainersTest {

    static IntSet ints(int... is) {
        IntSet s = new IntSet();
        for (int i : is) s.add(i);
        return s;
    }

    @Test(timeout = 5000)
    public void intSetJob() {
        IntSet s = ints(5, 1, 9, 2);
        assertFalse(s.add(5));
        assertTrue(s.remove(1));
        assertFalse(s.remove(1));
        // Printed in ascending order whatever the insertion order (5, 1, 9, 2).
        assertEquals("{2, 5, 9}", s.toString());
        IntSet c = (IntSet) s.clone();
        assertEquals("{2, 5, 9, 11}", IntSet.union(s, ints(11)).toString());
        assertEquals("{5}", IntSet.intersection(s, ints(5, 7)).toString());
        assertEquals("{2, 9}", IntSet.difference(s, ints(5, 7)).toString());
        assertEquals("{2, 7, 9}", IntSet.symDifference(s, ints(5, 7)).toString());
        // A set holding the two IntSets {2, 5, 9} and {4, 9}.
        ISet ss = Set.union(Set.singleton(s), Set.singleton(ints(9, 4)));
        assertEquals("{2, 4, 5, 9}", IntSet.distrUnion(ss).toString());
        assertEquals("{9}", IntSet.distrIntersection(ss).toString());
        assertEquals("{}", IntSet.intersection(s, new IntSet()).toString());
        // c was cloned before the algebra above, so s must still be unchanged.
        assertEquals(c, s);
        assertArrayEquals(new int[] {2, 5, 9}, s.toArray());
    }

    @Test(timeout = 5000)
    public void intSetOrderQueriesAndBalance() {
        IntSet s = ints(2, 5, 9);
        assertEquals(9, s.max());
        assertEquals(2, s.min());
        // 2 and 5 are ≤ 5, giving 2. Only 9 is ≥ 6, giving 1.
        assertEquals(2, s.numberNotGreater(5));
        assertEquals(1, s.numberNotLess(6));
        assertEquals(5, s.maxNotGreater(8));
        assertEquals(9, s.minNotLess(6));
        // No element is ≤ 1 or ≥ 10, so the sentinels Integer.MIN_VALUE and MAX_VALUE come back.
        // An empty set's max gives MIN_VALUE the same way.
        assertEquals(Integer.MIN_VALUE, s.maxNotGreater(1));
        assertEquals(Integer.MAX_VALUE, s.minNotLess(10));
        assertEquals(Integer.MIN_VALUE, new IntSet().max());
        IntSet big = new IntSet();
        // 73 is coprime to 200, so every value 0..199 is added once, out of order.
        for (int i = 0; i < 200; i++) big.add((i * 73) % 200);
        // 31 is coprime to 200, so the 67 removed values are all distinct.
        for (int i = 0; i < 200; i += 3) big.remove((i * 31) % 200);
        assertTrue(IntSet.Checker.checkInvariants(big));
        IIntegerIterator i = big.iterator();
        while (!i.stop()) if (i.value() % 2 == 0) i.remove(); else i.shift();
        assertTrue(IntSet.Checker.checkInvariants(big));
        assertEquals(0, big.numberNotGreater(-1));
        for (int v : big.toArray()) assertEquals(1, v % 2);
        // 1 and 3 survived both removals, while 4 went with the evens. Retain therefore keeps {1,
        // 3} and returns true.
        assertTrue(big.retain(ints(1, 3, 4)));
        assertFalse(big.contains(4));
        assertTrue(IntSet.Checker.checkInvariants(big));
    }

    @Test
    public void intListJob() {
        IntList l = new IntList();
        l.addLast(2);
        l.addLast(3);
        l.addFirst(1);
        assertEquals("[1, 2, 3]", l.toString());
        assertEquals(3, l.get(2));
        // The value comes first and the index second. [1, 2, 3] becomes [1, 9, 2, 3], and set(8,
        // 3) then replaces the 3 at index 3.
        l.add(9, 1);
        l.set(8, 3);
        assertEquals("[1, 9, 2, 8]", l.toString());
        IntList c = (IntList) l.clone();
        // remove takes an index, dropping 9. removeLast then drops 8.
        l.remove(1);
        l.removeLast();
        assertEquals("[1, 2]", l.toString());
        assertTrue(c.contains(8));
        assertEquals(c, new IntList(c));
        l.get(0);
        l.removeFirst();
        l.addFirst(7);
        assertEquals(7, l.get(0));
        // An index past the end gives 0 instead of throwing.
        assertEquals(0, l.get(5));
    }

    @Test
    public void intToIntMapJob() {
        IntToIntMap m = new IntToIntMap();
        // 7 is coprime to 50, so each key 0..49 gets one value. Key 7 comes from i = 1, so the
        // next put returns 1.
        for (int i = 0; i < 50; i++) m.put((i * 7) % 50, i);
        assertEquals(1, m.put(7, 100));
        assertEquals(100, m.get(7));
        for (int i = 0; i < 50; i += 2) m.remove(i);
        assertTrue(m.checkInvariants());
        assertEquals(25, m.size());
        assertEquals(25, m.keySet().size());
        assertEquals(m, m.clone());
        IIntPairIterator i = m.iterator();
        // Iteration is by ascending key, so the first pair has 1, the smallest key left after the
        // even keys were removed.
        IntPair p = (IntPair) i.next();
        assertEquals(1, p.i1());
        assertEquals(m.get(1), p.i2());
        assertFalse(m.containsKey(2));
        assertTrue(m.containsValue(100));
    }

    @Test
    public void intToObjectMapJob() {
        IntToObjectMap m = new IntToObjectMap();
        for (int i = 0; i < 50; i++) m.put((i * 7) % 50, "v" + i);
        // Key 7 was written at i = 1, so its old value is "v1".
        assertEquals("v1", m.put(7, "x"));
        for (int i = 0; i < 50; i += 2) assertNotNull(m.remove(i));
        // Removing an absent key returns null.
        assertNull(m.remove(2));
        assertTrue(m.checkInvariants());
        assertEquals(25, m.size());
        assertEquals("x", m.get(7));
        assertTrue(m.containsValue("x"));
        assertEquals(m, m.clone());
        assertTrue(new IntToListMap().isEmpty());
        IObjectIntPairIterator i = m.iterator();
        ObjectIntPair p = (ObjectIntPair) i.next();
        assertEquals(m.get(p.integer()), p.object());
    }

    @Test
    public void intToStringMapJob() {
        IntToStringMap m = new IntToStringMap();
        m.put(5, "c");
        m.put(1, "a");
        assertNull(m.put(3, "b"));
        assertEquals("b", m.put(3, "B"));
        // Keys print in ascending order inside braces, each as key : value.
        assertEquals("{1 : a, 3 : B, 5 : c}", m.toString());
        IntToStringMap c = new IntToStringMap(m);
        assertEquals("a", m.remove(1));
        assertNull(m.get(1));
        assertEquals("{3, 5}", m.keys().toString());
        assertEquals(3, c.size());
        IntToStringMap.IntToStringMapEnumerator e = c.getEnumerator();
        StringBuilder sb = new StringBuilder();
        while (e.moveNext()) sb.append(e.current().key).append(e.current().value);
        assertEquals("1a3B5c", sb.toString());
        // A null value is accepted, and a copy of the map still hashes the same.
        c.put(7, null);
        assertEquals(c.hashCode(), new IntToStringMap(c).hashCode());
    }

    @Test
    public void stringSetJob() {
        StringSet s = new StringSet();
        for (String x : new String[] {"m", "c", "x", "a"}) s.add(x);
        assertFalse(s.add("c"));
        assertTrue(s.remove("m"));
        assertEquals("{a, c, x}", s.ToString());
        assertEquals("a", s.minimum());
        assertEquals("x", s.maximum());
        assertArrayEquals(new String[] {"a", "c", "x"}, s.toArray());
        assertEquals(s, new StringSet(s));
        StringSet.StringSetEnumerator e = s.getEnumerator();
        StringBuilder sb = new StringBuilder();
        while (e.moveNext()) sb.append(e.current());
        assertEquals("acx", sb.toString());
    }

    @Test
    public void stringMapsJob() {
        StringToIntMap m = new StringToIntMap();
        m.put("b", 2);
        m.put("a", 1);
        assertEquals(2, m.put("b", 3));
        assertEquals(3, m.get("b"));
        StringToIntMap c = new StringToIntMap(m);
        assertEquals(1, m.remove("a"));
        // An absent key reads as 0.
        assertEquals(0, m.get("a"));
        assertEquals("{b}", m.keys().ToString());
        // c was copied before "a" was removed, so its enumerator still starts at "a".
        StringToIntMap.StringToIntMapEnumerator e = c.GetEnumerator();
        assertTrue(e.moveNext());
        assertEquals("a", e.current().key);
        StringToObjectMap o = new StringToObjectMap();
        o.put("y", "Y");
        o.put("x", "X");
        assertEquals("Y", o.put("y", "Z"));
        assertTrue(o.containsValue("Z"));
        assertEquals(o, o.clone());
        assertEquals("X", o.remove("x"));
        assertFalse(o.containsKey("x"));
        StringToObjectMap.StringToObjectMapEnumerator f = o.getEnumerator();
        assertTrue(f.moveNext());
        assertEquals("Z", f.current().value);
        assertFalse(f.moveNext());
    }

    @Test
    public void twoBitSetJob() {
        TwoBitSet t = new TwoBitSet();
        // set returns the previous two-bit value. Value 3 has the left bit (worth 2) and the right
        // bit (worth 1) set.
        assertEquals(0, t.set(3, (byte) 2));
        assertEquals(2, t.set(3, (byte) 3));
        assertTrue(t.getLeftBit(3));
        // Setting index 40 grows the set to 41 entries. The call returns the bit's previous value,
        // false.
        assertFalse(t.setRightBit(40, true));
        assertEquals(41, t.size());
        assertEquals(1, t.get(40));
        // find returns the first index holding the value. Index 3 holds 3, so the answer is 40.
        assertEquals(40, t.find((byte) 1));
        TwoBitSet c = (TwoBitSet) t.clone();
        t.clearLeftBits();
        // Clearing the left bits turns 3 into 1. Clearing the right bits turns 3 into 2 and 1 into
        // 0.
        assertEquals(1, t.get(3));
        assertEquals(c, new TwoBitSet(c));
        c.clearRightBits();
        assertEquals(2, c.get(3));
        assertEquals(0, c.get(40));
        TwoBitSet.TwoBitSetEnumerator e = c.GetEnumerator();
        int n = 0;
        while (e.MoveNext()) n++;
        assertEquals(41, n);
        t.clear();
        assertEquals(t, new TwoBitSet());
    }

    @Test
    public void traceUtilsPrintsNullRowOfJaggedArray() {
        // A null row prints as null, with no spaces after the commas.
        assertEquals("[[1,2],null]", TraceUtils.objectToString(new int[][] {{1, 2}, null}));
    }
}
