/*
 * Tests collections that tell elements apart by reference: IdentitySet and IdentityMap with their
 * overridable hash, their weak variants, IdentityToIntMap, IdentityList and IdentityWrapper. Equal
 * but distinct strings, made with new String, show that equals is never used for membership.
 * Subclasses replace the hash with an Integer's value or a string's length, to force a known tree
 * shape or several elements sharing one hash. Weak containers are checked after a collected
 * referent only when the garbage collector actually clears it.
 */
package telrario.util;

import static org.junit.Assert.*;

import java.lang.ref.WeakReference;

import org.junit.Test;

import telrario.iterators.lang.IObjectIntPairIterator;
import telrario.iterators.lang.IObjectIterator;

public class IdentityCollectionsTest {

    /** Tree order by the Integer value, so the tree shape is known. */
    static class ByValueSet extends IdentitySet {
        /**
         * Uses the Integer's value as the hash, so tree positions are predictable. Only Integers
         * may be added to this set.
         */
        protected int hash(Object o) { return (Integer) o; }
    }

    static class ByValueMap extends IdentityMap {
        protected int hashKey(Object o) { return (Integer) o; }
    }

    static ISet ids(Object... os) {
        IdentitySet s = new IdentitySet();
        for (Object o : os) s.add(o);
        return s;
    }

    /** Two distinct objects with the same identity hash, drawn until the hashes meet. */
    static Object[] sameIdentityHash() {
        // Each object stays reachable in the map, so it cannot be collected and its identity hash
        // handed out again. The loop therefore ends with two live objects that share one hash.
        java.util.HashMap<Integer, Object> seen = new java.util.HashMap<>();
        while (true) {
            Object o = new Object(), old = seen.put(System.identityHashCode(o), o);
            if (old != null) return new Object[] {old, o};
        }
    }

    static boolean gone(WeakReference<?> w) {
        // System.gc only requests a collection, so it is tried up to 100 times. Callers skip their
        // checks when the referent survives.
        for (int i = 0; i < 100 && w.get() != null; i++) System.gc();
        return w.get() == null;
    }

    @Test(timeout = 5000)
    public void identitySetJob() {
        // a2 equals a but is a separate object, so the identity set keeps both.
        String a = "a", a2 = new String("a"), b = "b";
        ISet s = IdentitySet.singleton(a);
        assertTrue(s.add(a2));
        assertFalse(s.add(a));
        assertTrue(s.add(b));
        assertEquals("{a, a, b}", s.toString());
        IdentitySet c = (IdentitySet) ((IdentitySet) s).clone();
        assertTrue(((IdentitySet) s).remove(a));
        assertFalse(s.contains(a));
        assertTrue(s.contains(a2));
        assertEquals(3, c.size());
        assertEquals("{a, b}", new IdentitySet(s).toString());
        // s holds {a2, b} and c holds {a, a2, b}, so their union has the 3 objects of c.
        assertEquals(3, IdentitySet.union(s, c).size());
        assertEquals(s, IdentitySet.intersection(s, c));
        assertEquals("{a}", IdentitySet.difference(c, s).toString());
        assertTrue(IdentitySet.symDifference(s, c).contains(a));
        ISet ss = ids(s, c);
        assertEquals(3, IdentitySet.distrUnion(ss).size());
        // The intersection of {s, c} is s itself, which has 2 elements.
        assertEquals(2, IdentitySet.distrIntersection(ss).size());
        assertNull(IdentitySet.distrIntersection(new IdentitySet()));
    }

    @Test(timeout = 5000)
    public void treeSetKeepsListAndTreeInStep() {
        ByValueSet s = new ByValueSet();
        s.add(2); s.add(1); s.add(3);
        assertTrue(s.remove(2)); // two children, the successor 3 is the newest
        assertEquals("{1, 3}", s.toString());
        s.add(4);
        assertEquals("{1, 3, 4}", s.toString());
        ByValueSet r = new ByValueSet();
        r.add(2); r.add(3); r.add(1);
        // Boxed small Integers come from Integer.valueOf's cache, so the 1 in ids(1) is the same
        // object as the 1 stored in r, and identity retain keeps it.
        assertTrue(r.retain(ids(1)));
        assertEquals(1, r.size());
        assertFalse(r.contains(3));
        assertEquals("{1}", r.toString());
        assertTrue(r.retain(ids()));
        assertEquals("{}", r.toString());
        ByValueSet big = new ByValueSet();
        // 37 is coprime to 64, so this adds each of 0..63 exactly once, in scrambled order.
        for (int i = 0; i < 64; i++) big.add((i * 37) % 64);
        IObjectIterator i = big.iterator();
        while (!i.stop()) if ((Integer) i.value() % 3 != 0) i.remove(); else i.shift();
        // The multiples of 3 from 0 to 63 are 0, 3, …, 63, which makes 22.
        assertEquals(22, big.size());
        assertEquals(22, big.toArray().length);
        for (Object o : big.toArray()) assertEquals(0, (Integer) o % 3);
    }

