/*
 * Call-entry message for a static call: instead of a receiver it keeps a class name string, passed
 * with the inherited method and arguments to the tracer's operation-start overload.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class StaticImplementationCallEnterMessage extends ImplementationCallMessage {
  	private String className;

  	public StaticImplementationCallEnterMessage(TestManager registrar,
                                     String method, String className,
                                     Object[] args) {
      super(registrar, method, args);
      this.className = className;
    }

    protected StringBuffer format() {
      return tracer.formatImplementationOperationStart(registrar, method, className, args);
    }
  }
