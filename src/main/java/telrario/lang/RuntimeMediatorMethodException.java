package telrario.lang;

import telrario.util.Utils;

/**
 * The info string becomes the message itself; there is no fixed text in that variant.
 */
public class RuntimeMediatorMethodException extends RuntimeTestException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param info
   *          Addition to thrown message.
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Mediator method where exception was thrown.
   */
  public RuntimeMediatorMethodException(String p_class, String p_method,
      String info) {
    // No cause is attached in this variant.
    super(info, new String[] { "class", "method" }, new String[] {
        p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message and new information
   * about original cause contained in <code>error</code> object.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Mediator method where exception was thrown.
   * @param error
   *          Throwable object containing original cause.
   */
  public RuntimeMediatorMethodException(String p_class, String p_method,
      Throwable error) {
    // Here the message is fixed and the cause carries the details.
    super("Exception in mediator method", error, new String[] {
        "class", "method" }, new String[] { p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message and new information
   * about original cause contained in <code>error</code> object.
   * 
   * @param object
   *          Object in which exception occurred. Useful when user does not
   *          implement toString() in class of modeled object.
   * @param p_method
   *          Mediator method where exception was thrown.
   * @param error
   *          Throwable object containing original cause.
   */
  public RuntimeMediatorMethodException(ModelObject object, String p_method,
      Throwable error) {
    // Tagged "object" instead of "class", so reports show which instance failed.
    super("Exception in mediator method", error, new String[] {
        "object", "method" }, new String[] { Utils.getSimpleString(object),
        p_method });
  }
}
