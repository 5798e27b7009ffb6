/*
 * Carries no data beyond the registrar; its text comes from the tracer's jump-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class JumpEndMessage extends TracerMessage {
    public JumpEndMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatJumpEnd(registrar);
    }
  }
