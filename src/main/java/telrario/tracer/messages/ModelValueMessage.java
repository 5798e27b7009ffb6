/*
 * Value message that adds nothing to the inherited kind, type, name and value, and formats them
 * through the tracer's model-value formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ModelValueMessage extends ValueMessage {
    public ModelValueMessage(TestManager registrar, String kind, String type,
                          String name, Object value) {
        super(registrar, kind, type, name, value);
    }

    protected StringBuffer format() {
      return tracer.formatModelValue(registrar, kind, type, name, value);
    }
  }
