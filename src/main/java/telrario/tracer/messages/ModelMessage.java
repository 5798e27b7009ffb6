/*
 * Info-text message whose inherited string is handed, with the registrar, to the tracer's
 * model-message formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ModelMessage extends SimpleInfoMessage {
  
  public ModelMessage(TestManager registrar, String info) {
    super(registrar, info);
  }

  protected StringBuffer format() {
    return tracer.formatModelMessage(registrar, info);
  }
}
