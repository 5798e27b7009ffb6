/*
 * Checks how a call on a model object is performed and traced, through its precondition,
 * implementation, oracle and invariant, and the exception raised when one of them fails. Each job
 * runs through traced(), which resets thrown, starts the job on a new thread in a fresh thread
 * group, waits for it, and returns only the trace written since it began. Further tests attach and
 * remove instance and class oracles, and order reaction and call updates around the
 * implementation. Others check that mapStateDown is refused where it is unsupported and look up
 * mediators across a tree of MediatorSets.
 */
package telrario.lang;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import example.CounterExample.Counter;
import example.CounterExample.CounterSpec;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.Tracer;

public class ModelCallTest {
  static final StringWriter OUT = new StringWriter();
  static {
    Tracer.getPrototype().setTraceToWriter(OUT);
  }

  Throwable thrown;

  interface Job {
    void run() throws Exception;
  }

  /** Runs the job in a thread group of its own (a Test and TestManager of its own); returns its trace. */
  String traced(Job job) throws InterruptedException {
    // Reset first, because tests call traced more than once and check thrown after each call.
    thrown = null;
    int from = OUT.getBuffer().length();
    Thread t = new Thread(new ThreadGroup("call"), () -> {
      try {
        job.run();
      } catch (Throwable e) {
        thrown = e;
      }
    });
    t.start();
    t.join();
    return OUT.toString().substring(from);
  }

  @Test
  public void callThatMeetsItsSpecificationPasses() throws Exception {
    // An array, so that the job can hand the spec back out of the lambda.
    CounterSpec[] spec = new CounterSpec[1];
    String trace = traced(() -> {
      spec[0] = new CounterSpec(new Counter(2));
      spec[0].call("inc()");
    });
    assertNull(thrown);
    // Both the implementation and the spec's own value advance to 1.
    assertEquals(1, spec[0].impl.value);
    assertEquals(1, spec[0].value);
    assertTrue(trace, trace.contains("signature=\"public void example.CounterExample$CounterSpec.inc()\" ref="));
    // The precondition ends before the oracle, and the oracle ends before the model operation.
    assertTrue(trace, trace.indexOf("<precondition_end") < trace.indexOf("<oracle_end"));
    assertTrue(trace, trace.indexOf("<oracle_end") < trace.indexOf("<model_operation_end"));
    assertFalse(trace, trace.contains("<exception"));
  }

  @Test
  public void violationsAreThrownAndTraced() throws Exception {
    Counter full = new Counter(0);
    // Counter(0) fails the precondition, the implementation is not reached, and its value stays 0.
    String trace = traced(() -> new CounterSpec(full).call("inc()"));
    assertTrue(thrown instanceof PreconditionViolationException);
    assertEquals(0, full.value);
    assertTrue(trace, trace.contains("Precondition violation"));

    // An inc() that does nothing fails the postcondition, and below, one that sets 5 on Counter(1)
    // breaks the invariant.
    trace = traced(() -> new CounterSpec(new Counter(2) {
      public void inc() {
      }
    }).call("inc()"));
    assertTrue(thrown instanceof PostconditionViolationException);
    assertTrue(trace, trace.contains("Postcondition violation"));

    trace = traced(() -> new CounterSpec(new Counter(1) {
      public void inc() {
        value = 5;
      }
    }).call("inc()"));
    assertTrue(thrown instanceof InvariantException);
    assertTrue(trace, trace.contains("Invariant violation"));
  }

  /** An oracle that says no without telling why. */
  public static class SilentSpec extends CounterSpec {
    /**
     * Pairs CounterSpec's inc method with no() as its oracle, and _ts_getOperationInfo returns it
     * for any signature.
     */
    final OperationInfo silent;

    public SilentSpec() throws NoSuchMethodException {
      super(new Counter(2));
      silent = new OperationInfo(CounterSpec.class.getMethod("inc"), SilentSpec.class.getMethod("no"),
          new String[0], 0, null);
    }

    public boolean no() {
      return false;
    }

    public OperationInfo _ts_getOperationInfo(String signature) {
      return silent;
    }
  }

  @Test
  public void failedCheckThrowsItsOwnException() throws Exception {
    Throwable[] first = new Throwable[1];
    traced(() -> {
      try {
        new CounterSpec(new Counter(0)).call("inc()");
      } catch (PreconditionViolationException e) {
        first[0] = e;
      }
      // The earlier failure was caught in the job, and this later call must still raise its own
      // PostconditionViolationException.
      new SilentSpec().call("inc()");
    });
    assertNotNull(first[0]);
    assertTrue(String.valueOf(thrown), thrown instanceof PostconditionViolationException);
  }

  @Test
  public void removedOracleLeavesOnlyTheImplementation() throws Exception {
    Counter full = new Counter(0);
    String trace = traced(() -> {
      CounterSpec spec = new CounterSpec(full);
      // With the oracle removed, the call reaches the implementation despite Counter(0) and takes
      // it to 1. After the oracle is reattached, the next call fails its precondition, and only
      // that call traces an oracle.
      spec.removeOracle();
      spec.call("inc()");
      spec.attachOracle();
      spec.call("inc()");
    });
    assertEquals(1, full.value);
    assertTrue(thrown instanceof PreconditionViolationException);
    assertEquals(1, trace.split("<oracle_start").length - 1);
  }

