package telrario.lang;

import telrario.util.Utils;

/**
 * Exception used to report a failure of statements that should always be true.
 * It is thrown when condition that should always be true evaluates to false
 * during test execution.
 * 
 * @see RuntimeTestException
 * 
 */
public class RuntimeTautologyFailureException extends RuntimeTestException {

  private static final long serialVersionUID = 1L;

  /**
   * All instances share this message; the failed source text goes in the values.
   */
  private static final String info = "Tautology evaluated to false";

  /**
   * Creates a new exception object with specified message.
   * 
   * @param originalClass
   *          Class in which exception occurred.
   * @param originalMethod
   *          Condition method where exception was thrown.
   * @param source
   *          Source code of assertion that was evaluated to false.
   */
  public RuntimeTautologyFailureException(String originalClass,
      String originalMethod, String source) {
    // Three parallel tags and values: class, method and the assertion source.
    super(info, new String[] {
        "class", "method",
        "tautology" },
        new String[] { originalClass, originalMethod, source });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Model object in which exception occurred. Useful when user does
   *          not implement toString() in class of modeled object.
   * @param originalMethod
   *          Condition method where exception was thrown.
   * @param source
   *          Source code of assertion that was evaluated to false.
   */
  public RuntimeTautologyFailureException(ModelObject object,
      String originalMethod, String source) {
    // Same as above but naming the object instance.
    super(info, new String[] { "object",
        "method", "tautology" },
        new String[] { Utils.getSimpleString(object), originalMethod,
            source });
  }
}
