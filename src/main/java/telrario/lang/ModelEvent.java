package telrario.lang;

import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.SynchronizationObjectInterface;
import telrario.lang.synchronization.TestManager;
import telrario.util.IdentityList;
import telrario.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Represents a single invocation of a model operation on a model object,
 * together with its arguments, result and the exception it threw, if any.
 * 
 * @see telrario.lang.synchronization.TestManager
 * 
 */
public class ModelEvent {

  /**
   * Statically assigned events counter.
   */
  private static int counter = 0;

  /**
   * Assigned id number
   */
  private int id;

  // === Where? ============================
  /**
   * The {@link TestManager} that currently executes the model event.
   */
  protected TestManager manager = null;

  /**
   * The object identifying the communication channel through which this model
   * event is transferred.
   */
  protected Object channelId = null;

  /**
   * Object to which operation is applied.
   */
  protected ModelObject object = null;

  // === Which? ============================
  /**
   * Information about tested operation.
   */
  protected OperationInfo operationInfo = null;

  // === Arguments ======================
  /**
   * Array of arguments passed to operation.
   */
  protected Object[] arguments = null;

  // === Result ===========================
  /**
   * Object returned from the operation when implementation operation is
   * executed.
   */
  protected Object result = null;

  /**
   * List of synchronization objects updated by {@link #update()}.
   */
  private IdentityList synchObjects = new IdentityList();

  /**
   * Holds the exception thrown by tested operation execution.
   */
  protected Throwable exception;

  /**
   * Holds an implementation exception stored for this event.
   */
  protected Throwable implException;

  /**
   * Indicates if the event is marked as having an implementation exception.
   */
  private boolean implExceptionFlag;

  /**
   * Event that connects operation with its return.
   */
  private ModelEvent returnEvent;

  // === Time ===========================
  /**
   * Time associated with this event.
   */
  private long time;

  /**
   * Class level captured from the operation by check() and then lowered one step at a time by
   * reducedInvariantCheckClassLevel(); it is zero until check() runs with an oracle set.
   */
  private int invariantCheckClassLevel;

  // ===============================================================
  // Constructor with required parameters
  /**
   * Creates model event.
   * 
   * @param object
   *          Model object, on which event will be performed.
   * @param operationInfo
   *          Operation to execute.
   * @param arguments
   *          Contents of this array will not be copied.
   */
  public ModelEvent(ModelObject object, OperationInfo operationInfo,
      Object[] arguments) {

    // === Where? ============================
    synchronized (ModelEvent.class) {
      // The counter is static, so the lock is on the class; without it two threads could read the
      // same value and two events would share an id. Ids start at 0 and grow by one per event.
      this.id = ModelEvent.counter++;
    }

    // The argument array is stored by reference, so later changes by the caller are seen by
    // execute() and check().
    this.object = object;

    // === Which? ============================
    this.operationInfo = operationInfo;

    // === Arguments ======================
    this.arguments = arguments;

  }

  // ===============================================================
  // Object methods
  /**
   * Returns text description of the event.
   * 
   * @param printChannelId
   *          Flag indicating if channel id should be presented before returned
   *          information
   */
  public String toString(boolean printChannelId) {
    // 20 is only the starting capacity; StringBuffer grows as needed.
    StringBuffer s = new StringBuffer(20);

    // With the flag set the text reads, for example, "ch: 5: obj: op"; without it, "5: obj: op". A
    // null channel id prints as "null".
    if (printChannelId) {
      s.append(this.channelId);
      s.append(": ");
    }
    s.append(this.id);
    s.append(": ");

    s.append(Utils.getSimpleString(this.object));

    s.append(": ");

    // Throws NullPointerException when the event was created without operation info.
    s.append(this.operationInfo.toString());

    return s.toString();
  }

  /**
   * Returns text description of the event.
   */
  @Override
  public String toString() {
    return this.toString(false);
  }

