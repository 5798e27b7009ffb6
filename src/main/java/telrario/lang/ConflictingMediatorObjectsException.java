/*
 * Reports mediator objects that conflict through their implementation fields, rendering the
 * objects and fields as strings with Utils.
 */
package telrario.lang;

import telrario.util.Utils;

public class ConflictingMediatorObjectsException extends CriticalRuntimeTestException {

  /**
   * Case of two existing mediator objects in conflict.
   */
  public ConflictingMediatorObjectsException(ModelObject m1, ModelObject m2, Object[] impls){
    super("Two mediator objects conflicting by their implementation fields found",
          new String[]{"object 1"           ,"object 2"           , "implementation fields"},
          new String[]{Utils.getSimpleString(m1), Utils.getSimpleString(m2), Utils.getArraySimpleString(impls)}
          );
  }
  
  /**
   * Case of an existing object that blocks creating a new mediator object of the given class.
   */
  public ConflictingMediatorObjectsException(ModelObject m, String mclass, Object[] impls) {
    super("Mediator object found that prevents creation of new mediator object due to conflict by implementation fields",
          new String[]{"object"      , "current class"   , "implementation fields"},
          new String[]{Utils.getSimpleString(m), mclass, Utils.getArraySimpleString(impls)}
        );
  }
  
}
