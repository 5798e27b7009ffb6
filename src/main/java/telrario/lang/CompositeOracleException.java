/*
 * Wraps an oracle failure, with or without a cause, and both constructors pass the same three
 * fixed flags to TestException.
 */
package telrario.lang;

public class CompositeOracleException extends TestException{

  public CompositeOracleException(String info, String[] tags, String[] values){
    super(info, null, true, false, true, tags, values);
  }
  
  public CompositeOracleException(String info, Throwable error, String[] tags, String[] values) {
    super(info, error, true, false, true, tags, values);
  }

}
