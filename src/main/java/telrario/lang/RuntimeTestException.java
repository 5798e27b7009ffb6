package telrario.lang;

/**
 * Base class for test exceptions that represent errors during execution of
 * tested code or methods of specification class (model object).
 * 
 * @see telrario.lang.TestException
 */
public class RuntimeTestException extends TestException {

  /**
   * Creates a test exception with no inner error object
   */
  public RuntimeTestException(String info, String[] tags, String[] values) {
    // The three flags passed on are: not critical, false, true; only the first can change in the
    // variants below.
    super(info, null, false, false, true, tags, values);
  }

  /**
   * Creates a test exception with <code>error</code> being original cause of
   * current exception.
   */
  public RuntimeTestException(String info, Throwable error, String[] tags,
      String[] values) {
    super(info, error, false, false, true, tags, values);
  }

  /**
   * Creates a test exception with no inner error object
   * 
   * @param isCritical
   *          Is critical flag of the exception
   */
  public RuntimeTestException(String info, boolean isCritical, String[] tags,
      String[] values) {
    super(info, null, isCritical, false, true, tags, values);
  }

  /**
   * Creates a test exception with <code>error</code> being original cause of
   * current exception.
   * 
   * @param isCritical
   *          Is critical flag of the exception
   */
  public RuntimeTestException(String info, Throwable error, boolean isCritical,
      String[] tags, String[] values) {
    // Lets subclasses mark a runtime test exception as critical.
    super(info, error, isCritical, false, true, tags, values);
  }

}