    @Test(timeout = 5000)
    public void treeSetTellsApartElementsOfOneHash() {
        IdentitySet s = new IdentitySet() {
            // Hashing by length gives "bb", "cc", "ee" and "gg" the hash 2 and "a" and "f" the
            // hash 1. The set must separate elements that share a hash by reference alone.
            protected int hash(Object o) { return ((String) o).length(); }
        };
        for (String w : new String[] {"bb", "a", "cc", "ddd", "ee", "f", "gg"}) assertTrue(s.add(w));
        // The literal "cc" is interned, so it is the same object already added, and add returns
        // false.
        assertFalse(s.add("cc"));
        assertFalse(s.contains(new String("cc")));
        assertFalse(s.remove(new String("ee")));
        assertTrue(s.remove("ee"));
        assertTrue(s.remove("bb"));
        assertTrue(s.contains("cc") && s.contains("gg") && s.contains("a") && s.contains("f"));
        // The remaining elements print in the order they were added.
        assertEquals("{a, cc, ddd, f, gg}", s.toString());
    }

    @Test(timeout = 5000)
    public void identityMapJob() {
        String k = "k", k2 = new String("k");
        IdentityMap m = new IdentityMap(k, 1);
        // k2 is a distinct key from k, so put adds a new entry and returns null.
        assertNull(m.put(k2, 2));
        assertEquals(1, m.put(k, 3));
        assertEquals(2, m.get(k2));
        IdentityMap c = (IdentityMap) m.clone();
        assertEquals(3, m.removeKey(k));
        assertFalse(m.containsKey(k));
        assertEquals("(k : 2)", m.toString());
        assertEquals(2, c.size());
        // Builds a map from every element of the set to 0. k and k2 are two keys.
        assertEquals(2, new IdentityMap(ids(k, k2), 0).size());
    }

    @Test(timeout = 5000)
    public void treeMapIteratorRemovalAndSingletonPair() {
        ByValueMap m = new ByValueMap();
        m.put(2, "b"); m.put(3, "c"); m.put(1, "a");
        assertTrue(m.retainKeys(ids(1)));
        assertEquals(1, m.size());
        assertFalse(m.containsKey(3));
        assertEquals("(1 : a)", m.toString());
        IdentityMap p = new IdentityMap("x", 1);
        p.put("y", 2);
        p.put("z", 3);
        // Removing the first key of a map that started as one pair leaves the later keys in
        // insertion order.
        p.removeKey("x");
        assertEquals("(y : 2, z : 3)", p.toString());
    }

    @Test(timeout = 10000)
    public void weakIdentitySetJob() {
        String a = "a", b = new String("a");
        WeakIdentitySet s = new WeakIdentitySet(a);
        assertTrue(s.add(b));
        assertFalse(s.add(a));
        // null is refused.
        assertFalse(s.add(null));
        WeakIdentitySet c = (WeakIdentitySet) s.clone();
        assertTrue(s.remove(a));
        assertEquals("{a}", s.toString());
        assertTrue(s.contains(b));
        assertEquals(2, c.size());
        assertEquals(2, WeakIdentitySet.union(s, c).size());
        // Set.singleton wraps s so the argument is a set of sets.
        assertEquals(1, WeakIdentitySet.distrUnion(Set.singleton(s)).size());
        assertEquals(2, WeakIdentitySet.distrIntersection(Set.singleton(c)).size());
        Object o = new Object();
        WeakReference<Object> w = new WeakReference<>(o);
        c.add(o);
        o = null;
        if (gone(w)) {
            // The collected entry still counts toward size until strip removes it.
            assertEquals(3, c.size());
            c.strip();
            assertEquals(2, c.size());
        }
    }

