package telrario.lang.synchronization;

import telrario.lang.AbstractAction;
import telrario.lang.CompositeOracleException;
import telrario.lang.InsufficientAccessibilityError;
import telrario.lang.LostExceptionError;
import telrario.lang.ModelCall;
import telrario.lang.ModelEvent;
import telrario.lang.ModelEventProperties;
import telrario.lang.ModelObject;
import telrario.lang.ModelReaction;
import telrario.lang.NoCorrectSeriesException;
import telrario.lang.PostconditionViolationException;
import telrario.lang.PreconditionViolationException;
import telrario.lang.ResultTracingException;
import telrario.lang.TestException;
import telrario.lang.TestingModel;
import telrario.lang.TranslationError;
import telrario.lang.coverage.OperationInfo;
import telrario.tracer.Tracer;
import telrario.tracer.ValueKind;
import telrario.tracer.messages.BranchMessage;
import telrario.tracer.messages.CoverageStructureMessage;
import telrario.tracer.messages.DeferredBranchMessage;
import telrario.tracer.messages.ImplementationCallExitMessage;
import telrario.tracer.messages.ImplementationExceptionMessage;
import telrario.tracer.messages.ImplementationMessage;
import telrario.tracer.messages.ImplementationResultMessage;
import telrario.tracer.messages.InstanceImplementationCallEnterMessage;
import telrario.tracer.messages.InstanceInvariantStartMessage;
import telrario.tracer.messages.InternalErrorMessage;
import telrario.tracer.messages.InvariantEndMessage;
import telrario.tracer.messages.JumpEndMessage;
import telrario.tracer.messages.JumpStartMessage;
import telrario.tracer.messages.MarkMessage;
import telrario.tracer.messages.ModelEventEndMessage;
import telrario.tracer.messages.ModelEventMessage;
import telrario.tracer.messages.ModelMessage;
import telrario.tracer.messages.OracleExitMessage;
import telrario.tracer.messages.OraclePostcodnitionEnterMessage;
import telrario.tracer.messages.OraclePrecodnitionEnterMessage;
import telrario.tracer.messages.PreconditionExitMessage;
import telrario.tracer.messages.PrimeFormulaMessage;
import telrario.tracer.messages.ScenarioEndMessage;
import telrario.tracer.messages.ScenarioMessage;
import telrario.tracer.messages.ScenarioMethodMessage;
import telrario.tracer.messages.ScenarioStartMessage;
import telrario.tracer.messages.ScenarioValueMessage;
import telrario.tracer.messages.SerializationEndMessage;
import telrario.tracer.messages.SerializationStartMessage;
import telrario.tracer.messages.SimpleUserInfoMessage;
import telrario.tracer.messages.StateMessage;
import telrario.tracer.messages.StaticImplementationCallEnterMessage;
import telrario.tracer.messages.StaticInvariantEnterMessage;
import telrario.tracer.messages.TaggedUserInfoMessage;
import telrario.tracer.messages.TestExceptionMessage;
import telrario.tracer.messages.TestFrameEndMessage;
import telrario.tracer.messages.TestFrameEnterMessage;
import telrario.tracer.messages.TestFrameExitMessage;
import telrario.tracer.messages.TestFrameStartMessage;
import telrario.tracer.messages.TestMessage;
import telrario.tracer.messages.TestThreadStartMessage;
import telrario.tracer.messages.TracerMessage;
import telrario.tracer.messages.TransitionEndMessage;
import telrario.tracer.messages.TransitionStartMessage;
import telrario.tracer.messages.ValidExceptionMessage;
import telrario.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Main interaction bridge between the model organization and the system execution, providing API for
 * test scenario and implementation execution and tracing.
 * <p>
 * Each test seek thread has associated manager that is responsible for registering events.<br>
 * Manager is responsible for tracing test scenario and implementation execution in correct order (check
 * the description of {@link TraceMessagesBuffer}).
 */
public class TestManager {

  private static ThreadLocal<TestManager> threadManager = new ThreadLocal<TestManager>();

  private Test test = null;
  // there exists the immediate tracer in the Test that keeps actual Tracer session
  private Tracer tracer = null;
  private String threadName = null;

  // instances are created through getRegistrar only, one per thread
  private TestManager() {
    // threadName must be set before pushSelfAsChannelId, which pushes it as the bottom channel id.
    threadName = Thread.currentThread().getName();
    test = Test.getInitTest(this);
    tracer = test.getTracer();
    // The main manager writes into the test's own buffer. Any other thread gets a private buffer
    // in buffered mode, which prepareMessageBuffers collects later.
    if (test.isManagerTheMain(this)) {
      setMainMessageBuffer();
    } else {
      setNewBufferredMessageBuffer();
    }
    pushSelfAsChannelId();
    // Both branches above replace the field's default buffer, so the buffer has to be chosen
    // before this first message is added.
    traceMessagesBuffer.addNew(new TestThreadStartMessage(this));
  }

  /**
   * Creation is serialized on the class lock because the constructor registers the new manager
   * with the shared Test. The ThreadLocal keeps one manager per thread, and later calls from the
   * same thread return it.
   */
  public static final TestManager getRegistrar() {
    TestManager m;
    synchronized (TestManager.class) {
      m = threadManager.get();
      if (m == null)
        threadManager.set(m = new TestManager());
    }
    return m;
  }

