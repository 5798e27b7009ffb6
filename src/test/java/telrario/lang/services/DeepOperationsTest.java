/*
 * Tests deep store, restore, comparison, printing and cloning through DeepOperationManager, using
 * Box, a model that writes each deep hook by hand for a primitive, an array, three containers and
 * a link back to itself. Store records a snapshot in an IdentityMap from each original to its
 * copy; restore puts the copies' contents back into the same containers. Deep equality is checked
 * against shared and cyclic structure, container classes and hash containers. Deep strings print a
 * part seen before as its type name followed by "!", and shape strips identity hashes so strings
 * compare across runs.
 */
package telrario.lang.services;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import telrario.lang.ModelObject;
import telrario.tracer.Tracer;
import telrario.util.IdentityList;
import telrario.util.IdentityMap;

public class DeepOperationsTest {
  static {
    // Nothing is traced by these tests.
    Tracer.getPrototype().setTraceToNull();
  }

  /** A model of the test's own, with the deep methods a model class writes for its fields. */
  static class Box extends ModelObject {
    int count;
    Object[] slots;
    ArrayList<Object> list = new ArrayList<>();
    HashMap<Object, Object> map = new HashMap<>();
    HashSet<Object> set = new HashSet<>();
    Box next;

    Box() {
    }

    /**
     * Only count is copied here; the new Box starts with fresh empty containers, which
     * _ts_fieldsDeepClone then replaces with deep copies.
     */
    Box(Box b) {
      super(b);
      count = b.count;
    }

    /** count 1, slots [ [1, 2], "s" ], list [ [3], "x" ], map { j: 7, k: [4] }, set { [5] }, next this. */
    static Box sample() {
      Box b = new Box();
      b.count = 1;
      b.slots = new Object[] { new int[] { 1, 2 }, "s" };
      b.list.addAll(Arrays.asList(new int[] { 3 }, "x"));
      b.map.put("k", new int[] { 4 });
      b.map.put("j", 7);
      b.set.add(new int[] { 5 });
      // next points back at the box, so every deep operation must meet the cycle and stop there.
      b.next = b;
      return b;
    }

    /** Changes each part in place, through the containers it holds now. */
    void mutate() {
      count = 9;
      ((int[]) slots[0])[0] = 9;
      ((int[]) list.get(0))[0] = 9;
      // Growing the containers as well as changing their elements makes restore shrink them back,
      // not just rewrite values.
      list.add("y");
      ((int[]) map.get("k"))[0] = 9;
      map.put("n", 9);
      ((int[]) set.iterator().next())[0] = 9;
      set.add("b");
    }

    public DeepSubject _ts_shallowClone() {
      return new Box(this);
    }

    protected void _ts_fieldsDeepClone(DeepSubject o, IdentityMap m) {
      Box c = (Box) o;
      // Passing the same map to every call makes a part reached twice, like next reaching this box
      // again, map to its one copy.
      c.slots = DeepOperationManager.getDeepClone(slots, m);
      c.list = DeepOperationManager.getDeepClone(list, m);
      c.map = DeepOperationManager.getDeepClone(map, m);
      c.set = DeepOperationManager.getDeepClone(set, m);
      c.next = DeepOperationManager.getDeepClone(next, m);
    }

    protected void _ts_fieldsDeepAssign(DeepSubject r, IdentityMap m) {
      // The parts are put back in place; next is a model object that its own restore puts back.
      count = ((Box) r).count;
      // The fields are not reassigned: the same array and containers get their snapshot contents
      // back.
      DeepOperationManager.restoreFromClone(slots, m);
      DeepOperationManager.restoreFromClone(list, m);
      DeepOperationManager.restoreFromClone(map, m);
      DeepOperationManager.restoreFromClone(set, m);
    }

    protected boolean _ts_fieldsDeepEquals(DeepSubject obj, IdentityMap m) {
      Box b = (Box) obj;
      // The map is passed along so the comparison of next, which leads back to these two boxes,
      // stops at the pair already under comparison.
      return count == b.count && DeepOperationManager.areDeeplyEqual(slots, b.slots, m)
          && DeepOperationManager.areDeeplyEqual(list, b.list, m) && DeepOperationManager.areDeeplyEqual(map, b.map, m)
          && DeepOperationManager.areDeeplyEqual(set, b.set, m) && DeepOperationManager.areDeeplyEqual(next, b.next, m);
    }

