package telrario.lang;

import telrario.util.Utils;

/**
 * Exception used to report a violation of preconditions in the model.
 * 
 * @see RuntimeTestException
 * 
 */
public class PreconditionViolationException extends RuntimeTestException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   */
  public PreconditionViolationException(String p_class, String p_method) {
    // Unlike postcondition failures, this is reported as a runtime test exception, not a
    // specification violation.
    super("Precondition violation", new String[] { "class", "method" },
        new String[] { p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Object to which precondition was applied. Useful when user does
   *          not implement toString() in class of modeled object.
   * @param p_method
   *          Condition method where exception was thrown.
   */
  public PreconditionViolationException(ModelObject object, String p_method) {
    // Reports the object via its simple string form rather than a class name.
    super("Precondition violation", new String[] { "object", "method" },
        new String[] { Utils.getSimpleString(object), p_method });
  }
}
