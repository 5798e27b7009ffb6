package telrario.lang;

import telrario.util.Utils;

/**
 * Always critical, as set by its base class; the cause is the reduction method's exception.
 */
public class ReductionException extends CriticalRuntimeTestException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Object in which exception occurred.
   * @param error
   *          Throwable object containing original cause.
   */
  public ReductionException(TestingModel object, Throwable error) {

    super("Exception occurred in reduction method", error,
        new String[] { "object" },
        new String[] { Utils.getSimpleString(object) });

  }

}