  // ===============================================================
  // Event for model testing
  /**
   * Executes this model event by applying the implementation method of the
   * operation on model object with given model arguments.
   * 
   * If the invoked method throws, the exception is stored in the
   * <code>exception</code> field (test exceptions are rethrown). If the method
   * returns a value, it is stored in the <code>result</code> field.
   */
  public void execute() {
    Method imth = null;
    try {
      imth = this.operationInfo.getImplementationMethod();
      /** Allows invocation of private methods */
      imth.setAccessible(true);
      // For void methods the result field is left untouched, so it keeps whatever storeResult()
      // set earlier.
      if (imth.getReturnType() == java.lang.Void.TYPE) {
        imth.invoke(this.object, this.arguments);
      } else {
        this.result = imth.invoke(this.object, this.arguments);
      }
    } catch (IllegalAccessException error) {
      // If getImplementationMethod() itself threw, imth is still null here and building this
      // message would throw NullPointerException instead.
      throw new InsufficientAccessibilityError(
          "Method is inaccessible through reflection", error, new String[] {
              "class", "method" }, new String[] {
              this.object.getClass().getName(), imth.toString() });
    } catch (IllegalArgumentException error) {
      throw new TranslationError(
          "Incorrect translation of event operation name or arguments",
          new String[] { "object", "called method", "arguments" }, new String[] {
              this.object.toString(), imth.toString(),
              Utils.getArraySimpleString(this.arguments) });
    } catch (java.lang.ExceptionInInitializerError error) {
      // A static initializer run by the invoked method can fail; its cause is treated like an
      // exception thrown by the operation.
      Throwable ex = error.getCause();
      if (ex == null) {
        throw new LostExceptionError(error, new String[] { "object",
            "called method", "arguments" }, new String[] {
            this.object.toString(), imth.toString(),
            Utils.getArraySimpleString(this.arguments) });
      }
      // Test exceptions belong to the framework and are passed up; any other throwable is the
      // tested operation's own outcome and is kept as data.
      if (ex instanceof TestException) {
        throw (TestException) ex;
      } else {
        this.exception = ex;
      }
    } catch (java.lang.reflect.InvocationTargetException error) {
      // Reflection wraps whatever the operation threw; the cause is the real exception.
      Throwable ex = error.getCause();
      if (ex == null) {
        throw new LostExceptionError(error, new String[] { "object",
            "called method", "arguments" }, new String[] {
            this.object.toString(), imth.toString(),
            Utils.getArraySimpleString(this.arguments) });
      }
      if (ex instanceof TestException) {
        throw (TestException) ex;
      } else {
        this.exception = ex;
      }
    }

  }

