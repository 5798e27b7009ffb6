/*
 * Carries only the registrar and takes its text from the tracer's precondition-exit formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class PreconditionExitMessage extends TracerMessage {
    public PreconditionExitMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatPreconditionExit(registrar);
    }
  }
