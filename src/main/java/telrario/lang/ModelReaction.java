package telrario.lang;

import telrario.lang.coverage.OperationInfo;

/**
 * Event variant taking its arguments as varargs; with no arguments it gets an empty array.
 */
public class ModelReaction extends ModelEvent {


  /**
   * Creates model event.
   * 
   * @param object
   *          Model object, on which event will be performed.
   * @param operationInfo
   *          Operation to execute.
   * @param arguments
   *          Contents of this array will not be copied.
   */
  public ModelReaction(ModelObject object, OperationInfo operationInfo,
      Object... arguments) {

    super(object, operationInfo, arguments);

  }

}
