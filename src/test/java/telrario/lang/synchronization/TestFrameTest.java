package telrario.lang.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import telrario.lang.ModelCall;
import telrario.lang.ModelEventProperties;
import telrario.lang.ModelObject;
import telrario.lang.MultipleCorrectStatesException;
import telrario.lang.NoCorrectSeriesException;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.services.DeepSubject;
import telrario.tracer.Tracer;
import telrario.util.IdentityMap;

/**
 * Asynchronous test frames: the calls made during a frame are replayed against the specification
 * in each serial order the serializer tries, when the frame is closed.
 */
public class TestFrameTest {

  /** The implementation: an account that may forget to store its deposits. */
  public static class Bank {
    int total;
    boolean forgetful;

    /**
     * A forgetful deposit answers the new total but does not store it.
     */
    public synchronized int deposit(int d) { return forgetful ? total + d : (total += d); }
    public synchronized int balance() { return total; }
    public synchronized void set(int v) { total = v; }
  }

  /** The specification: the model balance, moved by each replayed call and checked against its result. */
  public static class Account extends ModelObject {
    static final OperationInfo DEPOSIT = op("deposit", int.class), BALANCE = op("balance"), SET = op("set", int.class);
    final Bank impl;
    public int balance;

    public Account(Bank impl) { this.impl = impl; }
    public Account(Account a) { super(a); impl = a.impl; }

    static OperationInfo op(String name, Class<?>... params) {
      try {
        Method impl = Account.class.getMethod(name, params);
        Method oracle = Account.class.getMethod(name + "Oracle", params);
        // The parameter names are left null, at class level 0 and with no base operation.
        return new OperationInfo(impl, oracle, new String[params.length], 0, null);
      } catch (NoSuchMethodException e) {
        throw new IllegalStateException(e);
      }
    }

    // What generated code does for the model state: clone, restore and compare the balance.
    @Override public DeepSubject _ts_shallowClone() { return new Account(this); }
    @Override protected void _ts_fieldsDeepClone(DeepSubject o, IdentityMap m) { ((Account) o).balance = balance; }
    @Override protected void _ts_fieldsDeepAssign(DeepSubject r, IdentityMap m) { balance = ((Account) r).balance; }
    @Override protected boolean _ts_fieldsDeepEquals(DeepSubject o, IdentityMap m) { return balance == ((Account) o).balance; }

    public int deposit(int d) { return impl.deposit(d); }
    public int balance() { return impl.balance(); }
    public void set(int v) { impl.set(v); }

    /** The caller's next event sees the deposit's result at once. */
    public boolean depositOracle(int d) {
      TestManager.getRegistrar().markImmediateResult();
      return replay(balance + d, true);
    }
    public boolean balanceOracle() { return replay(balance, true); }
    public boolean setOracle(int v) { return replay(v, false); }

    boolean replay(int next, boolean hasResult) {
      TestManager tm = TestManager.getRegistrar();
      tm.oraclePreconditionEnter(0);
      tm.oraclePreconditionExit(true);
      tm.invokeEventImplementation();
      tm.oraclePostconditionEnter(0);
      balance = next;
      // Calls with no result, such as set, always pass; the others compare the result with the new
      // model balance.
      boolean post = !hasResult || tm.getCurrentEvent().getResult().equals(next);
      if (!post) tm.postconditionViolation(0, false);
      tm.oraclePostconditionExit();
      return post;
    }

    /** A call as a scenario makes it, on the given channel, or on the thread's own when null. */
    void call(OperationInfo op, Object channel, Object... args) {
      // A null channel puts the call on the calling thread's own channel.
      TestManager.getRegistrar().registerModelEvent(new ModelCall(this, op, args), new ModelEventProperties(null, channel));
    }
  }

  static class Actor extends ActorThread {
    final Consumer<Actor> body;
    Actor(ActorContext context, Consumer<Actor> body) { super(context); this.body = body; }
    public void _ts_execute() { body.accept(this); }
  }

  TestManager tm;
  Bank bank = new Bank();
  Account account;

  @BeforeClass public static void quietTrace() {
    Tracer.getPrototype().setTraceToNull();
  }

  @Before public void asynchronousFrames() {
    tm = TestManager.getRegistrar();
    tm.setAsynchronousFrameMode();
    tm.setFrameTimeout(5);
    account = new Account(bank);
  }