  /**
   * Checks oracle function for this model event by applying oracle method on
   * model object with given model arguments. Returns <code>true</code> when no
   * oracle is set on the object.
   * 
   * @return Value of oracle method applied on model event.
   */
  public boolean check() {
    // With no oracle the event always counts as correct and the flags below are not reset.
    if (this.object._ts_isOracleSet()) {
      // Reset per-check flags before running the oracle.
      this.getObject()._ts_removeAnyPreHolds();
      // Both flags are cleared so they record only what happens during this oracle run.
      this.getObject()._ts_removeAnyPostFails();
      // Reset to the operation's class level on each check, so an earlier reduction does not carry
      // over.
      this.invariantCheckClassLevel = this.operationInfo.getClassLevel();
      Method omth = this.operationInfo.getOracleMethod();
      try {
        /** Allows invocation of private methods */
        omth.setAccessible(true);
        // The oracle method must return boolean; a null return would fail on unboxing.
        return ((Boolean) omth.invoke(this.object, this.arguments))
            .booleanValue();
      } catch (IllegalAccessException error) {
        throw new InsufficientAccessibilityError(
            "Method is inaccessible through reflection", error, new String[] {
                "class", "method" }, new String[] {
                this.object.getClass().getName(), omth.toString() });
      } catch (IllegalArgumentException error) {
        throw new TranslationError(
            "Incorrect translation of event operation name or arguments",
            new String[] { "object", "called method", "arguments" },
            new String[] { this.object.toString(), omth.toString(),
                Utils.getArraySimpleString(this.arguments) });
      } catch (java.lang.ExceptionInInitializerError error) {
        // Unlike execute(), a static initializer failure here is always reported as a test
        // exception, not stored.
        throw new RuntimeTestException(
          "Exception in static initializer of specification class",
          error.getCause(),
          new String[] {
              "class"
          },
          new String[] {
              this.object.getClass().getName()
          }
        );
      } catch (java.lang.reflect.InvocationTargetException error) {
        Throwable ex = error.getCause();
        if (ex == null) {
          throw new LostExceptionError(error, new String[] { "object",
              "called method", "arguments" }, new String[] {
              this.object.toString(), omth.toString(),
              Utils.getArraySimpleString(this.arguments) });
        }
        if (ex instanceof TestException) {
          throw (TestException) ex;
        } else {
          // The oracle may only throw test exceptions; anything else is reported as an internal
          // error of the test system.
          throw new TestSystemInternalError(
              "Incorrect exception created during oracle execution", ex,
              new String[] { "object", "called method", "arguments" },
              new String[] { this.object.toString(), omth.toString(),
                  Utils.getArraySimpleString(this.arguments) });
        }
      }
    } else {
      return true;
    }
  }

  /**
   * Executes synchronization operations for all synchronization objects, which
   * are related to this operation.
   */
  public void update() {
    // Objects are updated in the order they were added; an object added twice is updated twice.
    for (int i = 0; i < this.synchObjects.size(); i++) {
      ((SynchronizationObjectInterface) this.synchObjects.get(i)).update();
    }
  }

  /**
   * Adds synchronization object related to an operation to the event.
   * 
   * @param o
   *          Referenced synchronization object.
   */
  public void addSynchronizationObject(SynchronizationObjectInterface o) {
    // Null objects are ignored, so callers may pass an absent synchronization object.
    if (o != null) {
      this.synchObjects.addLast(o);
    }
  }

  /**
   * Stores operation result in this event.
   */
  public void storeResult(Object o) {
    this.result = o;
  }

  // ===============================================================
  // Getters
  public TestManager getManager() {
    return this.manager;
  }

  /**
   * Sets manager for this operation.
   * 
   * @param manager
   */
  public void setManager(TestManager manager) {
    this.manager = manager;
  }

  public Object[] getArguments() {
    return this.arguments;
  }

  public ModelObject getObject() {
    return this.object;
  }

  public OperationInfo getOperation() {
    return this.operationInfo;
  }

  public Throwable getException() {
    return this.exception;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }

  public boolean isImplException() {
    return this.implExceptionFlag;
  }

  /**
   * The flag can only be set, never cleared, for the life of the event.
   */
  public void setImplExceptionFlag() {
    this.implExceptionFlag = true;
  }

  public void setImplException(Throwable e) {
    this.implException = e;
  }

  public Throwable getImplException() {
    return this.implException;
  }

  public Object getResult() {
    return this.result;
  }

  public ModelEvent getReturnEvent() {
    return this.returnEvent;
  }

  public void setReturnEvent(ModelEvent returnEvent) {
    this.returnEvent = returnEvent;
  }

  public long getTime() {
    return this.time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int getId() {
    return this.id;
  }

  public Object getChannelId() {
    return this.channelId;
  }

  public void setChannelId(Object channelId) {
    this.channelId = channelId;
  }

  public int getInvariantCheckClassLevel() {
    return invariantCheckClassLevel;
  }

  /**
   * No lower bound is enforced; repeated calls can make the level negative.
   */
  public void reducedInvariantCheckClassLevel () {
    invariantCheckClassLevel--;
  }
}
