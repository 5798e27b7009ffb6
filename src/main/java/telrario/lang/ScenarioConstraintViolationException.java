package telrario.lang;

public class ScenarioConstraintViolationException extends
    SpecificationViolationException {

  /**
   * Creates a new exception object.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   */
  public ScenarioConstraintViolationException(String p_class, String p_method) {
    super("Scenario method constraint failed", new String[] {
        "class", "method" }, new String[] { p_class, p_method });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   * @param msg
   *          Additional message to print
   */
  public ScenarioConstraintViolationException(String p_class,
      String p_method, String msg) {
    // A null msg adds nothing, so the text matches the two-argument constructor.
    super("Scenario method constraint failed" + (msg == null ? "" : ": " + msg),
        new String[] { "class", "method" }, new String[] { p_class,
            p_method });
  }

  /**
   * Creates a new exception object with specified message.
   * 
   * @param p_class
   *          Class in which exception occurred.
   * @param p_method
   *          Condition method where exception was thrown.
   * @param msg
   *          Additional message to print
   * @param error
   *          Exception thrown by this condition / method
   */
  public ScenarioConstraintViolationException(String p_class,
      String p_method, String msg, Throwable error) {
    // The message says the constraint failed due to an exception; the exception is the cause.
    super("Scenario method constraint failed due to exception"
        + (msg == null ? "" : ": " + msg), error, new String[] { "class",
        "method" }, new String[] { p_class, p_method });
  }

}
