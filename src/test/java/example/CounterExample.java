package example;

import java.io.File;
import java.lang.reflect.Method;

import telrario.lang.AbstractAction;
import telrario.lang.GraphExplorer;
import telrario.lang.InvariantException;
import telrario.lang.MediatorInterface;
import telrario.lang.ModelCall;
import telrario.lang.ModelObject;
import telrario.lang.SimpleAction;
import telrario.lang.TestingModel;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.Tracer;

/**
 * A hand-written scenario over a bounded counter, checked by its specification and explored by
 * GraphExplorer; the trace goes to the console as XML, or to a file.
 */
public class CounterExample {

  /** The implementation under test. */
  public static class Counter {
    public int value;
    public final int max;
    public Counter(int max) { this.max = max; }
    /**
     * Unbounded: the limits live in the specification's preconditions and invariant.
     */
    public void inc() { value++; }
    public void dec() { value--; }
  }

  /** The specification: a mediator that maps the counter's state up and holds the oracles. */
  public static class CounterSpec extends ModelObject implements MediatorInterface {
    public final Counter impl;
    public int value;
    final OperationInfo inc, dec;

    public CounterSpec(Counter impl) {
      this.impl = impl;
      // Level 0 and nothing refined; both methods take no parameters, so getMethod is called with
      // a name alone.
      inc = new OperationInfo(method("inc"), method("incOracle"), new String[0], 0, null);
      dec = new OperationInfo(method("dec"), method("decOracle"), new String[0], 0, null);
    }

    static Method method(String name) {
      try {
        return CounterSpec.class.getMethod(name);
      } catch (NoSuchMethodException e) {
        // A missing method fails construction instead of leaving a null method in the
        // OperationInfo.
        throw new IllegalStateException(e);
      }
    }

    @Override public OperationInfo _ts_getOperationInfo(String signature) {
      // Only these two signatures are known; any other gives null.
      return signature.equals("inc()") ? inc : signature.equals("dec()") ? dec : null;
    }

    /**
     * value mirrors impl.value only as of the last call to this method.
     */
    @Override public void _ts_mapStateUp() { value = impl.value; }

    @Override public void _ts_checkInvariants() {
      // Checks the mapped copy against the implementation's max.
      if (value < 0 || value > impl.max) throw new InvariantException(this, "0 <= value <= max");
    }

    public void inc() { impl.inc(); }
    public void dec() { impl.dec(); }

    /**
     * inc is allowed only below max, and dec only above 0.
     */
    public boolean incOracle() { return oracle(value < impl.max, +1); }
    public boolean decOracle() { return oracle(value > 0, -1); }

    /** What generated oracle code does: precondition, implementation, postcondition, invariants. */
    boolean oracle(boolean pre, int step) {
      TestManager tm = TestManager.getRegistrar();
      tm.oraclePreconditionEnter(0);
      tm.oraclePreconditionExit(pre);
      // With the precondition false, the implementation is never invoked and false is returned.
      if (!pre) {
        tm.preconditionViolation(false);
        return false;
      }
      // Saved before the call so the postcondition can compare. With value 1 and step +1, it holds
      // only if value reads 2 afterwards.
      int old = value;
      tm.invokeEventImplementation();
      tm.oraclePostconditionEnter(0);
      boolean post = value == old + step;
      // The branch is named by direction only.
      tm.branchExecution(step > 0 ? "increment" : "decrement", null);
      if (!post) tm.postconditionViolation(0, false);
      tm.oraclePostconditionExit();
      // Invariants are checked even after a failed postcondition.
      tm.checkInvariants(0);
      return post;
    }

    /** A call as a scenario makes it: registered with the test manager, which checks it. */
    public void call(String signature) {
      // An unknown signature gives a ModelCall with null operation info.
      TestManager.getRegistrar().registerModelEvent(new ModelCall(this, _ts_getOperationInfo(signature)), null);
    }
  }

  /** The scenario: inc until the counter is full, then dec until it is empty. */
  public static class CounterScenario implements TestingModel {
    public CounterSpec target;
    final Counter counter;
    public CounterScenario(Counter counter) { this.counter = counter; }

    public AbstractAction _ts_initialize() {
      target = new CounterSpec(counter);
      // Action 0 means inc and any other means dec, so the first action is always inc.
      return new SimpleAction(0);
    }

    public AbstractAction _ts_next(AbstractAction action) {
      // After an inc, the next is another inc while below max, else a dec. After a dec, another
      // dec while above 0, else null, which ends the actions.
      if (action.method() == 0) return new SimpleAction(target.value < counter.max ? 0 : 1);
      return target.value > 0 ? new SimpleAction(1) : null;
    }

    public void _ts_execute(AbstractAction action) {
      target.call(action.method() == 0 ? "inc()" : "dec()");
    }

    /**
     * The state is the mapped value alone, boxed to Integer.
     */
    public Object _ts_state() { return target.value; }

    /**
     * Nothing to reduce: the whole state is one counter.
     */
    public void reduce() { }

    public void _ts_traceAction(AbstractAction action) {
      TestManager.getRegistrar().registerScenarioMethod(this, action.method() == 0 ? "inc" : "dec", action);
    }
  }

  /** The trace goes to the console as XML, or to the file named by the first argument. */
  public static void main(String[] args) {
    // Without an argument, the prototype's own trace target is kept.
    if (args.length > 0) Tracer.getPrototype().setTraceToFile(new File(args[0]));
    GraphExplorer explorer = new GraphExplorer();
    // With max 2, the invariant allows only the values 0, 1 and 2.
    explorer.run(new CounterScenario(new Counter(2)));
    // Finishes the trace before the finish reason is printed.
    TestManager.getRegistrar().getTracer().finishWriter();
    System.out.println(explorer.getFinishReason());
  }
}