    protected void _ts_fieldsDeepCloneIndependent(DeepSubject obj) {
      Box c = (Box) obj;
      // The independent variant takes no map, so it is called without the map of an enclosing
      // operation.
      c.slots = (Object[]) DeepOperationManager.getSecondaryObjectDeepCloneIndependent(slots);
      c.list = (ArrayList<Object>) DeepOperationManager.getSecondaryObjectDeepCloneIndependent(list);
      c.map = (HashMap<Object, Object>) DeepOperationManager.getSecondaryObjectDeepCloneIndependent(map);
      c.set = (HashSet<Object>) DeepOperationManager.getSecondaryObjectDeepCloneIndependent(set);
      c.next = (Box) DeepOperationManager.getSecondaryObjectDeepCloneIndependent(next);
    }

    protected void _ts_fieldsDeepAppend(StringBuffer buf, IdentityMap m) {
      buf.append("count = ").append(count);
      // This order fixes the order of parts in the deep string the test expects.
      Object[] fields = { slots, list, map, set, next };
      for (Object f : fields) {
        buf.append(", ");
        DeepOperationManager.appendDeepString(f, m, buf);
      }
    }
  }

  /** The deep string without identity hashes. */
  static String shape(String deep) {
    // Removes each "@" followed by hex digits, so strings no longer carry identity hashes.
    return deep.replaceAll("@[0-9a-f]+", "");
  }

  @Test
  public void modelIsRestoredTwiceFromOneSnapshotComparedPrintedAndCloned() {
    Box b = Box.sample();
    String before = shape(b._ts_deepToString());
    // The final "Box!" is the back reference printed for next, the box already being printed.
    assertEquals("telrario.lang.services.DeepOperationsTest$Box:{ count = 1, java.lang.Object[]:[ int[]:[ 1, 2 ], "
        + "java.lang.String:s ], java.util.ArrayList:[ int[]:[ 3 ], java.lang.String:x ], java.util.HashMap:{ "
        + "( java.lang.String:j : java.lang.Integer:7 ), ( java.lang.String:k : int[]:[ 4 ] ) } , "
        + "java.util.HashSet:{ int[]:[ 5 ] }, telrario.lang.services.DeepOperationsTest$Box! }", before);
    IdentityMap snapshot = new IdentityMap();
    b._ts_store(snapshot);
    // The snapshot maps b to its stored copy, and that copy's next is itself, so the cycle
    // survives storing.
    Box saved = (Box) snapshot.get(b);
    assertSame(saved, saved.next);
    // Two rounds show that one snapshot can be restored from again after it has been restored
    // once.
    for (int round = 0; round < 2; round++) {
      b.mutate();
      assertFalse(b._ts_deepEquals(saved));
      b._ts_restore(snapshot);
      assertEquals(before, shape(b._ts_deepToString()));
      assertTrue(b._ts_deepEquals(saved));
    }
    // The snapshot itself must still read as before after both restores.
    assertEquals(before, shape(saved._ts_deepToString()));

    Box c = (Box) b._ts_deepClone();
    assertSame(c, c.next);
    assertTrue(c._ts_deepEquals(b));
    // Changing the clone must not reach b, which still prints as before.
    c.mutate();
    assertFalse(c._ts_deepEquals(b));
    assertEquals(before, shape(b._ts_deepToString()));
  }

  @Test
  public void hashContainersPairEntriesByValueAndListsPairOneToOne() {
    HashMap<Object, Object> m1 = new HashMap<>(), m2 = new HashMap<>();
    HashSet<Object> s1 = new HashSet<>(), s2 = new HashSet<>();
    for (int i = 0; i < 4; i++) {
      m1.put("k" + i, new LinkedList<>(Arrays.asList(i)));
      m2.put("k" + i, new LinkedList<>(Arrays.asList(i)));
      s1.add("e" + i);
      s2.add("e" + i);
    }
    assertTrue(DeepOperationManager.areEqual(m1, m2));
    assertTrue(DeepOperationManager.areEqual(s1, s2));
    ((List<Object>) m2.get("k3")).set(0, 5);
    s2.remove("e3");
    s2.add("e4");
    assertFalse(DeepOperationManager.areEqual(m1, m2));
    assertFalse(DeepOperationManager.areEqual(s1, s2));

    int[] x = { 1 }, y = { 1 }, z = { 1 };
    // [x, x] and [y, y] share one array the same way, so they are equal; [y, z] holds equal arrays
    // but shares none, so it differs from [x, x].
    assertTrue(DeepOperationManager.areEqual(new ArrayList<>(Arrays.asList(x, x)), new ArrayList<>(Arrays.asList(y, y))));
    assertFalse(DeepOperationManager.areEqual(new ArrayList<>(Arrays.asList(x, x)), new ArrayList<>(Arrays.asList(y, z))));
    // Equal contents in different list classes are not equal.
    assertFalse(DeepOperationManager.areEqual(new ArrayList<>(Arrays.asList(x)), new LinkedList<>(Arrays.asList(y))));
    assertFalse(DeepOperationManager.areEqual(listOf(new Box()), listOf("x")));
  }

