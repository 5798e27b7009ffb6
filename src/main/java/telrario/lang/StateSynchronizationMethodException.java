package telrario.lang;

import telrario.util.Utils;

public class StateSynchronizationMethodException extends
    StateSynchronizationException {

  /**
   * Creates a new exception object with information about error in
   * synchronization method
   * 
   * @param p_class
   *          Class of instance throwing the exception.
   * @param method
   *          Method in which error occurred
   * @param error
   *          Object containing information about cause.
   */
  public StateSynchronizationMethodException(String p_class, String method,
      Throwable error) {
    // Message names a method; the block variants below name a block instead.
    super("Exception in state synchronization method", error,
        new String[] { "class", "method" }, new String[] { p_class,
            method });
  }

  /**
   * Creates a new exception object with information about error in
   * synchronization method
   * 
   * @param object
   *          Object calling throwing the exception. Useful when there is no
   *          informative toString() method in class of modeled object.
   * @param method
   *          Method in which error occurred
   * @param error
   *          Object containing information about cause.
   */
  public StateSynchronizationMethodException(ModelObject object, String method,
      Throwable error) {
    super("Exception in state synchronization method", error,
        new String[] { "object", "method" }, new String[] {
            Utils.getSimpleString(object), method });
  }

  /**
   * Creates a new exception object with information about error in
   * synchronization block
   * 
   * @param p_class
   *          Class of instance throwing the exception.
   * @param method
   *          Block in which error occurred
   * @param error
   *          Object containing information about cause.
   * @param oldStyle
   *          Selects this block variant; its value is not used.
   */
  public StateSynchronizationMethodException(String p_class, String method,
      Throwable error, boolean oldStyle) {
    // The boolean only selects this overload; its value is ignored.
    super("Exception in state synchronization block", error,
        new String[] { "class", "block" }, new String[] { p_class,
            method });
  }

  /**
   * Creates a new exception object with information about error in
   * synchronization block
   * 
   * @param object
   *          Object calling throwing the exception. Useful when there is no
   *          informative toString() method in class of modeled object.
   * @param method
   *          Block in which error occurred
   * @param error
   *          Object containing information about cause.
   * @param oldStyle
   *          Selects this block variant; its value is not used.
   */
  public StateSynchronizationMethodException(ModelObject object, String method,
      Throwable error, boolean oldStyle) {
    // Same block variant, identifying the object instead of the class.
    super("Exception in state synchronization block", error,
        new String[] { "object", "block" }, new String[] {
            Utils.getSimpleString(object), method });
  }
}
