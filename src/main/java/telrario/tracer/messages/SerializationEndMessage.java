/*
 * Carries only the registrar and takes its text from the tracer's serialization-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class SerializationEndMessage extends TracerMessage {
    public SerializationEndMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
    	return tracer.formatSerializationEnd(registrar);
    }
  }
