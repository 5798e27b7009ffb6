package telrario.lang;

/**
 * A failure of the test engine, such as a scenario method that is not supported; ends the test.
 */
public class TestEngineException extends TestException {
  public TestEngineException(String info, String[] tags, String[] values) {
    // No cause; it is critical, not internal, and traced.
    super(info, null, true, false, true, tags, values);
  }
}