  public boolean registerObjectForTest(Object o) {
    return test.registerObject(o);
  }

  public static TestManager startTest() {
    return getRegistrar();
  }

  public static void endTest() {
  }

  public int getStatus() {
    return this.test.getStatus();
  }

  public int getMode() {
    return this.test.getMode();
  }

  public void setSeekAllSeries(boolean s) {
    this.test.setSeekAllSeries(s);
  }

  public void setAsynchronousFrameMode() {
    this.test.setFrameExecutionMode(Test.ASYNCHRONOUS);
  }

  public void setAsynchronousMode() {
    this.test.setMode(Test.ASYNCHRONOUS);
  }

  public void setSynchronousMode() {
    this.test.setMode(Test.SYNCHRONOUS);
  }

  public boolean isExecuting() {
    return this.test.getStatus() == Test.EXECUTING;
  }

  public Tracer getTracer() {
    return tracer;
  }

  public int getId() {
    return this.test.getManagerId(this);
  }

  public int getTestId() {
    return this.test.getId();
  }

  public int getLocalId() {
    return this.test.getLocalId(this);
  }

  public Test getTest() {
    return this.test;
  }

  public long getFrameTimeout() {
    return this.test.getFrameTimeout();
  }

  public void setFrameTimeout(long millis) {
    this.test.setFrameTimeout(millis);
  }

  public void setCertaintyBasedOnModelCalls() {
    this.test.setCertaintyBasedOnModelCalls();
  }

  public void setCertaintyBasedOnFrameStarts() {
    this.test.setCertaintyBasedOnFrameStarts();
  }

  // ***************** BUFFERED TRACING SUPPORT BEGIN *****************

  // organization of buffers for main thread
  // buffer from the test is always the buffer for a main frame thread
  // manager's local buffer is set to point to the buffer for the main thread (if exists !)
  // if frame tracing occurs - first we extract buffered messages from the frame and add them to the main buffer
  // and then set manager's buffers to point to the main buffer 
  // for a worker thread manager always creates new buffer
  TraceMessagesBuffer traceMessagesBuffer = new TraceMessagesBuffer(); // default buffer for "main" - triggering thread

  // main message buffer is at the test level - it are the same buffer in test and main thread
  // to obtain the correct buffer for main thread use this function
  private void setMainMessageBuffer() {
    traceMessagesBuffer = test.getTraceMessageBuffer();
  }

  private void setNewBufferredMessageBuffer() {
    traceMessagesBuffer = new TraceMessagesBuffer();
    traceMessagesBuffer.switchToBufferredTracing();
  }

  // ***************** BUFFERED TRACING SUPPORT END *****************

  /*
   * Test execution control and scenario start
   */

  public void scenarioStart() {
    // it is not yet possible to retrieve model from outside
  }

  /*
   * Extended version taking the testing model
   */
  public void scenarioStart(TestingModel tm) {
    restoreManagerState();
    traceMessagesBuffer.addNew(new ScenarioStartMessage(this, tm));
  }

  /**
   * Setting the flag makes the first stateEnter after a scenario start trace its state.
   */
  private void restoreManagerState() {
    test.setTransitionPerformed(true);
  }

  public void stateEnter(int id, Object state) {
    // Only the first state after a performed transition is traced. The flag is then reset, so
    // repeated calls trace nothing until confirmTransition or a scenario start sets it again.
    if (this.test.isTransitionPerformed()) {
      this.traceMessagesBuffer.addNew(new StateMessage(this, id, state));
      this.test.setTransitionPerformed(false);
    }
  }

  public void confirmTransition() {
    this.test.setTransitionPerformed(true);
  }

  // wrapper to run it only once and in a buffered way
  int transitionId;

  public void transitionStart(int id, TestingModel model, AbstractAction action) {
    // Only the main manager may call this, and only while it writes to the test's buffer.
    assert this.test.isManagerTheMain(this);
    assert this.test.getTraceMessageBuffer() == traceMessagesBuffer;

    // it looks like I need to trace this diring model building
    // but it looks that during model building traceMessagesBuffer are switched to buffering
    // and so the message is tranlated into the stream only when at least one more message is added
    // for a case when we do not end up executed transition not a single message can be added
    // so I keep this track message for the end of transition
    transitionId = id;

    // Buffering lets transitionEnd clear the start message and everything after it when no
    // transition was performed.
    this.traceMessagesBuffer.switchToBufferredTracing();
    this.traceMessagesBuffer.addNew(new TransitionStartMessage(this, transitionId));
    model._ts_traceAction(action);
  }

  public void transitionEnd() {
    assert this.test.isManagerTheMain(this);
    assert this.test.getTraceMessageBuffer() == traceMessagesBuffer;

    // Performed: buffering ends and the end message follows. Not performed: everything buffered
    // since transitionStart is cleared and replaced by a single scenario note.
    if (this.test.isTransitionPerformed()) {
      this.traceMessagesBuffer.switchToImmediateTracing();
      this.traceMessagesBuffer.addNew(new TransitionEndMessage(this));
    } else {
      this.traceMessagesBuffer.addNew(new TransitionEndMessage(this));
      this.traceMessagesBuffer.clear();
      // the scenario message is going to be lost
      this.traceMessagesBuffer.switchToImmediateTracing();
      // adding scenario message to indicate
      // TODO WARNING here we lose tags for coverage analysis of scenario messages
      this.traceMessagesBuffer.addNew(new ScenarioMessage(this, "Empty transition omitted"));
    }

  }

