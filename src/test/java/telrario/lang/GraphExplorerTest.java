/*
 * Runs the counter scenario through GraphExplorer and checks the finish reason and the XML trace
 * it writes. Each run goes through run(), which starts the explorer on a new thread in a fresh
 * thread group, waits for it, keeps any throwable in thrown, and returns only the trace written
 * since the run began. The tests cover a full exploration, the path length limit, transitions that
 * perform no model operation, and the non-critical error budget. They also cover critical errors,
 * an empty scenario, reduction after each transition, and iteration variables that drive an
 * action's next().
 */
package telrario.lang;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import example.CounterExample.Counter;
import example.CounterExample.CounterScenario;
import telrario.tracer.Tracer;

public class GraphExplorerTest {
  /**
   * All tracing goes to one shared writer, set on the tracer prototype once when the class loads,
   * and each run cuts its own part out of it by length.
   */
  static final StringWriter OUT = new StringWriter();
  static {
    Tracer.getPrototype().setTraceToWriter(OUT);
  }

  /**
   * Set by the scenario thread when the explorer throws, and read by the tests after join().
   */
  Throwable thrown;

  /** Runs the scenario in a thread group of its own (a Test and TestManager of its own); returns its trace. */
  String run(GraphExplorer explorer, TestingModel scenario) throws InterruptedException {
    // The buffer length before the run, so the substring taken afterwards holds only this run's
    // trace.
    int from = OUT.getBuffer().length();
    Thread t = new Thread(new ThreadGroup("scenario"), () -> {
      try {
        explorer.run(scenario);
      } catch (Throwable e) {
        thrown = e;
      }
    });
    t.start();
    // join() makes the thread's writes to thrown and to the trace visible here before they are
    // read.
    t.join();
    return OUT.toString().substring(from);
  }

