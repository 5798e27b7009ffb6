package telrario.lang;

import telrario.lang.coverage.OperationInfo;
import telrario.lang.services.DeepSubject;
import telrario.lang.synchronization.SynchronizationManager;

/**
 * Class responsible for providing operations common for any model object and
 * for storing flags needed by framework. Each object of this class is
 * registered by {@link SynchronizationManager} at creation time.
 * 
 * <code>isValidModel</code> method could be overridden to change/extend the
 * default condition to check if model state is valid.
 * 
 * <code>invalidateModel</code> method could be overridden to release any model
 * references.
 * 
 * <code>cleanUpModel</code> method could be overridden to reset model state
 * after model become invalid.
 * 
 */
public class ModelObject extends DeepSubject {

  // These values are used in _ts_flags.
  private static final long _TS_ORACLE_SET = 1; // Status of oracle.
  /**
   * Flags are separate powers of two so each can be set and cleared on its own in one long.
   */
  private static final long _TS_RO_ACCESS_CHECK = 2; // Is read only access
                                                     // checked for
                                                     // non-mutating methods?
  private static final long _TS_ANY_PRE_HOLDS = 4; // Did precondition hold for
                                                   // any operation call after
                                                   // last check method
                                                   // execution?
  private static final long _TS_ANY_POST_FAILS = 8; // Did postcondition fail
                                                    // for any operation call
                                                    // after last check method
                                                    // execution?
  private static final long _TS_INVALID = 16; // Is model object invalid?


  public ModelObject() {
    // Every model object, including copies, is registered on creation.
    SynchronizationManager.register(this);
  }

  /**
   * The original is not read; the copy starts with default flags, not the original's.
   */
  public ModelObject(ModelObject original) {
    this();
  }

  @Override
  public DeepSubject _ts_shallowClone() {
    return new ModelObject(this);
  }

  // These flags are stored in this object, because they should differ
  // for each object (e.g., each can have a different oracle set).
  private long _ts_flags = _TS_ORACLE_SET | _TS_RO_ACCESS_CHECK;

  // Execution context in which model code runs.
  protected enum ExecContext {
    None(null),
    CommonBlock("common block"),
    PreCondition("precondition"),
    PostCondition("postcondition");

    private String txt;

    private ExecContext(String txt) {
      this.txt = txt;
    }

    @Override
    public String toString() {
      return this.txt;
    }
  };

  /**
   * Attaches oracle of objects of this class with optional protection against
   * violation of non-mutating methods access.
   * 
   * @param checkReadOnlyAccess
   *          Flag indicating if non-mutating methods should be checked for
   *          violation that can occur if methods that are expected not to
   *          change the state in fact does that.
   */
  public final void attachOracle(boolean checkReadOnlyAccess) {
    // Passing false also clears the read-only check, which new objects have on by default.
    if (checkReadOnlyAccess)
      this._ts_flags |= (_TS_ORACLE_SET | _TS_RO_ACCESS_CHECK);
    else
      this._ts_flags = (this._ts_flags | _TS_ORACLE_SET) & ~_TS_RO_ACCESS_CHECK;
  }

  /**
   * Attaches oracle of objects of this class with enabled protection against
   * accidental violation (checking read-only properties).
   */
  public final void attachOracle() {
    this._ts_flags |= _TS_ORACLE_SET | _TS_RO_ACCESS_CHECK;
  }

  /**
   * Removes oracle and read-only access checking from objects of this class
   */
  public final void removeOracle() {
    // Clears both bits at once; the per-check pre/post flags and the invalid flag are kept.
    this._ts_flags &= ~(_TS_ORACLE_SET | _TS_RO_ACCESS_CHECK);
  }

  protected final boolean _ts_isROAccessChecked() {
    return (this._ts_flags & _TS_RO_ACCESS_CHECK) != 0;
  }

  /**
   * Checks if oracle (if any) is set to <code>this</code> object.
   */
  public final boolean _ts_isOracleSet() {
    return (this._ts_flags & _TS_ORACLE_SET) != 0;
  }

  /**
   * Checks if precondition held for any operation call after last check method
   * execution.
   */
  public final boolean _ts_isAnyPreHolds() {
    return (this._ts_flags & _TS_ANY_PRE_HOLDS) != 0;
  }

  /**
   * Checks if postcondition failed for any operation call after last check
   * method execution.
   */
  public final boolean _ts_isAnyPostFails() {
    return (this._ts_flags & _TS_ANY_POST_FAILS) != 0;
  }