  public void jumpStart(String kind) {
    this.traceMessagesBuffer.addNew(new JumpStartMessage(this, kind));
  }

  public void jumpEnd() {
    this.traceMessagesBuffer.addNew(new JumpEndMessage(this));
  }

  /**
   * In mode 2 the main thread's later messages go to a fresh buffered buffer. They are merged with
   * the worker threads' messages in prepareMessageBuffers.
   */
  public void registerFrameStorage(Object r) {
    assert this.test.isManagerTheMain(this);

    this.test.registerFrameStorage(r);

    if (this.test.getMode() == Test.ASYNCHRONOUS) {
      this.traceMessagesBuffer.addNew(new TestFrameStartMessage(this));
      // hence we are in asynchronous frame tracing mode for sure -
      // I set the buffered tracing only here and thus relax requirement to call this function
      // only within transesction
      if (this.test.isTransitionPerformed()) {
        // A performed transition ends buffering on the test's buffer now. An unperformed one stays
        // buffered there until transitionEnd.
        this.traceMessagesBuffer.switchToImmediateTracing();
      }
      // From here until prepareMessageBuffers runs, traceMessagesBuffer is not the test's buffer,
      // so transitionStart and transitionEnd assertions would fail.
      setNewBufferredMessageBuffer();
    }
  }

  public void testFrameEnter() {
    assert !this.test.isManagerTheMain(this);
    this.traceMessagesBuffer.addNew(new TestFrameEnterMessage(this));
  }

  public void testFrameExit() {
    assert !this.test.isManagerTheMain(this);
    this.traceMessagesBuffer.addNew(new TestFrameExitMessage(this));
  }

  private void completeTraceBuffer(LinkedList<TracerMessage> messages, TraceMessagesBuffer originalBuffer) {
  }

  /**
   * Merges every manager's buffered messages into the test's shared buffer. It must run before
   * transitionEnd after a frame has started, because registerFrameStorage gave the main manager a
   * private buffer and transitionEnd asserts that this manager writes to the test's buffer again.
   */
  public void prepareMessageBuffers() {
    // TODO check whether test frame if present and if at this point nothing is still executing
    // I assume that the test frame desposes correctly and resets its state - if it does not
    // then something may get wrong with execution context
    // TODO figure out what should be in the above case if trace buffer consists only Test End message
    for (Object o : this.test.getManagers().keySet()) {
      TestManager tm = (TestManager) o;
      // Extraction empties the manager's buffer, and the assertion below relies on that for the
      // main manager.
      LinkedList<TracerMessage> messages = tm.traceMessagesBuffer.extractBufferedMessages();
      completeTraceBuffer(messages, tm.traceMessagesBuffer);
      if (tm == this) {
        // additional set of the buffer to "main" messages buffer
        // so that we are sure in next calls we have ready to use correct buffer setting
        // may be redundant, but safe
        // subsequently, if in main frame there will be next calls of execution actions we must check
        // whether manager points to proper buffer before putting the first message
        assert this.traceMessagesBuffer.isEmpty();
        // The main manager stops using its private frame buffer and writes into the test's buffer
        // again, so the next message lands in the right place.
        setMainMessageBuffer();
      }
      // to avoid deadlocks with tracer's synchronization - tracing is after current managers buffer added to
      // main manager buffer
      this.test.getTraceMessageBuffer().addAll(messages);
    }
    // Buffering is released only for a performed transition. Otherwise messages stay held so
    // transitionEnd can still clear them.
    if (this.test.isTransitionPerformed()) {
      this.traceMessagesBuffer.switchToImmediateTracing();
    }
  }

  public void closeTestFrame() {
    assert this.test.isManagerTheMain(this);

    // The mode is read before closeFrame so the end message follows the mode the frame ran in.
    boolean was_asynch_mode = this.test.getMode() == Test.ASYNCHRONOUS;

    this.test.closeFrame();
    if (was_asynch_mode) // buffered for safety
      this.traceMessagesBuffer.addNew(new TestFrameEndMessage(this));
  }

  public void serializationStart() {
    this.traceMessagesBuffer.addNew(new SerializationStartMessage(this));
  }

  public void serializationEnd() {
    this.traceMessagesBuffer.addNew(new SerializationEndMessage(this));
  }

  // ***************** EVENTS REGISTRATION SUPPORT REGION BEGIN *****************

  // it is an object as we simply compare them
  private Stack<Object> channelIdStack = new Stack<Object>();

  public void pushChannelId(Object channelId) {
    this.channelIdStack.push(channelId);
  }

  public void popChannelId() {
    this.channelIdStack.pop();
  }

  /**
   * The constructor pushes this as the bottom channel id, so a null channel id in
   * registerModelEvent still finds an entry on the stack.
   */
  public void pushSelfAsChannelId() {
    this.channelIdStack.push(threadName);
  }

