/*
 * Keeps the reason string given for finishing a scenario and passes it to the tracer's
 * scenario-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ScenarioEndMessage extends TracerMessage {
    private String finishReason;

    public ScenarioEndMessage(TestManager registrar, String finishReason) {
        super(registrar);
        this.finishReason = finishReason;
    }

    protected StringBuffer format() {
      return tracer.formatScenarioEnd(registrar, finishReason);
    }
  }
