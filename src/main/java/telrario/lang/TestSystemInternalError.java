package telrario.lang;

/**
 * An error of the test system itself rather than of the tested code; traced as an internal error.
 */
public class TestSystemInternalError extends TestException {
  public TestSystemInternalError(String info, Throwable cause, boolean isCritical, boolean isTraced,
      String[] tags, String[] values) {
    // Always marked internal; only criticality and tracing are left to the caller.
    super(info, cause, isCritical, true, isTraced, tags, values);
  }

  public TestSystemInternalError(String info, Throwable cause, String[] tags, String[] values) {
    // Defaults to critical and traced.
    this(info, cause, true, true, tags, values);
  }
}
