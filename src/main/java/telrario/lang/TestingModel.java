package telrario.lang;

/**
 * A scenario as GraphExplorer walks it: the generated or hand-written scenario class implements
 * it and hands itself to GraphExplorer.run.
 */
public interface TestingModel {
  /**
   * Starts the scenario and returns its first action, or null when it has none.
   */
  AbstractAction _ts_initialize();

  /**
   * Returns the action that follows the given one, or null when all are tried.
   */
  AbstractAction _ts_next(AbstractAction action);

  /**
   * Performs the action.
   */
  void _ts_execute(AbstractAction action);

  /**
   * The current state of the scenario.
   */
  Object _ts_state();

  /**
   * Brings the tested system back to a smaller state; called after each performed transition when
   * reduction is on.
   */
  void reduce();

  /**
   * Traces the action, and its iteration variables, as a transition starts.
   */
  void _ts_traceAction(AbstractAction action);
}