  /**
   * Null properties are treated as Empty. The default channel id, compared by identity, stands for
   * this thread's name. A null channel id pushes nothing, so the event takes the channel currently
   * on top of the stack.
   */
  public void registerModelEvent(ModelEvent e, ModelEventProperties e_props) {
    if (e_props == null)
      e_props = ModelEventProperties.Empty;
    Object givenChannelId = e_props.getChannelID();
    if (givenChannelId == ModelEventProperties.defaultChannelId) {
      givenChannelId = this.threadName;
    }
    // The finally block pops only what was pushed here, which keeps the stack balanced when
    // execution throws. An event registered while another runs on this thread is nested in it, and
    // the outer event is made current again when the nested one ends.
    ModelEvent outer = this.currentEvent;
    try {
      if (givenChannelId != null) {
        this.pushChannelId(givenChannelId);
      }
      // it is important that the event receives its sync. object here
      // before it is translated to the message or executed
      e.addSynchronizationObject(e_props.getSynchronizationObject());
      e.setManager(this);
      e.setChannelId(this.channelIdStack.peek());
      this.test.registerEvent(e);
      // messages for the nested events are ensured by their parent events
      this.traceMessagesBuffer.addNew(new ModelEventMessage(this, e));
      this.setCurrentEvent(e);
      executeEvent(e);
    } finally {
      if (givenChannelId != null) {
        this.popChannelId();
      }
      this.currentEvent = outer;
    }
  }

  /**
   * The mode is read and changed under the test's lock. Mode 1 is switched to 2 on the first
   * event, so only mode 0 checks the oracle here; every other mode just executes.
   */
  private void executeEvent(ModelEvent e) {
    boolean performOracleCheck = true;
    // force already count modecalls - change the mode to asynch
    synchronized (this.test) {
      int currentMode = this.test.getMode();
      if (currentMode == Test.SYNCHRONOUS) {
        // synchronous mode - oracle is checked immediately
        performOracleCheck = true;
      } else if (currentMode == Test.WEAK_SYNCHRONOUS) {
        this.test.setMode(Test.ASYNCHRONOUS);
        performOracleCheck = false;
      } else {
        performOracleCheck = false;
      }
    }
    oracleException = null;
    try {
      if (performOracleCheck && e.getObject()._ts_isOracleSet()) {
        if (!e.check()) {
          throw getOracleException() != null ? getOracleException()
              : new PostconditionViolationException(e.getObject(), e.getOperation().getSignature());
        }
      } else {
        e.execute();
      }
    } finally {
      // The end message and the reset of the current event run even when the check or the
      // execution throws.
      this.traceMessagesBuffer.addNew(new ModelEventEndMessage(this, currentEvent));
      this.removeCurrentEvent();
    }
  }

  /*
   * Static and final values and object assignment is done by direct field access (that is why there is no
   * dedicated storeModelFieldInternal wrapper and storeModelField receives any object not only String)
   * todo:FEATURE one day we can make some additional checks
   */
  public void storeModelField(String name, Object f) {
  }

  public void storeModelFieldBoolean(String name, boolean f) {
  }
  public void storeModelFieldByte(String name, byte f) {
  }
  public void storeModelFieldShort(String name, short f) {
  }
  public void storeModelFieldCharacter(String name, char f) {
  }
  public void storeModelFieldInteger(String name, int f) {
  }
  public void storeModelFieldLong(String name, long f) {
  }
  public void storeModelFieldFloat(String name, float f) {
  }
  public void storeModelFieldDouble(String name, double f) {
  }

  // ***************** EVENTS REGISTRATION SUPPORT REGION END *****************

  // ***************** RUNNING MODEL SUPPORT REGION BEGIN *****************

  private boolean isLastEventInSequence = false;
  private ModelEvent currentEvent = null;

  public ModelEvent getCurrentEvent() {
    return this.currentEvent;
  }

  public void setCurrentEvent(ModelEvent e) {
    this.currentEvent = e;
  }

  public void eventIsTheLastInSequence() {
    this.isLastEventInSequence = true;
  }
  
  /**
   * The last-in-sequence flag is cleared too, so it applies to one event only.
   */
  public void removeCurrentEvent() {
    this.currentEvent = null;
    this.isLastEventInSequence = false;
  }

  /**
   * These accessors require a current event. Outside registerModelEvent, currentEvent is null and
   * they throw.
   */
  public void storeResult(Object res) {
    this.currentEvent.storeResult(res);
  }

  public void storeException(Throwable exception) {
    this.currentEvent.setException(exception);
  }

  public boolean isImplementationExceptionOccurred() {
    return this.currentEvent.isImplException();
  }

  /**
   * A ModelReaction is updated before the implementation runs.
   */
  public void implementationStart() {
    ModelEvent e = getCurrentEvent();
    if (e instanceof ModelReaction)
      e.update();
  }

  /**
   * In mode 0 the synchronization manager is updated first, then a ModelCall is updated after the
   * implementation.
   */
  public void implementationExit() {
    // TODO check, whether synchronization does not conflict with exceptions states
    // if it does, do it in some finally section
    if (this.test.getMode() == Test.SYNCHRONOUS)
      this.test.getSynchronizationManager().update();
    ModelEvent e = getCurrentEvent();
    if (e instanceof ModelCall)
      e.update();
  }

