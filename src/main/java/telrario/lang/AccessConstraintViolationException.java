/*
 * Signals a violated access constraint, passing a fixed message and tag and value arrays, matched
 * by index, to SpecificationViolationException.
 */
package telrario.lang;

public class AccessConstraintViolationException extends SpecificationViolationException {

  public AccessConstraintViolationException(String p_class, String p_method){
    super("Violation of access constraint",
          new String[]{"class" , "method"},
          new String[]{p_class , p_method}
          );
  }

  /**
   * Adds the constraint as a third tag/value pair.
   */
  public AccessConstraintViolationException(String p_class, String p_method, String constraint){
    super("Violation of access constraint",
          new String[]{"class"            , "method"          , "constraint"},
          new String[]{p_class            , p_method          , constraint  }
          );
  }

}
