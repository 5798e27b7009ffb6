package telrario.lang;

import telrario.util.Utils;

/**
 * Exception used to report a violation of postconditions in the testing model.
 * 
 * @see SpecificationViolationException
 * 
 */
public class PostconditionViolationException extends
    SpecificationViolationException {

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          The postcondition method that did not hold or caused another
   *          exception
   */
  public PostconditionViolationException(String p_class, String p_method) {
    // Tags and values are parallel arrays; each tag names the value at the same index.
    super("Postcondition violation", new String[] { "class", "method" },
        new String[] { p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param object
   *          Object to which postcondition was applied. Useful when user does
   *          not implement toString() in class of modeled object.
   * @param p_method
   *          The postcondition method that did not hold or caused another
   *          exception
   */
  public PostconditionViolationException(ModelObject object, String p_method) {
    // Uses the object's simple string form instead of relying on its toString().
    super("Postcondition violation", new String[] { "object", "method" },
        new String[] { Utils.getSimpleString(object), p_method });
  }
}