  /**
   * Only the call for the event's invariant check class level does anything; other levels return
   * at once. Mode 0 checks fully. Mode 2 with status 1 does a full check for the last event in a
   * sequence and a prime check otherwise. Any other combination checks nothing.
   */
  public void checkInvariants(int classLevel) {
    if (classLevel != currentEvent.getInvariantCheckClassLevel()) {
      return;
    }

    if (this.test.getMode() == Test.SYNCHRONOUS) {
      assert this.test.getStatus() == Test.EXECUTING;
      this.test.getSynchronizationManager().check();
    } else if (this.test.getMode() == Test.ASYNCHRONOUS
        && this.test.getStatus() == Test.CHECKING) {
      if (isLastEventInSequence)
        this.test.getSynchronizationManager().check();
      else 
        this.test.getSynchronizationManager().checkPrime();
    }
  }
  
  /**
   * Both this and checkPrimeInvariants act only in mode 0.
   */
  public void checkAllInvariants() {
    if (this.test.getMode() == Test.SYNCHRONOUS) {
      this.test.getSynchronizationManager().check();
    }
  }
  
  public void checkPrimeInvariants() {
    if (this.test.getMode() == Test.SYNCHRONOUS) {
      this.test.getSynchronizationManager().checkPrime();
    }
  }
  
  public void traceValue(String exp, String val) {
    StringBuffer s = new StringBuffer(exp);
    // Traced as "exp = val"; for example, exp "x" and val "5" give "x = 5".
    this.traceMessagesBuffer.addNew(new ScenarioMessage(this, s.append(" = ").append(val).toString()));
  }

  public void preconditionEnter() {
    this.traceMessagesBuffer.setSuppressUserInfo(true);
  }

  public void preconditionExit() {
    this.traceMessagesBuffer.setSuppressUserInfo(false);
  }
  
  /**
   * User info stays suppressed from here until coverageAnalysisPostconditionExit, across both the
   * pre and postcondition checks.
   */
  public void coverageAnalysisPreconditionEnter() {
    this.traceMessagesBuffer.setSuppressUserInfo(true);
  }

  public void coverageAnalysisPreconditionExit() {
  }

  public void coverageAnalysisPostconditionEnter() {
  }

  public void coverageAnalysisPostconditionExit() {
    this.traceMessagesBuffer.setSuppressUserInfo(false);    
  }

  public void oraclePreconditionEnter(int classLevel) {
    OperationInfo op = this.currentEvent.getOperation().getRefinedOperation(classLevel);
    String signature = op.getSignature();
    
    this.traceMessagesBuffer.addNew(new OraclePrecodnitionEnterMessage(this,signature,currentEvent.getId()));
    // The coverage structure of an operation is traced only while the test does not yet count that
    // operation as called.
    if (!test.isCalledOperation(op)) {
      this.traceMessagesBuffer.addNew(new CoverageStructureMessage(this, op));
    }
  }

  public void oraclePreconditionExit(boolean pre_vedict) {
    ModelObject mo = currentEvent.getObject();
    // A true verdict marks the object as having a holding precondition. Once that is set, later
    // false verdicts no longer reduce the invariant check level.
    if (pre_vedict) {
      mo._ts_setAnyPreHolds();
    } else if(!mo._ts_isAnyPreHolds()) {
      // we assume that model precondition functions cannot negate their execution
      // that is a common class may yield incorrect results but no harm should be done
      currentEvent.reducedInvariantCheckClassLevel();
    }
    this.traceMessagesBuffer.addNew(new PreconditionExitMessage(this));
  }

  public void oraclePostconditionEnter(int classLevel) {
    String signature = this.currentEvent.getOperation().getRefinedOperation(classLevel).getSignature();
    this.traceMessagesBuffer.addNew(new OraclePostcodnitionEnterMessage(this,signature));
  }

  public void oraclePostconditionExit() {
    this.traceMessagesBuffer.addNew(new OracleExitMessage(this));
  }

  private TestException oracleException = null;  
  
  public boolean isAnyPostFails() {
    return this.currentEvent.getObject()._ts_isAnyPostFails();
  }
  
  /**
   * If a precondition held at some level, the implementation runs instead of recording a
   * violation. Otherwise the exception is only stored for getOracleException, not thrown. Static
   * operations are named by class, instance operations by object.
   */
  public void preconditionViolation(boolean isStatic) {
    String signature = this.currentEvent.getOperation().getSignature();
    ModelObject mo = currentEvent.getObject();
    if (mo._ts_isAnyPreHolds()) {
      this.invokeEventImplementation();
    } else if (isStatic) {
      oracleException = new PreconditionViolationException(this.currentEvent.getOperation().getClassName(), signature);
    } else {
      oracleException = new PreconditionViolationException(this.currentEvent.getObject(), signature);
    }
  }

  /**
   * Each call overwrites oracleException, so only the latest violation is kept, while the object's
   * post-fails flag is set.
   */
  public void postconditionViolation(int classLevel, boolean isStatic) {
    ModelObject mo = currentEvent.getObject();
    mo._ts_setAnyPostFails();
    OperationInfo op = this.currentEvent.getOperation().getRefinedOperation(classLevel);
    String signature = op.getSignature();
    if (isStatic) {
      oracleException = new PostconditionViolationException(op.getClassName(), signature);
    } else {
      oracleException = new PostconditionViolationException(mo, signature);
    }
  }