    @Test(timeout = 10000)
    public void weakIdentityMapJob() {
        String k = "k", k2 = new String("k");
        WeakIdentityMap m = (WeakIdentityMap) WeakIdentityMap.pair(k, 1);
        // cput adds only when the key is absent. k2 is new, so it returns true; k is present, so
        // it returns false and k keeps 1.
        assertTrue(m.cput(k2, 2));
        assertFalse(m.cput(k, 5));
        assertEquals(1, m.get(k));
        WeakIdentityMap c = (WeakIdentityMap) m.clone();
        assertTrue(m.removeValue(1));
        assertEquals("(k : 2)", m.toString());
        assertEquals(2, c.size());
        assertEquals(2, WeakIdentityMap.constant(ids(k, k2), 0).size());
        // identity maps each key to itself, so the value is the very same object.
        assertSame(k, WeakIdentityMap.identity(ids(k)).get(k));
        Object o = new Object();
        WeakReference<Object> w = new WeakReference<>(o);
        c.put(o, 3);
        o = null;
        if (gone(w)) {
            assertEquals(3, c.size());
            c.strip();
            assertEquals(2, c.size());
            assertEquals("(k : 1, k : 2)", c.toString());
        }
    }

    @Test
    public void identityToIntMapJob() {
        String k = "k", k2 = new String("k");
        IdentityToIntMap m = new IdentityToIntMap();
        // put returns the previous value, 0 when the key was absent. get also returns 0 for a
        // missing key, so 0 cannot tell absent from a stored 0.
        assertEquals(0, m.put(k, 1));
        assertEquals(1, m.put(k, 4));
        m.put(k2, 2);
        assertEquals(4, m.get(k));
        assertEquals(0, m.get("absent"));
        assertTrue(m.containsValue(2));
        IdentityToIntMap c = (IdentityToIntMap) m.clone();
        assertEquals(c, m);
        assertEquals(4, m.remove(k));
        assertFalse(m.containsKey(k));
        assertEquals(1, m.size());
        assertEquals(2, c.keySet().size());
        int n = 0;
        // The clone holds k : 4 and k2 : 2, so the values sum to 6.
        for (IObjectIntPairIterator i = c.iterator(); !i.stop(); i.shift()) n += i.value2();
        assertEquals(6, n);
        Object[] ab = sameIdentityHash();
        // Two keys with the same identity hash must still get separate entries, and removing one
        // must leave the other's value.
        assertEquals(0, m.put(ab[0], 5));
        assertEquals(0, m.put(ab[1], 6));
        assertEquals(3, m.size());
        assertEquals(5, m.get(ab[0]));
        assertEquals(5, m.remove(ab[0]));
        assertFalse(m.containsKey(ab[0]));
        assertEquals(6, m.get(ab[1]));
    }

    @Test
    public void identityListJob() {
        String a = "a", b = "b", c = "c";
        IdentityList l = new IdentityList();
        l.addLast(a);
        l.addLast(b);
        l.addFirst(c);
        // addFirst puts c in front of the two elements added at the end.
        assertEquals("[c, a, b]", l.toString());
        assertSame(b, l.get(2));
        assertSame(a, l.get(1));
        IdentityList k = (IdentityList) l.clone();
        // The int argument removes by index, dropping a. remove(b) removes by reference and
        // returns whether anything was found.
        l.remove(1);
        assertEquals("[c, b]", l.toString());
        assertFalse(l.contains(new String("b")));
        assertTrue(l.remove(b));
        assertEquals(k, new IdentityList(k));
        assertEquals(3, k.size());
        assertSame(b, k.last());
        IdentityList.IdentityListEnumerator e = k.getEnumerator();
        StringBuilder sb = new StringBuilder();
        while (e.moveNext()) sb.append(e.current());
        assertEquals("cab", sb.toString());
    }

    @Test
    public void identityListCursorFollowsEdits() {
        String a = "a", b = "b", c = "c", d = "d";
        IdentityList l = new IdentityList();
        l.addLast(a);
        l.addLast(b);
        // get(0) runs before the list changes. The later gets check that index lookups still land
        // on the right elements after removeFirst and addFirst.
        l.get(0);
        l.removeFirst();
        l.addFirst(c);
        assertSame(c, l.get(0));
        assertSame(b, l.get(1));
        // d goes in at index 1, giving [c, d, b]. removeLast then drops b.
        l.add(1, d);
        l.removeLast();
        assertEquals("[c, d]", l.toString());
        assertSame(d, l.get(1));
        l.removeFirst();
        assertSame(d, l.get(0));
        l.add(0, a);
        // After add(0, a) the list is [a, d], and set(1, b) replaces d.
        l.set(1, b);
        assertEquals("[a, b]", l.toString());
    }

    @Test
    public void identityWrapperComparesTheWrappedReference() {
        String s = "w";
        IdentityWrapper<String> w = new IdentityWrapper<>(s);
        // The wrapper equals its raw wrapped reference but not a second wrapper of the same
        // object.
        assertTrue(w.equals(s));
        assertFalse(w.equals(new String("w")));
        assertFalse(w.equals(new IdentityWrapper<>(s)));
    }
}
