/*
 * Carries only the registrar; its text comes from the tracer's serialization-start formatter when
 * formatted.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class SerializationStartMessage extends TracerMessage {
    public SerializationStartMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatSerializationStart(registrar);
    }
  }