  public void registerOracleException(TestException error) {
    oracleException = error;
  }

  public TestException getOracleException() {
    return oracleException;
  }

  public void branchExecution(String branch, String msg) {
    this.traceMessagesBuffer.addNew(new BranchMessage(this, branch, msg));
  }

  /**
   * While executing, a non-critical TestException still gets the exit update, and every
   * TestException is rethrown. Any other throwable is stored in the event and swallowed. When not
   * executing, only the start and exit updates run and the implementation is not invoked.
   */
  public void invokeEventImplementation() {
    // TODO check specification - we are supposed to run the code and so update only in case of successful
    // synchronization 
    // check is not successful we should be able to terminate - exception takes us out and restores the
    // control in normal way, otherwise we must raise explicitly exception
    // good - if we yield somewhere exception in update it should be the good one
    // if we were successful at model level, we must continue execution
    // that will yield possibly checked frame exceptions, but in this situation we shall throw new frame
    // exception
    if (isExecuting()) {
      try {
        implementationStart();
        currentEvent.execute();
        implementationExit();
      } catch (TestException error) {
        if (!error.isCritical()) {
          implementationExit();
        }
        throw error;
      } catch (Throwable error) {
        // TODO what about the Error exceptions - do we need them?
        // TODO what about catching Jaint forced exceptions ?
        currentEvent.setException(error);
        implementationExit();
        // NO EXCEPTION THROWING - continue - in case of checked frame exception will be thrown on certain
        // level
      }
    } else {
      implementationStart();
      implementationExit();
    }
  }

  public void deferredBranchExecution(String branch, String msg) {
    this.traceMessagesBuffer.addNew(new DeferredBranchMessage(this, branch, msg));
  }

  public void markExecution(String id, String label) {
    // A null id gives the bare label. Otherwise id "a" and label "b" give "a.b".
    this.traceMessagesBuffer.addNew(new MarkMessage(this, (id == null ? label : id + "." + label)));
  }

  /**
   * Returns its argument so the call can wrap a condition inline.
   */
  public boolean formulaValue(int id, boolean value) {
    this.traceMessagesBuffer.addNew(new PrimeFormulaMessage(this, id, value));
    return value;
  }

  public void coverageItem() {
  }

  public void invariantEnter(ModelObject obj, String name, String msg) {
    this.traceMessagesBuffer.addNew(new InstanceInvariantStartMessage(this, obj, name, msg));
  }

  public void invariantEnter(String p_class, String name, String msg) {
    this.traceMessagesBuffer.addNew(new StaticInvariantEnterMessage(this, p_class, name, msg));
  }

  public void invariantExit() {
    this.traceMessagesBuffer.addNew(new InvariantEndMessage(this));
  }

  // these functions can maybe be used for running a model without an implementation
  // if we need them we bring them back
  public void implementationFrameEnter() {}

  public void implementationFrameExit() {}

  public void implementationCallEnter(Object obj, String method, Object[] args) {
    this.traceMessagesBuffer.addNew(new InstanceImplementationCallEnterMessage(this, method, obj, args));
  }

  public void implementationCallEnter(String p_class, String method, Object[] args) {
    this.traceMessagesBuffer.addNew(new StaticImplementationCallEnterMessage(this, method, null, args));
  }

  public void implementationCallExit(long stime, long etime) {
    this.traceMessagesBuffer.addNew(new ImplementationCallExitMessage(this, stime, etime));
  }

  public void registerImplementationResult(boolean isNotConstructor, String method, Object result) {
    // The result type is derived from the signature string differently for constructors and
    // methods.
    String resultType = isNotConstructor ? Utils.getResultType(method) : Utils.getConstructorResultType(method);
    this.traceMessagesBuffer.addNew(new ImplementationResultMessage(this, resultType, result));
  }

  public void registerImplementationException(Throwable error) {
    this.currentEvent.setImplExceptionFlag();
    this.currentEvent.setImplException(error);
    this.traceMessagesBuffer.addNew(new ImplementationExceptionMessage(this, error));
  }

  public Throwable getImplementationException() {
    return this.currentEvent.getImplException();
  }

  // todo do we even need xxxEnter methods?
  public void registerScenarioMethod(TestingModel object, String method, AbstractAction action) {
    this.traceMessagesBuffer.addNew(new ScenarioMethodMessage(this, object, method));
  }

  public void registerIterationVariableValue(ValueKind kind, String type, String name, boolean isPrimitive,
      Object value) {
    this.traceMessagesBuffer.addNew(new ScenarioValueMessage(this, kind.toString(), type, name,
        isPrimitive, value));
  }

  public void scenarioMethodEnter(TestingModel object, String method, AbstractAction action) {
  }

  public void scenarioMethodExit() {
  }

  public void registerIterationVariable(String type, String name, String value) {
  }

  public void registerCollectionIterationVariable(String type, String name, String value) {
  }

  public void registerImplicitIterationVariable(String kind, String value) {
  }

  /*
   * Static and final values and object assignment is done by direct field access (that is why there is no
   * dedicated storeModelFieldInternal wrapper and storeModelField receives any object not only String)
   * todo:FEATURE one day we can make some additional checks
   */
  public void storeImplementationField(String name, Object f) {
  }

