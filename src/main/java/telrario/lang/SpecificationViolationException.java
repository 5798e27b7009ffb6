package telrario.lang;

/**
 * Exception used to report a violation of the specification.
 * 
 * @see telrario.lang.TestException
 * 
 */
public class SpecificationViolationException extends TestException {

  /**
   * Creates a new exception object with no inner error information
   * 
   * @param info
   *          Information about your error printed in stack trace.
   */
  public SpecificationViolationException(String info, String[] tags,
      String[] values) {
    // Not critical by default; StateSynchronizationException uses the critical variants.
    super(info, null, false, false, true, tags,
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
  public SpecificationViolationException(String info, Throwable error,
      String[] tags, String[] values) {
    super(info, error, false, false, true, tags,
        values);
  }

  /**
   * Creates a new exception object with no inner error information
   * 
   * @param info
   *          Information about your error printed in stack trace.
   * @param isCritical
   *          Is critical flag of the exception
   */
  public SpecificationViolationException(String info, boolean isCritical,
      String[] tags, String[] values) {
    // Lets subclasses choose the critical flag.
    super(info, null, isCritical,
        false, true, tags, values);
  }

  /**
   * Creates a new exception object with information about another exception.
   * 
   * @param info
   *          Information about your error printed in stack trace.
   * @param error
   *          Original cause of error.
   * @param isCritical
   *          Is critical flag of the exception
   */
  public SpecificationViolationException(String info, Throwable error,
      boolean isCritical, String[] tags, String[] values) {
    super(info, error, isCritical, false, true, tags,
        values);
  }

}
