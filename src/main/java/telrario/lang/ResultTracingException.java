package telrario.lang;

import telrario.util.Utils;

/**
 * Four variants: class name or object, each with either a result or an exception that was being
 * traced.
 */
public class ResultTracingException extends RuntimeTestException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class name of implementation being tested.
   * @param method
   *          Implementation method name that was tested.
   * @param result
   *          Implementation method result.
   */
  public ResultTracingException(String p_class, String method, Object result,
      Throwable error) {
    // The tag "result" and the traced value share index 2 in the two arrays.
    super(
        "Exception occurred while trying to trace the implementation results",
        error, new String[] { "implementation class",
            "implementation method", "result" }, new String[] { p_class,
            method, Utils.getSimpleString(result) });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Implementation being tested.
   * @param method
   *          Implementation method name that was tested.
   * @param result
   *          Implementation method result.
   */
  public ResultTracingException(Object object, String method, Object result,
      Throwable error) {
    // The implementation object is given in simple string form, so its own toString() is not used.
    super(
        "Exception occurred while trying to trace the implementation results",
        error, new String[] { "implementation object",
            "implementation method", "result" }, new String[] { Utils
            .getSimpleString(object), method, Utils.getSimpleString(result) });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class name of implementation being tested.
   * @param method
   *          Implementation method name that was tested.
   * @param exception
   *          Exception thrown by implementation method.
   */
  public ResultTracingException(String p_class, String method,
      Throwable exception, Throwable error) {
    // This variant records the implementation's exception as a value; error is the failure that
    // happened while tracing it.
    super(
        "Exception occurred while trying to trace the implementation exception",
        error, new String[] { "implementation class",
            "implementation method", "exception" }, new String[] { p_class,
            method, Utils.getSimpleString(exception) });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Implementation being tested.
   * @param method
   *          Implementation method name that was tested.
   * @param exception
   *          Exception thrown by implementation method.
   */
  public ResultTracingException(Object object, String method,
      Throwable exception, Throwable error) {
    // Both the object and the traced exception are printed in simple string form.
    super(
        "Exception occurred while trying to trace the implementation exception",
        error, new String[] { "implementation object",
            "implementation method", "exception" }, new String[] {
            Utils.getSimpleString(object), method,
            Utils.getSimpleString(exception) });
  }
}