  public void storeImplementationFieldBoolean(String name, boolean f) {
  }
  public void storeImplementationFieldByte(String name, byte f) {
  }
  public void storeImplementationFieldShort(String name, short f) {
  }
  public void storeImplementationFieldCharacter(String name, char f) {
  }
  public void storeImplementationFieldInteger(String name, int f) {
  }
  public void storeImplementationFieldLong(String name, long f) {
  }
  public void storeImplementationFieldFloat(String name, float f) {
  }
  public void storeImplementationFieldDouble(String name, double f) {
  }

  public void markImmediateResult() {
    this.traceMessagesBuffer.addNew(new ModelMessage(this, "MARK IMMEDIATE RESULT CALLED"));
    this.test.markImmediateResult(currentEvent);
  }

  // ***************** RUNNING MODEL SUPPORT REGION END *****************

  public void testException(TestException error, String info, Throwable cause, boolean isCritical,
      boolean isInternal, boolean isTraced, String[] tags, String[] values) {
    // Traced non-internal errors become test exception messages and traced internal ones become
    // internal error messages. Untraced errors produce nothing.
    if (isTraced && !isInternal) {

      // Status 1 makes the message interim, except for composite oracle and no-correct-series
      // exceptions.
      boolean isInterim = (this.test.getStatus() == Test.CHECKING
          && !(error instanceof CompositeOracleException) && !(error instanceof NoCorrectSeriesException));

      traceMessagesBuffer.addNew(new TestExceptionMessage(this, isInterim, cause, info, tags, values));
    } else if (isTraced) {
      traceMessagesBuffer.addNew(new InternalErrorMessage(this, cause, info, tags, values));
    }
  }

  public void traceValidException(Throwable ex) {
    traceMessagesBuffer.addNew(new ValidExceptionMessage(this, ex));
  }

  public void traceTestMessage(String s) {
    traceMessagesBuffer.addNew(new TestMessage(this, s));
  }

  public void traceScenarioMessage(String s) {
    traceMessagesBuffer.addNew(new ScenarioMessage(this, s));
  }

  public void traceModelMessage(String s) {
    traceMessagesBuffer.addNew(new ModelMessage(this, s));
  }

  public void traceImplementationMessage(String s) {
    traceMessagesBuffer.addNew(new ImplementationMessage(this, s));
  }

  public void scenarioEnd(String finishReason) {
    traceMessagesBuffer.addNew(new ScenarioEndMessage(this, finishReason));
  }

  public boolean transitionPerformed() {
    return this.test.isTransitionPerformed();
  }
  
  //TODO: FIXME it would be nice to do some larger refactoring somewhen and
  // introduce separate RT actions coming from user's scenario
  // this way we will be able to handle general case of exceptions thrown by scenario
  // (they will be autmatically captured) - also some tracing will be potentially possible
  // without any extra actions from the programmer 
  public <T> T   implementationConstructorCall(
      Class<T>  clazz, String constr, Object[] args) throws Throwable {
    // Call protocol: enter message, timed call, then a result or exception message. The exit
    // message is always sent from the finally block, even when the call fails with a translation
    // error.
    Constructor<T> ctor = Utils.getConstructorByStringPrefix(clazz,constr);
    if ( ctor == null ) throw new TranslationError("Invalid constructor signature", new String[] {"class","constructor signature"}, new String[] {clazz.getName(),constr});
    try {
    ctor.setAccessible(true);  
    }
    catch (SecurityException e) {
      throw new InsufficientAccessibilityError("Insufficient rights to call implementation constructor through reflection",e, new String[] {"class","constructor"}, new String[] {clazz.getName(),constr});
    }
    
    // The value -1 marks a time never taken. etime stays -1 when the call fails without the
    // implementation running to an end, as on an access, argument or instantiation error.
    long stime = -1L;
    long etime = -1L;
    T instance = null;
    this.implementationCallEnter(clazz.getName(), constr, args);
    stime = System.currentTimeMillis();
    try {
      instance = ctor.newInstance(args);
      etime = System.currentTimeMillis();          
      // A failure while tracing the result is wrapped in ResultTracingException so it is kept
      // apart from a failure of the implementation itself.
      try {
        this.registerImplementationResult(false,constr, instance);
        return instance;
      }
      catch (Throwable error) {
        throw new ResultTracingException(clazz.getName(),constr,instance,error);
      }
    }
    catch (IllegalAccessException  error) {
      throw new InsufficientAccessibilityError("Insufficient rights to call implementation constructor through reflection",error, new String[] {"class","constructor"}, new String[] {clazz.getName(),constr});
    }
    catch (IllegalArgumentException error) {
      throw new TranslationError("Incorrect translation of constructor call in mediator",error , new String[] {"class","called constructor","arguments"},new String[] {clazz.getName(),constr,Utils.getArraySimpleString(args)});
    }
    catch (InstantiationException error) {
      throw new TranslationError("Abstract class or interface instantiation",error , new String[] {"type","called constructor","arguments"},new String[] {clazz.getName(),constr,Utils.getArraySimpleString(args)});
    }
    catch (ExceptionInInitializerError error) {
      etime = System.currentTimeMillis();
      Throwable ex = error.getCause();
      // A wrapper without a cause leaves nothing to report, so a LostExceptionError is raised
      // instead.
      if (ex == null) {
        throw new LostExceptionError(error, new String[] {"class","called constructor","arguments"},new String[] {clazz.getName(),constr,Utils.getArraySimpleString(args)});
      }
      // Test exceptions raised inside the implementation are rethrown as they are, without being
      // recorded as implementation exceptions.
      if ( ex instanceof TestException) throw (TestException)ex;
      try {
        this.registerImplementationException(ex);
      }
      catch (Throwable exception) {
        throw new ResultTracingException(clazz.getName(),constr,ex,exception);
      }
      // The implementation's own exception reaches the caller only after it has been recorded.
      throw ex;
    }
    catch (InvocationTargetException error) {
      etime = System.currentTimeMillis();
      Throwable ex = error.getCause();
      if (ex == null) {
        throw new LostExceptionError(error, new String[] {"class","called constructor","arguments"},new String[] {clazz.getName(),constr,Utils.getArraySimpleString(args)});
      }
      if ( ex instanceof TestException) throw (TestException)ex;
      try {
        this.registerImplementationException(ex);
      }
      catch (Throwable exception) {
        throw new ResultTracingException(clazz.getName(),constr,ex,exception);
      }
      throw ex;
    }
    finally {
      this.implementationCallExit(stime, etime);
    }
  }

