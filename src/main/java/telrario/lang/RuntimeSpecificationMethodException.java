package telrario.lang;

import telrario.util.Utils;

/**
 * Exception used to report an exception thrown by a specification block of
 * code.
 * 
 * @see RuntimeTestException
 * 
 */
public class RuntimeSpecificationMethodException extends RuntimeTestException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param info
   *          Additional information printed by <code>getMessage</code> method
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   */
  public RuntimeSpecificationMethodException(String p_class, String p_method,
      String info) {
    // Message is taken as given; tags identify class and method.
    super(info, new String[] { "class", "method" }, new String[] {
        p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message and new information
   * about original cause contained in <code>error</code> object.
   * 
   * @param info
   *          Additional information printed by <code>getMessage</code> method
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   * @param error
   *          Throwable object containing original cause.
   */
  public RuntimeSpecificationMethodException(String p_class, String p_method,
      String info, Throwable error) {
    // Same tags as above with a cause attached.
    super(info, error, new String[] { "class", "method" }, new String[] {
        p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param info
   *          Additional information printed by <code>getMessage</code> method.
   * @param object
   *          Object in which exception occurred. Useful when user does not
   *          implement toString() in class of modeled object.
   * @param p_method
   *          Method where exception was thrown.
   */
  public RuntimeSpecificationMethodException(ModelObject object,
      String p_method, String info) {
    // Tags identify the instance, not the class.
    super(info, new String[] { "object",
        "method" },
        new String[] { Utils.getSimpleString(object), p_method });
  }

  /**
   * Creates a new exception object with specified message and new information
   * about original cause contained in <code>error</code> object.
   * 
   * @param info
   *          Additional information printed by <code>getMessage</code> method
   *          
   * @param object
   *          Object in which exception occurred. Useful when user does not
   *          implement toString() in class of modeled object.
   * @param p_method
   *          Method where exception was thrown.
   * @param error
   *          Throwable object containing original cause.
   */
  public RuntimeSpecificationMethodException(ModelObject object,
      String p_method, String info, Throwable error) {
    super(info, error, new String[] { "object",
        "method" },
        new String[] { Utils.getSimpleString(object), p_method });
  }

  /**
   * Creates a new exception object with the given tags and values.
   */
  public RuntimeSpecificationMethodException(String info, String[] tags,
      String[] values) {
    // Tags and values are passed through unchanged and must line up by index.
    super(info, tags,
        values);
  }
}