  /**
   * Counts calls of tick(), and is reset at the start of the test that uses it.
   */
  static int ticks;

  public static void tick() {
    ticks++;
  }

  public static boolean tickOracle() {
    return false;
  }

  @Test
  public void classOracleIsAttachedAndRemoved() throws Exception {
    ticks = 0;
    String trace = traced(() -> {
      OperationInfo op = new OperationInfo(ModelCallTest.class.getMethod("tick"),
          ModelCallTest.class.getMethod("tickOracle"), new String[0], 0, null);
      // Over the two registered calls, one with the class oracle removed and one after it is
      // attached again, tick runs once, and the job ends in a PostconditionViolationException.
      ModelObject.removeClassOracle();
      TestManager.getRegistrar().registerModelEvent(new ModelCall(ModelObject._ts_getClassModel(), op), null);
      ModelObject.attachClassOracle();
      TestManager.getRegistrar().registerModelEvent(new ModelCall(ModelObject._ts_getClassModel(), op), null);
    });
    assertEquals(1, ticks);
    assertTrue(thrown instanceof PostconditionViolationException);
    assertTrue(trace, trace.contains("<model_class"));
  }

  @Test
  public void reactionIsUpdatedBeforeAndCallAfterTheImplementation() throws Exception {
    List<Integer> seen = new ArrayList<>();
    String trace = traced(() -> {
      CounterSpec spec = new CounterSpec(new Counter(2));
      // The callback records the implementation's value at each update: 0 for the reaction, before
      // the implementation runs, and 2 for the call, after it.
      ModelEventProperties props = new ModelEventProperties(() -> seen.add(spec.impl.value));
      TestManager.getRegistrar().registerModelEvent(new ModelReaction(spec, spec._ts_getOperationInfo("inc()")), props);
      TestManager.getRegistrar().registerModelEvent(new ModelCall(spec, spec._ts_getOperationInfo("inc()")), props);
    });
    assertNull(thrown);
    assertEquals(List.of(0, 2), seen);
    assertTrue(trace, trace.contains("kind=\"reaction\""));
    assertTrue(trace, trace.contains("kind=\"stimulus\""));
  }

  @Test
  public void stateIsMappedDownOnlyWhereSupported() throws Exception {
    // CounterSpec does not support mapStateDown, so the call raises a critical
    // MapStateDownNotSupportedException, traced with the class name.
    String trace = traced(() -> new CounterSpec(new Counter(2)).mapStateDown());
    assertTrue(thrown instanceof MapStateDownNotSupportedException);
    assertTrue(((TestException) thrown).isCritical());
    assertTrue(trace, trace.contains("This class does not implement mapStateDown() method"));
    assertTrue(trace, trace.contains("CounterSpec"));
  }

  /** A mediator whose implementation field is one reference. */
  static class Mediator extends ModelObject {
    final Object ref;

    Mediator(Object ref) {
      this.ref = ref;
    }

    /**
     * Matches only when the first field is the very same object as ref.
     */
    public boolean _ts_compareImplementationFields(Object[] fields) {
      return fields[0] == ref;
    }
  }

  @Test
  public void mediatorLookupSpansTheClassTree() throws Exception {
    traced(() -> {
      Object r1 = new Object(), r2 = new Object();
      MediatorSet root = new MediatorSet(new ModelClass("Root", null), null);
      MediatorSet a = new MediatorSet(new ModelClass("A", null), root);
      MediatorSet b = new MediatorSet(new ModelClass("B", null), root);
      Mediator m1 = new Mediator(r1), m2 = new Mediator(r2);
      // add returns null for a new mediator and the existing one when the fields match. From root,
      // the three-argument find reaches m1 held by child a, while the one-argument form returns
      // null.
      assertNull(a.add(m1, new Object[] {r1}));
      assertSame(m1, a.add(new Mediator(r1), new Object[] {r1}));
      assertSame(m1, root.find(new Object[] {r1}, null, false));
      assertNull(root.find(new Object[] {r1}));
      assertNull(b.add(m2, new Object[] {r2}));
      try {
        // Adding a mediator for r1 to sibling b while a already holds one for r1 is a critical
        // conflict.
        b.add(new Mediator(r1), new Object[] {r1});
        fail();
      } catch (ConflictingMediatorObjectsException e) {
        assertTrue(e.isCritical());
      }
      Mediator m3 = new Mediator(r1);
      // add without fields is accepted, but afterwards searching r1 from root raises the conflict.
      b.add(m3);
      try {
        root.find(new Object[] {r1}, null, false);
        fail();
      } catch (ConflictingMediatorObjectsException e) {
        assertSame(r1, m3.ref);
      }
    });
    // Assertion failures inside the job land in thrown, so they are rethrown here to fail the
    // test.
    if (thrown != null)
      throw new AssertionError(thrown);
  }
}
