/*
 * Wraps an exception thrown while calculating a generalized state, recording the object's simple
 * string as the only tag.
 */
package telrario.lang;

import telrario.util.Utils;

public class GenStateCalculationException extends CriticalRuntimeTestException {

  public GenStateCalculationException(TestingModel object, Throwable error) {
    super("Exception occurred while calculating generalized state",
          error,
          new String[]{"object"},
          new String[]{Utils.getSimpleString(object)}
          );
  }

}
