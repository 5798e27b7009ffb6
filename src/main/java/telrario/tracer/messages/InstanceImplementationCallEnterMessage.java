/*
 * Call-entry message for a call on an object: besides the inherited method and arguments it keeps
 * the receiver and passes it to the tracer's operation-start formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class InstanceImplementationCallEnterMessage extends ImplementationCallMessage {
  	private Object obj;

  	public InstanceImplementationCallEnterMessage(TestManager registrar,
                                     String method, Object obj,
                                     Object[] args) {
      super(registrar, method, args);
      this.obj = obj;
  	}

    protected StringBuffer format() {
      return tracer.formatImplementationOperationStart(registrar, method, obj, args);
    }
}
