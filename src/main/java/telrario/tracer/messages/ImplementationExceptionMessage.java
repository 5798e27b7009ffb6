/*
 * Keeps a throwable raised by implementation code and hands it to the tracer's
 * implementation-exception formatter when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ImplementationExceptionMessage extends TracerMessage {
    private Throwable error;

    public ImplementationExceptionMessage(TestManager registrar, Throwable error) {
        super(registrar);
        this.error = error;
    }

    protected StringBuffer format() {
      return tracer.formatImplementationException(registrar, error);
    }
  }
