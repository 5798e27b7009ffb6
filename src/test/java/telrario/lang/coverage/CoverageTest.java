/*
 * Checks that registering model events writes an operation's coverage structure once, with its
 * formulae, branches, marked paths, predicates and disjuncts, and then a branch record for each
 * event in the order the branches are taken. It also checks that OperationMap acts as a name-keyed
 * sorted map whose enumerator, clone and equality agree with a TreeMap. Every trace goes to one
 * shared StringWriter, so each check reads only the text appended after an offset taken before its
 * events.
 */
package telrario.lang.coverage;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

import telrario.lang.ModelCall;
import telrario.lang.ModelObject;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.Tracer;

public class CoverageTest {
  /**
   * One writer serves every test in the class, so no test may assume the buffer starts empty.
   */
  static final StringWriter OUT = new StringWriter();
  static {
    // The static block runs before any test in the class, so every trace from the prototype's
    // clones lands in OUT.
    Tracer.getPrototype().setTraceToWriter(OUT);
  }

  /** A model of a switch whose operation refines a base operation one class level up. */
  public static class SwitchSpec extends ModelObject {
    boolean on;
    final OperationInfo base, flip;

    public SwitchSpec() throws NoSuchMethodException {
      base = new OperationInfo(SwitchSpec.class.getMethod("toggle"), null, new String[0], 0, null);
      // flip names base as the operation it refines, and its level is 1, one above base's 0.
      flip = new OperationInfo(SwitchSpec.class.getMethod("flip"), SwitchSpec.class.getMethod("flipOracle"),
          new String[0], 1, base);
      flip.getFormulasMap().put(0, "on");
      flip.getBranchesMap().put(0, "on -> off");
      flip.getBranchesMap().put(1, "off -> on");
      flip.getMarkedPathsMap().put(0, "switch");
      flip.getPredicatesMap().put(0, "true");
      flip.getDisjunctsMap().put(0, new DisjunctInfo("1", 0, 0, 0));
      flip.getDisjunctsMap().put(1, new DisjunctInfo("0", 1, 0, 0));
    }

    public void toggle() {
    }

    public void flip() {
      on = !on;
    }

    public boolean flipOracle() {
      TestManager tm = TestManager.getRegistrar();
      // flipLevel picks the class level the oracle enters; setting it to 0 makes the trace name
      // base's toggle method instead of flip.
      tm.oraclePreconditionEnter(flipLevel);
      tm.oraclePreconditionExit(true);
      boolean was = tm.formulaValue(0, on);
      tm.invokeEventImplementation();
      // The branch follows the formula value: on the first event on is false, so "off -> on" is
      // traced, and on the second it is true, so "on -> off" follows, which is the order the test
      // expects.
      tm.branchExecution(was ? "on -> off" : "off -> on", null);
      tm.oraclePostconditionEnter(1);
      tm.oraclePostconditionExit();
      // The postcondition holds only if the implementation flipped the state.
      return on != was;
    }

    int flipLevel = 1;
  }

  @Test
  public void coverageStructureIsTracedOnceAndBranchesAsTaken() throws Exception {
    StringBuffer trace = OUT.getBuffer();
    // Offset into the shared buffer, so events traced before this point are ignored.
    int from = trace.length();
    SwitchSpec spec = new SwitchSpec();
    TestManager.getRegistrar().registerModelEvent(new ModelCall(spec, spec.flip), null);
    TestManager.getRegistrar().registerModelEvent(new ModelCall(spec, spec.flip), null);
    String s = trace.substring(from);
    // One occurrence splits the text into two pieces, so the count is pieces minus one.
    assertEquals(s, 1, s.split("<coverage_structure").length - 1);
    assertTrue(s, s.contains("<formulae><formula id=\"0\">on</formula></formulae>"));
    // The '>' of "->" is escaped as "&gt;" in the XML trace.
    assertTrue(s, s.contains("<branch id=\"1\">off -&gt; on</branch>"));
    assertTrue(s, s.contains("<marked_path id=\"0\">switch</marked_path>"));
    assertTrue(s, s.contains("<predicate id=\"0\">true</predicate>"));
    assertTrue(s, s.contains("id=\"1\" formulae=\"0\" branch=\"1\" marked_path=\"0\" predicate=\"0\"/>"));
    assertTrue(s, s.indexOf("name=\"off -&gt; on\"") < s.indexOf("name=\"on -&gt; off\""));

    // The oracle of the base class level names the operation that the event's operation refines.
    from = trace.length();
    spec.flipLevel = 0;
    TestManager.getRegistrar().registerModelEvent(new ModelCall(spec, spec.flip), null);
    s = trace.substring(from);
    assertTrue(s, s.contains("signature=\"public void telrario.lang.coverage.CoverageTest$SwitchSpec.toggle()\""));
  }

  @Test
  public void operationMapKeepsOperationsByName() throws Exception {
    OperationMap map = new OperationMap();
    TreeMap<String, OperationInfo> expected = new TreeMap<>();
    // A fixed seed repeats the same sequence on every run, and with 150 names over 400 steps, puts
    // often replace existing keys and removes often miss, so both the returned old values and
    // nulls are compared.
    Random random = new Random(5);
    for (int i = 0; i < 400; i++) {
      String name = "op" + random.nextInt(150);
      OperationInfo op = new OperationInfo(Object.class.getMethod("toString"), null, new String[0], i, null);
      if (i % 3 == 2) {
        assertSame(name, expected.remove(name), map.remove(name));
      } else {
        assertSame(name, expected.put(name, op), map.put(name, op));
      }
      assertEquals(expected.size(), map.size());
    }
    OperationMap copy = (OperationMap) map.clone();
    assertEquals(map, copy);
    OperationMap.OperationMapEnumerator e = copy.GetEnumerator();
    for (String name : expected.keySet()) {
      assertTrue(e.moveNext());
      assertEquals(name, e.current().key);
      assertSame(expected.get(name), map.get(name));
      assertTrue(map.containsKey(name));
    }
    assertFalse(e.moveNext());
    // nextInt(150) yields 0 to 149, so "op150" is never put.
    assertNull(map.get("op150"));
    assertEquals(expected.size(), map.keys().size());
    // Removing from the copy must leave the original with its key.
    copy.remove(expected.firstKey());
    assertNotEquals(map, copy);
    assertTrue(map.containsKey(expected.firstKey()));
  }
}
