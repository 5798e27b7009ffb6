package telrario.lang;

/**
 * The translated test code does not match the classes it calls.
 */
public class TranslationError extends TestSystemInternalError {
  public TranslationError(String info, String[] tags, String[] values) {
    // Critical, internal and traced, through the four-argument parent constructor.
    super(info, null, tags, values);
  }

  public TranslationError(String info, Throwable cause, String[] tags, String[] values) {
    super(info, cause, tags, values);
  }
}