  static int count(String s, String part) {
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
    // number of occurrences, including one at the very end.
    return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void scenarioIsExploredAndTraced() throws Exception {
    GraphExplorer explorer = new GraphExplorer();
    String trace = run(explorer, new CounterScenario(new Counter(2)));
    assertNull(thrown);
    // With Counter(2) a full exploration performs four transitions, each with one model operation.
    assertEquals(GraphExplorer.allTestedReason, explorer.getFinishReason());
    assertTrue(trace, trace.indexOf("<scenario_start") < trace.indexOf("<transition_start"));
    assertEquals(4, count(trace, "<transition_start"));
    assertEquals(4, count(trace, "<transition_end"));
    assertEquals(4, count(trace, "<model_operation_start"));
    assertTrue(trace, trace.contains("<scenario_end"));
    assertTrue(trace, trace.contains(GraphExplorer.allTestedReason));
  }

  @Test
  public void pathLengthLimitStopsTheRun() throws Exception {
    GraphExplorer explorer = new GraphExplorer();
    explorer.setMaximumPathLength(2);
    String trace = run(explorer, new CounterScenario(new Counter(2)));
    // The reason carries the limit in parentheses, and with a limit of 2 only two transitions
    // start.
    assertEquals(GraphExplorer.tooLongPathReason + " (2)", explorer.getFinishReason());
    assertEquals(2, count(trace, "<transition_start"));
    // A limit of 0 as the second argument stops the run before any transition, though the scenario
    // still ends in the trace.
    explorer = new GraphExplorer(20, 0);
    trace = run(explorer, new CounterScenario(new Counter(2)));
    assertEquals(GraphExplorer.tooLongPathReason + " (0)", explorer.getFinishReason());
    assertEquals(0, count(trace, "<transition_start"));
    assertTrue(trace, trace.contains("<scenario_end"));
  }

  @Test
  public void unperformedTransitionIsOmittedAndNotCounted() throws Exception {
    GraphExplorer explorer = new GraphExplorer(20, 2);
    String trace = run(explorer, new CounterScenario(new Counter(1)) {
      int skips = 0;
      public void _ts_execute(AbstractAction action) {
        // Calls other than method 0 are skipped, except the third such call, so two transitions
        // perform nothing. They are omitted from the trace and do not use up the path limit of 2.
        if (action.method() == 0 || skips++ == 2) super._ts_execute(action);
      }
    });
    assertEquals(GraphExplorer.allTestedReason, explorer.getFinishReason());
    assertEquals(2, count(trace, "Empty transition omitted"));
    assertEquals(2, count(trace, "<model_operation_start"));
  }

  /** The implementation never counts up, so each inc fails its postcondition, a non-critical error. */
  static Counter stuckCounter() {
    return new Counter(2) {
      public void inc() {
      }
    };
  }

  @Test
  public void errorBudgetEndsTheRun() throws Exception {
    GraphExplorer explorer = new GraphExplorer();
    // With one non-critical error allowed, the second postcondition violation ends the run, that
    // error comes out of the explorer, and both transitions are traced.
    explorer.setNumberOfNoncriticalErrorsToIgnore(1);
    String trace = run(explorer, new CounterScenario(stuckCounter()));
    assertTrue(thrown instanceof PostconditionViolationException);
    assertEquals(GraphExplorer.tooManyErrorsReason, explorer.getFinishReason());
    assertEquals(2, count(trace, "Postcondition violation"));
    assertEquals(2, count(trace, "<transition_end"));
    assertTrue(trace, trace.contains("<scenario_end"));

    thrown = null;
    // With -1 as the first argument, no error ends the run, so the path limit of 5 ends it after
    // five violations.
    explorer = new GraphExplorer(-1, 5);
    trace = run(explorer, new CounterScenario(stuckCounter()));
    assertNull(thrown);
    assertEquals(GraphExplorer.tooLongPathReason + " (5)", explorer.getFinishReason());
    assertEquals(5, count(trace, "Postcondition violation"));
  }

  @Test
  public void criticalErrorEndsTheRunAtOnce() throws Exception {
    GraphExplorer explorer = new GraphExplorer();
    // Incrementing twice on Counter(1) raises InvariantException on the first transition, a
    // critical error that ends the run at once.
    String trace = run(explorer, new CounterScenario(new Counter(1) {
      public void inc() {
        super.inc();
        super.inc();
      }
    }));
    assertTrue(thrown instanceof InvariantException);
    assertTrue(((TestException) thrown).isCritical());
    assertEquals(GraphExplorer.criticalErrorReason, explorer.getFinishReason());
    assertEquals(1, count(trace, "<transition_start"));
    assertTrue(trace, trace.contains("Invariant violation"));
  }

  @Test
  public void emptyScenarioStopsWithItsOwnReason() throws Exception {
    GraphExplorer explorer = new GraphExplorer();
    // A null from _ts_initialize means the scenario has nothing to run, and the explorer finishes
    // with the empty-scenario reason without throwing.
    String trace = run(explorer, new CounterScenario(new Counter(2)) {
      public AbstractAction _ts_initialize() {
        return null;
      }
    });
    assertNull(thrown);
    assertEquals(GraphExplorer.emptyScenarioReason, explorer.getFinishReason());
    assertTrue(trace, trace.contains("<scenario_start"));
    assertTrue(trace, trace.contains(GraphExplorer.emptyScenarioReason));
  }

  @Test
  public void reductionFollowsEachPerformedTransition() throws Exception {
    // An array, so that the anonymous scenario can update the count from inside.
    int[] reductions = {0};
    GraphExplorer explorer = new GraphExplorer();
    explorer.setUseReduction(true);
    String trace = run(explorer, new CounterScenario(new Counter(2)) {
      public void reduce() {
        reductions[0]++;
      }
    });
    // reduce() runs once after each of the four performed transitions, and each is traced as
    // complete.
    assertEquals(4, reductions[0]);
    assertEquals(4, count(trace, "Reduction complete"));
    assertEquals(GraphExplorer.allTestedReason, explorer.getFinishReason());

    // The third argument turns reduction on, and an exception from reduce() comes out wrapped in
    // ReductionException with the original as its cause.
    explorer = new GraphExplorer(20, 100, true);
    run(explorer, new CounterScenario(new Counter(2)) {
      public void reduce() {
        throw new IllegalStateException("cannot reduce");
      }
    });
    assertTrue(thrown instanceof ReductionException);
    assertTrue(thrown.getCause() instanceof IllegalStateException);
    assertEquals(GraphExplorer.reductionErrorReason, explorer.getFinishReason());
  }

  /** A scenario method as a translator generates it: iteration variables a, b in 0..1 and one state variable. */
  static class IteratingScenario extends CounterScenario {
    final List<String> steps = new ArrayList<>();
    int a, b;

    IteratingScenario() {
      super(new Counter(9));
    }

    public AbstractAction _ts_initialize() {
      super._ts_initialize();
      // The parent's result is dropped and this action is used in its place.
      return new AbstractAction(0, 2, 1);
    }

    public AbstractAction _ts_next(AbstractAction action) {
      // The action itself reports whether another combination of the iteration variables remains,
      // and the method returns null when none does.
      return action.next() ? action : null;
    }

    public void _ts_execute(AbstractAction action) {
      if (!action.isStateVariableInitialized(0))
        action.setStateVariableInitialized(0);
      // A variable not yet initialized starts at 0, one reported as moving steps up by one, and
      // otherwise it keeps its value from the previous call.
      a = !action.isIterationInitialized(0) ? 0 : action.isIterationMove(0) ? a + 1 : a;
      b = !action.isIterationInitialized(1) ? 0 : action.isIterationMove(1) ? b + 1 : b;
      steps.add("" + a + b);
      target.call("inc()");
      // Marking both variables used, and each as last once it reaches 1, lets next() choose the
      // following combination.
      AbstractAction.IterationFlags flags = new AbstractAction.IterationFlags(action);
      flags.setUsage(0);
      flags.setUsage(1);
      flags.setLast(0, a == 1);
      flags.setLast(1, b == 1);
      action.retrieveFlags(flags);
    }
  }

  @Test
  public void iterationVariablesDriveNext() throws Exception {
    IteratingScenario scenario = new IteratingScenario();
    GraphExplorer explorer = new GraphExplorer();
    run(explorer, scenario);
    assertNull(thrown);
    // a changes fastest, and four executions mean four increments of the counter.
    assertEquals(List.of("00", "10", "01", "11"), scenario.steps);
    assertEquals(4, scenario.target.value);
    assertEquals(GraphExplorer.allTestedReason, explorer.getFinishReason());
  }
}
