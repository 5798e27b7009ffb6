package telrario.lang;

import telrario.util.Utils;

/**
 * Exception used for reporting exceptions thrown by a method of a scenario
 * object.
 * 
 * @see RuntimeTestException
 * 
 */
public class RuntimeScenarioMethodException extends RuntimeTestException {

  /**
   * Creates a new exception object with specified message and new information
   * about original cause contained in <code>error</code> object.
   * 
   * @param object
   *          Object in which exception occurred. Useful when user does not
   *          implement toString() in class of modeled object.
   * @param p_method
   *          Scenario method where exception was thrown.
   * @param error
   *          Throwable object containing original cause.
   */
  public RuntimeScenarioMethodException(TestingModel object, String p_method,
      Throwable error) {
    // Tags name the scenario object and the method that threw.
    super("Exception in scenario method", error, new String[] { "object",
        "method" }, new String[] { Utils.getSimpleString(object), p_method });
  }
}
