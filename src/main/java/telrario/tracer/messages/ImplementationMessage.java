/*
 * An info-text message whose inherited string is routed, with the registrar, to the tracer's
 * implementation-message formatter when formatted.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ImplementationMessage extends SimpleInfoMessage {
    public ImplementationMessage(TestManager registrar, String info) {
        super(registrar, info);
    }

    protected StringBuffer format() {
      return tracer.formatImplementationMessage(registrar, info);
    }
  }
