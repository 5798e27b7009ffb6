package telrario.lang;

public class SetupNotSupportedException extends TestEngineException {

  /**
   * Thrown when setup in Scenario is not supported.
   * 
   * @see TestEngineException
   * 
   * @param p_class
   *          Class in which exception occurred.
   */
  public SetupNotSupportedException(String p_class) {
    // Reported as a test engine failure tagged with the scenario class.
    super("This scenario class does not implement setup() method", new String[] {
        "class" }, new String[] { p_class });
  }
}
