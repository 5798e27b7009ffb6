/*
 * Base for the critical runtime exceptions shown here; it passes true to RuntimeTestException with
 * the message, the optional cause and the tag/value arrays.
 */
package telrario.lang;

public class CriticalRuntimeTestException extends RuntimeTestException {

  public CriticalRuntimeTestException(String info, String[] tags, String[] values){
    super(info, true, tags, values);
  }
  
  public CriticalRuntimeTestException(String info, Throwable error, String[] tags, String[] values) {
    super(info, error, true, tags, values);
  }

}
