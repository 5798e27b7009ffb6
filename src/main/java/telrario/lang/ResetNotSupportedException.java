package telrario.lang;

/**
 * Reported as a test engine failure tagged with the scenario class.
 */
public class ResetNotSupportedException extends TestEngineException {

  /**
   * Thrown when reset in Scenario is not supported.
   * 
   * @see TestEngineException
   * 
   * @param p_class
   *          Class in which exception occurred.
   */
  public ResetNotSupportedException(String p_class) {
    super(
        "This scenario class does not implement reset() method", new String[] { "class" },
        new String[] { p_class });
  }
}
