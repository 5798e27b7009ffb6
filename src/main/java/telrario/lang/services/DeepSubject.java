package telrario.lang.services;

import telrario.util.IdentityMap;
import telrario.util.Utils;

/**
 * All objects which will be checked by deep equality should be instances of this class or it subclasses.
 *
 */

public class DeepSubject {


  /**
   * Copy constructor.
   *
   */

  public DeepSubject(DeepSubject r) {
  }


  public DeepSubject() {
  }

  /**
   * Deep comparison.
   *
   *
   * @param obj an object to compare with.
   * @return true if the receiver is deeply equal to obj; false--otherwise.
   */

  public final boolean _ts_deepEquals(Object obj) {
    // Equality is delegated to the manager, which tracks visited pairs so cyclic object graphs
    // terminate.
    return DeepOperationManager.areEqual(this, obj);
  }


  /**
   * Deep cloning.
   *
   *
   * @return deep copy of the receiver.
   */


  public final DeepSubject _ts_deepClone() {
    // The manager owns the whole clone traversal; _ts_implDeepClone is the per-object step it
    // calls back into.
    return (DeepSubject) DeepOperationManager.getDeepCloneIndependent(this);
  }


  final DeepSubject _ts_implDeepClone() {
    // The shallow clone is taken first so that field cloning fills a distinct object rather than
    // the receiver.
    DeepSubject res = DeepOperationManager.getCloneIndependent(this);
    _ts_fieldsDeepCloneIndependent(res);
    return res;
  }

  /**
   * Deep string representation.
   *
   *
   * @return string containing deep state of the receiver.
   *
   */

  public final String _ts_deepToString() {
    return DeepOperationManager.getDeepString(this);
  }

  /**
   * The identity map carries objects already printed, so shared or cyclic references are not
   * expanded twice.
   */
  final void _ts_implDeepAppend(StringBuffer buf, IdentityMap m) {
    buf.append("{ ");
    _ts_fieldsDeepAppend(buf, m);
    buf.append(" }");
  }


  /**
   * Shallow string representation.
   *
   *
   * @return shallow state of the receiver&#046;
   */

  public final String toShallowString() {
    StringBuffer buf = new StringBuffer();
    buf.append(Utils.getSimpleString(this));
    buf.append("{ ");

    _ts_appendFields(buf);
    buf.append(" }");
    return buf.toString();
  }


  // ------------------------------------------------------------------------------------------------

  /**
   * Shallow copying should be implemented in subclasses in according to cloning specificity of these subclasses!
   *
   *
   * @return shallow copy of the current object.
   */

  public DeepSubject _ts_shallowClone() {
    // Subclasses must override this; the base copy constructor copies no state.
    return new DeepSubject(this);
  }

  /**
   * Shallow identification.
   * Two objects are shallow equal if they have the same address!
   */

  public boolean _ts_shallowEquals(Object obj) {
    // Reference identity, not value equality.
    return this == obj;
  }


  /**
   * Identification.
   *
   */

  public void _ts_shallowAssign(Object obj) {

  }

  // ------------------------------------------------------------------------------------------------

  protected void _ts_fieldsDeepAssign(DeepSubject r, IdentityMap m) {

  }

  /**
   * The base class has no fields, so any two instances compare equal here.
   */
  protected boolean _ts_fieldsDeepEquals(DeepSubject obj, IdentityMap m) {
    // IdentityMap m identity map the contains current pairs (this, obj) from deep equality comparison
    // to avoid infinite recursion on self-linked objects

    return true;
  }

   protected boolean _ts_fieldsDeepEquals(DeepSubject obj, IdentityMap m, IdentityMap tmp) {
    return true;
  }
   protected void _ts_fieldsDeepCloneIndependent(DeepSubject obj) {

  }

  protected void _ts_appendFields(StringBuffer buf) {

  }

  protected void _ts_fieldsDeepAppend(StringBuffer buf, IdentityMap m) {
    /**
     * IdentityMap m identity map the contains current pairs (this, obj) from deep equality comparison
     * to avoid infinite recursion on self-linked objects
     */
  }

  /**
   * Stores a deep copy of this object into m, keyed by this object's identity, for a later restore
   * or compare.
   */
  public void _ts_store(IdentityMap m) {
    DeepOperationManager.getDeepClone(this, m);
  }
  public void _ts_restore(IdentityMap m) {
    DeepOperationManager.restore(this, m);
  }

  public boolean _ts_compare(IdentityMap m) {
    return DeepOperationManager.compare(this, m);
  }



  protected void _ts_fieldsDeepClone(DeepSubject o, IdentityMap m) {

  }


}
