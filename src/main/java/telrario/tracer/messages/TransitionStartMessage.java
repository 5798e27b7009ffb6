/*
 * Keeps an integer transition id and passes it with the registrar to the tracer's transition-start
 * formatter when formatted.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TransitionStartMessage extends TracerMessage {
    private int transitionId;

    public TransitionStartMessage(TestManager registrar, int transitionId) {
        super(registrar);
        this.transitionId = transitionId;
    }
    
    protected StringBuffer format() {
      return tracer.formatTransitionStart(registrar, transitionId);
    }
  }
