/*
 * Tests the hash-based Set and Map of telrario.util. It covers membership by equals,
 * insertion-ordered toString and toArray, order-free equality and hashCode, clones independent of
 * their source, static set and map algebra that leaves its arguments unchanged, and bulk
 * operations that report whether anything changed.
 */
package telrario.util;

import static org.junit.Assert.*;

import org.junit.Test;

import telrario.iterators.lang.ArrayObjectIterator;
import telrario.iterators.lang.IObjectIterator;
import telrario.iterators.lang.IObjectPairIterator;

public class HashSetMapTest {

    static Set set(Object... os) {
        Set s = new Set();
        for (Object o : os) s.add(o);
        return s;
    }

    /**
     * Takes alternating keys and values. An odd-length argument list would index past the end.
     */
    static Map map(Object... kv) {
        Map m = new Map();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A multiset that keeps repeats, iterated in the given order. */
    static IMultiSet bag(Object... os) {
        // A minimal multiset whose size counts repeats. Its add accepts nothing, so it only serves
        // as the other side of equals and equalsByRefs.
        return new IMultiSet() {
            public int size() { return os.length; }
            public IObjectIterator iterator() { return new ArrayObjectIterator(os); }
            public boolean add(Object o) { return false; }
        };
    }

    @Test(timeout = 5000)
    public void setJob() {
        Set s = set("a", "b", "c");
        // A new String equal to "a" is still found, so membership goes by equals, not by
        // reference.
        assertFalse(s.add(new String("a")));
        assertTrue(s.contains(new String("b")));
        Set c = (Set) s.clone();
        assertTrue(s.remove("a"));
        assertFalse(s.remove("a"));
        assertEquals("{b, c}", s.toString());
        assertArrayEquals(new Object[] {"b", "c"}, s.toArray());
        assertEquals("{a, b, c}", c.toString());
        assertEquals("{b, c}", new Set((ISet) s).toString());
        // Equality and hashCode ignore order, since set("c", "b") matches s printed as {b, c}.
        assertEquals(set("c", "b"), s);
        assertEquals(set("c", "b").hashCode(), s.hashCode());
    }

    @Test(timeout = 5000)
    public void setAlgebra() {
        ISet a = set(1, 2, 3), b = set(2, 3, 4);
        assertEquals("{1, 2, 3, 4}", Set.union(a, b).toString());
        assertEquals("{2, 3}", Set.intersection(a, b).toString());
        assertEquals("{1}", Set.difference(a, b).toString());
        assertEquals("{1, 4}", Set.symDifference(a, b).toString());
        // a prints unchanged, so the static operations build new sets.
        assertEquals("{1, 2, 3}", a.toString());
        ISet ss = set(a, b, set(3, 5));
        assertEquals("{1, 2, 3, 4, 5}", Set.distrUnion(ss).toString());
        assertEquals("{3}", Set.distrIntersection(ss).toString());
        // Over an empty set of sets, distrIntersection gives null rather than an empty set.
        assertNull(Set.distrIntersection(new Set()));
        // {1, 2} has 2^2 = 4 subsets. The empty set has exactly one subset, itself.
        assertEquals(set(set(), set(1), set(2), set(1, 2)), set(1, 2).power());
        assertEquals(set(set()), new Set().power());
    }

    @Test(timeout = 5000)
    public void removingEveryPositionKeepsTheRing() {
        // the oldest, a middle and the newest element, one after another
        Set s = set("A", "B", "C", "D");
        s.remove("A");
        s.remove("C");
        s.add("E");
        s.remove("E");
        assertEquals("{B, D}", s.toString());
        // A singleton grown to three elements, then its first element removed.
        Set t = (Set) Set.singleton("x");
        t.add("y");
        t.add("z");
        t.remove("x");
        assertEquals("{y, z}", t.toString());
        Set r = set("A", "B", "C");
        assertTrue(r.retain(set("C", "B")));
        assertEquals("{B, C}", r.toString());
        assertEquals(0, Set.intersection(r, new Set()).size());
        r.clear();
        assertEquals(0, r.toArray().length);
    }

    @Test(timeout = 5000)
    public void setRulesBetweenSets() {
        Set s = set("a", "b");
        assertTrue(s.containsAll(new Set()));
        // An empty argument counts as contained, but a null argument does not.
        assertFalse(s.containsAll(null));
        assertTrue(s.isSubset(set("a", "b", "c")));
        // containsRef compares references, and new String("a") is a different object from the
        // stored literal.
        assertFalse(s.containsRef(new String("a")));
        // When the replacement is already present, replacing "a" with "b" simply drops "a" and
        // returns true. A missing element leaves the set as it is and returns false.
        assertTrue(s.replace("a", "b"));
        assertEquals("{b}", s.toString());
        assertFalse(s.replace("q", "r"));
        assertFalse(s.equals(set("b", "c")));
        assertFalse(s.equalsByRefs(set(new String("b"))));
        Set ab = set("a", "b");
        assertTrue(ab.equals(bag("b", "a")));
        // bag("a", "a") has size 2 like ab but never yields "b", so equals fails. The literals
        // here are interned, so equalsByRefs sees the same references as the set holds.
        assertFalse(ab.equals(bag("a", "a")));
        assertTrue(ab.equalsByRefs(bag("b", "a")));
        assertFalse(ab.equalsByRefs(bag("b", "b")));
    }

    @Test(timeout = 5000)
    public void mapJob() {
        Map m = map("a", 1, "b", 2, "c", 3);
        // put returns the previous value, or null for a new key.
        assertEquals(1, m.put("a", 10));
        assertNull(m.put("d", 4));
        assertEquals(10, m.get(new String("a")));
        Map c = (Map) m.clone();
        assertEquals(10, m.removeKey("a"));
        // remove with a value drops the key only when the stored value matches.
        assertFalse(m.remove("b", 5));
        assertTrue(m.remove("b", 2));
        assertEquals("(c : 3, d : 4)", m.toString());
        assertEquals(2, m.toArray().length);
        assertEquals("(a : 10, b : 2, c : 3, d : 4)", c.toString());
        assertEquals(map("d", 4, "c", 3), m);
        assertEquals("{c, d}", m.keys().toString());
        assertEquals("{b, c}", Map.identity(set("b", "c")).keys().toString());
        assertEquals("(b : 0, c : 0)", Map.constant(set("b", "c"), 0).toString());
    }

    @Test(timeout = 5000)
    public void mapAlgebra() {
        IMap a = map("x", 1, "y", 2, "z", 3), b = map("y", 2, "z", 9, "w", 4);
        assertEquals("(y : 2)", Map.intersection(a, b).toString());
        assertEquals("(x : 1, z : 3)", Map.difference(a, b).toString());
        // y : 2 is in both maps and is dropped. z has different values, and the result keeps b's
        // 9. Comparison uses equals, so order does not matter.
        assertEquals(map("x", 1, "z", 9, "w", 4), Map.symDifference(a, b));
        // For a key in both maps, a's value wins (z stays 3). w from b is appended after a's keys.
        assertEquals("(x : 1, y : 2, z : 3, w : 4)", Map.extension(a, b).toString());
        // x maps to 1 and then to v; z maps to 3 and then to w. y maps to 2, which has no entry in
        // the second map, so y drops out.
        assertEquals("(x : v, z : w)", Map.composition(a, map(1, "v", 3, "w")).toString());
        Map m = map("x", 1, "y", 2, "z", 1);
        // The image merges repeated values, so three keys give {1, 2}.
        assertEquals("{1, 2}", m.image(set("x", "y", "z")).toString());
        assertEquals("{x, z}", m.preimage(set(1)).toString());
        assertEquals("{1, 2}", m.range().toString());
        assertTrue(m.retainKeys(set("x", "y")));
        assertEquals("(x : 1, y : 2)", m.toString());
        assertEquals(0, Map.intersection(a, new Map()).size());
        assertEquals(0, Map.composition(a, new Map()).size());
        // Retaining values from an empty set empties the clone and returns true because it
        // changed.
        assertTrue(((Map) m.clone()).retainValues(new Set()));
        assertTrue(m.retainKeys(new Set()));
        assertTrue(m.isEmpty());
    }

    @Test(timeout = 5000)
    public void mapIteratorRemovalAndBulkRules() {
        Map m = map("a", 1, "b", 2, "c", 1, "d", 3);
        // removeValue drops every key mapped to 1, here both a and c.
        assertTrue(m.removeValue(1));
        assertEquals("(b : 2, d : 3)", m.toString());
        assertTrue(m.extend(map("b", 7, "e", 5, "f", 6)));
        // b is already a key, so extending with it changes nothing and returns false.
        assertFalse(m.extend(map("b", 7)));
        m.removeKey("b");
        m.removeKey("f");
        assertEquals("(d : 3, e : 5)", m.toString());
        assertTrue(m.replace(map("e", 8, "q", 1)));
        // e already maps to 8, so nothing changes and replace returns false.
        assertFalse(m.replace(map("e", 8)));
        assertTrue(m.putAll(map("g", 0)));
        assertFalse(m.putAll(map("g", 0)));
        assertTrue(m.retain(map("d", 3, "g", 0)));
        assertEquals("(d : 3, g : 0)", m.toString());
        assertTrue(m.removeAll(map("d", 3)));
        assertTrue(m.containsKeyRef("g"));
        IObjectPairIterator i = m.iterator();
        // remove on a fresh iterator drops the current first pair, here the only pair g : 0. The
        // iterator then has nothing left and stops.
        i.remove();
        assertTrue(i.stop());
        assertTrue(m.isEmpty());
    }
}
