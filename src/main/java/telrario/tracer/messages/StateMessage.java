/*
 * Pairs an integer state id with a state object and forwards both to the tracer's state formatter
 * when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class StateMessage extends TracerMessage {
    private int stateId;
    private Object state;

    public StateMessage(TestManager registrar, int stateId, Object state) {
        super(registrar);
        this.stateId = stateId;
        this.state = state;
    }

    protected StringBuffer format() {
      return tracer.formatState(registrar, stateId, state);
    }
  }
