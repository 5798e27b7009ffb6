/*
 * Signals that correct series reached different end states; tags and values are null.
 */
package telrario.lang;

public class MultipleCorrectStatesException extends CompositeOracleException {

  public MultipleCorrectStatesException() {
    super("Serialization failed:" + " Correct series leading to"
        + " different end states found", null, null);
  }

}