  void closeFrame(ActorContext context, Actor... finishing) throws InterruptedException {
    // Only the actors expected to finish are joined, so all their calls belong to this frame
    // before it closes.
    context._ts_waitForFrameEnd(20);
    for (Actor a : finishing) a.join();
    tm.closeTestFrame();
  }

  @Test public void actorsPassingMessagesMakeSerializableFrames() throws InterruptedException {
    ActorContext first = new ActorContext(null);
    Actor[] actors = new Actor[3];
    actors[0] = new Actor(first, self -> {
      account.call(Account.DEPOSIT, null, 1);
      account.call(Account.BALANCE, null);
      self._ts_send(actors[1], "paid");
      self._ts_receive();
      account.call(Account.BALANCE, null);
    });
    actors[1] = new Actor(first, self -> {
      self._ts_receive();
      account.call(Account.DEPOSIT, null, 2);
      account.call(Account.BALANCE, null);
    });
    tm.registerFrameStorage(account);
    first._ts_startActors();
    // actors[0] is still waiting to receive, so only actors[1] is joined.
    closeFrame(first, actors[1]);
    // 1 + 2.
    assertEquals(3, account.balance);

    // The first actor still waits: it is carried over into the next frame, which wakes it.
    ActorContext second = new ActorContext(first);
    actors[2] = new Actor(second, self -> {
      account.call(Account.DEPOSIT, null, 4);
      account.call(Account.BALANCE, null);
      // This message wakes actors[0] for its last balance call.
      self._ts_sendAll("done");
    });
    tm.registerFrameStorage(account);
    second._ts_startActors();
    closeFrame(second, actors[0], actors[2]);
    // 3 + 4.
    assertEquals(7, account.balance);
    assertTrue(tm.isExecuting());
  }

  @Test public void aLostDepositFitsNoSeries() {
    tm.registerFrameStorage(account);
    // The deposit on a answers 1 but stores nothing, so the bank reads 0 or 2, which no order of
    // the four calls gives.
    bank.forgetful = true;
    account.call(Account.DEPOSIT, "a", 1);
    bank.forgetful = false;
    account.call(Account.BALANCE, "a");
    account.call(Account.DEPOSIT, "b", 2);
    account.call(Account.BALANCE, "b");
    try {
      tm.closeTestFrame();
      fail("no series");
    } catch (NoCorrectSeriesException expected) {
    }
  }

  /** The series [read, deposit] fails with the deposit's result unseen; [deposit, read] must start again from 0. */
  @Test public void aSeriesEndingOnAnUnseenResultIsUndone() {
    tm.registerFrameStorage(account);
    account.call(Account.BALANCE, "a");
    account.call(Account.DEPOSIT, "b", 2);
    tm.closeTestFrame();
    // Only the order deposit, then balance, fits, ending at 2.
    assertEquals(2, account.balance);
  }

  /** A call made by the implementation of another is nested in it; the outer call stays current and ends as itself. */
  @Test public void aCallNestedInAnotherLeavesItCurrent() {
    Account[] outer = new Account[1];
    outer[0] = new Account(new Bank() {
      @Override public synchronized void set(int v) {
        // This call is made from inside the implementation of set.
        outer[0].call(Account.BALANCE, null);
        super.set(v);
      }
    });
    outer[0].call(Account.SET, null, 5);
    assertEquals(5, outer[0].balance);
  }

  @Test public void aFrameAfterAFailedOneIsJudgedOnItsOwn() {
    tm.registerFrameStorage(account);
    account.call(Account.SET, "a", 1);
    // The two sets fit in either order and leave 1 or 2, so the frame has two correct end states.
    account.call(Account.SET, "b", 2);
    try {
      tm.closeTestFrame();
      fail("two end states");
    } catch (MultipleCorrectStatesException expected) {
    }
    assertTrue(tm.isExecuting());
    // The model takes the value the bank kept, so the next frame starts from the actual state.
    account.balance = bank.total;
    tm.registerFrameStorage(account);
    account.call(Account.DEPOSIT, "a", 1);
    account.call(Account.BALANCE, "a");
    tm.closeTestFrame();
    assertEquals(bank.total, account.balance);
  }
}
