/*
 * Reports a mediator class whose class state synchronization is defined by a different class than
 * the one in use, naming the mediator and both defining classes as three tag/value pairs for
 * CriticalRuntimeTestException.
 */
package telrario.lang;

public class AmbigousStaticSynchronizationException extends CriticalRuntimeTestException {

  public AmbigousStaticSynchronizationException(String p_class,
                                                 String oldDefiner,
                                                 String newDefiner){
    super("The mediator class introduces different definition of class state synchronization",
          new String[]{"mediator class",
                       "class defining used class state synchronization",
                       "class defining new class state synchronization"},
          new String[]{p_class,
                       oldDefiner,
                       newDefiner}
          );
  }

}
