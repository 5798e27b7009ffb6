/*
 * Carries only the registrar and takes its text from the tracer's transition-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TransitionEndMessage extends TracerMessage {
    public TransitionEndMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatTransitionEnd(registrar);
    }
  }
