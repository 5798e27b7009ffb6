package telrario.lang;

/**
 * Represents model object call without arguments.
 * 
 * @see AbstractAction
 */
public class SimpleAction extends AbstractAction {

  /**
   * Zero for both counts, as this action takes no arguments.
   */
  public SimpleAction(int method) {
    super(method, 0, 0);
  }

  public SimpleAction(SimpleAction original) {
    super(original);
  }
}