  static ArrayList<Object> listOf(Object... elements) {
    ArrayList<Object> l = new ArrayList<>();
    for (Object e : elements) {
      l.add(e);
    }
    return l;
  }

  @Test
  public void hashContainersTryEveryCandidateAndIgnoreTheHistoryOfTheirElements() {
    HashSet<Object> s = new HashSet<>(Arrays.asList(listOf(1, 2), listOf(3, 4)));
    assertTrue(DeepOperationManager.areEqual(s, DeepOperationManager.getDeepClone(s, new IdentityMap())));
    // Sets of lists are equal regardless of insertion order, each element being matched against
    // the other set's candidates.
    assertTrue(DeepOperationManager.areEqual(s, new HashSet<>(Arrays.asList(listOf(3, 4), listOf(1, 2)))));
    ArrayList<Object> history = listOf("a", "b", "c");
    // After the removal, history holds a and c, just like the fresh list in m2, and the test
    // expects m and m2 to be equal.
    history.remove("b");
    HashMap<Object, Object> m = new HashMap<>(), m2 = new HashMap<>(), m3 = new HashMap<>();
    m.put("k", history);
    m2.put("k", listOf("a", "c"));
    m3.put("k", listOf("a", "z"));
    assertTrue(DeepOperationManager.areEqual(m, DeepOperationManager.getDeepClone(m, new IdentityMap())));
    assertTrue(DeepOperationManager.areEqual(m, m2));
    assertFalse(DeepOperationManager.areEqual(m3, m2));
    assertFalse(DeepOperationManager.areEqual(s, new HashSet<>(Arrays.asList(listOf(1, 2), listOf(3, 5)))));
  }

  @Test
  public void restoreGivesNestedArraysAndContainersCopiesOfTheSnapshot() {
    int[] shared = { 1 };
    int[][] grid = { { 1, 2 }, { 3 } };
    LinkedList<Object> list = new LinkedList<>(Arrays.asList(shared, shared));
    IdentityList ids = new IdentityList();
    ids.addLast(new int[] { 1 });
    IdentityMap snapshot = new IdentityMap();
    DeepOperationManager.getDeepClone(grid, snapshot);
    DeepOperationManager.getDeepClone(list, snapshot);
    DeepOperationManager.getDeepClone(ids, snapshot);
    // Two rounds show that restoring hands out copies: changes made after the first restore must
    // not reach the snapshot used by the second.
    for (int round = 0; round < 2; round++) {
      grid[0][0] = 9;
      // The row is replaced outright, not changed, so restore must put back a row [3].
      grid[1] = new int[0];
      ((int[]) list.getFirst())[0] = 9;
      // Dropping one of the two shared references makes restore return a list of two that again
      // shares one array.
      list.removeLast();
      ((int[]) ids.get(0))[0] = 9;
      DeepOperationManager.restoreFromClone(grid, snapshot);
      DeepOperationManager.restoreFromClone(list, snapshot);
      DeepOperationManager.restoreFromClone(ids, snapshot);
      assertEquals("[[1, 2], [3]]", Arrays.deepToString(grid));
      assertEquals(2, list.size());
      assertSame(list.get(0), list.get(1));
      assertEquals(1, ((int[]) list.get(0))[0]);
      assertTrue(DeepOperationManager.areEqual(list, snapshot.get(list)));
      assertEquals(1, ((int[]) ids.get(0))[0]);
    }
  }

  @Test
  public void sharedAndCyclicPartsAreClonedOnceAndPrintedOnce() {
    int[] row = { 1 };
    Object[] a = { row, row, "s", null };
    // The array holds itself, making a cycle.
    a[3] = a;
    Object[] c = (Object[]) DeepOperationManager.getDeepCloneIndependent(a);
    assertNotSame(row, c[0]);
    assertSame(c[0], c[1]);
    // The string is kept as it is, while the int array gets a new copy.
    assertSame("s", c[2]);
    assertSame(c, c[3]);
    assertTrue(DeepOperationManager.areEqual(a, c));
    String printed = "java.lang.Object[]:[ int[]:[ 1 ], int[]!, java.lang.String:s, java.lang.Object[]! ]";
    // The second call prints the same as the first, so printing keeps no marks from one call to
    // the next.
    assertEquals(printed, shape(DeepOperationManager.getDeepString(a)));
    assertEquals(printed, shape(DeepOperationManager.getDeepString(a)));
    // The arguments share one set of marks, so the second reference to row prints as "int[]!".
    String[] args = DeepOperationManager.deepToString(new Object[] { row, row });
    assertEquals("int[]:[ 1 ] int[]!", shape(args[0] + " " + args[1]));
  }
}
