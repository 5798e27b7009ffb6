package telrario.lang;

import telrario.lang.synchronization.TestManager;

/**
 * Base class of the exceptions that the test system reports. A traced exception is handed to the
 * current thread's TestManager as it is made, which writes it into the trace.
 */
public class TestException extends RuntimeException {
  /**
   * Final and set only by the constructor.
   */
  private final boolean isCritical;

  public TestException(String info, Throwable cause, boolean isCritical, boolean isInternal,
      boolean isTraced, String[] tags, String[] values) {
    super(info, cause);
    this.isCritical = isCritical;
    // Tracing happens in the constructor, so making a traced exception records it even if it is
    // never thrown.
    if (isTraced) {
      TestManager.getRegistrar().testException(this, info, cause, isCritical, isInternal, isTraced, tags, values);
    }
  }

  /**
   * A critical exception ends the test at once.
   */
  public boolean isCritical() {
    return isCritical;
  }
}
