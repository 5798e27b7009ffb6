package telrario.lang;

/**
 * Class used as a base class for exceptions thrown during steps of
 * synchronization. Instances of this class and its subclasses have critical
 * flag set to <code>true</code>.
 * 
 * @see TestException
 * 
 */
public class StateSynchronizationException extends
    SpecificationViolationException {

  /**
   * 
   * Creates a new exception object with no inner error information
   * 
   * @param info
   *          Information about your error printed in stack trace.
   */
  public StateSynchronizationException(String info, String[] tags,
      String[] values) {
    // Every constructor here passes true, so all these exceptions are critical.
    super(info, true, tags,
        values);
  }

  /**
   * Creates a new exception object with information about another exception.
   * 
   * @param info
   *          Information about your error printed in stack trace.
   * @param error
   *          Original cause of error.
   */
  public StateSynchronizationException(String info, Throwable error,
      String[] tags, String[] values) {
    super(info, error, true, tags,
        values);
  }

  /**
   * Creates a new exception object with no inner error information
   * 
   * @param p_class
   *          Class of instance throwing the exception.
   * @param info
   *          Information about your error printed in stack trace.
   */
  public StateSynchronizationException(String p_class, String info) {
    // Tags the class only, with no method.
    super(info, true, new String[] { "class" },
        new String[] { p_class });
  }

  /**
   * Creates a new exception object with information about another exception.
   * 
   * @param p_class
   *          Class of instance throwing the exception.
   * @param info
   *          Information about your error printed in stack trace.
   * @param error
   *          Original cause of error.
   */
  public StateSynchronizationException(String p_class, String info,
      Throwable error) {
    super(info, error, true, new String[] {
        "class" }, new String[] { p_class });
  }

}