  public Object  implementationMethodCall(
      Object  obj, Class<?>  clazz, String mth, Object[] args) throws Throwable {
    Method method = Utils.getMethodByStringPrefix(clazz,mth);
    if ( method == null ) throw new TranslationError("Invalid method signature", new String[] {"class","method signature"}, new String[] {clazz.getName(),mth});
    try {
      method.setAccessible(true);
    }
    catch (SecurityException e) {
      throw new InsufficientAccessibilityError("Insufficient rights to call implementation method through reflection",e, new String[] {"class","method"}, new String[] {clazz.getName(),mth});
    }

    long stime = -1L;
    long etime = -1L;
    Object result = null;
    // Static methods are traced by class name, and Method.invoke ignores obj for them.
    boolean isStatic = ((method.getModifiers() & Modifier.STATIC) != 0);
    
    if (isStatic) implementationCallEnter(clazz.getName(), mth, args);
    else          implementationCallEnter(obj, mth, args);
    stime = System.currentTimeMillis();
    try {
      result = method.invoke(obj,args);      
      etime = System.currentTimeMillis();
      try {
        this.registerImplementationResult(true,mth, result);
        return result;
      }
      catch (Throwable error) {
        if (isStatic) throw new ResultTracingException(clazz.getName(),mth,result,error);
        else          throw new ResultTracingException(obj,mth,result,error);
      }
    }
    catch (IllegalAccessException  error) {
      throw new InsufficientAccessibilityError("Insufficient rights to call implementation method through reflection",error, new String[] {"class","method"}, new String[] {clazz.getName(),mth});
    }
    catch (IllegalArgumentException error) {
      throw new TranslationError("Incorrect translation of method call in mediator",error , new String[] {"class","object","called method","arguments"},new String[] {clazz.getName(),obj+"",mth,Utils.getArraySimpleString(args)});
    }  
    catch (NullPointerException error) {
      throw new TranslationError("Incorrect translation of method call in mediator - call in null instance",error , new String[] {"class","object","called method","arguments"},new String[] {clazz.getName(),obj+"",mth,Utils.getArraySimpleString(args)});
    }
    catch (ExceptionInInitializerError error) {
      etime = System.currentTimeMillis();        
      Throwable ex = error.getCause();
      if (ex == null) {
        throw new LostExceptionError(error, new String[] {"class","object","called method","arguments"},new String[] {clazz.getName(),obj+"",mth,Utils.getArraySimpleString(args)});
      }
      if ( ex instanceof TestException) throw (TestException)ex;
      try {
        this.registerImplementationException(ex);
      }
      catch (Throwable exception) {
        if (isStatic) throw new ResultTracingException(clazz.getName(),mth,ex,exception);
        else          throw new ResultTracingException(obj,mth,ex,exception);
      }
      throw ex;      
    }
    catch (InvocationTargetException error) {
      etime = System.currentTimeMillis();        
      Throwable ex = error.getCause();
      if (ex == null) {
        throw new LostExceptionError(error, new String[] {"class","object","called method","arguments"},new String[] {clazz.getName(),obj+"",mth,Utils.getArraySimpleString(args)});
      }
      if ( ex instanceof TestException) throw (TestException)ex;
      try {
        this.registerImplementationException(ex);
      }
      catch (Throwable exception) {
        if (isStatic) throw new ResultTracingException(clazz.getName(),mth,ex,exception);
        else          throw new ResultTracingException(obj,mth,ex,exception);
      }
      throw ex;
    }
    finally {
      implementationCallExit(stime, etime);
    }
  }
 
  
  public void traceUserInfo(String info) {
    traceMessagesBuffer.addNew(new SimpleUserInfoMessage(this,info));
  }

  public void traceUserInfo(String[] tags, String[] values) {
    traceMessagesBuffer.addNew(new TaggedUserInfoMessage(this,tags,values));
  }
}
