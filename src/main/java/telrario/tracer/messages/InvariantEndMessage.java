/*
 * Carries only the registrar and asks the tracer's invariant-end formatter for its text.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class InvariantEndMessage extends TracerMessage {
    public InvariantEndMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatInvariantEnd(registrar);
    }
  }
