/*
 * Reports a mediator class that brings in a static specification method defined differently from
 * the one in use, naming the mediator and both defining classes as tag/value pairs.
 */
package telrario.lang;

public class AmbigousStaticMethodDefinitionException extends CriticalRuntimeTestException {

  public AmbigousStaticMethodDefinitionException(String p_class,
                                                 String oldDefiner,
                                                 String newDefiner){
    super("The mediator class introduces different definition of static specification method",
          new String[]{"mediator class", "class defining used method", "class defining new method"},
          new String[]{p_class         ,                oldDefiner     ,                newDefiner    }
          );
  }

}