  public final void _ts_setAnyPreHolds() {
    this._ts_flags |= _TS_ANY_PRE_HOLDS;
  }

  public final void _ts_setAnyPostFails() {
    this._ts_flags |= _TS_ANY_POST_FAILS;
  }

  public final void _ts_removeAnyPreHolds() {
    this._ts_flags &= ~_TS_ANY_PRE_HOLDS;
  }

  public final void _ts_removeAnyPostFails() {
    this._ts_flags &= ~_TS_ANY_POST_FAILS;
  }

  // ==========================================================
  // Class model
  private static ModelClass _ts_classModel = new ModelClass(
      "telrario.lang.ModelObject", null);

  protected static ModelClass _ts_getClassModel() {
    return _ts_classModel;
  }

  protected static void _ts_setClassModel(ModelClass _ts_model) {
    _ts_classModel = _ts_model;
  }

  public static DeepSubject _ts_cloneClass() {
    return _ts_classModel._ts_shallowClone();
  }

  /**
   * Attaches static class oracle for class of this object with optional
   * protection against violation of non-mutating methods access.
   * 
   * @param checkReadOnlyAccess
   *          Flag indicating if non-mutating methods should be checked for
   *          violation that can occur if methods that are expected not to
   *          change the state of any object (mutable or immutable) in fact does
   *          that.
   */
  public static void attachClassOracle(boolean checkReadOnlyAccess) {
    _ts_classModel.attachOracle(checkReadOnlyAccess);
  }

  /**
   * Attaches static class oracle for class of this object with enabled
   * protection against accidental violation (checking read-only properties).
   */
  public static void attachClassOracle() {
    attachClassOracle(true);
  }

  /**
   * Removes static class oracle for class of this object
   */
  public static void removeClassOracle() {
    _ts_classModel.removeOracle();
  }

  // ===========================================
  // State mapping.

  /**
   * Creates model state; does nothing by default.
   */
  public void _ts_mapStateUp() {
  }

  /**
   * Creates implementation state from the model state. Not supported by
   * default.
   */
  public void mapStateDown() {
    // Subclasses that can rebuild implementation state must override this.
    throw new MapStateDownNotSupportedException(this.getClass().getName());
  }

  /**
   * Creates model state of the class model.
   */
  public static void _ts_mapClassStateUp() {
    _ts_classModel._ts_mapStateUp();
  }

  /**
   * Creates implementation state from the class model state.
   */
  public static void mapClassStateDown() {
    _ts_classModel.mapStateDown();
  }

  public static void initClassState() {
  }

  // ===========================================
  // Invariant checks.

  /**
   * Checks invariants that must remain true after executing any method on the
   * model. This method is intended to be overridden.
   */
  public void _ts_checkInvariants() {
  }

  /**
   * Checks invariants of the class model.
   */
  public static void _ts_checkClassInvariants() {
    _ts_classModel._ts_checkInvariants();
  }

  // Check prime invariant methods.
  /**
   * Checks prime invariants that must remain true after executing any method on
   * the model. This method is intended to be overridden.
   */
  public void _ts_checkPrimeInvariants() {
  }

  /**
   * Checks prime invariants of the class; does nothing by default.
   */
  public static void _ts_checkClassPrimeInvariants() {
  }

  /**
   * Checks both for primary and non-primary invariants.
   */
  public final void _ts_checkAllInvariants() {
    // Prime invariants are checked first, so a failure there stops before the other invariants
    // run.
    this._ts_checkPrimeInvariants();
    this._ts_checkInvariants();
  }

  // ===========================================
  // Operation information.

  /**
   * Gets information associated with a class operation. Returns
   * <code>null</code> by default.
   */
  public static OperationInfo _ts_getClassOperationInfo(String signature) {
    return null;
  }

  /**
   * Gets information associated with particular operation on the model object.
   * Returns <code>null</code> by default.
   */
  public OperationInfo _ts_getOperationInfo(String signature) {
    return null;
  }

  public boolean _ts_compareImplementationFields(Object[] implFields) {
    return false;
  }

  public void _ts_initializeImplementation() {
  }

  // ===========================================
  // Cleaning methods.
  public boolean isValidModel() {
    return (this._ts_flags & _TS_INVALID) == 0;
  }

  public void invalidateModel() {
    // Once set, no method here clears the invalid flag.
    this._ts_flags |= _TS_INVALID;
    // The object is queued so cleanUpModel can reset its state later.
    SynchronizationManager.registerForCleaning(this);
  }

  public void cleanUpModel() {
  }

  @Override
  public Object clone() {
    return new ModelObject(this);
  }

}
